package unnamed;

/** Receives what the connection parses from the device's packets (one handler per connection). */
public interface ServerHandler {
    void onServerColorData(String devName, int channel, int subMode, int data, boolean moveFocus);

    void onServerMessage(ServerMessages.ServerMessage message);

    void onServerSourceData(String devName, int channel, String sourceName, byte[] data, int len);

    void onServerData(ServerConnection server, int command, byte[] data, int len);

    void onServerEvent(ServerMessages.ServerEvent event, int wParam);
}
