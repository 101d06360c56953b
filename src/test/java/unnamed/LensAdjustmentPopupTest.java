/*
 * Each test starts from fresh settings and two running stubs, opens the live view through open(),
 * waits in load(), then works the popup's tabs, bars, switches, dialogs or gestures. It checks
 * both the widgets and the request log that said() returns. setUp and tearDown both clear
 * ConfigRepository.instance.devices, so devices are read again and changes to d10 or d7 (firmware,
 * ports, rights, name, password) stay within one test. The shared controller c lets open() and
 * tearDown end the previous activity. waitFor never fails, so the assertions that follow it decide
 * the result.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static unnamed.StartLiveView.waitFor;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** The popup as the live view opens it, for the settings' type 10 and type 7 devices, against the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LensAdjustmentPopupTest {
    DeviceStub s10;
    DeviceStub s7;
    DeviceItem d10;
    DeviceItem d7;
    /**
     * The one live activity of a test, ended by the next open() or by tearDown.
     */
    ActivityController<LiveViewActivity> c;

    @Before
    public void setUp() {
        ConfigRepository.instance.devices = null; // the settings' devices afresh
        d10 = ConfigRepository.instance.findDevice("127.0.0.1", false);
        d7 = ConfigRepository.instance.findDevice("127.0.0.2", false);
        // Both stubs are started before any activity, so the connection wait in open() can
        // succeed.
        s10 = new DeviceStub(10, 16010, 18010, "admin", "123456").start();
        s7 = new DeviceStub(7, 16007, 18007, "admin", "123456").start();
    }

    @After
    public void tearDown() {
        if (c != null) {
            // The last activity of a test is ended here, because open() ends only the previous
            // one.
            c.pause().stop().destroy();
        }
        s10.stop();
        s7.stop();
        ConfigRepository.instance.devices = null; // drops every change to the devices
    }

    /** Launches the live view for d (ending the last one), waits for its connection and opens the popup on channel. */
    LiveViewActivity open(DeviceItem d, int channel) throws InterruptedException {
        if (c != null) {
            c.pause().stop().destroy();
        }
        // The wait compares with the reference held before launch, not with null, so a second
        // open() of the same device waits for the new connection instead of passing at once on the
        // old one. If no connection comes, it times out after 5 s and the test goes on.
        ServerConnection old = d.serverBase;
        c = Robolectric.buildActivity(LiveViewActivity.class, new Intent(App.context, LiveViewActivity.class)
                .putExtra(LiveViewActivity.EXTRA_DEVICE, d.ipAddress)).setup();
        waitFor(() -> d.serverBase != old, 5000);
        LiveViewActivity a = c.get();
        // Channel 1 goes through the lens button, as a user would; any other channel calls
        // showAsDropDown directly with the device and channel.
        if (channel == 1) {
            a.findViewById(R.id.btn_lens).performClick();
        } else {
            a.popup.showAsDropDown(a.videoArea, d, channel);
        }
        return a;
    }

    /** Waits for the 4160 and 4152 answers, then lets the colour ranges and the posts run. */
    static void load(LensAdjustmentPopupWindow p) throws InterruptedException {
        waitFor(() -> p.configLoaded && p.azLoaded, 5000);
        // A fixed 300 ms pause rather than a condition, since nothing marks the later posts as
        // done.
        waitFor(() -> false, 300);
    }

    static String said(DeviceStub s) {
        // Reads under the list's own lock, as the stub may be adding to it. The trailing newline
        // lets callers match a last line together with its "\n".
        synchronized (s.said) {
            return String.join("\n", s.said) + "\n";
        }
    }

    // P1, P2, P3
    @Test
    public void opensLoadsAndShowsLegacyChannel() throws Exception {
        LiveViewActivity a = open(d10, 1);
        LensAdjustmentPopupWindow p = a.popup;
        assertSame(p.serverHandler, d10.serverBase.serverHandler);
        // Right after opening, the loading view is visible and the popup already shows; after
        // load() the loading view must be gone.
        assertEquals(View.VISIBLE, a.loadingView.getVisibility());
        assertTrue(p.popupWindow.isShowing());
        assertEquals(-1, p.popupWindow.getWidth()); // portrait: a full-width drop-down
        assertEquals(a.getString(R.string.Help_Live_Color), a.getTitle().toString());
        load(p);
        // The stub logs the play request and then the stream type request, next to each other,
        // both for channel 1.
        assertTrue(said(s10).contains("play channel 1\nstream type channel 1\n"));
        assertEquals(View.GONE, a.loadingView.getVisibility());
        assertEquals(50, p.lensParams.defaultWdrLevel); // legacy: defaults in content/defaults
        View[] tabs = {p.colorButton, p.balanceButton, p.imageButton, p.imageFlipButton, p.irButton, p.azFocusButton};
        for (View tab : tabs) {
            assertTrue(tab.isEnabled());
        }
        // Each expectation is a value of the stub's channel 1 shown in its widget: bar progress,
        // choice button text, switch state or focus text.
        assertEquals(60, p.colorView.brightnessBar.getProgress());
        assertEquals("manual", p.balanceView.modeChoice.button.getText().toString());
        assertEquals(40, p.imageView.wdrLevelBar.getProgress());
        assertTrue(p.imageFlipView.mirrorSwitch.isChecked());
        assertEquals("smart", p.irView.modeChoice.button.getText().toString());
        assertEquals("auto", p.azFocusView.focusTypeText.getText().toString());
        assertEquals("10, 30, 60", p.azFocusView.intervalListText.getText().toString());
    }

    // P1 (type 7, offline), P2 (new format), P4, P12
    @Test
    public void type7LoadsRangesAndImageConfig() throws Exception {
        // Firmware 4.0.0 with the usual host name lets the HTTP GetImageConfig request go out; the
        // last test covers the cases where it does not.
        d7.firmwareVersion = "4.0.0";
        // 200 is 0xc8, the first byte of the colour maxima the stub logs below, and it becomes the
        // brightness bar's maximum.
        s7.channels.get(1).put("maxBrightness", "200");
        LiveViewActivity a = open(d7, 1);
        LensAdjustmentPopupWindow p = a.popup;
        assertEquals(View.VISIBLE, a.loadingView.getVisibility());
        load(p);
        // channelConfig comes from the HTTP request, separate from configLoaded, so it needs its
        // own wait.
        waitFor(() -> p.channelConfig != null, 3000);
        String said = said(s7);
        assertTrue(said.contains("play channel 1\n"));
        assertTrue(said.contains("config command channel 1 -> colour maxima 0xc8646464\n"));
        assertTrue(said.contains("GET /GetImageConfig (channel 1)\n"));
        assertEquals(50, p.lensParams.defaultBrightness); // new format: defaults as attributes
        assertEquals(200, p.colorView.brightnessBar.getMax());
        assertTrue(p.colorButton.isEnabled());
        assertEquals(60, p.channelConfig.brightness);
        assertEquals(55, p.colorView.saturationBar.getProgress());
        assertEquals(View.GONE, a.loadingView.getVisibility());

        d7.dataPort = 1; // nothing listens there: the device is not online
        a = open(d7, 1);
        // With the refused port, the toast reports the device as not online; open()'s wait just
        // runs out after 5 s.
        assertEquals(a.getString(R.string.ErrorCode_Device_Not_Online), ShadowToast.getTextOfLatestToast());
    }

    // P5
    @Test
    public void tabsShowTheirViews() throws Exception {
        LiveViewActivity a = open(d10, 1);
        LensAdjustmentPopupWindow p = a.popup;
        load(p);
        View[] tabs = {p.colorButton, p.balanceButton, p.imageButton, p.imageFlipButton, p.irButton, p.azFocusButton};
        View[] views = {p.colorView, p.balanceView, p.imageView, p.imageFlipView, p.irView, p.azFocusView};
        int[] titles = {R.string.Help_Live_Color, R.string.IPCConfigure_Color_Balance, R.string.IPCConfigure_Camera_Manager,
                R.string.IPCConfigure_Image_Manager, R.string.lens_ir, R.string.RemoteConfig_Lens_Adjustment};
        // Clicks from the last tab down to colour. After each click exactly one view is visible
        // and one tab selected, the title follows the tab, and for type 10 the close button keeps
        // the same text.
        for (int i = tabs.length - 1; i >= 0; i--) {
            tabs[i].performClick();
            for (int j = 0; j < tabs.length; j++) {
                assertEquals(i == j, views[j].getVisibility() == View.VISIBLE);
                assertEquals(i == j, tabs[j].isSelected());
            }
            assertEquals(a.getString(titles[i]), a.getTitle().toString());
            assertEquals(a.getString(R.string.PushConfig_Closed), p.closeText.getText().toString());
            if (i == 5) {
                p.azFocusView.modeChoice.button.performClick(); // pinches drive the zoom
                assertTrue(p.gestureLayout.enabled);
            }
        }
        // The clicks after the AZ focus tab leave it, which turns the pinch layer off again.
        assertFalse(p.gestureLayout.enabled);
    }

    // P6
    @Test
    public void editsReachTheDevice() throws Exception {
        LensAdjustmentPopupWindow p = open(d10, 1).popup;
        load(p);
        SeekBar b = p.colorView.brightnessBar;
        b.setProgress(70);
        shadowOf(b).getOnSeekBarChangeListener().onStopTrackingTouch(b);
        p.balanceView.modeChoice.button.performClick(); // manual -> indoor
        p.imageView.wdrSwitch.performClick();
        p.imageFlipView.mirrorSwitch.performClick();
        p.irView.modeChoice.button.performClick(); // smart -> auto
        // irMode is the last edit made, so the wait is for the last request.
        waitFor(() -> said(s10).contains("irMode=auto"), 3000);
        // split with limit -1 keeps trailing empty pieces, so the piece count minus one is the
        // number of occurrences: five edits give five editChlVideoParam requests, one for each
        // control.
        assertEquals(5, said(s10).split("editChlVideoParam", -1).length - 1);
        Map<String, String> held = s10.channels.get(1);
        // The mirror switch was checked after loading (see the first test), so its click leaves 0
        // on the device.
        assertEquals("70 indoor 0 0 auto", String.join(" ", held.get("brightness"), held.get("balanceMode"),
                held.get("wdr"), held.get("mirror"), held.get("irMode")));
        // wdrLevel stays at the loaded 40: switching WDR leaves its level alone.
        assertEquals("40", held.get("wdrLevel"));
        LensParams l = p.lensParams;
        // The popup's own model holds the same five values as the device.
        assertEquals("70 indoor 0 0 auto", l.brightness + " " + l.balanceMode + " " + l.wdr + " " + l.mirror + " " + l.irMode);
    }

    // P7
    @Test
    public void defaultsAreRestored() throws Exception {
        LensAdjustmentPopupWindow p = open(d10, 1).popup;
        load(p);
        p.defaultText.performClick();
        // Confirms the dialog that the default button opens.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> said(s10).contains("editChlVideoParam"), 3000);
        waitFor(() -> false, 100);
        // The short extra pause lets any second request arrive; all defaults must go out in
        // exactly one.
        assertEquals(1, said(s10).split("editChlVideoParam", -1).length - 1);
        Map<String, String> held = s10.channels.get(1);
        // Every "default.x" key must equal its "x" key; substring(8) strips the 8-character
        // "default." prefix.
        for (String key : held.keySet()) {
            if (key.startsWith("default.")) {
                assertEquals(key, held.get(key), held.get(key.substring(8)));
            }
        }
        // The bar follows the restored brightness, down from the loaded 60 to 50.
        assertEquals(50, p.colorView.brightnessBar.getProgress());

        p = open(d7, 1).popup; // type 7: the colour tab's defaults, then the IR tab's
        load(p);
        p.defaultText.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> said(s7).contains("brightness=50"), 3000);
        // Switching to the IR tab before pressing default again makes the second restore apply to
        // IR.
        p.irButton.performClick();
        p.defaultText.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> said(s7).contains("irMode=auto"), 3000);
        held = s7.channels.get(1);
        // mirror belongs to neither of the two tabs and is expected to read 1.
        assertEquals("50 50 10 50 auto 1", String.join(" ", held.get("brightness"), held.get("contrast"),
                held.get("irOnLightLevel"), held.get("irOffLightLevel"), held.get("irMode"), held.get("mirror")));
    }

    // P8
    @Test
    public void type7SavesOnCloseAndDiscardsOnDismiss() throws Exception {
        d7.firmwareVersion = "3.9.9"; // no HTTP image config racing the edits
        LiveViewActivity a = open(d7, 1);
        LensAdjustmentPopupWindow p = a.popup;
        load(p);
        SeekBar b = p.colorView.brightnessBar;
        b.setProgress(70);
        shadowOf(b).getOnSeekBarChangeListener().onStopTrackingTouch(b);
        waitFor(() -> false, 200);
        // After 200 ms no edit has gone out: type 7 holds changes until close.
        assertFalse(said(s7).contains("editChlVideoParam"));
        p.closeText.performClick();
        waitFor(() -> said(s7).contains("brightness=70"), 3000);
        assertEquals("70", s7.channels.get(1).get("brightness"));
        assertFalse(p.popupWindow.isShowing());
        assertEquals(a.getString(R.string.LiveView_Title), a.getTitle().toString());
        // Closing takes the popup's handler off the device's connection.
        assertNull(d7.serverBase.serverHandler);

        p = open(d7, 1).popup;
        load(p);
        b = p.colorView.brightnessBar;
        b.setProgress(90);
        shadowOf(b).getOnSeekBarChangeListener().onStopTrackingTouch(b);
        p.azFocusButton.performClick();
        p.azFocusView.modeChoice.button.performClick();
        assertTrue(p.gestureLayout.enabled);
        // dismiss(), not the close text: the 90 is dropped, the pinch layer is turned off, and the
        // bar and the model go back to the saved 70.
        p.popupWindow.dismiss();
        assertFalse(p.gestureLayout.enabled);
        assertEquals(70, b.getProgress());
        assertEquals(70, p.lensParams.brightness);
        waitFor(() -> false, 200);
        // 200 ms later the device still holds 70, so nothing was sent on dismiss.
        assertEquals("70", s7.channels.get(1).get("brightness"));
    }

    // P9, P10
    @Test
    public void irChangeFocusAndOneTimeFocus() throws Exception {
        LensAdjustmentPopupWindow p = open(d10, 1).popup;
        load(p);
        p.azFocusButton.performClick();
        p.azFocusView.irSwitch.performClick(); // on -> off
        waitFor(() -> said(s10).contains("IR-change-focus switch 0 (channel 1)"), 3000);
        waitFor(() -> false, 200);
        // The device, the popup's AZ values and the switch all agree on 0.
        assertEquals("0", s10.channels.get(1).get("irSwitch"));
        assertEquals(0, p.azValue.getM_iIRChangeFoucsSwitch());
        assertFalse(p.azFocusView.irSwitch.isChecked());
        ((ViewGroup) p.azFocusView.getChildAt(1)).getChildAt(1).performClick(); // one-time focus
        waitFor(() -> said(s10).contains("PTZ command 0 param 0"), 3000);
        // waitFor never fails, so this assertion is what fails the test if the command never
        // arrives.
        assertTrue(said(s10).contains("PTZ command 0 param 0"));
    }

    // P11
    @Test
    public void pinchOnTheVideoSendsFocusCommands() throws Exception {
        LiveViewActivity a = open(d10, 1);
        LensAdjustmentPopupWindow p = a.popup;
        load(p);
        p.azFocusButton.performClick();
        p.azFocusView.modeChoice.button.performClick(); // zoom
        // Finger x positions for each event, all at y 100: one finger, then two 800 apart, then
        // 600 and 400 apart, the same again as the second finger lifts, then one finger. Moving
        // together makes the scale factor fall below 1, so this is a zoom out.
        float[][] xs = {{0}, {0, 800}, {100, 700}, {200, 600}, {200, 600}, {200}};
        // 1 << 8 puts pointer index 1 in the action's index bits, so the second finger is the one
        // going down and later up.
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_POINTER_DOWN | 1 << 8, MotionEvent.ACTION_MOVE,
                MotionEvent.ACTION_MOVE, MotionEvent.ACTION_POINTER_UP | 1 << 8, MotionEvent.ACTION_UP};
        for (int i = 0; i < actions.length; i++) {
            int n = xs[i].length;
            MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
            MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
            for (int j = 0; j < n; j++) {
                props[j] = new MotionEvent.PointerProperties();
                props[j].id = j;
                props[j].toolType = MotionEvent.TOOL_TYPE_FINGER;
                coords[j] = new MotionEvent.PointerCoords();
                coords[j].x = xs[i][j];
                coords[j].y = 100;
            }
            // Event times are 0, 20, 40 ms and so on, one step apart, in the order the fingers
            // act.
            a.videoArea.dispatchTouchEvent(MotionEvent.obtain(0, i * 20L, actions[i], n, props, coords, 0, 0, 1, 1, 0, 0,
                    InputDevice.SOURCE_TOUCHSCREEN, 0));
        }
        String stop = "focus command 0 speed 0 channel 1 type 4\n";
        waitFor(() -> said(s10).contains(stop + stop), 3000);
        // The zoom out goes out as command 12, then two stops (command 0): one when the pinch ends
        // and one when the last finger lifts.
        assertTrue(said(s10).contains("focus command 12 speed 0 channel 1 type 4\n" + stop + stop));
    }

    // P13
    @Test
    public void rotationRebuildsThePopup() throws Exception {
        LiveViewActivity a = open(d10, 1);
        LensAdjustmentPopupWindow p = a.popup;
        load(p);
        View portrait = p.rootView;
        // Adds the landscape qualifier; p is still used after the change, so the same popup object
        // must survive and rebuild its root view.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        load(p);
        assertTrue(p.popupWindow.isShowing());
        // A new root with the landscape background and a width equal to the screen's, against -1
        // in portrait; the loaded brightness of 60 carries over.
        assertNotSame(portrait, p.rootView);
        assertEquals(a.getColor(R.color.land_popup_background), ((ColorDrawable) p.rootView.getBackground()).getColor());
        assertEquals(ScreenUtils.getWidth(a), p.popupWindow.getWidth());
        assertEquals(60, p.colorView.brightnessBar.getProgress());
    }

    // P2 fault: a refused 4160 closes the popup with the toast its code asks for
    @Test
    public void refusedLoadToasts() throws Exception {
        s10.channels.remove(1); // the stand-in refuses an unknown channel with 536870953
        LiveViewActivity a = open(d10, 1);
        LensAdjustmentPopupWindow p = a.popup;
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null, 3000);
        // The refusal code maps to the no-authority toast; the popup closes and the loading view
        // is hidden.
        assertEquals(a.getString(R.string.Configure_No_Authority), ShadowToast.getTextOfLatestToast());
        assertFalse(p.popupWindow.isShowing());
        assertEquals(View.GONE, a.loadingView.getVisibility());
        // A 4160 message made by hand (false, 1) and fed straight to the handler gives the
        // get-data-fail toast, even with the popup closed.
        p.serverHandler.onServerMessage(new ServerMessages.ServerMessage(4160, false, 1));
        waitFor(() -> false, 100);
        assertEquals(a.getString(R.string.Configure_NVMS_Get_Data_Fail), ShadowToast.getTextOfLatestToast());
    }

    // P2 / P5 fault: which tabs a device enables, 10/11 against 7 (and P5: type 7 hides balance, image and flip)
    @Test
    public void tabEnablingRules() throws Exception {
        s10.channels.get(1).remove("balanceModeList"); // 10/11: balance needs the mode list
        for (String max : new String[] {"maxBrightness", "maxContrast", "maxSaturation", "maxHue"}) {
            s7.channels.get(1).put(max, "0"); // 7: colour needs the maxima, whatever the values
        }
        String[] names = {"colour", "balance", "image", "flip", "IR", "AZ"};
        for (DeviceItem d : new DeviceItem[] {d10, d7}) {
            LensAdjustmentPopupWindow p = open(d, 1).popup;
            load(p);
            View[] tabs = {p.colorButton, p.balanceButton, p.imageButton, p.imageFlipButton, p.irButton, p.azFocusButton};
            StringBuilder on = new StringBuilder();
            for (int i = 0; i < tabs.length; i++) {
                on.append(tabs[i].isEnabled() ? " " + names[i] : "");
            }
            // Type 10 loses only balance. Type 7 loses colour, and its balance, image and flip
            // tabs are disabled as well as hidden, which leaves IR and AZ.
            assertEquals(d == d10 ? " colour image flip IR AZ" : " IR AZ", on.toString());
            // Those three tabs are hidden exactly when the device is type 7.
            assertEquals(d == d7, p.balanceButton.getVisibility() == View.GONE && p.imageButton.getVisibility() == View.GONE
                    && p.imageFlipButton.getVisibility() == View.GONE);
        }
    }

    // P11 fault: the channel's rights bit in sendFocusCommand
    @Test
    public void focusNeedsTheChannelsRightsBit() throws Exception {
        d10.channelRights = 2; // channel 2 only
        LiveViewActivity a = open(d10, 1);
        LensAdjustmentPopupWindow p = a.popup;
        load(p);
        p.azFocusButton.performClick();
        p.azFocusView.modeChoice.button.performClick(); // zoom
        TouchListener gesture = p.gestureLayout.listener;
        // Channel 1 lacks its right, so a zoom in (command 11) is refused with a toast.
        gesture.onZoom(false, false);
        assertEquals(a.getString(R.string.Configure_No_Authority), ShadowToast.getTextOfLatestToast());
        int toasts = ShadowToast.shownToastCount();
        gesture.onZoom(false, true); // stop (command 0): no toast
        gesture.onTouchUp();
        assertEquals(toasts, ShadowToast.shownToastCount());
        // Moving the popup to channel 2, which has the right, lets the same gesture through, and
        // nothing goes to channel 1.
        p.showAsDropDown(a.videoArea, d10, 2);
        gesture.onZoom(false, false);
        waitFor(() -> said(s10).contains("focus command 11 speed 0 channel 2 type 4"), 3000);
        assertFalse(said(s10).contains("channel 1 type 4"));
        d10.channelRights = 1; // channel 1 only, not channel 33
        // Channel 33 is one past 32 bits; in Java an int 1 << 32 equals 1, the bit for channel 1,
        // so this checks that channel 33 is refused even when channel 1 is allowed.
        p.channel = 33;
        toasts = ShadowToast.shownToastCount();
        p.sendFocusCommand(11);
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }

    // P11 fault: type 7 zoom direction is reversed below firmware 4.0
    @Test
    public void type7ZoomDirectionByFirmware() throws Exception {
        LensAdjustmentPopupWindow p = open(d7, 1).popup;
        load(p);
        p.azFocusButton.performClick();
        p.azFocusView.modeChoice.button.performClick(); // zoom
        // The firmware is read when each gesture is handled, so changing it between the two calls
        // is enough. The same zoom out gives PTZ command 2 with param 0 under 3.9.9 and param 1 at
        // 4.0.
        d7.firmwareVersion = "3.9.9";
        p.gestureLayout.listener.onZoom(true, false);
        d7.firmwareVersion = "4.0";
        p.gestureLayout.listener.onZoom(true, false);
        waitFor(() -> said(s7).contains("PTZ command 2 param 1"), 3000);
        assertTrue(said(s7).contains("PTZ command 2 param 0\nPTZ command 2 param 1\n"));
    }

    // P7 fault: applyDefaults sends only the items the channel has
    @Test
    public void defaultsSendOnlySupportedItems() throws Exception {
        LensAdjustmentPopupWindow p = open(d10, 2).popup; // channel 2: no shift, WDR, sharpen, BLC or smart IR
        load(p);
        p.defaultText.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> said(s10).contains("editChlVideoParam"), 3000);
        // Only the text from the first editChlVideoParam on is checked, so earlier log lines can't
        // match.
        String sent = said(s10).substring(said(s10).indexOf("editChlVideoParam"));
        for (String item : new String[] {"brightness", "hue", "mirror", "flip", "balanceMode", "denoise", "irMode"}) {
            // The leading space and the "=" pin the whole item name, so one name can't match
            // inside another.
            assertTrue(item, sent.contains(" " + item + "="));
        }
        for (String item : new String[] {"shift", "wdr", "sharpen", "blc", "irOnLightLevel"}) {
            // Only a leading space here, so any item starting with the name counts as sent,
            // "wdrLevel" for "wdr" included.
            assertFalse(item, sent.contains(" " + item));
        }
    }

    // P1 / P12 fault: GetImageConfig only from firmware 4.0.0 and a host name; a wrong password (401) applies nothing
    @Test
    public void imageConfigOnlyFrom400HostNameAndRightPassword() throws Exception {
        // Three passes each change one thing on a fresh type 7 device: older firmware, a device
        // name set to its IP address, a wrong password. Each must finish loading with no image
        // config applied.
        for (int i = 0; i < 3; i++) {
            // Clearing the devices before each pass keeps only that pass's change on the device.
            ConfigRepository.instance.devices = null;
            DeviceItem d = ConfigRepository.instance.findDevice("127.0.0.2", false);
            if (i == 0) {
                d.firmwareVersion = "3.9.9";
            } else if (i == 1) {
                d.deviceName = "127.0.0.2";
            } else {
                d.password = "wrong";
            }
            LensAdjustmentPopupWindow p = open(d, 1).popup;
            load(p);
            assertTrue(p.configLoaded);
            assertNull(p.channelConfig);
        }
        // The stub's log covers all three passes, and no GetImageConfig line appears in it.
        assertFalse(said(s7).contains("GetImageConfig"));
    }
}
