package unnamed;

/** The colour values of a channel's image config, fetched over HTTP (GetImageConfig). */
public class ChannelConfig {
    public int brightness;
    public int contrast;
    public int hue;
    public int saturation;

    /** body: the new-format video parameters XML. */
    public static ChannelConfig parse(String body) {
        LensParams params = LensParams.parseFromXml(body);
        ChannelConfig config = new ChannelConfig();
        config.brightness = params.brightness;
        config.contrast = params.contrast;
        config.hue = params.hue;
        config.saturation = params.saturation;
        return config;
    }
}
