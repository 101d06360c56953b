/*
 * Listener for the connection state that ServerConnection reports: lifecycle events such as
 * connect, disconnect, online changes and refresh, device state and name, and text messages at
 * info, warning and error levels.
 */
package unnamed;

/** The connection state callbacks of ServerConnection's notify* methods. */
public interface ServerListener {
    void onRefresh();

    void onOnlineChanged(boolean online);

    void onDeviceState(ServerMessages.DeviceState state);

    void onDeviceName(String name);

    void onMessage(String message);

    void onError(String message);

    void onConnected();

    void onWarning(String message);

    void onInfo(String message);

    void onDisconnected();
}
