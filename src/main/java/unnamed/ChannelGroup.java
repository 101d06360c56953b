/*
 * A channel group whose members list starts empty and mutable.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class ChannelGroup {
    public int index;
    public int id;
    public int memberCount;
    public String name;
    public List<ChannelEntry> members = new ArrayList<>();
}
