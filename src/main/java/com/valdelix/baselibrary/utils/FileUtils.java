package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.media.MediaScannerConnection;

import com.valdelix.baselibrary.base.BaseApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Names of the photo and video files in the album folder, media store refresh and delete.
 */
public class FileUtils {

    private static String timeName(String prefix, String suffix) {
        return prefix + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(new Date()) + suffix;
    }

    private static String createFile(String dir, String prefix, String suffix) {
        new File(dir).mkdirs();
        return new File(dir, timeName(prefix, suffix)).getAbsolutePath();
    }

    public static File createImageFile(String dir) {
        return new File(createFile(dir, "IMG_", ".jpg"));
    }

    public static String createVideoFile(String dir) {
        return createFile(dir, "video_", ".mp4");
    }

    /**
     * The music video (recording merged with its music).
     */
    public static String createVideoFileByGL(String dir) {
        return createFile(dir, "gl_", ".mp4");
    }

    public static String createTimeLapseVideoFile(String dir) {
        return createFile(dir, "video_lapse_", ".mp4");
    }

    /**
     * IjkVideoView records into this folder, under createMjVideoFileName.
     */
    public static String createMjVideoDir(String dir) {
        new File(dir).mkdirs();
        return dir;
    }

    public static String createMjVideoFileName() {
        return timeName("mj_", ".mp4");
    }

    public static void refreshMediaFile(Context context, File file) {
        MediaScannerConnection.scanFile(context.getApplicationContext(), new String[]{file.getAbsolutePath()}, null, null);
    }

    public static void refreshDatabase(String path) {
        refreshMediaFile(BaseApplication.getInstance(), new File(path));
    }

    /**
     * Deletes the file; the scan of the missing path drops it from the media store.
     */
    public static void deleteFile(String path) {
        if (ObjectUtils.isEmpty(path)) return;
        new File(path).delete();
        refreshDatabase(path);
    }
}
