/*
 * Maps each FilterType to the resource ids the filter picker shows for it: a colour, a thumbnail
 * drawable and a name string. All three methods are static switches whose default branch falls
 * back to the NONE resources. A filter type with no case of its own therefore gets the original
 * look instead of failing.
 */
package com.valdelix.macrochip.helper;

import com.valdelix.baselibrary.egl.filter.type.FilterType;
import com.valdelix.macrochip.R;

public class FilterTypeHelper {

    /**
     * Several types share a colour: ROMANCE, ANTIQUE and NOSTALGIA give the same dark green, and
     * CALM and LATTE the same brown. HEALTHY has no case, so it gets the grey default, the same as
     * NONE.
     */
    public static int FilterType2Color(FilterType filterType) {
        // A null filterType throws NullPointerException here, since a switch on an enum reads its
        // ordinal.
        switch (filterType) {
            case NONE:
                return R.color.filter_color_grey_light;
            case SUNSET:
                return R.color.filter_color_brown_light;
            case COOL:
                return R.color.filter_color_blue_dark;
            case EVERGREEN:
                return R.color.filter_color_blue_dark_dark;
            case FAIRYTALE:
                return R.color.filter_color_blue;
            case ROMANCE:
            case ANTIQUE:
            case NOSTALGIA:
                return R.color.filter_color_green_dark;
            case CALM:
            case LATTE:
                return R.color.filter_color_brown;
            default:
                return R.color.filter_color_grey_light;
        }
    }

    public static int FilterType2Thumb(FilterType filterType) {
        switch (filterType) {
            case NONE:
                return R.drawable.filter_thumb_original;
            case SUNSET:
                return R.drawable.filter_thumb_sunset;
            case COOL:
                return R.drawable.filter_thumb_cool;
            case EVERGREEN:
                return R.drawable.filter_thumb_evergreen;
            case FAIRYTALE:
                return R.drawable.filter_thumb_fairytale;
            case ROMANCE:
                return R.drawable.filter_thumb_romance;
            case ANTIQUE:
                return R.drawable.filter_thumb_antique;
            case NOSTALGIA:
                return R.drawable.filter_thumb_nostalgia;
            case CALM:
                return R.drawable.filter_thumb_calm;
            case LATTE:
                return R.drawable.filter_thumb_latte;
            // HEALTHY maps to the resources named tender, both here and in FilterType2Name.
            case HEALTHY:
                return R.drawable.filter_thumb_tender;
            default:
                return R.drawable.filter_thumb_original;
        }
    }

    /**
     * Returns a string resource id, not text; the caller must resolve it through a Context.
     */
    public static int FilterType2Name(FilterType filterType) {
        switch (filterType) {
            case NONE:
                return R.string.filter_none;
            case SUNSET:
                return R.string.filter_sunset;
            case COOL:
                return R.string.filter_cool;
            case EVERGREEN:
                return R.string.filter_evergreen;
            case FAIRYTALE:
                return R.string.filter_fairytale;
            case ROMANCE:
                return R.string.filter_romance;
            case ANTIQUE:
                return R.string.filter_antique;
            case NOSTALGIA:
                return R.string.filter_nostalgia;
            case CALM:
                return R.string.filter_calm;
            case LATTE:
                return R.string.filter_latte;
            case HEALTHY:
                return R.string.filter_tender;
            default:
                return R.string.filter_none;
        }
    }
}
