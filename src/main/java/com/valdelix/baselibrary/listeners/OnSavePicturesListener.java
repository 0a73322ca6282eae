package com.valdelix.baselibrary.listeners;

import android.graphics.Bitmap;

/**
 * 保存图片进度: start (with the captured frame), receiving progress in percent, done. Called on the main thread.
 */
public interface OnSavePicturesListener {
    void onStartAnim(Bitmap bitmap);

    void onProgress(int progress);

    void onComplete();
}
