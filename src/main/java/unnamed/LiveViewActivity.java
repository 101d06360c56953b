/*
 * Shows one device's live view. onCreate picks the device from the Intent or the first configured
 * one, builds the lens popup, and connects on a background thread; the message and
 * connection-check timers start only after a successful connect. A configuration change rebuilds
 * the popup in place, onDestroy marks the device offline and destroys its connection, and the
 * LoadingHost callbacks show or hide a loading view on the UI thread.
 */
package unnamed;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.tvt.network.LoadingHost;

/**
 * The live view of one device: the device named by ipAddress in the Intent's "device" extra, else the
 * first of the settings. The lens-adjustment button opens the popup for channel 1.
 */
public class LiveViewActivity extends AppCompatActivity implements LoadingHost, TitleCallback {
    public static final String EXTRA_DEVICE = "device";

    public DeviceItem device;
    public View videoArea;
    public View loadingView;
    public LensAdjustmentPopupWindow popup;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live_view);
        setTitle(R.string.LiveView_Title);
        videoArea = findViewById(R.id.video_area);
        loadingView = findViewById(R.id.tv_loading);

        String ipAddress = getIntent().getStringExtra(EXTRA_DEVICE);
        // If the extra is present, the device is chosen by exact ip match; if absent, the first
        // device in settings order is used.
        device = ipAddress != null ? ConfigRepository.instance.findDevice(ipAddress, false)
                : ConfigRepository.instance.getDevices().get(0);
        popup = new LensAdjustmentPopupWindow(this);
        popup.setTitleCallback(this);
        // The popup always targets channel 1 and is anchored below the video area.
        findViewById(R.id.btn_lens).setOnClickListener(v -> popup.showAsDropDown(videoArea, device, 1));

        // Connecting blocks on socket I/O, so it runs off the main thread, in a thread named after
        // the device.
        new Thread(() -> {
            if (device.connect()) {
                // The timers start only when connect returns true; a failed connect leaves
                // serverBase set with no timers running.
                device.serverBase.createMessageTimer();
                device.serverBase.createCheckConnectTimer();
            }
        }, "connect " + device.deviceName).start();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // the popup is rebuilt for the new orientation and shown again if it was open
        boolean showing = popup.popupWindow.isShowing();
        popup.dismissPopup();
        popup.reset();
        if (showing) {
            popup.showAsDropDown(videoArea, device, 1);
        }
    }

    @Override
    protected void onDestroy() {
        popup.dismissPopup();
        if (device.serverBase != null) {
            // online is cleared before destroy, so getServerBase returns null and isConnected
            // returns false during teardown.
            device.online = false;
            device.serverBase.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void showLoadingDialog() {
        // runOnUiThread lets these be called from any thread, including network threads.
        runOnUiThread(() -> loadingView.setVisibility(View.VISIBLE));
    }

    @Override
    public void dismissLoadingDialog() {
        runOnUiThread(() -> loadingView.setVisibility(View.GONE));
    }

    @Override
    public void onDismiss() {
        // Closing the popup also hides the loading indicator.
        dismissLoadingDialog();
    }

    @Override
    public void onTitleChanged(String title) {
        setTitle(title);
    }
}
