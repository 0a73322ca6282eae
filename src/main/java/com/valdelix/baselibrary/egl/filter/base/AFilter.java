package com.valdelix.baselibrary.egl.filter.base;

import android.opengl.GLES20;
import android.opengl.Matrix;

import com.valdelix.baselibrary.egl.util.GlUtils;
import com.valdelix.baselibrary.egl.util.TextureRotationUtils;
import com.valdelix.baselibrary.egl.util.Zoom;

import java.nio.Buffer;
import java.nio.FloatBuffer;
import java.util.LinkedList;

/**
 * A shader program that draws one texture as a quad, either to the current surface (drawFrame) or
 * into its own framebuffer (drawFrameBuffer, whose texture the next filter reads). It must be made,
 * used and released on the thread whose EGL context is current.
 * <p>
 * Every texture keeps the image's first row at t = 0, as frames are uploaded; a framebuffer pass
 * therefore flips y, so that its texture reads the same way. Zoom and translation are applied in
 * the framebuffer pass.
 */
public class AFilter {

    public static final String VERTEX_SHADER =
            "uniform mat4 uMVPMatrix;                                   \n" +
                    "attribute vec4 aPosition;                          \n" +
                    "attribute vec4 aCoordinate;                        \n" +
                    "varying vec2 vCoordinate;                          \n" +
                    "void main() {                                      \n" +
                    "    gl_Position = uMVPMatrix * aPosition;          \n" +
                    "    vCoordinate = aCoordinate.xy;                  \n" +
                    "}                                                  \n";

    public static final String FRAGMENT_SHADER =
            "precision mediump float;                                   \n" +
                    "varying vec2 vCoordinate;                          \n" +
                    "uniform sampler2D uTexture;                        \n" +
                    "void main() {                                      \n" +
                    "    gl_FragColor = texture2D(uTexture, vCoordinate);\n" +
                    "}                                                  \n";

    protected int mProgram;
    protected int mPositionHandle;
    protected int mTexCoordHandle;
    protected int mMatrixHandle;
    protected int mTextureHandle;

    protected final float[] mMVPMatrix = new float[16];
    protected FloatBuffer mVertexArray;
    protected FloatBuffer mTexCoordArray;
    protected int mVertexCount = 4;

    protected int[] mFramebuffers;
    protected int[] mFramebufferTextures;
    protected int mFrameWidth;
    protected int mFrameHeight;
    protected int mImageWidth;
    protected int mImageHeight;
    protected int mDisplayWidth;
    protected int mDisplayHeight;

    private Zoom mZoom = Zoom.CENTER_INVARIANT;
    private float mZoomScale = 1.0f;
    private float mTranslationX;
    private float mTranslationY;
    private boolean mIsPreview;

    private final LinkedList<Runnable> mRunOnDraw = new LinkedList<>();

    public AFilter(String vertexShader, String fragmentShader) {
        mProgram = GlUtils.createProgram(vertexShader, fragmentShader);
        mPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
        mTexCoordHandle = GLES20.glGetAttribLocation(mProgram, "aCoordinate");
        mMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
        mTextureHandle = GLES20.glGetUniformLocation(mProgram, "uTexture");
        mVertexArray = GlUtils.createFloatBuffer(TextureRotationUtils.CubeVertices);
        mTexCoordArray = GlUtils.createFloatBuffer(TextureRotationUtils.TextureVertices);
        Matrix.setIdentityM(mMVPMatrix, 0);
    }

    public int getTextureType() {
        return GLES20.GL_TEXTURE_2D;
    }

    /** Size of the input picture (texture). */
    public void onInputSizeChanged(int width, int height) {
        mImageWidth = width;
        mImageHeight = height;
    }

    /** Size of the surface; framebuffer passes restore this viewport when they end. */
    public void onDisplayChanged(int width, int height) {
        mDisplayWidth = width;
        mDisplayHeight = height;
    }

    /** (Re)creates the framebuffer that drawFrameBuffer renders into, cleared. */
    public void initFramebuffer(int width, int height) {
        destroyFramebuffer();
        mFrameWidth = width;
        mFrameHeight = height;
        mFramebuffers = new int[1];
        mFramebufferTextures = new int[1];
        GLES20.glGenFramebuffers(1, mFramebuffers, 0);
        mFramebufferTextures[0] = GlUtils.createTexture(getTextureType());
        GLES20.glBindTexture(getTextureType(), mFramebufferTextures[0]);
        GLES20.glTexImage2D(getTextureType(), 0, GLES20.GL_RGBA, width, height, 0,
                GLES20.GL_RGBA, GLES20.GL_UNSIGNED_BYTE, null);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glFramebufferTexture2D(GLES20.GL_FRAMEBUFFER, GLES20.GL_COLOR_ATTACHMENT0,
                getTextureType(), mFramebufferTextures[0], 0);
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 0.0f);
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glBindTexture(getTextureType(), 0);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GlUtils.checkGlError("initFramebuffer");
    }

    private void destroyFramebuffer() {
        if (mFramebuffers != null) {
            GLES20.glDeleteTextures(1, mFramebufferTextures, 0);
            GLES20.glDeleteFramebuffers(1, mFramebuffers, 0);
            mFramebuffers = null;
            mFramebufferTextures = null;
        }
    }

    /**
     * Zoom of the picture in framebuffer passes; isPreview true shows the plain picture (zoom and
     * translation kept but not applied). Safe from any thread: applied at the next draw.
     */
    public void setZoomScale(final Zoom zoom, final float scale, final boolean isPreview) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                mZoom = zoom;
                mZoomScale = scale;
                mIsPreview = isPreview;
            }
        });
    }

    /** Offset of the picture in view units (1.0 = half the view), see setZoomScale. */
    public void setTranslation(final float x, final float y, final boolean isPreview) {
        runOnDraw(new Runnable() {
            @Override
            public void run() {
                mTranslationX = x;
                mTranslationY = y;
                mIsPreview = isPreview;
            }
        });
    }

    protected void runOnDraw(Runnable runnable) {
        synchronized (mRunOnDraw) {
            mRunOnDraw.addLast(runnable);
        }
    }

    protected void runPendingOnDrawTasks() {
        synchronized (mRunOnDraw) {
            while (!mRunOnDraw.isEmpty()) {
                mRunOnDraw.removeFirst().run();
            }
        }
    }

    /** Matrix of a framebuffer pass: y flipped, then translation and zoom. */
    protected void onCalculateModMatrix() {
        Matrix.setIdentityM(mMVPMatrix, 0);
        Matrix.scaleM(mMVPMatrix, 0, 1.0f, -1.0f, 1.0f);
        if (!mIsPreview) {
            Matrix.translateM(mMVPMatrix, 0, mTranslationX, mTranslationY, 0.0f);
            if (mZoom == Zoom.CENTER_INVARIANT) {
                // The quad is centred on the origin, so scaling it keeps the centre in place.
                Matrix.scaleM(mMVPMatrix, 0, mZoomScale, mZoomScale, 1.0f);
            }
        }
    }

    /** Frames are opaque: they replace what is under them. */
    protected void onDrawArraysBegin() {
        GLES20.glDisable(GLES20.GL_BLEND);
    }

    protected void onDrawArraysAfter() {
        GlUtils.checkGlError("glDrawArrays");
    }

    /** Draws the texture onto the current surface with the current viewport. */
    public void drawFrame(int textureId) {
        GLES20.glUseProgram(mProgram);
        runPendingOnDrawTasks();
        Matrix.setIdentityM(mMVPMatrix, 0);
        drawTexture(textureId);
    }

    /**
     * Draws the texture into the framebuffer; returns its texture, or -1 before initFramebuffer.
     */
    public int drawFrameBuffer(int textureId) {
        if (mFramebuffers == null) {
            return -1;
        }
        GLES20.glViewport(0, 0, mFrameWidth, mFrameHeight);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, mFramebuffers[0]);
        GLES20.glUseProgram(mProgram);
        runPendingOnDrawTasks();
        onCalculateModMatrix();
        drawTexture(textureId);
        GLES20.glBindFramebuffer(GLES20.GL_FRAMEBUFFER, 0);
        GLES20.glViewport(0, 0, mDisplayWidth, mDisplayHeight);
        return mFramebufferTextures[0];
    }

    private void drawTexture(int textureId) {
        ((Buffer) mVertexArray).position(0);
        GLES20.glVertexAttribPointer(mPositionHandle, 2, GLES20.GL_FLOAT, false, 0, mVertexArray);
        GLES20.glEnableVertexAttribArray(mPositionHandle);
        ((Buffer) mTexCoordArray).position(0);
        GLES20.glVertexAttribPointer(mTexCoordHandle, 2, GLES20.GL_FLOAT, false, 0, mTexCoordArray);
        GLES20.glEnableVertexAttribArray(mTexCoordHandle);
        GLES20.glUniformMatrix4fv(mMatrixHandle, 1, false, mMVPMatrix, 0);

        GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
        GLES20.glBindTexture(getTextureType(), textureId);
        GLES20.glUniform1i(mTextureHandle, 0);

        onDrawArraysBegin();
        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, mVertexCount);
        onDrawArraysAfter();

        GLES20.glDisableVertexAttribArray(mPositionHandle);
        GLES20.glDisableVertexAttribArray(mTexCoordHandle);
        GLES20.glBindTexture(getTextureType(), 0);
        GLES20.glUseProgram(0);
    }

    public void release() {
        GLES20.glDeleteProgram(mProgram);
        mProgram = 0;
        destroyFramebuffer();
    }
}
