package unnamed;

import java.nio.ByteBuffer;

/** One item header of a packet; its body of length bytes follows after all item headers. */
public class PacketItem {
    public short commandId;
    public short version;
    public short flags;
    public short count;
    public int length;

    public static int itemSize() {
        return 12;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(itemSize()).putShort(commandId).putShort(version).putShort(flags).putShort(count)
                .putInt(length).array();
    }
}
