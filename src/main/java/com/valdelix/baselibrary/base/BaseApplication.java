package com.valdelix.baselibrary.base;

import android.app.Activity;
import android.app.Application;
import android.media.MediaCodecList;
import android.media.MediaFormat;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.bravetra.entity.Setting;
import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.egl.manager.ParamsManager;
import com.valdelix.baselibrary.listeners.ActivityLifecycleListener;
import com.valdelix.baselibrary.listeners.AnalysisListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.utils.RCLogUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The device link. Commands go to PlayInfo.targetIpAddr: UDP datagrams to UDP_PORT, and the TCP
 * link to TCP_PORT. What the device sends back (datagrams to our UDP socket, bytes on the TCP link)
 * reaches onUdpReceiveData / onTcpReceiveData on the main thread.
 */
public class BaseApplication extends Application {
    // 控制端口: the tree gives no number for them, so these are plain choices (8888 is the photo
    // port of RemoteImageThread).
    public static final int UDP_PORT = 8090;
    public static final int TCP_PORT = 8090;
    // 录像指令: no bytes for them in the tree either. Plain choices: UDP takes one byte like the
    // mirror commands 0x01/0x02; TCP uses the command frame of RemoteImageHelper (header 00..09,
    // main and sub code, content length, content) with code 0x12 and content 1 (start) or 0 (stop).
    private static final byte[] UDP_RECORD_START = {0x03};
    private static final byte[] UDP_RECORD_STOP = {0x04};
    private static final byte[] TCP_RECORD_START = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x12, 0x12, 1, 1};
    private static final byte[] TCP_RECORD_STOP = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 0x12, 0x12, 1, 0};
    // How long a datagram from the device counts as "the device answers".
    private static final long ANSWER_TIMEOUT = 3000;

    private static BaseApplication instance;
    private static boolean crashHandlerSet;
    private static volatile long lastReceiveTime;
    public static DroneEnum droneEnum;
    // Album folder, ending with a separator; set when the control screen is entered.
    public static String SAVE_PATH;

    protected AnalysisListener analysisListener;
    private ActivityLifecycleListener lifecycleListener;
    private DatagramSocket udpSocket;
    private volatile Socket tcpSocket;
    private volatile boolean running = true;
    // Sends in call order, off the main thread.
    private final ExecutorService sender = Executors.newSingleThreadExecutor(runnable -> daemon(runnable, "device-send"));
    private final Handler handler = new Handler(Looper.getMainLooper(), msg -> {
        if (msg.what == ActivityLifecycleListener.EXIT_APP) {
            // Every screen has been in the background for ConfigureInfo.exitAppDelayed: end the app.
            LogRecordUtils.addLog("----Exit----");
            for (Activity activity : new ArrayList<>(lifecycleListener.getActivities())) {
                activity.finish();
            }
            Process.killProcess(Process.myPid());
        }
        return true;
    });

    public static BaseApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppUtils.init(this);
        ParamsManager.context = this;
        LogRecordUtils.addLog("----App start----");
        if (ConfigureInfo.CAUGHT_EXCEPTION && !crashHandlerSet) {
            crashHandlerSet = true;
            final Thread.UncaughtExceptionHandler systemHandler = Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
                LogRecordUtils.addLog("----Crash in " + thread.getName() + "----\n" + Log.getStackTraceString(e));
                if (systemHandler != null) systemHandler.uncaughtException(thread, e);
            });
        }
        lifecycleListener = new ActivityLifecycleListener(handler);
        registerActivityLifecycleCallbacks(lifecycleListener);
        // The SDK connects to the device and reports its identity.
        FHSDK.createPlayHandle();
        droneEnum = DroneEnum.valueByString(PlayInfo.droneCode);
        openUdp();
        openTcp();
        setDecodeType();
        initAlbum();
    }

    // Robolectric ends each test's application here; a device never calls it.
    @Override
    public void onTerminate() {
        super.onTerminate();
        running = false;
        if (udpSocket != null) udpSocket.close();
        closeTcp();
        RCLogUtils.release();
    }

    /**
     * Hardware decoding (1) where the phone has an H.264 decoder, software (0) otherwise.
     */
    protected void setDecodeType() {
        MediaFormat format = MediaFormat.createVideoFormat(MediaFormat.MIMETYPE_VIDEO_AVC, PlayInfo.frameWidth, PlayInfo.frameHeight);
        PlayInfo.decodeType = new MediaCodecList(MediaCodecList.REGULAR_CODECS).findDecoderForFormat(format) != null ? 1 : 0;
    }

    /**
     * The album follows the base library's language.
     */
    protected void initAlbum() {
        Setting.getInstance().locale(ConfigureInfo.locale);
    }

    public void setAnalysisListener(AnalysisListener analysisListener) {
        this.analysisListener = analysisListener;
    }

    /**
     * Sends one datagram to the device's control port; it also goes to the remote-control log.
     */
    public void writeUDPCmd(final byte[] data) {
        sender.execute(() -> {
            RCLogUtils.addLog(data);
            try {
                udpSocket.send(new DatagramPacket(data, data.length, InetAddress.getByName(PlayInfo.targetIpAddr), UDP_PORT));
            } catch (IOException e) {
                LogUtils.e(e);
            }
        });
    }

    private void writeTCPCmd(final byte[] data) {
        sender.execute(() -> {
            Socket socket = tcpSocket;
            try {
                if (socket == null) throw new IOException("TCP link not open");
                socket.getOutputStream().write(data);
            } catch (IOException e) {
                LogUtils.e(e);
            }
        });
    }

    public void udpStartRecord() {
        writeUDPCmd(UDP_RECORD_START);
    }

    public void udpStopRecord() {
        writeUDPCmd(UDP_RECORD_STOP);
    }

    public void tcpStartRecord() {
        writeTCPCmd(TCP_RECORD_START);
    }

    public void tcpStopRecord() {
        writeTCPCmd(TCP_RECORD_STOP);
    }

    /**
     * The device answers: the TCP link is open, or a datagram came from it lately.
     */
    public static boolean isDeviceConnected() {
        return (instance != null && instance.tcpSocket != null)
                || (lastReceiveTime != 0 && System.currentTimeMillis() - lastReceiveTime < ANSWER_TIMEOUT);
    }

    public void onUdpReceiveData(byte[] receivedata) {
        LogUtils.d("UDP", ObjectUtils.bytesToHex(receivedata));
    }

    public void onTcpReceiveData(byte[] receivedata) {
        LogUtils.d("TCP", ObjectUtils.bytesToHex(receivedata));
    }

    private void openUdp() {
        try {
            udpSocket = new DatagramSocket();
        } catch (SocketException e) {
            LogUtils.e(e);
            return;
        }
        daemon(() -> {
            byte[] buffer = new byte[2048];
            while (running) {
                DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
                try {
                    udpSocket.receive(packet);
                } catch (IOException e) {
                    if (!running) return;
                    LogUtils.e(e);
                    continue;
                }
                lastReceiveTime = System.currentTimeMillis();
                final byte[] data = Arrays.copyOf(packet.getData(), packet.getLength());
                handler.post(() -> onUdpReceiveData(data));
            }
        }, "udp-receive").start();
    }

    /**
     * Opens the TCP link, retrying each second until the device takes it; once open, a dropped
     * link is opened again only while ConfigureInfo.checkTcp is on.
     */
    private void openTcp() {
        daemon(() -> {
            boolean opened = false;
            while (running && (!opened || ConfigureInfo.checkTcp)) {
                try (Socket socket = new Socket()) {
                    socket.connect(new InetSocketAddress(PlayInfo.targetIpAddr, TCP_PORT), 3000);
                    tcpSocket = socket;
                    opened = true;
                    LogRecordUtils.addLog("TCP link open");
                    InputStream in = socket.getInputStream();
                    byte[] buffer = new byte[2048];
                    int count;
                    while ((count = in.read(buffer)) > 0) {
                        lastReceiveTime = System.currentTimeMillis();
                        final byte[] data = Arrays.copyOf(buffer, count);
                        handler.post(() -> onTcpReceiveData(data));
                    }
                } catch (IOException e) {
                    LogUtils.d("TCP", e);
                }
                if (tcpSocket != null) LogRecordUtils.addLog("TCP link closed");
                tcpSocket = null;
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }, "tcp-link").start();
    }

    // Daemon threads, so that they never keep a JVM host alive.
    private static Thread daemon(Runnable runnable, String name) {
        Thread thread = new Thread(runnable, name);
        thread.setDaemon(true);
        return thread;
    }

    private void closeTcp() {
        Socket socket = tcpSocket;
        tcpSocket = null;
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }
}
