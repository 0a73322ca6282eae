package com.valdelix.baselibrary.egl.filter.data;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.opengl.GLUtils;

import com.valdelix.baselibrary.egl.filter.base.AFilter;

/**
 * Draws a bitmap (e.g. the device's original photo) into the framebuffer, so that a filter can be
 * applied to it like to a video frame.
 */
public class BitmapFilter extends AFilter {

    private Bitmap mBitmap;

    public BitmapFilter() {
        super(VERTEX_SHADER, FRAGMENT_SHADER);
    }

    public void setBitmap(Bitmap bitmap, int width, int height) {
        mBitmap = bitmap;
        onInputSizeChanged(width, height);
    }

    /** Uploads the bitmap into textureId, then draws it into the framebuffer. */
    @Override
    public int drawFrameBuffer(int textureId) {
        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureType(), textureId);
        GLUtils.texImage2D(getTextureType(), 0, mBitmap, 0);
        GLES20.glBindTexture(getTextureType(), 0);
        return super.drawFrameBuffer(textureId);
    }
}
