/*
 * Wraps one EGL display, one RGBA8888 config usable for both window and pbuffer surfaces, and one
 * OpenGL ES 2.0 context that may share textures with another context. The constructor runs the
 * setup in a fixed order (get display, initialize, choose config, create context), and the
 * surfaces made afterwards by createWindowSurface or createOffscreenSurface all use that one
 * config. A surface must be passed to makeCurrent before GL calls on this thread draw into it. EGL
 * failures are only logged, so a failed step leaves later fields holding whatever EGL returned.
 * release tears everything down and nulls the fields, so a second call skips the EGL work.
 */
package com.valdelix.baselibrary.egl.gles;

import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * EGL display, config and OpenGL ES 2.0 context. Surfaces are made with createWindowSurface or
 * createOffscreenSurface (see WindowSurface). Failures are logged, not thrown.
 */
public class EglCore {

    private static final String TAG = "EglCore";

    /** The surfaces will feed a video encoder. */
    public static final int FLAG_RECORDABLE = 0x01;

    private EGLDisplay mEGLDisplay;
    private EGLContext mEGLContext;
    private EGLConfig mEGLConfig;

    public EglCore() {
        this(null, 0);
    }

    /**
     * @param sharedContext context to share textures with, or null
     */
    public EglCore(EGLContext sharedContext, int flags) {
        mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
        int[] version = new int[2];
        // eglInitialize writes the major version into version[0] and the minor version into
        // version[1].
        if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
            LogUtils.e(TAG, "eglInitialize failed");
        }
        // Key/value pairs ending in EGL_NONE; with FLAG_RECORDABLE the pair
        // EGL_RECORDABLE_ANDROID, 1 asks for a config whose surfaces can feed an encoder's input
        // surface.
        int[] attribList = {
                EGL14.EGL_RED_SIZE, 8,
                EGL14.EGL_GREEN_SIZE, 8,
                EGL14.EGL_BLUE_SIZE, 8,
                EGL14.EGL_ALPHA_SIZE, 8,
                EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
                EGL14.EGL_SURFACE_TYPE, EGL14.EGL_WINDOW_BIT | EGL14.EGL_PBUFFER_BIT,
                // Without FLAG_RECORDABLE the list ends here.
                (flags & FLAG_RECORDABLE) != 0 ? EGLExt.EGL_RECORDABLE_ANDROID : EGL14.EGL_NONE, 1,
                EGL14.EGL_NONE
        };
        EGLConfig[] configs = new EGLConfig[1];
        int[] numConfigs = new int[1];
        // Asks for at most one matching config; numConfigs receives how many matched.
        if (!EGL14.eglChooseConfig(mEGLDisplay, attribList, 0, configs, 0, 1, numConfigs, 0)) {
            LogUtils.e(TAG, "eglChooseConfig failed");
        }
        mEGLConfig = configs[0];
        int[] contextAttribs = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
        // EGL_CONTEXT_CLIENT_VERSION 2 requests ES 2, and a shared context makes textures created
        // in either context usable in the other.
        mEGLContext = EGL14.eglCreateContext(mEGLDisplay, mEGLConfig,
                sharedContext != null ? sharedContext : EGL14.EGL_NO_CONTEXT, contextAttribs, 0);
        checkEglError("eglCreateContext");
    }

    public EGLContext getEGLContext() {
        return mEGLContext;
    }

    /** Window surface for a Surface, SurfaceView, SurfaceHolder or SurfaceTexture. */
    public EGLSurface createWindowSurface(Object surface) {
        // No attributes are given, so the surface takes its size from the native window.
        int[] surfaceAttribs = {EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, mEGLConfig, surface, surfaceAttribs, 0);
        checkEglError("eglCreateWindowSurface");
        return eglSurface;
    }

    public EGLSurface createOffscreenSurface(int width, int height) {
        // A pbuffer's size is fixed here; WindowSurface keeps the same width and height so it does
        // not have to query them.
        int[] surfaceAttribs = {EGL14.EGL_WIDTH, width, EGL14.EGL_HEIGHT, height, EGL14.EGL_NONE};
        EGLSurface eglSurface = EGL14.eglCreatePbufferSurface(mEGLDisplay, mEGLConfig, surfaceAttribs, 0);
        checkEglError("eglCreatePbufferSurface");
        return eglSurface;
    }

    public void makeCurrent(EGLSurface eglSurface) {
        // The same surface is bound for drawing and reading, so glReadPixels reads back what was
        // drawn.
        if (!EGL14.eglMakeCurrent(mEGLDisplay, eglSurface, eglSurface, mEGLContext)) {
            LogUtils.e(TAG, "eglMakeCurrent failed");
        }
    }

    public boolean swapBuffers(EGLSurface eglSurface) {
        // Failures are returned as false rather than logged.
        return EGL14.eglSwapBuffers(mEGLDisplay, eglSurface);
    }

    /** Time stamp of the next frame for the encoder, in nanoseconds. */
    public void setPresentationTime(EGLSurface eglSurface, long nsecs) {
        // The stamp applies to the frame submitted by the next swapBuffers, so it must be set
        // before the swap.
        EGLExt.eglPresentationTimeANDROID(mEGLDisplay, eglSurface, nsecs);
    }

    public int querySurface(EGLSurface eglSurface, int what) {
        int[] value = new int[1];
        // If the query fails, value[0] keeps its initial 0.
        EGL14.eglQuerySurface(mEGLDisplay, eglSurface, what, value, 0);
        return value[0];
    }

    public void releaseSurface(EGLSurface eglSurface) {
        // Only the EGL surface is destroyed; the Surface object behind it is left alone.
        EGL14.eglDestroySurface(mEGLDisplay, eglSurface);
    }

    public void release() {
        if (mEGLDisplay != null) {
            // Nothing stays current on this thread once the context is gone.
            EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
            EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
            // eglReleaseThread frees this thread's EGL state, and eglTerminate then frees the
            // display's resources.
            EGL14.eglReleaseThread();
            EGL14.eglTerminate(mEGLDisplay);
        }
        // Nulling the display makes a repeated release skip the EGL calls above.
        mEGLDisplay = null;
        mEGLContext = null;
        mEGLConfig = null;
    }

    private void checkEglError(String op) {
        // eglGetError returns and clears this thread's last error, so it must be called right
        // after the EGL call it checks.
        int error = EGL14.eglGetError();
        if (error != EGL14.EGL_SUCCESS) {
            LogUtils.e(TAG, op + ": EGL error 0x" + Integer.toHexString(error));
        }
    }
}
