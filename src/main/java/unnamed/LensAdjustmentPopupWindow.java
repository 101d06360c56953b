/*
 * Runs a popup that edits lens settings for one channel of a device, using six tabs for color,
 * white balance, image, flip, IR and zoom/focus. showPopup stores the device and channel, installs
 * serverHandler on the device's connection, asks the device for its parameters through
 * loadDeviceConfig, and shows the window. Replies reach onServerQueryConfigureParams,
 * postServerMessage and applyRemoteColor, which fill the shared lensParams, azValue and colorValue
 * and then post button-state and view refreshes to the main thread. The tab views call back
 * through the ConfigDeviceInterface methods to write edits into lensParams and to send XML, PTZ or
 * binary commands. Dismissing the window detaches the handler and disables the gesture layout.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.tvt.live.popup.bean.IPCAZValue;
import com.tvt.live.popup.bean.IPCColorValue;
import com.tvt.live.view.DevAZFocusConfigView;
import com.tvt.live.view.DevColorConfigView;
import com.tvt.live.view.DevIRConfigView;
import com.tvt.live.view.DevImageConfigView;
import com.tvt.live.view.DevImageFlipConfigView;
import com.tvt.live.view.DevWBalanceConfigView;
import com.tvt.network.LoadingHost;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

public class LensAdjustmentPopupWindow implements ConfigDeviceInterface, View.OnClickListener {

    /**
     * Tab identifiers held in currentTab. They are final fields with constant initializers, so
     * they are compile-time constants, which is what lets dispatchTabRefresh use them as switch
     * case labels.
     */
    public final int modeColor = 1;
    public final int modeBalance = 2;
    public final int modeImage = 3;
    public final int modeImageFlip = 4;
    public final int modeIr = 5;
    public final int modeAzFocus = 6;
    public View rootView;
    public Context context;
    public PopupWindow popupWindow;
    /**
     * Parameter model shared by every tab view. A 4160 reply replaces it entirely, the update*
     * callbacks change single fields, and applyDefaults overwrites the current values with the
     * defaults. A value of -1 or null marks a parameter the device did not report.
     */
    public LensParams lensParams = new LensParams();
    public DevColorConfigView colorView;
    public DevWBalanceConfigView balanceView;
    public DevImageConfigView imageView;
    public DevImageFlipConfigView imageFlipView;
    public DevIRConfigView irView;
    public DevAZFocusConfigView azFocusView;
    public AppCompatImageView colorButton;
    public AppCompatImageView balanceButton;
    public AppCompatImageView imageButton;
    public AppCompatImageView imageFlipButton;
    public AppCompatImageView irButton;
    public AppCompatImageView azFocusButton;
    public AppCompatTextView defaultText;
    public AppCompatTextView closeText;
    /**
     * Holds the four color maxima unpacked by applyColorValues. For device types other than 10 and
     * 11, a positive maximum is what enables the color tab.
     */
    public IPCColorValue colorValue = new IPCColorValue();
    /**
     * Zoom/focus capability state, filled from 4152 replies and 3918 packet items. Its support
     * flag controls whether the zoom/focus tab is enabled.
     */
    public IPCAZValue azValue = new IPCAZValue();
    public DeviceItem deviceItem;
    public int channel;
    public ServerConnection serverBase;
    public TouchZoomLayout gestureLayout;
    /**
     * Set by onCloseClicked just before dismissing on type 7, so that dismissListener keeps the
     * saved color changes instead of discarding them. onDismiss clears it again.
     */
    public boolean dismissing = false;
    public TitleCallback titleCallback;
    /**
     * 1 for portrait and 2 for landscape. initViews compares the current orientation against this
     * value and re-inflates the layout only when it has changed.
     */
    public int lastLayout = 1;
    public ChannelConfig channelConfig;
    /**
     * configLoaded becomes true on a 4160 reply or a failed 4160 message, and azLoaded becomes
     * true on 4152. Either handler closes the loading dialog only when the other flag is already
     * set.
     */
    public boolean configLoaded;
    public boolean azLoaded;
    public int deviceType;
    public int currentTab = modeColor;
    public AzFocusParams azParams;
    /**
     * Routes connection callbacks into this popup. Both data callbacks end in
     * onServerQueryConfigureParams, color-range replies go to applyRemoteColor, and status
     * messages go to postServerMessage.
     */
    public ServerHandler serverHandler = new ServerHandler() {
        @Override
        public void onServerColorData(String strDevName, int channel, int nSubMode, int nData, boolean bMoveFocus) {
            applyRemoteColor(strDevName, channel, nSubMode, nData, bMoveFocus);
        }

        @Override
        public void onServerMessage(ServerMessages.ServerMessage nServerMsg) {
            postServerMessage(nServerMsg);
        }

        @Override
        public void onServerSourceData(String strDevName, int channel, String strSourceName, byte[] data, int len) {
            onServerQueryConfigureParams(serverBase, channel, data, len);
        }

        @Override
        public void onServerData(ServerConnection server, int command, final byte[] abyVal, int nLen) {
            onServerQueryConfigureParams(server, command, abyVal, nLen);
        }

        @Override
        public void onServerEvent(ServerMessages.ServerEvent nEvent, int wParam) {

        }
    };
    /**
     * Runs on every dismissal, whether it comes from dismissPopup or from the window itself. It
     * stops gesture handling, restores the live-view title, and detaches serverHandler so that
     * later replies no longer reach this popup.
     */
    public PopupWindow.OnDismissListener dismissListener = new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
            if (gestureLayout != null) {
                gestureLayout.disable();
            }

            if (titleCallback != null) {
                titleCallback.onDismiss();
                titleCallback.onTitleChanged(context.getResources().getString(R.string.LiveView_Title));
            }

            if (serverBase != null) {
                serverBase.setServerHandler(null);
            }

            // For type 7, a dismissal that did not come through the save path in onCloseClicked
            // drops the unsaved color edits.
            if (!dismissing) {
                if (deviceType == 7) {
                    if (colorView != null)
                        colorView.discardColorChanges();
                }
            }
            dismissing = false;
        }
    };

    /**
     * Inflates the layout that matches the current orientation and wires the click and gesture
     * listeners. Both steps are needed before showPopup, which uses popupWindow, rootView and
     * gestureLayout.
     */
    public LensAdjustmentPopupWindow(Context context) {
        super();
        this.context = context;
        initViews();
        bindListeners();
    }

    /**
     * Re-inflates the views only if the orientation changed since the last inflate, because
     * initViews returns early otherwise. Listeners are bound again in both cases. Returns this so
     * it can be chained before showPopup.
     */
    public LensAdjustmentPopupWindow reset() {
        initViews();
        bindListeners();
        return this;
    }

    // 更新色彩参数
    @Override
    public void updateColorValues(int brightness, int contrast, int hue, int saturation) {
        // Callback from the color tab that stores the edited values in the shared model. The later
        // XML and refresh steps read them from there.
        if (lensParams != null) {
            lensParams.brightness = brightness;
            lensParams.hue = hue;
            lensParams.contrast = contrast;
            lensParams.saturation = saturation;
        }
    }

    // 更新镜像翻转参数
    @Override
    public void updateMirrorFlip(int flip, int mirror) {
        if (lensParams != null) {
            lensParams.mirror = mirror;
            lensParams.flip = flip;
        }
    }

    // 更新图像参数
    @Override
    public void updateImageParams(LensParams params) {
        // Copies only the image-tab fields from the passed model. The other fields of lensParams
        // keep their current values.
        if (lensParams != null) {
            lensParams.shift = params.shift;
            lensParams.wdr = params.wdr;
            lensParams.wdrLevel = params.wdrLevel;
            lensParams.denoise = params.denoise;
            lensParams.sharpen = params.sharpen;
            lensParams.shiftLevel = params.shiftLevel;
            lensParams.sharpenLevel = params.sharpenLevel;
        }
    }

    // 更新白平衡参数
    @Override
    public void updateBalanceInfo(String balanceMode, int balanceX, int balanceY) {
        if (lensParams != null) {
            lensParams.balanceMode = balanceMode;
            lensParams.balanceX = balanceX;
            lensParams.balanceY = balanceY;
        }
    }

    // 更新红外参数
    @Override
    public void updateLensParams(LensParams params) {
        // Copies only the IR mode and the two IR light thresholds.
        if (lensParams != null) {
            lensParams.irMode = params.irMode;
            lensParams.irOnLightLevel = params.irOnLightLevel;
            lensParams.irOffLightLevel = params.irOffLightLevel;
        }
    }

    // 设置红外自动变焦开关
    @Override
    public void setIrChangeFocusSwitch(int value) {
        if (azValue != null) {
            azValue.setM_iIRChangeFoucsSwitch(value);
        }
    }

    // 获取设备名称
    @Override
    public String getChannelName() {
        // Returns the IP address rather than the device name. getDeviceItemIfAvailable uses the
        // same key when it looks up the repository.
        if (deviceItem == null) {
            return null;
        }
        return deviceItem.getIpAddress();
    }

    // 构建XML请求头
    @Override
    public StringBuffer buildXmlHeader() {
        // Opens the XML envelope for the current channelId. The tab views add their items after
        // it, and appendXmlFooter closes the chl and content elements. applyDefaults builds the
        // same envelope inline.
        return new StringBuffer(CommonUtils.formatString("<content> <chl  id=\"{%s}\">", lensParams.channelId));
    }

    @Override
    public int getChannel() {
        return channel;
    }

    // 获取设备显示类型
    @Override
    public int getDisplayType() {
        return deviceType;
    }

    // 设置日夜模式自动/手动
    @Override
    public void setDayNightAuto(boolean bAuto) {
        // Sends a binary packet made of a header, one item with command id 3918 and length 1, and
        // then exactly one payload byte: 1 for auto, 0 for manual. The item length has to match
        // that single byte. The local day/night flag is updated only after sendPacket returns
        // without throwing.
        if (serverBase == null) {
            AppLogger.warn("LensAdjustmentPopupWindow", "onLayoutDayNightAutoFocus serverBase is null");
            return;
        }

        try {
            PacketHeader header = new PacketHeader();
            header.magic = PacketHeader.headerSize();
            header.itemCount = 1; // single item
            header.packetType = 3;
            PacketItem item = new PacketItem();
            item.commandId = 3918;
            item.version = 1;
            item.flags = 1;
            item.length = 1;

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            DataOutputStream dos = new DataOutputStream(stream);
            dos.write(header.toBytes());
            dos.write(item.toBytes());
            dos.writeByte((bAuto) ? 1 : 0);
            serverBase.sendPacket(stream.toByteArray(), stream.size());
            serverBase.setDayNightAutoFocus(bAuto);
            dos.close();
            stream.close();
        } catch (IOException e) {
            Log.e("LensAdjustmentPopupWindow", "An error occurred", e);
        }
    }

    // 设置一次性对焦
    @Override
    public void onOneTimeFocus() {
        // Issues PTZ command 0 with argument 0 on the current connection. Nothing is sent when
        // showPopup found no connection.
        if (serverBase == null) {
            AppLogger.warn("LensAdjustmentPopupWindow", "onLayoutOneTimeFocus serverBase is null");
            return;
        }

        serverBase.sendPtzCommand(0, 0);
    }

    // 启用布局触摸交互
    @Override
    public void setLayoutTouchEnabled(boolean enabled) {
        // Enabling takes effect only while the zoom/focus tab is active, but disabling happens on
        // any tab. gestureLayout must already exist, which initViews ensures.
        if (enabled) {
            if (currentTab == modeAzFocus) {
                gestureLayout.enable();
            }
        } else {
            gestureLayout.disable();
        }
    }

    // 追加XML结尾
    @Override
    public StringBuffer appendXmlFooter(StringBuffer xmlBuilder) {
        xmlBuilder.append("</chl></content>");
        return xmlBuilder;
    }

    // 发送颜色配置项
    @Override
    public void sendColorItemCommand(String itemData) {
        // Sends the XML built by a tab view as command 4161 with the "editChlVideoParam" name. It
        // is dropped silently when the device is no longer in the repository or has no connection.
        DeviceItem device = getDeviceItemIfAvailable(false);
        if (device == null) {
            return;
        }

        if (device.getServerBase() != null) {
            AppLogger.debug("DevColorConfig", "sendItemCommond param = " + itemData);
            device.getServerBase().sendXmlCommand(4161, "editChlVideoParam", itemData);
        }
    }

    // 设置通道配置
    public final void setChannelConfig(String deviceName, int channelId, ChannelConfig config) {
        // Stores the configuration fetched over HTTP and hands it to the color tab. The two
        // identifier arguments are not read.
        channelConfig = config;
        colorView.applyChannelConfig(channelConfig);
    }

    /**
     * Same as showPopup, with the window height set to MATCH_PARENT.
     */
    public void showAsDropDown(View view, final DeviceItem deviceItem, int channel) {
        showPopup(view, deviceItem, channel, ViewGroup.LayoutParams.MATCH_PARENT);
    }

    /**
     * Shows the popup anchored to view for the given device and channel. The device and channel
     * fields are overwritten even when the call returns early on a null argument. The handler is
     * installed before loadDeviceConfig so that replies to that request reach this popup.
     */
    public void showPopup(View view, final DeviceItem deviceItem, final int channel, int height) {
        this.deviceItem = deviceItem;
        this.channel = channel;

        if (view == null) {
            AppLogger.warn("LensAdjustmentPopupWindow", "showAsDropDown view is null");
            return;
        }

        if (deviceItem == null) {
            AppLogger.warn("LensAdjustmentPopupWindow", "showAsDropDown deviceItem is null");
            return;
        }

        this.serverBase = deviceItem.getServerBase();
        if (serverBase != null) {
            serverBase.setServerHandler(serverHandler);
        }

        loadDeviceConfig(deviceItem.getIpAddress(), channel);

        // Posted so that the focus request runs on a later main-thread pass, after the window
        // below has been shown.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                rootView.requestFocus();
            }
        });

        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }

        // Landscape fills the screen width and the activity's content height and pins the window
        // to the right edge. Portrait drops the window below the anchor at the requested height.
        // The dismiss listener is set in both branches before the window is shown.
        gestureLayout.attachTo(view);
        if (DeviceUtils.isLandscape()) {
            int landscapeWidth = ScreenUtils.getWidth(context);
            int landscapeHeight = com.tvt.base.tool.ActivityUtils.getContentHeight((Activity)context);
            popupWindow.setWidth(landscapeWidth);
            popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            rootView.setLayoutParams(new ConstraintLayout.LayoutParams(ScreenUtils.getWidth(context), landscapeHeight));
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.showAtLocation(view, Gravity.RIGHT, 0, 0);
        } else {
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(height);
            rootView.setLayoutParams(new ConstraintLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            popupWindow.setOnDismissListener(dismissListener);
            popupWindow.showAsDropDown(view);
        }

        // currentTab returns to the color tab only when a title callback is registered. Without
        // one, the previously selected tab stays current.
        if (titleCallback != null) {
            currentTab = modeColor;
            titleCallback.onTitleChanged(context.getResources().getString(R.string.Help_Live_Color));
        }
    }

    public void dismissPopup() {
        if (popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    /**
     * Every tab button and both text actions go to onClick. The gesture listener turns touches on
     * the video area into zoom/focus commands, and only while setLayoutTouchEnabled(true) has
     * enabled it.
     */
    public final void bindListeners() {
        colorButton.setOnClickListener(this);
        balanceButton.setOnClickListener(this);
        imageButton.setOnClickListener(this);
        imageFlipButton.setOnClickListener(this);
        irButton.setOnClickListener(this);
        azFocusButton.setOnClickListener(this);
        defaultText.setOnClickListener(this);
        closeText.setOnClickListener(this);

        gestureLayout.setTouchListener(new TouchListener() {
            @Override
            public void onTouchUp() {
                if (serverBase == null) {
                    AppLogger.warn("LensAdjustmentPopupWindow", "onLayoutTouchActionUp serverBase is null");
                    return;
                }

                // Type 7 sends PTZ command 3, and the others send focus command 0. These are the
                // same codes onZoom uses for a completed gesture.
                if (deviceType == 7) {
                    serverBase.sendPtzCommand(3, 0);
                } else {
                    sendFocusCommand(0);
                }
            }

            @Override
            public void onZoom(boolean zoomOut, boolean isComplete) {
                if (serverBase == null) {
                    AppLogger.warn("LensAdjustmentPopupWindow", "onLayoutZoomInOrOut serverBase is null");
                    return;
                }

                if (azFocusView == null) {
                    return;
                }
                final int currentModeType = azFocusView.getCurModeType();

                // For type 7, mode 0 uses command 2, and zoomIn is inverted when the firmware
                // string is empty or older than 4.0. For example, with firmware "3.8" and zoomOut
                // true, the call is sendPtzCommand(2, 0). Mode 1 uses command 1 with the flag
                // inverted, and any other mode uses 0 with the flag false. A completed gesture
                // replaces the command with 3 but keeps the flag.
                if (deviceType == 7) {
                    int command;
                    boolean zoomIn = zoomOut;
                    if (currentModeType == 0) {
                        command = 2;
                        // older firmware reverses the zoom direction
                        String firmware = deviceItem.getFirmwareVersion();
                        if (firmware.isEmpty() || CommonUtils.compareVersion(firmware, "4.0", ".") < 0) {
                            zoomIn = !zoomOut;
                        }
                    } else if (currentModeType == 1) {
                        zoomIn = !zoomOut;
                        command = 1;
                    } else {
                        command = 0;
                        zoomIn = false;
                    }
                    if (isComplete) {
                        command = 3;
                    }
                    serverBase.sendPtzCommand(command, zoomIn ? 1 : 0);
                } else {
                    // For other types, mode 0 maps to 12 or 11 and mode 1 to 10 or 9, depending on
                    // direction. Any other mode leaves -1, which sends nothing unless the gesture
                    // is complete; completion forces command 0.
                    int command = -1;
                    if (currentModeType == 0) {
                        command = zoomOut ? 12 : 11;
                    } else if (currentModeType == 1) {
                        command = zoomOut ? 10 : 9;
                    }

                    if (isComplete) {
                        command = 0;
                    }
                    if (command >= 0) {
                        sendFocusCommand(command);
                    }
                }
            }
        });
    }

    public final void initViews() {
        // A null colorButton means nothing has been inflated yet. Otherwise an unchanged
        // orientation keeps the existing views, window and gesture layout.
        int layoutType = DeviceUtils.isLandscape() ? 2 : 1;
        if (colorButton != null && layoutType == lastLayout) {
            return;
        }
        lastLayout = layoutType;

        if (DeviceUtils.isLandscape()) {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_land_lens_adjustment, null);
        } else {
            rootView = LayoutInflater.from(context).inflate(R.layout.layout_lens_adjustment, null);
        }
        colorButton = rootView.findViewById(R.id.iv_color);
        balanceButton = rootView.findViewById(R.id.iv_balance);
        imageButton = rootView.findViewById(R.id.iv_image);
        imageFlipButton = rootView.findViewById(R.id.iv_image_flip);
        irButton = rootView.findViewById(R.id.iv_ir);
        azFocusButton = rootView.findViewById(R.id.iv_az_focus);
        defaultText = rootView.findViewById(R.id.tv_default);
        closeText = rootView.findViewById(R.id.tv_close);

        // All six tabs start disabled. updateEnabledStates turns them on only after the device's
        // reply shows which parameters exist.
        colorButton.setEnabled(false);
        balanceButton.setEnabled(false);
        imageButton.setEnabled(false);
        imageFlipButton.setEnabled(false);
        irButton.setEnabled(false);
        azFocusButton.setEnabled(false);

        // Each tab view receives this object as its ConfigDeviceInterface, which is how its edits
        // and sends come back here.
        colorView = rootView.findViewById(R.id.dev_color_view);
        colorView.setDeviceConfigInterface(this);

        balanceView = rootView.findViewById(R.id.dev_balance_view);
        balanceView.setDeviceConfigInterface(this);

        imageView = rootView.findViewById(R.id.dev_img_view);
        imageView.setDeviceConfigInterface(this);

        imageFlipView = rootView.findViewById(R.id.dev_img_flip_view);
        imageFlipView.setDeviceConfigInterface(this);

        irView = rootView.findViewById(R.id.dev_ir_view);
        irView.setDeviceConfigInterface(this);

        azFocusView = rootView.findViewById(R.id.dev_az_focus_view);
        azFocusView.setDeviceConfigInterface(this);

        // A new focusable window and gesture layout are created on each inflate, so references to
        // the previous ones stop being used.
        popupWindow = new PopupWindow(rootView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        gestureLayout = new TouchZoomLayout(context, null, null).build();
    }

    /**
     * Shows the zoom/focus data only once the parameter reply has also arrived. refreshAllViews
     * applies the mirror check, so the zoom/focus view is filled by whichever of the two replies
     * comes second.
     */
    private void refreshAzFocusView() {
        if (configLoaded) {
            azFocusView.showAzFocusParams(lensParams, azValue);
        }
    }

    /**
     * Handles status messages on the main thread. A failed 4160 counts as loaded, closes both the
     * popup and the loading dialog, and shows the no-authority text for one specific error code or
     * a generic failure text for any other. A 4152 message only marks zoom/focus data as loaded.
     */
    public final void postServerMessage(final ServerMessages.ServerMessage nServerMsg) {
        if (nServerMsg == null) return;
        postOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (nServerMsg.code == 4160) {
                    if (!nServerMsg.success) {
                        configLoaded = true;
                        dismissPopup();
                        dismissLoading();
                        if (nServerMsg.errorCode == 536870953) {
                            ToastUtil.show(context.getResources().getString(R.string.Configure_No_Authority));
                        } else {
                            ToastUtil.show(context.getResources().getString(R.string.Configure_NVMS_Get_Data_Fail));
                        }
                    }
                } else if (nServerMsg.code == 4152) {
                    azLoaded = true;
                    if (configLoaded) {
                        dismissLoading();
                    }
                }
            }
        });
    }

    /**
     * Fills every tab from lensParams. The zoom/focus view is filled only if its data has already
     * arrived.
     */
    private void refreshAllViews() {
        colorView.showColorParams(lensParams);
        imageFlipView.showFlipParams(lensParams);
        balanceView.showBalanceParams(lensParams);
        imageView.showImageParams(lensParams);
        irView.showIrParams(lensParams);
        if (azLoaded) {
            azFocusView.showAzFocusParams(lensParams, azValue);
        }
    }

    // Applies the channel config fetched over HTTP
    private void onConfigLoaded(ChannelConfig config) {
        setChannelConfig("", channel, config);
    }

    public final void postOnMainThread(Runnable r) {
        MainThreadUtils.post(r);
    }

    /**
     * Ignores the model replies of servers whose device name differs from the shown device. For
     * 4160, type 7 payloads go through parseFromXml and other types through parseFromLegacyXml,
     * while a null payload gives a fresh LensParams. UTF-8 is a charset every Java platform must
     * support, so the catch blocks are not reached for that reason. View updates go through
     * postOnMainThread, and they are skipped when the device is missing from the repository.
     */
    public final void onServerQueryConfigureParams(ServerConnection server, int nCommand, final byte[] abyVal, int nLen) {
        if (server != null && deviceItem != null && server.deviceName.equals(deviceItem.getDeviceName())) {
            AppLogger.debug("LensAdjustmentPopupWindow", "onServerQueryConfigureParams:" + server.deviceName);
            if (nCommand == 4160) {
                configLoaded = true;
                if (azLoaded) {
                    dismissLoading();
                }

                try {
                    if (abyVal != null) {
                        if (this.deviceItem.getDeviceType() == 7) {
                            lensParams = LensParams.parseFromXml(new String(abyVal, "UTF-8"));
                        } else {
                            lensParams = LensParams.parseFromLegacyXml(new String(abyVal, "UTF-8"));
                        }
                    } else {
                        lensParams = new LensParams();
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("LensAdjustmentPopupWindow", "An error occurred", e);
                }

                DeviceItem device = getDeviceItemIfAvailable(false);
                if (device == null) {
                    return;
                }

                postOnMainThread(this::updateEnabledStates);
                postOnMainThread(() -> refreshAllViews());
            } else if (nCommand == 4152) {
                azLoaded = true;
                if (configLoaded) {
                    dismissLoading();
                }

                try {
                    // Copies the parsed zoom/focus reply into azValue. Zoom/focus counts as
                    // supported only when the node id is non-empty. The focus type list is cleared
                    // and refilled rather than appended to. A time interval list such as "5,10,30"
                    // becomes the three strings "5", "10" and "30".
                    azParams = AzFocusParams.parse(new String(abyVal, "UTF-8"));

                    azValue.setNodeID(azParams.nodeId);
                    azValue.setM_bSupportAZ(azParams.nodeId != null && !azParams.nodeId.equals(""));
                    azValue.setM_iIRChangeFoucsSwitch(azParams.irSwitch);

                    azValue.getM_strFocusTypeList().clear();
                    azValue.getM_strFocusTypeList().addAll(azParams.focusTypeList);
                    azValue.setM_strFocusType(azParams.focusType);

                    azValue.setM_strTimeInterval(azParams.timeInterval);

                    if (azParams.timeIntervalList != null) {
                        azValue.setM_strTimeIntervalList(azParams.timeIntervalList.split(","));
                    }
                } catch (UnsupportedEncodingException e) {
                    Log.e("LensAdjustmentPopupWindow", "An error occurred", e);
                }
                postOnMainThread(this::updateEnabledStates);
                postOnMainThread(() -> refreshAzFocusView());
            }
        }
        // Binary packets with these two commands are read for any server, without the device-name
        // check above. The length must lie within the array and cover at least a header. itemCount
        // must be between 1 and the number of item headers that fit after it. For example, nLen =
        // H + 2·I + 1 (header size H, item size I > 1) allows at most 2 items.
        if (nCommand == 16778245 || nCommand == 262146) {
            if (abyVal != null && nLen > 0 && nLen <= abyVal.length && nLen >= PacketHeader.headerSize()) {
                int offset = 0;
                PacketHeader header = StructParser.parsePacketHeader(abyVal, offset);
                if (header.itemCount <= 0 || header.itemCount > (nLen - PacketHeader.headerSize()) / PacketItem.itemSize()) {
                    return;
                }
                offset += PacketHeader.headerSize();
                // payloads of all items follow the header and the item table
                byte[] dataPart = new byte[nLen - offset - header.itemCount * PacketItem.itemSize()];
                ByteUtils.copyFrom(abyVal, dataPart, offset + header.itemCount * PacketItem.itemSize());
                int remaining = dataPart.length;
                for (int i = 0; i < header.itemCount; i++) {
                    PacketItem item = StructParser.parseItemHeader(abyVal, offset);
                    // An item that claims more bytes than are left stops the loop, and the items
                    // before it have already been handled.
                    if (item.length < 0 || item.length > remaining) {
                        break;
                    }
                    onFocusPacket(server, item.commandId, item.length, dataPart);
                    // The same copy call as above, now starting at item.length, moves the
                    // following payloads to the front of dataPart. The next item therefore reads
                    // its payload from index 0.
                    ByteUtils.copyFrom(dataPart, dataPart, item.length);
                    remaining -= item.length;
                    offset += PacketItem.itemSize();
                }
            }
        }
    }

    /**
     * Accepts only command 3918 items with a non-empty payload from the shown device. The first
     * payload byte becomes the IR focus switch, and receiving such an item by itself marks
     * zoom/focus as supported.
     */
    public final void onFocusPacket(ServerConnection serverBase, short commandId, int len, byte[] data) {
        if (commandId == 3918 && data != null && len > 0 && serverBase != null && deviceItem != null && serverBase.deviceName.equals(deviceItem.getDeviceName())) {
            azValue.setM_bSupportAZ(true);
            azValue.setM_iIRChangeFoucsSwitch(data[0]);
            postOnMainThread(this::updateEnabledStates);
        }
    }

    // 应用远程颜色值
    public final void applyRemoteColor(String deviceName, int channelIndex, int subMode, int value, boolean moveFocus) {
        // Applies a color-range reply only when both the device name and the channel match the
        // popup. It closes the loading dialog in either state of the loaded flags.
        if (deviceItem.getDeviceName().equals(deviceName) && channel == channelIndex) {
            dismissLoading();
            postOnMainThread(() -> applyColorValues(value, subMode));
        } else {
            AppLogger.info("LensAdjustmentPopupWindow", "channelColor is not match");
        }
    }

    // 应用颜色值到视图
    private void applyColorValues(int iVal, int subMode) {
        // The four 8-bit maxima are packed into one int: brightness in bits 24–31, contrast in
        // 16–23, saturation in 8–15 and hue in 0–7. For example, 0x64326450 gives 100, 50, 100 and
        // 80. A value of -1 would unpack to 255 for each field, so it keeps the previous maxima
        // instead. The raw value is still passed to the color view.
        if (iVal != -1) {
            colorValue.setM_iMaxBrightness((iVal >> 24) & 0xFF);
            colorValue.setM_iMaxConstrast((iVal >> 16) & 0xFF);
            colorValue.setM_iMaxSaturation((iVal >> 8) & 0xFF);
            colorValue.setM_iMaxHue(iVal & 0xFF);
        }

        updateEnabledStates();
        colorView.applyColorRange(subMode, iVal);
    }

    /**
     * Each affected button is first disabled and then re-enabled when its data is present. A
     * parameter counts as absent when it is -1, null or empty. For example, brightness -1 with hue
     * 40 still enables color. updateTabViews runs last so that visibility follows the new states.
     */
    public void updateEnabledStates() {
        azFocusButton.setEnabled(false);
        if (azValue != null && azValue.getM_bSupportAZ()) {
            azFocusButton.setEnabled(true);
        }

        // Types 10 and 11 decide all five tabs from lensParams. Other types decide only color,
        // from colorValue's maxima, and IR. Balance, image and flip then keep their earlier state,
        // which after initViews is disabled.
        if (deviceType == 10 || deviceType == 11) {
            balanceButton.setEnabled(false);
            if (lensParams.balanceModeList != null && lensParams.balanceMode != null && lensParams.balanceY >= 0 && lensParams.balanceX >= 0) {
                balanceButton.setEnabled(true);
            }

            imageFlipButton.setEnabled(false);
            if (lensParams.mirror != -1 || lensParams.defaultFlip != -1) {
                imageFlipButton.setEnabled(true);
            }

            imageButton.setEnabled(false);
            if (lensParams.defaultSharpen != -1 || lensParams.defaultWdr != -1 || lensParams.defaultDenoise != -1 || lensParams.defaultShift != -1) {
                imageButton.setEnabled(true);
            }

            colorButton.setEnabled(false);
            if (lensParams.brightness != -1 || lensParams.hue != -1 || lensParams.contrast != -1 || lensParams.saturation != -1) {
                colorButton.setEnabled(true);
            }

            irButton.setEnabled(false);
            if (!TextUtils.isEmpty(lensParams.irMode) || lensParams.irOnLightLevel != -1) {
                irButton.setEnabled(true);
            }
        } else {
            colorButton.setEnabled(false);
            if (colorValue.getM_iMaxHue() > 0 || colorValue.getM_iMaxBrightness() > 0 || colorValue.getM_iMaxConstrast() > 0 || colorValue.getM_iMaxSaturation() > 0) {
                colorButton.setEnabled(true);
            }

            irButton.setEnabled(false);
            if (!TextUtils.isEmpty(lensParams.irMode) || lensParams.irOnLightLevel != -1) {
                irButton.setEnabled(true);
            }
        }

        updateTabViews();
    }

    // 刷新当前Tab对应的视图
    public final void dispatchTabRefresh() {
        switch (currentTab) {
            case modeColor: {
                colorView.showColorParams(lensParams);
                break;
            }

            case modeBalance: {
                balanceView.showBalanceParams(lensParams);
                break;
            }

            case modeImage: {
                imageView.showImageParams(lensParams);
                break;
            }

            case modeImageFlip: {
                imageFlipView.showFlipParams(lensParams);
                break;
            }

            case modeIr: {
                irView.showIrParams(lensParams);
                break;
            }
        }
    }

    /**
     * Needs a connected device whose rights mask has the bit for this channel. Channels are
     * numbered from 1, so channel 3 tests bit 2, mask 0b100. With rights but no connection object,
     * nothing is sent and no toast appears. Without rights, only a non-zero command shows the
     * no-authority toast, so touch-up and completion commands fail quietly.
     */
    public void sendFocusCommand(int command) {
        if (deviceItem == null) {
            return;
        }
        if (deviceItem.isConnected()) {
            long rightsMask = deviceItem.getChannelRights();
            // one rights bit per channel, channels are numbered from 1
            if ((rightsMask & (1L << (channel - 1))) != 0L) {
                if (serverBase != null) {
                    serverBase.sendPtzControl(command, 0, channel, 4);
                }
                return;
            }
        }
        if (command != 0) {
            ToastUtil.show(context.getResources().getString(R.string.Configure_No_Authority));
        }
    }

    public final void loadDeviceConfig(final String deviceName, final int channel) {
        DeviceItem device = getDeviceItemIfAvailable(false);
        if (device == null) {
            return;
        }

        // deviceType is taken from the repository copy of the device, which later decides parsing,
        // gestures and button rules.
        if (deviceType != device.getDeviceType()) {
            deviceType = device.getDeviceType();
        }

        // Types 10 and 11 reset both loaded flags and select the channel and stream. The loading
        // dialog stays open until the replies arrive through serverHandler. Type 7 does not reset
        // the flags, and any other type requests nothing and shows no dialog.
        if (device.getDeviceType() == 10) {
            if (device.getServerBase() != null) {
                configLoaded = false;
                azLoaded = false;
                device.getServerBase().setPlayChannel(channel);
                device.getServerBase().setStreamType(channel);
                showLoading();
            }
        } else if (device.getDeviceType() == 11) {
            if (device.getServerBase() != null) {
                configLoaded = false;
                azLoaded = false;
                device.getServerBase().setPlayChannel(channel);
                device.getServerBase().setStreamType(channel);
                showLoading();
            }
        } else if (device.getDeviceType() == 7) {
            if (device.getServerBase() == null) {
                ToastUtil.show(context.getResources().getString(R.string.ErrorCode_Device_Not_Online));
                return;
            }
            applyDeviceConfig(device, channel);
            showLoading();
        }
    }

    /**
     * Looks the device up again by its IP address, so a device removed from the repository makes
     * callers skip their work. Only the HTTP fetch passes allowProbe as true.
     */
    public final DeviceItem getDeviceItemIfAvailable(boolean allowProbe) {
        if (deviceItem == null) {
            return null;
        }
        String deviceName = deviceItem.getIpAddress();
        return ConfigRepository.instance.findDevice(deviceName, allowProbe);
    }

    public final void applyDeviceConfig(DeviceItem device, int channel) {
        // The HTTP fetch starts only when the firmware is at least 4.0.0 (for example "4.1.2") and
        // the device name is not an IP address. The config command uses a zero-based channel, so
        // channel 1 is sent as 0.
        if (!device.getFirmwareVersion().isEmpty() && CommonUtils.compareVersion(device.getFirmwareVersion(), "4.0.0", ".") >= 0 && !CommonUtils.isValidIp(device.getDeviceName())) {
            fetchImageConfigAsync();
        }
        device.getServerBase().setPlayChannel(this.channel);
        device.getServerBase().sendConfigCommand(channel - 1, 0, 0);
    }

    public final void fetchImageConfigAsync() {
        // A separate thread is used because Android rejects network I/O on the main thread.
        new Thread(this::fetchImageConfigHttp).start();
    }

    // 获取图像配置数据
    private void fetchImageConfigHttp() {
        DeviceItem device = getDeviceItemIfAvailable(true);
        if (device == null) {
            return;
        }

        String url = "http://" + device.getDeviceName() + "/GetImageConfig";
        HttpURLConnection connection = null;
        try {
            URL configUrl = new URL(url);
            connection = (HttpURLConnection) configUrl.openConnection();
            connection.setRequestMethod("GET");
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(20000);

            String authValue = device.getUsername() + ":" + device.getPassword();
            String authHeader = "Basic " + Base64.encodeToString(authValue.getBytes(), Base64.NO_WRAP);
            connection.setRequestProperty("Authorization", authHeader);
            connection.getResponseCode();
            connection.connect();
            if (connection.getResponseCode() == 200) {
                String body = CommonUtils.readStream(connection.getInputStream());
                ChannelConfig config = ChannelConfig.parse(body);
                postOnMainThread(() -> onConfigLoaded(config));
                Log.e("ipccamera", "sendDefaultWithHttpClient Get方式请求成功，result--->" + body);
            } else {
                Log.e("ipccamera", "Get方式请求失败");
            }
        } catch (IOException e) {
            Log.e("LensAdjustmentPopupWindow", "An error occurred", e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * Does nothing when the context does not implement LoadingHost. The same applies to
     * dismissLoading.
     */
    public final void showLoading() {
        if (context instanceof LoadingHost) {
            ((LoadingHost)context).showLoadingDialog();
        }
    }

    public final void dismissLoading() {
        if (context instanceof LoadingHost) {
            ((LoadingHost)context).dismissLoadingDialog();
        }
    }

    public void setTitleCallback(TitleCallback titleCallback) {
        this.titleCallback = titleCallback;
    }

    @Override
    public void onClick(View view) {
        int previousModeType = currentTab;
        if (view.getId() == R.id.iv_color) {
            currentTab = modeColor;
        } else if (view.getId() == R.id.iv_balance) {
            currentTab = modeBalance;
        } else if (view.getId() == R.id.iv_image) {
            currentTab = modeImage;
        } else if (view.getId() == R.id.iv_image_flip) {
            currentTab = modeImageFlip;
        } else if (view.getId() == R.id.iv_ir) {
            currentTab = modeIr;
        } else if (view.getId() == R.id.iv_az_focus) {
            currentTab = modeAzFocus;
        } else if (view.getId() == R.id.tv_default) {
            showDefaultConfirm();
            return;
        } else if (view.getId() == R.id.tv_close) {
            onCloseClicked();
            return;
        }

        if (previousModeType != currentTab) {
            updateTabViews();
        }
    }

    /**
     * Shows a tab's view and marks its button selected only when it is current and enabled. A
     * current tab with a disabled button hides every view and greys out closeText. Only the
     * current tab's adapter is refreshed. Leaving the zoom/focus tab switches off gesture
     * handling.
     */
    public final void updateTabViews() {
        colorView.setVisibility(currentTab == modeColor && colorButton.isEnabled() ? View.VISIBLE : View.GONE);
        balanceView.setVisibility(currentTab == modeBalance && balanceButton.isEnabled() ? View.VISIBLE : View.GONE);
        imageView.setVisibility(currentTab == modeImage && imageButton.isEnabled() ? View.VISIBLE : View.GONE);
        imageFlipView.setVisibility(currentTab == modeImageFlip && imageFlipButton.isEnabled() ? View.VISIBLE : View.GONE);
        irView.setVisibility(currentTab == modeIr && irButton.isEnabled() ? View.VISIBLE : View.GONE);
        azFocusView.setVisibility(currentTab == modeAzFocus && azFocusButton.isEnabled() ? View.VISIBLE : View.GONE);

        colorButton.setSelected(currentTab == modeColor && colorButton.isEnabled());
        balanceButton.setSelected(currentTab == modeBalance && balanceButton.isEnabled());
        imageButton.setSelected(currentTab == modeImage && imageButton.isEnabled());
        imageFlipButton.setSelected(currentTab == modeImageFlip && imageFlipButton.isEnabled());
        irButton.setSelected(currentTab == modeIr && irButton.isEnabled());
        azFocusButton.setSelected(currentTab == modeAzFocus && azFocusButton.isEnabled());
        if (currentTab == modeColor) {
            colorView.getContentAdapter().refreshColorItems();
        } else if (currentTab == modeBalance) {
            balanceView.getContentAdapter().refreshBalanceItems();
        } else if (currentTab == modeImage) {
            imageView.getContentAdapter().refreshImageItems();
        } else if (currentTab == modeImageFlip) {
            imageFlipView.getContentAdapter().refreshFlipItems();
        } else if (currentTab == modeIr) {
            irView.getContentAdapter().refreshIrItems();
        } else if (currentTab == modeAzFocus) {
            azFocusView.getContentAdapter().refreshAzFocusItems();
        }

        if (titleCallback != null) {
            titleCallback.onTitleChanged(getTabTitle());
        }

        if (currentTab != modeAzFocus) {
            setLayoutTouchEnabled(false);
        }

        closeText.setEnabled((currentTab == modeColor && colorButton.isEnabled()) || (currentTab == modeBalance && balanceButton.isEnabled()) || (currentTab == modeImage && imageButton.isEnabled()) || (currentTab == modeImageFlip && imageFlipButton.isEnabled()) || (currentTab == modeIr && irButton.isEnabled()) || (currentTab == modeAzFocus && azFocusButton.isEnabled()));
        // The usable close action is white in landscape and black in portrait. It is gray when the
        // current tab has no data.
        closeText.setTextColor(context.getColor(((currentTab == modeColor && colorButton.isEnabled())
                || (currentTab == modeBalance && balanceButton.isEnabled())
                || (currentTab == modeImage && imageButton.isEnabled())
                || (currentTab == modeImageFlip && imageFlipButton.isEnabled())
                || (currentTab == modeIr && irButton.isEnabled())
                || (currentTab == modeAzFocus && azFocusButton.isEnabled()))
                ? (DeviceUtils.isLandscape() ? R.color.common_title_bar_text_white : R.color.common_text_black) : R.color.common_text_gray));

        // The three buttons are shown again on every call, and type 7 then hides them and labels
        // the action as save. Types 10 and 11 label it as close. If the device is missing from the
        // repository, the method returns before the label is set, so the earlier label stays.
        this.balanceButton.setVisibility(View.VISIBLE);
        this.imageButton.setVisibility(View.VISIBLE);
        this.imageFlipButton.setVisibility(View.VISIBLE);
        DeviceItem device = getDeviceItemIfAvailable(false);
        if (device == null) {
            return;
        }

        if (device.getDeviceType() == 10 || device.getDeviceType() == 11) {
            this.closeText.setText(this.context.getResources().getString(R.string.PushConfig_Closed));
        } else if (device.getDeviceType() == 7) {
            this.closeText.setText(this.context.getResources().getString(R.string.Configure_Alarm_AreaSet_Save));
            this.balanceButton.setVisibility(View.GONE);
            this.imageButton.setVisibility(View.GONE);
            this.imageFlipButton.setVisibility(View.GONE);

        }
    }

    /**
     * Returns an empty string when currentTab is outside the six tab values.
     */
    public final String getTabTitle() {
        String title = "";
        if (currentTab == modeColor) {
            title = context.getString(R.string.Help_Live_Color);
        } else if (currentTab == modeBalance) {
            title = context.getString(R.string.IPCConfigure_Color_Balance);
        } else if (currentTab == modeImage) {
            title = context.getString(R.string.IPCConfigure_Camera_Manager);
        } else if (currentTab == modeImageFlip) {
            title = context.getString(R.string.IPCConfigure_Image_Manager);
        } else if (currentTab == modeIr) {
            title = context.getString(R.string.lens_ir);
        } else if (currentTab == modeAzFocus) {
            title = context.getString(R.string.RemoteConfig_Lens_Adjustment);
        }
        return title;
    }

    /**
     * After confirmation, types other than 10 and 11 restore defaults only on the color or IR tab,
     * through that view; other tabs do nothing. Types 10 and 11 reset every tab through
     * applyDefaults.
     */
    public final void showDefaultConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this.context);
        dialog.setMessage(this.context.getResources().getString(R.string.IPC_Confirm_Default)).setListener(new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onCommit() {
                if (deviceType != 10 && deviceType != 11) {
                    if (currentTab == modeColor)
                        colorView.restoreColorDefaults(lensParams);
                    else if (currentTab == modeIr)
                        irView.restoreIrDefaults(lensParams);
                } else {
                    applyDefaults();
                }
            }

            @Override
            public void onCancel() {

            }
        }).show();
    }

    /**
     * For type 7, the color edits are saved and the dismissing flag is set before the window
     * closes, so the dismiss listener does not discard them.
     */
    public final void onCloseClicked() {
        if (deviceType == 7) {
            colorView.saveColorChanges();
            dismissing = true;
            dismissPopup();
        } else {
            dismissPopup();
        }
    }

    /**
     * Copies each default into its current field and redraws the current tab before any network
     * step. The display therefore shows defaults even when the device lookup below fails.
     */
    public final void applyDefaults() {
        lensParams.brightness = lensParams.defaultBrightness;
        lensParams.saturation = lensParams.defaultSaturation;
        lensParams.contrast = lensParams.defaultContrast;
        lensParams.hue = lensParams.defaultHue;
        lensParams.mirror = lensParams.defaultMirror;
        lensParams.flip = lensParams.defaultFlip;
        lensParams.shift = lensParams.defaultShift;
        lensParams.wdr = lensParams.defaultWdr;
        lensParams.wdrLevel = lensParams.defaultWdrLevel;
        lensParams.balanceMode = lensParams.defaultBalanceMode;
        lensParams.balanceX = lensParams.defaultBalanceX;
        lensParams.balanceY = lensParams.defaultBalanceY;
        lensParams.denoise = lensParams.defaultDenoise;
        lensParams.sharpenLevel = lensParams.defaultSharpenLevel;
        lensParams.sharpen = lensParams.defaultSharpen;
        lensParams.shiftLevel = lensParams.defaultShiftLevel;
        lensParams.blcLevel = lensParams.defaultBlcLevel;
        lensParams.blcSetting = lensParams.defaultBlcSetting;
        lensParams.irOnLightLevel = lensParams.defaultIrOnLightLevel;
        lensParams.irOffLightLevel = lensParams.defaultIrOffLightLevel;
        lensParams.irMode = lensParams.defaultIrMode;
        dispatchTabRefresh();
        // Builds one XML message for all tabs. The four color items are always added. Other items
        // are added only when present: not -1, not null or empty, and for BLC both mode and level
        // must be non-null. The message is sent as command 4161, the same one sendColorItemCommand
        // uses.
        StringBuffer itemsBuffer = new StringBuffer(CommonUtils.formatString("<content> <chl  id=\"{%s}\">", lensParams.channelId));
        colorView.appendColorItem(itemsBuffer, this.lensParams, colorView.getMODE_BRIGHTNESS());
        colorView.appendColorItem(itemsBuffer, this.lensParams, colorView.getMODE_CONTRAST());
        colorView.appendColorItem(itemsBuffer, this.lensParams, colorView.getMODE_HUE());
        colorView.appendColorItem(itemsBuffer, this.lensParams, colorView.getMODE_SATURATION());
        if (this.lensParams.mirror != -1) {
            imageFlipView.appendFlipItem(itemsBuffer, this.lensParams, imageFlipView.getMODE_MIRROR());
        }
        if (this.lensParams.flip != -1) {
            imageFlipView.appendFlipItem(itemsBuffer, this.lensParams, imageFlipView.getMODE_FLIP());
        }
        if (this.lensParams.shift != -1) {
            imageView.appendImageItem(itemsBuffer, this.lensParams, imageView.getMODE_SHIFT());
        }
        if (this.lensParams.wdr != -1) {
            imageView.appendImageItem(itemsBuffer, this.lensParams, imageView.getMODE_WDR());
        }
        if (this.lensParams.balanceMode != null && !"".equals(this.lensParams.balanceMode)) {
            balanceView.appendBalanceItem(itemsBuffer, this.lensParams, balanceView.getMODE_BALANCE());
        }
        if (this.lensParams.denoise != -1) {
            imageView.appendImageItem(itemsBuffer, this.lensParams, imageView.getMODE_DENOISE());
        }
        if (this.lensParams.sharpen != -1) {
            imageView.appendImageItem(itemsBuffer, this.lensParams, imageView.getMODE_SHARPEN());
        }
        if (this.lensParams.blcMode != null && this.lensParams.blcLevel != null) {
            imageView.appendImageItem(itemsBuffer, this.lensParams, imageView.getMODE_BLC());
        }
        if (this.lensParams.irOnLightLevel != -1) {
            irView.appendIrItem(itemsBuffer, this.lensParams, irView.getSMART_IR());
        }
        if (!TextUtils.isEmpty(this.lensParams.irMode)) {
            irView.appendIrItem(itemsBuffer, this.lensParams, irView.getIR_MODE());
        }
        itemsBuffer.append("</chl></content>");

        DeviceItem device = getDeviceItemIfAvailable(false);
        if (device == null) {
            return;
        }

        if (device.getServerBase() != null) {
            device.getServerBase().sendXmlCommand(4161, "editChlVideoParam", itemsBuffer.toString());
        }
    }
}
