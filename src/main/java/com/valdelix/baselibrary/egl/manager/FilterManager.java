/*
 * Builds an AFilter for each FilterType by baking twelve numbers, a 3x3 colour matrix and an
 * offset, into the source of a fragment shader. getFilter gets the numbers from colorTransform,
 * fragmentShader formats them into GLSL, and the source goes into a new AFilter together with the
 * shared vertex shader. Each call makes a new filter, so FrameDrawer keeps one and replaces it
 * only when the type changes. Each output channel is dot(row, input rgb) plus that channel's
 * offset, clamped to 0..1, and alpha passes through unchanged.
 */
package com.valdelix.baselibrary.egl.manager;

import com.valdelix.baselibrary.egl.filter.base.AFilter;
import com.valdelix.baselibrary.egl.filter.type.FilterType;

import java.util.Locale;

/**
 * One filter for each FilterType: a colour transform in the fragment shader,
 * rgb' = M * rgb + offset (M row by row), clamped. SOURCE and NONE copy the picture unchanged.
 */
public class FilterManager {

    /**
     * Identity rows with a zero offset leave rgb unchanged. This shared array is returned as it
     * is, so it must never be modified.
     */
    private static final float[] PLAIN = {
            1f, 0f, 0f,
            0f, 1f, 0f,
            0f, 0f, 1f,
            0f, 0f, 0f};

    /** Makes a new filter in the current EGL context; the caller releases it. */
    public static AFilter getFilter(FilterType type) {
        return new AFilter(AFilter.VERTEX_SHADER, fragmentShader(colorTransform(type)));
    }

    /**
     * Returns 12 floats: entries 0-8 are the matrix rows for red, green and blue, and entries 9-11
     * are the offsets.
     */
    private static float[] colorTransform(FilterType type) {
        if (type == null) {
            return PLAIN;
        }
        switch (type) {
            // Example on mid grey (0.5, 0.5, 0.5): red 0.55+0.05+0.04=0.64, green 0.025+0.475=0.5,
            // blue 0.4-0.04=0.36, so the pixel is warmed.
            case SUNSET: // warm orange light
                return new float[]{
                        1.10f, 0.10f, 0.00f,
                        0.05f, 0.95f, 0.00f,
                        0.00f, 0.00f, 0.80f,
                        0.04f, 0.00f, -0.04f};
            case COOL: // blue cast
                return new float[]{
                        0.85f, 0.00f, 0.00f,
                        0.00f, 0.95f, 0.00f,
                        0.00f, 0.05f, 1.15f,
                        0.00f, 0.02f, 0.06f};
            case EVERGREEN: // fresh greens
                return new float[]{
                        0.90f, 0.05f, 0.00f,
                        0.00f, 1.10f, 0.00f,
                        0.00f, 0.05f, 0.95f,
                        0.00f, 0.03f, 0.02f};
            case FAIRYTALE: // soft and bright, a little pink and blue
                return new float[]{
                        0.95f, 0.05f, 0.00f,
                        0.00f, 0.95f, 0.05f,
                        0.00f, 0.05f, 1.00f,
                        0.08f, 0.05f, 0.10f};
            case ROMANCE: // pink
                return new float[]{
                        1.10f, 0.00f, 0.00f,
                        0.00f, 0.92f, 0.00f,
                        0.00f, 0.00f, 1.00f,
                        0.06f, 0.00f, 0.04f};
            // Every row mixes all three inputs, so the output is a tinted grey. The row sums are
            // 1.35, 1.21 and 0.93, so white becomes (1, 1, 0.93) after clamping.
            case ANTIQUE: // sepia
                return new float[]{
                        0.39f, 0.77f, 0.19f,
                        0.35f, 0.69f, 0.17f,
                        0.27f, 0.53f, 0.13f,
                        0.00f, 0.00f, 0.00f};
            // Black becomes (0.12, 0.10, 0.05) and white becomes (0.97, 0.95, 0.75): the blacks
            // are lifted and the whites lowered, which narrows the range.
            case NOSTALGIA: // faded yellowish, lower contrast
                return new float[]{
                        0.80f, 0.05f, 0.00f,
                        0.00f, 0.80f, 0.05f,
                        0.00f, 0.00f, 0.70f,
                        0.12f, 0.10f, 0.05f};
            case CALM: // half grey, cool
                return new float[]{
                        0.65f, 0.29f, 0.06f,
                        0.15f, 0.79f, 0.06f,
                        0.15f, 0.29f, 0.56f,
                        0.00f, 0.01f, 0.04f};
            case LATTE: // light sepia, milky
                return new float[]{
                        0.70f, 0.38f, 0.09f,
                        0.17f, 0.84f, 0.08f,
                        0.14f, 0.27f, 0.57f,
                        0.05f, 0.04f, 0.03f};
            case HEALTHY: // bright, warm skin tones
                return new float[]{
                        1.05f, 0.05f, 0.00f,
                        0.00f, 1.02f, 0.00f,
                        0.00f, 0.00f, 0.98f,
                        0.05f, 0.04f, 0.02f};
            // Any type without its own case, including SOURCE and NONE, gets the identity.
            default: // SOURCE, NONE
                return PLAIN;
        }
    }

    /**
     * Locale.US keeps '.' as the decimal separator; a comma locale would write "1,100000", which
     * GLSL can't parse. %f prints six decimals, so -0.04f becomes "-0.040000". m needs at least 12
     * entries, and the varying name must match the vertex shader for the program to link.
     */
    private static String fragmentShader(float[] m) {
        return String.format(Locale.US,
                "precision mediump float;\n" +
                        "varying vec2 vCoordinate;\n" +
                        "uniform sampler2D uTexture;\n" +
                        "void main() {\n" +
                        "    vec4 c = texture2D(uTexture, vCoordinate);\n" +
                        "    vec3 rgb = vec3(dot(vec3(%f, %f, %f), c.rgb),\n" +
                        "                    dot(vec3(%f, %f, %f), c.rgb),\n" +
                        "                    dot(vec3(%f, %f, %f), c.rgb)) + vec3(%f, %f, %f);\n" +
                        "    gl_FragColor = vec4(clamp(rgb, 0.0, 1.0), c.a);\n" +
                        "}\n",
                m[0], m[1], m[2], m[3], m[4], m[5], m[6], m[7], m[8], m[9], m[10], m[11]);
    }
}
