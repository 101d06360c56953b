/*
 * Callback told when a channel's boolean state changes, with its number.
 */
package unnamed;

public interface ChannelListener {
    void onChannelStateChanged(boolean state, int channel);
}
