/*
 * Copies bundled asset folders onto device storage so code that needs real files can read them:
 * voice files go under the app's internal files folder and music under a folder of the external
 * cache. initVoiceFile first compares the asset listing with what is already on disk through
 * checkFileExists, and copies only when something is missing. initMusicFile checks one level deep
 * on a background thread and then copies the whole music tree recursively. getVoiceFilePath and
 * getMusicDir return the target folders whether or not the copy has run or finished. IOExceptions
 * during listing or copying are caught inside these methods and never reach callers.
 */
package com.valdelix.macrochip.utils;

import android.content.Context;
import android.content.res.AssetManager;

import com.valdelix.baselibrary.utils.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class AssetsUtils {

    /**
     * Music folder name under the external cache dir; initMusicFile and getMusicDir both use it,
     * so they point at the same place.
     */
    private static final String OUT_DIR = "music";

    /**
     * Runs on the caller's thread. When checkFileExists reports any gap, every entry under the
     * "voice" asset folder is copied again, not just the missing ones, because copyAssetsFile
     * replaces existing files.
     */
    public static void initVoiceFile(Context context) {
        File outDir = new File(context.getFilesDir(), "voice");
        // Logs the check result; the condition below runs the same check again, so the asset
        // listing is walked twice.
        LogUtils.i(checkFileExists(context, "voice", outDir));
        if (!checkFileExists(context, "voice", outDir)) {
            try {
                String[] paths = context.getResources().getAssets().list("voice");
                for (String path : paths) {
                    // Each top-level entry is treated as a folder: copyAssetsFile lists
                    // "voice/<entry>" and copies the files directly inside it into a folder of the
                    // same name, one level deep with no further recursion.
                    copyAssetsFile(context, "voice/" + path, new File(outDir, path));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only names containing a dot count as files; dot-free names are checked as subfolders, each
     * in turn. An empty asset folder with a non-empty output folder returns true.
     */
    private static boolean checkFileExists(Context context, String inPath, File outDir) {
        if (outDir.exists()) {
            File[] outFiles = outDir.listFiles();
            // An output folder that exists but is empty counts as missing, so a folder that mkdirs
            // created before a failed copy is tried again.
            if (outFiles == null || outFiles.length == 0) {
                return false;
            } else {
                try {
                    String[] paths = context.getResources().getAssets().list(inPath);
                    for (String path : paths) {
                        if (!path.contains(".")) {
                            // Recursion mirrors the asset tree, so asset voice/a/b.txt is checked
                            // as outDir/a/b.txt. Only existence is tested, not size or content.
                            if (!checkFileExists(context, inPath + "/" + path, new File(outDir, path))) {
                                return false;
                            }
                        } else {
                            if (!new File(outDir, path).exists()) {
                                return false;
                            }
                        }
                    }
                    // Reached when every listed name was found, including when the asset folder
                    // lists nothing.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                    return false;
                }
            }
        } else {
            return false;
        }
    }

    /**
     * Lists inPath and writes each listed entry as a file into outDir, replacing any file already
     * there. If the listing fails, it returns before anything is created.
     */
    private static void copyAssetsFile(Context context, String inPath, File outDir) {
        AssetManager am = context.getResources().getAssets();
        String[] oldPaths;
        try {
            oldPaths = am.list(inPath);
        } catch (IOException e) {
            return;
        }
        // mkdirs also creates any missing parent folders.
        if (!outDir.exists()) {
            outDir.mkdirs();
        }
        for (String oldPath : oldPaths) {
            try {
                File file = new File(outDir, oldPath);
                if (file.exists()) {
                    file.delete();
                }
                InputStream is = context.getAssets().open(inPath + "/" + oldPath);
                OutputStream os = new FileOutputStream(file);
                // Copies in 1024-byte chunks; read returns -1 at end of stream, which stops the
                // loop.
                byte[] buff = new byte[1024];
                int len;
                while ((len = is.read(buff)) > 0) {
                    os.write(buff, 0, len);
                }
                os.flush();
                os.close();
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
                // A part-written file would pass checkFileExists next time.
                new File(outDir, oldPath).delete();
            }
        }
    }

    /**
     * Returns at once, so getMusicDir may point at an incomplete folder while the thread runs.
     * Only top-level names under "music" are compared with disk.
     */
    public static void initMusicFile(Context context) {
        new Thread() {
            @Override
            public void run() {
                super.run();
                long time = System.currentTimeMillis();
                File outDir = new File(context.getExternalCacheDir(), OUT_DIR);
                if (outDir.exists()) {
                    File[] files = outDir.listFiles();
                    if (files == null || files.length == 0) {
                        // An empty or unreadable folder is treated the same as a missing one.
                        copyAssets(context, "music", outDir.getPath());
                    } else {
                        try {
                            String[] oldPaths = context.getResources().getAssets().list("music");
                            for (String oldPath : oldPaths) {
                                File file = new File(outDir, oldPath);
                                if (!file.exists()) {
                                    copyAssets(context, "music", outDir.getPath());
                                    // One recursive copy rewrites the whole tree, so there is no
                                    // need to look further.
                                    break;
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    copyAssets(context, "music", outDir.getPath() );
                }
                // Logs the elapsed time in milliseconds.
                LogUtils.print("写音乐文件耗时", System.currentTimeMillis() - time);
            }
        }.start();
    }

    public static File getMusicDir(Context context) {
        return new File(context.getExternalCacheDir(), OUT_DIR);
    }

    /**
     * Recursive copy of asset folder oldPath into newPath. Names with a dot are copied as files
     * and dot-free names as subfolders, the same rule checkFileExists uses. An empty oldPath means
     * the asset root, which is why both the open and the recursive call drop the leading slash in
     * that case.
     */
    private static void copyAssets(Context context, String oldPath, String  newPath) {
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
            try {
                if (path.contains(".")) {
                    File file = new File(dir, path);
                    if (file.exists()) {
                        file.delete();
                    }
                    InputStream is;
                    if (oldPath.length() != 0) {
                        is = context.getAssets().open(oldPath + "/" + path);
                    } else {
                        is = context.getAssets().open(path);
                    }
                    OutputStream fos = new FileOutputStream(file);
                    byte[] buff = new byte[1024];
                    int len;
                    while ((len = is.read(buff)) > 0) {
                        fos.write(buff, 0, len);
                    }
                    is.close();
                    fos.close();
                } else {
                    // The subfolder is copied into a folder of the same name under newPath.
                    if (oldPath.length() == 0) {
                        copyAssets(context, path, new File(dir, path).getPath());
                    } else {
                        copyAssets(context, oldPath + "/" + path, new File(dir, path).getPath());
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // Removes a part-written file so a later check sees it as missing.
                new File(dir, path).delete();
            }
        }
    }

    /**
     * The folder initVoiceFile writes to, returned without checking that it exists.
     */
    public static String getVoiceFilePath(Context context) {
        return new File(context.getFilesDir(), "voice").getPath();
    }

}
