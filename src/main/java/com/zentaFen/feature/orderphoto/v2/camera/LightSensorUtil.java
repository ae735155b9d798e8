/*
 * Thin wrapper over the system SensorManager, taken from the application context, that attaches a
 * listener to the default light sensor.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.zentaFen.common.ZZCApplication;

public class LightSensorUtil {

	public final SensorManager sensorManager;

	public LightSensorUtil() {
		sensorManager = (SensorManager) ZZCApplication.getInstance().getSystemService(Context.SENSOR_SERVICE);
	}

	/**
	 * Does nothing if the device has no light sensor or the listener is null.
	 */
	public void register(SensorEventListener listener) {
		if (sensorManager != null && listener != null) {
			Sensor lightSensor = sensorManager.getDefaultSensor(Sensor.TYPE_LIGHT);
			if (lightSensor != null) {
				sensorManager.registerListener(listener, lightSensor, SensorManager.SENSOR_DELAY_NORMAL);
			}
		}
	}

	public void unregister(SensorEventListener listener) {
		if (sensorManager != null && listener != null) {
			// This overload removes the listener from every sensor it is registered for, not only
			// the light sensor.
			sensorManager.unregisterListener(listener);
		}
	}
}
