package unnamed;

/** A channel's id as the device names it (a GUID string without braces); empty for none. */
public class ChannelId {
    public final String value;

    private ChannelId(String value) {
        this.value = value;
    }

    public static ChannelId empty() {
        return new ChannelId("");
    }

    public static ChannelId fromValue(String value) {
        return new ChannelId(value);
    }

    public String getValue() {
        return value;
    }
}
