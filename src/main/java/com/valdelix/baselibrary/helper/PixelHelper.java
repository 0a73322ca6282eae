package com.valdelix.baselibrary.helper;

import com.valdelix.baselibrary.model.MediaPixel;
import com.valdelix.baselibrary.utils.LogUtils;

/**
 * Holds the recording size as mutable static state, chosen as PicturePixelHelper chooses the photo size; the
 * encoder needs even sizes, so both are rounded down to a multiple of 2.
 */
public class PixelHelper {

    /*当前录像分辨率*/
    public static int PIXEL_WIDTH = 1280;
    public static int PIXEL_HEIGHT = 720;

    public static void setMediaPixel(MediaPixel pixel) {
        int[] size = PicturePixelHelper.sizeOf(pixel);
        PIXEL_WIDTH = size[0] & ~1;
        PIXEL_HEIGHT = size[1] & ~1;
        LogUtils.d("录像分辨率", pixel, PIXEL_WIDTH, PIXEL_HEIGHT);
    }
}
