package com.valdelix.baselibrary.listeners;

/**
 * Mirror flip: onStart when the flip is sent and rendering pauses, onEnd when rendering resumes.
 */
public interface OnRevListener {
    void onStart();

    void onEnd();
}
