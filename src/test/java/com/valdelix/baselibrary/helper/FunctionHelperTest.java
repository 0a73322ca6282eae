/*
 * Drives FunctionHelper's static calls and reads the results back from the RendererManager,
 * RecordManager and VideoManager singletons, from PlayInfo's static fields and from
 * PicturePixelHelper. Timed steps, such as the render pause during a mirror flip, run on the
 * Robolectric main looper, which idle() advances by hand. Recording and device traffic run on
 * their own threads, so those results are polled with TestSupport.waitFor. All of this state is
 * static or a singleton, so tearDown puts back every value the tests touch. The device and the
 * activity controller are kept in fields so that tearDown can shut them down even when an
 * assertion fails.
 */
package com.valdelix.baselibrary.helper;

import com.fh.lib.PlayInfo;
import com.valdelix.TestSupport;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.listeners.OnRevListener;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.DefaultSPUtils;
import com.valdelix.baselibrary.utils.OrientationUtils;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.activity.ControlActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import device.DroneDevice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** FunctionHelper's calls for developers and the picture rules the video jobs rest on. The screen is 640 x 360 px. */
@RunWith(RobolectricTestRunner.class)
public class FunctionHelperTest {

    /**
     * The renderer is a process-wide singleton, so every test and tearDown act on the same
     * instance.
     */
    private static final RendererManager RENDERER = RendererManager.getInstance();

    private DroneDevice device;
    private ActivityController<ControlActivity> controller;

    @After
    public void tearDown() {
        // Each field stays null in the tests that don't use it, hence the checks.
        if (device != null) device.stop();
        if (controller != null) controller.pause().stop().destroy();
        PlayInfo.mirror = false;
        PlayInfo.deviceId = 0;
        PlayInfo.streamMode = 0;
        PlayInfo.screenScaleType = null;
        ConfigureInfo.SUB_CAMERA_SCALE = true;
        OrientationUtils.ORIENTATION = OrientationUtils.ScreenOrientation.LANDSCAPE;
        // Clones are passed so the renderer holds arrays of its own; the scale test checks that
        // the shared TextureVertices defaults stay unaltered.
        RENDERER.setVertexArray(TextureRotationUtils.CubeVertices.clone());
        RENDERER.setTexCoordArray(TextureRotationUtils.TextureVertices.clone());
        RENDERER.setStartRender(true);
        FunctionHelper.setFilterType(FilterType.SOURCE);
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 1.0f);
        FunctionHelper.setTranslation(0, 0);
        // Resets the picture size that picturePixelHelperSizesAndCrops overwrites.
        PicturePixelHelper.PIXEL_WIDTH = 1280;
        PicturePixelHelper.PIXEL_HEIGHT = 720;
    }

    /**
     * Advances the main looper's clock by ms and runs the tasks that fall due, so the delayed end
     * of a render pause is reached without real waiting.
     */
    private static void idle(long ms) {
        ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
    }

    /**
     * Reads a private field of the RecordManager singleton by reflection, to see what the recorder
     * was handed.
     */
    private static Object recorder(String field) {
        return ReflectionHelpers.getField(RecordManager.getInstance(), field);
    }

    @Test
    public void switchRevSendsMirrorByteAndPausesRenderingForItsDelay() throws Exception {
        // Listens on the fixed ports, so the UDP commands FunctionHelper sends show up in
        // device.received().
        device = new DroneDevice(DroneDevice.UDP_PORT, DroneDevice.TCP_PORT, DroneDevice.IMAGE_PORT, null);
        device.start();
        AtomicInteger starts = new AtomicInteger(), ends = new AtomicInteger();
        OnRevListener listener = new OnRevListener() {
            @Override public void onStart() { starts.incrementAndGet(); }
            @Override public void onEnd() { ends.incrementAndGet(); }
        };
        // An 800 ms flip: onStart runs at once, rendering stops and PlayInfo.mirror turns on.
        FunctionHelper.switchRev(listener, 800);
        assertEquals(1, starts.get());
        assertFalse(RENDERER.isStartRender());
        assertTrue(PlayInfo.mirror);
        FunctionHelper.switchRev(listener, 800); // within the delay: ignored
        assertEquals(1, starts.get());
        // At 790 ms the pause still holds; another 20 ms takes it past 800, so rendering resumes
        // and onEnd runs once.
        idle(790);
        assertFalse(RENDERER.isStartRender());
        idle(20);
        assertTrue(RENDERER.isStartRender());
        assertEquals(1, ends.get());

        // A second full flip turns the mirror off again.
        FunctionHelper.switchRev(listener, 800);
        idle(800);
        assertFalse(PlayInfo.mirror);
        // The bytes are sent on another thread, hence polling rather than idling the looper; the
        // first flip's byte is logged as "udp 02" and the second's as "udp 01".
        TestSupport.waitFor("two mirror bytes", 3000, () -> device.received().size() >= 2);
        assertEquals(List.of("udp 02", "udp 01"), device.received());
    }

    @Test
    public void switchRevOnDevice50Or51SubCameraTogglesTheStoredAngleOnly() {
        // Device 51 on stream 1 takes the branch that flips the stored sub-camera angle instead of
        // PlayInfo.mirror.
        PlayInfo.deviceId = 51;
        PlayInfo.streamMode = 1;
        // The stored angle starts at 90 here, and each switchRev negates it.
        assertEquals(90, DefaultSPUtils.getInstance().get50And51SubCameraAngle());
        FunctionHelper.switchRev(null, 100);
        assertEquals(-90, DefaultSPUtils.getInstance().get50And51SubCameraAngle());
        // Rendering still pauses for the 100 ms delay in this branch.
        assertFalse(RENDERER.isStartRender());
        // The looper has to pass the delay before the next call, since a call made within it is
        // ignored.
        idle(100);
        FunctionHelper.switchRev(null, 100);
        idle(100);
        assertEquals(90, DefaultSPUtils.getInstance().get50And51SubCameraAngle());
        assertFalse(PlayInfo.mirror);
    }

    @Test
    public void setScreenScaleNarrowsTheQuadByScreenRatioAndCutsCropTheTexture() {
        FunctionHelper.setScreenScale(ScreenScaleType.FULL_4_TO_3); // 360 * 4 / 3 = 480 of 640
        // The quad narrows to 480 / 640 = 0.75, so x runs from -0.75 to 0.75, and a FULL type
        // leaves the texture whole.
        assertArrayEquals(new float[]{-0.75f, 1, -0.75f, -1, 0.75f, 1, 0.75f, -1}, RENDERER.getVertexArray(), 1e-6f);
        assertArrayEquals(TextureRotationUtils.TextureVertices, RENDERER.getTexCoordArray(), 0);
        FunctionHelper.setScreenScale(ScreenScaleType.CUT_9_TO_16); // 360 * 9 / 16 = 202 of 640
        float r = 202f / 640;
        // 360 * 9 / 16 = 202.5 truncates to 202, so r = 202 / 640 ≈ 0.3156; a cut narrows the quad
        // to ±r and also crops the texture to a centred band r wide.
        assertArrayEquals(new float[]{-r, 1, -r, -1, r, 1, r, -1}, RENDERER.getVertexArray(), 1e-6f);
        assertArrayEquals(new float[]{0.5f - r / 2, 0, 0.5f - r / 2, 1, 0.5f + r / 2, 0, 0.5f + r / 2, 1},
                RENDERER.getTexCoordArray(), 1e-6f);
        FunctionHelper.setScreenScale(ScreenScaleType.CUT_1_TO_1); // 360 of 640
        // Here r = 360 / 640 = 0.5625, so the band runs from 0.5 − 0.28125 = 0.21875 to 0.78125.
        assertArrayEquals(new float[]{0.21875f, 0, 0.21875f, 1, 0.78125f, 0, 0.78125f, 1}, RENDERER.getTexCoordArray(), 1e-6f);
        assertSame(ScreenScaleType.CUT_1_TO_1, PlayInfo.screenScaleType);
        // The shared defaults stay as they are.
        assertArrayEquals(new float[]{0, 0, 0, 1, 1, 0, 1, 1}, TextureRotationUtils.TextureVertices, 0);

        // The portrait orientation crops 9:16 with the texture turned; landscape restores the plain picture.
        FunctionHelper.screenOrientation(OrientationUtils.ScreenOrientation.PORTRAIT);
        // Portrait reuses the 9:16 band with the x values of each pair swapped, and the quad goes
        // back to the full CubeVertices.
        assertArrayEquals(new float[]{0.5f + r / 2, 0, 0.5f - r / 2, 0, 0.5f + r / 2, 1, 0.5f - r / 2, 1},
                RENDERER.getTexCoordArray(), 1e-6f);
        assertArrayEquals(TextureRotationUtils.CubeVertices, RENDERER.getVertexArray(), 0);
        FunctionHelper.screenOrientation(OrientationUtils.ScreenOrientation.LANDSCAPE);
        assertArrayEquals(TextureRotationUtils.TextureVertices, RENDERER.getTexCoordArray(), 0);
        assertSame(OrientationUtils.ScreenOrientation.LANDSCAPE, OrientationUtils.ORIENTATION);
    }

    @Test
    public void screenScaleTranslationAndMirrorPauseReachTheRecorder() throws InterruptedException {
        // The cut is set before the activity exists, so the recorder has to pick it up when
        // recording starts.
        FunctionHelper.setScreenScale(ScreenScaleType.CUT_3_TO_4);
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        ((MyApplication) RuntimeEnvironment.getApplication()).createFilePath(); // as the welcome screen does
        AtomicInteger starts = new AtomicInteger(), stops = new AtomicInteger();
        OnRecordListener listener = new OnRecordListener() {
            @Override public void onStart() { starts.incrementAndGet(); }
            @Override public void onStop() { stops.incrementAndGet(); }
        };
        // The recorder gets the very arrays the renderer uses, not copies.
        FunctionHelper.recordByGL(controller.get(), true, false, listener);
        assertSame(RENDERER.getVertexArray(), recorder("mVertexArray"));
        assertSame(RENDERER.getTexCoordArray(), recorder("mTexCoordArray"));
        // The recorded width is the frame height times 3 / 4 in integer maths; a 720 px high
        // frame, for instance, gives 540.
        assertEquals(PlayInfo.frameHeight * 3 / 4, PixelHelper.PIXEL_WIDTH);
        TestSupport.waitFor("recording", 5000, () -> starts.get() == 1);
        // A translation set while recording reaches both the renderer and the running recorder.
        FunctionHelper.setTranslation(0.25f, -0.5f);
        assertEquals(0.25f, RENDERER.getTranslationX(), 0);
        assertEquals(-0.5f, RENDERER.getTranslationY(), 0);
        assertEquals(0.25f, (float) recorder("mTranslationX"), 0);
        assertEquals(-0.5f, (float) recorder("mTranslationY"), 0);

        // During the mirror flip the recording keeps its last frame, as the preview does.
        FunctionHelper.switchRev(null, 500);
        Thread.sleep(50); // a frame already on its way may still land
        // Captures the packet VideoManager holds; 300 ms later it must be the same object, so no
        // new frame was taken during the pause.
        Object held = ReflectionHelpers.getField(VideoManager.getInstance(), "mDataPacket");
        Thread.sleep(300);
        assertSame(held, ReflectionHelpers.getField(VideoManager.getInstance(), "mDataPacket"));
        // Ending the 500 ms pause on the looper lets frames flow again, which shows as a new
        // packet object.
        idle(500);
        TestSupport.waitFor("frames again", 3000, () -> ReflectionHelpers.getField(VideoManager.getInstance(), "mDataPacket") != held);
        // Stopping uses the same call with false; onStop comes from the recording thread, hence
        // the wait.
        FunctionHelper.recordByGL(controller.get(), false, false, listener);
        TestSupport.waitFor("recording stopped", 5000, () -> stops.get() == 1);
    }

    @Test
    public void isFrameChangeOnlyForAFilterOrAnAppliedZoomOrTranslation() {
        // With the defaults (SOURCE filter, zoom 1.0, no translation) the frame counts as
        // unchanged.
        assertFalse(RENDERER.isFrameChange());
        // NONE, like SOURCE, counts as no filter, while COOL counts as one.
        FunctionHelper.setFilterType(FilterType.NONE);
        assertFalse(RENDERER.isFrameChange());
        FunctionHelper.setFilterType(FilterType.COOL);
        assertTrue(RENDERER.isFrameChange());
        FunctionHelper.setFilterType(FilterType.SOURCE);
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 1.5f);
        assertTrue(RENDERER.isFrameChange());
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 1.5f, true); // kept, not applied
        // A kept but unapplied zoom reads as no change, even at 1.5.
        assertFalse(RENDERER.isFrameChange());
        FunctionHelper.setZoomScale(Zoom.CENTER_INVARIANT, 1.0f);
        // Any non-zero translation, even 0.1 on y alone, marks the frame as changed.
        FunctionHelper.setTranslation(0, 0.1f);
        assertTrue(RENDERER.isFrameChange());
    }

    @Test
    public void picturePixelHelperSizesAndCrops() {
        // A preset maps to its full size, P_1080 to 1920 x 1080, while null falls back to
        // PlayInfo's frame size.
        PicturePixelHelper.setMediaPixel(MediaPixel.P_1080);
        assertSize(1920, 1080);
        PicturePixelHelper.setMediaPixel(null);
        assertSize(PlayInfo.frameWidth, PlayInfo.frameHeight);
        PicturePixelHelper.setMediaPixel(MediaPixel.setCustom(1000, 500));
        assertSize(1000, 500);
        // The sub camera keeps the frame size unless it may scale.
        PlayInfo.streamMode = 1;
        // On stream 1 the preset applies only while ConfigureInfo.SUB_CAMERA_SCALE is true.
        PicturePixelHelper.setMediaPixel(MediaPixel.P_4K);
        assertSize(3840, 2160);
        ConfigureInfo.SUB_CAMERA_SCALE = false;
        PicturePixelHelper.setMediaPixel(MediaPixel.P_4K);
        assertSize(PlayInfo.frameWidth, PlayInfo.frameHeight);
        PlayInfo.streamMode = 0;

        // Cuts keep the height and narrow the width to the ratio.
        PlayInfo.screenScaleType = ScreenScaleType.CUT_1_TO_1;
        // 1:1 on a 1080 px height gives 1080 x 1080.
        PicturePixelHelper.setMediaPixel(MediaPixel.P_1080);
        assertSize(1080, 1080);
        PlayInfo.screenScaleType = ScreenScaleType.CUT_3_TO_4;
        // P_27K is 1530 px high here, and 1530 * 3 / 4 = 1147.5 truncates to 1147.
        PicturePixelHelper.setMediaPixel(MediaPixel.P_27K);
        assertSize(1147, 1530);
        PlayInfo.screenScaleType = ScreenScaleType.CUT_9_TO_16;
        // 1080 * 9 / 16 = 607.5 truncates to 607; PixelHelper makes the same case even, at 606.
        PicturePixelHelper.setMediaPixel(MediaPixel.P_1080);
        assertSize(607, 1080);
        PlayInfo.screenScaleType = ScreenScaleType.FULL_4_TO_3;
        // FULL_4_TO_3 is no cut, so the preset's size is kept.
        PicturePixelHelper.setMediaPixel(MediaPixel.P_1080);
        assertSize(1920, 1080);
    }

    /**
     * Checks both static size fields that PicturePixelHelper fills in.
     */
    private static void assertSize(int width, int height) {
        assertEquals(width, PicturePixelHelper.PIXEL_WIDTH);
        assertEquals(height, PicturePixelHelper.PIXEL_HEIGHT);
    }
}
