package com.valdelix.macrochip.thread;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.macrochip.MyApplication;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.valdelix.TestSupport.waitFor;

/** The corrections (yaw trim, forward, vertical) the calculation makes of the averaged box. */
@RunWith(RobolectricTestRunner.class)
public class TrackCalculationThreadTest {

    private final DroneEnum drone = MyApplication.droneEnum;
    private final int frameWidth = PlayInfo.frameWidth;

    @After
    public void tearDown() {
        MyApplication.droneEnum = drone;
        PlayInfo.frameWidth = frameWidth;
        // the frame centre is static: put it back
        new TrackCalculationThread();
    }

    private static void expect(DroneEnum model, float target, float now, int widthCenter, int heightCenter,
                               int rotate, int distance, int vertical) {
        MyApplication.droneEnum = model;
        TrackCalculationThread calc = new TrackCalculationThread();
        calc.setTargetScaleFactor(target);
        calc.setNowScaleFactor(now);
        calc.setNowRectWidthCenter(widthCenter);
        calc.setNowRectHeightCenter(heightCenter);
        calc.start();
        try {
            waitFor(model + " " + target + "/" + now + " at " + widthCenter + "," + heightCenter + " gives "
                    + rotate + "/" + distance + "/" + vertical, 1000, () -> calc.getRotateTrim() == rotate
                    && calc.getDistance() == distance && calc.getVertical() == vertical);
        } finally {
            calc.cancel();
        }
    }

    @Test
    public void distanceAndHeightInsideTheYawDeadBand() {
        // 1280x720: no yaw within 500..780; vertical 127 - (720 - centre) * 0.18
        expect(DroneEnum.drone1, 1.0f, 1.0f, 640, 360, 16, 128, 63);
        expect(DroneEnum.drone1, 1.5f, 1.0f, 780, 600, 16, 78, 106);
        // errors below 0.08 count as none
        expect(DroneEnum.drone1, 1.0625f, 1.0f, 500, 720, 16, 128, 127);
        // forward and back are held within 48..210, vertical within 0..255
        expect(DroneEnum.drone1, 2.0f, 0f, 640, 0, 16, 48, 0);
        expect(DroneEnum.drone1, 0f, 2.0f, 640, 360, 16, 210, 63);
        // models without gains leave distance and vertical neutral
        expect(DroneEnum.drone2, 2.0f, 0f, 640, 0, 16, 127, 127);
    }

    @Test
    public void yawOutsideTheDeadBandTurnsFirst() {
        // 640 - 400 - 70 = 170, * 0.08 = 13: trim 3, and forward waits while turning
        expect(DroneEnum.drone1, 1.5f, 1.0f, 400, 360, 3, 127, 63);
        // right of the band: clamped at 32
        expect(DroneEnum.drone1, 1.0f, 1.0f, 1280, 360, 32, 127, 63);
        // drone11 closes the distance while turning (gain 105)
        expect(DroneEnum.drone11, 1.5f, 1.0f, 400, 360, 3, 76, 55);
    }

    @Test
    public void narrowFramesUseTheirOwnCentreAndBand() {
        PlayInfo.frameWidth = 640;
        // band 250..390 around 320: 320 - 100 - 35 = 185, * 0.08 = 14
        expect(DroneEnum.drone1, 1.0f, 1.0f, 100, 360, 2, 127, 63);
        expect(DroneEnum.drone1, 1.0f, 1.0f, 390, 360, 16, 128, 63);
    }
}
