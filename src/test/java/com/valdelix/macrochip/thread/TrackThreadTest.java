/*
 * Runs TrackThread on its own thread with a Handler on the main looper that collects the int[] of
 * every TRACK_RESULT message. Each selection plus one 16×16 frame must yield one result, and a
 * second frame after 1.5 s with an empty queue must still get its own.
 */
package com.valdelix.macrochip.thread;

import android.os.Handler;
import android.os.Looper;

import com.valdelix.macrochip.sdk.JNIManage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import static com.valdelix.TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;

@RunWith(RobolectricTestRunner.class)
public class TrackThreadTest {

    @Test
    public void eachFrameGivesItsOwnResultAlsoAfterAnIdleSpell() throws Exception {
        List<int[]> results = new ArrayList<>();
        TrackThread thread = new TrackThread(new Handler(Looper.getMainLooper(), m -> {
            if (m.what == TrackThread.TRACK_RESULT) results.add((int[]) m.obj);
            return true;
        }));
        thread.start();
        try {
            // selections are {left, top, right, bottom}; results {x, y, width, height}
            thread.setFollowData(new int[]{10, 20, 110, 220});
            // 384 bytes is one I420 frame of 16×16: 256 of Y plus 64 each of U and V.
            thread.setYuvInfo(new byte[384], 16, 16);
            waitFor("first result", 2000, () -> results.size() == 1);
            // the worker spins on an empty queue for a while
            Thread.sleep(1500);
            thread.setFollowData(new int[]{30, 40, 90, 100});
            thread.setYuvInfo(new byte[384], 16, 16);
            waitFor("second result", 2000, () -> results.size() == 2);
            // {10, 20, 110, 220} becomes x 10, y 20, width 110 − 10 = 100 and height 220 − 20 =
            // 200; the second selection gives 60 by 60.
            assertArrayEquals(new int[]{10, 20, 100, 200}, results.get(0));
            assertArrayEquals(new int[]{30, 40, 60, 60}, results.get(1));
        } finally {
            thread.cancel();
            JNIManage.cancelFollow();
        }
    }
}
