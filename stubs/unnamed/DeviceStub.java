/*
 * Serves the app's device protocol from in-memory channel values loaded from
 * device-channels.properties, where each key is split at its first dot into a channel number and a
 * field name. Construct it, then call start(), which binds the TCP and HTTP ports, and stop(),
 * which closes the listening socket, every client socket and the HTTP server. Each TCP client gets
 * its own thread that reads whole packets and answers by packet type; the channel last played on
 * that client (1 until a type-1 packet arrives) is the one used for the play answers and the
 * IR-switch updates. All threads share the channels map under its own lock, so edits sent as 4161
 * packets show up in later 4160 answers and in GetImageConfig, which always serves channel 1.
 */
package unnamed;

import com.sun.net.httpserver.BasicAuthenticator;
import com.sun.net.httpserver.HttpContext;
import com.sun.net.httpserver.HttpServer;

import org.dom4j.DocumentException;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

/**
 * Stands in for the camera/NVR device: a plain TCP + HTTP server so that the app's code can run against
 * something; it is not the device's firmware. It holds each channel's parameters (from
 * device-channels.properties) and computes its answers from them and from what it is sent, in the wire
 * format of PacketHeader / PacketItem. Args: type tcpPort httpPort user password.
 */
public class DeviceStub {
    static final String REFUSAL = "<response><status>fail</status><errorCode>536870953</errorCode></response>";
    static final String SUCCESS = "<response><status>success</status></response>";
    /** The video-parameter fields in LensParams order: every public field but channelId and the defaults. */
    static final List<String> FIELDS = new ArrayList<>();

    static {
        for (Field field : LensParams.class.getDeclaredFields()) {
            String name = field.getName();
            if (Modifier.isPublic(field.getModifiers()) && !Modifier.isStatic(field.getModifiers())
                    && !name.equals("channelId") && !name.startsWith("default")) {
                FIELDS.add(name);
            }
        }
    }

    public final int type;
    public final int tcpPort;
    public final int httpPort;
    public final String user;
    public final String password;
    /** channel (1-based) -> key -> value, keys as in the data file without the channel prefix. */
    public final Map<Integer, Map<String, String>> channels = new TreeMap<>();
    public final List<Socket> clients = new ArrayList<>();
    /** Every line it printed of what it was sent, for a caller to read. */
    public final List<String> said = new ArrayList<>();
    public ServerSocket serverSocket;
    public HttpServer httpServer;

    public DeviceStub(int type, int tcpPort, int httpPort, String user, String password) {
        this.type = type;
        this.tcpPort = tcpPort;
        this.httpPort = httpPort;
        this.user = user;
        this.password = password;
        Properties properties = new Properties();
        try (InputStream in = DeviceStub.class.getResourceAsStream("device-channels.properties")) {
            properties.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        for (String key : properties.stringPropertyNames()) {
            int dot = key.indexOf('.');
            channels.computeIfAbsent(Integer.parseInt(key.substring(0, dot)), k -> new TreeMap<>())
                    .put(key.substring(dot + 1), properties.getProperty(key));
        }
    }

    public void say(String line) {
        synchronized (said) {
            said.add(line);
        }
        System.out.println("device " + type + ": " + line);
    }

    /** Binds both servers on all local addresses and serves them from daemon threads. */
    public DeviceStub start() {
        try {
            serverSocket = new ServerSocket(tcpPort);
            httpServer = HttpServer.create(new InetSocketAddress(httpPort), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        HttpContext context = httpServer.createContext("/GetImageConfig", exchange -> {
            say("GET /GetImageConfig (channel 1)");
            byte[] body = videoXml(1, true).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        context.setAuthenticator(new BasicAuthenticator("device") {
            @Override
            public boolean checkCredentials(String u, String p) {
                return user.equals(u) && password.equals(p);
            }
        });
        // a thread started from a daemon thread is a daemon: so is the HTTP server's dispatcher
        Thread starter = new Thread(httpServer::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        Thread acceptor = new Thread(() -> {
            while (!serverSocket.isClosed()) {
                try {
                    Socket socket = serverSocket.accept();
                    synchronized (clients) {
                        clients.add(socket);
                    }
                    Thread client = new Thread(() -> serve(socket), "device-client");
                    client.setDaemon(true);
                    client.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "device-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        System.out.println("device " + type + ": tcp " + tcpPort + ", http " + httpPort + ", channels " + channels.keySet());
        return this;
    }

    public void stop() {
        try {
            serverSocket.close();
            synchronized (clients) {
                for (Socket socket : clients) {
                    socket.close();
                }
            }
        } catch (IOException e) {
            // already closed
        }
        httpServer.stop(0);
    }

    /** Reads whole packets from one client and answers them until it goes away. */
    void serve(Socket socket) {
        int playing = 1;
        try (DataInputStream in = new DataInputStream(socket.getInputStream());
             OutputStream out = socket.getOutputStream()) {
            while (true) {
                byte[] headerBytes = new byte[PacketHeader.headerSize()];
                in.readFully(headerBytes);
                PacketHeader header = StructParser.parsePacketHeader(headerBytes, 0);
                byte[] itemBytes = new byte[header.itemCount * PacketItem.itemSize()];
                in.readFully(itemBytes);
                PacketItem[] items = new PacketItem[header.itemCount];
                byte[][] bodies = new byte[header.itemCount][];
                for (int i = 0; i < items.length; i++) {
                    items[i] = StructParser.parseItemHeader(itemBytes, i * PacketItem.itemSize());
                    bodies[i] = new byte[items[i].length];
                    in.readFully(bodies[i]);
                }
                if (header.packetType == 1) {
                    playing = ByteBuffer.wrap(bodies[0]).getInt();
                }
                answer(out, header.packetType, items, bodies, playing);
            }
        } catch (IOException e) {
            // client gone
        } finally {
            synchronized (clients) {
                clients.remove(socket);
            }
        }
    }

    void answer(OutputStream out, int packetType, PacketItem[] items, byte[][] bodies, int playing) throws IOException {
        ByteBuffer body = items.length > 0 ? ByteBuffer.wrap(bodies[0]) : null;
        switch (packetType) {
            case 1:
                say("play channel " + playing);
                out.write(ServerConnection.packet(4160, 4160, videoXml(playing, type == 7).getBytes(StandardCharsets.UTF_8)));
                out.write(ServerConnection.packet(4152, 4152, lensXml(playing).getBytes(StandardCharsets.UTF_8)));
                break;
            case 2:
                say("stream type channel " + body.getInt());
                break;
            case 3:
                for (int i = 0; i < items.length; i++) {
                    if (items[i].commandId == 3918) {
                        byte held = bodies[i][0];
                        synchronized (channels) {
                            channels.getOrDefault(playing, new TreeMap<>()).put("irSwitch", String.valueOf(held));
                        }
                        say("IR-change-focus switch " + held + " (channel " + playing + ")");
                        out.write(ServerConnection.packet(16778245, 3918, new byte[] {held}));
                    }
                }
                break;
            case 4: {
                int channel = body.getInt() + 1;
                int value = -1;
                synchronized (channels) {
                    Map<String, String> values = channels.get(channel);
                    if (values != null) {
                        value = Integer.parseInt(values.get("maxBrightness")) << 24 | Integer.parseInt(values.get("maxContrast")) << 16
                                | Integer.parseInt(values.get("maxSaturation")) << 8 | Integer.parseInt(values.get("maxHue"));
                    }
                }
                say("config command channel " + channel + " -> colour maxima 0x" + Integer.toHexString(value));
                out.write(ServerConnection.packet(5, 5, ByteBuffer.allocate(12).putInt(channel).putInt(0).putInt(value).array()));
                break;
            }
            case 6:
                say("PTZ command " + body.getInt() + " param " + body.getInt());
                break;
            case 7:
                say("focus command " + body.getInt() + " speed " + body.getInt() + " channel "
                        + body.getInt() + " type " + body.getInt());
                break;
            case 8:
                say("keep-alive");
                break;
            case 9:
                say("talk audio " + items[0].length + " bytes");
                break;
            case 4161: {
                String applied = edit(new String(bodies[1], StandardCharsets.UTF_8));
                say(new String(bodies[0], StandardCharsets.UTF_8) + " "
                        + (applied == null ? "refused: unknown channel" : applied));
                out.write(ServerConnection.packet(4161, 4161, (applied == null ? REFUSAL : SUCCESS).getBytes(StandardCharsets.UTF_8)));
                break;
            }
            default:
                say("packet " + packetType + " with " + items.length + " items (not answered)");
        }
    }

    /** Applies an editChlVideoParam request; returns what it applied, or null for an unknown channel id. */
    String edit(String xml) {
        try {
            Element chl = DocumentHelper.parseText(xml).getRootElement().element("chl");
            String id = chl.attributeValue("id").replace("{", "").replace("}", "");
            synchronized (channels) {
                for (Map<String, String> values : channels.values()) {
                    if (id.equals(values.get("channelId"))) {
                        StringBuilder applied = new StringBuilder("channel " + id);
                        for (Element item : chl.elements()) {
                            boolean known = FIELDS.contains(item.getName());
                            if (known) {
                                values.put(item.getName(), item.getTextTrim());
                            }
                            applied.append(known ? " " : " ignored ").append(item.getName()).append('=').append(item.getTextTrim());
                        }
                        return applied.toString();
                    }
                }
            }
        } catch (DocumentException e) {
            say("bad edit XML: " + e.getMessage());
        }
        return null;
    }

    /** 4160 answer: the new format (type 7, defaults as attributes) or the legacy one (defaults in content/defaults). */
    String videoXml(int channel, boolean newFormat) {
        synchronized (channels) {
            Map<String, String> values = channels.get(channel);
            if (values == null) {
                return REFUSAL;
            }
            Element chl = channelElement(values);
            Element defaults = newFormat ? null : chl.getParent().addElement("defaults");
            for (String name : FIELDS) {
                if (values.containsKey(name)) {
                    Element element = addValue(chl, name, values.get(name), name.endsWith("List"));
                    String defaultValue = values.get("default." + name);
                    if (defaultValue != null && newFormat) {
                        element.addAttribute("default", defaultValue);
                    } else if (defaultValue != null) {
                        defaults.addElement(name).setText(defaultValue);
                    }
                }
            }
            return chl.getDocument().getRootElement().asXML();
        }
    }

    /** 4152 answer: the channel's lens (nodeId empty = no AZ lens). */
    String lensXml(int channel) {
        synchronized (channels) {
            Map<String, String> values = channels.get(channel);
            if (values == null) {
                return REFUSAL;
            }
            Element chl = channelElement(values);
            for (String name : new String[] {"nodeId", "irSwitch", "focusTypeList", "focusType", "timeInterval", "timeIntervalList"}) {
                addValue(chl, name, values.get(name), name.equals("focusTypeList"));
            }
            return chl.getDocument().getRootElement().asXML();
        }
    }

    /** response/status success + content/chl with the channel's id, in a new document. */
    static Element channelElement(Map<String, String> values) {
        Element response = DocumentHelper.createDocument().addElement("response");
        response.addElement("status").setText("success");
        return response.addElement("content").addElement("chl").addAttribute("id", "{" + values.get("channelId") + "}");
    }

    static Element addValue(Element parent, String name, String value, boolean list) {
        Element element = parent.addElement(name);
        if (!list) {
            return element.addText(value);
        }
        for (String item : value.split(",")) {
            element.addElement("item").setText(item);
        }
        return element;
    }

    public static void main(String[] args) throws InterruptedException {
        new DeviceStub(Integer.parseInt(args[0]), Integer.parseInt(args[1]), Integer.parseInt(args[2]), args[3], args[4]).start();
        Thread.currentThread().join();
    }
}
