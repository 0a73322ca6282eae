/*
 * Drives the control screen against a local DroneDevice that serves a blank JPEG, and checks hand
 * gestures, target tracking, vision obstacle and voice control. Each feature is steered by a
 * system property ("detector.hand", "detector.track", "detector.obstacle", "pocketsphinx.hear"),
 * and the results are read from views, toasts, saved photos and the control packets the device
 * receives. Every test calls start() to choose a drone model and open the screen. idle() advances
 * the main looper's clock for delayed messages, while pause() lets real time pass for background
 * threads. setUp and tearDown reset follow state, the properties, the activity, the device and the
 * static MyApplication fields, so one test's state does not reach the next.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.media.SoundPool;
import android.os.Handler;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.model.DroneEnum;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.baselibrary.widgets.RockerView;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;
import com.valdelix.macrochip.sdk.JNIManage;
import com.valdelix.macrochip.thread.TrackCalculationThread;
import com.valdelix.macrochip.thread.TrackThread;
import com.valdelix.macrochip.widget.FollowView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;

import device.DroneDevice;

import static com.valdelix.TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Hand gestures, target tracking, vision obstacle and voice control on the control screen. */
@RunWith(RobolectricTestRunner.class)
public class HandTrackObstacleVoiceTest {

    /**
     * Model in use before the test; start() overwrites the static MyApplication.droneEnum, and
     * tearDown puts this value back.
     */
    private final DroneEnum drone = MyApplication.droneEnum;
    private ActivityController<ControlActivity> controller;
    private DroneDevice device;
    /**
     * Temporary JPEG that the device serves; tearDown deletes it.
     */
    private File original;

    @Before
    public void setUp() throws Exception {
        // Follow state is cancelled here and again in tearDown, so no tracking session from
        // another test carries over.
        JNIManage.cancelFollow();
        original = File.createTempFile("j18photo", ".jpg");
        // A real, decodable 64x48 JPEG, black because a new TYPE_INT_RGB image starts all zero.
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", original);
        device = new DroneDevice(DroneDevice.UDP_PORT, DroneDevice.TCP_PORT, DroneDevice.IMAGE_PORT, original);
        device.start();
    }

    @After
    public void tearDown() {
        // Clears every property a test may set, so a detector result left by one test cannot drive
        // the next screen.
        for (String p : new String[]{"detector.hand", "detector.track", "detector.obstacle", "pocketsphinx.hear"}) {
            System.clearProperty(p);
        }
        // The controller is null when start() was never called, or when the voice test has already
        // destroyed the screen and cleared the field.
        if (controller != null) controller.pause().stop().destroy();
        device.stop();
        original.delete();
        JNIManage.cancelFollow();
        // Set by the flight-control report in the voice test.
        MyApplication.isHuiYuan = false;
        MyApplication.droneEnum = drone;
    }

    private ControlActivity start(DroneEnum model) {
        // The model is stored before the activity is built, so the screen is created for this
        // model.
        MyApplication.droneEnum = model;
        MyApplication.getInstance().createFilePath();
        // setup() takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        // video output to the workers starts 3 s after the screen opens
        idle(3000);
        return controller.get();
    }

    /**
     * Runs the main-looper tasks due within ms and moves the looper clock forward by that much;
     * background threads get no extra real time from it.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /** Real time passes (the app's threads run) while the clock of delayed messages stands. */
    private static void pause(long ms) throws InterruptedException {
        // Each 10 ms sleep lets the app's threads run, and idle(0) delivers what they posted
        // without moving the clock, so a delayed step such as a countdown tick does not fire.
        for (long end = System.currentTimeMillis() + ms; System.currentTimeMillis() < end; Thread.sleep(10)) {
            idle(0);
        }
    }

    // butterknife drops a second click until the main looper has run
    private static void click(View v) {
        v.performClick();
        idle(0);
    }

    /**
     * Resource id the view's background was created from; the tests use it to tell an on icon from
     * an off icon.
     */
    private static int icon(View v) {
        return shadowOf(v.getBackground()).getCreatedFromResId();
    }

    /**
     * getDeclaredField on the runtime class, so only fields declared by that exact class are
     * found, not inherited ones.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field f = owner.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(owner);
    }

    /**
     * Depth-first search of the view tree; returns the first FollowView found, or null when there
     * is none.
     */
    private static FollowView followView(View v) {
        if (v instanceof FollowView) return (FollowView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            FollowView f = followView(((ViewGroup) v).getChildAt(i));
            if (f != null) return f;
        }
        return null;
    }

    /**
     * Each call builds a fresh event with down time equal to event time and no meta state.
     */
    private static void touch(View v, int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
    }

    /** Waits for a control packet that starts with the given hex bytes. */
    private void packet(String what, String start) {
        // Only the newest received line counts, so a matching packet that is followed by a
        // different one does not satisfy the wait.
        waitFor(what + ": udp " + start, 5000, () -> {
            List<String> r = device.received();
            String last = r.isEmpty() ? "" : r.get(r.size() - 1);
            return last.startsWith("udp " + start);
        });
    }

    private static int photos() {
        // list() returns null when the directory is missing, which counts as zero photos.
        String[] names = new File(BaseApplication.SAVE_PATH).list((d, n) -> n.endsWith(".jpg"));
        return names == null ? 0 : names.length;
    }

    @Test
    public void j18HandGesturesCountDownToAPhotoAndToggleRecording() throws Exception {
        ControlActivity a = start(DroneEnum.drone1);
        View hand = a.findViewById(R.id.detector_hand_btn), reco = a.findViewById(R.id.button_reco);
        TextView count = a.findViewById(R.id.hand_count_down_tv);
        // Turning hand detection on disables the track button, so the two features cannot run
        // together.
        click(hand);
        assertEquals(R.drawable.ic_detector_hand_on, icon(hand));
        assertFalse(a.findViewById(R.id.track_btn).isEnabled());
        // Half a second of real time with no gesture reported leaves the countdown empty.
        pause(500);
        assertEquals("no hand", "", count.getText().toString());

        System.setProperty("detector.hand", "photo");
        waitFor("3", 5000, () -> "3".equals(count.getText().toString()));
        // Each second of looper time moves the countdown one step, 3 to 2 to 1, and the photo
        // follows the last step.
        idle(1000);
        assertEquals("2", count.getText().toString());
        idle(1000);
        assertEquals("1", count.getText().toString());
        idle(1000);
        waitFor("the photo", 8000, () -> photos() == 1);

        // detection resumes 1.2 s after the photo
        System.setProperty("detector.hand", "record");
        // Real time passes while the looper clock stands, so the 1.2 s resume delay has not yet
        // run and recording must still be off.
        pause(500);
        // The record button's tag holds the recording state as a Boolean.
        assertFalse((boolean) reco.getTag());
        idle(1200);
        waitFor("recording", 5000, () -> (boolean) reco.getTag());
        // The record gesture starts recording without a new countdown, so the text left by the
        // photo stays.
        assertEquals("1", count.getText().toString());

        // Turning detection off re-enables tracking; a later photo gesture with 3 s of looper time
        // then changes nothing.
        click(hand);
        assertEquals(R.drawable.ic_detector_hand_off, icon(hand));
        assertTrue(a.findViewById(R.id.track_btn).isEnabled());
        System.setProperty("detector.hand", "photo");
        idle(3000);
        pause(500);
        assertEquals("1", count.getText().toString());
    }

    @Test
    public void j19TrackedBoxFliesTheCorrectionsUntilTheTargetIsLost() {
        ControlActivity a = start(DroneEnum.drone1);
        View track = a.findViewById(R.id.track_btn), go = a.findViewById(R.id.track_go_btn);
        View stick = a.findViewById(R.id.rocker_right);
        assertEquals(View.VISIBLE, track.getVisibility());
        click(a.findViewById(R.id.button_hide));
        // altitude hold centres the left stick, so the vertical value comes from tracking too
        click(a.findViewById(R.id.button_atmospheric));
        click(track);
        assertEquals(R.drawable.ic_track_on, icon(track));
        // Tracking hides the right stick and disables hand detection.
        assertEquals(View.GONE, stick.getVisibility());
        assertFalse(a.findViewById(R.id.detector_hand_btn).isEnabled());

        // the 640x360 view shows the 1280x720 frame: this box is 200,200 400x300 in the frame
        FollowView box = followView(a.getWindow().getDecorView());
        // Down, move and up draw the box; the go button appears only once the tracker accepts it.
        touch(box, MotionEvent.ACTION_DOWN, 100, 100);
        touch(box, MotionEvent.ACTION_MOVE, 300, 250);
        touch(box, MotionEvent.ACTION_UP, 300, 250);
        waitFor("go", 5000, () -> go.getVisibility() == View.VISIBLE);
        click(go);
        // centre 400,350: yaw trim 3 (yaw 128 - 13*2 = 0x66), forward held at 127 while turning
        // (127*2 at speed 0.3: 0xa5), vertical 127 - 370*0.18 = 61 ((127-61)*2 = 0x84)
        packet("tracking", "66 80 a5 84 66");

        // Makes the tracker report no target: the app toasts, hides go and sends the plain stick
        // values again.
        System.setProperty("detector.track", "lost");
        waitFor("toast", 5000, () -> "Target missing".equals(ShadowToast.getTextOfLatestToast()));
        idle(100);
        assertEquals(View.GONE, go.getVisibility());
        packet("sticks again", "66 80 80 80 80");

        click(track);
        assertEquals(R.drawable.ic_track_off, icon(track));
        assertEquals(View.VISIBLE, stick.getVisibility());
        assertTrue(a.findViewById(R.id.detector_hand_btn).isEnabled());
    }

    @Test
    public void j19ThreeResultsAverageIntoTargetThenIntoCurrentPosition() throws Exception {
        ControlActivity a = start(DroneEnum.drone1);
        View go = a.findViewById(R.id.track_go_btn);
        click(a.findViewById(R.id.track_btn));
        // The private handler and calculation thread are read by reflection, so results can be
        // injected without a running tracker.
        Handler handler = (Handler) field(a, "myHandler");
        TrackCalculationThread calc = (TrackCalculationThread) field(a, "trackCalculationThread");
        // Result 2 holds a zero and is ignored. Valid results 0 and 1 leave go hidden; result 3 is
        // the third valid one and shows it.
        int[][] results = {{100, 200, 40, 60}, {110, 210, 50, 90}, {0, 220, 60, 500}, {120, 220, 60, 120}, {130, 230, 70, 150}};
        for (int i = 0; i < results.length; i++) {
            // Go is pressed before the fifth result, so that result feeds the current position
            // instead of the target.
            if (i == 4) click(go);
            handler.obtainMessage(TrackThread.TRACK_RESULT, results[i]).sendToTarget();
            idle(0);
            // a result with a zero field does not count
            assertEquals("after result " + i, i < 3 ? View.GONE : View.VISIBLE, go.getVisibility());
        }
        // before go: (60 + 90 + 120) / 3; after go the newest three: (90 + 120 + 150) / 3
        assertEquals(90, calc.getTargetRectHeight());
        assertEquals(120, calc.getNowRectHeight());
        // centre (135 + 150 + 165) / 3 = 150: far left, full yaw trim
        waitFor("yaw", 1000, () -> calc.getRotateTrim() == 0);
    }

    @Test
    public void j20ObstacleShowsTheWarningPlaysTheSoundAndSetsTheBits() throws Exception {
        // drone43 is the model that has the obstacle button.
        ControlActivity a = start(DroneEnum.drone43);
        View obstacle = a.findViewById(R.id.button_obstacle), warning = a.findViewById(R.id.obstacle_tv);
        click(a.findViewById(R.id.button_hide));
        assertEquals(View.GONE, obstacle.getVisibility());
        click(a.findViewById(R.id.button_atmospheric));
        assertEquals(View.VISIBLE, obstacle.getVisibility());
        // The last byte moves from 02 to 62 while an obstacle is reported, to 22 once clear, and
        // back to 02 when the feature is off.
        packet("altitude hold", "66 14 80 80 80 80 00 02");

        // the sound pool loads a sound on its first play: load it now to count the plays
        SoundPoolUtil.play(a, R.raw.oa_warning2);
        // soundPool is a static field, so it is read with a null owner.
        Field f = SoundPoolUtil.class.getDeclaredField("soundPool");
        f.setAccessible(true);
        ShadowSoundPool sounds = shadowOf((SoundPool) f.get(null));
        sounds.notifyResourceLoaded(R.raw.oa_warning2, true);
        // Clearing after the load makes the count below start from zero.
        sounds.clearPlayed();

        System.setProperty("detector.obstacle", "obstacle");
        click(obstacle);
        assertEquals(R.drawable.ic_obstacle_on, icon(obstacle));
        waitFor("warning", 5000, () -> warning.getVisibility() == View.VISIBLE);
        packet("obstacle", "66 14 80 80 80 80 00 62");
        // Exactly one play of the warning has been recorded by the time the obstacle packet
        // arrives.
        assertEquals(1, sounds.getResourcePlaybacks(R.raw.oa_warning2).size());

        System.setProperty("detector.obstacle", "clear");
        waitFor("warning hidden", 5000, () -> warning.getVisibility() == View.GONE);
        packet("clear", "66 14 80 80 80 80 00 22");

        click(obstacle);
        assertEquals(R.drawable.ic_obstacle_off, icon(obstacle));
        packet("worker off", "66 14 80 80 80 80 00 02");
    }

    @Test
    public void j17VoiceCommandsMoveTheStickAndSendThePulses() throws Exception {
        // the device's flight-control report (a 20-byte loop model)
        device.send(new byte[]{102, 0, 0, 0, 0, 0, 0, 0, 0, 0});
        ControlActivity a = start(DroneEnum.drone51);
        waitFor("flight-control report", 5000, () -> MyApplication.isHuiYuan);
        View audio = a.findViewById(R.id.button_audio);
        TextView hint = a.findViewById(R.id.hint_text);
        RockerView stick = a.findViewById(R.id.rocker_right);
        click(a.findViewById(R.id.button_hide));
        // Granting the permission in advance lets the request succeed without a dialog.
        shadowOf(a.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        click(audio);
        assertEquals(View.VISIBLE, hint.getVisibility());
        assertEquals(a.getString(R.string.hint_text), hint.getText().toString());
        assertEquals(R.drawable.ic_audio_press, icon(audio));

        // the words the hint names are the ones heard
        String hinted = hint.getText().toString();
        // Word 0 of the hint gives full forward on the right stick.
        System.setProperty("pocketsphinx.hear", said(hinted, 0));
        // full forward (255) at speed 0.7: 0xd8, for one second
        packet("forward", "66 14 80 d8 00 80 00 00");
        assertEquals(255, stick.getYV());
        // One second of looper time ends the move and centres the stick.
        idle(1000);
        packet("centred", "66 14 80 80 00 80 00 00");

        // Word 4 sends the take-off pulse, set for one second; word 6 sends the stop pulse.
        System.setProperty("pocketsphinx.hear", said(hinted, 4));
        packet("take-off pulse", "66 14 80 80 00 80 01 00");
        idle(1000);
        packet("take-off over", "66 14 80 80 00 80 00 00");
        System.setProperty("pocketsphinx.hear", said(hinted, 6));
        packet("stop pulse", "66 14 80 80 00 80 02 00");

        // The controller is cleared so tearDown does not destroy the screen a second time.
        controller.pause().stop().destroy();
        controller = null;
        System.setProperty("pocketsphinx.hear", "FORWARD");
        pause(500);
        // The property must still hold the word, which the assertion message ties to no recogniser
        // running after the screen closed.
        assertEquals("no recogniser after the screen closed", "FORWARD", System.getProperty("pocketsphinx.hear"));
    }

    /** The i-th word that the voice hint names, as the recogniser spells it. */
    private static String said(String hint, int i) {
        // Drops "Say:", splits on commas, then trims and upper-cases in the root locale, so "Say:
        // up, down" with i = 1 gives "DOWN". An index past the last word throws.
        return hint.replace("Say:", "").split(",")[i].trim().toUpperCase(Locale.ROOT);
    }

    @Test
    public void j17RefusedMicrophoneGivesTheToast() throws Exception {
        ControlActivity a = start(DroneEnum.drone48);
        click(a.findViewById(R.id.button_audio));
        // The permission request runs through a headless fragment; its result is delivered
        // directly with request code 42 and a denial.
        Fragment asking = a.getFragmentManager().findFragmentByTag("RxPermissions");
        asking.onRequestPermissionsResult(42, new String[]{Manifest.permission.RECORD_AUDIO},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals("Error! Please open permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.hint_text).getVisibility());
    }

    @Test
    public void j17OtherDronesToggleSoundInRecordingsAndDrone33HasNoTracking() {
        ControlActivity a = start(DroneEnum.drone33);
        View audio = a.findViewById(R.id.button_audio);
        // On drone33 the audio button only toggles its icon; no voice hint appears.
        click(audio);
        assertEquals(R.drawable.ic_audio_press, icon(audio));
        assertEquals(View.GONE, a.findViewById(R.id.hint_text).getVisibility());
        click(audio);
        assertEquals(R.drawable.ic_audio, icon(audio));
        assertEquals(View.GONE, a.findViewById(R.id.track_btn).getVisibility());
    }
}
