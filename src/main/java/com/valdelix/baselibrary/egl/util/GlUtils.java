/*
 * Compiles GLSL source into a linked OpenGL ES 2.0 program, creates a configured texture, wraps
 * vertex data in a buffer GL can read, and logs the GL error flag. createProgram compiles both
 * stages through loadShader and then links them. Each step reports a failure by logging and
 * returning 0 instead of throwing. All of it needs a thread with a current GL context.
 */
package com.valdelix.baselibrary.egl.util;

import android.opengl.GLES20;

import com.valdelix.baselibrary.utils.LogUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * OpenGL ES 2.0 helpers. Failures are logged, not thrown: a program id of 0 simply draws nothing.
 */
public class GlUtils {

    private static final String TAG = "GlUtils";

    public static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        int[] compiled = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
        // On a failed compile the shader object is deleted and 0 is returned, which createProgram
        // then passes on to the link.
        if (compiled[0] == GLES20.GL_FALSE) {
            LogUtils.e(TAG, "compile shader " + type + ": " + GLES20.glGetShaderInfoLog(shader));
            GLES20.glDeleteShader(shader);
            return 0;
        }
        return shader;
    }

    public static int createProgram(String vertexSource, String fragmentSource) {
        int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
        int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
        int program = GLES20.glCreateProgram();
        // A 0 from a failed compile leaves a stage without a shader, so the link fails and the
        // method returns 0.
        GLES20.glAttachShader(program, vertexShader);
        GLES20.glAttachShader(program, fragmentShader);
        GLES20.glLinkProgram(program);
        int[] linked = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linked, 0);
        if (linked[0] != GLES20.GL_TRUE) {
            LogUtils.e(TAG, "link program: " + GLES20.glGetProgramInfoLog(program));
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        // Linked programs keep their own copy, the shaders are no longer needed.
        GLES20.glDeleteShader(vertexShader);
        // GL ignores a delete of 0, so this runs even when a compile failed.
        GLES20.glDeleteShader(fragmentShader);
        return program;
    }

    /**
     * One texture of the given type (GL_TEXTURE_2D), linear and clamped, with byte-aligned
     * uploads so odd-width chroma planes load correctly.
     */
    public static int createTexture(int textureType) {
        int[] textures = new int[1];
        GLES20.glGenTextures(1, textures, 0);
        GLES20.glBindTexture(textureType, textures[0]);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
        GLES20.glTexParameteri(textureType, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
        // Unpack alignment is pixel-store state of the context, not of this texture, so it stays 1
        // for every later upload.
        GLES20.glPixelStorei(GLES20.GL_UNPACK_ALIGNMENT, 1);
        // Unbinding keeps later texture calls from changing this texture by accident.
        GLES20.glBindTexture(textureType, 0);
        checkGlError("createTexture");
        return textures[0];
    }

    public static FloatBuffer createFloatBuffer(float[] coords) {
        // GL reads the memory directly, so it must be direct and in native byte order; 8 coords
        // take 8 * 4 = 32 bytes.
        FloatBuffer buffer = ByteBuffer.allocateDirect(coords.length * Float.BYTES)
                .order(ByteOrder.nativeOrder()).asFloatBuffer();
        // put leaves the position at the end, so it is reset to 0 for GL to read from the first
        // value.
        buffer.put(coords).position(0);
        return buffer;
    }

    public static void checkGlError(String op) {
        // glGetError returns and clears one flag, so each call reports at most one error.
        int error = GLES20.glGetError();
        if (error != GLES20.GL_NO_ERROR) {
            LogUtils.e(TAG, op + ": glError 0x" + Integer.toHexString(error));
        }
    }
}
