/*
 * Turns accelerometer readings into one of three orientation codes and tells a listener when the
 * code changes. start registers the inner sensor listener at UI rate and stop unregisters it. Each
 * event goes through updateOrientation, which samples one event in five, classifies it by axis
 * thresholds and notifies only when the code differs from the last recognised one. The state lives
 * in public fields shared by these methods.
 */
package com.calneno.shortvideo.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ScreenRotateUtil {
    /**
     * 横屏
     *
     * */
    public static final int ORIENTATION_LANDSCAPE = 1;

    /**
     * 竖屏
     *
     * */
    public static final int ORIENTATION_PORTRAIT = 0;

    /**
     * 反向横屏
     *
     * */
    public static final int ORIENTATION_REVERSE_LANDSCAPE = 2;

    /**
     * Refers to the last processed event's values array: index 0 is x, 1 is y and 2 is z
     * acceleration.
     */
    public float[] sensorValues = new float[3];// 加速度数据

    public SensorManager sensorManager;

    public Sensor accelerometer;

    //    当前方向
    public int orientation = -1;

    //    计数，每5次事件处理一次
    public int eventCounter = 0;

    //    上一次orientation状态
    public int lastOrien = -1;

    public ScreenChangeListener listener;


    /**
     * accelerometer is null on a device without one; start then does nothing.
     */
    public ScreenRotateUtil(Context context) {
        //获得传感器管理器
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
    }


    public SensorEventListener sensorEventListener = new SensorEventListener() {

        @Override
        public void onSensorChanged(SensorEvent event) {
            updateOrientation(event);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    /**
     * The counter runs from 0 to 4: four events only increment it, and the fifth is classified and
     * resets it to 0.
     */
    public final void updateOrientation(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            if (eventCounter < 4) {
                eventCounter++;
                return;
            }
            eventCounter = 0;
            sensorValues = event.values;
            // Portrait needs x in [-4, 4), y above 5 and z at most 9; for example (0.5, 9.6, 1.0)
            // gives ORIENTATION_PORTRAIT.
            if (sensorValues[0] >= -4 && sensorValues[0] < 4 &&
                    sensorValues[1] > 5 && sensorValues[2] <= 9) {
                orientation = ORIENTATION_PORTRAIT;
                //竖屏 x轴在0附近，y轴大于5
            } else if (sensorValues[0] > 4 && sensorValues[1] >= -3 && sensorValues[1] <= 3 && sensorValues[2] <= 7.) {
                //左向横屏 y轴在0附近
                orientation = ORIENTATION_LANDSCAPE;
            } else if (sensorValues[0] < -4 && sensorValues[1] >= -3 && sensorValues[1] <= 3 && sensorValues[2] <= 7.) {
                //反向横屏 y轴在0附近
                orientation = ORIENTATION_REVERSE_LANDSCAPE;
            } else {
                // A reading that matches nothing, such as a phone lying flat with x and y near 0,
                // clears orientation but leaves lastOrien unchanged. The next matching reading
                // therefore notifies only if it differs from the last recognised code.
                orientation = -1;
                return;
            }
            if (lastOrien != orientation) {
                lastOrien = orientation;
                if (listener != null) {
                    listener.onOrientationChanged(orientation);
                }
            }
        }
    }

    //    结束监听
    public void stop() {
        //记得在相应的生命周期解除sensor的监听
        if (sensorManager == null) {
            return;
        }
        sensorManager.unregisterListener(sensorEventListener);
    }

    //    开始监听
    public void start() {
        if (sensorManager == null || accelerometer == null) {
            return;
        }
        sensorManager.registerListener(sensorEventListener, accelerometer,
                SensorManager.SENSOR_DELAY_UI);// 获取加速度传感器的监听
    }

    public void setScreenChangeListener(ScreenChangeListener listener) {
        this.listener = listener;
    }

    /**
     * Receives ORIENTATION_PORTRAIT, ORIENTATION_LANDSCAPE or ORIENTATION_REVERSE_LANDSCAPE, never
     * -1, because unmatched readings return before notifying.
     */
    public interface ScreenChangeListener {
        void onOrientationChanged(int orientation);
    }
}
