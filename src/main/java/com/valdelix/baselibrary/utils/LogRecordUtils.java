package com.valdelix.baselibrary.utils;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;

/**
 * The app's log: one file a day (yyyy-MM-dd + SUFFIX) in files/log, each line starting with its
 * time. Lifecycle lines, photo decisions and crash reports go here; LogListActivity lists them.
 */
public class LogRecordUtils {
    public static final String SUFFIX = ".txt";

    private static File getDir() {
        File dir = new File(AppUtils.getApplicationContext().getFilesDir(), "log");
        dir.mkdirs();
        return dir;
    }

    public static synchronized void addLog(String msg) {
        Date now = new Date();
        File file = new File(getDir(), new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(now) + SUFFIX);
        try (FileWriter writer = new FileWriter(file, true)) {
            writer.write(new SimpleDateFormat("HH:mm:ss.SSS", Locale.ENGLISH).format(now) + " " + msg + "\n");
        } catch (IOException e) {
            LogUtils.e(e);
        }
    }

    /**
     * Newest first (the names sort by date).
     */
    public static File[] getFiles() {
        return sortNewestFirst(getDir().listFiles());
    }

    static File[] sortNewestFirst(File[] files) {
        if (files == null) return new File[0];
        Arrays.sort(files, Collections.reverseOrder());
        return files;
    }
}
