package com.valdelix.baselibrary.model;

import android.graphics.Bitmap;

/**
 * 水印: a bitmap drawn on saved photos with its top-left corner at (left, top) pixels.
 */
public class Watermark {

    private Bitmap bitmap;
    private int left;
    private int top;

    public Watermark(Bitmap bitmap, int left, int top) {
        this.bitmap = bitmap;
        this.left = left;
        this.top = top;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public int getLeft() {
        return left;
    }

    public int getTop() {
        return top;
    }
}
