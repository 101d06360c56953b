package unnamed;

/** A channel name record: type, id, 32-byte UTF-8 name. */
public class ChannelNameInfo {
    public int type;
    public int id;
    public byte[] name = new byte[32];

    public static int size() {
        return 40;
    }
}
