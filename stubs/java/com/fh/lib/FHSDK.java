package com.fh.lib;

/**
 * Stand-in for FHSDK of the drone camera's video SDK (com.fh.lib, a native vendor library). It
 * "connects" by reading the device's identity from the settings (PlayInfo) and plays a generated
 * I420 picture (a grey gradient with a moving white bar over a colour wash) at PlayInfo.frameRate
 * on a background thread to the registered callbacks.
 */
public class FHSDK {

    public static long handle;

    private static long lastHandle;
    private static volatile Define.UpdateCallBack updateCallBack;
    private static volatile Define.NotifyCallBack notifyCallBack;
    private static volatile Thread player;
    private static String shotPath;

    /** Connects to the device at PlayInfo.targetIpAddr: fills PlayInfo's identity, returns the handle. */
    public static synchronized long createPlayHandle() {
        if (handle == 0) {
            PlayInfo.load();
            handle = ++lastHandle;
        }
        return handle;
    }

    public static void registerUpdateCallBack(long h, Define.UpdateCallBack callBack) {
        if (h == handle) updateCallBack = callBack;
    }

    public static void registerNotifyCallBack(long h, Define.NotifyCallBack callBack) {
        if (h == handle) notifyCallBack = callBack;
    }

    public static void unRegisterUpdateCallBack(long h) {
        if (h == handle) updateCallBack = null;
    }

    public static void unRegisterNotifyCallBack(long h) {
        if (h == handle) notifyCallBack = null;
    }

    public static synchronized boolean startPlay(long h) {
        if (h == 0 || h != handle || player != null) {
            return false;
        }
        player = new Thread(FHSDK::play, "FHSDK-play");
        player.setDaemon(true);
        player.start();
        return true;
    }

    public static synchronized void stopPlay(long h) {
        if (h == handle && player != null) {
            player.interrupt();
            player = null;
        }
    }

    public static synchronized void cleanPlayHandle(long h) {
        if (h == handle && h != 0) {
            stopPlay(h);
            updateCallBack = null;
            notifyCallBack = null;
            handle = 0;
        }
    }

    /** Switches the device between its two cameras: stream mode 0 (main) and 1 (sub). */
    public static void switchCamera(long h) {
        if (h == handle && h != 0) {
            PlayInfo.streamMode = PlayInfo.streamMode == 0 ? 1 : 0;
        }
    }

    /** Folder the SDK's own snapshots go to. */
    public static void setShotPath(long h, String path) {
        shotPath = path;
    }

    private static void play() {
        int w = PlayInfo.frameWidth, h = PlayInfo.frameHeight, fps = Math.max(1, PlayInfo.frameRate);
        boolean started = false;
        long begin = System.nanoTime(), infoTime = begin;
        int infoFrames = 0;
        for (int n = 0; player == Thread.currentThread(); n++) {
            Define.UpdateCallBack update = updateCallBack;
            Define.NotifyCallBack notify = notifyCallBack;
            if (update != null) {
                update.onUpdateFrame(picture(w, h, n), w, h);
            }
            infoFrames++;
            if (notify != null) {
                if (!started) {
                    started = true;
                    notify.onCbData(5, new byte[0], 0);
                }
                long now = System.nanoTime();
                if (now - infoTime >= 1_000_000_000L) {
                    byte[] info = (w + "x" + h + " " + Math.round(infoFrames * 1e9 / (now - infoTime)) + "fps").getBytes();
                    notify.onCbData(2, info, info.length);
                    infoTime = now;
                    infoFrames = 0;
                }
            }
            long wait = (begin + (n + 1) * 1_000_000_000L / fps - System.nanoTime()) / 1_000_000L;
            if (wait > 0) {
                try {
                    Thread.sleep(wait);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    private static byte[] picture(int w, int h, int n) {
        byte[] frame = new byte[w * h * 3 / 2];
        int bar = n * 8 % w, barWidth = Math.max(1, w / 16);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                frame[y * w + x] = (byte) (x >= bar && x < bar + barWidth ? 235 : 16 + 200 * x / w);
            }
        }
        int cw = w / 2, ch = h / 2, u = w * h, v = u + cw * ch;
        for (int y = 0; y < ch; y++) {
            for (int x = 0; x < cw; x++) {
                frame[u + y * cw + x] = (byte) (255 * y / ch);
                frame[v + y * cw + x] = (byte) (255 - 255 * x / cw);
            }
        }
        return frame;
    }
}
