package com.valdelix.macrochip.thread;

import android.os.Handler;
import android.os.Message;

import com.valdelix.macrochip.sdk.JNIManage;

import java.util.LinkedList;
import java.util.Queue;

/**
 * Feeds queued frames to the native tracker and reports through the handler: TRACK_LOSE when
 * tracking is lost, TRACK_RESULT with a copy of the resultRect array (so that results can be averaged), and
 * TRACK_TIME with the cost in ms.
 */
public class TrackThread extends Thread {

    public static final int TRACK_LOSE = 180600;//跟踪丢失
    public static final int TRACK_RESULT = 180601;
    public static final int TRACK_TIME = 180602;

    private int[] resultRect = new int[4];
    private volatile int[] followData = new int[4];
    private volatile boolean follow;

    private volatile boolean run = true;

    private final Queue<byte[]> dataQueue = new LinkedList<>();
    private int yuvWidth;
    private int yuvHeight;

    private Handler callBackHandler;

    private boolean isJpg = false;

    public TrackThread(Handler callBackHandler) {
        this.callBackHandler = callBackHandler;
    }

    @Override
    public void run() {
        super.run();
        // Busy-waits with no sleep while the queue is empty; frames are taken under the dataQueue
        // lock that the producers take.
        while (run) {
            byte[] frame;
            synchronized (dataQueue) {
                frame = dataQueue.poll();
            }
            if (frame != null) {
                long startTime = System.currentTimeMillis();

                boolean result;
                int[] target = followData;
                // isJpg reflects the latest setter call, not how the queued frame was added, so
                // mixing YUV and JPEG input can decode a frame with the wrong path.
                if (isJpg) {
                    result = JNIManage.setJpegData(frame, resultRect, follow, target);
                } else {
                    result = JNIManage.setYUVData(frame, yuvWidth, yuvHeight, resultRect, follow, target);
                }

                // A true result from the native call means the target is lost. Clearing follow
                // means later frames are not sent as a restart, unless a new target came meanwhile.
                if (result) {
                    if (followData == target) follow = false;
                    callBackHandler.sendEmptyMessage(TRACK_LOSE);
                }
                Message message = new Message();
                message.obj = resultRect.clone();
                message.what = TRACK_RESULT;
                callBackHandler.sendMessage(message);

                long costTime = System.currentTimeMillis() - startTime;
                Message timeMessage = new Message();
                timeMessage.obj = costTime;
                timeMessage.what = TRACK_TIME;
                callBackHandler.sendMessage(timeMessage);
            }
        }
    }

    public void setYuvInfo(byte[] data, int yuvWidth, int yuvHeight) {
        isJpg = false;
        this.yuvWidth = yuvWidth;
        this.yuvHeight = yuvHeight;
        synchronized (dataQueue) {
            // The size is limited to about 11 frames by dropping the oldest ones, so the tracker
            // falls behind by a bounded amount instead of growing memory.
            while (dataQueue.size() > 10) {
                dataQueue.poll();
            }
            dataQueue.offer(data);
        }
    }

    public void setJpgData(byte[] data) {
        isJpg = true;
        synchronized (dataQueue) {
            while (dataQueue.size() > 10) {
                dataQueue.poll();
            }
            dataQueue.offer(data);
        }
    }

    //同步
    public void setYuvInfoBySync(byte[] data, int yuvW, int yuvH) {
        // Stops the background loop; after this the thread should not be used for queued input.
        run = false;
        long startTime = System.currentTimeMillis();
        boolean result = JNIManage.setYUVData(data, yuvW, yuvH, resultRect, follow, followData);
        if (result) {
            follow = false;
            callBackHandler.sendEmptyMessage(TRACK_LOSE);
        }

        Message message = new Message();
        message.obj = resultRect;
        message.what = TRACK_RESULT;
        callBackHandler.sendMessage(message);

        long costTime = System.currentTimeMillis() - startTime;
        Message timeMessage = new Message();
        timeMessage.obj = costTime;
        timeMessage.what = TRACK_TIME;
        callBackHandler.sendMessage(timeMessage);
    }

    /**
     * Sets the new target region; the next frame is sent with isRestart true, so the native
     * tracker starts from it.
     */
    public void setFollowData(int[] followData) {
        this.followData = followData;
        follow = true;
    }

    public void setFollow(boolean follow) {
        this.follow = follow;
    }

    public void cancel() {
        run = false;
    }
}
