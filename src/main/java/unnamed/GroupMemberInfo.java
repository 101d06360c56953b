package unnamed;

/** A group member record: channel number, position in the group, channel id. */
public class GroupMemberInfo {
    public int channelNo;
    public int position;
    public int id;

    public static int size() {
        return 12;
    }
}
