package com.valdelix.baselibrary.listeners;

/**
 * VR (split screen) preview turned on or off.
 */
public interface OnSwitchVRModeListener {
    void onOpen();

    void onClose();
}
