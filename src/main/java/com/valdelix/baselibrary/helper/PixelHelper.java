package com.valdelix.baselibrary.helper;

import com.fh.lib.PlayInfo;
import com.valdelix.baselibrary.model.ConfigureInfo;
import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.model.ScreenScaleType;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Holds the recording size as mutable static state, chosen like PicturePixelHelper's photo size; the encoder needs
 * even sizes, so both are rounded down to a multiple of 2.
 */
public class PixelHelper {

    /*当前录像分辨率*/
    public static int PIXEL_WIDTH = 1280;
    public static int PIXEL_HEIGHT = 720;

    public static void setMediaPixel(MediaPixel pixel) {
        if (PlayInfo.streamMode != 0 && !ConfigureInfo.SUB_CAMERA_SCALE) {
            pixel = null;
        }
        int[] size;
        if (pixel == null) {
            size = new int[]{PlayInfo.frameWidth, PlayInfo.frameHeight};
        } else {
            switch (pixel) {
                case P_VGA: size = new int[]{640, 360}; break;
                case P_480: size = new int[]{640, 480}; break;
                case P_720: size = new int[]{1280, 720}; break;
                case P_1080: size = new int[]{1920, 1080}; break;
                case P_2K_2048: size = new int[]{2048, 1152}; break;
                case P_2K: size = new int[]{2592, 1520}; break;
                case P_27K: size = new int[]{2720, 1530}; break;
                case P_4K: size = new int[]{3840, 2160}; break;
                case P_4K_4096_3072: size = new int[]{4096, 3072}; break;
                case P_4K_4096_2160: size = new int[]{4096, 2160}; break;
                case P_4K_4800_2700: size = new int[]{4800, 2700}; break;
                case P_4K_5184_3040: size = new int[]{5184, 3040}; break;
                case P_6K_6144_3456: size = new int[]{6144, 3456}; break;
                default: size = new int[]{pixel.customWidth, pixel.customHeight}; break;
            }
        }
        PIXEL_WIDTH = size[0];
        PIXEL_HEIGHT = size[1];
        // 裁剪: keeps the height and narrows the width
        if (PlayInfo.screenScaleType == ScreenScaleType.CUT_1_TO_1) {
            PIXEL_WIDTH = PIXEL_HEIGHT;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_3_TO_4) {
            PIXEL_WIDTH = PIXEL_HEIGHT / 4 * 3;
        } else if (PlayInfo.screenScaleType == ScreenScaleType.CUT_9_TO_16) {
            PIXEL_WIDTH = PIXEL_HEIGHT / 16 * 9;
        }
        PIXEL_WIDTH &= ~1;
        PIXEL_HEIGHT &= ~1;
        LogUtils.d("录像分辨率", pixel, PIXEL_WIDTH, PIXEL_HEIGHT);
    }
}
