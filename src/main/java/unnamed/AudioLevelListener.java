package unnamed;

public interface AudioLevelListener {
    /** playback is true for played audio, false for captured talk audio. */
    void onAudioLevel(double decibel, boolean playback);
}
