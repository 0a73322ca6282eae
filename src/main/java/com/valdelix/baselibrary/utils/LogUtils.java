/*
 * Writes to logcat, tagging each line with the calling class's simple name and line number. The
 * arguments are joined with spaces. d, i and e are silenced by setShowLog(false); print is not.
 */
package com.valdelix.baselibrary.utils;

import android.util.Log;

/**
 * Logcat output tagged with the calling class and line; the arguments are joined with spaces.
 */
public class LogUtils {
    private static boolean showLog = true;

    public static void setShowLog(boolean showLog) {
        LogUtils.showLog = showLog;
    }

    public static void d(Object... msg) {
        if (showLog) Log.d(tag(), join(msg));
    }

    public static void i(Object... msg) {
        if (showLog) Log.i(tag(), join(msg));
    }

    public static void e(Object... msg) {
        if (showLog) Log.e(tag(), join(msg));
    }

    // Timing output: printed even when setShowLog(false).
    public static void print(Object... msg) {
        Log.i(tag(), join(msg));
    }

    private static String tag() {
        // Frame 0 is tag(), frame 1 the public log method, frame 2 its caller, so tag must only be
        // called straight from those methods.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        String name = caller.getClassName();
        return name.substring(name.lastIndexOf('.') + 1) + ":" + caller.getLineNumber();
    }

    private static String join(Object... msg) {
        StringBuilder sb = new StringBuilder();
        for (Object o : msg) {
            if (sb.length() > 0) sb.append(' ');
            // Throwables print their full stack trace and null prints "null": d("a", 3, null)
            // gives "a 3 null".
            sb.append(o instanceof Throwable ? Log.getStackTraceString((Throwable) o) : String.valueOf(o));
        }
        return sb.toString();
    }
}
