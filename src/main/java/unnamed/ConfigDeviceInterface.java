/*
 * Contract between lens-adjustment views and the popup that holds them: the views read the
 * channel, its name and the display type from it, and pass it new image values either as separate
 * numbers or as a whole LensParams. They also get StringBuffers from it for the header and footer
 * of the XML they send.
 */
package unnamed;

/**
 * What the lens-adjustment views ask of the popup that holds them.
 */
public interface ConfigDeviceInterface {
    void updateColorValues(int brightness, int contrast, int hue, int saturation);

    void updateMirrorFlip(int flip, int mirror);

    void updateImageParams(LensParams params);

    void updateBalanceInfo(String balanceMode, int balanceX, int balanceY);

    void updateLensParams(LensParams params);

    void setIrChangeFocusSwitch(int value);

    String getChannelName();

    StringBuffer buildXmlHeader();

    int getChannel();

    int getDisplayType();

    void setDayNightAuto(boolean bAuto);

    void onOneTimeFocus();

    void setLayoutTouchEnabled(boolean enabled);

    /**
     * Takes the builder a view has filled and returns a StringBuffer, so the call can be chained.
     */
    StringBuffer appendXmlFooter(StringBuffer xmlBuilder);

    void sendColorItemCommand(String itemData);
}
