/*
 * Checks the photo and recording sizes that FunctionHelper picks from PlayInfo's device fields,
 * and runs time-lapse recording against a DroneDevice. Each size check sets PlayInfo statics,
 * makes the call and reads the static width and height left in PicturePixelHelper or PixelHelper.
 * Recording starts and stops on other threads, so the listener logs "start" and "stop" into events
 * and the tests poll that list with TestSupport.waitFor. setUp makes the output folders and sets
 * an 800 x 600 frame, which differs from every preset checked, so a fallback to the frame size
 * shows; tearDown restores the statics.
 */
package com.valdelix.baselibrary.helper;

import com.fh.lib.PlayInfo;
import com.valdelix.TestSupport;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.baselibrary.egl.manager.VideoManager;
import com.valdelix.baselibrary.listeners.OnRecordListener;
import com.valdelix.baselibrary.model.DataPacket;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.macrochip.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import device.DroneDevice;

import static org.junit.Assert.*;

/** Photo and recording sizes and time-lapse recording through FunctionHelper. */
@RunWith(RobolectricTestRunner.class)
public class MediaSizeTimeLapseTest {

    /**
     * Filled by the listener's callbacks and cleared by recordedSize before each run, so its order
     * check sees one run only.
     */
    private final List<String> events = new ArrayList<>();
    private final OnRecordListener listener = new OnRecordListener() {
        public void onStart() {
            events.add("start");
        }

        public void onStop() {
            events.add("stop");
        }
    };

    @Before
    public void setUp() {
        MyApplication.getInstance().createFilePath();
        PlayInfo.frameWidth = 800;
        PlayInfo.frameHeight = 600;
    }

    @After
    public void tearDown() {
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
        PlayInfo.deviceId = 0;
        PlayInfo.pixelId = 0;
        PlayInfo.streamMode = 0;
        PlayInfo.frameWidth = 1280;
        PlayInfo.frameHeight = 720;
        PlayInfo.screenScaleType = null;
        // Time-lapse mode lives in the VideoManager singleton, so it is switched off for the next
        // test.
        VideoManager.getInstance().setTimeLapsePhotography(false);
    }

    private static String photoSize(MediaPixel pixel) {
        // Only the requested pixel matters here; the other arguments are null, and the size is
        // read back from PicturePixelHelper.
        FunctionHelper.photograph(null, pixel, null, null);
        return PicturePixelHelper.PIXEL_WIDTH + "x" + PicturePixelHelper.PIXEL_HEIGHT;
    }

    @Test
    public void photographSize() {
        assertEquals("800x600", photoSize(null)); // no default for this device: the frame's size
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_4K;
        assertEquals("3840x2160", photoSize(null));
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
        // With device 1 the default is 1280 x 720, even on a UDP_720 type.
        PlayInfo.deviceId = 1;
        assertEquals("1280x720", photoSize(null));
        assertEquals("1920x1080", photoSize(MediaPixel.P_1080)); // the caller's choice wins
    }

    private String recordedSize() throws Exception {
        events.clear();
        // Starts and stops a recording with no activity, then returns the size PixelHelper chose
        // for it.
        FunctionHelper.recordByGL(null, true, false, null, listener);
        TestSupport.waitFor("start", 5000, () -> events.contains("start"));
        FunctionHelper.recordByGL(null, false, false, null, listener);
        TestSupport.waitFor("stop", 5000, () -> events.contains("stop"));
        // Exactly one start and then one stop, so neither callback fired twice.
        assertEquals(Arrays.asList("start", "stop"), events);
        return PixelHelper.PIXEL_WIDTH + "x" + PixelHelper.PIXEL_HEIGHT;
    }

    @Test
    public void recordSize() throws Exception {
        assertEquals("800x600", recordedSize());
        // pixelId 20 selects 1280 x 720; device 50 on stream 1 records at 640 x 480.
        PlayInfo.pixelId = 20;
        assertEquals("1280x720", recordedSize());
        PlayInfo.pixelId = 0;
        PlayInfo.deviceId = 50;
        PlayInfo.streamMode = 1;
        assertEquals("640x480", recordedSize());
        // the encoder takes even sizes: 1080 * 9 / 16 = 607 becomes 606
        PlayInfo.streamMode = 0;
        PlayInfo.screenScaleType = ScreenScaleType.CUT_9_TO_16;
        PixelHelper.setMediaPixel(MediaPixel.P_1080);
        assertEquals(606, PixelHelper.PIXEL_WIDTH);
    }

    /** Starts a time-lapse at speed 5 once the device is linked. */
    private void startTimeLapse() {
        // Time-lapse is started only after TestSupport reports the link to the device open.
        TestSupport.waitFor("device link", 5000, TestSupport::linkOpen);
        // as the next frame after an earlier recording would: ends that recording's repeating draw
        VideoManager.getInstance().setFrameBuffer(null);
        // Speed 5 at P_720; onStart arrives from the recording side.
        FunctionHelper.timeLapsePhotography(true, MediaPixel.P_720, 5, listener);
        TestSupport.waitFor("start", 5000, () -> events.contains("start"));
    }

    @Test
    public void timeLapseAtSpeed5RecordsEveryFifthFrame() throws Exception {
        DroneDevice device = new DroneDevice(DroneDevice.UDP_PORT, DroneDevice.TCP_PORT, DroneDevice.IMAGE_PORT, null);
        device.start();
        try {
            startTimeLapse();
            String path = RecordManager.getInstance().getOutputPath();
            // Time-lapse output files carry the video_lapse_ prefix.
            assertTrue(path, new File(path).getName().startsWith("video_lapse_"));
            for (int i = 0; i < 12; i++) {
                // Each frame is a 16 x 16 buffer of 16 * 16 * 3 / 2 = 384 bytes, the size of a
                // 4:2:0 picture, handed over 30 ms apart.
                VideoManager.getInstance().setFrameBuffer(new DataPacket(new byte[16 * 16 * 3 / 2], 16, 16));
                Thread.sleep(30);
            }
            FunctionHelper.timeLapsePhotography(false, null, 5, listener);
            TestSupport.waitFor("stop", 5000, () -> events.contains("stop"));
            // The private frame count: with 12 frames at speed 5 only every fifth is drawn, and 12
            // / 5 = 2.
            Field drawn = RecordManager.class.getDeclaredField("mFrameCount");
            drawn.setAccessible(true);
            assertEquals(2L, drawn.get(RecordManager.getInstance())); // frames 5 and 10
            // The device log has to end up holding both "udp 03" and "udp 04".
            TestSupport.waitFor("device told", 3000, () -> device.received().containsAll(Arrays.asList("udp 03", "udp 04")));
        } finally {
            device.stop();
        }
    }

    @Test
    public void timeLapseStopsHereAfterTheDeviceIsGone() throws Exception {
        DroneDevice device = new DroneDevice(DroneDevice.UDP_PORT, DroneDevice.TCP_PORT, DroneDevice.IMAGE_PORT, null);
        device.start();
        try {
            startTimeLapse();
        } finally {
            // Stopping the device in finally ends the link even when the start wait fails.
            device.stop();
        }
        // Waits up to 10 s for BaseApplication to see the link gone; stopping must still end the
        // recording and fire onStop.
        TestSupport.waitFor("link lost", 10000, () -> !BaseApplication.isDeviceConnected());
        FunctionHelper.timeLapsePhotography(false, null, 5, listener);
        TestSupport.waitFor("stop", 5000, () -> events.contains("stop"));
    }
}
