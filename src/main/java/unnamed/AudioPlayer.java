/*
 * Plays PCM audio through a streaming AudioTrack. init builds and starts the track, write pushes
 * each buffer and release stops and frees it, so write and release both rely on init having run
 * first.
 */
package unnamed;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

/** Plays the device's audio: 8000 Hz mono 16-bit PCM on an AudioTrack. */
public class AudioPlayer {
    public AudioTrack track;
    /** Recorded only: echo cancellation itself belongs to the recorder's source. */
    public boolean aecEnabled;

    /** volume is 0..100. */
    public void init(boolean secondary, boolean useHardware, int volume) {
        // Hardware mode plays on the voice-call stream, and any other mode plays on the music
        // stream.
        int streamType = useHardware ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        int bufferSize = AudioTrack.getMinBufferSize(8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
        track = new AudioTrack(streamType, 8000, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
                bufferSize, AudioTrack.MODE_STREAM);
        // Scales 0..100 to the 0..1 gain AudioTrack takes, so 50 becomes 0.5.
        track.setVolume(volume / 100f);
        track.play();
        // secondary changes nothing here; it only appears in this log line.
        AppLogger.debug("AudioPlayer", "init secondary = " + secondary + ", useHardware = " + useHardware + ", volume = " + volume);
    }

    public void write(byte[] data, int length) {
        track.write(data, 0, length);
    }

    public void release() {
        track.stop();
        track.release();
    }

    public void setAecEnabled(boolean enabled) {
        aecEnabled = enabled;
    }
}
