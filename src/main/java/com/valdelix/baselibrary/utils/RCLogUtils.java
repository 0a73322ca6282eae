package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * The remote-control log: every packet the app sends to the device, one time-stamped hex line
 * each, in session files (yyyy-MM-dd_HH-mm-ss + SUFFIX) in files/rclog. A session file is opened
 * by the first packet and closed by release(), which the app calls when it goes to the background.
 */
public class RCLogUtils {
    public static final String SUFFIX = ".txt";
    private static Writer writer;

    private static File getDir() {
        File dir = new File(AppUtils.getApplicationContext().getFilesDir(), "rclog");
        dir.mkdirs();
        return dir;
    }

    public static synchronized void addLog(byte[] data) {
        Date now = new Date();
        try {
            if (writer == null) {
                String name = new SimpleDateFormat("yyyy-MM-dd_HH-mm-ss", Locale.ENGLISH).format(now) + SUFFIX;
                writer = new FileWriter(new File(getDir(), name), true);
            }
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(now) + " " + ObjectUtils.bytesToHex(data) + "\n");
            writer.flush();
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    public static synchronized void release() {
        if (writer == null) return;
        try {
            writer.close();
        } catch (IOException e) {
            LogUtils.e(e);
        }
        writer = null;
    }

    public static File[] getFiles() {
        return LogRecordUtils.sortNewestFirst(getDir().listFiles());
    }
}
