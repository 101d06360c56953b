package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/** A device list record (item 3646): id, channel number, 32-byte name. */
public class DeviceChannel {
    public int id;
    public int channelNo;
    public byte[] name = new byte[32];

    public static int size() {
        return 40;
    }

    /** Throws an EOFException when the record runs past the end of data. */
    public static DeviceChannel parse(byte[] data, int offset) throws IOException {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(data, offset, size()));
        DeviceChannel channel = new DeviceChannel();
        channel.id = in.readInt();
        channel.channelNo = in.readInt();
        in.readFully(channel.name);
        return channel;
    }
}
