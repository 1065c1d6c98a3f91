/*
 * Relays accelerometer readings to the engine. enable registers this listener for the default
 * accelerometer at SENSOR_DELAY_GAME. Each reading becomes an ACCELEROMETER event sent through
 * EngineActive.engineActive, and disable unregisters the listener.
 */
package com.engine;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Forwards accelerometer readings to the engine while enabled.
 */
public class EngineAccelerometer implements SensorEventListener {
    private final SensorManager sensorManager;

    public EngineAccelerometer(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void enable() {
        sensorManager.registerListener(this, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_GAME);
    }

    public void disable() {
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Pointer id is 0 for accelerometer events; the three axes fill x, y and z, and the sensor
        // timestamp becomes the event time.
        EngineActive.engineActive.sendAccelerometer(new EngineEvent(EngineEvent.ACCELEROMETER, 0,
                event.values[0], event.values[1], event.values[2], event.timestamp));
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
