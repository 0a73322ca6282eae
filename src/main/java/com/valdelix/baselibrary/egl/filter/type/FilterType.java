package com.valdelix.baselibrary.egl.filter.type;

/**
 * The picture filters. SOURCE is the plain picture the pipeline starts with, NONE the "original"
 * entry of the filter names; both draw the frame unchanged (see FilterManager).
 */
public enum FilterType {
    SOURCE,
    NONE,
    SUNSET,
    COOL,
    EVERGREEN,
    FAIRYTALE,
    ROMANCE,
    ANTIQUE,
    NOSTALGIA,
    CALM,
    LATTE,
    HEALTHY
}
