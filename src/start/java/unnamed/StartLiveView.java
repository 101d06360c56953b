/*
 * Each configured device goes through one scripted session, and the results are printed. show()
 * builds the activity, polls the main looper until the connection and the popup's loads are in,
 * prints the title, the toast, the enabled tabs and the visible views, saves a screenshot, clicks
 * through the tabs, then raises colour brightness and closes. waitFor is the shared polling step,
 * and the popup tests import it too; it idles the main looper so posted UI work runs between
 * checks. describe walks a view tree recursively and prints the state of each control.
 */
package unnamed;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * The start: runs the app on Robolectric (the Android host here) beside the device stand-in. For each
 * device of the settings it launches LiveViewActivity, presses the lens-adjustment button and prints
 * what the popup shows, and writes the screen to target/live-view-TYPE.png.
 * -Ddevice=off runs it with the stand-in not running.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartLiveView {

    @Test
    public void start() throws Exception {
        List<DeviceStub> stubs = new ArrayList<>();
        // With no property, or any value other than "off", two stubs start (types 10 and 7), each
        // on its own pair of ports and with the same login.
        if (!"off".equals(System.getProperty("device"))) {
            stubs.add(new DeviceStub(10, 16010, 18010, "admin", "123456").start());
            stubs.add(new DeviceStub(7, 16007, 18007, "admin", "123456").start());
        }
        for (DeviceItem device : ConfigRepository.instance.getDevices()) {
            show(device);
        }
        stubs.forEach(DeviceStub::stop);
    }

    private void show(DeviceItem device) throws Exception {
        Intent intent = new Intent(App.context, LiveViewActivity.class)
                .putExtra(LiveViewActivity.EXTRA_DEVICE, device.ipAddress);
        ActivityController<LiveViewActivity> controller = Robolectric.buildActivity(LiveViewActivity.class, intent).setup();
        LiveViewActivity activity = controller.get();
        // If no connection shows up within 3000 ms, waitFor just returns, the next line prints
        // "not online", and the run goes on.
        waitFor(() -> device.getServerBase() != null, 3000);
        System.out.println("== device " + device.deviceName + " (type " + device.deviceType + "), "
                + (device.getServerBase() != null ? "online" : "not online"));

        activity.findViewById(R.id.btn_lens).performClick();
        LensAdjustmentPopupWindow popup = activity.popup;
        // All three conditions must hold at once; on a timeout the run continues with whatever has
        // loaded.
        waitFor(() -> popup.configLoaded && popup.azLoaded && popup.colorButton.isEnabled(), 5000);
        waitFor(() -> false, 500); // the HTTP image config and the last posts

        System.out.println("title: " + activity.getTitle());
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        System.out.println("popup showing: " + popup.popupWindow.isShowing());
        String[] names = {"colour", "balance", "image", "flip", "IR", "AZ focus"};
        View[] tabs = {popup.colorButton, popup.balanceButton, popup.imageButton, popup.imageFlipButton,
                popup.irButton, popup.azFocusButton};
        View[] views = {popup.colorView, popup.balanceView, popup.imageView, popup.imageFlipView, popup.irView,
                popup.azFocusView};
        StringBuilder enabled = new StringBuilder();
        for (int i = 0; i < tabs.length; i++) {
            // A tab counts only when it is both enabled and visible, since a tab can be enabled
            // yet hidden (type 7 hides balance, image and flip).
            if (tabs[i].isEnabled() && tabs[i].getVisibility() == View.VISIBLE) {
                enabled.append(' ').append(names[i]);
            }
        }
        System.out.println("enabled tabs:" + enabled);
        for (int i = 0; i < views.length; i++) {
            if (views[i].getVisibility() == View.VISIBLE) {
                System.out.println("shown tab " + names[i] + ":");
                describe(views[i]);
            }
        }
        screenshot(activity, popup, "target/live-view-" + device.deviceType + ".png");

        // each enabled tab in turn, then back to colour: brightness +10, then close (type 7: save)
        for (int i = tabs.length - 1; i >= 0 && popup.popupWindow.isShowing(); i--) {
            if (tabs[i].isEnabled() && tabs[i].getVisibility() == View.VISIBLE) {
                tabs[i].performClick();
                System.out.println("tab " + names[i] + ", title \"" + activity.getTitle() + "\", button \""
                        + popup.closeText.getText() + "\":");
                describe(views[i]);
            }
        }
        if (popup.colorButton.isEnabled()) {
            SeekBar brightness = popup.colorView.brightnessBar;
            brightness.setProgress(brightness.getProgress() + 10);
            // setProgress alone does not call onStopTrackingTouch, so the listener is called by
            // hand, as the end of a drag would call it; the popup reacts to that call.
            shadowOf(brightness).getOnSeekBarChangeListener().onStopTrackingTouch(brightness);
            System.out.println("brightness moved to " + brightness.getProgress());
            popup.closeText.performClick();
            waitFor(() -> false, 500);
            System.out.println("closed: popup showing " + popup.popupWindow.isShowing() + ", title \"" + activity.getTitle() + "\"");
        }
        // Ends this activity before the next device's run builds a new one.
        controller.pause().stop().destroy();
    }

    /**
     * The do-while polls at least once, even for millis 0. Each pass idles the main looper,
     * checks, then sleeps 20 ms. A timeout is never reported, so callers check the state
     * afterwards, and waitFor(() -> false, n) is a pause of about n ms that still runs posted
     * main-thread work.
     */
    static void waitFor(BooleanSupplier condition, long millis) throws InterruptedException {
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
    }

    private static void describe(View view) {
        // An invisible view is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // CompoundButton is a TextView subclass, so it is tested before TextView; otherwise a
        // switch would print its label instead of on or off.
        if (view instanceof SeekBar) {
            System.out.println("    " + ((SeekBar) view).getProgress() + " of " + ((SeekBar) view).getMax());
        } else if (view instanceof CompoundButton) {
            System.out.println("    " + (((CompoundButton) view).isChecked() ? "on" : "off"));
        } else if (view instanceof TextView) {
            // Text gets a two-space indent and control values four, so values stand under their
            // labels.
            System.out.println("  " + ((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void screenshot(LiveViewActivity activity, LensAdjustmentPopupWindow popup, String file) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, because its current width and height size the
        // bitmap.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        // The popup's content is in its own window, so decor.draw leaves it out; it is measured to
        // the full width and the height left below the video area, then drawn shifted down to that
        // top. For example, a video area at y 100 and 600 high gives a top of 700, and a 1920 px
        // decor leaves the popup 1220 px.
        if (popup.popupWindow.isShowing()) {
            int[] anchor = new int[2];
            activity.videoArea.getLocationInWindow(anchor);
            int top = anchor[1] + activity.videoArea.getHeight();
            View content = popup.rootView;
            content.measure(View.MeasureSpec.makeMeasureSpec(decor.getWidth(), View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(decor.getHeight() - top, View.MeasureSpec.EXACTLY));
            content.layout(0, 0, content.getMeasuredWidth(), content.getMeasuredHeight());
            canvas.translate(0, top);
            content.draw(canvas);
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen: " + file);
    }
}
