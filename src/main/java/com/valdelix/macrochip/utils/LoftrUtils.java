/*
 * Copies the bundled LoFTR_teacher.onnx model out of the APK assets into an "assets" folder under
 * the external cache, so it can be opened by a file path. copyLoFTR does this once on a background
 * thread, and getPath builds paths inside that folder. Both go through getDir, which creates the
 * folder on demand. All methods use the application context from AppUtils rather than a Context
 * passed in.
 */
package com.valdelix.macrochip.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.valdelix.baselibrary.utils.AppUtils;
import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class LoftrUtils {

    private static final String OUT_DIR = "assets";

    /**
     * Returns immediately; a caller that reads getPath("LoFTR_teacher.onnx") right away may not
     * find the file until the thread ends.
     */
    public static void copyLoFTR() {
        new Thread() {
            @Override
            public void run() {
                super.run();
                long time = System.currentTimeMillis();
                File file = new File(getDir(), "LoFTR_teacher.onnx");
                // An existing file is never replaced; a copy that fails part-way is deleted, so a
                // later run copies it again.
                if (!file.exists()) {
                    copyAssetsFile(AppUtils.getApplicationContext(), "LoFTR_teacher.onnx", file.getAbsolutePath());
                }
                LogUtils.print("写文件耗时", System.currentTimeMillis() - time);
            }
        }.start();
    }

    /**
     * Creates the folder on every call if it is absent, so getPath returns a usable folder even
     * before copyLoFTR has run.
     */
    public static File getDir() {
        File file = new File(AppUtils.getApplicationContext().getExternalCacheDir(), OUT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static String getPath(String fileName) {
        return new File(getDir(), fileName).getAbsolutePath();
    }

    /**
     * Copies each entry listed directly under oldPath as a file with the same name under newPath,
     * without recursion.
     */
    private static void copyAssetsFolder(Context context, String oldPath, String newPath) {
        AssetManager am = context.getResources().getAssets();
        String[] oldPaths;
        try {
            oldPaths = am.list(oldPath);
        } catch (IOException e) {
            return;
        }
        File dir = new File(newPath);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        for (String path : oldPaths) {
            copyAssetsFile(context, oldPath + "/" + path, newPath + "/" + path);
        }
    }

    /**
     * Overwrites out. Try-with-resources closes both streams even when the copy fails, and the
     * catch then removes the partial file.
     */
    private static void copyAssetsFile(Context context, String in, String out) {
        try {
            File file = new File(out);
            if (file.exists()) {
                file.delete();
            }
            try (InputStream is = context.getAssets().open(in);
                 OutputStream os = new FileOutputStream(file)) {
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            new File(out).delete();
        }
    }

}
