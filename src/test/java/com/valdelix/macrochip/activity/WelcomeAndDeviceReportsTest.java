/*
 * Drives WelcomeActivity, HelpImagePageActivity, SettingActivity and ControlActivity under
 * Robolectric. Meanwhile a DroneDevice, started anew in setUp on its fixed UDP, TCP and image
 * ports, answers the app's traffic and logs what it receives. Tests act through open, which
 * records every controller for tearDown, and through tap and touch, which feed MotionEvents and
 * then run the main looper. They also use send, which lets a device frame cross the socket before
 * the looper runs, and udp, which counts the device's log lines by prefix, cumulatively within a
 * test. Static state (SharePreferenceHelp.INSTANCE, MyApplication.customerInfo and isHuiYuan, the
 * FHSDK handle) is reset around each test or class.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Activity;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.valdelix.TestSupport;
import com.valdelix.baselibrary.activity.LogListActivity;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.ObjectUtils;
import com.valdelix.baselibrary.widgets.IndicatorView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.mode.CustomerEnum;
import com.valdelix.macrochip.utils.SharePreferenceHelp;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import device.DroneDevice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The welcome screen, help, settings, calibration, the way into the log list and the device reports,
 * with the device stand-in; the frame rules of MyApplication and DroneEnum's codes.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeAndDeviceReportsTest {
    /**
     * Every activity opened through open is added here so tearDown can pause, stop and destroy it.
     * A test that closes one itself removes it first, as startLockedFor2500msAndFirmwareShown
     * does, so it is not torn down twice.
     */
    private final List<ActivityController<?>> controllers = new ArrayList<>();
    /**
     * A new device per test, so its received log, and with it every udp count, starts empty for
     * that test.
     */
    private DroneDevice device;

    // The device's identity is read when the app starts: these settings reach the app of each test.
    @BeforeClass
    public static void reportIdentity() {
        // Set before any test creates the app, so MyApplication.droneEnum comes from "xdrone1c_2":
        // 0x1c is 28, which gives drone28, as the first test checks.
        System.setProperty("fh.firmwareVer", "V2.4.0");
        System.setProperty("fh.droneCode", "xdrone1c_2");
        // cleanPlayHandle puts FHSDK.handle back to 0, so the next createPlayHandle reads the
        // identity from these properties instead of keeping a handle made without them.
        FHSDK.cleanPlayHandle(FHSDK.handle);
    }

    @AfterClass
    public static void forgetIdentity() {
        // Cleared so later test classes see no identity from this one; the handle is dropped again
        // so their next connection reads the settings anew.
        System.clearProperty("fh.firmwareVer");
        System.clearProperty("fh.droneCode");
        FHSDK.cleanPlayHandle(FHSDK.handle);
    }

    @Before
    public void setUp() throws Exception {
        SharePreferenceHelp.INSTANCE = null; // it keeps the preferences of the test that made it
        device = new DroneDevice(DroneDevice.UDP_PORT, DroneDevice.TCP_PORT, DroneDevice.IMAGE_PORT, null);
        device.start();
    }

    @After
    public void tearDown() {
        // Activities go down while the device is still running; then the static values that frames
        // and tests set are reset, since calibration waits for customerInfo to become non-null and
        // frameRules expects isHuiYuan to start false.
        for (ActivityController<?> c : controllers) c.pause().stop().destroy();
        device.stop();
        SharePreferenceHelp.INSTANCE = null;
        MyApplication.customerInfo = null;
        MyApplication.isHuiYuan = false;
    }

    private <T extends Activity> T open(Class<T> cls) {
        // setup() takes the activity through create, start and resume before it is returned.
        ActivityController<T> c = Robolectric.buildActivity(cls).setup();
        controllers.add(c);
        return c.get();
    }

    private static void idle(long ms) {
        // With the main looper paused, this advances its clock by ms and runs every task due by
        // then; idle(0) runs only the tasks already due, without moving time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    // A finger on the view: down, moves dx in steps, up.
    private static void touch(View v, float x, float dx, int moves) {
        long t = SystemClock.uptimeMillis();
        // Example with moves = 2: i = 0 is DOWN at x, i = 1 MOVE at x + dx/2, i = 2 MOVE at x +
        // dx, and i = 3 UP at x + dx, 20 ms apart. A tap (moves = 0) is DOWN then UP at x, and
        // Math.max keeps the divisor at 1.
        for (int i = 0; i <= moves + 1; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i > moves ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + 20 * i, action, x + dx * Math.min(i, moves) / Math.max(moves, 1), v.getHeight() / 2f, 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
        // View posts its click on ACTION_UP rather than calling it directly, so the looper must
        // run for the tap to take effect.
        idle(0);
    }

    private static void tap(View v) {
        touch(v, v.getWidth() / 2f, 0, 0);
    }

    private long udp(String prefix) {
        // The log is never cleared within a test, so counts add up: 20 after one calibration and
        // 28 after the second.
        return device.received().stream().filter(l -> l.startsWith(prefix)).count();
    }

    private void send(byte[] frame) throws Exception {
        device.send(frame);
        // The frame travels over a real socket to the app's receiving thread; the pause gives it
        // time to arrive before the looper runs.
        Thread.sleep(200);
        idle(0); // what came in reaches the main thread
    }

    private static byte[] flight(int keys) {
        // The layout frameRules accepts: ten bytes, 0x66 first, 0 in byte 1, and the key bits in
        // byte 2.
        return new byte[]{0x66, 0, (byte) keys, 0, 0, 0, 0, 0, 0, 0};
    }

    @Test
    public void startLockedFor2500msAndFirmwareShown() {
        assertEquals(DroneEnum.drone28, MyApplication.droneEnum); // from the device's code
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO);
        WelcomeActivity activity = open(WelcomeActivity.class);
        View start = activity.findViewById(R.id.button_start);
        assertFalse(start.isEnabled());
        assertEquals(0.4f, start.getAlpha(), 0f);
        // After 1000 ms the firmware line shows the version from fh.firmwareVer.
        idle(1000);
        assertEquals("\nfirmware ver: V2.4.0", ((TextView) activity.findViewById(R.id.version_tv)).getText().toString());
        // 1000 + 1400 = 2400 ms: still locked, so the tap below starts nothing; idle(100) then
        // reaches 2500 ms, where the button is enabled at full alpha.
        idle(1400);
        tap(start);
        assertNull(shadowOf(activity).getNextStartedActivity());
        idle(100);
        assertTrue(start.isEnabled());
        assertEquals(1f, start.getAlpha(), 0f);
        tap(start);
        // getNextStartedActivity takes intents off a queue; the null above shows the earlier tap
        // queued none.
        assertEquals(ControlActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // once closed, the screen no longer refreshes the firmware line
        controllers.remove(0).pause().stop().destroy();
        TextView version = activity.findViewById(R.id.version_tv);
        // Emptied so that, if a refresh were still scheduled after destroy, the next second would
        // write the firmware line back.
        version.setText("");
        idle(1000);
        assertEquals("", version.getText().toString());
    }

    @Test
    public void calibrationSends20PacketsOr8ForModel16() throws Exception {
        WelcomeActivity activity = open(WelcomeActivity.class);
        activity.findViewById(R.id.button_cali).performClick();
        // The first calibration click must produce at least 20 packets whose log lines start with
        // "udp".
        TestSupport.waitFor("20 packets", 3000, () -> udp("udp") >= 20);
        // customer-info frame: FF FE, 06 at 3, 05 at 4, then model 16
        send(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 6, 5, 16, 1, 0, 0, 0});
        TestSupport.waitFor("customer info", 3000, () -> MyApplication.customerInfo != null);
        // Still exactly 20 after the customer frame, so the first run stopped at 20.
        assertEquals(20, udp("udp"));
        activity.findViewById(R.id.button_cali).performClick();
        TestSupport.waitFor("8 packets", 3000, () -> udp("udp") >= 28);
        // Half a second more with no new packets shows the run for model 16 stops at 8 (20 + 8 =
        // 28).
        Thread.sleep(500);
        assertEquals(28, udp("udp"));
    }

    @Test
    public void fiveQuickTapsOnVersionOpenTheLogList() {
        WelcomeActivity activity = open(WelcomeActivity.class);
        View version = activity.findViewById(R.id.version_tv);
        // idle(0) never advances the clock, so all five taps fall at the same uptime: four start
        // nothing, and the fifth opens LogListActivity.
        for (int i = 0; i < 4; i++) tap(version);
        assertNull(shadowOf(activity).getNextStartedActivity());
        tap(version);
        assertEquals(LogListActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    // The highlighted (white) dot among the indicator's four.
    private static int highlighted(IndicatorView indicator) {
        List<Integer> colors = new ArrayList<>();
        // A Canvas that records the paint colour of every circle instead of drawing it. The
        // indicator must draw exactly four, and the index of the first opaque white one is
        // returned, or -1 if none is white.
        indicator.draw(new Canvas() {
            @Override
            public void drawCircle(float cx, float cy, float radius, Paint paint) {
                colors.add(paint.getColor());
            }
        });
        assertEquals(4, colors.size());
        return colors.indexOf(0xFFFFFFFF);
    }

    // The picture of the current page (pages are laid out side by side).
    private static int shown(ViewPager pager) {
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            // A page is current when its left edge is currentItem × pager width; for example, item
            // 2 of a 480 px pager sits at 960. The result is the drawable resource of its
            // background, or 0 when no child is there.
            if (page.getLeft() == pager.getCurrentItem() * pager.getWidth()) return shadowOf(page.getBackground()).getCreatedFromResId();
        }
        return 0;
    }

    @Test
    public void helpPagesFollowSwipesAndBackCloses() {
        // drone1 has the set img_help1 to img_help4; five pages are checked, so the fifth repeats
        // img_help4 and the highlighted dot stays at 3.
        MyApplication.droneEnum = DroneEnum.drone1;
        HelpImagePageActivity activity = open(HelpImagePageActivity.class);
        ViewPager pager = activity.findViewById(R.id.content_vp);
        IndicatorView indicator = activity.findViewById(R.id.indicatorView);
        int[] set = {R.drawable.img_help1, R.drawable.img_help2, R.drawable.img_help3, R.drawable.img_help4, R.drawable.img_help4};
        for (int i = 0; i < 5; i++) { // the last swipe stays on the last page
            assertEquals(set[i], shown(pager));
            assertEquals(Math.min(i, 3), highlighted(indicator));
            // From 80% of the width, the finger moves left by 60% of the width in two steps, which
            // turns to the next page.
            touch(pager, pager.getWidth() * 0.8f, -pager.getWidth() * 0.6f, 2);
            for (int frame = 0; frame < 2; frame++) { // the pager settles while frames are drawn
                idle(400);
                // ViewPager moves its settle scroll in computeScroll, which runs during draw, so
                // drawing the root view is what carries it to the page.
                pager.getRootView().draw(new Canvas());
            }
        }
        activity.findViewById(R.id.back_btn).performClick();
        assertTrue(activity.isFinishing());
        // drone33 and drone14 have sets of their own
        MyApplication.droneEnum = DroneEnum.drone33;
        assertEquals(R.drawable.img_help1_jx, shown(open(HelpImagePageActivity.class).findViewById(R.id.content_vp)));
        MyApplication.droneEnum = DroneEnum.drone14;
        assertEquals(R.drawable.img_help1_zc, shown(open(HelpImagePageActivity.class).findViewById(R.id.content_vp)));
    }

    @Test
    public void settingsPersistAndReverseSendsTheMirrorByteOnce() throws Exception {
        SettingActivity setting = open(SettingActivity.class);
        CheckBox hand = setting.findViewById(R.id.hand_check), reverse = setting.findViewById(R.id.reverse_check);
        // Both start unchecked, because setUp dropped the preference helper of any earlier test.
        assertFalse(hand.isChecked() || reverse.isChecked());
        hand.performClick();
        reverse.performClick();
        setting.findViewById(R.id.setting_back).performClick();
        assertTrue(setting.isFinishing());
        // A new SettingActivity shows both boxes checked, so the choices were stored, not just
        // held by the first screen.
        SettingActivity again = open(SettingActivity.class);
        assertTrue(((CheckBox) again.findViewById(R.id.hand_check)).isChecked());
        assertTrue(((CheckBox) again.findViewById(R.id.reverse_check)).isChecked());

        ControlActivity control = open(ControlActivity.class);
        // With reverse on, opening the control screen must make the device log exactly one line
        // starting with "udp 02".
        TestSupport.waitFor("mirror byte", 3000, () -> udp("udp 02") == 1);
        // hand: the stick backgrounds are the mirrored ones
        Drawable right = ReflectionHelpers.getField(control.findViewById(R.id.rocker_right), "mBackground");
        assertEquals(R.drawable.rocker_bk_right_x, shadowOf(right).getCreatedFromResId());
        // A second control screen, plus time for the looper and the sockets, must not send the
        // mirror byte again: the count stays 1.
        open(ControlActivity.class);
        idle(500);
        Thread.sleep(300);
        assertEquals(1, udp("udp 02"));
    }

    private static int photos() {
        // listFiles gives null when the folder is missing or unreadable, and that counts as 0
        // photos.
        File[] files = new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(".jpg"));
        return files == null ? 0 : files.length;
    }

    @Test
    public void deviceFramesReachTheControlScreen() throws Exception {
        // Creates the app's folders before any photo is taken or counted.
        MyApplication.getInstance().createFilePath();
        ControlActivity activity = open(ControlActivity.class);
        // The image view's tag turns false once a frame has been shown.
        TestSupport.waitFor("first frame", 5000, () -> !(boolean) activity.imageBg.getTag());

        device.send(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 6, 5, 17, 3, (byte) 0xFF, 0, 0}); // kept until the app calls
        TestSupport.waitFor("customer info", 5000, () -> MyApplication.customerInfo != null);
        // Model 17 at byte 5 and version 3 at byte 6; 0xFF at byte 7 gives a double camera,
        // whereas 1 there (frameRules) does not.
        assertEquals(17, MyApplication.customerInfo.getModel());
        assertEquals(3, MyApplication.customerInfo.getVersion());
        assertTrue(MyApplication.customerInfo.isDoubleCamera());

        // take-off bits: bit 3 counts only with bits 5 and 6 set
        send(flight(0x68));
        assertTrue(MyApplication.isHuiYuan);
        assertFalse(activity.buttonTofly.isEnabled());
        assertTrue(activity.buttonToland.isEnabled());
        send(flight(0x08));
        assertFalse(activity.buttonTofly.isEnabled());
        send(flight(0x60));
        assertTrue(activity.buttonTofly.isEnabled());
        assertFalse(activity.buttonToland.isEnabled());

        // photo key: one photo per press, however long it is held
        int before = photos();
        send(flight(1));
        TestSupport.waitFor("photo", 5000, () -> photos() == before + 1);
        Thread.sleep(1000); // past the 1 s photo throttle
        // Bit 0 still set in the next frame is the key held, not a new press, so after another
        // second the count is still before + 1.
        send(flight(1));
        Thread.sleep(1000);
        assertEquals(before + 1, photos());
        // Releasing the key (0) and pressing it again gives the second photo.
        send(flight(0));
        send(flight(1));
        TestSupport.waitFor("second photo", 5000, () -> photos() == before + 2);
    }

    @Test
    public void frameRules() {
        MyApplication app = MyApplication.getInstance();
        List<String> reports = new ArrayList<>();
        // Every report is recorded as its type, a space and the data in hex, e.g. "215 34 12".
        app.setAnalysisListener((type, data) -> reports.add(type + " " + ObjectUtils.bytesToHex(data)));

        // A valid customer frame over UDP: FF FE, 06 at 3, 05 at 4, model 16 at 5; with 1 at byte
        // 7 it is not double camera.
        app.onUdpReceiveData(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 6, 5, 16, 2, 1, 0, 0});
        assertEquals(CustomerEnum.HAN_NUO_WEI, MyApplication.customerInfo.getCustomerEnum());
        assertEquals(16, MyApplication.customerInfo.getModel());
        assertFalse(MyApplication.customerInfo.isDoubleCamera());
        // Over TCP the same rules hold: this frame and the next are ignored and the model stays
        // 16.
        app.onTcpReceiveData(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 7, 5, 17, 2, 1, 0, 0}); // not 06 at 3
        app.onTcpReceiveData(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 6, 5, 17, 2}); // too short
        assertEquals(16, MyApplication.customerInfo.getModel());
        // Unlike the two frames above, FF FE with 06 at 3 but not 05 at 4 clears customerInfo to
        // null.
        app.onTcpReceiveData(new byte[]{(byte) 0xFF, (byte) 0xFE, 0, 6, 4, 17, 2, 1, 0, 0}); // no 05 at 4
        assertNull(MyApplication.customerInfo);

        // Nine bytes, 0xFF at byte 1 and a 0x65 header each give no report, and isHuiYuan stays
        // false.
        app.onTcpReceiveData(new byte[]{0x66, 0, 1, 0, 0, 0, 0, 0, 0}); // 9 bytes
        app.onTcpReceiveData(new byte[]{0x66, (byte) 0xFF, 1, 0, 0, 0, 0, 0, 0, 0});
        app.onTcpReceiveData(new byte[]{0x65, 0, 1, 0, 0, 0, 0, 0, 0, 0});
        assertTrue(reports.isEmpty());
        assertFalse(MyApplication.isHuiYuan);
        // A ten-byte 0x66 frame reports type 215 with bytes 1 and 2 as data (34 12) and sets
        // isHuiYuan.
        app.onUdpReceiveData(new byte[]{0x66, 0x34, 0x12, 0, 0, 0, 0, 0, 0, 0});
        assertEquals(List.of("215 34 12"), reports);
        assertTrue(MyApplication.isHuiYuan);

        // drone18 one-key video: 2008 when byte 4 falls from 2 to 0, 2009 from 4 to 0
        reports.clear();
        // drone1 gives no reports. For drone18 the states 2, 0, 0, 4, 0, 1, 0 give 2008 at the
        // fall from 2 to 0 and 2009 at the fall from 4 to 0; 0 to 4, 0 to 1 and 1 to 0 give
        // nothing.
        for (DroneEnum drone : new DroneEnum[]{DroneEnum.drone1, DroneEnum.drone18}) {
            MyApplication.droneEnum = drone;
            for (int state : new int[]{2, 0, 0, 4, 0, 1, 0}) {
                app.onTcpReceiveData(new byte[]{0x66, 15, 0, 0, (byte) state});
            }
        }
        assertEquals(List.of("2008 00", "2009 00"), reports);
    }

    @Test
    public void droneCodesRunInHexAfterDrone9() {
        // Digits after "drone" read as hex: "dronea" is 10, "drone10" is 16, "drone33" is 51 and
        // "drone69" is 105. The code is also found inside a longer string: "v2_drone1c_x" gives
        // drone28. "drone6a" and the capitalised "Drone1" give no_drone.
        String[] codes = {"drone1", "drone9", "dronea", "drone10", "drone33", "drone69", "v2_drone1c_x", "drone6a", "Drone1", ""};
        DroneEnum[] drones = {DroneEnum.drone1, DroneEnum.drone9, DroneEnum.drone10, DroneEnum.drone16, DroneEnum.drone51,
                DroneEnum.drone105, DroneEnum.drone28, DroneEnum.no_drone, DroneEnum.no_drone, DroneEnum.no_drone};
        for (int i = 0; i < codes.length; i++) assertEquals(codes[i], drones[i], DroneEnum.valueByString(codes[i]));
    }
}
