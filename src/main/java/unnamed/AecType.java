package unnamed;

/** HARDWARE asks for a recorder with the voice-communication (echo-cancelling) source. */
public enum AecType {
    DEFAULT, HARDWARE
}
