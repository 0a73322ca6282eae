package com.valdelix.baselibrary.egl.manager;

import android.graphics.Bitmap;
import android.opengl.GLES20;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.valdelix.baselibrary.connect.image.TakePictureManager;
import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.baselibrary.egl.gles.EglCore;
import com.valdelix.baselibrary.egl.gles.WindowSurface;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;
import com.valdelix.baselibrary.helper.PicturePixelHelper;
import com.valdelix.baselibrary.model.DataPacket;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Draws the live video. Each DataPacket goes through DataFilter (geometry, zoom, translation) into
 * a framebuffer, then through the chosen filter onto the video view's surface, twice side by side
 * in VR mode. All GL work runs on one render thread with its own EGL context; until the view's
 * surface exists it draws to a 1x1 pbuffer. Settings may be changed from any thread.
 */
public class RendererManager {

    private static RendererManager mInstance;

    private volatile FilterType mFilterType = FilterType.SOURCE;
    private volatile Zoom mZoom = Zoom.CENTER_INVARIANT;
    private volatile float mZoomScale = 1.0f;
    private volatile boolean mIsPreview;
    private volatile float mTranslationX;
    private volatile float mTranslationY;
    private volatile float[] mVertexArray = TextureRotationUtils.CubeVertices.clone();
    private volatile float[] mTexCoordArray = TextureRotationUtils.TextureVertices.clone();
    private volatile boolean isVR;
    private volatile boolean isStartRender = true;
    private volatile int mDisplayWidth;
    private volatile int mDisplayHeight;
    private volatile DataPacket mDataPacket;

    private HandlerThread mThread;
    private volatile Handler mHandler;
    private final AtomicBoolean isDrawPending = new AtomicBoolean();

    // Render thread only.
    private EglCore mEglCore;
    private WindowSurface mOffscreenSurface;
    private WindowSurface mWindowSurface;
    private FrameDrawer mDrawer;

    private RendererManager() {
    }

    public static synchronized RendererManager getInstance() {
        if (mInstance == null) {
            mInstance = new RendererManager();
        }
        return mInstance;
    }

    /** Starts the render thread unless it runs (the video view's activity calls it). */
    public synchronized void start() {
        if (mThread != null && mThread.isAlive()) {
            return;
        }
        isDrawPending.set(false);
        mThread = new HandlerThread("RendererManager");
        mThread.start();
        mHandler = new Handler(mThread.getLooper());
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                initGL();
            }
        });
    }

    /** Releases GL and ends the render thread after the work already queued. */
    public synchronized void release() {
        if (mThread == null) {
            return;
        }
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                releaseGL();
            }
        });
        mThread.quitSafely();
        mThread = null;
        mHandler = null;
    }

    /** The video view's surface, or null when it is destroyed; returns once the renderer let go of the old one. */
    public void setSurface(final Surface surface) {
        runAndWait(new Runnable() {
            @Override
            public void run() {
                if (mEglCore == null) {
                    return;
                }
                if (mWindowSurface != null) {
                    mOffscreenSurface.makeCurrent();
                    mWindowSurface.release();
                    mWindowSurface = null;
                }
                if (surface != null) {
                    mWindowSurface = new WindowSurface(mEglCore, surface, false);
                }
            }
        });
    }

    public void setDisplaySize(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /** Shows the packet; while a draw is waiting, only the newest packet is drawn. */
    public void drawFrame(DataPacket dataPacket) {
        mDataPacket = dataPacket;
        Handler handler = mHandler;
        if (isStartRender && handler != null && isDrawPending.compareAndSet(false, true)
                && !handler.post(mDrawRunnable)) {
            isDrawPending.set(false);
        }
    }

    private final Runnable mDrawRunnable = new Runnable() {
        @Override
        public void run() {
            isDrawPending.set(false);
            drawPreview();
        }
    };

    /**
     * Photo of the last frame with filter and zoom, at PicturePixelHelper's size, for
     * TakePictureManager (a null bitmap when no frame has been shown yet).
     */
    public void onTakePicture(File file) {
        final String path = file.getAbsolutePath();
        Handler handler = mHandler;
        if (handler == null) {
            TakePictureManager.getInstance().takePicture(null, path);
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                TakePictureManager.getInstance().takePicture(drawPhoto(), path);
            }
        });
    }

    private void runAndWait(final Runnable runnable) {
        Handler handler = mHandler;
        if (handler == null) {
            return;
        }
        final CountDownLatch latch = new CountDownLatch(1);
        boolean posted = handler.post(new Runnable() {
            @Override
            public void run() {
                runnable.run();
                latch.countDown();
            }
        });
        try {
            if (posted) {
                latch.await();
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private void initGL() {
        mEglCore = new EglCore();
        mOffscreenSurface = new WindowSurface(mEglCore, 1, 1);
        mOffscreenSurface.makeCurrent();
        mDrawer = new FrameDrawer(mFilterType);
    }

    private void releaseGL() {
        mDrawer.release();
        if (mWindowSurface != null) {
            mWindowSurface.release();
            mWindowSurface = null;
        }
        mOffscreenSurface.release();
        mEglCore.release();
        mEglCore = null;
    }

    private void drawPreview() {
        DataPacket packet = mDataPacket;
        if (mEglCore == null || packet == null || !isStartRender) {
            return;
        }
        WindowSurface surface = mWindowSurface != null ? mWindowSurface : mOffscreenSurface;
        surface.makeCurrent();
        int width = mDisplayWidth;
        int height = mDisplayHeight;
        int texture = drawPicture(packet, width, height, mVertexArray);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        if (isVR) {
            // One picture for each eye.
            GLES20.glViewport(0, 0, width / 2, height);
            mDrawer.drawFrame(texture);
            GLES20.glViewport(width / 2, 0, width / 2, height);
            mDrawer.drawFrame(texture);
        } else {
            GLES20.glViewport(0, 0, width, height);
            mDrawer.drawFrame(texture);
        }
        surface.swapBuffers();
    }

    /** The photo shows the screen scale's crop over the whole picture, so it keeps the full quad. */
    private Bitmap drawPhoto() {
        DataPacket packet = mDataPacket;
        if (mEglCore == null || packet == null) {
            return null;
        }
        int width = PicturePixelHelper.PIXEL_WIDTH;
        int height = PicturePixelHelper.PIXEL_HEIGHT;
        WindowSurface surface = new WindowSurface(mEglCore, width, height);
        surface.makeCurrent();
        int texture = drawPicture(packet, width, height, TextureRotationUtils.CubeVertices);
        GLES20.glViewport(0, 0, width, height);
        mDrawer.drawFrame(texture);
        Bitmap bitmap = surface.getFrameBitmap();
        surface.release();
        return bitmap;
    }

    private int drawPicture(DataPacket packet, int width, int height, float[] vertexArray) {
        return mDrawer.drawPicture(packet, width, height, packet.getWidth(), packet.getHeight(), vertexArray,
                mTexCoordArray, mFilterType, mZoom, mZoomScale, mIsPreview, mTranslationX, mTranslationY);
    }

    public void setFilterType(FilterType filterType) {
        mFilterType = filterType;
    }

    public FilterType getFilterType() {
        return mFilterType;
    }

    /**
     * @param isPreview true shows the plain picture: zoom and translation are kept but not applied
     */
    public void setZoomScale(Zoom zoom, float zoomScale, boolean isPreview) {
        mZoom = zoom;
        mZoomScale = zoomScale;
        mIsPreview = isPreview;
    }

    public Zoom getZoom() {
        return mZoom;
    }

    public float getZoomScale() {
        return mZoomScale;
    }

    public boolean isPreview() {
        return mIsPreview;
    }

    /** Offset of the picture in view units (1.0 = half the view); isPreview as in setZoomScale. */
    public void setTranslation(float translationX, float translationY, boolean isPreview) {
        mTranslationX = translationX;
        mTranslationY = translationY;
        mIsPreview = isPreview;
    }

    public float getTranslationX() {
        return mTranslationX;
    }

    public float getTranslationY() {
        return mTranslationY;
    }

    public void setVertexArray(float[] vertexArray) {
        mVertexArray = vertexArray;
    }

    public float[] getVertexArray() {
        return mVertexArray;
    }

    public void setTexCoordArray(float[] texCoordArray) {
        mTexCoordArray = texCoordArray;
    }

    public float[] getTexCoordArray() {
        return mTexCoordArray;
    }

    public void switchVR(boolean isVR) {
        this.isVR = isVR;
    }

    /** false holds the last picture on screen (e.g. while the camera flips). */
    public void setStartRender(boolean isStartRender) {
        this.isStartRender = isStartRender;
    }

    public boolean isStartRender() {
        return isStartRender;
    }

    /** True while the shown picture differs from the camera's: a filter, a zoom or a translation. */
    public boolean isFrameChange() {
        boolean isFilter = mFilterType != FilterType.SOURCE && mFilterType != FilterType.NONE;
        return isFilter || (!mIsPreview && (mZoomScale != 1.0f || mTranslationX != 0 || mTranslationY != 0));
    }
}
