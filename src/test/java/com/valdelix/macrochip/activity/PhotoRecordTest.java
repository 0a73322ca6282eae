/*
 * Checks taking photos and recording on the control screen against a DroneDevice that may serve a
 * JPEG, with PlayInfo.udpDevType choosing the kind of device. start() opens the device and the
 * screen, makes the window visible and, except for type 7, waits for the first frame. keys() sends
 * flight reports whose byte 2 carries the key bits, while count() and album() read what the device
 * received and what was saved. setUp empties SoundPoolUtil's static pool and sound table, and
 * tearDown restores the PlayInfo and MyApplication statics.
 */
package com.valdelix.macrochip.activity;

import android.graphics.drawable.AnimationDrawable;
import android.media.SoundPool;
import android.os.Looper;
import android.util.SparseIntArray;
import android.view.View;

import com.fh.lib.PlayInfo;
import com.valdelix.TestSupport;
import com.valdelix.baselibrary.base.BaseApplication;
import com.valdelix.baselibrary.egl.manager.RecordManager;
import com.valdelix.baselibrary.helper.FunctionHelper;
import com.valdelix.baselibrary.utils.SoundPoolUtil;
import com.valdelix.macrochip.MyApplication;
import com.valdelix.macrochip.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSoundPool;

import java.awt.image.BufferedImage;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;

import javax.imageio.ImageIO;

import device.DroneDevice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Photo and record on the control screen, with the device stand-in. */
@RunWith(RobolectricTestRunner.class)
public class PhotoRecordTest {

    /**
     * The exact line the device logs for an original-photo request; counting it shows one request
     * per accepted press.
     */
    private static final String ORIGINAL_REQUEST = "image 00 01 02 03 04 05 06 07 08 09 11 11 00 00";

    private DroneDevice device;
    private ActivityController<ControlActivity> controller;
    private ControlActivity activity;
    private File jpeg;

    @Before
    public void setUp() throws Exception {
        // A fresh shutter sound pool, so a play left by another test does not count.
        field("soundPool").set(null, null);
        ((SparseIntArray) field("sounds").get(null)).clear();
        jpeg = File.createTempFile("device", ".jpg");
        ImageIO.write(new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
    }

    private void start(boolean imageServer, int udpDevType) throws Exception {
        // Without the image server the device gets a null file and serves no photo.
        device = new DroneDevice(DroneDevice.UDP_PORT, DroneDevice.TCP_PORT, DroneDevice.IMAGE_PORT, imageServer ? jpeg : null);
        device.start();
        MyApplication.getInstance().createFilePath();
        PlayInfo.udpDevType = udpDevType;
        controller = Robolectric.buildActivity(ControlActivity.class).setup();
        activity = controller.get();
        // Robolectric leaves the window GONE, which keeps a Chronometer from ticking; a device shows it.
        activity.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        // The image background's tag stays true until the first frame arrives; type 7 skips this
        // wait.
        if (udpDevType != 7) TestSupport.waitFor("first frame", 5000, () -> !(boolean) activity.imageBg.getTag());
    }

    @After
    public void tearDown() throws Exception {
        controller.pause().stop().destroy();
        device.stop();
        jpeg.delete();
        // Sends commands over UDP again; the record test switches to TCP by setting this to 1.
        PlayInfo.transMode = 0;
        PlayInfo.udpDevType = 1;
        MyApplication.isHuiYuan = false;
    }

    private static Field field(String name) throws Exception {
        Field f = SoundPoolUtil.class.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    private static File[] album() {
        return new File(BaseApplication.SAVE_PATH).listFiles((d, n) -> n.endsWith(".jpg"));
    }

    /** A flight report (0x66) with the key bits in byte 2: 1 photo, 2 record. */
    private void keys(int... bits) throws Exception {
        // Each report is ten bytes starting 0x66, and the 200 ms gap lets the app read each state
        // before the next one arrives.
        for (int b : bits) {
            device.send(new byte[]{0x66, 0, (byte) b, 0, 0, 0, 0, 0, 0, 0});
            Thread.sleep(200);
        }
    }

    private long count(String line) {
        // Counts exact matches over every line received so far.
        return device.received().stream().filter(line::equals).count();
    }

    private void click(int id) {
        shadowOf(Looper.getMainLooper()).idle(); // butterknife lets one click through per main-loop turn
        activity.findViewById(id).performClick();
    }

    @Test
    public void photoButtonSavesTheDevicesOriginalOncePerSecond() throws Exception {
        start(true, 1);
        click(R.id.button_photo);
        // A second press within one second is ignored, so one photo and one request are expected.
        click(R.id.button_photo); // within 1 s: nothing
        TestSupport.waitFor("photo", 5000, () -> album().length == 1 && album()[0].length() > 0);
        // The saved photo is byte for byte the JPEG the device served.
        assertArrayEquals(Files.readAllBytes(jpeg.toPath()), Files.readAllBytes(album()[0].toPath()));
        assertEquals(1, count(ORIGINAL_REQUEST));
        shadowOf(Looper.getMainLooper()).idle();
        // receiving overlay: shown and counting, hidden after ~6 s with the button unlocked
        assertTrue(activity.photoAnimView.isShown());
        assertFalse(activity.buttonPhoto.isEnabled());
        // 600 ms into the overlay, the receive text shows a percentage.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertTrue(activity.photoReceiveTv.getText().toString().contains("%"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));
        assertFalse(activity.photoAnimView.isShown());
        assertFalse(activity.photoReceiveTv.isShown());
        assertTrue(activity.buttonPhoto.isEnabled());
        // shutter sound: loaded on first use, played once loaded
        ShadowSoundPool pool = shadowOf((SoundPool) field("soundPool").get(null));
        pool.notifyResourceLoaded(R.raw.mic_photograph, true);
        assertTrue(pool.wasResourcePlayed(R.raw.mic_photograph));

        // The once-per-second guard needs real time to pass; looper time is not enough.
        Thread.sleep(1000);
        click(R.id.button_photo);
        TestSupport.waitFor("second photo", 5000, () -> album().length == 2);
        assertEquals(2, count(ORIGINAL_REQUEST));
    }

    @Test
    public void devicePhotoKeyWithoutImageServerSavesTheCapturedFrame() throws Exception {
        start(false, 1);
        TestSupport.waitFor("link", 5000, TestSupport::linkOpen);
        // A release and then a press make one photo key action.
        keys(0, 1); // acts on a press after a release
        TestSupport.waitFor("photo", 5000, () -> album().length == 1);
        TestSupport.waitFor("saved", 5000, () -> album()[0].length() > 0);
    }

    @Test
    public void recordButtonAndDeviceKeyRecordAndTellTheDevice() throws Exception {
        start(false, 1);
        click(R.id.button_reco);
        TestSupport.waitFor("started", 5000, () -> activity.videoTimeChronometer.isShown());
        TestSupport.waitFor("udp start", 3000, () -> count("udp 03") == 1);
        // While recording, photo, camera switch and music are disabled and the record button
        // animates.
        assertFalse(activity.buttonPhoto.isEnabled());
        assertFalse(activity.cameraSwitchBtn.isEnabled());
        assertFalse(activity.musicBtn.isEnabled());
        assertTrue(((AnimationDrawable) activity.buttonReco.getBackground()).isRunning());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertNotEquals("00:00", activity.videoTimeChronometer.getText().toString()); // the timer runs
        String path = RecordManager.getInstance().getOutputPath();
        // The recording goes into the save folder as an .mp4 file.
        assertEquals(new File(BaseApplication.SAVE_PATH), new File(path).getParentFile());
        assertTrue(new File(path).getName().endsWith(".mp4"));

        click(R.id.button_reco);
        TestSupport.waitFor("stopped", 5000, () -> !activity.videoTimeChronometer.isShown());
        TestSupport.waitFor("udp stop", 3000, () -> count("udp 04") == 1);
        assertTrue(activity.buttonPhoto.isEnabled());
        assertTrue(activity.musicBtn.isEnabled());
        assertTrue(new File(path).exists());

        // the device's record key; commands over TCP where transMode is not 0
        PlayInfo.transMode = 1;
        TestSupport.waitFor("link", 5000, TestSupport::linkOpen);
        // Press then release; the action comes on the release, and the same pair stops the
        // recording again.
        keys(2, 0); // acts on release
        TestSupport.waitFor("started", 5000, () -> activity.videoTimeChronometer.isShown());
        TestSupport.waitFor("tcp start", 3000, () -> device.received().contains("tcp 00 01 02 03 04 05 06 07 08 09 12 12 01 01"));
        keys(2, 0);
        TestSupport.waitFor("stopped", 5000, () -> !activity.videoTimeChronometer.isShown());
        TestSupport.waitFor("tcp stop", 3000, () -> device.received().contains("tcp 00 01 02 03 04 05 06 07 08 09 12 12 01 00"));
        // The key-driven recording went only over TCP, so the UDP start count stays at one.
        assertEquals(1, count("udp 03"));
    }

    @Test
    public void mjDeviceRecordsThroughTheVideoView() throws Exception {
        start(false, 7);
        // Kept to show that the GL recorder's output path stays unchanged for this device type.
        String before = FunctionHelper.VIDEO_OUTPUT_PATH;
        click(R.id.button_reco);
        TestSupport.waitFor("started", 3000, () -> activity.videoTimeChronometer.isShown());
        click(R.id.button_reco);
        TestSupport.waitFor("stopped", 3000, () -> !activity.videoTimeChronometer.isShown());
        // the GL recorder and the device commands stay out of it
        assertEquals(before, FunctionHelper.VIDEO_OUTPUT_PATH);
        // Gives any late packet time to arrive before checking that none were sent.
        Thread.sleep(300);
        assertEquals(0, count("udp 03") + count("udp 04"));
    }
}
