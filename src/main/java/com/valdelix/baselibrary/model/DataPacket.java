package com.valdelix.baselibrary.model;

import android.graphics.Bitmap;

/**
 * One decoded video frame for the renderer and the recorder: either the three I420 planes or a
 * bitmap. Packets are not changed after they are made, so threads can share them.
 */
public class DataPacket {

    private final int width;
    private final int height;
    private final boolean yuv;
    private byte[] y;
    private byte[] u;
    private byte[] v;
    private Bitmap bitmap;

    /**
     * @param i420 Y plane (width * height) followed by U and V (width / 2 * height / 2 each)
     */
    public DataPacket(byte[] i420, int width, int height) {
        this.width = width;
        this.height = height;
        this.yuv = true;
        int ySize = width * height;
        int uvSize = (width / 2) * (height / 2);
        y = new byte[ySize];
        u = new byte[uvSize];
        v = new byte[uvSize];
        System.arraycopy(i420, 0, y, 0, ySize);
        System.arraycopy(i420, ySize, u, 0, uvSize);
        System.arraycopy(i420, ySize + uvSize, v, 0, uvSize);
    }

    public DataPacket(Bitmap bitmap) {
        this.width = bitmap.getWidth();
        this.height = bitmap.getHeight();
        this.yuv = false;
        this.bitmap = bitmap;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }

    public boolean isYuv() {
        return yuv;
    }

    public byte[] getY() {
        return y;
    }

    public byte[] getU() {
        return u;
    }

    public byte[] getV() {
        return v;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
