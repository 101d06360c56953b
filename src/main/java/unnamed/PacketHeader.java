package unnamed;

import java.nio.ByteBuffer;

/** The 12-byte header that starts every packet: magic, itemCount, packetType (big-endian ints). */
public class PacketHeader {
    public int magic;
    public int itemCount;
    public int packetType;

    public static int headerSize() {
        return 12;
    }

    public byte[] toBytes() {
        return ByteBuffer.allocate(headerSize()).putInt(magic).putInt(itemCount).putInt(packetType).array();
    }
}
