package unnamed;

/** A channel from a name item (index, type, id, name) or a group member (channelNo, position, id). */
public class ChannelEntry {
    public int index;
    public int type;
    public int id;
    public String name;
    public int channelNo;
    public int position;
}
