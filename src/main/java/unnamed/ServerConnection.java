/*
 * Holds one device connection's state and moves its bytes both ways. connectServer or connectByIp
 * opens a NetConnection and stores a lastConnect runnable, which reconnect and the 30-second check
 * timer run again. onDataReceived stores incoming bytes, in videoBuffer for currentConn or in the
 * connection's own buffer for any other. needMoreIn then takes whole packets out, and
 * dispatchPacket sends them to the XML listeners, the ServerHandler or parseChannelInfo. Outgoing
 * requests are built by packet as a header, an item table and the bodies, and a capture thread
 * sends microphone audio as type-9 packets until stopAudioCapture clears audioRunning.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.media.audiofx.Visualizer;
import android.os.Build;
import android.os.SystemClock;
import android.util.Log;

import com.sdk.mediacodec.H264Decode;
import com.tvt.configure.ComboItem;
import com.tvt.network.P2pConnection;
import com.tvt.network.bean.ReqLiveStreamStatInfo;
import com.tvt.network.bean.SearchYituSnapImageReq;
import com.tvt.server.NVMSAccount.bean.AccountChannelBean;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

import org.dom4j.Element;
import org.dom4j.io.SAXReader;

/**
 * One device connection. Most request, query and capability methods here do nothing and return
 * false, true, null, 0, -1 or an empty string. needMoreIn frames one whole buffered packet per
 * call and hands it on; needMoreOut returns false, so the type-4 parse loop stops at once.
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
@SuppressLint("NewApi")
public class ServerConnection {
    /**
     * Static, so every ServerConnection shares it, and destroy clears it for all of them.
     * Copy-on-write lists let the notify loops iterate while listeners are added or removed.
     */
    public static List<XmlMessageListener> xmlListeners = new CopyOnWriteArrayList<XmlMessageListener>();
    public static CopyOnWriteArrayList<FrameListener> frameListeners = new CopyOnWriteArrayList<>();
    public static ReentrantLock stateLock = new ReentrantLock();
    public static List<String> pendingNames = new ArrayList<>();
    /**
     * Static like xmlListeners: a listener added through one connection is notified by every
     * connection's notify methods.
     */
    public static CopyOnWriteArrayList<ServerListener> serverListeners = new CopyOnWriteArrayList<ServerListener>();
    public static CopyOnWriteArrayList<ChannelListener> channelListeners = new CopyOnWriteArrayList<>();

    /**
     * Made by createCheckConnectTimer. destroy and reset cancel the timer and its task and set
     * both fields to null.
     */
    public Timer checkConnectTimer;
    public TimerTask checkConnectTask;
    public long statStartTime;
    public long statEndTime;
    /**
     * Built by createNoiseReducer and freed by destroyNoiseReducer. createNoiseReducer frees any
     * earlier instance first, so only one is held at a time.
     */
    public H264Decode noiseReducer;
    /**
     * Allocated by captureLoop once recording has started. Server types 7 and 10 read up to 640
     * bytes into it on each pass.
     */
    public byte[] captureBuffer;
    /**
     * Created on the first requestStream call. It maps a channel to whether the last command sent
     * for it was 1282, 2051 or 2307.
     */
    public ConcurrentHashMap<Integer, Boolean> channelStreamStates;
    /**
     * Keep-alive timer from createMessageTimer. destroy and reset cancel it and its task under
     * timerLock.
     */
    public Timer messageTimer;
    public TimerTask messageTask;
    public boolean talkReady;
    /**
     * Set together with aecMode by createAudioRecord. While it is true, setAecMode leaves the
     * secondary sender alone and playAudioData always takes its secondary branch.
     */
    public boolean aecEnabled = false;
    /**
     * Held while connectServer or connectByIp replaces the connection. While any thread holds it,
     * destroy and reset leave currentConn open.
     */
    public ReentrantLock connectLock = new ReentrantLock();
    public boolean m_bIsAllowConnect = false;
    /**
     * The connection whose bytes are tracked in videoBuffer and through which sendData and
     * sendString send. Each connect call replaces it.
     */
    public NetConnection currentConn = null;
    public NetConnection backupConn = null;
    /**
     * destroy closes every entry, but the list keeps them.
     */
    public ArrayList<NetConnection> connList = new ArrayList<>();
    public boolean m_bIsReConnect = false;

    public ServerNotifier notifier = null;
    public PlaybackListener playbackListener = null;
    public ServerHandler serverHandler = null;
    public AudioLevelListener levelSink = null;
    public AlarmHandler alarmHandler = null;
    public ConfigHandler configHandler = null;
    public BackupHandler backupHandler = null;
    public CaptureHandler captureHandler = null;
    public AccountHandler accountHandler = null;
    public PushHandler pushHandler = null;

    public final int captureBufferSize = 5000;
    public final int audioBufferSize = 10240;
    /**
     * Starting size of videoBuffer, and the step by which onDataReceived grows it when it is full
     * of unread bytes.
     */
    public final int maxBufferSize = 51200;

    public boolean fuHanDevice = false;
    public boolean supportAudio = false;
    public boolean autoReconnect = true;
    public int reconnectCount = 0;
    public boolean supportTalk = false;
    public boolean supportPtz = false;
    public boolean supportPlayback = false;
    public boolean supportAlarm = false;
    public boolean supportRecord = false;
    public boolean supportSnapshot = false;
    public boolean supportFisheye = false;
    public boolean supportSmartEvent = false;
    public boolean supportCloudUpgrade = false;
    public boolean supportMainStream = true;
    public boolean supportChannelGroup = false;
    public boolean supportDefense = false;
    public boolean supportPeopleCount = false;
    public boolean supportFaceMatch = false;
    public boolean supportVehicle = false;
    public boolean supportThermal = false;

    public byte[] m_yuvForAudio = new byte[25000];
    /**
     * videoBuffer from readOffset up to bytesWritten holds bytes not yet framed. needMoreIn moves
     * readOffset past each packet it takes, and reconnect, reset and destroy set both to 0.
     */
    public int readOffset = 0;
    public int bytesWritten = 0;
    /**
     * Follows videoBuffer's length: it starts at 51200 and grows by 51200 each time the buffer
     * grows.
     */
    public int bufferLimit = maxBufferSize;
    public byte[] videoBuffer = new byte[maxBufferSize];
    public byte[] audioBuffer = new byte[audioBufferSize];
    public int audioOffset = 0;
    public byte[] ttsBuffer = new byte[audioBufferSize];
    public int m_offSet = 0;

    /**
     * Created by startAudioSender, written by playAudioData and released by stopAudioSender. All
     * three hold audioSendLock while they touch it.
     */
    public AudioPlayer primaryAudioSender = null;
    public AudioPlayer secondaryAudioSender = null;
    public boolean firstPacket = true;
    public boolean firstFrameReceived = false;
    public ReentrantLock timerLock = new ReentrantLock();
    /**
     * playAudioData writes to a sender, and setAecMode reaches the secondary sender, only while
     * one of these two flags is true.
     */
    public boolean recording = false;
    public boolean paused = false;
    /**
     * Set by createAudioRecord from AudioRecord.getMinBufferSize, in bytes. captureLoop also uses
     * it as the length of its short array.
     */
    public int minBufferSize = 0;
    public AudioRecord audioRecord = null;
    public int audioSource = 0;
    /**
     * captureLoop sets it once recording starts and keeps running while it stays true.
     * stopAudioCapture, destroy and reset clear it.
     */
    public boolean audioRunning = false;
    public Visualizer visualizer = null;
    /**
     * When false, captureLoop sends no microphone data, and playAudioData always takes its
     * secondary branch.
     */
    public boolean aecMode = false;
    /**
     * The recorder uses 16000 Hz for server type 5 instead.
     */
    public final int sampleRateInHz = 8000;
    /**
     * Mono 16-bit PCM: each sample is 2 bytes, so 320 samples equal the 640-byte reads used for
     * server types 7 and 10.
     */
    public final int channelConfiguration = AudioFormat.CHANNEL_IN_MONO;
    public final int audioEncoding = AudioFormat.ENCODING_PCM_16BIT;

    public int m_iLoginState = 0;
    public int m_iSession = 0;
    public boolean loginPending = false;
    /**
     * Many branches depend on it. Type 4 changes the connect port and the parse loop; 5 the sample
     * rate and 8-bit audio; 7 and 10 the byte-read capture path; 7 the timer check and media
     * commands; 10 and 11 the silent audio.
     */
    public int m_iServerType = 0;
    public String m_strDevIP = "ip";
    public long m_lastActiveTime = 0L;
    public ReentrantLock sendLock = new ReentrantLock();
    public ReentrantLock recordLock = new ReentrantLock();
    public ReentrantLock audioSendLock = new ReentrantLock();
    public ReentrantLock playLock = new ReentrantLock();
    public boolean heartbeatEnabled = true;
    /**
     * Counts onDataReceived calls since the last check tick. The check timer reads it and sets it
     * back to 0, and destroy and reset also set it to 0.
     */
    public int m_packetCount = 0;
    public String deviceName = "";
    public int m_iVideoPort = 0;
    public int m_iAudioPort = 0;
    public boolean readingDone = false;
    public int maxChannelCount = 0;
    public int qualityLevel = 0;
    /**
     * Replaced by a new list each time a type-3646 item is parsed.
     */
    public ArrayList<DeviceChannel> deviceList = null;

    public long channelRxTotal = 0L;
    public long prevChannelRxTotal = 0L;
    public long receiveBytes = 0L;
    public long totalBytes = 0L;
    public long sentBytes = 0L;
    public long recvTime = 0L;
    public long sendTime = 0L;
    public long lastSendTime = 0L;
    public long lastRecvTime = 0L;
    public long lastAudioSeen = 0L;
    public long audioBytes = 0L;
    public long lastPingTime = 0L;
    public long videoBytes = 0L;
    public long frameCount = 0L;
    /**
     * The set methods for the byte counters move the old total here before storing the new one, so
     * each pair gives the change between the last two calls.
     */
    public long prevReceiveBytes = 0L;
    public long prevSendBytes = 0L;
    public long lastFrameTime = 0L;
    public long frameBytes = 0L;
    public long streamStartTime = 0L;

    public int m_iFrameRate = 0;
    public boolean m_bReceiveKey = true;
    public int m_iCrashCallbackValue = 0;
    public int retryTotal = 0;
    public int m_bufferedVideo = 0;
    public int playbackVolume = 0;
    public int errorCount = 0;
    public long lastChannelId = 0L;
    public boolean streamPaused = false;
    public byte[] rawAudioBuf = new byte[4096];
    public byte[] rawVideoBuf = new byte[40960];
    public boolean videoPaused = false;
    public int retryCount = 0;
    /**
     * reset empties it while holding pendingLock.
     */
    public List<ServerMessages.PendingItem> pendingItems = null;
    public ReentrantLock pendingLock = new ReentrantLock();
    public int mainStreamWidth = 0;
    public int mainStreamHeight = 0;
    public int subStreamWidth = 0;
    public int subStreamHeight = 0;
    public int mainFrameRate = 0;
    public int subFrameRate = 0;
    public int mainBitRate = 0;
    public int subBitRate = 0;
    public int recordChannelCount = 0;
    public int alarmInCount = 0;
    public int alarmOutCount = 0;
    public int audioChannelCount = 0;
    public boolean liveAudioEnabled = true;
    public boolean recordAudioEnabled = true;
    public boolean supportPir = false;
    public boolean supportLight = false;
    /**
     * Set when a type-3918 item arrives; talkEnabled then takes whether that item's first byte is
     * 1.
     */
    public boolean talkStateReceived = false;
    public boolean talkEnabled = false;
    public boolean talkMode = false;
    public int packetSize = 0;
    /**
     * getTalkState and stopTalkSession read it through a local copy. reset sets it to null.
     */
    public TalkSession recordingSession = null;
    public boolean deviceOnline = false;
    public boolean cloudBound = false;
    public String cloudId = "";
    public boolean cloudEnabled = false;
    public int lastStatus = 0;
    public boolean upgrading = false;
    public int audioCapacity = 204800;
    public int serverType2 = -1;
    public boolean sharedDevice = false;
    public boolean displayEnabled = true;
    public boolean alarmMuted = false;
    /**
     * Filled by parseChannelItem. parseChannelInfo clears this list and channelGroups only after a
     * packet passes its checks.
     */
    public ArrayList<ChannelEntry> channelEntries = new ArrayList<ChannelEntry>();
    public ArrayList<ChannelGroup> channelGroups = new ArrayList<ChannelGroup>();
    /**
     * getDateList appends to it and containsDate searches it.
     */
    public ArrayList<String> dateList = new ArrayList<String>();
    /**
     * Both Visualizer callbacks ignore the data they receive.
     */
    public Visualizer.OnDataCaptureListener captureListener = new Visualizer.OnDataCaptureListener() {
        @Override
        public void onFftDataCapture(Visualizer visualizer, byte[] fft, int samplingRate) {
        }

        @Override
        public void onWaveFormDataCapture(Visualizer visualizer, byte[] waveform, int samplingRate) {
        }
    };
    /**
     * getTalkState returns 3 while this is set and the stopped session has no pending frames.
     */
    public boolean talkPending = false;
    /**
     * Recorded by the popup's requests: the channel played, the channel whose stream type was sent,
     * the day/night switch.
     */
    public int playChannel = 0;
    public int streamTypeChannel = 0;
    public boolean dayNightAutoFocus = false;
    /** Reopens the last connection with the same arguments (connectByIp or connectServer). */
    public Runnable lastConnect = null;

    /**
     * Plain per-channel record. The constructor takes locked before hidden, which is not the field
     * order, so match argument positions with care.
     */
    public class ChannelConfig {
        public boolean active;
        public boolean enabled;
        public boolean hidden;
        public boolean locked;
        public int count;
        public int index;
        public int level;
        public ChannelId config = ChannelId.empty();
        public int size;
        public int type;

        public ChannelConfig(
                int index,
                boolean enabled,
                int type,
                int size,
                int count,
                boolean active,
                int level,
                ChannelId config,
                boolean locked,
                boolean hidden
        ) {
            this.index = index;
            this.enabled = enabled;
            this.type = type;
            this.size = size;
            this.count = count;
            this.active = active;
            this.level = level;
            // Rebuilt through ChannelId.fromValue from the argument's getValue(). A null config
            // throws NullPointerException here, replacing the empty() default set by the field's
            // initialiser.
            this.config = ChannelId.fromValue(config.getValue());
            this.hidden = hidden;
            this.locked = locked;
        }
    }

    /**
     * Passed inside a WeakReference to requestBinding, requestUnbinding and shareDevice.
     */
    public interface BindingCallback {
        void onResult(int code, boolean success);

        void onResultWithMessage(int code, boolean success, String message);

        void onMessage(int code, String message);
    }

    /**
     * Passed inside a WeakReference to requestVerifyCode.
     */
    public interface VerifyCodeCallback {
        void onVerifyResult(int code, String message);
    }

    /**
     * Passed inside a WeakReference to queryDevice.
     */
    public interface QueryCallback {
        void onQueryResult(int code, String result);
    }

    /**
     * Registered and unregistered inside a WeakReference by registerTextListener and
     * unregisterTextListener.
     */
    public interface TextListener {
        void onTextReceived(String text);

        void onTextFailed(String text);
    }

    // Connect Handling
    public boolean connectServer(int type, String ip, String addr, int port, long timeout) {
        // A zero timeout returns false before anything changes: lastConnect, the server type and
        // the current connection all stay as they were.
        if (timeout == 0) {
            return false;
        }
        // The lambda captures all five arguments. reconnect runs it, and running it stores a new
        // lambda with the same arguments.
        lastConnect = () -> connectServer(type, ip, addr, port, timeout);
        m_iServerType = type;
        // Under connectLock the old connection is closed before the new one is made. While the
        // lock is held, destroy and reset skip their own close.
        connectLock.lock();
        if (currentConn != null) {
            currentConn.close();
            currentConn = null;
        }
        // Stored in currentConn before connectById runs, so any data this connection reports
        // during the connect is treated as coming from the current connection.
        NetConnection connection = currentConn = new P2pConnection(this, timeout);
        deviceName = ip;
        // Success means connectById returned 0. deviceName is already set to ip even when the
        // connect fails.
        boolean result = connection.connectById(ip, addr, port) == 0;
        connectLock.unlock();
        return result;
    }

    public boolean connectByIp(int type, String domain, int cmdPort, int dataPort, boolean useAlt, String altDomain) {
        // Stored before connecting, so reconnect can retry a connect that failed with the same
        // domain, ports and alternate host.
        lastConnect = () -> connectByIp(type, domain, cmdPort, dataPort, useAlt, altDomain);
        m_iServerType = type;
        connectLock.lock();
        if (currentConn != null) {
            currentConn.close();
            currentConn = null;
        }
        // m_lastActiveTime records when this connect attempt started.
        m_lastActiveTime = System.currentTimeMillis();

        NetConnection connection = new NetConnection(this, 0L);
        currentConn = connection;
        deviceName = domain;
        m_iVideoPort = dataPort;
        m_iAudioPort = cmdPort;
        // Type 4 devices connect on the command port, the others on the data port
        String port = m_iServerType == 4 ? Integer.toString(cmdPort) : Integer.toString(dataPort);
        boolean result;
        // useAlt only changes the host to altDomain; the port is chosen the same way. Example:
        // server type 4 with cmdPort 9000 and dataPort 8000 connects to port "9000", any other
        // type to "8000".
        if (useAlt) {
            result = connection.connect(altDomain, port);
        } else {
            result = connection.connect(domain, port);
        }

        connectLock.unlock();
        return result;
    }

    public void setSupportAudio(boolean state) {
        supportAudio = state;
    }

    public void startAudioCapture() {
        // Create Audio Record Thread
        Thread record = new Thread(new Runnable() {
            @Override
            public void run() {
                captureLoop();
            }
        }, "Audio Capture Thread");
        record.start();
    }

    public void setSupportDefense(boolean state) {
        supportDefense = state;
    }

    public void captureLoop() {
        // recordLock keeps createAudioRecord from replacing audioRecord while it is used. The
        // finally releases the lock on both the success path and the IllegalStateException path.
        recordLock.lock();
        if (audioRecord == null) {
            recordLock.unlock();
            return;
        }

        try {
            audioRecord.startRecording();
        } catch (IllegalStateException e) {
            Log.e("ServerBase", "An error occurred", e);
            // If startRecording fails, audioRunning keeps its old value and the recorder is not
            // released here.
            return;
        } finally {
            recordLock.unlock();
        }
        // Set only after recording has started. stopAudioCapture clears it, and the loop then ends
        // after its current pass.
        audioRunning = true;

        captureBuffer = new byte[captureBufferSize];

        // Each read asks for 320 16-bit samples: 40 ms at 8000 Hz, or 20 ms at the 16000 Hz used
        // for server type 5. The blocking read paces the loop.
        short[] buffer = new short[minBufferSize];
        // 640 zero bytes, sent in place of microphone data for server types 10 and 11 while
        // aecMode is off.
        byte[] silence = new byte[640];
        while (audioRunning) {
            int serverType = m_iServerType;
            // Server types 7 and 10 read raw bytes into captureBuffer. Every other type reads
            // 16-bit samples and converts them before sending.
            if (serverType != 7 && serverType != 10) {
                recordLock.lock();
                int bufferReadResult;
                // The recorder is read under recordLock because createAudioRecord or the end of
                // this loop may release or replace it. A null recorder counts as a read of 0
                // samples.
                if (audioRecord != null) {
                    bufferReadResult = audioRecord.read(buffer, 0, 320);
                } else {
                    bufferReadResult = 0;
                }
                recordLock.unlock();
                // A negative result is an AudioRecord error code. The pass is skipped with no
                // sleep, and the next read is tried at once.
                if (bufferReadResult < 0) {
                    continue;
                }

                // The read above runs whether or not aecMode is set, so the microphone keeps being
                // read even when none of its data is sent.
                if (aecMode) {
                    // Sound Level Event
                    double decibel = 0;
                    // The level is computed only for a non-empty read, because computeShortLevel
                    // divides by the count. With 0 samples it stays 0, and a packet with an empty
                    // body is still sent.
                    if (bufferReadResult > 0) {
                        decibel = computeShortLevel(buffer, bufferReadResult);
                    }

                    if (levelSink != null) {
                        // false marks a capture level. playAudioData reports playback levels with
                        // true.
                        levelSink.onAudioLevel(decibel, false);
                    }

                    byte[] output;
                    // Type 5 is sent through toPcm8Bytes as one byte per kept sample. Other types
                    // are sent as little-endian 16-bit PCM.
                    if (m_iServerType == 5) {
                        output = toPcm8Bytes(buffer, bufferReadResult);
                    } else {
                        output = toByteArray(buffer, bufferReadResult);
                    }

                    // Send Audio Data
                    processAudioBlock(output, output.length, talkMode, packetSize);
                } else {
                    // With aecMode off, server type 11 sends 640 zero bytes on every pass, paced
                    // by the read. Other types wait 10 ms after the read.
                    if (m_iServerType == 11) {
                        processAudioBlock(silence, 640, talkMode, packetSize);
                    } else {
                        SystemClock.sleep(10);
                    }
                }
            } else {
                recordLock.lock();
                int bufferReadResult;
                if (audioRecord != null) {
                    // Up to 640 bytes, which is 320 samples of 16-bit PCM.
                    bufferReadResult = audioRecord.read(captureBuffer, 0, 640);
                } else {
                    bufferReadResult = 0;
                }
                recordLock.unlock();
                if (bufferReadResult < 0) {
                    continue;
                }

                if (aecMode) {
                    // Sound Level Event
                    double decibel = computeLevel(captureBuffer, bufferReadResult);
                    if (levelSink != null) {
                        levelSink.onAudioLevel(decibel, false);
                    }

                    // Send Audio Data
                    processAudioBlock(captureBuffer, bufferReadResult, talkMode, packetSize);
                } else {
                    if (m_iServerType == 10) {
                        processAudioBlock(silence, 640, talkMode, packetSize);
                    } else {
                        SystemClock.sleep(10);
                    }
                }
            }
        }

        // After the loop the recorder is released and set to null under recordLock, so the next
        // capture needs initAudioRecorder again.
        recordLock.lock();
        if (audioRecord != null) {
            try {
                audioRecord.release();
            } catch (IllegalStateException ignored) {
            }
            audioRecord = null;
        }
        recordLock.unlock();
    }

    public void setSupportPlayback(boolean state) {
        supportPlayback = state;
    }

    public void createMessageTimer() {
        // Each call makes a new Timer thread and task and overwrites both fields. The first
        // keep-alive goes out after 6 s, then one every 6 s.
        messageTimer = new Timer("createMessageTimer");
        messageTask = new TimerTask() {
            @Override
            public void run() {
                sendKeepAlive();
            }
        };
        messageTimer.schedule(messageTask, 6000, 6000);
    }

    public boolean containsDate(String date) {
        // Linear scan using equals; a null date matches nothing.
        int size = dateList.size();
        for (int i = 0; i < size; i++) {
            if (dateList.get(i).equals(date)) {
                return true;
            }
        }
        return false;
    }

    public void setSupportPeopleCount(boolean state) {
        supportPeopleCount = state;
    }

    public void createNoiseReducer() {
        // Any earlier reducer is destroyed first, so repeated calls leave only one instance.
        if (noiseReducer != null) {
            noiseReducer.destroyNoiseReducation();
            noiseReducer = null;
        }
        noiseReducer = new H264Decode(true);
        noiseReducer.createNoiseReducation();
    }

    public void setSupportPtz(boolean state) {
        supportPtz = state;
    }

    public int getLastStatus() {
        return lastStatus;
    }

    public long getFrameBytes() {
        return frameBytes;
    }

    public void setTalkEnabled(boolean state) {
        talkEnabled = state;
    }

    public void destroyNoiseReducer() {
        if (noiseReducer != null) {
            noiseReducer.destroyNoiseReducation();
            noiseReducer = null;
        }
    }

    public void removeServerListener(ServerListener listener) {
        // Null listeners and listeners not in the list are ignored.
        if (listener != null && serverListeners.contains(listener)) {
            serverListeners.remove(listener);
        }
    }

    public void setAlarmHandler(AlarmHandler handler) {
        alarmHandler = handler;
    }

    public boolean isThermalChannel(int channel) {
        return supportThermal;
    }

    public void removeChannelListener(ChannelListener listener) {
        if (listener != null && channelListeners.contains(listener)) {
            channelListeners.remove(listener);
        }
    }

    public void setAecMode(boolean mode) {
        // aecMode changes at once, so captureLoop and playAudioData use the new value on their
        // next pass.
        aecMode = mode;
        // The secondary sender gets the new mode only when the recorder was built without AEC, and
        // only while recording or paused is set.
        if (!aecEnabled) {
            audioSendLock.lock();
            if (secondaryAudioSender != null && (recording || paused)) {
                secondaryAudioSender.setAecEnabled(mode);
            }
            audioSendLock.unlock();
        }
    }

    public void removeXmlListener(XmlMessageListener listener) {
        if (listener != null) {
            if (xmlListeners != null) {
                // Walks the list backwards comparing by identity; the removal itself goes through
                // List.remove, which matches with equals.
                for (int i = xmlListeners.size() - 1; i >= 0; i--) {
                    if (listener == xmlListeners.get(i)) {
                        xmlListeners.remove(listener);
                    }
                }
            }
        }
    }

    public long getSendTime() {
        return sendTime;
    }

    public long getSentBytes() {
        return sentBytes;
    }

    public int getQualityLevel() {
        return qualityLevel;
    }

    public long getLastRecvTime() {
        return lastRecvTime;
    }

    public void setMaxChannelCount(int count) {
        maxChannelCount = count;
    }

    public int getServerType() {
        return m_iServerType;
    }

    public void stopTalkSession() {
        // Marks the session stopped and closing but leaves it in recordingSession, so getTalkState
        // can still return 2 while frames are pending.
        TalkSession session = recordingSession;
        if (session != null) {
            session.stopped = true;
            session.closing = true;
        }
    }

    public long getVideoBytes() {
        return videoBytes;
    }

    public void setServerHandler(ServerHandler handler) {
        serverHandler = handler;
    }

    public void stopAudioSender(boolean primary) {
        // Holding audioSendLock keeps playAudioData from writing to a sender while it is being
        // released.
        audioSendLock.lock();
        if (primary) {
            if (primaryAudioSender != null) {
                primaryAudioSender.release();
                primaryAudioSender = null;
            }
        } else {
            if (secondaryAudioSender != null) {
                secondaryAudioSender.release();
                secondaryAudioSender = null;
            }
        }
        audioSendLock.unlock();
    }

    public void setIpAddress(String addr) {
        m_strDevIP = addr;
    }

    public void stopAudioCapture() {
        audioRunning = false;
    }

    public boolean isDeviceOnline() {
        return deviceOnline;
    }

    public void setFuHanDevice(boolean isFuHan) {
        fuHanDevice = isFuHan;
    }

    public boolean isSmartEventSupported() {
        return supportSmartEvent;
    }

    public void setBackupHandler(BackupHandler handler) {
        backupHandler = handler;
    }

    public String buildDefenseXml(DefenseConfig defense) {
        // Each node becomes one item, with its id in braces and its attributes as nested items.
        // Example: id abc, nodeType t and attributes a and b give <item id="{abc}"><nodeType
        // type="nodeType">t</nodeType><defenseAttrs
        // type="list"><item>a</item><item>b</item></defenseAttrs></item>.
        String ruleXml = "", actions = "";
        if (defense.defenseNodes != null) {
            for (DefenseConfig.Node rule : defense.defenseNodes) {
                actions = "";
                // Each attribute is cast to String; an element of any other type throws
                // ClassCastException.
                for (Object action : rule.defenseAttrs) {
                    actions += String.format("<item>%s</item>", (String) action);
                }
                ruleXml += String.format("<item id=\"{%s}\"><nodeType type=\"nodeType\">%s</nodeType><defenseAttrs type=\"list\">%s</defenseAttrs></item>",
                        rule.id,
                        rule.nodeType,
                        actions
                );
            }
        }
        // A null node list adds nothing. ruleXml is emptied so the remote nodes start a fresh
        // string.
        String output = ruleXml;
        ruleXml = "";
        if (defense.remoteNodes != null) {
            for (DefenseConfig.Node rule : defense.remoteNodes) {
                actions = "";
                for (Object action : rule.defenseAttrs) {
                    actions += String.format("<item>%s</item>", (String) action);
                }
                ruleXml += String.format("<item id=\"{%s}\"><nodeType type=\"nodeType\">%s</nodeType><defenseAttrs type=\"list\">%s</defenseAttrs></item>",
                        rule.id,
                        rule.nodeType,
                        actions
                );
            }
        }
        String other = ruleXml;
        // Booleans become the text true or false, inputSourceSensor is also wrapped in braces, and
        // defense nodes come before remote nodes inside defenseSwitchParam.
        return String.format(
                "<defenseSwitch>%s</defenseSwitch>" +
                        "<remoteSwitch>%s</remoteSwitch>" +
                        "<sensorSwitch>%s</sensorSwitch>" +
                        "<inputSourceSensor>{%s}</inputSourceSensor>" +
                        "<defenseSwitchParam type=\"list\">%s%s</defenseSwitchParam>"
                ,
                defense.defenseSwitch ? "true" : "false",
                defense.remoteSwitch ? "true" : "false",
                defense.sensorSwitch ? "true" : "false",
                defense.inputSourceSensor,
                output, other
        );
    }

    public void setLastFrameTime(long time) {
        lastFrameTime = time;
    }

    public void setNotifier(ServerNotifier notify) {
        Log.i("ChannelInfoActivity-->", "setInterface iNotify = " + notify);
        notifier = notify;
    }

    public long getChannelRxTotal() {
        return channelRxTotal;
    }

    public void reportStatus(String message, int code) {
        ServerManager.INSTANCE.reportStatus(message, code);
    }

    public long getAudioBytes() {
        return audioBytes;
    }

    public void setPushHandler(PushHandler handler) {
        pushHandler = handler;
    }

    public boolean isTalkSupported() {
        return supportTalk;
    }

    public int getBytesWritten() {
        return bytesWritten;
    }

    public void setRecvTime(long time) {
        recvTime = time;
    }

    /**
     * Packet layout: a PacketHeader, then itemCount PacketItems, then the item bodies back to back
     * in the same order. Null, empty or out-of-range input leaves channelEntries and channelGroups
     * untouched.
     */
    public void parseChannelInfo(byte[] data, int length) {
        if (data != null && length > 0) {
            // length must fit inside data and cover at least a whole header.
            if (length > data.length || length < PacketHeader.headerSize()) {
                return;
            }
            PacketHeader header = StructParser.parsePacketHeader(data, 0);
            if (header.itemCount <= 0) {
                return;
            }
            int offset = PacketHeader.headerSize();
            // Rejects an item count that the bytes after the header could not hold as item
            // entries. At most (length - headerSize) / itemSize items are allowed.
            if (header.itemCount > (length - offset) / PacketItem.itemSize()) {
                return;
            }
            // The old entries and groups are dropped only here, after every check has passed.
            channelEntries.clear();
            channelGroups.clear();
            // payload holds every body back to back: all bytes after the item table.
            byte[] payload = new byte[length - offset - header.itemCount * PacketItem.itemSize()];
            ByteUtils.copyFrom(data, payload, header.itemCount * PacketItem.itemSize() + offset);
            int remaining = payload.length;
            for (int i = 0; i < header.itemCount; i++) {
                // Item entries are read from data at offset, which moves one entry per pass. The
                // matching body is always at the start of payload.
                PacketItem item = StructParser.parseItemHeader(data, offset);
                // A negative or oversized length stops the loop, and items already parsed stay in
                // the lists. Example: bodies of 10, 20 and 30 bytes leave remaining at 60, then
                // 50, 30 and 0 as each is taken.
                if (item.length < 0 || item.length > remaining) {
                    break;
                }
                // last is true only for the final item. For server type 7 it reaches
                // handleMediaCommand as the last argument.
                parseChannelItem(item.commandId, payload, item.length, item.count, i == header.itemCount - 1);
                // Drop the consumed item from the front of the payload
                ByteUtils.copyFrom(payload, payload, item.length);
                remaining -= item.length;
                offset += PacketItem.itemSize();
            }
        }
    }

    public void startAudioSender(boolean useHardware, boolean primary, int volume) {
        // An existing sender is kept, so a second call with another volume or hardware flag
        // changes nothing. The first init argument is true only for the secondary sender.
        audioSendLock.lock();
        if (primary) {
            if (primaryAudioSender == null) {
                primaryAudioSender = new AudioPlayer();
                primaryAudioSender.init(false, useHardware, volume);
            }
        } else {
            if (secondaryAudioSender == null) {
                secondaryAudioSender = new AudioPlayer();
                secondaryAudioSender.init(true, useHardware, volume);
            }
        }
        audioSendLock.unlock();
    }

    public void requestLiveStream(int command, int channel, boolean mainStream, int width, int height, int frameRate,
            boolean audio, int quality) {
        requestStream(command, channel, mainStream, width, height, frameRate, audio, quality, false, false);
    }

    public void setSupportRecord(boolean state) {
        supportRecord = state;
    }

    public void setSupportChannelGroup(boolean state) {
        supportChannelGroup = state;
    }

    public void initDefaultAudioRecorder() {
        initAudioRecorder(AecType.DEFAULT);
    }

    public void requestStream(int command, int channel, boolean mainStream, int width, int height, int frameRate,
            boolean audio, int quality, boolean playback, boolean forced) {
        // Created on first use. ConcurrentHashMap lets other threads read it while this method
        // writes.
        if (channelStreamStates == null) {
            channelStreamStates = new ConcurrentHashMap<>();
        }
        // Commands 1282, 2051 and 2307 record the channel as TRUE; any other command records
        // FALSE. Each call overwrites the channel's earlier value.
        if (command != 1282 && command != 2051 && command != 2307) {
            channelStreamStates.put(channel, Boolean.FALSE);
        } else {
            channelStreamStates.put(channel, Boolean.TRUE);
        }
    }

    public void setReceiveBytes(long bytes) {
        // The old total moves to prevReceiveBytes first. Example: calls with 1000 then 1500 leave
        // prevReceiveBytes 1000 and receiveBytes 1500.
        saveReceiveBytes();
        receiveBytes = bytes;
    }

    public void setSupportCloudUpgrade(boolean state) {
        supportCloudUpgrade = state;
    }

    public void initAudioRecorder(AecType type) {
        // Only AecType.HARDWARE asks for the AEC source. Any other value, including DEFAULT,
        // builds a plain recorder.
        if (type == AecType.HARDWARE) {
            createAudioRecord(true);
        } else {
            createAudioRecord(false);
        }
    }

    public void setLastSendTime(long time) {
        lastSendTime = time;
    }

    public void setSupportSnapshot(boolean state) {
        supportSnapshot = state;
    }

    /**
     * Builds a mono 16-bit recorder at 16000 Hz for type 5 and at 8000 Hz otherwise.
     */
    public final void createAudioRecord(boolean aec) {
        int sampleRate = m_iServerType == 5 ? 16000 : sampleRateInHz;
        // getMinBufferSize returns a size in bytes for these settings, and the value goes to the
        // AudioRecord constructor below.
        minBufferSize = AudioRecord.getMinBufferSize(sampleRate, channelConfiguration, audioEncoding);
        AppLogger.info("ServerBase",
                "initAudioRecorder aecEnable = " + aec + ",m_iServerType = " + m_iServerType + ", m_bFuHanDevice = " + fuHanDevice
                + ", channelConfiguration = " + channelConfiguration);
        int source = MediaRecorder.AudioSource.VOICE_COMMUNICATION;
        if (m_iServerType == 7 || fuHanDevice) {
            // Round the buffer up to a multiple of 640 bytes
            if (minBufferSize % 640 != 0) {
                // Example: 1000 gives 1000 % 640 = 360, so 280 is added and the size becomes 1280.
                minBufferSize = minBufferSize + (640 - minBufferSize % 640);
            }
        }
        aecMode = aec;
        recordLock.lock();
        // VOICE_COMMUNICATION is kept only when AEC is asked for, Bluetooth SCO is off and the
        // route manager's AEC mode is OFF; otherwise the MIC source is used.
        if (!aec || AudioRouteManager.INSTANCE.isBluetoothScoOn() || AudioRouteManager.INSTANCE.getAecMode() != AecMode.OFF) {
            source = MediaRecorder.AudioSource.MIC;
        }
        // The previous recorder is released before it is replaced. recordLock keeps captureLoop
        // from reading it in between.
        if (audioRecord != null) {
            audioRecord.release();
        }
        audioRecord = new AudioRecord(source, sampleRate, channelConfiguration, audioEncoding, minBufferSize);
        // Records whether this recorder was built for AEC; setAecMode and playAudioData both check
        // it.
        aecEnabled = aec;
        recordLock.unlock();
    }

    public void setSupportSmartEvent(boolean state) {
        supportSmartEvent = state;
    }

    public void setSupportTalk(boolean state) {
        supportTalk = state;
    }

    public void setSupportPir(boolean state) {
        supportPir = state;
    }

    public void setStreamPaused(boolean state) {
        streamPaused = state;
    }

    public void setPlaybackVolume(int volume) {
        playbackVolume = volume;
    }

    public void setAutoReconnect(boolean state) {
        autoReconnect = state;
    }

    public void setSupportFisheye(boolean state) {
        supportFisheye = state;
    }

    public TalkSession getRecordingSession() {
        return recordingSession;
    }

    public void setSupportMainStream(boolean state) {
        supportMainStream = state;
    }

    public StreamInfo getStreamInfo(boolean mainStream) {
        return ServerManager.INSTANCE.getStreamInfo(this, mainStream);
    }

    public void notifyRefresh() {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    public void saveReceiveBytes() {
        prevReceiveBytes = receiveBytes;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public ArrayList<String> getDateList() {
        // Lists every day from the first of last month to the last day of this month, finds today
        // in that list, then keeps up to 30 consecutive days ending today.
        SimpleDateFormat format = DateUtils.getDateFormat("yyyy-MM-dd");
        String today = format.format(new Date());
        ArrayList<String> dates = new ArrayList<>();
        Date now = new Date();
        Date day = getFirstDayOfLastMonth(now);
        Date end = getLastDayOfMonth(now);
        for (; !day.after(end); day = getNextDay(day)) {
            dates.add(format.format(day));
        }
        int first = 0;
        int todayIndex = 0;
        // Finds today's index in the list. If today is missing, the index falls back to 0.
        while (true) {
            if (todayIndex >= dates.size()) {
                todayIndex = 0;
                break;
            }
            if (dates.get(todayIndex).equals(today)) {
                break;
            }
            todayIndex++;
        }
        // Keep at most the last 30 days up to today
        int remaining = 30;
        // The 30th step down sets first to todayIndex - 29. Example: on 10 March in a non-leap
        // year the list starts at 1 February, today is index 37, first is 8, and 9 February to 10
        // March are kept. With todayIndex of 29 or less, first stays 0.
        for (int i = todayIndex; i >= 0; i--) {
            if (--remaining <= 0) {
                first = i;
                break;
            }
        }
        // Appends to dateList without clearing it, so each call adds the same days again.
        for (; first <= todayIndex; first++) {
            dateList.add(dates.get(first));
        }
        return dateList;
    }

    public void notifyOnlineChanged(boolean online) {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onOnlineChanged(online);
            }
        }
    }

    public void saveSentBytes() {
        prevSendBytes = sentBytes;
    }

    public byte[] getVideoBuffer() {
        return videoBuffer;
    }

    public void notifyDeviceState(ServerMessages.DeviceState state) {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onDeviceState(state);
            }
        }
    }

    public void setStreamStartTime(long time) {
        streamStartTime = time;
    }

    public void destroy() {
        notifier = null;
        stopAudioSender(true);
        stopAudioSender(false);
        stopAudioCapture();
        // The message timer is cancelled under timerLock; the check timer below is cancelled
        // without a lock.
        timerLock.lock();
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer = null;
        }
        if (messageTask != null) {
            messageTask.cancel();
            messageTask = null;
        }
        timerLock.unlock();
        if (checkConnectTimer != null) {
            checkConnectTimer.cancel();
            checkConnectTimer = null;
        }
        if (checkConnectTask != null) {
            checkConnectTask.cancel();
            checkConnectTask = null;
        }
        m_packetCount = 0;
        // isLocked is true while any thread holds connectLock, including during a connect; in that
        // case currentConn is left open here.
        if (!connectLock.isLocked()) {
            connectLock.lock();
            if (currentConn != null) {
                currentConn.close();
                currentConn = null;
            }
            connectLock.unlock();
        }
        // Every NetConnection in connList is closed, but the list keeps its entries.
        if (connList != null) {
            for (int i = 0; i < connList.size(); i++) {
                NetConnection connection = connList.get(i);
                if (connection != null) {
                    connection.close();
                }
            }
        }
        // releaseResources runs before the buffers are dropped.
        releaseResources();
        // With videoBuffer null, later onDataReceived calls return at once and needMoreIn returns
        // false, so this object no longer parses data.
        videoBuffer = null;
        audioBuffer = null;
        ttsBuffer = null;
        m_yuvForAudio = null;
        bytesWritten = 0;
        readOffset = 0;
        m_bIsAllowConnect = false;
        // xmlListeners is static, so this empties it for every connection, not only this one.
        xmlListeners.clear();
        System.gc();
    }

    public void addServerListener(ServerListener listener) {
        if (listener != null && !serverListeners.contains(listener)) {
            serverListeners.add(listener);
        }
    }

    public void notifyDeviceName(String name) {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onDeviceName(name);
            }
        }
    }

    /**
     * Runs the same teardown as destroy but keeps the object usable: buffers are zero-filled
     * instead of dropped, and listeners, notifier, lastConnect and connList stay as they are.
     */
    public void reset() {
        stopAudioSender(true);
        stopAudioSender(false);
        stopAudioCapture();
        timerLock.lock();
        if (messageTimer != null) {
            messageTimer.cancel();
            messageTimer = null;
        }
        if (messageTask != null) {
            messageTask.cancel();
            messageTask = null;
        }
        timerLock.unlock();
        if (checkConnectTimer != null) {
            checkConnectTimer.cancel();
            checkConnectTimer = null;
        }
        if (checkConnectTask != null) {
            checkConnectTask.cancel();
            checkConnectTask = null;
        }
        m_packetCount = 0;
        if (!connectLock.isLocked()) {
            connectLock.lock();
            if (currentConn != null) {
                currentConn.close();
                currentConn = null;
            }
            connectLock.unlock();
        }
        // Buffers are zero-filled in place. videoBuffer keeps any size it grew to, and bufferLimit
        // still matches it.
        if (videoBuffer != null) {
            Arrays.fill(videoBuffer, (byte) 0);
        }
        if (m_yuvForAudio != null) {
            Arrays.fill(m_yuvForAudio, (byte) 0);
        }
        if (audioBuffer != null) {
            Arrays.fill(audioBuffer, (byte) 0);
        }
        if (ttsBuffer != null) {
            Arrays.fill(ttsBuffer, (byte) 0);
        }
        // Restores these flags to their field defaults, with autoReconnect and supportMainStream
        // true and the rest false. Flags such as supportDefense, supportThermal and supportPir
        // keep their values.
        fuHanDevice = false;
        supportAudio = false;
        autoReconnect = true;
        reconnectCount = 0;
        supportTalk = false;
        supportPtz = false;
        supportPlayback = false;
        supportAlarm = false;
        supportRecord = false;
        supportSnapshot = false;
        supportFisheye = false;
        supportSmartEvent = false;
        supportCloudUpgrade = false;
        supportMainStream = true;
        bytesWritten = 0;
        readOffset = 0;
        m_bIsAllowConnect = false;
        recordingSession = null;
        // pendingLock is held so the list is not emptied while another thread holding the lock is
        // using it.
        pendingLock.lock();
        if (pendingItems != null) {
            pendingItems.clear();
        }
        pendingLock.unlock();
    }

    public long getLastPingTime() {
        return lastPingTime;
    }

    public void notifyServerFrame(ServerConnection server, StreamInfo info, int value) {
        // frameListeners is static, so every connection's frames reach the same listeners; the
        // server argument tells them which connection sent the frame.
        for (FrameListener listener : frameListeners) {
            if (listener != null) {
                listener.onServerFrame(server, info, value);
            }
        }
    }

    public void addFrameListener(FrameListener listener) {
        if (listener != null && !frameListeners.contains(listener)) {
            frameListeners.add(listener);
        }
    }

    public void notifyFrame(StreamInfo info, int value) {
        for (FrameListener listener : frameListeners) {
            if (listener != null) {
                listener.onFrame(info, value);
            }
        }
    }

    public void setFrameBytes(long bytes) {
        frameBytes = bytes;
    }

    public boolean isFaceMatchSupported() {
        return supportFaceMatch;
    }

    public int getTalkState() {
        // recordingSession is read once into a local, so a concurrent reset cannot set it to null
        // between the checks.
        TalkSession session = recordingSession;
        if (session == null) {
            return 0;
        }
        // Codes: 1 while the session runs; 2 once it is stopped with frames still pending; 3 when
        // it is stopped and empty but talkPending is set; otherwise 0.
        if (!session.stopped) {
            return 1;
        }
        if (session.pendingFrames.size() > 0) {
            return 2;
        }
        if (talkPending) {
            return 3;
        }
        return 0;
    }

    public void notifyMessage(String message) {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onMessage(message);
            }
        }
    }

    public boolean isVehicleSupported() {
        return supportVehicle;
    }

    public long getLastFrameTime() {
        return lastFrameTime;
    }

    public void notifyError(String message) {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onError(message);
            }
        }
    }

    public void setCaptureHandler(CaptureHandler handler) {
        captureHandler = handler;
    }

    public void addChannelListener(ChannelListener listener) {
        if (listener != null && !channelListeners.contains(listener)) {
            channelListeners.add(listener);
        }
    }

    public int getErrorCount() {
        return errorCount;
    }

    /**
     * Callback Packet Data
     *
     * @param data Data Bytes
     * @param size Length Value
     */
    public void onDataReceived(NetConnection source, byte[] data, int size) {
        // Counted before any check, so even empty callbacks count as activity for the 30-second
        // check timer.
        m_packetCount++;
        if (size <= 0 || source == null) {
            return;
        }

        // After destroy the buffers are null and any incoming data is ignored.
        if (videoBuffer == null) {
            return;
        }

        // For currentConn, readOffset and bytesWritten track the bytes in videoBuffer, and
        // needMoreIn reads packets from that span.
        if (source == currentConn) {
            bytesWritten += size;
            // Compaction runs only once the write position reaches bufferLimit.
            if (bytesWritten >= bufferLimit) {
                int unread = bytesWritten - readOffset;
                // When unread equals bufferLimit, there are no consumed bytes to drop, so the
                // buffer grows by maxBufferSize instead.
                if (unread == bufferLimit) {
                    // Buffer is full of unread data: grow it
                    byte[] bytes = new byte[bufferLimit];
                    System.arraycopy(videoBuffer, readOffset, bytes, 0, bufferLimit);
                    videoBuffer = new byte[bufferLimit + maxBufferSize];
                    System.arraycopy(bytes, readOffset, videoBuffer, 0, bufferLimit);

                    // bufferLimit follows the new length: 51200 becomes 102400 after one growth.
                    bufferLimit += maxBufferSize;
                } else {
                    // Move the unread data to the start of the buffer
                    System.arraycopy(videoBuffer, readOffset, videoBuffer, 0, unread);
                    // Example: bufferLimit 51200, readOffset 50000 and bytesWritten 51300 give
                    // unread 1300. Those bytes move to index 0 and writing continues at 1300.
                    readOffset = 0;
                    bytesWritten = unread;
                }
            }

            // Parses as many complete messages as are buffered. Type 4 uses needMoreOut and all
            // other types use needMoreIn. needMoreOut returns false in this class, so its loop ends
            // after its first call.
            if (m_iServerType != 4) {
                while (needMoreIn(source)) ;
            } else {
                while (needMoreOut(source)) ;
            }

        } else {
            // Other connections keep the bytes in their own buffer, 100 bytes at first. When the
            // new data would pass its end, this shifts the unread bytes to the front and appends,
            // growing the buffer first when both do not fit.
            if (source.getWriteOffset() + size > source.getBuffer().length) {
                int unread = source.getWriteOffset() - source.getReadOffset();
                if (unread + size > source.getBuffer().length) {
                    // Only this thread takes bytes from the buffer, so no wait would make room.
                    source.setBuffer(Arrays.copyOf(source.getBuffer(), unread + size));
                }
                byte[] tempData = new byte[unread];
                System.arraycopy(source.getBuffer(), source.getReadOffset(), tempData, 0, unread);
                System.arraycopy(tempData, 0, source.getBuffer(), 0, unread);
                source.setReadOffset(0);
                source.setWriteOffset(unread);
                // After the shift, the new data goes right after the unread bytes. Example: a
                // 100-byte buffer with read offset 60, write offset 90 and 30 new bytes: the 30
                // unread bytes move to 0..29 and the new bytes fill 30..59.
                System.arraycopy(data, 0, source.getBuffer(), source.getWriteOffset(), size);
                source.setWriteOffset(source.getWriteOffset() + size);
            } else {
                System.arraycopy(data, 0, source.getBuffer(), source.getWriteOffset(), size);
                source.setWriteOffset(source.getWriteOffset() + size);
            }

            while (needMoreIn(source)) ;
        }
    }

    public void notifyConnected() {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onConnected();
            }
        }
    }

    public void setSupportAlarm(boolean state) {
        supportAlarm = state;
    }

    public void addXmlListener(XmlMessageListener listener) {
        if (listener != null) {
            // A listener already in the list is not added again.
            if (xmlListeners != null && !xmlListeners.contains(listener)) {
                xmlListeners.add(listener);
            }
        }
    }

    public long getRecvTime() {
        return recvTime;
    }

    public boolean sendString(String message) {
        // currentConn is read once into a local, so a connect or destroy that replaces it cannot
        // set it to null between the check and the call. With no connection, nothing is sent and
        // false is returned.
        NetConnection connection = currentConn;
        if (connection != null) {
            return connection.sendString(message);
        }
        return false;
    }

    public void setSendTime(long time) {
        sendTime = time;
    }

    public int getMaxChannelCount() {
        return maxChannelCount;
    }

    public final Date getLastDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Moves forward one month, then back by that date's day of month, which lands on the last
        // day of the original month. Example: 31 January becomes 28 February (non-leap) and then
        // 31 January; 15 March becomes 15 April and then 31 March.
        calendar.add(Calendar.MONTH, 1);
        calendar.add(Calendar.DAY_OF_MONTH, -calendar.get(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public boolean sendData(byte[] data, int length) {
        NetConnection connection = currentConn;
        if (connection != null) {
            return connection.sendData(data, length);
        }
        return false;
    }

    /** Packet type cmd with two items: the name and the XML (UTF-8). */
    public boolean sendXmlCommand(int cmd, String name, String xml) {
        // cmd is used as both the packet type and the item command id. A null name or xml throws
        // NullPointerException.
        return sendItems(cmd, cmd, name.getBytes(StandardCharsets.UTF_8), xml.getBytes(StandardCharsets.UTF_8));
    }

    /** channel is 0-based; the device answers with packet type 5 (colour ranges). */
    public boolean sendConfigCommand(int channel, int a, int b) {
        // The body is 12 bytes: channel, a and b, each a big-endian int.
        return sendItems(4, 4, ints(channel, a, b));
    }

    public boolean sendPtzCommand(int cmd, int param) {
        // 8-byte body: cmd, then param.
        return sendItems(6, 6, ints(cmd, param));
    }

    public boolean sendPtzControl(int cmd, int speed, int channel, int type) {
        // 16-byte body, with the four ints in argument order.
        return sendItems(7, 7, ints(cmd, speed, channel, type));
    }

    public boolean sendPacket(byte[] data, int len) {
        return sendData(data, len);
    }

    /** The device answers with the channel's 4160 (video parameters) and 4152 (lens) XML. */
    public boolean setPlayChannel(int channel) {
        // The channel is recorded even when no connection exists and the send returns false.
        playChannel = channel;
        return sendItems(1, 1, ints(channel));
    }

    public boolean setStreamType(int channel) {
        streamTypeChannel = channel;
        return sendItems(2, 2, ints(channel));
    }

    public void setDayNightAutoFocus(boolean auto) {
        dayNightAutoFocus = auto;
    }

    /** Sends one packet: the header, one item (commandId) per body, then the bodies. */
    private boolean sendItems(int packetType, int commandId, byte[]... bodies) {
        byte[] packet = packet(packetType, commandId, bodies);
        return sendData(packet, packet.length);
    }

    /** One packet of the wire format: the header, one item (commandId) per body, then the bodies. */
    public static byte[] packet(int packetType, int commandId, byte[]... bodies) {
        // total is the header, plus one item entry per body, plus all body bytes. Example: one
        // 12-byte body gives headerSize + itemSize + 12; no bodies give the header alone, as
        // sendKeepAlive sends.
        int total = PacketHeader.headerSize() + bodies.length * PacketItem.itemSize();
        for (byte[] body : bodies) {
            total += body.length;
        }
        PacketHeader header = new PacketHeader();
        // The header's magic field carries the header size.
        header.magic = PacketHeader.headerSize();
        header.itemCount = bodies.length;
        header.packetType = packetType;
        ByteBuffer packet = ByteBuffer.allocate(total);
        packet.put(header.toBytes());
        for (byte[] body : bodies) {
            PacketItem item = new PacketItem();
            // commandId is cast to short, so values above 32767 wrap to negative numbers.
            item.commandId = (short) commandId;
            item.length = body.length;
            packet.put(item.toBytes());
        }
        // The bodies follow the whole item table in the same order, which is the layout needMoreIn
        // and parseChannelInfo read.
        for (byte[] body : bodies) {
            packet.put(body);
        }
        // The buffer was sized exactly, so array() returns the finished packet.
        return packet.array();
    }

    private static byte[] ints(int... values) {
        // ByteBuffer writes big-endian by default: 1 becomes 00 00 00 01.
        ByteBuffer buffer = ByteBuffer.allocate(values.length * 4);
        for (int value : values) {
            buffer.putInt(value);
        }
        return buffer.array();
    }

    public void setConfigHandler(ConfigHandler handler) {
        configHandler = handler;
    }

    public int parseXmlStatus(String xml) {
        // Returns 0 on success and the numeric errorCode otherwise. Any exception, such as bad
        // XML, a DOCTYPE, a missing status element or a non-numeric code, is logged and also gives
        // 0.
        SAXReader reader = new SAXReader();
        reader.setEncoding("UTF-8");
        try {
            // With this feature on, the parser rejects any document that carries a DOCTYPE
            // declaration.
            reader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            Element rootElement = reader.read(new StringReader(xml)).getRootElement();
            if (rootElement.element("status").getStringValue().equals("success")) {
                return 0;
            }
            String errorCode = rootElement.element("errorCode").getStringValue();
            if (errorCode != null) {
                return Integer.parseInt(errorCode);
            }
        } catch (Exception e) {
            Log.e("ServerBase", "An error occurred", e);
        }
        return 0;
    }

    public final double computeLevel(byte[] data, int length) {
        // The result is 20·log10 of the mean sample magnitude. Example: all samples 1000 give 60,
        // all samples zero give negative infinity, and length 0 gives NaN.
        double sum = 0.0;
        // Steps two bytes per sample, so length is a byte count.
        for (int i = 0; i < length; i += 2) {
            // Little-endian sample. A negative sample s is stored as 65536 + s and becomes -s - 1,
            // its magnitude less one.
            int sample = (data[i] & 0xff) + ((data[i + 1] & 0xff) << 8);
            if (sample >= 32768) {
                sample = 65535 - sample;
            }
            sum += Math.abs(sample);
        }
        return Math.log10(sum / (length / 2.0)) * 20.0;
    }

    public final Date getFirstDayOfLastMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Goes back one month, then to day 1, keeping the time of day. Example: 31 March becomes
        // 28 February and then 1 February (non-leap).
        calendar.add(Calendar.MONTH, -1);
        calendar.add(Calendar.DAY_OF_MONTH, 1 - calendar.get(Calendar.DAY_OF_MONTH));
        return calendar.getTime();
    }

    public void onSocketConnect(int devType, String devVersion) {
        AppLogger.info("ServerBase", "Base onSocketConnect,szDevVer:" + devVersion + ",dwDevType:" + devType);
    }

    public void notifyWarning(String message) {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onWarning(message);
            }
        }
    }

    public void setSentBytes(long bytes) {
        saveSentBytes();
        sentBytes = bytes;
    }

    public final void parseChannelItem(short type, byte[] data, int length, int count, boolean last) {
        // Accepted types depend on maxChannelCount. (short)(maxChannelCount + 63488) equals
        // maxChannelCount - 2048, so types -2048 up to maxChannelCount - 2049 are taken, and the
        // entry index is type + 2048. Example: maxChannelCount 4 accepts -2048..-2045 as indices
        // 0..3, and maxChannelCount 0 accepts none.
        if (type >= -2048 && type < (short) (maxChannelCount + 63488)) {
            // Only whole records are read; a trailing partial record is ignored.
            int itemCount = length / ChannelNameInfo.size();
            for (int i = 0; i < itemCount; i++) {
                ChannelEntry entry = new ChannelEntry();
                ChannelNameInfo info = StructParser.parseChannelName(data, ChannelNameInfo.size() * i);
                // Every entry from one item gets the same index, taken from the type.
                entry.index = type + 2048;
                entry.type = info.type;
                entry.id = info.id;
                try {
                    // String.trim removes leading and trailing characters up to U+0020, NUL
                    // characters included.
                    entry.name = new String(info.name, "UTF-8").trim();
                } catch (UnsupportedEncodingException ignored) {
                }
                channelEntries.add(entry);
            }
        } else if (type >= -1984 && type < (short) (maxChannelCount + 63552)) {
            // Groups use the same scheme. (short)(maxChannelCount + 63552) equals
            // maxChannelCount - 1984, and the index is type + 1984. Above maxChannelCount 64 the
            // first range reaches -1984 and takes those types first.
            for (int i = 0; i < count; i++) {
                // Groups are read by count rather than by length. Each group must fit inside data,
                // and the loop stops at the first that does not.
                if ((long) GroupInfo.size() * (i + 1) > data.length) {
                    break;
                }
                ChannelGroup group = new ChannelGroup();
                GroupInfo info = StructParser.parseGroupInfo(data, GroupInfo.size() * i);
                group.index = type + 1984;
                group.id = info.id;
                group.memberCount = info.memberCount;
                try {
                    group.name = new String(info.name, "UTF-8").trim();
                } catch (UnsupportedEncodingException ignored) {
                }
                for (int j = 0; j < info.memberCount; j++) {
                    // Member records sit at memberOffset within data. A negative offset, or a
                    // record past the end of data, ends that group's members, and the group is
                    // still added.
                    if (info.memberOffset < 0
                            || (long) info.memberOffset + (long) GroupMemberInfo.size() * (j + 1) > data.length) {
                        break;
                    }
                    ChannelEntry entry = new ChannelEntry();
                    GroupMemberInfo member = StructParser.parseGroupMember(data, info.memberOffset + GroupMemberInfo.size() * j);
                    entry.channelNo = member.channelNo;
                    entry.position = member.position;
                    entry.id = member.id;
                    group.members.add(entry);
                }
                channelGroups.add(group);
            }
        } else {
            // Builds a new deviceList. A record whose id is already listed is skipped, so the
            // first record with each id is kept. Example: ids 5, 7, 5 leave 5 and 7.
            if (type == 3646) {
                int itemCount = length / DeviceChannel.size();
                deviceList = new ArrayList<>();
                for (int i = 0; i < itemCount; i++) {
                    try {
                        DeviceChannel channel = DeviceChannel.parse(data, DeviceChannel.size() * i);
                        boolean exists = false;
                        for (int j = 0; j < deviceList.size(); j++) {
                            if (deviceList.get(j).id == channel.id) {
                                exists = true;
                            }
                        }
                        if (!exists) {
                            deviceList.add(channel);
                        }
                    } catch (IOException e) {
                        // A parse error ends the list with the records read so far.
                        Log.e("ServerBase", "An error occurred", e);
                        break;
                    }
                }
                readingDone = false;
                return;
            }
            // Media commands are handled only for server type 7. handleMediaCommand gets the whole
            // body with a length of 0.
            if (isMediaCommand(type)) {
                if (m_iServerType == 7) {
                    handleMediaCommand(type, data, 0, last);
                }
            } else if (type == 3918) {
                talkStateReceived = true;
                // talkEnabled is true only for a non-empty body whose first byte is 1.
                talkEnabled = length > 0 && data[0] == 1;
            }
        }
    }

    public final double computeShortLevel(short[] samples, int length) {
        long sum = 0L;
        for (int i = 0; i < length; i++) {
            // Math.abs widens the short to int first, so -32768 counts as 32768 without overflow.
            sum += Math.abs(samples[i]);
        }
        // Mean absolute sample in decibels: all samples 1000 give 60. A length of 0 gives NaN,
        // which is why captureLoop calls this only for non-empty reads.
        return Math.log10((double) sum / length) * 20.0;
    }

    public long getReceiveBytes() {
        return receiveBytes;
    }

    public void notifyInfo(String message) {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onInfo(message);
            }
        }
    }

    public void setLastRecvTime(long time) {
        lastRecvTime = time;
    }

    public byte[] toByteArray(short[] samples, int length) {
        // Little-endian, low byte first. Example: 0x1234 becomes 0x34, 0x12, and -1 becomes 0xFF,
        // 0xFF.
        byte[] bytes = new byte[length * 2];
        for (int i = 0; i < length; i++) {
            int pos = i * 2;
            bytes[pos] = (byte) (samples[i] & 0xff);
            bytes[pos + 1] = (byte) (samples[i] >> 8 & 0xff);
        }
        return bytes;
    }

    public long getLastSendTime() {
        return lastSendTime;
    }

    public void reportEvent(String message, int code) {
        ServerManager.INSTANCE.reportEvent(message, code);
    }

    public void notifyDisconnected() {
        for (ServerListener listener : serverListeners) {
            if (listener != null) {
                listener.onDisconnected();
            }
        }
    }

    public void setAccountHandler(AccountHandler handler) {
        accountHandler = handler;
    }

    /**
     * Unsigned 8-bit PCM: keeps every second sample and stores its high byte plus 128. Example: 320
     * samples give 160 bytes, and a zero sample gives 128.
     */
    public byte[] toPcm8Bytes(short[] samples, int length) {
        byte[] bytes = new byte[length / 2];
        for (int i = 0; i < length; i += 2) {
            // The high byte ranges from -128 to 127, so the output spans 0 to 255: -32768 gives 0,
            // and 32767 gives 255, stored as byte -1.
            bytes[i / 2] = (byte) ((samples[i] >> 8) + 128);
        }
        return bytes;
    }

    public void setServerType(int type) {
        m_iServerType = type;
    }

    public void notifyChannelState(boolean state, int channel) {
        for (ChannelListener listener : channelListeners) {
            if (listener != null) {
                listener.onChannelStateChanged(state, channel);
            }
        }
    }

    public void setLastActiveTime(long time) {
        m_lastActiveTime = time;
    }

    public boolean isStreamPaused() {
        return streamPaused;
    }

    public void playAudioData(byte[] data, int length, boolean primary) {
        // One lock covers level reporting and writing, so stopAudioSender cannot release a sender
        // in the middle of a write.
        audioSendLock.lock();
        if (primary) {
            if (primaryAudioSender != null && (recording || paused)) {
                primaryAudioSender.write(data, length);
            }
        } else if (aecEnabled || !aecMode) {
            double decibel = computeLevel(data, length);
            if (levelSink != null) {
                // true marks a playback level, as opposed to the false sent from captureLoop.
                levelSink.onAudioLevel(decibel, true);
            }
            if (secondaryAudioSender != null && (recording || paused)) {
                secondaryAudioSender.write(data, length);
            }
        }
        audioSendLock.unlock();
    }

    public final Date getNextDay(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // Adds one calendar day, rolling into the next month or year when needed.
        calendar.add(Calendar.DAY_OF_MONTH, 1);
        return calendar.getTime();
    }

    public void setLevelSink(AudioLevelListener listener) {
        levelSink = listener;
    }

    public void createCheckConnectTimer() {
        // Each call makes a new Timer thread. The first check runs after 30 s, then one every 30
        // s, until destroy or reset cancels it.
        checkConnectTimer = new Timer("createCheckConnectTimer");
        checkConnectTask = new TimerTask() {
            @Override
            public void run() {
                // m_packetCount 0 means no packet arrived since the previous tick. Type 7 only
                // checks isAlive and never reconnects here; every other type calls
                // reconnect(false, -1).
                if (m_packetCount == 0) {
                    if (m_iServerType == 7) {
                        NetConnection connection = currentConn;
                        if (connection != null && connection.isAlive()) {
                            m_packetCount = 0;
                        }
                    } else {
                        reconnect(false, -1);
                    }
                } else {
                    m_packetCount = 0;
                }
            }
        };
        checkConnectTimer.schedule(checkConnectTask, 30000, 30000);
    }

    public void setChannelRxTotal(long bytes) {
        // The old total moves to prevChannelRxTotal first, as setReceiveBytes does.
        prevChannelRxTotal = channelRxTotal;
        channelRxTotal = bytes;
    }

    public long getUploadTime() {
        // Returns the same sendTime as getSendTime.
        return sendTime;
    }

    public void sendXmlDataMsg(int messageId, byte[] data) {
        if (data != null) {
            // Decodes the bytes as UTF-8 and gives each listener both the text and the raw bytes.
            // A null array sends nothing.
            String message = new String(data, StandardCharsets.UTF_8);
            Log.i("ServerBase-->", "sendXmlDataMsg:" + message);
            if (xmlListeners != null) {
                // xmlListeners is static, so every listener registered through any connection
                // receives each message with its id.
                for (XmlMessageListener listener : xmlListeners) {
                    listener.onXmlMessage(messageId, message);
                    listener.onXmlData(messageId, data);
                }
            }
        }
    }

    public boolean isChannelPtzEnabled(int channel) {
        return false;
    }

    public void requestDeviceInfo() {
    }

    public void requestChannelList() {
    }

    public void requestDiskInfo() {
    }

    public boolean isChannelAudioEnabled(int channel) {
        return false;
    }

    public void requestAlarmStatus() {
    }

    public void requestRecordStatus() {
    }

    public void stopChannelStream(int channel) {
    }

    public boolean isChannelTalkEnabled(int channel) {
        return false;
    }

    public void requestNetworkConfig() {
    }

    public boolean login(int type, String user, String password, boolean remember, int mode) {
        return false;
    }

    public void sendPtzCommand(ServerMessages.PtzCommand.Param param, int channel, RequestManager.Callback callback) {
    }

    public void registerTextListener(WeakReference<TextListener> reference) {
    }

    public void stopAllStreams() {
    }

    public boolean isChannelRecordEnabled(int channel) {
        return false;
    }

    public void setStreamParam(int channel, int param, int value) {
    }

    public void onLoginSuccess() {
    }

    public boolean isIntercomSupported() {
        return false;
    }

    public boolean isChannelOnline(int channel) {
        return true;
    }

    public void renameChannel(int channel, String name, String extra) {
    }

    public ChannelConfig getChannelConfig(int channel) {
        return null;
    }

    public void onLogout() {
    }

    public boolean isChannelVisible(int channel) {
        return true;
    }

    public void setChannelsEnabled(ArrayList<Integer> channels, boolean enabled) {
    }

    public boolean changeStreamType(int channel, int streamType) {
        return false;
    }

    public void onChannelOpened(int channel) {
    }

    public boolean isCloudSupported() {
        return false;
    }

    public boolean isChannelFisheye(int channel) {
        return false;
    }

    public void setPtzSpeed(int channel, int action, int speed) {
    }

    public void requestUserInfo() {
    }

    public boolean isFisheyeSupported() {
        return false;
    }

    public void sendRequest(String url, String method, String body, Object tag) {
    }

    public boolean setChannelSchedule(int channel, ServerMessages.Schedule.Entry entry) {
        return false;
    }

    public ReqLiveStreamStatInfo getLiveStreamStatInfo() {
        return null;
    }

    public boolean isPoeSupported() {
        return false;
    }

    public boolean isChannelAlarmEnabled(int channel) {
        return false;
    }

    public void requestSystemTime() {
    }

    public boolean captureImage(int channel, CaptureRequest request) {
        return false;
    }

    public void requestCapabilities() {
    }

    public void setChannelAudio(int channel, boolean live, boolean record, boolean talk) {
    }

    public boolean isWifiSupported() {
        return false;
    }

    public boolean isChannelMotionEnabled(int channel) {
        return false;
    }

    public void bindChannel(String name, ChannelId channelId) {
    }

    public void setChannelAlarm(boolean enabled, int channel) {
    }

    public void startPlayback(ChannelId channelId, int startTime, int endTime) {
    }

    public void setPlaybackOptions(long time, boolean audio, boolean forward, boolean keyFrameOnly) {
    }

    public boolean isDiskSupported() {
        return false;
    }

    public boolean isChannelFaceEnabled(int channel) {
        return false;
    }

    public void sendPlaybackData(long time, byte[] data) {
    }

    public void enableAudio(boolean enabled) {
    }

    public void controlPtz(int channel, int command, int speed) {
    }

    public void setChannelsAudio(List<Integer> channels, boolean live, boolean record, boolean talk) {
    }

    public boolean isUpgradeSupported() {
        return false;
    }

    public void requestAlarmList() {
    }

    public void setDefenseConfig(DefenseConfig config) {
    }

    public boolean openPlayback(ChannelId channelId, boolean mainStream, int startTime, int endTime, int type, int speed,
            boolean audio) {
        return false;
    }

    public boolean isSmartSupported() {
        return false;
    }

    public void queryRecords(String channel, String startTime, String endTime, int type, int page,
            RequestManager.Callback callback) {
    }

    public void requestEventList() {
    }

    public void queryDevice(String name, String param, WeakReference<QueryCallback> reference) {
    }

    public void onReconnected() {
    }

    public boolean isPushSupported() {
        return false;
    }

    public void queryEvents(String channel, String startTime, String endTime, RequestManager.Callback callback) {
    }

    public void setStreamQuality(int quality) {
    }

    public void attachRenderView(RenderView view, int channel) {
    }

    public void moveToPreset(int channel, int preset, int speed) {
    }

    public boolean isShareSupported() {
        return false;
    }

    public void queryAlarmLogs(String channel, String type, String startTime, String endTime,
            RequestManager.Callback callback) {
    }

    public void setRegion(int left, int top, int right, int bottom) {
    }

    public String getChannelNameById(String id) {
        return "";
    }

    public void modifyPassword(String user, String oldPassword, String newPassword) {
    }

    public boolean isChannelZoomEnabled(int channel) {
        return false;
    }

    public void sendPtzCommandWithState(ServerMessages.PtzCommand.Param param, int channel, boolean start,
            RequestManager.Callback callback) {
    }

    public void setChannelOsd(int channel, String name, String time) {
    }

    public void queryConfig(String name, String param, RequestManager.Callback callback) {
    }

    public void setChannelRecord(int channel, boolean enabled) {
    }

    public void sendTalkData(byte[] data, int length) {
    }

    public void requestBinding(String account, String code, WeakReference<BindingCallback> reference) {
    }

    public boolean isLoggedIn() {
        return false;
    }

    public boolean isChannelLocked(int channel) {
        return false;
    }

    public void setChannelLight(int channel, boolean enabled) {
    }

    public boolean isChannelVehicleEnabled(int channel) {
        return false;
    }

    public void setChannelSiren(boolean enabled, int channel) {
    }

    public boolean isP2pMode() {
        return false;
    }

    public boolean saveComboConfig(String name, String value, List<ComboItem> items, String extra) {
        return false;
    }

    public void stopTalk() {
    }

    public ArrayList<ServerMessages.ChannelList.Item> getAlarmInChannels() {
        return null;
    }

    public void requestPresets() {
    }

    public void requestStreamInfo() {
    }

    public List<ServerMessages.ChannelList.Item> getIpcChannels() {
        return null;
    }

    public void stopPlayback(int channel) {
    }

    public void updateAccountChannels(List<AccountChannelBean> channels, boolean notify) {
    }

    public ArrayList<ServerMessages.ChannelList.Item> getAlarmOutChannels() {
        return null;
    }

    public void sendChannelList(ArrayList<String> channels, String name, int type, int value) {
    }

    public boolean isTalking() {
        return false;
    }

    public void requestDiskStatus() {
    }

    public void onNetworkChanged() {
    }

    public void setChannelSetting(String name, boolean enabled) {
    }

    public void applyChannelConfig(ChannelConfig config) {
    }

    public ArrayList<ServerMessages.ChannelList.Item> getPtzChannels() {
        return null;
    }

    public void uploadFaceImage(String name, String groupId, byte[] image, int width, int height, int left, int top,
            int right, int bottom, ArrayList<String> groups, String extra) {
    }

    public void queryPtz(ServerMessages.PtzCommand.Param param, RequestManager.Callback callback) {
    }

    public boolean isPlaybackActive() {
        return false;
    }

    public void setDeviceParam(String name, int value) {
    }

    public ArrayList<ServerMessages.ChannelList.Item> getAudioChannels() {
        return null;
    }

    public void saveStreamConfig(String name, String value, int channel, ArrayList<ComboItem> resolutions,
            ArrayList<ComboItem> frameRates, ArrayList<ComboItem> bitRates, String extra) {
    }

    public void sendPtzPreset(ServerMessages.PtzCommand.Param param, int preset, RequestManager.Callback callback) {
    }

    public void onHeartbeatTimeout() {
    }

    public void requestSmartConfig() {
    }

    public String getDeviceSerial() {
        return "";
    }

    public void onConfigChanged() {
    }

    public List<DeviceItem> getDeviceItems() {
        return null;
    }

    public boolean isAdmin() {
        return false;
    }

    public ArrayList<DiskInfo> getDiskInfos() {
        return null;
    }

    public void enableAlarmPush(boolean enabled) {
    }

    public ArrayList<DiskGroup> getDiskGroups() {
        return null;
    }

    public String getDeviceParam(String name) {
        return "";
    }

    public void setOsdPosition(int channel, int type, int x, int y, int width, int height) {
    }

    public boolean isChannelIntercomEnabled(int channel) {
        return false;
    }

    public int getChannelIndex(ChannelId channelId) {
        return -1;
    }

    public void sendChannelData(int channel, int type, byte[] data) {
    }

    public void setMute(boolean mute) {
    }

    public void addUser(String user, String password, String rights, RequestManager.Callback callback) {
    }

    public boolean isChannelAuthorized(int channel) {
        return true;
    }

    public void loginAccount(String user, String password) {
    }

    public void sendRawData(byte[] data) {
    }

    public void deleteUser(String user, String password, String extra, RequestManager.Callback callback) {
    }

    public void requestUnbinding(WeakReference<BindingCallback> reference) {
    }

    public void requestDeviceTime() {
    }

    public void searchSnapImages(SearchYituSnapImageReq req) {
    }

    public List<ServerMessages.ChannelList.Item> getRecordChannels() {
        return null;
    }

    public boolean hasDisk() {
        return false;
    }

    public boolean isEncrypted() {
        return false;
    }

    public void setChannelMode(int channel, int mode) {
    }

    public boolean isChannelLiveAllowed(int channel) {
        return true;
    }

    public boolean isConnected() {
        return true;
    }

    public void setChannelStream(int channel, boolean mainStream, boolean audio) {
    }

    public void setPlaybackPaused(boolean paused) {
    }

    public List<DeviceItem> getOnlineItems() {
        return null;
    }

    public final boolean isMediaCommand(int command) {
        // Checks membership in a fixed set of command numbers. parseChannelItem sends matching
        // types to handleMediaCommand.
        return command == 3623 || command == 3624 || command == 3625 || command == 3626 || command == 3657 || command == 3658 || command == 3660
                || command == 3664 || command == 3662 || command == 3684 || command == 3683 || command == 3699 || command == 3647 || command == 3648
                || command == 3692 || command == 3675 || command == 3687 || command == 3693 || command == 3694 || command == 3689 || command == 3688
                || command == 3678 || command == 3680 || command == 3690 || command == 3691 || command == 2818 || command == 3649 || command == 3651
                || command == 3652 || command == 3653 || command == 3654 || command == 593 || command == 594 || command == 595 || command == 596
                || command == 3698 || command == 3655 || command == 599 || command == 3656 || command == 3661 || command == 3663 || command == 3665
                || command == 600 || command == 601 || command == 603 || command == 602 || command == 3905 || command == 3904 || command == 3924
                || command == 597 || command == 598 || command == 3914 || command == 605 || command == 3908 || command == 3915 || command == 3916
                || command == 3909 || command == 3910 || command == 3920 || command == 3679 || command == 3893 || command == 3894 || command == 3912
                || command == 3913;
    }

    public void releaseResources() {
    }

    public boolean isNvr() {
        return false;
    }

    public void stopPtz(ServerMessages.PtzCommand.Param param, RequestManager.Callback callback) {
    }

    public boolean isIpc() {
        return false;
    }

    public boolean isChannelSmartEnabled(int channel) {
        return false;
    }

    public int getChannelCount() {
        return 0;
    }

    public boolean isChannelPlaying(int channel) {
        return false;
    }

    public void setAutoSwitch(boolean enabled) {
    }

    public boolean isBusy() {
        return false;
    }

    public boolean downloadFile(int channel, String name, long startTime, long endTime, byte[] data) {
        return false;
    }

    public void shareDevice(String account, long expireTime, String rights, String remark,
            WeakReference<BindingCallback> reference) {
    }

    public void setNightMode(boolean enabled) {
    }

    public void addDevice(String name, String serial, String address, String port, String user, String password,
            String model, String version, String mac, int channelCount, String type, String group, String area,
            String remark, byte[] data, int length, int flags, String extra) {
    }

    public int getChannelStreamType(int channel) {
        return 0;
    }

    public List<ServerMessages.ChannelList.Item> getSmartChannels() {
        return null;
    }

    public boolean isChannelRecording(int channel) {
        return false;
    }

    public void setLowBandwidth(boolean enabled) {
    }

    public void deleteDevice(String serial) {
    }

    public void onStreamStopped() {
    }

    public void setDeviceName(String name) {
    }

    public void queryChannelConfig(int channel, ConfigManager.Callback callback) {
    }

    public void registerAccount(String account, String password, String code, String email, String extra) {
    }

    public void updateDevice(String serial, String name) {
    }

    public List<DeviceItem> getAllItems() {
        return null;
    }

    public boolean isLocalDevice() {
        return false;
    }

    public ArrayList<String> getChannelNames() {
        return null;
    }

    public String getFirmwareVersion() {
        return "";
    }

    public boolean needMoreOut(NetConnection connection) {
        return false;
    }

    public List<ServerMessages.ChannelList.Item> getPlaybackChannels() {
        return null;
    }

    public boolean requestKeyFrame(int channel, int streamType) {
        return false;
    }

    /**
     * Takes one whole packet (header, items, bodies) from the buffered bytes and hands it on: true,
     * or false while it is not all in. currentConn's bytes are in videoBuffer, another
     * connection's in its own buffer.
     */
    public boolean needMoreIn(NetConnection connection) {
        // Picks the buffer and offsets by identity with currentConn, the same test onDataReceived
        // uses when storing bytes.
        boolean current = connection == currentConn;
        byte[] buffer = current ? videoBuffer : connection.getBuffer();
        int read = current ? readOffset : connection.getReadOffset();
        int available = (current ? bytesWritten : connection.getWriteOffset()) - read;
        // Not even a whole header is buffered yet, so it waits for more bytes.
        if (buffer == null || available < PacketHeader.headerSize()) {
            return false;
        }
        PacketHeader header = StructParser.parsePacketHeader(buffer, read);
        // itemsEnd is where the bodies begin. The item table must be complete before the item
        // lengths can be read.
        int itemsEnd = PacketHeader.headerSize() + header.itemCount * PacketItem.itemSize();
        if (available < itemsEnd) {
            return false;
        }
        int total = itemsEnd;
        // Adds each item's body length. Example: three items with bodies of 4, 8 and 0 bytes make
        // total itemsEnd + 12.
        for (int i = 0; i < header.itemCount; i++) {
            total += StructParser.parseItemHeader(buffer, read + PacketHeader.headerSize() + i * PacketItem.itemSize()).length;
        }
        // The packet stays buffered until all of its bodies have arrived.
        if (available < total) {
            return false;
        }
        // The packet is copied out, so handlers keep valid bytes after a later compaction shifts
        // the buffer.
        byte[] packet = Arrays.copyOfRange(buffer, read, read + total);
        if (current) {
            // Moving past the packet lets the caller's while loop go on to the next packet.
            readOffset = read + total;
        } else {
            connection.setReadOffset(read + total);
        }
        dispatchPacket(header.packetType, packet, itemsEnd);
        return true;
    }

    /** bodyStart: where the item bodies begin in packet. */
    private void dispatchPacket(int packetType, byte[] packet, int bodyStart) {
        // The handler is read once, so the same handler is used throughout this packet.
        ServerHandler handler = serverHandler;
        if (packetType == 4160 || packetType == 4152 || packetType == 4161) {
            // One item: the XML answer
            byte[] xml = Arrays.copyOfRange(packet, bodyStart, packet.length);
            // A nonzero status goes to onServerMessage as a failure with that code. Zero, which
            // includes any parse failure, goes to onServerData with the XML bytes. XML listeners
            // get the bytes either way.
            int code = parseXmlStatus(new String(xml, StandardCharsets.UTF_8));
            if (handler != null) {
                if (code != 0) {
                    handler.onServerMessage(new ServerMessages.ServerMessage(packetType, false, code));
                } else {
                    handler.onServerData(this, packetType, xml, xml.length);
                }
            }
            sendXmlDataMsg(packetType, xml);
        } else if (packetType == 5) {
            // Colour ranges: channel (1-based), subMode, packed maxima
            ByteBuffer body = ByteBuffer.wrap(packet, bodyStart, 12);
            int channel = body.getInt();
            int subMode = body.getInt();
            int value = body.getInt();
            if (handler != null) {
                handler.onServerColorData(deviceName, channel, subMode, value, false);
            }
        } else {
            // Any other packet type is parsed for channel entries and groups from the whole
            // packet, then passed whole to the handler.
            parseChannelInfo(packet, packet.length);
            if (handler != null) {
                handler.onServerData(this, packetType, packet, packet.length);
            }
        }
    }

    public ChannelId getChannelId(int channel) {
        return null;
    }

    public int getChannelNo(ChannelId channelId) {
        return 0;
    }

    public void reconnect(boolean force, int reason) {
        // Does nothing until a connect call has stored lastConnect.
        Runnable connect = lastConnect;
        if (connect != null) {
            // The new link starts a new byte stream: a packet the old one cut off is dropped.
            readOffset = 0;
            bytesWritten = 0;
            // Runs on the caller's thread, which for the check timer is that Timer's thread. The
            // connect call closes the old connection before opening the new one.
            connect.run();
        }
    }

    public String getChannelTitle(ChannelId channelId) {
        return "";
    }

    public void handleMediaCommand(int commandType, byte[] data, int length, boolean ttsMode) {
    }

    public boolean isChannelPlaybackAllowed(int channel) {
        return true;
    }

    public void sendCommand(String command) {
    }

    public void requestOnlineStatus() {
    }

    public void requestChannelConfig(int channel) {
    }

    public void setStreamLayout(int layout, boolean fullScreen, int page, int channel) {
    }

    public ArrayList<PresetInfo> getPresets() {
        return null;
    }

    public void requestChannelStatus() {
    }

    public void clearChannelCache() {
    }

    public String getChannelIp(String channel) {
        return "";
    }

    public void requestChannelAbility(int channel) {
    }

    public boolean hasChannelPermission(int channel, String permission) {
        return false;
    }

    public void setStreamResolution(int width, int height) {
    }

    public void closeChannelAudio(int channel) {
    }

    public void setDisplayRegion(int left, int top, int right, int bottom) {
    }

    public void requestVerifyCode(String account, String type, String language,
            WeakReference<VerifyCodeCallback> reference) {
    }

    public boolean isChannelLightEnabled(int channel) {
        return false;
    }

    public void setUserPassword(String user, String password) {
    }

    public void openChannelAudio(int channel) {
    }

    public void unregisterTextListener(WeakReference<TextListener> reference) {
    }

    public void setTalkParams(boolean enabled, boolean aec, int volume) {
    }

    public boolean isChannelSirenEnabled(int channel) {
        return false;
    }

    public void setAlarmOutput(int output) {
    }

    public void snapshotChannel(int channel) {
    }

    public void requestPushInfo() {
    }

    public void onChannelClosed(int channel) {
    }

    public void processAudioBlock(byte[] data, int length, boolean talkMode, int packetSize) {
        // Copies the first length bytes into a single type-9 packet. Arrays.copyOf pads with zeros
        // if length is larger than the array.
        sendItems(9, 9, Arrays.copyOf(data, length));
    }

    public void setSubStreamMode(boolean enabled) {
    }

    public boolean isChannelWiperEnabled(int channel) {
        return false;
    }

    public void requestPtzPresets(int channel) {
    }

    public boolean isChannelExist(String channel) {
        return false;
    }

    public void onChannelError(int channel) {
    }

    public void sendKeepAlive() {
        // A type-8 packet with no items: the header alone.
        sendItems(8, 8);
    }

    public boolean isChannelPresetEnabled(int channel) {
        return false;
    }

    public void requestRecordCalendar(int channel) {
    }

    public void onStreamStarted() {
    }

    public void setPlaybackListener(PlaybackListener listener) {
    }
}
