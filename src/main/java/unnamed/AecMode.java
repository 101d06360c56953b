package unnamed;

/** The echo cancellation the audio route applies itself; anything but OFF keeps the recorder on the plain microphone. */
public enum AecMode {
    OFF, SOFTWARE, HARDWARE
}
