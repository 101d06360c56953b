package unnamed;

/**
 * A device from the settings. Its deviceType is the connection's server type (7, 10 or 11).
 */
public class DeviceItem {
    public String deviceName;
    public String ipAddress;
    public int cmdPort;
    public int dataPort;
    public String username;
    public String password;
    public int deviceType;
    public String firmwareVersion = "";
    /** One bit per channel, channel 1 in bit 0. */
    public long channelRights;
    public ServerConnection serverBase;
    public boolean online;

    /** Opens the device's connection: the name is its host name, the socket goes to its ip address. */
    public boolean connect() {
        ServerConnection server = new ServerConnection();
        online = server.connectByIp(deviceType, deviceName, cmdPort, dataPort, true, ipAddress);
        serverBase = server;
        return online;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public String getFirmwareVersion() {
        return firmwareVersion;
    }

    public long getChannelRights() {
        return channelRights;
    }

    /** The device's connection, or null while the device is not online. */
    public ServerConnection getServerBase() {
        return online ? serverBase : null;
    }

    public boolean isConnected() {
        return online && serverBase.isConnected();
    }
}
