package com.valdelix.macrochip.mode;

/**
 * Holds a tracking result: a factor and a rectangle array kept as passed in.
 */
public class TrackResultBean {

    private float saleFactor;
    private int[] rect;

    public TrackResultBean(float saleFactor, int[] rect) {
        this.saleFactor = saleFactor;
        this.rect = rect;
    }

    public float getSaleFactor() {
        return saleFactor;
    }

    public void setSaleFactor(float saleFactor) {
        this.saleFactor = saleFactor;
    }

    public int[] getRect() {
        return rect;
    }

    public void setRect(int[] rect) {
        this.rect = rect;
    }
}
