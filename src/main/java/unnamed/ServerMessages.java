package unnamed;

/** The small message types that pass between the connection and its users. */
public class ServerMessages {
    /** The outcome of a request: code is the packet type it answers, errorCode the device's code. */
    public static class ServerMessage {
        public int code;
        public boolean success;
        public int errorCode;

        public ServerMessage(int code, boolean success, int errorCode) {
            this.code = code;
            this.success = success;
            this.errorCode = errorCode;
        }
    }

    public static class ServerEvent {
    }

    public static class PendingItem {
    }

    public static class DeviceState {
    }

    public static class ChannelList {
        public static class Item {
        }
    }

    public static class PtzCommand {
        public static class Param {
        }
    }

    public static class Schedule {
        public static class Entry {
        }
    }
}
