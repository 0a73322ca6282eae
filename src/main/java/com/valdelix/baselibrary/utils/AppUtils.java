/*
 * Keeps the application context in a static field and answers package name, debug flag and
 * language from it.
 */
package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import java.util.Locale;

/**
 * Application-wide context and facts, set up by BaseApplication.onCreate.
 */
public class AppUtils {
    private static Context context;

    /**
     * init must run before the other methods, which use context and throw NullPointerException
     * while it is null.
     */
    public static void init(Context context) {
        AppUtils.context = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return context;
    }

    // The FileProvider authority is applicationId + ".fileProvider".
    public static String getApplicationId() {
        return context.getPackageName();
    }

    public static boolean isDebug() {
        return (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isChinese() {
        // Matches every Chinese locale, whatever its country.
        return "zh".equals(Locale.getDefault().getLanguage());
    }
}
