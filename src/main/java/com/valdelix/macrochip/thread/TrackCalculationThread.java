/*
 * Runs a loop about every 50 ms that turns tracking measurements, pushed in through the setters,
 * into three stick values read back by the getters: a rotate trim in 0..32 with 16 neutral, a
 * forward/back value clamped to 48..210, and a vertical value in 0..255. Gains are picked per
 * drone model in the constructor. Only the listed models get the distance and vertical update from
 * droneFuLai, while the rotate trim is computed for every model. cancelCalculation puts
 * measurements and outputs back to neutral values, and cancel ends the loop after its current
 * pass.
 */
package com.valdelix.macrochip.thread;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.macrochip.MyApplication;

/**
 * 跟踪数据转换无人机数据线程
 */
public class TrackCalculationThread extends Thread {
    //水平中线
    private static int CENTER_WIDTH = 640;

    /**
     * Compared against nowScaleFactor in droneFuLai; the difference, not either value alone,
     * drives the forward/back output.
     */
    private float targetScaleFactor;//目标框缩放系数

    private float nowScaleFactor;//当前 缩放系数

    private int targetRectHeight;//目标框高度

    private int nowRectHeight;//当前高度

    /**
     * The default applies only to models the constructor's switch does not list; listed models
     * overwrite it.
     */
    private float ROTATE_TRIM_PID_KP = 0.02f;//转向环感P

    private float ROTATE_TRIM_PID_KI = 0.1f;//转向环感I

    private float rotateTrimPidI = 0;//转向环积分

    /**
     * The default 640 falls inside the 500..780 dead zone used when the frame width is not 640,
     * giving a neutral trim there until a real centre is set.
     */
    private float nowRectWidthCenter = 640;//当前框水平中心点

    //结果
    private int rotateTrimResult = 16;

    /**
     * Multiplies a scale-factor difference, not pixels; the per-model values set in the
     * constructor range from 20 to 300.
     */
    private float DISTANCE_PID_KP = 0.075f;

    private float DISTANCE_PID_KI = 0.0075f;

    private float DISTANCE_PID_KD = 0.0075f;

    private float distancePidLastErr = 0;

    private float distancePidI = 0;

    //结果
    private int distanceResult = 127;

    /**
     * Also the value nowRectHeightCenter returns to in cancelCalculation.
     */
    private int VERTICAL_TARGET = 360;//纵向高度对应中心点

    private float nowRectHeightCenter = VERTICAL_TARGET;//当前框高度中心点

    private float VERTICAL_PID_KP = 0.13f;

    //结果
    private int verticalResult = 127;


    public TrackCalculationThread() {
        // CENTER_WIDTH is static, so the frame width read here is shared by every instance, and a
        // zero width keeps the previous value.
        if (PlayInfo.frameWidth != 0) {
            CENTER_WIDTH = PlayInfo.frameWidth / 2;
        }
        // Models not listed here keep the field defaults for all three gains.
        switch (MyApplication.droneEnum) {
            case drone1:
                DISTANCE_PID_KP = 100;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.18f;
                break;
            case drone3:
                DISTANCE_PID_KP = 80;
                ROTATE_TRIM_PID_KP = 0.03f;
                VERTICAL_PID_KP = 0.18f;
                break;
            case drone11:
                DISTANCE_PID_KP = 105;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.2f;
                break;
            case drone13:
                DISTANCE_PID_KP = 130;
                ROTATE_TRIM_PID_KP = 0.16f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone14:
                DISTANCE_PID_KP = 130;
                ROTATE_TRIM_PID_KP = 0.16f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone15:
                DISTANCE_PID_KP = 90;
                ROTATE_TRIM_PID_KP = 0.06f;
                VERTICAL_PID_KP = 0.2f;
                break;
            case drone9:
                DISTANCE_PID_KP = 110;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.2f;
                break;
            case drone16:
                DISTANCE_PID_KP = 90;
                ROTATE_TRIM_PID_KP = 0.06f;
                VERTICAL_PID_KP = 0.2f;
                break;
            case drone17:
                DISTANCE_PID_KP = 110;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.2f;
                break;
            case drone18:
                DISTANCE_PID_KP = 110;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.2f;
                break;
            case drone19:
                DISTANCE_PID_KP = 100;
                ROTATE_TRIM_PID_KP = 0.12f;
                VERTICAL_PID_KP = 0.12f;
                break;
            case drone20:
                DISTANCE_PID_KP = 100;
                ROTATE_TRIM_PID_KP = 0.12f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone21:
                DISTANCE_PID_KP = 90;
                ROTATE_TRIM_PID_KP = 0.12f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone23:
                DISTANCE_PID_KP = 300;
                ROTATE_TRIM_PID_KP = 0.1f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone24:
                DISTANCE_PID_KP = 100;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone5:
                DISTANCE_PID_KP = 160;
                ROTATE_TRIM_PID_KP = 0.03f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone26:
                DISTANCE_PID_KP = 120;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone27:
                DISTANCE_PID_KP = 120;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone30:
                DISTANCE_PID_KP = 200;
                ROTATE_TRIM_PID_KP = 0.1f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone31:
                DISTANCE_PID_KP = 220;
                ROTATE_TRIM_PID_KP = 0.06f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone33:
                DISTANCE_PID_KP = 20;
                ROTATE_TRIM_PID_KP = 0.08f;
                VERTICAL_PID_KP = 0.14f;
                break;
            case drone34:
                DISTANCE_PID_KP = 120;
                ROTATE_TRIM_PID_KP = 0.06f;
                VERTICAL_PID_KP = 0.3f;
                break;
        }
    }

    @Override
    public void run() {
        // Thread.run only calls a Runnable passed to the constructor, and none is passed here, so
        // this does nothing.
        super.run();
        while (run) {
            // Models not listed never enter droneFuLai, so their distance and vertical values stay
            // at whatever they last held, 127 initially.
            switch (MyApplication.droneEnum) {
                case drone1:
                case drone3:
                case drone11:
                case drone13:
                case drone14:
                case drone15:
                case drone9:
                case drone16:
                case drone17:
                case drone18:
                case drone19:
                case drone20:
                case drone21:
                case drone23:
                case drone24:
                case drone5:
                case drone26:
                case drone27:
                case drone30:
                case drone31:
                case drone33:
                case drone34:
                    droneFuLai();
                    break;
            }
            float rotateResult;

            if (PlayInfo.frameWidth == 640) {
                // With CENTER_WIDTH at 320 the dead zone is 320 ± 70: inside it the turn is zero
                // and the rotate integral is cleared. Outside it the error is pulled 35 toward
                // zero, e.g. a centre of 500 gives 320 − 500 + 35 = −145.
                if (nowRectWidthCenter >= 250 && nowRectWidthCenter <= 390) {//旋转环
                    rotateResult = 0f;
                    rotateTrimPidI = 0;
                } else {
                    rotateResult = CENTER_WIDTH - nowRectWidthCenter;
                    if (rotateResult > 0) {
                        rotateResult = rotateResult - 35;
                    } else {
                        rotateResult = rotateResult + 35;
                    }
                }

            } else {
                // Same rule for other widths with a 500..780 dead zone and a 70 offset, e.g. a
                // 1280 frame with centre 1000 gives 640 − 1000 + 70 = −290.
                if (nowRectWidthCenter >= 500 && nowRectWidthCenter <= 780) {//旋转环
                    rotateResult = 0f;
                    rotateTrimPidI = 0;
                } else {
                    rotateResult = CENTER_WIDTH - nowRectWidthCenter;
                    if (rotateResult > 0) {
                        rotateResult = rotateResult - 70;
                    } else {
                        rotateResult = rotateResult + 70;
                    }
                }

            }
            float trimResult = ROTATE_TRIM_PID_KP * rotateResult;
            // The int cast truncates toward zero: continuing the 640 example with KP 0.08, −145
            // gives −11.6, cast to −11, so the trim is 16 + 11 = 27 before the 0..32 clamp.
            rotateTrimResult = 16 - (int) trimResult;
            if (rotateTrimResult > 32)
                rotateTrimResult = 32;
            else if (rotateTrimResult < 0)
                rotateTrimResult = 0;

            // For all models except drone11 and drone5, a turn correction of at least 3 before
            // truncation holds forward/back at 127, overriding the value droneFuLai just computed.
            if (MyApplication.droneEnum != DroneEnum.drone11 && MyApplication.droneEnum != DroneEnum.drone5) {
                if (Math.abs(trimResult) >= 3) {
                    this.distanceResult = 127;
                }
            }

            try {
                // About 20 passes per second; an interrupt only cuts the sleep short, and the loop
                // keeps running until run is false.
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Maps the scale-factor gap to forward/back: e.g. target 1.0, now 0.7 and KP 100 give 128 − 30
     * = 98, while a gap under 0.08 gives exactly 128.
     */
    private void droneFuLai() {
        // 现在与目标的差距
        float scaleError = targetScaleFactor - nowScaleFactor;

        //误差在一定范围内就不再动作
        if (Math.abs(scaleError) < 0.08f) {
            scaleError = 0f;
        }

        distanceResult = 128 - (int) (scaleError * DISTANCE_PID_KP);

        if (distanceResult < 48) {
            distanceResult = 48;
        } else if (distanceResult > 210) {
            distanceResult = 210;
        }

        // 高度垂直处理
        verticalResult = 127 - (int) ((PlayInfo.frameHeight - nowRectHeightCenter) * VERTICAL_PID_KP);
        // The vertical error just computed is measured from the full frame height: a 720-high
        // frame, centre 360 and KP 0.14 give 127 − 50 = 77, then the clamp to 0..255.
        if (verticalResult < 0) {
            verticalResult = 0;
        } else if (verticalResult > 255) {
            verticalResult = 255;
        }
    }

    public void setNowRectWidthCenter(float nowRectWidthCenter) {
        this.nowRectWidthCenter = nowRectWidthCenter;
    }

    public void setTargetRectHeight(int targetRectHeight) {
        this.targetRectHeight = targetRectHeight;
    }

    public void setNowRectHeight(int nowRectHeight) {
        this.nowRectHeight = nowRectHeight;
    }

    public void setNowRectHeightCenter(float nowRectHeightCenter) {
        this.nowRectHeightCenter = nowRectHeightCenter;
    }

    public int getRotateTrim() {
        return rotateTrimResult;
    }

    public int getDistance() {//前后
        // Logs on every call, so polling this for each frame writes a log line each time.
        LogUtils.i("control前后", distanceResult);
        return distanceResult;
    }

    public int getVertical() {
        return verticalResult;
    }

    public int getTargetRectHeight() {
        return targetRectHeight;
    }

    public int getNowRectHeight() {
        return nowRectHeight;
    }

    /**
     * Volatile so that a cancel from another thread is seen by the loop's next check.
     */
    private volatile boolean run = true;


    //设置目标缩放系数
    public void setTargetScaleFactor(float targetScaleFactor) {
        this.targetScaleFactor = targetScaleFactor;
    }

    //设置当前缩放系数
    public void setNowScaleFactor(float nowScaleFactor) {
        this.nowScaleFactor = nowScaleFactor;
    }

    public float getTargetScaleFactor() {
        return targetScaleFactor;
    }

    public float getNowScaleFactor() {
        return nowScaleFactor;
    }

    /**
     * Scale factors are not reset, so on the next pass droneFuLai recomputes distance from the
     * last scale values and overwrites the 127 set here.
     */
    public void cancelCalculation() {
        targetRectHeight = 0;
        nowRectHeight = 0;

        nowRectWidthCenter = 640;
        rotateTrimResult = 16;

        distancePidI = 0;
        //上一次误差归0
        distancePidLastErr = 0;

        nowRectHeightCenter = VERTICAL_TARGET;

        verticalResult = 127;
        distanceResult = 127;
    }

    public void cancel() {
        // Results stay readable after the loop stops; the last pass may still finish its 50 ms
        // sleep.
        run = false;
    }
}
