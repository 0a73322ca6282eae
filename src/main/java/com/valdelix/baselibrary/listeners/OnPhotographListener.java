package com.valdelix.baselibrary.listeners;

/**
 * 拍照监听: called on the main thread once the photo file is saved.
 */
public interface OnPhotographListener {
    void onSuccess();
}
