package com.valdelix.baselibrary.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Settings of the base library, kept in the app's default SharedPreferences.
 */
public class DefaultSPUtils {
    private static final String SUB_CAMERA_ANGLE = "50_51_sub_camera_angle";
    private static final DefaultSPUtils instance = new DefaultSPUtils();

    public static DefaultSPUtils getInstance() {
        return instance;
    }

    private SharedPreferences sp() {
        return PreferenceManager.getDefaultSharedPreferences(AppUtils.getApplicationContext());
    }

    // Rotation of the sub camera of devices 50 and 51: 90 normal, -90 mirrored.
    public int get50And51SubCameraAngle() {
        return sp().getInt(SUB_CAMERA_ANGLE, 90);
    }

    public void set50And51SubCameraAngle(int angle) {
        sp().edit().putInt(SUB_CAMERA_ANGLE, angle).apply();
    }
}
