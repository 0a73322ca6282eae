package com.valdelix.baselibrary.listeners;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * 录像监听: onStart and onStop run on the main thread; onError when saving the video failed.
 */
public interface OnRecordListener {
    void onStart();

    void onStop();

    default void onError(Throwable throwable) {
        LogUtils.e("录像出错 " + throwable);
    }
}
