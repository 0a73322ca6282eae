/*
 * Pairs a scale factor with an int array rect from a tracking result. The array is kept by
 * reference, so changes made through getRect reach this bean.
 */
package com.valdelix.macrochip.mode;

public class TrackResultBean {

    private float scaleFactor;
    private int[] rect;

    public TrackResultBean(float scaleFactor, int[] rect) {
        this.scaleFactor = scaleFactor;
        this.rect = rect;
    }

    public float getScaleFactor() {
        return scaleFactor;
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
    }

    public int[] getRect() {
        return rect;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }
}
