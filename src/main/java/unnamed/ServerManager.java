/*
 * Single enum instance that logs status and event reports with their codes, and builds a new
 * StreamInfo from a connection's stream fields. When mainStream is true, getStreamInfo reads the
 * main stream's width, height, frame rate and bit rate; when false, the sub stream's.
 */
package unnamed;

public enum ServerManager {
    INSTANCE;

    public void reportStatus(String message, int code) {
        AppLogger.info("ServerManager", "status " + code + ": " + message);
    }

    public void reportEvent(String message, int code) {
        AppLogger.info("ServerManager", "event " + code + ": " + message);
    }

    public StreamInfo getStreamInfo(ServerConnection server, boolean mainStream) {
        StreamInfo info = new StreamInfo();
        if (mainStream) {
            info.width = server.mainStreamWidth;
            info.height = server.mainStreamHeight;
            info.frameRate = server.mainFrameRate;
            info.bitRate = server.mainBitRate;
        } else {
            info.width = server.subStreamWidth;
            info.height = server.subStreamHeight;
            info.frameRate = server.subFrameRate;
            info.bitRate = server.subBitRate;
        }
        return info;
    }
}
