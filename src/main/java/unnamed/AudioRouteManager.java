/*
 * A single enum instance holds the echo-cancellation mode, OFF at start. It reads Bluetooth SCO
 * state through App.context, which App.onCreate sets.
 */
package unnamed;

import android.content.Context;
import android.media.AudioManager;

public enum AudioRouteManager {
    INSTANCE;

    public AecMode aecMode = AecMode.OFF;

    public boolean isBluetoothScoOn() {
        AudioManager audioManager = (AudioManager) App.context.getSystemService(Context.AUDIO_SERVICE);
        return audioManager.isBluetoothScoOn();
    }

    public AecMode getAecMode() {
        return aecMode;
    }
}
