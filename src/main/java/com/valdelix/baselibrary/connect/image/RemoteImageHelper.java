/*
 * Builds the byte requests sent to the device to ask for a captured image, decides from device
 * state whether a remote request should be made, and renders a bitmap through a GL filter
 * offscreen. All four request builders start with the same ten bytes, 0x00 through 0x09, then a
 * two-byte command code, and differ only in what follows. getDefaultSaveType is checked before any
 * request is sent. drawRemoteImage creates and tears down its own EGL context on each call.
 */
package com.valdelix.baselibrary.connect.image;

import android.graphics.Bitmap;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.data.BitmapFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.gles.EglCore;
import com.valdelix.baselibrary.egl.gles.WindowSurface;
import com.valdelix.baselibrary.egl.manager.FilterManager;
import com.valdelix.baselibrary.egl.manager.RendererManager;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.utils.LogRecordUtils;
import com.valdelix.baselibrary.utils.LogUtils;
import com.valdelix.baselibrary.utils.ObjectUtils;

public class RemoteImageHelper {

    /**
     * Returns 14 bytes: the prefix, command 0x11 twice, a zero byte, then a selector that is 0x00
     * when isOriginal is true and 0x01 otherwise.
     */
    public static byte[] remote(boolean isOriginal) {
        byte[] b = new byte[14];
        b[0] = 0x00;
        b[1] = 0x01;
        b[2] = 0x02;
        b[3] = 0x03;
        b[4] = 0x04;
        b[5] = 0x05;
        b[6] = 0x06;
        b[7] = 0x07;
        b[8] = 0x08;
        b[9] = 0x09;
        b[10] = 0x11;// 主控代号：高置前：0x11
        b[11] = 0x11;// 副控代号：高置前：0x11
        b[12] = 0x00;
        if (isOriginal)
            b[13] = 0x00;// 获取图像的选择：0x00 为获取原始图像；0x01 为获取缩略图；0x02 为获取缩略图
        else
            b[13] = 0x01;// 获取图像的选择：0x00 为获取原始图像；0x01 为获取缩略图；0x02 为获取缩略图
        return b;
    }

    /**
     * Uses the same 14 bytes as remote with selector 0x02, then appends the id's bytes in the
     * platform default charset with no length or terminator; an id of "ab" gives a 16-byte array.
     */
    public static byte[] remoteThm(String id) {
        byte[] b = new byte[]{
                0x00,
                0x01,
                0x02,
                0x03,
                0x04,
                0x05,
                0x06,
                0x07,
                0x08,
                0x09,
                0x11,// 主控代号：高置前：0x11
                0x11,// 副控代号：高置前：0x11
                0x00,
                0x02// 获取图像的选择：0x00 为获取原始图像；0x01 为获取缩略图；0x02 为获取缩略图
        };

        byte[] idBytes = id.getBytes();
        byte[] combined = new byte[b.length + idBytes.length];
        for (int i = 0; i < b.length; i++)
            combined[i] = b[i];
        for (int i = 0; i < idBytes.length; i++)
            combined[i + b.length] = idBytes[i];
        return combined;
    }

    /**
     * 配置取图接口16H
     *
     * @return byte[]
     */
    public static byte[] remote16() {
        byte[] b = new byte[12];
        b[0] = 0x00;
        b[1] = 0x01;
        b[2] = 0x02;
        b[3] = 0x03;
        b[4] = 0x04;
        b[5] = 0x05;
        b[6] = 0x06;
        b[7] = 0x07;
        b[8] = 0x08;
        b[9] = 0x09;
        b[10] = 0x16;// 主控代号
        b[11] = 0x16;// 副控代号
        return b;
    }

    /**
     * 配置取图接口17H
     *
     * @return byte[]
     */
    public static byte[] remote17() {
        byte[] content = ObjectUtils.parseAscii("name=" + ConfigureInfo.EXIF_MAKE +
                "&model=" + ConfigureInfo.EXIF_MODEL);
        // Layout: the prefix, command 0x17 twice, one length byte at index 12, then the ASCII
        // payload from index 13; a 20-byte payload gives a 33-byte request.
        byte[] b = new byte[13+content.length];
        b[0] = 0x00;
        b[1] = 0x01;
        b[2] = 0x02;
        b[3] = 0x03;
        b[4] = 0x04;
        b[5] = 0x05;
        b[6] = 0x06;
        b[7] = 0x07;
        b[8] = 0x08;
        b[9] = 0x09;
        b[10] = 0x17;// 主控代号
        b[11] = 0x17;// 副控代号
        b[12] = (byte) content.length;
        System.arraycopy(content, 0, b, 13, content.length);
        return b;
    }

    /**
     * In RemoteImageThread.run, LOCAL_REMOTE sends a thumbnail request and keeps the local
     * screenshot, LOCAL_REMOTE_ORIGINAL downloads the original, and any other value keeps only the
     * screenshot.
     */
    public enum SaveType {
        LOCAL_ONLY,
        LOCAL_REMOTE,
        LOCAL_REMOTE_ORIGINAL,
        LOCAL_REMOTE_THM
    }

    /**
     * Checks run in order and the first match wins: the listed 872 types and ids, two firmware
     * versions on one Mr100 type, and a non-zero stream mode force LOCAL_ONLY; a frame-changing
     * render forces LOCAL_REMOTE. Null means no override, so the caller falls back to
     * ConfigureInfo.IMAGE_SAVE_TYPE.
     */
    public static SaveType getDefaultSaveType() {
        //这些机型仅本地拍照
        if (PlayInfo.deviceType == PlayInfo.DeviceType.VGA2
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872ET_320_320
                || PlayInfo.deviceType == PlayInfo.DeviceType.VGA2_872AT_640_640
                || PlayInfo.deviceId == PlayInfo.DeviceId._872_720.getId()
                || PlayInfo.deviceId == PlayInfo.DeviceId._872_DOUBLE_CAMERA.getId()) {
            LogUtils.i("872仅本地拍照");
            LogRecordUtils.addLog("872仅本地拍照");
            return SaveType.LOCAL_ONLY;
        }

        //这两个固件版本仅本地拍照
        if (PlayInfo.deviceType == PlayInfo.DeviceType.Mr100_ssv6x5x_2048_2048
                && ("V3.2.6".equals(PlayInfo.firVersion) || "V3.2.5".equals(PlayInfo.firVersion))) {
            LogRecordUtils.addLog("错误过渡程序仅本地拍照");
            return SaveType.LOCAL_ONLY;
        }

        //非主镜头不发送取图指令
        if (PlayInfo.streamMode != 0) {
            LogUtils.i("非主镜头仅本地拍照");
            LogRecordUtils.addLog("非主镜头仅本地拍照");
            return SaveType.LOCAL_ONLY;
        }

        //判断特效渲染模式不取原图
        if (RendererManager.getInstance().isFrameChange()) {
            LogUtils.i("效果渲染中不取原图");
            LogRecordUtils.addLog("效果渲染中不取原图");
            return SaveType.LOCAL_REMOTE;
        }

        return null;
    }

    /**
     * Returns null for a null bitmap; otherwise returns a new bitmap of the same size, read back
     * from an offscreen surface after drawing through the filter for filterType.
     */
    public static Bitmap drawRemoteImage(Bitmap bitmap, FilterType filterType, Zoom zoom, float zoomScale, float translationX, float translationY) {
        if (bitmap == null)
            return null;
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        EglCore eglCore = new EglCore();
        WindowSurface windowSurface = new WindowSurface(eglCore, width, height);
        // The context must be current before the texture and framebuffer below are created.
        windowSurface.makeCurrent();

        BitmapFilter bitmapFilter = new BitmapFilter();
        bitmapFilter.setBitmap(bitmap, width, height);
        AFilter filter = FilterManager.getFilter(filterType);

        int textureId = GlUtils.createTexture(bitmapFilter.getTextureType());

        bitmapFilter.onInputSizeChanged(width, height);
        bitmapFilter.initFramebuffer(width, height);
        bitmapFilter.onDisplayChanged(width, height);

        filter.onInputSizeChanged(width, height);
        filter.onDisplayChanged(width, height);

        windowSurface.makeCurrent();

        // BitmapFilter draws the source into its framebuffer and returns that texture, which the
        // chosen filter then draws onto the window surface.
        filter.drawFrame(bitmapFilter.drawFrameBuffer(textureId));

        Bitmap currentBitmap = windowSurface.getFrameBitmap();

        // Filters are released before the surface and EglCore, so their GL objects are freed while
        // the context still exists.
        bitmapFilter.release();
        filter.release();
        windowSurface.release();
        eglCore.release();

        return currentBitmap;
    }
}
