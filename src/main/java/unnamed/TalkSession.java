/*
 * Holds a talk session's two flags and its list of pending byte-array frames.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

public class TalkSession {
    public boolean stopped;
    public boolean closing;
    public List<byte[]> pendingFrames = new ArrayList<>();
}
