package com.valdelix.baselibrary.egl.manager;

import android.content.Context;

/**
 * Parameters the pipeline reads outside an activity: the application context (screen size for
 * FunctionHelper's screen scale and orientation), set by BaseApplication.onCreate.
 */
public class ParamsManager {

    public static Context context;
}
