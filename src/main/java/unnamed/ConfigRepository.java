/*
 * Loads the device list from a raw Android resource on the first getDevices call and caches it in
 * devices, which findDevice then searches by ip address. getDevices is synchronized, so concurrent
 * first calls build the list only once.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * The devices of the settings file res/raw/devices.properties: "devices" lists their keys, and each
 * key.field gives a DeviceItem field.
 */
public class ConfigRepository {
    /**
     * Shared instance used by callers such as LiveViewActivity.
     */
    public static ConfigRepository instance = new ConfigRepository();

    public List<DeviceItem> devices;

    public synchronized List<DeviceItem> getDevices() {
        if (devices == null) {
            devices = new ArrayList<>();
            Properties settings = new Properties();
            try (InputStream in = App.context.getResources().openRawResource(R.raw.devices)) {
                settings.load(in);
            } catch (IOException e) {
                AppLogger.warn("ConfigRepository", "cannot read the devices: " + e);
            }
            // Keys come from the comma-separated "devices" value. For example, devices=a,b reads
            // a.name, a.ip and so on, then b.*. Spaces around the keys are not trimmed.
            for (String key : settings.getProperty("devices", "").split(",")) {
                DeviceItem device = new DeviceItem();
                device.deviceName = settings.getProperty(key + ".name");
                device.ipAddress = settings.getProperty(key + ".ip");
                // cmdPort, dataPort and type are required: if one is missing, Integer.parseInt
                // throws NumberFormatException and the load ends.
                device.cmdPort = Integer.parseInt(settings.getProperty(key + ".cmdPort"));
                device.dataPort = Integer.parseInt(settings.getProperty(key + ".dataPort"));
                device.username = settings.getProperty(key + ".user");
                device.password = settings.getProperty(key + ".password");
                device.deviceType = Integer.parseInt(settings.getProperty(key + ".type"));
                // firmware defaults to an empty string and rights to 0, so a device without rights
                // has no channel bits set.
                device.firmwareVersion = settings.getProperty(key + ".firmware", "");
                device.channelRights = Long.parseLong(settings.getProperty(key + ".rights", "0"));
                devices.add(device);
            }
        }
        return devices;
    }

    /** The device at ipAddress, or null. Every device is in the settings, so there is nothing to probe for. */
    public DeviceItem findDevice(String ipAddress, boolean allowProbe) {
        // Scans in settings order, and the first exact ipAddress match wins, so a later duplicate
        // is never returned.
        for (DeviceItem device : getDevices()) {
            if (device.ipAddress.equals(ipAddress)) {
                return device;
            }
        }
        return null;
    }
}
