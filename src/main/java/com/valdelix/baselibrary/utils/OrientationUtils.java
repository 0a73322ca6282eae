package com.valdelix.baselibrary.utils;

public class OrientationUtils {

    public enum ScreenOrientation {
        LANDSCAPE,
        PORTRAIT
    }

    // Set by FunctionHelper.screenOrientation; the app starts in landscape.
    public static ScreenOrientation ORIENTATION = ScreenOrientation.LANDSCAPE;
}
