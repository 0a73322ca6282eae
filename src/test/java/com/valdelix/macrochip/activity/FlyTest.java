/*
 * Integration tests open ControlActivity while a DroneDevice listens on the app's UDP and TCP
 * ports and the image port, then read back the control packets it logged. Each logged UDP line is
 * "udp " followed by hex bytes. udp, bytes, next and latest filter, parse and wait on those lines,
 * so the assertions see what the send loop actually sent over time. The loop runs apart from the
 * main looper, so packet checks use wall-clock sleeps and polling, while UI timers are advanced on
 * the looper's simulated clock. setUp and tearDown save and restore MyApplication's drone model,
 * membership flag and customer info, and clear the flag and customer info for each test.
 */
package com.valdelix.macrochip.activity;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.valdelix.TestSupport;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.mode.CustomerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.function.Predicate;

import device.DroneDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Flying by sticks, gravity and trajectory: the control screen's packets as the device stand-in receives them. */
@RunWith(RobolectricTestRunner.class)
public class FlyTest {
    /**
     * Receives what the activity sends. It is started in setUp and stopped in tearDown after the
     * activity is destroyed.
     */
    private DroneDevice device;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    private DroneEnum savedDrone;
    private boolean savedHuiYuan;
    private CustomerInfo savedCustomer;

    @Before
    public void setUp() throws Exception {
        savedDrone = MyApplication.droneEnum;
        savedHuiYuan = MyApplication.isHuiYuan;
        savedCustomer = MyApplication.customerInfo;
        MyApplication.isHuiYuan = false;
        MyApplication.customerInfo = null;
        // Binds the same UDP and TCP ports that BaseApplication uses, so the activity's packets
        // reach it.
        device = new DroneDevice(BaseApplication.UDP_PORT, BaseApplication.TCP_PORT, DroneDevice.IMAGE_PORT, null);
        device.start();
    }

    @After
    public void tearDown() {
        if (controller != null) controller.pause().stop().destroy();
        device.stop();
        MyApplication.droneEnum = savedDrone;
        MyApplication.isHuiYuan = savedHuiYuan;
        MyApplication.customerInfo = savedCustomer;
    }

    private void open(DroneEnum drone) {
        MyApplication.droneEnum = drone;
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        // Runs the startup work posted during setup, so the screen is ready before the first
        // click.
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View view(int id) {
        return activity.findViewById(id);
    }

    private void click(int id) {
        // performClick returns true only when a click listener handled the tap, so a button
        // without a listener fails here.
        assertTrue(view(id).performClick());
        idle();
    }

    /**
     * A single-pointer event dispatched straight to the given view, not through the window.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }

    /**
     * Keeps only the UDP lines. Each call asks the device again, so the list grows as packets
     * arrive.
     */
    private List<String> udp() {
        List<String> lines = device.received();
        lines.removeIf(l -> !l.startsWith("udp "));
        return lines;
    }

    private static int[] bytes(String line) {
        // Skips the four-character "udp " prefix and parses each space-separated hex byte, e.g.
        // "udp 0a ff" gives 10 and 255.
        String[] hex = line.substring(4).split(" ");
        int[] b = new int[hex.length];
        for (int i = 0; i < b.length; i++) b[i] = Integer.parseInt(hex[i], 16);
        return b;
    }

    /** The first control packet of this length, sent from now on, that matches. */
    private int[] next(int length, Predicate<int[]> match) {
        // Only lines logged after this call are scanned, so earlier packets cannot match. Each
        // poll rescans from that point and keeps the last match it sees, held in a one-element
        // array because the lambda cannot assign a local.
        int from = udp().size();
        int[][] found = new int[1][];
        TestSupport.waitFor("packet", 3000, () -> {
            List<String> lines = udp();
            for (int i = from; i < lines.size(); i++) {
                int[] b = bytes(lines.get(i));
                if (b.length == length && match.test(b)) found[0] = b;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** The last control packet once the loop has had time to send the current state. */
    private int[] latest() throws InterruptedException {
        // 150 ms spans more than two send periods at the lower rate bound of 15 a second (about 67
        // ms apart), so the last line reflects the current state.
        Thread.sleep(150);
        List<String> lines = udp();
        return bytes(lines.get(lines.size() - 1));
    }

    /**
     * Counts the UDP packets logged during ms of wall-clock time. A result of 0 means the loop is
     * not sending.
     */
    private int packetsIn(long ms) throws InterruptedException {
        int before = udp().size();
        Thread.sleep(ms);
        return udp().size() - before;
    }

    private static void assertValid8(int[] b) {
        // 8-byte frame: fixed first and last bytes, byte 6 the XOR of bytes 1 to 5, and bit 0x40
        // of flag byte 5 set in every frame checked.
        assertEquals(102, b[0]);
        assertEquals(153, b[7]);
        assertEquals(b[1] ^ b[2] ^ b[3] ^ b[4] ^ b[5], b[6]);
        assertEquals(0x40, b[5] & 0x40);
    }

    @Test
    public void j8EightByteModelSendsSticksAndTrimsUntilHidden() throws Exception {
        open(DroneEnum.drone1);
        // Nothing is sent until button_hide is pressed, which shows both rockers and starts
        // sending.
        assertEquals(0, packetsIn(300));
        click(R.id.button_hide);
        View right = view(R.id.rocker_right);
        assertTrue(right.isShown() && view(R.id.rocker_left).isShown());
        int[] b = next(8, p -> true);
        assertValid8(b);
        // sticks centred, throttle down
        assertEquals(128, b[1]);
        assertEquals(128, b[2]);
        assertEquals(0, b[3]);
        int n = packetsIn(1000);
        // The rate is checked loosely, 15 to 42 a second, because wall-clock timing varies between
        // runs.
        assertTrue("packets a second: " + n, n >= 15 && n <= 42);

        // full right and up at speed gear 0: 128 + 127 * 0.3
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth(), 0);
        b = next(8, p -> p[1] != 128);
        assertValid8(b);
        assertEquals(166, b[1]);
        assertEquals(166, b[2]);
        touch(right, MotionEvent.ACTION_UP, right.getWidth(), 0);
        // Letting go recentres both axes to 128.
        next(8, p -> p[1] == 128 && p[2] == 128);

        click(R.id.button_trim);
        View trim = view(R.id.trim_right);
        assertTrue(trim.isShown());
        // Three presses at the right end of the right trim move it from 16 to 19, adding 3 * 2 =
        // 6: 128 + 6 = 134.
        for (int i = 0; i < 3; i++) touch(trim, MotionEvent.ACTION_DOWN, trim.getWidth() - 1, trim.getHeight() / 2f);
        assertEquals(134, next(8, p -> p[1] != 128)[1]);

        // Hiding stops the loop. The 100 ms sleep lets a packet already under way land before
        // counting starts.
        click(R.id.button_hide);
        assertFalse(right.isShown());
        Thread.sleep(100);
        assertEquals(0, packetsIn(300));
    }

    @Test
    public void j8EightByteFlightButtonsSetTheirBits() throws Exception {
        open(DroneEnum.drone1);
        click(R.id.button_hide);
        // The take-off button stays hidden until altitude hold is on.
        assertFalse(view(R.id.button_tofly).isShown());
        // the throttle stick keeps its height when let go; its X springs back
        View left = view(R.id.rocker_left);
        // The top-left corner of the left stick gives throttle 255 and byte 4 at 89, the same
        // value the right stick gives for full left at gear 0.
        touch(left, MotionEvent.ACTION_DOWN, 0, 0);
        next(8, p -> p[3] == 255 && p[4] == 89);
        touch(left, MotionEvent.ACTION_UP, 0, 0);
        next(8, p -> p[3] == 255 && p[4] == 128);
        // altitude hold centres it, and then it springs back
        click(R.id.button_atmospheric);
        // Altitude hold reveals take-off, stop and the trajectory button.
        assertTrue(view(R.id.button_tofly).isShown() && view(R.id.button_stop).isShown() && view(R.id.button_guiji).isShown());
        next(8, p -> p[3] == 128);
        touch(left, MotionEvent.ACTION_DOWN, 0, 0);
        next(8, p -> p[3] == 255);
        touch(left, MotionEvent.ACTION_UP, 0, 0);
        next(8, p -> p[3] == 128);

        // Take-off sets bit 0 of byte 5 and locks the button at alpha 0.4. After 1 s of looper
        // time the bit clears and the button is enabled again.
        click(R.id.button_tofly);
        next(8, p -> (p[5] & 1) == 1);
        assertFalse(view(R.id.button_tofly).isEnabled());
        assertEquals(0.4f, view(R.id.button_tofly).getAlpha(), 0.01f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        next(8, p -> (p[5] & 1) == 0);
        assertTrue(view(R.id.button_tofly).isEnabled());
        assertEquals(1f, view(R.id.button_tofly).getAlpha(), 0.01f);

        // Landing sets bit 1 without bit 0, stop sets bit 2, and the button revealed by hidemore
        // sets bit 7.
        click(R.id.button_toland);
        next(8, p -> (p[5] & 0x03) == 0x02);
        click(R.id.button_stop);
        next(8, p -> (p[5] & 0x04) != 0);
        click(R.id.button_hidemore);
        assertTrue(view(R.id.button_g_right).isShown());
        click(R.id.button_g_right);
        next(8, p -> (p[5] & 0x80) != 0);
        click(R.id.button_nohead);
        // Headless mode sets bit 4, and the frame still passes the checksum and marker checks.
        assertValid8(next(8, p -> (p[5] & 0x10) != 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
        // After 1 s the bits 0, 1, 2 and 7 are clear while 0x40 and headless 0x10 remain, so 0x40
        // | 0x10 = 0x50.
        assertEquals(0x50, next(8, p -> (p[5] & 0x87) == 0)[5]);

        // speed gears 1 and 2 on a full right stick
        View right = view(R.id.rocker_right);
        // Each speed tap moves the full right deflection to the next gear: 166, then 204 (128 +
        // 127 * 0.6), then 255, then back to 166, so the gear wraps after 2.
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth(), right.getHeight() / 2f);
        next(8, p -> p[1] == 166);
        click(R.id.button_speed);
        next(8, p -> p[1] == 204);
        click(R.id.button_speed);
        next(8, p -> p[1] == 255);
        click(R.id.button_speed);
        next(8, p -> p[1] == 166);
    }

    @Test
    public void j8ArmedRollFiresOutsideTheBandForElevenPackets() {
        open(DroneEnum.drone1);
        click(R.id.button_hide);
        // Altitude hold followed by the switch-video button arms the roll. The button's tag holds
        // the armed state.
        click(R.id.button_atmospheric);
        click(R.id.button_switch_video);
        View right = view(R.id.rocker_right);
        // A 60 % deflection stays inside the band where no roll fires.
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth() * 0.6f, right.getHeight() / 2f);
        next(8, p -> p[1] != 128);
        // Roll packets are counted from this point on.
        int from = udp().size();
        touch(right, MotionEvent.ACTION_DOWN, 0, right.getHeight() / 2f);
        // A full-left deflection sets the roll bit 0x08.
        next(8, p -> (p[5] & 0x08) != 0);
        touch(right, MotionEvent.ACTION_UP, 0, 0);
        // The roll disarms itself after firing: the tag turns false without a further tap.
        TestSupport.waitFor("roll disarmed", 3000, () -> !(Boolean) view(R.id.button_switch_video).getTag());
        int rolls = 0;
        for (String line : udp().subList(from, udp().size())) {
            if ((bytes(line)[5] & 0x08) != 0) rolls++;
        }
        // Exactly 11 packets carry the roll bit for a single firing.
        assertEquals(11, rolls);
        // disarmed: a full deflection no longer rolls
        touch(right, MotionEvent.ACTION_DOWN, 0, 0);
        // Once disarmed, full left gives x 0 without the roll bit.
        assertEquals(0, next(8, p -> p[1] == 0)[5] & 0x08);
    }

    @Test
    public void j8TwentyByteModelOfDrone18() throws Exception {
        open(DroneEnum.drone18);
        click(R.id.button_hide);
        int[] b = next(20, p -> true);
        // 20-byte frame: fixed first and last bytes, byte 1 holds the length 20, byte 18 the XOR
        // of bytes 2 to 17, and sticks sit in bytes 2 to 5 with throttle in byte 4.
        assertEquals(102, b[0]);
        assertEquals(20, b[1]);
        assertEquals(153, b[19]);
        int xor = 0;
        for (int i = 2; i < 18; i++) xor ^= b[i];
        assertEquals(xor, b[18]);
        assertEquals(128, b[2]);
        assertEquals(128, b[3]);
        assertEquals(0, b[4]);
        assertEquals(128, b[5]);
        int n = packetsIn(1000);
        // This model sends more slowly than the 8-byte one, so 8 to 21 frames a second are
        // accepted.
        assertTrue("packets a second: " + n, n >= 8 && n <= 21);

        View right = view(R.id.rocker_right);
        touch(right, MotionEvent.ACTION_DOWN, right.getWidth(), 0);
        b = next(20, p -> p[2] != 128);
        assertEquals(166, b[2]);
        assertEquals(166, b[3]);
        touch(right, MotionEvent.ACTION_UP, 0, 0);

        click(R.id.button_atmospheric);
        // Altitude hold sets bit 1 of byte 7 and centres throttle byte 4 at 128. Headless then
        // adds bit 0, giving 0x03.
        assertEquals(128, next(20, p -> (p[7] & 0x02) != 0)[4]);
        click(R.id.button_nohead);
        next(20, p -> p[7] == 0x03);
        // drone18 lands through the take-off bit
        click(R.id.button_toland);
        // The buttons set their flags in byte 6: landing bit 0, stop bit 1, and the button
        // revealed by hidemore bit 2.
        next(20, p -> (p[6] & 0x01) != 0);
        click(R.id.button_stop);
        next(20, p -> (p[6] & 0x02) != 0);
        click(R.id.button_hidemore);
        click(R.id.button_g_right);
        b = next(20, p -> (p[6] & 0x04) != 0);
        // The checksum still holds with flag bits set.
        xor = 0;
        for (int i = 2; i < 18; i++) xor ^= b[i];
        assertEquals(xor, b[18]);
        click(R.id.button_hide);
        Thread.sleep(100);
        assertEquals(0, packetsIn(300));
    }

    @Test
    public void j15GravityMovesTheRightStick() throws Exception {
        open(DroneEnum.drone1);
        click(R.id.button_hide);
        // The accelerometer is added to the shadow sensor manager only for this test and removed
        // in finally, so the no-sensor test sees none.
        SensorManager sensors = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensors);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(accelerometer);
        try {
            click(R.id.button_g);
            // Turning gravity on registers exactly one listener.
            assertEquals(1, shadow.getListeners().size());
            // left edge a little down, far edge well down: half left, full forward
            shadow.sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[]{-9f, -3.47f, 1f}).build());
            int[] b = next(8, p -> p[1] != 128);
            // Half left at gear 0 gives 128 - 127 * 0.3 / 2 ≈ 108.9, kept as 108, and full forward
            // gives 166.
            assertEquals(108, b[1]);
            assertEquals(166, b[2]);
            // a finger can't move it meanwhile
            View right = view(R.id.rocker_right);
            touch(right, MotionEvent.ACTION_DOWN, right.getWidth(), right.getHeight());
            // While gravity drives the stick, the finger's full deflection does not change x.
            assertEquals(108, latest()[1]);

            click(R.id.button_g);
            // Turning gravity off removes the listener and recentres both axes. The finger works
            // again, with full left giving 89.
            assertTrue(shadow.getListeners().isEmpty());
            b = latest();
            assertEquals(128, b[1]);
            assertEquals(128, b[2]);
            touch(right, MotionEvent.ACTION_DOWN, 0, right.getHeight());
            assertEquals(89, next(8, p -> p[1] != 128)[1]);

            // closing the screen with gravity on lets go of the sensor
            click(R.id.button_g);
            assertEquals(1, shadow.getListeners().size());
            // Destroying with gravity on unregisters the listener. controller is set to null so
            // tearDown does not destroy the activity twice.
            controller.pause().stop().destroy();
            controller = null;
            assertTrue(shadow.getListeners().isEmpty());
        } finally {
            shadow.removeSensor(accelerometer);
        }
    }

    @Test
    public void j15WithoutAccelerometerToastsAndStaysOff() {
        open(DroneEnum.drone1);
        // With no accelerometer registered, the toast appears and the button's tag stays false.
        click(R.id.button_g);
        assertEquals("device not support SensorManager", ShadowToast.getTextOfLatestToast());
        assertFalse((Boolean) view(R.id.button_g).getTag());
    }

    @Test
    public void j16PathOnThePadFliesTheRightStick() {
        open(DroneEnum.drone1);
        click(R.id.button_hide);
        click(R.id.button_atmospheric);
        // The trajectory button swaps the right rocker for the drawing pad.
        click(R.id.button_guiji);
        View pad = view(R.id.track_fly_tv);
        assertTrue(pad.isShown());
        assertFalse(view(R.id.rocker_right).isShown());
        // a path to the right, then up
        float y = pad.getHeight() - 10;
        touch(pad, MotionEvent.ACTION_DOWN, 10, y);
        for (int x = 20; x <= 60; x += 10) touch(pad, MotionEvent.ACTION_MOVE, x, y);
        for (float v = y - 10; v >= y - 40; v -= 10) touch(pad, MotionEvent.ACTION_MOVE, 60, v);
        touch(pad, MotionEvent.ACTION_UP, 60, y - 40);
        idle();
        // trajectory flies at gear 2: 126 * 2
        int[] b = next(8, p -> p[1] != 128);
        assertEquals(252, b[1]);
        assertEquals(128, b[2]);
        // After 1.5 s of looper time the path turns: x returns to 128 and y goes forward to 252.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        b = next(8, p -> p[2] != 128);
        assertEquals(128, b[1]);
        assertEquals(252, b[2]);
        // path done: centred
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        // Two more seconds finish the path, and both axes rest at 128.
        b = next(8, p -> p[2] == 128);
        assertEquals(128, b[1]);

        // Toggling the trajectory button off brings the rocker back and hides the pad, and the
        // rocker flies the right stick again.
        click(R.id.button_guiji);
        assertTrue(view(R.id.rocker_right).isShown());
        assertFalse(pad.isShown());
        View right = view(R.id.rocker_right);
        touch(right, MotionEvent.ACTION_DOWN, 0, right.getHeight() / 2f);
        assertEquals(0, next(8, p -> p[1] != 128)[1]);
    }
}
