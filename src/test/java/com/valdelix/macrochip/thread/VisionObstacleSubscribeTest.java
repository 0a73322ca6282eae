/*
 * Subscribes to VisionObstacleSubscribe on a worker thread; without a scheduler, RxJava runs the
 * subscription on that thread, so it stays busy until subscribe returns. Each frame given by
 * setYuvData or setJpgData must produce one Boolean. Here it is true while detector.obstacle is
 * "obstacle" and false while it is "clear", and stop must let the worker end.
 */
package com.valdelix.macrochip.thread;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;

import static com.valdelix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

@RunWith(RobolectricTestRunner.class)
public class VisionObstacleSubscribeTest {

    @After
    public void tearDown() {
        // The decision property is global to the JVM, so it is cleared for later tests.
        System.clearProperty("detector.obstacle");
    }

    @Test
    public void eachFrameGivesOneDecisionAndStopEndsTheWorker() throws Exception {
        VisionObstacleSubscribe subscribe = new VisionObstacleSubscribe();
        List<Boolean> seen = new CopyOnWriteArrayList<>();
        Thread worker = new Thread(() -> Observable.create(subscribe).subscribe(seen::add));
        worker.start();
        // Set before the frame is given, so the decision on that frame reads "obstacle".
        System.setProperty("detector.obstacle", "obstacle");
        subscribe.setYuvData(new byte[384], 16, 16);
        waitFor("obstacle", 2000, () -> seen.size() == 1);
        // the worker spins on no frame for a while
        Thread.sleep(1500);
        System.setProperty("detector.obstacle", "clear");
        // A one-byte JPEG frame counts as a frame just as the YUV one did, and gives the second
        // decision.
        subscribe.setJpgData(new byte[]{1});
        waitFor("clear", 2000, () -> seen.size() == 2);
        assertEquals(Arrays.asList(true, false), seen);
        subscribe.stop();
        // The worker ends only when subscribe returns, which stop must cause within two seconds.
        worker.join(2000);
        assertFalse(worker.isAlive());
    }
}
