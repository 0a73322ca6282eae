package com.valdelix.baselibrary.listeners;

/**
 * Camera switch: onStart when the device is told to switch, onEnd once the switch delay is over.
 */
public interface OnSwitchCameraListener {
    void onStart();

    void onEnd();
}
