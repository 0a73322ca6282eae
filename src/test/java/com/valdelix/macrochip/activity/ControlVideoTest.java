/*
 * Robolectric tests drive WelcomeActivity and ControlActivity with real view clicks, simulated
 * main-looper time and built touch events, then check the effect on shared singletons:
 * RendererManager, RecordManager, VideoManager and the static fields of FunctionHelper and
 * PlayInfo. Those singletons and statics outlive each test, so tearDown destroys any activity that
 * was built and puts filter, zoom, VR and the PlayInfo and system-property device flags back to
 * their defaults. A test that changes another static needs a matching reset there. Private fields
 * such as the renderer's and recorder's mDataPacket are read by reflection, and a new frame is
 * detected when the reference differs by identity from one captured earlier.
 */
package com.valdelix.macrochip.activity;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fh.lib.FHSDK;
import com.fh.lib.PlayInfo;
import com.valdelix.TestSupport;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.macrochip.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The control screen's video jobs: enter with live video, filters, zoom, VR, camera switch. */
@RunWith(RobolectricTestRunner.class)
public class ControlVideoTest {

    /**
     * Storage and audio permissions that the welcome screen asks for. One test grants the same
     * array and another denies it, so the start button meets each outcome.
     */
    private static final String[] PERMISSIONS = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.RECORD_AUDIO};

    /**
     * Set by open or directly by a test, so that tearDown can end whatever activity was built. It
     * stays null when a test opens no ControlActivity.
     */
    private ActivityController<ControlActivity> controller;

    @After
    public void tearDown() {
        // Only a test that built a ControlActivity leaves a controller, which is ended in
        // lifecycle order: pause, stop, destroy.
        if (controller != null) controller.pause().stop().destroy();
        // Every value a test may change is reset: the plain filter, zoom 1.0 about the centre, VR
        // off in the renderer, and FunctionHelper's private isVR flag, which is reset separately
        // by reflection.
        FunctionHelper.setFilterType(FilterType.SOURCE);
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 1.0f);
        RendererManager.getInstance().switchVR(false);
        ReflectionHelpers.setStaticField(FunctionHelper.class, "isVR", false);
        // The device-type tests set both the system properties and the matching PlayInfo fields,
        // so both are cleared here.
        System.clearProperty("fh.doubleCameraType");
        System.clearProperty("fh.udpDevType");
        PlayInfo.udpDevType = 1;
        PlayInfo.doubleCameraType = 0;
        PlayInfo.streamMode = 0;
    }

    /**
     * Builds ControlActivity without an intent through setup (create, start, resume, visible) and
     * keeps the controller for tearDown.
     */
    private ControlActivity open() {
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        return controller.get();
    }

    /**
     * Runs the main-looper tasks that fall due within ms of simulated time, so postDelayed work
     * such as fades and unlock timers fires without a real wait.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** A tap; ButterKnife takes the next one only after the main looper ran. */
    private static void click(View view) {
        view.performClick();
        // 50 ms lets the click's posted work run before the next click or assertion.
        idle(50);
    }

    /**
     * The renderer's last received frame. Tests compare this reference by identity, never its
     * content, to learn whether a new packet arrived.
     */
    private static DataPacket shownPacket() {
        return ReflectionHelpers.getField(RendererManager.getInstance(), "mDataPacket");
    }

    /**
     * Reads a private field of the RecordManager singleton, such as mFilterType or mZoomScale, to
     * check that the recorder follows the screen's settings.
     */
    private static Object recorder(String field) {
        return ReflectionHelpers.getField(RecordManager.getInstance(), field);
    }

    /**
     * Builds the welcome screen, waits out its start lock and taps start. Whether ControlActivity
     * is launched or the permission request appears depends on the permissions set before the
     * call.
     */
    private static WelcomeActivity pressStart() {
        WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle(3000); // the start button unlocks after 2.5 s
        click(welcome.findViewById(R.id.button_start));
        // Gives the tap's posted results time to run before the caller inspects started activities
        // or fragments.
        idle(100);
        return welcome;
    }

    @Test
    public void startOpensControlScreenWithLiveVideo() {
        // Granted up front, so pressing start goes straight to the control screen without asking.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMISSIONS);
        Intent intent = shadowOf(pressStart()).getNextStartedActivity();
        assertEquals(ControlActivity.class.getName(), intent.getComponent().getClassName());
        // Pressing start also sets the save path to a folder named after the app and creates that
        // folder.
        assertTrue(BaseApplication.SAVE_PATH.endsWith("/" + RuntimeEnvironment.getApplication().getString(R.string.app_name) + "/"));
        assertTrue(new File(BaseApplication.SAVE_PATH).isDirectory());
        // Captured before the activity exists. Any later packet that differs by identity proves
        // that a frame reached the renderer.
        DataPacket before = shownPacket();
        // The intent that was actually started is reused, so the control screen opens with what
        // the welcome screen sent.
        controller = Robolectric.buildActivity(ControlActivity.class, intent).setup();
        ControlActivity activity = controller.get();
        View cover = activity.findViewById(R.id.imageBg);
        TextView info = activity.findViewById(R.id.stream_info_tv);

        // Frames arrive independently of the main looper, so the test waits up to 3000 ms for the
        // reference to change instead of idling.
        TestSupport.waitFor("a frame in the renderer", 3000, () -> shownPacket() != before);
        assertEquals(PlayInfo.frameWidth, shownPacket().getWidth());
        assertEquals(PlayInfo.frameHeight, shownPacket().getHeight());
        TestSupport.waitFor("stream info", 3000, () -> info.getText().length() > 0);
        // Only the first space-separated token is compared, and it must read width x height, e.g.
        // 1280x720.
        assertEquals(PlayInfo.frameWidth + "x" + PlayInfo.frameHeight, info.getText().toString().split(" ")[0]);
        // 1100 ms of looper time covers the cover fade started by the first frame message, after
        // which the cover is fully transparent and the spinner is gone.
        idle(1100);
        assertEquals(0f, cover.getAlpha(), 0f);
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        // Only the first type-5 message fades the cover: a later one leaves it as it is.
        cover.setAlpha(0.5f);
        // Delivers another type-5 callback directly on the test thread, with an empty payload and
        // length 0.
        activity.onCbData(5, new byte[0], 0);
        idle(1100);
        assertEquals(0.5f, cover.getAlpha(), 0f);

        // The frames also reach the recorder's input once a recording runs.
        AtomicInteger started = new AtomicInteger(), stopped = new AtomicInteger();
        // Callbacks are counted rather than flagged, so a duplicate start or stop pushes a count
        // past 1 and the waits below time out.
        OnRecordListener listener = new OnRecordListener() {
            @Override public void onStart() { started.incrementAndGet(); }
            @Override public void onStop() { stopped.incrementAndGet(); }
        };
        // VideoManager's packet reference before recording, used to detect by identity the first
        // frame fed to the recorder.
        Object recorded = ReflectionHelpers.getField(VideoManager.getInstance(), "mDataPacket");
        // The second argument starts (true) or stops (false) recording through the GL path. The
        // same listener reports both events.
        FunctionHelper.recordByGL(activity, true, false, listener);
        TestSupport.waitFor("recording", 5000, () -> started.get() == 1);
        TestSupport.waitFor("a frame in the recorder", 3000,
                () -> ReflectionHelpers.getField(VideoManager.getInstance(), "mDataPacket") != recorded);
        // The recorder's texture width follows the live frame width from PlayInfo.
        assertEquals(PlayInfo.frameWidth, recorder("mTextureWidth"));
        FunctionHelper.recordByGL(activity, false, false, listener);
        TestSupport.waitFor("recording stopped", 5000, () -> stopped.get() == 1);
    }

    @Test
    public void refusedPermissionShowsToastAndStays() {
        // With every permission denied, pressing start raises the RxPermissions request and does
        // not leave the welcome screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMISSIONS);
        WelcomeActivity welcome = pressStart();
        // The request lives in a headless fragment under this tag. Its result callback is invoked
        // directly, with DENIED for each of the three permissions.
        Fragment asking = welcome.getFragmentManager().findFragmentByTag("RxPermissions");
        int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
        asking.onRequestPermissionsResult(42, PERMISSIONS, denied);
        idle(100);
        // A refusal both toasts and opens the permission-request action. The second
        // getNextStartedActivity returning null shows that nothing else, such as ControlActivity,
        // was started.
        assertEquals("Error! Please open permissions", ShadowToast.getTextOfLatestToast());
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(welcome).getNextStartedActivity().getAction());
        assertNull(shadowOf(welcome).getNextStartedActivity());
    }

    @Test
    public void filterStripSetsRendererAndRecorderAndClosingResets() {
        ControlActivity activity = open();
        View strip = activity.findViewById(R.id.layout_filter);
        RecyclerView list = activity.findViewById(R.id.filter_listView);
        click(activity.findViewById(R.id.button_filter));
        // 300 ms lets the strip show and the list lay out, so that the view holder at position 2
        // can be looked up.
        idle(300);
        assertEquals(View.VISIBLE, strip.getVisibility());
        // The list holds 11 filters. Position 2 is checked by its label to be sunset before it is
        // used.
        assertEquals(11, list.getAdapter().getItemCount());
        View sunset = list.findViewHolderForAdapterPosition(2).itemView;
        assertEquals(activity.getString(R.string.filter_sunset),
                ((TextView) sunset.findViewById(R.id.filter_thumb_name)).getText().toString());
        // No frame change is flagged while the plain filter is in effect.
        assertFalse(RendererManager.getInstance().isFrameChange());

        // Picking a filter sets it on both the renderer and the recorder and flags the frame as
        // changed.
        click(sunset);
        idle(100);
        assertSame(FilterType.SUNSET, RendererManager.getInstance().getFilterType());
        assertSame(FilterType.SUNSET, recorder("mFilterType"));
        assertTrue(RendererManager.getInstance().isFrameChange());
        // The drawer applies the filter when it next draws, so the test waits on the type the
        // renderer's private drawer last drew.
        TestSupport.waitFor("the renderer drawing SUNSET", 3000,
                () -> ReflectionHelpers.getField(ReflectionHelpers.getField(RendererManager.getInstance(), "mDrawer"), "mDrawnFilterType") == FilterType.SUNSET);
        // Only the picked thumbnail shows its selected mark.
        assertEquals(View.VISIBLE, list.findViewHolderForAdapterPosition(2).itemView
                .findViewById(R.id.filter_thumb_selected).getVisibility());
        assertEquals(View.GONE, list.findViewHolderForAdapterPosition(0).itemView
                .findViewById(R.id.filter_thumb_selected).getVisibility());

        // Closing the strip resets both renderer and recorder to SOURCE, clears the frame-change
        // flag and hides the strip as INVISIBLE rather than GONE.
        click(activity.findViewById(R.id.button_filter));
        idle(300);
        assertSame(FilterType.SOURCE, RendererManager.getInstance().getFilterType());
        assertSame(FilterType.SOURCE, recorder("mFilterType"));
        assertFalse(RendererManager.getInstance().isFrameChange());
        assertEquals(View.INVISIBLE, strip.getVisibility());

        // Opened again, the same filter can be picked again.
        click(activity.findViewById(R.id.button_filter));
        idle(300);
        // After the reset, tapping position 2 again must apply SUNSET once more, not be taken as a
        // repeat of the earlier pick.
        click(list.findViewHolderForAdapterPosition(2).itemView);
        assertSame(FilterType.SUNSET, RendererManager.getInstance().getFilterType());
    }

    @Test
    public void zoomButtonsAndPinchWithinBounds() {
        ControlActivity activity = open();
        View zoomIn = activity.findViewById(R.id.button_zoom_in);
        View zoomOut = activity.findViewById(R.id.button_zoom_out);
        // Turning zoom on shows the in and out buttons.
        click(activity.findViewById(R.id.button_zoom));
        assertEquals(View.VISIBLE, zoomIn.getVisibility());
        assertEquals(View.VISIBLE, zoomOut.getVisibility());

        // Each tap on the button with id zoom_out raises the scale by 0.05, here from 1.0 to 1.05,
        // and the renderer and recorder both receive the value.
        click(zoomOut);
        assertEquals(1.05f, RendererManager.getInstance().getZoomScale(), 1e-4);
        assertEquals(1.05f, (float) recorder("mZoomScale"), 1e-4);
        assertTrue(RendererManager.getInstance().isFrameChange());
        // Two taps on zoom_in from 1.05 stop at 1.0 instead of reaching 0.95, so 1.0 is the lower
        // bound.
        click(zoomIn);
        click(zoomIn);
        assertEquals(1.0f, RendererManager.getInstance().getZoomScale(), 0f);
        // 100 steps of 0.05 would reach 6.0, but the scale stops at 5.0 in both renderer and
        // recorder.
        for (int i = 0; i < 100; i++) click(zoomOut);
        assertEquals(5.0f, RendererManager.getInstance().getZoomScale(), 0f);
        assertEquals(5.0f, (float) recorder("mZoomScale"), 0f);

        // Off and on again: back to 1.0, then pinch 100 px apart to 150 px apart on the video.
        click(activity.findViewById(R.id.button_zoom));
        // Turning zoom off resets the scale to 1.0 and hides the buttons, and a pinch while it is
        // off changes nothing.
        assertEquals(1.0f, RendererManager.getInstance().getZoomScale(), 0f);
        assertEquals(View.GONE, zoomIn.getVisibility());
        pinch(activity, 100, 150);
        assertEquals(1.0f, RendererManager.getInstance().getZoomScale(), 0f);
        click(activity.findViewById(R.id.button_zoom));
        pinch(activity, 100, 150);
        // With zoom on, a pinch scales by the span ratio: 1.0 * 150 / 100 = 1.5. Next, 200 to 20
        // gives 1.5 * 0.1 = 0.15, raised to 1.0, and 20 to 300 gives 15, capped at 5.0.
        assertEquals(1.5f, RendererManager.getInstance().getZoomScale(), 1e-4);
        assertEquals(1.5f, (float) recorder("mZoomScale"), 1e-4);
        pinch(activity, 200, 20);
        assertEquals(1.0f, RendererManager.getInstance().getZoomScale(), 0f);
        pinch(activity, 20, 300);
        assertEquals(5.0f, RendererManager.getInstance().getZoomScale(), 0f);
    }

    /** Two fingers on the middle of the screen, from span "from" to span "to", through the window. */
    private static void pinch(ControlActivity activity, float from, float to) {
        // Events go through the decor view, so the activity's own touch dispatch handles them as
        // it would a real gesture. The first finger sits 150 px left of centre, so a 300 px span
        // ends 150 px right of it.
        View root = activity.getWindow().getDecorView();
        float x = root.getWidth() / 2f - 150, y = root.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(event(t, MotionEvent.ACTION_DOWN, x));
        // Pointer index 1 is shifted into the action's index bits, so the second finger goes down
        // while the first stays.
        root.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, x + from));
        // A single move jumps straight from span from to span to, with no intermediate steps.
        root.dispatchTouchEvent(event(t, MotionEvent.ACTION_MOVE, x, x + to));
        root.dispatchTouchEvent(event(t, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, x + to));
        root.dispatchTouchEvent(event(t, MotionEvent.ACTION_UP, x));
    }

    /**
     * One finger per x value, all at y 180, with pointer ids equal to their indices so that the
     * index bits in pinch refer to the right finger. Precision is 1, and meta, button, device,
     * edge, source and flags are all 0.
     */
    private static MotionEvent event(long t, int action, float... xs) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[xs.length];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[xs.length];
        for (int i = 0; i < xs.length; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xs[i];
            coords[i].y = 180;
        }
        return MotionEvent.obtain(t, t, action, xs.length, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void threeDButtonTurnsVrOnAndOff() {
        ControlActivity activity = open();
        View button3d = activity.findViewById(R.id.button_3d);
        // The 3D button sits in the menu that hidemore reveals. Each tap toggles the renderer's
        // private isVR flag and swaps the background between the on and off drawables.
        click(activity.findViewById(R.id.button_hidemore));
        assertEquals(View.VISIBLE, button3d.getVisibility());
        click(button3d);
        assertTrue(ReflectionHelpers.getField(RendererManager.getInstance(), "isVR"));
        assertEquals(R.drawable.ic_3d_on, shadowOf(button3d.getBackground()).getCreatedFromResId());
        click(button3d);
        assertFalse(ReflectionHelpers.getField(RendererManager.getInstance(), "isVR"));
        assertEquals(R.drawable.ic_3d_off, shadowOf(button3d.getBackground()).getCreatedFromResId());
    }

    @Test
    public void mjDevicePlaysInTheIjkViewWithoutCoverAndTakesVrThere() {
        // The device type is set both as a system property and on PlayInfo before the activity
        // opens, so it is in force during setup. tearDown resets both.
        System.setProperty("fh.udpDevType", "7");
        PlayInfo.udpDevType = 7;
        ControlActivity activity = open();
        View cover = activity.findViewById(R.id.imageBg);
        ViewGroup root = (ViewGroup) cover.getParent().getParent();
        // The ijk view becomes child 0 of the cover's grandparent, so it is drawn beneath every
        // sibling, and the cover and spinner stay hidden.
        assertEquals(0, root.indexOfChild(activity.mjVideoView));
        assertEquals(View.GONE, cover.getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.progressBar1).getVisibility());
        View button3d = activity.findViewById(R.id.button_3d);
        click(activity.findViewById(R.id.button_hidemore));
        // On this device type the 3D button toggles VR on the ijk view and leaves the renderer's
        // flag off.
        click(button3d);
        assertTrue(activity.mjVideoView.isVrMode());
        assertFalse(ReflectionHelpers.getField(RendererManager.getInstance(), "isVR"));
        click(button3d);
        assertFalse(activity.mjVideoView.isVrMode());
    }

    @Test
    public void cameraSwitchLockedForItsDelayAndDoubleCameraStopsPlay() throws InterruptedException {
        // A double-camera type of 1 makes the camera switch button visible on the control screen.
        System.setProperty("fh.doubleCameraType", "1");
        PlayInfo.doubleCameraType = 1;
        ControlActivity activity = open();
        View button = activity.findViewById(R.id.camera_switch_btn);
        assertEquals(View.VISIBLE, button.getVisibility());
        int mode = PlayInfo.streamMode;
        // A tap flips streamMode between 0 and 1 (1 - mode), disables the button and shows the on
        // drawable.
        click(button);
        assertEquals(1 - mode, PlayInfo.streamMode);
        assertFalse(button.isEnabled());
        assertEquals(R.drawable.ic_camera_switch_on, shadowOf(button.getBackground()).getCreatedFromResId());
        // While locked, a switch asked by the app is ignored.
        activity.switchCamera(null, 1000);
        assertEquals(1 - mode, PlayInfo.streamMode);
        // The lock lasts about 5 s: 50 ms from click plus 4900 ms gives 4950 ms, still disabled,
        // while 200 ms more gives 5150 ms, enabled with the off drawable.
        idle(4900);
        assertFalse(button.isEnabled());
        idle(200);
        assertTrue(button.isEnabled());
        assertEquals(R.drawable.ic_camera_switch_off, shadowOf(button.getBackground()).getCreatedFromResId());

        View twin = activity.findViewById(R.id.button_double_camera);
        assertTrue(twin.isShown());
        // The double-camera button stops playback, and FHSDK.handle drops to 0.
        click(twin);
        assertEquals(0, FHSDK.handle);
        Thread.sleep(100); // a frame already on its way may still land
        // The shown packet keeps the same identity for a further 300 ms, so no new frame reached
        // the renderer after the stop.
        DataPacket last = shownPacket();
        Thread.sleep(300);
        assertSame(last, shownPacket());
    }
}
