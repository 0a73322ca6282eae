package com.valdelix.baselibrary.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.valdelix.baselibrary.widgets.RockerView;

/**
 * 重力感应控制: the accelerometer moves a rocker. The phone is held in landscape (top to the
 * left): tilting the far edge down pushes Y up, tilting the right edge down pushes X right; a tilt
 * of about 45 degrees gives full deflection, flat gives the centre.
 */
public class GravityUtils implements SensorEventListener {
    // 9.81 * sin(45 degrees)
    private static final float FULL_TILT = 6.94f;
    private final SensorManager sensorManager;
    private RockerView rocker;

    public GravityUtils(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * @return false where the device has no accelerometer
     */
    public boolean startGravityControl(RockerView rocker) {
        Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor == null) {
            return false;
        }
        this.rocker = rocker;
        return sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
    }

    public void closeGravityControl() {
        if (sensorManager != null) sensorManager.unregisterListener(this);
        rocker = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        if (rocker == null) return;
        rocker.setXV(toValue(event.values[1], rocker.getMaxX()));
        rocker.setYV(toValue(-event.values[0], rocker.getMaxY()));
        rocker.Refresh();
    }

    // -FULL_TILT..FULL_TILT onto 0..max
    private static int toValue(float a, int max) {
        float t = Math.max(-1f, Math.min(1f, a / FULL_TILT));
        return Math.round((t + 1f) / 2f * max);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        // the values are used as they come, whatever the accuracy
    }
}
