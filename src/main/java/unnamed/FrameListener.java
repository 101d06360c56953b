/*
 * Callbacks for stream frames, with or without the ServerConnection that produced them.
 */
package unnamed;

public interface FrameListener {
    void onServerFrame(ServerConnection server, StreamInfo info, int value);

    void onFrame(StreamInfo info, int value);
}
