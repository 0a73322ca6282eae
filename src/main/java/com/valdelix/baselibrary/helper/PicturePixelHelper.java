package com.valdelix.baselibrary.helper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Holds the photo output size as mutable static state; readers see whatever the last setMediaPixel
 * call left.
 */
public class PicturePixelHelper {

    /*当前图片分辨率*/
    public static int PIXEL_WIDTH = 1280;
    public static int PIXEL_HEIGHT = 720;

    /**
     * 根据拍照分辨率和画面裁剪比例设置图片宽高
     */
    public static void setMediaPixel(MediaPixel pixel) {
        // On any stream mode other than 0, unless SUB_CAMERA_SCALE is set, the requested pixel is
        // dropped so the size falls through to the live frame size below.
        if (PlayInfo.streamMode != 0 && !ConfigureInfo.SUB_CAMERA_SCALE) {
            pixel = null;
        }
        if (MediaPixel.P_VGA == pixel) {
            PIXEL_WIDTH = 640;
            PIXEL_HEIGHT = 360;
        } else if (MediaPixel.P_480 == pixel) {
            PIXEL_WIDTH = 640;
            PIXEL_HEIGHT = 480;
        } else if (MediaPixel.P_720 == pixel) {
            PIXEL_WIDTH = 1280;
            PIXEL_HEIGHT = 720;
        } else if (MediaPixel.P_1080 == pixel) {
            PIXEL_WIDTH = 1920;
            PIXEL_HEIGHT = 1080;
        } else if (MediaPixel.P_2K_2048 == pixel) {
            PIXEL_WIDTH = 2048;
            PIXEL_HEIGHT = 1152;
        } else if (MediaPixel.P_2K == pixel) {
            PIXEL_WIDTH = 2592;
            PIXEL_HEIGHT = 1520;
        } else if (MediaPixel.P_27K == pixel) {
            PIXEL_WIDTH = 2720;
            PIXEL_HEIGHT = 1530;
        } else if (MediaPixel.P_4K == pixel) {
            PIXEL_WIDTH = 3840;
            PIXEL_HEIGHT = 2160;
        } else if (MediaPixel.P_4K_4096_3072 == pixel) {
            PIXEL_WIDTH = 4096;
            PIXEL_HEIGHT = 3072;
        } else if (MediaPixel.P_4K_4096_2160 == pixel) {
            PIXEL_WIDTH = 4096;
            PIXEL_HEIGHT = 2160;
        } else if (MediaPixel.P_4K_4800_2700 == pixel) {
            PIXEL_WIDTH = 4800;
            PIXEL_HEIGHT = 2700;
        } else if (MediaPixel.P_4K_5184_3040 == pixel) {
            PIXEL_WIDTH = 5184;
            PIXEL_HEIGHT = 3040;
        } else if (MediaPixel.P_6K_6144_3456 == pixel) {
            PIXEL_WIDTH = 6144;
            PIXEL_HEIGHT = 3456;
        } else if (MediaPixel.CUSTOM == pixel) {
            // CUSTOM is the only entry whose size comes from the pixel object itself rather than a
            // fixed pair.
            PIXEL_WIDTH = pixel.customWidth;
            PIXEL_HEIGHT = pixel.customHeight;
        } else {
            // Reached on null or any unlisted value; the result is then only as valid as
            // PlayInfo's current frame dimensions.
            PIXEL_WIDTH = PlayInfo.frameWidth;
            PIXEL_HEIGHT = PlayInfo.frameHeight;
        }
        // Cropping keeps the height and narrows the width, so it runs after the base size is
        // chosen and always overwrites PIXEL_WIDTH.
        if (PlayInfo.screenScaleType == ScreenScaleType.CUT_1_TO_1) {
            PIXEL_WIDTH = PIXEL_HEIGHT;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_3_TO_4) {
            // Integer division happens before the multiply, so heights not divisible by 4 lose
            // pixels: 1080 / 4 * 3 = 810, but 1530 / 4 * 3 = 1146, not 1147.
            PIXEL_WIDTH = PIXEL_HEIGHT / 4 * 3;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_9_TO_16) {
            // Same truncation: 1080 / 16 * 9 = 603, whereas 1080 * 9 / 16 would give 607.
            PIXEL_WIDTH = PIXEL_HEIGHT / 16 * 9;

        }
        LogUtils.d("分辨率", pixel, PIXEL_WIDTH, PIXEL_HEIGHT);
    }
}
