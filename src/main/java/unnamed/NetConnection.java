package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * A TCP connection to the device and its reader thread. While this is the server's currentConn,
 * the reader reads straight into the server's videoBuffer at its write position and then calls
 * onDataReceived, which only advances that position. Otherwise it passes the bytes read, and
 * onDataReceived appends them to this connection's own buffer (100 bytes, grown to fit).
 */
public class NetConnection {
    public ServerConnection server;
    /** Connect timeout in ms; 0 or less means 5000. */
    public long timeout;
    public Socket socket;
    public volatile boolean alive;

    private byte[] buffer = new byte[100];
    private int readOffset;
    private int writeOffset;

    public NetConnection(ServerConnection server, long timeout) {
        this.server = server;
        this.timeout = timeout;
    }

    public boolean connect(String host, String port) {
        try {
            Socket s = new Socket();
            s.connect(new InetSocketAddress(host, Integer.parseInt(port)), timeout > 0 ? (int) timeout : 5000);
            socket = s;
            alive = true;
            new Thread(this::readLoop, "NetConnection " + host + ":" + port).start();
            return true;
        } catch (IOException | IllegalArgumentException e) {
            AppLogger.warn("NetConnection", "connect " + host + ":" + port + " failed: " + e);
            return false;
        }
    }

    /** Only a P2P connection connects by id; a plain one answers -1. */
    public int connectById(String id, String addr, int port) {
        return -1;
    }

    private void readLoop() {
        try {
            InputStream in = socket.getInputStream();
            while (alive) {
                if (server.currentConn == this) {
                    // Fetched fresh each time: onDataReceived may have grown the buffer.
                    byte[] videoBuffer = server.getVideoBuffer();
                    if (videoBuffer == null) {
                        break;
                    }
                    int written = server.getBytesWritten();
                    int n = in.read(videoBuffer, written, videoBuffer.length - written);
                    if (n < 0) {
                        break;
                    }
                    server.onDataReceived(this, videoBuffer, n);
                } else {
                    byte[] temp = new byte[buffer.length];
                    int n = in.read(temp, 0, temp.length);
                    if (n < 0) {
                        break;
                    }
                    server.onDataReceived(this, temp, n);
                }
            }
        } catch (IOException e) {
            // Closed or broken: the thread ends and isAlive turns false.
        } finally {
            alive = false;
        }
    }

    public boolean sendString(String message) {
        byte[] data = message.getBytes(StandardCharsets.UTF_8);
        return sendData(data, data.length);
    }

    public boolean sendData(byte[] data, int length) {
        Socket s = socket;
        if (s == null) {
            return false;
        }
        try {
            OutputStream out = s.getOutputStream();
            synchronized (this) {
                out.write(data, 0, length);
                out.flush();
            }
            return true;
        } catch (IOException e) {
            AppLogger.warn("NetConnection", "send failed: " + e);
            return false;
        }
    }

    public boolean isAlive() {
        return alive;
    }

    public void close() {
        alive = false;
        Socket s = socket;
        if (s != null) {
            try {
                s.close();
            } catch (IOException ignored) {
            }
        }
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public int getReadOffset() {
        return readOffset;
    }

    public void setReadOffset(int offset) {
        readOffset = offset;
    }

    public int getWriteOffset() {
        return writeOffset;
    }

    public void setWriteOffset(int offset) {
        writeOffset = offset;
    }
}
