package com.valdelix.baselibrary.egl.util;

/**
 * How a zoom scale is applied to the picture.
 */
public enum Zoom {
    /** Scales about the centre of the view, so the centre stays where it is. */
    CENTER_INVARIANT
}
