package com.valdelix.baselibrary.egl.util;

/**
 * Default geometry of the picture: a full-viewport quad drawn as a triangle strip (top left, bottom
 * left, top right, bottom right) and the texture coordinates that put the image's first row at the
 * top. Callers clone these before changing them.
 */
public class TextureRotationUtils {

    public static final float[] CubeVertices = {
            -1.0f, 1.0f,
            -1.0f, -1.0f,
            1.0f, 1.0f,
            1.0f, -1.0f,
    };

    public static final float[] TextureVertices = {
            0.0f, 0.0f,
            0.0f, 1.0f,
            1.0f, 0.0f,
            1.0f, 1.0f,
    };
}
