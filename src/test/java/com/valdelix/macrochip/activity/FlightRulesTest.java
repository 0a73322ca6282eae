/*
 * Unit tests call ControlActivity's private stick-value helpers by reflection on an activity that
 * is only constructed, never created, so no view or send loop runs. The helpers depend on
 * MyApplication's static drone model, membership flag and customer info and on the activity's
 * private mSpeedValue gear. setUp therefore saves those statics and clears customerInfo, and
 * tearDown restores them. The trim bars are tested as standalone views, laid out by hand and fed
 * touch-down events at their ends and middle.
 */
package com.valdelix.macrochip.activity;

import android.os.SystemClock;
import android.view.MotionEvent;

import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.widgets.TrimView;
import com.valdelix.baselibrary.widgets.VerticalTrimView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.mode.CustomerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

import static org.junit.Assert.assertEquals;

/** The rules the send loops rest on: speed gear scaling, trims, the centre band. */
@RunWith(RobolectricTestRunner.class)
public class FlightRulesTest {
    /**
     * Only constructed: the reflective calls need an instance but no lifecycle.
     */
    private ControlActivity activity;
    /**
     * Values of the MyApplication statics from before the test, put back in tearDown so that later
     * tests see them unchanged.
     */
    private DroneEnum savedDrone;
    private boolean savedHuiYuan;
    private CustomerInfo savedCustomer;

    @Before
    public void setUp() {
        savedDrone = MyApplication.droneEnum;
        savedHuiYuan = MyApplication.isHuiYuan;
        savedCustomer = MyApplication.customerInfo;
        MyApplication.customerInfo = null;
        activity = Robolectric.buildActivity(ControlActivity.class).get();
    }

    @After
    public void tearDown() {
        MyApplication.droneEnum = savedDrone;
        MyApplication.isHuiYuan = savedHuiYuan;
        MyApplication.customerInfo = savedCustomer;
    }

    private int call(String name, int value, Object... more) throws Exception {
        // Parameter types follow from the method name: addTrim takes a byte and an int, speedLimit
        // a byte, getRockerValue a float.
        Class<?>[] types = name.equals("addTrim") ? new Class<?>[]{byte.class, int.class}
                : new Class<?>[]{name.equals("speedLimit") ? byte.class : float.class};
        Method m = ControlActivity.class.getDeclaredMethod(name, types);
        m.setAccessible(true);
        // value is cast to the first parameter type, so numbers above 127 reach byte parameters as
        // negative bytes, e.g. 200 becomes -56.
        Object first = name.equals("getRockerValue") ? (Object) (float) value : (Object) (byte) value;
        // At most one extra argument is passed, namely addTrim's trim position.
        Object[] args = more.length == 0 ? new Object[]{first} : new Object[]{first, more[0]};
        return (Integer) m.invoke(activity, args);
    }

    private int limit(DroneEnum drone, boolean huiYuan, int gear, int value) throws Exception {
        // The model, membership flag and gear are set before scaling because speedLimit takes only
        // the value as an argument.
        MyApplication.droneEnum = drone;
        MyApplication.isHuiYuan = huiYuan;
        java.lang.reflect.Field speed = ControlActivity.class.getDeclaredField("mSpeedValue");
        speed.setAccessible(true);
        speed.setInt(activity, gear);
        return call("speedLimit", value);
    }

    @Test
    public void speedLimitScalesTheDeflectionByModelAndGear() throws Exception {
        // drone1 (0.3, 0.6, 1.0) is flown in FlyTest
        assertEquals(153, limit(DroneEnum.drone33, false, 0, 255));
        // Gear 1 with input 0 gives 38, so the low side is scaled toward the centre as well.
        assertEquals(38, limit(DroneEnum.drone38, false, 1, 0));
        // The same gear and input give different results depending on model and membership flag.
        assertEquals(191, limit(DroneEnum.drone18, true, 0, 255));
        assertEquals(229, limit(DroneEnum.drone9, true, 2, 255));
        assertEquals(242, limit(DroneEnum.drone20, true, 2, 255));
        assertEquals(229, limit(DroneEnum.drone1, true, 1, 255));
        assertEquals(255, limit(DroneEnum.drone1, true, 2, 255));
        // A customer info with model 17 changes drone1's gear 0 result for 255 from 166 (128 + 127
        // * 0.3) to 216.
        CustomerInfo model17 = new CustomerInfo();
        model17.setModel((byte) 17);
        MyApplication.customerInfo = model17;
        assertEquals(216, limit(DroneEnum.drone1, false, 0, 255));
    }

    @Test
    public void addTrimMovesTwoPerStepWithin0To255() throws Exception {
        // Gear 2 scales drone1 by 1.0, so the results below show only the trim.
        limit(DroneEnum.drone1, false, 2, 128);
        // Trim 16 is the middle and adds nothing. Each step is 2: 24 gives 200 + 8 * 2 = 216 and
        // 10 gives 200 - 6 * 2 = 188. 250 + 32 is capped at 255, and 20 - 32 is raised to 0.
        assertEquals(200, call("addTrim", 200, 16));
        assertEquals(216, call("addTrim", 200, 24));
        assertEquals(188, call("addTrim", 200, 10));
        assertEquals(255, call("addTrim", 250, 32));
        assertEquals(0, call("addTrim", 20, 0));
        // the trim goes on after the speed scaling: 128 + 127 * 0.3 + 6
        limit(DroneEnum.drone1, false, 0, 128);
        // 19 is three steps above 16, so 166 + 3 * 2 = 172.
        assertEquals(172, call("addTrim", 255, 19));
    }

    @Test
    public void getRockerValueSnapsTheCentreBand() throws Exception {
        // Values from 113 to 143, checked at both ends, snap to 128. 112 and 144 lie just outside
        // and pass through unchanged.
        assertEquals(112, call("getRockerValue", 112));
        assertEquals(128, call("getRockerValue", 113));
        assertEquals(128, call("getRockerValue", 143));
        assertEquals(144, call("getRockerValue", 144));
    }

    private static void press(TrimView trim, float x, float y, int times) {
        // Each press is a single ACTION_DOWN with no up, recycled after dispatch, and counts as
        // one step.
        for (int i = 0; i < times; i++) {
            long t = SystemClock.uptimeMillis();
            MotionEvent e = MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0);
            trim.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    @Test
    public void trimBarsStepFromTheMiddleAndStopAtTheirEnds() {
        TrimView trim = new TrimView(RuntimeEnvironment.getApplication(), null);
        // Laid out as 150 x 28 by hand, so x 75 is the middle and x 1 and 149 are the ends,
        // without an activity.
        trim.layout(0, 0, 150, 28);
        // The bar starts at 16, a tap in the middle does nothing, 20 taps at the right stop at 32
        // and 40 at the left stop at 0, so the range is 0 to 32.
        assertEquals(16, trim.getPosition());
        press(trim, 75, 14, 1);
        assertEquals(16, trim.getPosition());
        press(trim, 149, 14, 20);
        assertEquals(32, trim.getPosition());
        press(trim, 1, 14, 40);
        assertEquals(0, trim.getPosition());
        VerticalTrimView side = new VerticalTrimView(RuntimeEnvironment.getApplication(), null);
        side.layout(0, 0, 28, 150);
        // The vertical bar steps up at its top edge (16 to 17) and down at its bottom (two presses
        // give 15).
        press(side, 14, 1, 1);
        assertEquals(17, side.getPosition());
        press(side, 14, 149, 2);
        assertEquals(15, side.getPosition());
    }
}
