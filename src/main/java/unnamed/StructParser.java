/*
 * Each parser wraps just one record's span of the byte array, from offset for the record type's
 * own size, and reads the fields in the order they are declared. ByteBuffer reads big-endian by
 * default, so no byte order is set. The caller supplies the offset where a record starts; if
 * offset plus that size runs past the array, ByteBuffer.wrap throws IndexOutOfBoundsException. The
 * parsers share no state, so they can be called in any order.
 */
package unnamed;

import java.nio.ByteBuffer;

/** Reads the fixed-size big-endian records of a packet at an offset. */
public class StructParser {
    public static PacketHeader parsePacketHeader(byte[] data, int offset) {
        // wrap sets position to offset and limit to offset plus headerSize, so the three getInt
        // calls read 12 bytes from offset, and reading past the limit throws
        // BufferUnderflowException.
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, PacketHeader.headerSize());
        PacketHeader header = new PacketHeader();
        header.magic = buffer.getInt();
        header.itemCount = buffer.getInt();
        header.packetType = buffer.getInt();
        return header;
    }

    public static PacketItem parseItemHeader(byte[] data, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, PacketItem.itemSize());
        PacketItem item = new PacketItem();
        // getShort sign-extends, so the bytes FF FF give -1, not 65535, in each of these four
        // fields.
        item.commandId = buffer.getShort();
        item.version = buffer.getShort();
        item.flags = buffer.getShort();
        item.count = buffer.getShort();
        item.length = buffer.getInt();
        return item;
    }

    public static ChannelNameInfo parseChannelName(byte[] data, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, ChannelNameInfo.size());
        ChannelNameInfo info = new ChannelNameInfo();
        info.type = buffer.getInt();
        info.id = buffer.getInt();
        // Fills the whole name array from the next bytes, copied as they are, with no decoding or
        // trimming.
        buffer.get(info.name);
        return info;
    }

    public static GroupInfo parseGroupInfo(byte[] data, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, GroupInfo.size());
        GroupInfo info = new GroupInfo();
        info.id = buffer.getInt();
        info.memberCount = buffer.getInt();
        info.memberOffset = buffer.getInt();
        buffer.get(info.name);
        return info;
    }

    public static GroupMemberInfo parseGroupMember(byte[] data, int offset) {
        ByteBuffer buffer = ByteBuffer.wrap(data, offset, GroupMemberInfo.size());
        GroupMemberInfo member = new GroupMemberInfo();
        member.channelNo = buffer.getInt();
        member.position = buffer.getInt();
        member.id = buffer.getInt();
        return member;
    }
}
