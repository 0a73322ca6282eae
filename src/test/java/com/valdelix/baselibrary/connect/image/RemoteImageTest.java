/*
 * Runs RemoteImageThread.run on the test thread against a local ServerSocket bound to
 * PlayInfo.targetIpAddr port 8888. The socket records the first read as the request, then writes
 * the given chunks 100 ms apart. Listener callbacks go into events in order. A reply of FF FF, a
 * 4-byte big-endian length and exactly that many bytes ends in onSuccess with the bytes; each bad
 * reply in these tests, and no listener, ends in onScreenshots with the captured frame. The last
 * test follows RemoteImageHelper.getDefaultSaveType over PlayInfo and the renderer's filter, and
 * tearDown restores those statics.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.listeners.onRemotePicturesListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.*;

/** How RemoteImageThread gets the device's original photo on TCP 8888, and when it keeps the captured frame. */
@RunWith(RobolectricTestRunner.class)
public class RemoteImageTest {

    /**
     * The captured frame handed to the thread; onScreenshots records whether it got back this very
     * object.
     */
    private final Bitmap frame = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
    private final List<String> events = new ArrayList<>();
    /**
     * The bytes given to onSuccess, left null when it is never called.
     */
    private byte[] image;
    /**
     * The first read on the device side, up to 64 bytes; null while no request arrived.
     */
    private byte[] request;

    @After
    public void tearDown() {
        RendererManager.getInstance().setFilterType(FilterType.SOURCE);
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
        PlayInfo.streamMode = 0;
        PlayInfo.firVersion = "V1.0.0";
    }

    /** Runs one RemoteImageThread against a device that answers with the given chunks (none: no device). */
    private void take(byte[]... chunks) throws Exception {
        ServerSocket server = null;
        Thread device = null;
        if (chunks.length > 0) {
            server = new ServerSocket();
            // Lets each take() bind 8888 again right after the previous call closed it.
            server.setReuseAddress(true);
            server.bind(new InetSocketAddress(PlayInfo.targetIpAddr, 8888));
            final ServerSocket s = server;
            device = new Thread(() -> {
                try (Socket link = s.accept()) {
                    InputStream in = link.getInputStream();
                    byte[] buffer = new byte[64];
                    request = Arrays.copyOf(buffer, in.read(buffer));
                    OutputStream out = link.getOutputStream();
                    for (byte[] chunk : chunks) {
                        out.write(chunk);
                        out.flush();
                        // The pause makes the chunks arrive as separate reads, giving one progress
                        // step each.
                        Thread.sleep(100);
                    }
                } catch (Exception ignored) {
                }
            });
            device.start();
        }
        // run() is called directly, so every callback has fired by the time it returns.
        RemoteImageThread thread = new RemoteImageThread();
        thread.setSavePath("/album/p.jpg");
        thread.setScreenshotsBitmap(frame);
        thread.setOnRemotePicturesListener(new onRemotePicturesListener() {
            public void onStart(Bitmap screenshots) {
                events.add("start");
            }

            public void onProgress(int progress) {
                events.add(progress + "%");
            }

            public void onSuccess(byte[] data, String savePath) {
                image = data;
                events.add("original " + savePath);
            }

            public void onScreenshots(Bitmap screenshots, String savePath) {
                events.add((screenshots == frame ? "frame " : "frame? ") + savePath);
            }
        });
        thread.run();
        if (server != null) {
            // A bounded join: when the thread never connected, the device thread is still blocked
            // in accept, and closing the server releases it.
            device.join(2000);
            server.close();
            device.join(); // the port is free once accept has returned
        }
    }

    @Test
    public void originalComesInFramedChunks() throws Exception {
        // FF FF, length 8 (big-endian), then the bytes over two reads
        take(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 8, 1, 2}, new byte[]{3, 4, 5, 6, 7, 8});
        assertArrayEquals(RemoteImageHelper.remote(true), request);
        // 2 of 8 bytes gives 25%, then 8 of 8 gives 100%.
        assertEquals(Arrays.asList("start", "25%", "100%", "original /album/p.jpg"), events);
        assertArrayEquals(new byte[]{1, 2, 3, 4, 5, 6, 7, 8}, image);
    }

    @Test
    public void badFramesAndNoDeviceKeepTheCapturedFrame() throws Exception {
        take(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 2, 1, 2, 3}); // more bytes than announced
        take(new byte[]{1, 2, 3, 4, 5, 6, 7}); // no header
        take(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 4, 1, 2}, new byte[]{3, 4, 5}); // overruns the length
        take(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 8, 1, 2}); // the link closes before all 8 bytes came
        take(); // nothing listens on 8888
        // The 4-byte case reports 50% after 2 bytes, then falls back to the frame on the overrun;
        // the 8-byte case reports 25% before the link closes. The extra-byte and no-header cases
        // report no progress.
        assertEquals(Arrays.asList("start", "frame /album/p.jpg", "start", "frame /album/p.jpg",
                "start", "50%", "frame /album/p.jpg", "start", "25%", "frame /album/p.jpg",
                "start", "frame /album/p.jpg"), events);
        assertNull(image);
    }

    @Test
    public void saveTypeFollowsDeviceCameraAndPicture() throws Exception {
        assertNull(RemoteImageHelper.getDefaultSaveType()); // the configured type: the original
        PlayInfo.streamMode = 1; // sub camera
        assertEquals(RemoteImageHelper.SaveType.LOCAL_ONLY, RemoteImageHelper.getDefaultSaveType());
        PlayInfo.streamMode = 0;
        PlayInfo.deviceType = PlayInfo.DeviceType.VGA2;
        assertEquals(RemoteImageHelper.SaveType.LOCAL_ONLY, RemoteImageHelper.getDefaultSaveType());
        PlayInfo.deviceType = PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048;
        PlayInfo.firVersion = "V3.2.6"; // a firmware without the original photo
        assertEquals(RemoteImageHelper.SaveType.LOCAL_ONLY, RemoteImageHelper.getDefaultSaveType());
        // With LOCAL_ONLY nothing is sent, so request stays null; no earlier take in this test has
        // set it.
        take(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 1, 9}); // local only: the device is not asked
        assertNull(request);

        // A filtered picture: the device is asked (thumbnail), but the captured frame is what is kept.
        PlayInfo.deviceType = PlayInfo.DeviceType.UDP_720;
        // Any filter other than SOURCE asks for the thumbnail, remote(false), shows no progress
        // and keeps the frame.
        RendererManager.getInstance().setFilterType(FilterType.COOL);
        events.clear();
        take(new byte[]{(byte) 0xFF, (byte) 0xFF, 0, 0, 0, 1, 9});
        assertArrayEquals(RemoteImageHelper.remote(false), request);
        assertEquals(Arrays.asList("start", "frame /album/p.jpg"), events);
    }
}
