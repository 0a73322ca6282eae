package com.valdelix.baselibrary.egl.manager;

import android.opengl.GLES20;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.data.DataFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.model.DataPacket;

import java.nio.FloatBuffer;

/**
 * The GL drawing RendererManager and RecordManager share, on their own thread: a packet through DataFilter
 * (geometry, zoom, translation) into a framebuffer, then that texture through the chosen filter.
 */
class FrameDrawer {

    private final DataFilter mDataFilter = new DataFilter();
    private final int[] mTextures = new int[3];
    private AFilter mFilter;
    private FilterType mDrawnFilterType;
    private float[] mDrawnVertexArray;
    private float[] mDrawnTexCoordArray;
    private FloatBuffer mVertexBuffer;
    private FloatBuffer mTexCoordBuffer;
    private int mFrameWidth;
    private int mFrameHeight;

    /** Needs a current EGL context. */
    FrameDrawer(FilterType filterType) {
        for (int i = 0; i < mTextures.length; i++) {
            mTextures[i] = GlUtils.createTexture(mDataFilter.getTextureType());
        }
        mDrawnFilterType = filterType;
        mFilter = FilterManager.getFilter(mDrawnFilterType);
    }

    void release() {
        mDataFilter.release();
        mFilter.release();
        GLES20.glDeleteTextures(mTextures.length, mTextures, 0);
    }

    /** Draws the packet of frameWidth x frameHeight into DataFilter's framebuffer and returns its texture. */
    int drawPicture(DataPacket packet, int displayWidth, int displayHeight, int frameWidth, int frameHeight,
                    float[] vertexArray, float[] texCoordArray, FilterType filterType, Zoom zoom, float zoomScale,
                    boolean isPreview, float translationX, float translationY) {
        mDataFilter.onDisplayChanged(displayWidth, displayHeight);
        if (mDrawnFilterType != filterType) {
            mFilter.release();
            mDrawnFilterType = filterType;
            mFilter = FilterManager.getFilter(mDrawnFilterType);
            mFilter.onInputSizeChanged(mFrameWidth, mFrameHeight);
        }
        if (vertexArray != mDrawnVertexArray || texCoordArray != mDrawnTexCoordArray
                || frameWidth != mFrameWidth || frameHeight != mFrameHeight) {
            mDrawnVertexArray = vertexArray;
            mDrawnTexCoordArray = texCoordArray;
            mVertexBuffer = GlUtils.createFloatBuffer(vertexArray);
            mTexCoordBuffer = GlUtils.createFloatBuffer(texCoordArray);
            mFrameWidth = frameWidth;
            mFrameHeight = frameHeight;
            mDataFilter.onInputSizeChanged(mFrameWidth, mFrameHeight);
            // A new, cleared framebuffer: nothing of an older, larger quad stays around the picture.
            mDataFilter.initFramebuffer(mFrameWidth, mFrameHeight);
            mFilter.onInputSizeChanged(mFrameWidth, mFrameHeight);
        }
        mDataFilter.setZoomScale(zoom, zoomScale, isPreview);
        mDataFilter.setTranslation(translationX, translationY, isPreview);
        return mDataFilter.drawFrameBuffer(packet, mTextures, mVertexBuffer, mTexCoordBuffer);
    }

    /** The filter pass onto the current surface's viewport. */
    void drawFrame(int texture) {
        mFilter.drawFrame(texture);
    }
}
