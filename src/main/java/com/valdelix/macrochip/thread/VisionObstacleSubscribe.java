/*
 * Runs the native obstacle detector in a loop inside subscribe on the latest frame handed in
 * through setYuvData or setJpgData. It emits true for a result of 1 and false for any other result
 * except −1, which emits nothing. The constructor initialises the detector, so each instance holds
 * it from creation until stop, which ends the loop and releases the detector under the same lock
 * as the detection call.
 */
package com.valdelix.macrochip.thread;

import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.utils.LoftrUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

public class VisionObstacleSubscribe implements ObservableOnSubscribe<Boolean> {

    private int width, height;

    private volatile byte[] data;


    public VisionObstacleSubscribe() {

        String modelPath=LoftrUtils.getPath("LoFTR_teacher.onnx");

        // crop_ratio is static, so this choice is shared by all instances and must be made before
        // obstacleInit reads it.
        if(MyApplication.droneEnum==DroneEnum.drone5){
            crop_ratio=1.0;
        }else {
            crop_ratio=0.7;
        }

        JNIManage.obstacleInit(fps,threshold,back_threshold,forward_max,
                backward_max, crop_ratio,modelPath);
    }

    private static final int fps = 4;
    private static final double threshold = 1.01;


    private static final double back_threshold = 0.98;
    private static final int forward_max = 3;
    private static final int backward_max = 2;
    private static double crop_ratio = 0.7;
    private volatile boolean run=true;

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        // Spins without sleeping while no frame is pending.
        while (run) {

            int result;

            if (data != null) {
                long startTime = System.currentTimeMillis();
                // Under the lock that stop takes, so the detector is not released mid-call.
                synchronized (this) {
                    // Rechecked inside the lock, so once stop has released the detector no further
                    // native call starts.
                    if (!run) break;
                    if (isJpg) {
                        result = JNIManage.obstacleByJpeg(data);
                    } else {
                        result = JNIManage.obstacle(width, height, data);
                    }
                }
                if (result != -1) {
                    emitter.onNext(result == 1);
                    long costTime = System.currentTimeMillis() - startTime;
                    LogUtils.print("耗时：" + costTime);
                }
                // Only the latest frame is kept: a frame set during the native call is cleared
                // here without being processed.
                data = null;
            }
        }
    }

    /**
     * Releases the native detector once subscribe is out of its native call.
     */
    public void stop(){
        run=false;
        synchronized (this) {
            JNIManage.obstacleRelease();
        }
    }

    private boolean isJpg = false;

    public void setYuvData(byte[] data, int w, int h) {
        this.isJpg = false;
        this.data = data;
        this.width = w;
        this.height = h;
    }

    public void setJpgData(byte[] data) {
        this.isJpg=true;
        this.data = data;
    }
}
