package unnamed;

/** A channel group record: id, member count, offset of its members in the item body, 32-byte name. */
public class GroupInfo {
    public int id;
    public int memberCount;
    public int memberOffset;
    public byte[] name = new byte[32];

    public static int size() {
        return 44;
    }
}
