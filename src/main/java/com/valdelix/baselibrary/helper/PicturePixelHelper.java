/*
 * Turns a photo resolution choice into a width and height in pixels, cropped to the current screen
 * scale, and keeps the result in two shared static fields. setMediaPixel calls sizeOf, stores both
 * values and logs them. sizeOf reads PlayInfo's stream mode, frame size and scale type plus
 * ConfigureInfo.SUB_CAMERA_SCALE, so the same request can give different sizes depending on that
 * global state at call time.
 */
package com.valdelix.baselibrary.helper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.LogUtils;

public class PicturePixelHelper {

    /*当前图片分辨率*/
    public static int PIXEL_WIDTH = 1280;
    public static int PIXEL_HEIGHT = 720;

    /**
     * 根据拍照分辨率和画面裁剪比例设置图片宽高
     */
    public static void setMediaPixel(MediaPixel pixel) {
        int[] size = sizeOf(pixel);
        PIXEL_WIDTH = size[0];
        PIXEL_HEIGHT = size[1];
        LogUtils.d("分辨率", pixel, PIXEL_WIDTH, PIXEL_HEIGHT);
    }

    /**
     * The size for pixel, cropped to PlayInfo's screen scale: {width, height}. PixelHelper's
     * recording size comes from here too.
     */
    static int[] sizeOf(MediaPixel pixel) {
        int width;
        int height;
        // When the stream mode is nonzero and sub-camera scaling is off, the requested resolution
        // is dropped so the chain below falls through to the live frame size.
        if (PlayInfo.streamMode != 0 && !ConfigureInfo.SUB_CAMERA_SCALE) {
            pixel = null;
        }
        // Comparisons are by reference; any MediaPixel not listed here, and null, lands in the
        // final else.
        if (MediaPixel.P_VGA == pixel) {
            width = 640;
            height = 360;
        } else if (MediaPixel.P_480 == pixel) {
            width = 640;
            height = 480;
        } else if (MediaPixel.P_720 == pixel) {
            width = 1280;
            height = 720;
        } else if (MediaPixel.P_1080 == pixel) {
            width = 1920;
            height = 1080;
        } else if (MediaPixel.P_2K_2048 == pixel) {
            width = 2048;
            height = 1152;
        } else if (MediaPixel.P_2K == pixel) {
            width = 2592;
            height = 1520;
        } else if (MediaPixel.P_27K == pixel) {
            width = 2720;
            height = 1530;
        } else if (MediaPixel.P_4K == pixel) {
            width = 3840;
            height = 2160;
        } else if (MediaPixel.P_4K_4096_3072 == pixel) {
            width = 4096;
            height = 3072;
        } else if (MediaPixel.P_4K_4096_2160 == pixel) {
            width = 4096;
            height = 2160;
        } else if (MediaPixel.P_4K_4800_2700 == pixel) {
            width = 4800;
            height = 2700;
        } else if (MediaPixel.P_4K_5184_3040 == pixel) {
            width = 5184;
            height = 3040;
        } else if (MediaPixel.P_6K_6144_3456 == pixel) {
            width = 6144;
            height = 3456;
        } else if (MediaPixel.CUSTOM == pixel) {
            // CUSTOM takes its dimensions from the instance's own fields rather than a fixed table
            // entry.
            width = pixel.customWidth;
            height = pixel.customHeight;
        } else {
            // Example: with streamMode 1 and SUB_CAMERA_SCALE false, a request for P_4K yields
            // PlayInfo.frameWidth by PlayInfo.frameHeight, not 3840 by 2160.
            width = PlayInfo.frameWidth;
            height = PlayInfo.frameHeight;
        }
        // Cropping keeps the height and narrows the width, so it runs after the base size is
        // chosen and always overwrites width.
        if (PlayInfo.screenScaleType == ScreenScaleType.CUT_1_TO_1) {
            // Example: P_1080 under CUT_1_TO_1 gives {1080, 1080}.
            width = height;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_3_TO_4) {
            // Multiplying first keeps the ratio: 1530 * 3 / 4 = 1147.
            width = height * 3 / 4;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_9_TO_16) {
            // 1080 * 9 / 16 = 607.
            width = height * 9 / 16;

        }
        return new int[]{width, height};
    }
}
