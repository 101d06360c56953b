/*
 * Drives ServerConnection against a loopback ServerSocket that plays the device. Each test
 * connects through connect() or connectByIp, writes packets built by pkt() to the client, and
 * reads what it sends back with read(). Listener interfaces are replaced by rec() proxies that
 * append [method name, args...] to calls. Those callbacks arrive asynchronously, so next() polls
 * the list. The listener lists are static and AudioRouteManager.INSTANCE is shared between tests,
 * so tearDown destroys the connection, closes every socket, drops the proxies and restores the AEC
 * mode.
 */
package unnamed;

import static org.junit.Assert.*;

import android.content.Context;
import android.media.*;

import com.sdk.mediacodec.H264Decode;

import java.io.*;
import java.lang.reflect.Proxy;
import java.net.*;
import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.*;

@RunWith(RobolectricTestRunner.class)
public class ServerConnectionTest {
    /**
     * Reply bodies for parseXmlStatus: OK parses to 0 and REFUSED to its errorCode 536870953
     * (c12); c3 also sends them as the 4160 and 4161 replies.
     */
    static final String OK = "<response><status>success</status></response>";
    static final String REFUSED = "<response><status>fail</status><errorCode>536870953</errorCode></response>";
    /** Recorder input: byte i is i, 16-bit sample i is i << 8. */
    static final ShadowAudioRecord.AudioRecordSource RAMP = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] a, int off, int n, boolean blocking) {
            // Fills exactly n entries and returns n, so every read is complete; (byte) i wraps
            // every 256, so byte 300 reads back as 44.
            for (int i = 0; i < n; i++) a[off + i] = (byte) i;
            return n;
        }

        @Override
        public int readInShortArray(short[] a, int off, int n, boolean blocking) {
            // (short)(i << 8) puts the low 8 bits of i in the high byte, so sample 300 is 44 << 8;
            // captureLoop_encodingPerTypeAndSilence builds its expected PCM from this.
            for (int i = 0; i < n; i++) a[off + i] = (short) (i << 8);
            return n;
        }
    };

    /** Every recorded call: method name, then its arguments. */
    final List<Object[]> calls = new CopyOnWriteArrayList<>();
    /**
     * Server socket and accepted sockets from port() and accept(); tearDown closes them only after
     * sc.destroy().
     */
    final List<Closeable> open = new ArrayList<>();
    /**
     * Created lazily by port() and reused by every connect in one test, so the reconnects in c1,
     * c9 and c16 arrive on the same port.
     */
    ServerSocket ss;
    /**
     * Streams of the most recently accepted socket; accept() overwrites them, so tests keep the
     * earlier stream (first) to check that it was closed.
     */
    DataInputStream in;
    OutputStream out;
    ServerConnection sc;

    @After
    public void tearDown() throws IOException {
        // Destroy first, then strip the rec() proxies, because the four listener lists are static
        // and would keep recording into a finished test's calls.
        if (sc != null) sc.destroy();
        for (Closeable c : open) c.close();
        for (List<?> l : Arrays.asList(ServerConnection.xmlListeners, ServerConnection.serverListeners,
                ServerConnection.channelListeners, ServerConnection.frameListeners)) {
            l.removeIf(o -> Proxy.isProxyClass(o.getClass()));
        }
        // createAudioRecord_sourceByAecScoRouteAec_type7BufferRounded switches the singleton to
        // SOFTWARE, which forces source 1; restoring OFF keeps that from leaking into later tests.
        AudioRouteManager.INSTANCE.aecMode = AecMode.OFF;
    }

    // C1 (and connectServer's 0 timeout)
    @Test
    public void c1_connectByIpAndP2pId_zeroTimeoutRefused() throws Exception {
        // With the flag true, the device name is the second argument and the socket goes to the
        // last argument at the fourth (port); with false, the second and third give address and
        // port.
        sc = new ServerConnection();
        int port = port();
        assertTrue(sc.connectByIp(10, "cam.invalid", 1, port, true, "127.0.0.1"));
        accept();
        DataInputStream first = in;
        assertEquals("cam.invalid", sc.getDeviceName());
        assertTrue(sc.connectByIp(4, "127.0.0.1", port, 1, false, null));
        accept();
        // A second connectByIp replaces the first socket, so the first accepted stream reads end
        // of stream.
        assertEquals(-1, first.read());
        // connectServer uses the P2P id as the device name.
        assertTrue(sc.connectServer(10, "P2P-ID", "127.0.0.1", port, 1000));
        accept();
        assertEquals("P2P-ID", sc.getDeviceName());
        // A 0 timeout makes connectServer return false, yet sendString still reaches the socket
        // opened for P2P-ID, so a refused attempt leaves the open connection in place.
        assertFalse(sc.connectServer(10, "other", "127.0.0.1", port, 0));
        assertTrue(sc.sendString("still"));
        byte[] b = new byte[5];
        in.readFully(b);
        assertEquals("still", new String(b));
    }

    // C2
    @Test
    public void c2_sendStringDataAndPacket() throws Exception {
        // Without a connection, sendString returns false instead of throwing.
        assertFalse(new ServerConnection().sendString("x"));
        connect(10);
        assertTrue(sc.sendString("hi"));
        // sendData sends only the given length: of {1,2,3} only 1 and 2. The peer sees 'h','i',1,2
        // with no framing around raw strings or data.
        assertTrue(sc.sendData(new byte[]{1, 2, 3}, 2));
        byte[] b = new byte[4];
        in.readFully(b);
        assertArrayEquals(new byte[]{'h', 'i', 1, 2}, b);
        // sendXmlCommand frames a packet of type 4161 with two items, both commandId 4161: the
        // command name, then the XML body.
        assertTrue(sc.sendXmlCommand(4161, "edit", "<x/>"));
        assertArrayEquals(pkt(4161, 0, 4161, "edit".getBytes(), 4161, "<x/>".getBytes()), read());
    }

    // C3
    @Test
    public void c3_receiveToHandlerXmlListenersAndChannelInfo() throws Exception {
        connect(10);
        sc.setServerHandler(rec(ServerHandler.class));
        sc.addXmlListener(rec(XmlMessageListener.class));
        // The names record below is padded to 40 bytes: two ints, then the name.
        sc.setMaxChannelCount(4);
        byte[] names = pkt(262146, 0, -2047, Arrays.copyOf(cat(ints(2, 9), "Gate".getBytes()), 40));
        // Four packets in one stream, expected in this order: a 4160 success, a 4161 refusal, a
        // type-5 colour packet and a -2047 names packet.
        for (byte[] p : new byte[][]{pkt(4160, 0, 4160, OK.getBytes()), pkt(4161, 0, 4161, REFUSED.getBytes()),
                pkt(5, 0, 5, ints(2, 0, 0x64646464)), names}) {
            out.write(p);
        }
        // Every packet also reaches the handler raw through onServerData, with its packet type as
        // the second argument.
        Object[] d = next("onServerData");
        assertEquals(4160, d[2]);
        assertEquals(OK, new String((byte[]) d[3]));
        // 4160 bodies are also passed to XML listeners as text.
        assertArrayEquals(new Object[]{"onXmlMessage", 4160, OK}, next("onXmlMessage"));
        // The 4161 reply becomes a ServerMessage built from parseXmlStatus: code 4161, not
        // successful, errorCode 536870953.
        ServerMessages.ServerMessage m = (ServerMessages.ServerMessage) next("onServerMessage")[1];
        assertEquals(Arrays.asList(4161, false, 536870953), Arrays.asList(m.code, m.success, m.errorCode));
        // The type-5 body ints 2, 0 and 0x64646464 arrive unchanged, after the peer address and
        // before a trailing false.
        assertArrayEquals(new Object[]{"onServerColorData", "127.0.0.1", 2, 0, 0x64646464, false}, next("onServerColorData"));
        assertArrayEquals(names, (byte[]) next("onServerData")[3]);
        // The zero padding after "Gate" is dropped from the name.
        assertEquals("Gate", sc.channelEntries.get(0).name);
    }

    // C3: framing
    @Test
    public void framing_splitAcrossReadsAndSeveralInOneRead() throws Exception {
        connect(10);
        sc.setServerHandler(rec(ServerHandler.class));
        // p is 45 bytes: a 12-byte header, two 12-byte item headers, then a 1-byte and an 8-byte
        // body.
        byte[] p = pkt(16778245, 0, 3918, new byte[]{1}, 7, ints(1, 2));
        // 5 bytes: not even a whole header.
        out.write(p, 0, 5);
        out.flush();
        Thread.sleep(100);
        out.write(p, 5, 20); // the header and part of the item headers
        out.flush();
        Thread.sleep(100);
        // 25 bytes are buffered, 20 short of the 45 that the item lengths claim, so nothing is
        // dispatched until the rest arrives.
        assertTrue(calls.isEmpty());
        out.write(p, 25, p.length - 25);
        assertArrayEquals(p, (byte[]) next("onServerData")[3]);
        // a is a bare 12-byte header, and b and c carry 3- and 4-byte bodies (27 and 28 bytes).
        // All three arrive in one write and must be dispatched separately, in order.
        byte[] a = pkt(1, 0), b = pkt(2, 0, 0, new byte[3]), c = pkt(3, 0, 0, ints(4));
        out.write(cat(a, b, c));
        for (byte[] e : new byte[][]{a, b, c}) {
            assertArrayEquals(e, (byte[]) next("onServerData")[3]);
        }
    }

    // C3: buffer growth and compaction
    @Test
    public void onDataReceived_compactsGrowsAndFillsOtherConnectionsBuffer() throws Exception {
        // No socket is used: the test plays the reader itself through feed(), with f as the
        // current connection, so its bytes live in getVideoBuffer().
        sc = new ServerConnection();
        sc.setServerHandler(rec(ServerHandler.class));
        NetConnection f = new NetConnection(sc, 0);
        sc.currentConn = f;
        // a is 50000 bytes, b 2000 and c 60024 (24 bytes of headers each); the asserts below show
        // a buffer of 51200 bytes at first.
        byte[] a = pkt(1, 0, 0, noise(49976)), b = pkt(2, 0, 0, noise(1976)), c = pkt(3, 0, 0, noise(60000));
        byte[] s = cat(a, b);
        // a fills offsets 0 to 50000 and is dispatched, but the write offset stays at 50000.
        feed(f, s, 0, 50000);
        feed(f, s, 50000, 51200); // reaches the end: the unread 1200 bytes move to the front
        assertEquals(1200, sc.getBytesWritten());
        // 1200 + 800 = 2000 completes b at the front.
        feed(f, s, 51200, 52000);
        // b has been consumed, so when 2000 + 49200 reaches 51200 again only c's 49200 bytes move.
        feed(f, c, 0, 49200); // compacted again, c starts at 0
        // 49200 + 2000 = 51200 with c still 8824 bytes short, so nothing can move and the buffer
        // doubles to 102400.
        feed(f, c, 49200, 51200); // full of unread bytes: grows
        assertEquals(102400, sc.getVideoBuffer().length);
        feed(f, c, 51200, c.length);
        for (byte[] e : new byte[][]{a, b, c}) {
            assertArrayEquals(e, (byte[]) next("onServerData")[3]);
        }
        // A connection that is not current gets its own 100-byte buffer, which onDataReceived
        // fills from the array it is passed.
        NetConnection o = new NetConnection(sc, 0);
        // o1 and o2 are 30 bytes and o3 is 50, so the first 90 bytes hold o1, o2 and 30 bytes of
        // o3.
        byte[] o1 = pkt(21, 0, 0, noise(6)), o2 = pkt(22, 0, 0, noise(6)), o3 = pkt(23, 0, 0, noise(26));
        byte[] t = cat(o1, o2, o3);
        sc.onDataReceived(o, Arrays.copyOf(t, 90), 90);
        sc.onDataReceived(o, Arrays.copyOfRange(t, 90, 110), 20); // past 100: the unread 30 bytes move to the front
        for (byte[] e : new byte[][]{o1, o2, o3}) {
            assertArrayEquals(e, (byte[]) next("onServerData")[3]);
        }
        // After the move, 30 + 20 = 50 bytes are written, exactly o3.
        assertEquals(50, o.getWriteOffset());
        byte[] big = pkt(24, 0, 0, noise(126)); // 150 bytes: more than the buffer holds
        // Run on its own thread so that a call blocking for space fails the join after 3 s instead
        // of hanging the test.
        Thread r = new Thread(() -> sc.onDataReceived(o, big, big.length));
        r.setDaemon(true);
        r.start();
        r.join(3000);
        assertFalse("waits for room that never comes", r.isAlive());
        assertArrayEquals(big, (byte[]) next("onServerData")[3]);
    }

    // C4
    @Test
    public void c4_channelInfoNamesGroupsDevicesMediaCommands() {
        // Records (type, last) for each media item instead of processing its body.
        sc = new ServerConnection() {
            @Override
            public void handleMediaCommand(int type, byte[] data, int length, boolean last) {
                calls.add(new Object[]{"media", type, last});
            }
        };
        sc.setMaxChannelCount(4);
        sc.setServerType(7);
        // Two 40-byte name records, each an int type, an int id, then a zero-padded name; "Front "
        // shows that trailing spaces are trimmed too.
        byte[] names = cat(Arrays.copyOf(cat(ints(1, 11), "Front ".getBytes()), 40),
                Arrays.copyOf(cat(ints(2, 12), "Back".getBytes()), 40));
        // A 44-byte group record (id 30, 2 members, members at offset 44, name) followed by two
        // 12-byte members (channelNo, position, id). The offset counts from the start of the body,
        // so 44 points just past the record.
        byte[] group = cat(Arrays.copyOf(cat(ints(30, 2, 44), "Yard".getBytes()), 44), ints(1, 0, 11, 2, 1, 12));
        // Three 40-byte device records; the third repeats id 5, and only two devices are kept, the
        // first with that id.
        byte[] devices = cat(Arrays.copyOf(ints(5, 1), 40), Arrays.copyOf(ints(6, 2), 40), Arrays.copyOf(ints(5, 3), 40));
        // The item count field of 1 matches the single group, while the name and device records
        // are counted from their body lengths.
        byte[] p = pkt(262146, 1, -2047, names, -1983, group, 3918, new byte[]{1}, 3646, devices, 3623, new byte[0]);
        sc.parseChannelInfo(p, p.length);
        ChannelEntry e = sc.channelEntries.get(1);
        assertEquals(Arrays.asList(2, "Front", 1, 2, 12, "Back"),
                Arrays.asList(sc.channelEntries.size(), sc.channelEntries.get(0).name, e.index, e.type, e.id, e.name));
        ChannelGroup g = sc.channelGroups.get(0);
        ChannelEntry m = g.members.get(1);
        assertEquals(Arrays.asList(1, 30, 2, "Yard", 2, 2, 1, 12),
                Arrays.asList(g.index, g.id, g.memberCount, g.name, g.members.size(), m.channelNo, m.position, m.id));
        assertEquals(Arrays.asList(2, 5, 1, 6), Arrays.asList(sc.deviceList.size(), sc.deviceList.get(0).id,
                sc.deviceList.get(0).channelNo, sc.deviceList.get(1).id));
        assertArrayEquals(new Object[]{"media", 3623, true}, calls.get(0));
        // Item 3918 with body 1 marks talk as reported and enabled.
        assertTrue(sc.talkStateReceived && sc.talkEnabled);
        sc.setServerType(10);
        // With server type 10 the 3623 item is not passed to handleMediaCommand, so calls keeps
        // only the one entry from type 7.
        sc.parseChannelInfo(p, p.length);
        assertEquals(1, calls.size());
    }

    // C4: parseChannelInfo's rejections
    @Test
    public void parseChannelInfo_rejectionsAndOutOfRangeMembers() {
        sc = new ServerConnection();
        sc.setMaxChannelCount(4);
        byte[] name = Arrays.copyOf(ints(0, 1), 40);
        // A valid packet: one -2048 item with one 40-byte record.
        byte[] good = pkt(1, 1, -2048, name);
        sc.parseChannelInfo(good, good.length);
        byte[] many = good.clone();
        ByteBuffer.wrap(many).putInt(4, 5); // 5 items, room for 1
        // Each of the next three packets is rejected whole and leaves the one entry in place.
        // Eight bytes are less than a header plus item, 5 claimed items need 60 bytes of item
        // headers, and the given length is one past the array.
        sc.parseChannelInfo(Arrays.copyOf(good, 8), 8);
        sc.parseChannelInfo(many, many.length);
        sc.parseChannelInfo(good, good.length + 1);
        assertEquals(1, sc.channelEntries.size());
        // The first item carries two records and the second item's length is patched to 1000. The
        // first item's two records replace the old entry, and the second item is skipped.
        byte[] over = pkt(1, 1, -2048, cat(name, name), -2047, name);
        ByteBuffer.wrap(over).putInt(32, 1000); // the second body claims more than is left
        sc.parseChannelInfo(over, over.length);
        assertEquals(2, sc.channelEntries.size());
        // 4 groups claimed, 3 records: member offsets past the end, negative, and room for 1 of 3
        byte[] groups = cat(Arrays.copyOf(ints(1, 2, Integer.MAX_VALUE), 44), Arrays.copyOf(ints(2, 2, -12), 44),
                Arrays.copyOf(ints(3, 3, 132), 44), ints(7, 0, 70));
        // Count 4 claims four groups, but the 144-byte body (3 × 44 + 12) holds three records. The
        // 12 bytes left are one member, at offset 132 = 3 × 44.
        byte[] gp = pkt(1, 4, -1984, groups);
        sc.parseChannelInfo(gp, gp.length);
        List<Integer> sizes = new ArrayList<>();
        for (ChannelGroup g : sc.channelGroups) sizes.add(g.members.size());
        // Offsets MAX_VALUE and -12 yield no members, and a claim of 3 members at offset 132 keeps
        // only the 1 that fits.
        assertEquals(Arrays.asList(0, 0, 1), sizes);
        assertEquals(70, sc.channelGroups.get(2).members.get(0).id);
    }

    // C5
    @Test
    public void c5_talkCaptureSendsBlocksAndLevelUntilStopped() throws Exception {
        // Type 7 sends the recorder's bytes unchanged: one 640-byte block as the only item,
        // commandId 9, of a type-9 packet.
        connect(7);
        sc.setLevelSink(rec(AudioLevelListener.class));
        ShadowAudioRecord.setSource(RAMP);
        sc.initAudioRecorder(AecType.HARDWARE);
        AudioRecord r = sc.audioRecord;
        sc.startAudioCapture();
        byte[] ramp = new byte[640];
        RAMP.readInByteArray(ramp, 0, 640, true);
        assertArrayEquals(pkt(9, 0, 9, ramp), read());
        // The capture level reaches the sink with false as its second argument; playback reports
        // true (c6).
        assertEquals(false, next("onAudioLevel")[2]);
        sc.stopAudioCapture();
        // The recorder may be released after stopAudioCapture returns, so the test polls for the
        // state.
        until(() -> r.getState() == AudioRecord.STATE_UNINITIALIZED);
    }

    // C5: createAudioRecord's source and buffer
    @Test
    public void createAudioRecord_sourceByAecScoRouteAec_type7BufferRounded() {
        sc = new ServerConnection();
        sc.setServerType(7);
        // Type 7 with echo cancellation asked for uses source 7, VOICE_COMMUNICATION.
        sc.createAudioRecord(true);
        assertEquals(7, sc.audioRecord.getAudioSource());
        // For type 7, 4000 is rounded up to 4480 = 7 × 640; type 10 keeps 4000.
        assertEquals(4480, sc.minBufferSize); // Robolectric's minimum of 4000, rounded up
        sc.setServerType(10);
        sc.createAudioRecord(true);
        assertEquals(4000, sc.minBufferSize);
        sc.createAudioRecord(false);
        // Without echo cancellation the source is 1, MIC.
        assertEquals(1, sc.audioRecord.getAudioSource());
        AudioManager am = (AudioManager) App.context.getSystemService(Context.AUDIO_SERVICE);
        am.setBluetoothScoOn(true);
        // Bluetooth SCO on also forces MIC, as does the software AEC mode below.
        sc.createAudioRecord(true);
        assertEquals(1, sc.audioRecord.getAudioSource());
        am.setBluetoothScoOn(false);
        AudioRouteManager.INSTANCE.aecMode = AecMode.SOFTWARE;
        sc.createAudioRecord(true);
        assertEquals(1, sc.audioRecord.getAudioSource());
    }

    // C5: captureLoop's per-type encoding
    @Test
    public void captureLoop_encodingPerTypeAndSilence() throws Exception {
        ShadowAudioRecord.setSource(RAMP);
        // Expected payloads: type 5 sends 160 bytes, byte k being (byte)(2k + 128), and type 11
        // sends RAMP's 320 samples little-endian (low byte 0, high byte i). Types 10 and 11 with
        // AEC off send 640 zero bytes.
        byte[] ulaw = new byte[160], pcm = new byte[640], silence = new byte[640];
        for (int i = 0; i < 320; i++) {
            pcm[2 * i + 1] = (byte) i;
            if (i % 2 == 0) ulaw[i / 2] = (byte) (i + 128);
        }
        for (Object[] k : new Object[][]{{5, true, ulaw}, {11, true, pcm}, {10, false, silence}, {11, false, silence}}) {
            // Each case uses a fresh connection on the same server socket; destroy closes it
            // before the next case.
            connect((int) k[0]);
            sc.createAudioRecord((boolean) k[1]);
            sc.startAudioCapture();
            assertArrayEquals("type " + k[0], pkt(9, 0, 9, k[2]), read());
            sc.destroy();
        }
    }

    // C6
    @Test
    public void c6_playbackSendersLevelAndAecMode() throws Exception {
        sc = new ServerConnection();
        sc.setLevelSink(rec(AudioLevelListener.class));
        // Records every AudioTrack write with its track and data.
        ShadowAudioTrack.OnAudioDataWrittenListener w = (t, d, f) -> calls.add(new Object[]{"written", t, d});
        ShadowAudioTrack.addAudioDataListener(w); // Robolectric's resetter removes it
        sc.startAudioSender(false, true, 50);
        sc.startAudioSender(true, false, 80);
        // playAudioData's last argument picks the track, true for primary and false for secondary,
        // as the asserts below check.
        AudioTrack primary = sc.primaryAudioSender.track, secondary = sc.secondaryAudioSender.track;
        // recording is set directly, without starting capture.
        sc.recording = true;
        byte[] pcm = {0, 1, 0, 2};
        sc.playAudioData(pcm, 4, true);
        assertArrayEquals(new Object[]{"written", primary, pcm}, next("written"));
        sc.playAudioData(pcm, 4, false);
        assertArrayEquals(new Object[]{"written", secondary, pcm}, next("written"));
        assertEquals(true, next("onAudioLevel")[2]);
        // With AEC on, a secondary play writes nothing and reports no level.
        sc.setAecMode(true);
        assertTrue(sc.secondaryAudioSender.aecEnabled);
        sc.playAudioData(pcm, 4, false);
        assertTrue(calls.isEmpty());
        sc.stopAudioSender(true);
        sc.stopAudioSender(false);
        assertEquals(Arrays.asList(AudioTrack.STATE_UNINITIALIZED, AudioTrack.STATE_UNINITIALIZED),
                Arrays.asList(primary.getState(), secondary.getState()));
    }

    // C7
    @Test
    public void c7_noiseReducerCreateDestroy() {
        sc = new ServerConnection();
        sc.createNoiseReducer();
        // A second create replaces the instance rather than keeping it, and destroy leaves null.
        H264Decode first = sc.noiseReducer;
        sc.createNoiseReducer();
        assertNotNull(sc.noiseReducer);
        assertNotSame(first, sc.noiseReducer);
        sc.destroyNoiseReducer();
        assertNull(sc.noiseReducer);
    }

    // C8
    @Test
    public void c8_keepAliveTimerSendsKeepAlive() throws Exception {
        connect(10);
        sc.createMessageTimer();
        TimerTask task = sc.messageTask;
        // The task is run directly instead of waiting for the timer; one tick sends a bare 12-byte
        // header of type 8.
        task.run(); // one 6 s tick
        assertArrayEquals(pkt(8, 0), read());
        sc.destroy();
        // TimerTask.cancel returns false for a task that is already cancelled, which shows that
        // destroy cancelled it.
        assertFalse(task.cancel()); // already cancelled
    }

    // C9
    @Test
    public void c9_checkTimerReconnectsSilentLink() throws Exception {
        connect(10);
        sc.setServerHandler(rec(ServerHandler.class));
        // The check task counts silent ticks: a run after traffic only restarts the count, and the
        // next silent run reconnects.
        sc.createCheckConnectTimer();
        out.write(pkt(8, 0));
        next("onServerData");
        DataInputStream first = in;
        sc.checkConnectTask.run(); // packets came in: the count restarts only
        sc.sendKeepAlive();
        assertArrayEquals(pkt(8, 0), read());
        // 20 of the packet's 25 bytes: never dispatched, but they still arrive.
        out.write(pkt(16778245, 0, 3918, new byte[]{1}), 0, 20); // a packet cut off by the silence
        // The earlier 12-byte keep-alive stays counted in the write offset, so 12 + 20 = 32 means
        // the fragment has landed; the loop gives up after 1 s.
        for (int i = 0; i < 100 && sc.getBytesWritten() < 32; i++) {
            Thread.sleep(10);
        }
        sc.checkConnectTask.run(); // those bytes were traffic
        sc.checkConnectTask.run(); // silent since: reconnect with the same arguments
        // The reconnect opens a second socket on the same server socket; the old one is closed and
        // the new one parses packets.
        accept();
        assertEquals(-1, first.read());
        out.write(pkt(8, 0));
        next("onServerData");
    }

    // C10
    @Test
    public void c10_listenersAddNotifyRemove() {
        sc = new ServerConnection();
        ServerListener s = rec(ServerListener.class);
        ChannelListener c = rec(ChannelListener.class);
        XmlMessageListener x = rec(XmlMessageListener.class);
        // Adding the same listener twice registers it once, so each notification below appears
        // only once.
        sc.addServerListener(s);
        sc.addServerListener(s);
        sc.addChannelListener(c);
        sc.addFrameListener(rec(FrameListener.class));
        sc.addXmlListener(x);
        sc.addXmlListener(x);
        StreamInfo info = new StreamInfo();
        sc.notifyError("down");
        sc.notifyChannelState(true, 3);
        sc.notifyFrame(info, 5);
        // sendXmlDataMsg reaches XML listeners twice: as text through onXmlMessage and as bytes
        // through onXmlData.
        sc.sendXmlDataMsg(4152, OK.getBytes());
        assertArrayEquals(new Object[][]{{"onError", "down"}, {"onChannelStateChanged", true, 3}, {"onFrame", info, 5},
                {"onXmlMessage", 4152, OK}, {"onXmlData", 4152, OK.getBytes()}}, calls.toArray());
        calls.clear();
        sc.removeServerListener(s);
        sc.removeChannelListener(c);
        sc.removeXmlListener(x);
        sc.notifyError("down");
        sc.notifyChannelState(true, 3);
        sc.sendXmlDataMsg(4152, OK.getBytes());
        assertTrue(calls.isEmpty());
        // This listener removes itself inside its callback, and dispatch must still reach x, which
        // records both calls.
        sc.addXmlListener(new XmlMessageListener() {
            @Override
            public void onXmlMessage(int messageId, String message) {
                sc.removeXmlListener(this);
            }

            @Override
            public void onXmlData(int messageId, byte[] data) {
            }
        });
        sc.addXmlListener(x);
        sc.sendXmlDataMsg(4152, OK.getBytes());
        assertEquals(2, calls.size()); // the next listener still gets it when one removes itself
    }

    // C11
    @Test
    public void c11_defenseXml() {
        DefenseConfig d = new DefenseConfig();
        d.defenseSwitch = true;
        d.inputSourceSensor = "S1";
        DefenseConfig.Node n = new DefenseConfig.Node(), r = new DefenseConfig.Node();
        n.id = "N1";
        n.nodeType = "alarmIn";
        n.defenseAttrs = Arrays.asList("a", "b");
        r.id = "R1";
        r.nodeType = "remote";
        r.defenseAttrs = List.of();
        d.defenseNodes = List.of(n);
        d.remoteNodes = List.of(r);
        // Switches left unset serialise as false, ids are wrapped in braces, and an empty
        // attribute list gives an empty list element.
        assertEquals("<defenseSwitch>true</defenseSwitch><remoteSwitch>false</remoteSwitch><sensorSwitch>false</sensorSwitch>"
                + "<inputSourceSensor>{S1}</inputSourceSensor><defenseSwitchParam type=\"list\">"
                + "<item id=\"{N1}\"><nodeType type=\"nodeType\">alarmIn</nodeType><defenseAttrs type=\"list\"><item>a</item><item>b</item></defenseAttrs></item>"
                + "<item id=\"{R1}\"><nodeType type=\"nodeType\">remote</nodeType><defenseAttrs type=\"list\"></defenseAttrs></item>"
                + "</defenseSwitchParam>", new ServerConnection().buildDefenseXml(d));
    }

    // C12
    @Test
    public void c12_xmlStatus_successErrorCodeMalformedDoctype() {
        ServerConnection s = new ServerConnection();
        assertEquals(0, s.parseXmlStatus(OK));
        assertEquals(536870953, s.parseXmlStatus(REFUSED));
        // A response cut off mid-element parses to 0, the same as success.
        assertEquals(0, s.parseXmlStatus("<response><status>fail"));
        // With the DOCTYPE processed the code would be 7
        assertEquals(0, s.parseXmlStatus("<!DOCTYPE response [<!ENTITY c \"7\">]>"
                + "<response><status>fail</status><errorCode>&c;</errorCode></response>"));
    }

    // C13
    @Test
    public void c13_dateList30DaysEndingToday() {
        sc = new ServerConnection();
        List<String> dates = new ArrayList<>(sc.getDateList());
        Calendar c = Calendar.getInstance(), last = Calendar.getInstance();
        last.add(Calendar.MONTH, -1);
        // At most 30 dates, and never further back than the start of last month: on the first day
        // of a month that follows a 28-day month, 1 + 28 = 29.
        assertEquals(Math.min(30, c.get(Calendar.DAY_OF_MONTH) + last.getActualMaximum(Calendar.DAY_OF_MONTH)), dates.size());
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        // Walks backwards from today, so the last element is today and the list is in ascending
        // order.
        for (int i = dates.size() - 1; i >= 0; i--, c.add(Calendar.DAY_OF_MONTH, -1)) {
            assertEquals(f.format(c.getTime()), dates.get(i));
        }
        // containsDate accepts the oldest date in the list.
        assertTrue(sc.containsDate(dates.get(0)));
    }

    // C14
    @Test
    public void c14_streamRequestState() {
        sc = new ServerConnection();
        sc.requestLiveStream(1282, 3, true, 0, 0, 0, false, 0);
        sc.requestStream(1281, 4, false, 0, 0, 0, false, 0, false, false);
        // Each request stores its third argument under its channel, whether it comes from
        // requestLiveStream or requestStream.
        assertEquals(Map.of(3, true, 4, false), sc.channelStreamStates);
    }

    // C15
    @Test
    public void c15_talkState() {
        sc = new ServerConnection();
        // No session gives 0, and a fresh session gives 1.
        assertEquals(0, sc.getTalkState());
        sc.recordingSession = new TalkSession();
        assertEquals(1, sc.getTalkState());
        // Frames still pending after stopTalkSession give 2. With none left, talkPending gives 3,
        // and neither gives 0 even though recordingSession is still set.
        sc.recordingSession.pendingFrames.add(new byte[1]);
        sc.stopTalkSession();
        assertEquals(2, sc.getTalkState());
        sc.recordingSession.pendingFrames.clear();
        sc.talkPending = true;
        assertEquals(3, sc.getTalkState());
        sc.talkPending = false;
        assertEquals(0, sc.getTalkState());
    }

    // C16
    @Test
    public void c16_resetAndDestroy() throws Exception {
        connect(10);
        sc.setServerHandler(rec(ServerHandler.class));
        sc.setSupportTalk(true);
        // reset closes the socket, so the peer reads end of stream, and clears talk support.
        sc.reset();
        assertEquals(-1, in.read());
        assertFalse(sc.isTalkSupported());
        // The instance can connect again after reset.
        assertTrue(sc.connectByIp(10, "127.0.0.1", 0, port(), false, null));
        accept();
        out.write(pkt(8, 0));
        next("onServerData");
        sc.addXmlListener(rec(XmlMessageListener.class));
        // destroy closes the socket, empties the static XML listener list and drops the receive
        // buffer; data fed afterwards reaches no handler.
        sc.destroy();
        assertEquals(-1, in.read());
        assertTrue(ServerConnection.xmlListeners.isEmpty());
        assertNull(sc.getVideoBuffer());
        sc.onDataReceived(new NetConnection(sc, 0), pkt(8, 0), 12);
        assertTrue(calls.isEmpty());
    }

    // C17
    @Test
    public void c17_statusEventAndStreamInfoReports() {
        sc = new ServerConnection();
        sc.reportStatus("online", 1);
        sc.reportEvent("motion", 2);
        // Both reports are logged under the tag ServerManager as "<kind> <number>: <text>".
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ServerManager");
        assertEquals(Arrays.asList("status 1: online", "event 2: motion"), Arrays.asList(logs.get(0).msg, logs.get(1).msg));
        sc.mainStreamWidth = 1920;
        sc.subStreamWidth = 640;
        sc.subFrameRate = 15;
        // getStreamInfo(true) reads the main-stream fields and false reads the sub-stream ones.
        StreamInfo m = sc.getStreamInfo(true), s = sc.getStreamInfo(false);
        assertEquals(Arrays.asList(1920, 640, 15), Arrays.asList(m.width, s.width, s.frameRate));
    }

    // --- helpers

    /** A packet: header, one item (commandId, count) per (commandId, body) pair, then the bodies. */
    static byte[] pkt(int type, int count, Object... cmdBody) {
        PacketHeader h = new PacketHeader();
        h.magic = 12;
        // One item per (commandId, body) pair; count is copied into every item.
        h.itemCount = cmdBody.length / 2;
        h.packetType = type;
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        o.writeBytes(h.toBytes());
        for (int i = 0; i < cmdBody.length; i += 2) {
            PacketItem item = new PacketItem();
            // (short) (int) unboxes the Integer before narrowing, so -2047 stays -2047 as a short.
            item.commandId = (short) (int) cmdBody[i];
            item.count = (short) count;
            item.length = ((byte[]) cmdBody[i + 1]).length;
            o.writeBytes(item.toBytes());
        }
        // All bodies follow all item headers, in item order.
        for (int i = 1; i < cmdBody.length; i += 2) o.writeBytes((byte[]) cmdBody[i]);
        return o.toByteArray();
    }

    static byte[] ints(int... v) {
        // Big-endian, ByteBuffer's default, which is the order the packet parsing expects in these
        // tests.
        ByteBuffer b = ByteBuffer.allocate(4 * v.length);
        for (int x : v) b.putInt(x);
        return b.array();
    }

    static byte[] cat(byte[]... parts) {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        for (byte[] p : parts) o.writeBytes(p);
        return o.toByteArray();
    }

    static byte[] noise(int n) {
        byte[] r = new byte[n];
        // Seeded with n, so equal lengths give equal bytes and runs repeat exactly.
        new Random(n).nextBytes(r);
        return r;
    }

    /** A stand-in for any listener interface that records its calls. */
    <T> T rec(Class<T> type) {
        return type.cast(Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (p, m, a) -> {
            if (m.getDeclaringClass() == Object.class) {
                // equals and hashCode use identity, so duplicate checks and removal treat each
                // proxy as distinct; toString gives the interface name.
                return m.getName().equals("equals") ? p == a[0] : m.getName().equals("hashCode") ? (Object) System.identityHashCode(p) : type.getName();
            }
            // Stores [method name, args...]; for a method without arguments, args is null and only
            // the name is stored.
            Object[] c = new Object[a == null ? 1 : a.length + 1];
            c[0] = m.getName();
            if (a != null) System.arraycopy(a, 0, c, 1, a.length);
            calls.add(c);
            // Every recorded method returns null, which suits the void callbacks used here.
            return null;
        }));
    }

    static void until(BooleanSupplier done) throws InterruptedException {
        // A 3 s limit, matching the socket timeouts.
        long end = System.currentTimeMillis() + 3000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(5);
        }
    }

    /** Waits for the first recorded call of that name and takes it from the record. */
    Object[] next(String name) throws InterruptedException {
        // An array cell lets the lambda hand the match out.
        Object[][] hit = new Object[1][];
        until(() -> {
            for (Object[] c : calls) {
                // remove must succeed, so a call taken once is never returned again;
                // CopyOnWriteArrayList lets this loop run while other threads append.
                if (c[0].equals(name) && calls.remove(c)) {
                    hit[0] = c;
                    return true;
                }
            }
            return false;
        });
        return hit[0];
    }

    int port() throws IOException {
        if (ss == null) {
            // Loopback only, on any free port; accept times out after 3 s, so a connection that
            // never comes fails the test instead of hanging it.
            ss = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
            ss.setSoTimeout(3000);
            open.add(ss);
        }
        return ss.getLocalPort();
    }

    void connect(int type) throws IOException {
        sc = new ServerConnection();
        assertTrue(sc.connectByIp(type, "127.0.0.1", 0, port(), false, null));
        accept();
    }

    void accept() throws IOException {
        Socket s = ss.accept();
        // Kept in open so tearDown closes it; in and out now refer to this socket.
        open.add(s);
        s.setSoTimeout(3000);
        in = new DataInputStream(s.getInputStream());
        out = s.getOutputStream();
    }

    /** One whole packet as the peer receives it. */
    byte[] read() throws IOException {
        byte[] h = new byte[12];
        in.readFully(h);
        // A 12-byte header whose itemCount gives the number of 12-byte item headers; their lengths
        // add up to the body size.
        byte[] items = new byte[12 * StructParser.parsePacketHeader(h, 0).itemCount];
        in.readFully(items);
        int length = 0;
        for (int i = 0; i < items.length; i += 12) length += StructParser.parseItemHeader(items, i).length;
        byte[] body = new byte[length];
        in.readFully(body);
        return cat(h, items, body);
    }

    /** As the reader does for the current connection: the bytes go into the buffer first. */
    void feed(NetConnection f, byte[] s, int from, int to) {
        // Copies to the current write offset, then passes only the count of new bytes, as
        // onDataReceived expects for the current connection.
        System.arraycopy(s, from, sc.getVideoBuffer(), sc.getBytesWritten(), to - from);
        sc.onDataReceived(f, sc.getVideoBuffer(), to - from);
    }
}
