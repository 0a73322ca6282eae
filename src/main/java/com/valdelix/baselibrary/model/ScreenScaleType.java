package com.valdelix.baselibrary.model;

/**
 * Screen proportions of the preview: FULL_* fit the whole frame into that width ratio, CUT_* crop
 * the frame's width to that ratio (see FunctionHelper.setScreenScale and PicturePixelHelper).
 */
public enum ScreenScaleType {
    FULL_16_TO_9,
    FULL_4_TO_3,
    CUT_9_TO_16,
    CUT_3_TO_4,
    CUT_1_TO_1
}
