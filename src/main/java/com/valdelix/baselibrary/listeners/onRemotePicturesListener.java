package com.valdelix.baselibrary.listeners;

import android.graphics.Bitmap;

/**
 * RemoteImageThread's results: onSuccess with the device's original image, onScreenshots when only the local frame is
 * to be saved.
 */
public interface onRemotePicturesListener {
    void onStart(Bitmap screenshots);

    void onProgress(int progress);

    void onSuccess(byte[] data, String savePath);

    void onScreenshots(Bitmap screenshots, String savePath);
}
