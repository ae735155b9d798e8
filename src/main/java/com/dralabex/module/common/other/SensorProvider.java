/*
 * Registers one listener for the default sensor of a given type at SENSOR_DELAY_GAME rate and
 * unregisters it on stop. start and stop are synchronized and share the started flag. A second
 * start first calls stop, so the listener is not registered twice.
 */
package com.dralabex.module.common.other;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.NonNull;

/**
 * 传感器包装
 */
public class SensorProvider {

	public SensorManager sensorManager;
	public int sensorType;
	public SensorEventListener listener;
	public Context context;
	public boolean started = false;

	public SensorProvider(@NonNull Context context, @NonNull SensorEventListener listener, int sensorType) {
		this.context = context;
		this.listener = listener;
		this.sensorType = sensorType;
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public synchronized void start() {
		if (started) {
			stop();
		}
		started = true;
		// started is set even when the device has no sensor of this type, and in that case nothing
		// is registered.
		Sensor sensor = sensorManager.getDefaultSensor(sensorType);
		if (sensor != null) {
			sensorManager.registerListener(listener, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public synchronized void stop() {
		if (sensorManager != null && listener != null) {
			// This overload removes the listener from every sensor it is registered for on this
			// manager.
			sensorManager.unregisterListener(listener);
		}
		started = false;
	}

}
