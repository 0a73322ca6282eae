package com.valdelix.macrochip.thread;

import android.os.Handler;

import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.sdk.JNIManage;

/**
 * Gesture control worker: asks the native hand detector about the newest frame and, while action is
 * allowed, reports through the handler: HAND_PHOTO (the photo countdown) for a photo gesture,
 * HAND_RECORD for a record gesture. After a report it stays quiet until setAction(true).
 */
public class DetectorHandThread extends Thread {

    public static final int HAND_PHOTO = 180501;
    public static final int HAND_RECORD = 180502;

    private final Handler handler;
    private final Object lock = new Object();
    private byte[] data;
    private int width, height;
    private boolean isJpg;
    private volatile boolean run = true;
    private volatile boolean action = true;
    private volatile boolean recording;

    public DetectorHandThread(Handler handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        JNIManage.NCHandInit(MyApplication.getInstance().getAssets());
        while (run) {
            byte[] frame;
            int w, h;
            boolean jpg;
            synchronized (lock) {
                while (run && data == null) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        return;
                    }
                }
                frame = data;
                w = width;
                h = height;
                jpg = isJpg;
                data = null;
            }
            if (frame == null) {
                break;
            }
            int result = jpg ? JNIManage.NCHandDetectorByJpeg(frame) : JNIManage.NCHandDetector(w, h, frame);
            if (!action || !run) {
                continue;
            }
            if (result == 1 || result == 0) {
                LogUtils.i("手势", JNIManage.handConvert(result), recording);
                action = false;
                handler.sendEmptyMessage(result == 1 ? HAND_PHOTO : HAND_RECORD);
            }
        }
    }

    /** Keeps only the newest frame: an I420 frame of w x h. */
    public void setYuvInfo(byte[] data, int w, int h) {
        synchronized (lock) {
            this.data = data;
            width = w;
            height = h;
            isJpg = false;
            lock.notify();
        }
    }

    public void setJpgData(byte[] data) {
        synchronized (lock) {
            this.data = data;
            isJpg = true;
            lock.notify();
        }
    }

    /** Whether the app is recording now, as the record button shows it. */
    public void setRecording(boolean recording) {
        this.recording = recording;
    }

    /** True lets the next gesture act again. */
    public void setAction(boolean action) {
        this.action = action;
    }

    public void cancel() {
        run = false;
        synchronized (lock) {
            lock.notify();
        }
    }
}
