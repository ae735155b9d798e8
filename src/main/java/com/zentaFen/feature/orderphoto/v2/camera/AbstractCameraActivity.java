/*
 * Base activity that shows a Camera2Util preview in a TextureView and tracks ambient light while
 * it is resumed. initView must run before initCamera. initCamera builds the camera, hooks its
 * snapshot and unavailable callbacks and calls startCameraPreview, which opens the back camera id
 * or finishes the activity. Camera callbacks go through onSnapshot and onCameraUnavailable, which
 * post to the UI thread before reaching onSnapshotTaken or handleCameraUnavailable. Every pause
 * and destroy drops the camera through releasePreview, so camera calls are skipped until
 * initCamera runs again.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.os.Bundle;
import android.util.Size;
import android.view.TextureView;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;

import org.apache.cordova.LOG;

public abstract class AbstractCameraActivity extends BaseAppActivity implements SensorEventListener {

    private static final String TAG = "CameraActivity";

    public TextureView cameraView;
    public boolean resumed;
    public boolean previewStarted;

    public int facing;
    public Camera2Util camera;
    public LightSensorUtil lightSensor;
    /**
     * Written only by onSensorChanged, and only while facing is 0.
     */
    public boolean dark;
    /**
     * Given to Camera2Util.create, then replaced by the camera's own preview size in
     * startCameraPreview; restorePreviewSurface sizes the texture buffer from it.
     */
    public Size previewSize;

    /**
     * Forwards to the current camera; with no camera the value is dropped.
     */
    public void setFacing(int facing) {
        if (camera != null) {
            camera.setFacing(facing);
        }
    }

    public void onCameraStart() {
    }

    public void onCameraStop() {
    }

    public final void releaseCamera() {
        releasePreview();
    }

    /**
     * The identity check drops reports from a camera that was already released or replaced, so a
     * late callback from an old instance cannot tear down the current one.
     */
    public final void handleCameraUnavailable(Camera2Util failedCamera) {
        if (camera != failedCamera) {
            return;
        }
        LOG.d(TAG, "handleCameraUnavailable: release failed camera");
        releasePreview();
        onCameraReleased();
    }

    public abstract void onSnapshotTaken(Bitmap bitmap, long token);

    public void onCameraReleased() {
    }

    public void initView() {
        cameraView = findViewById(R.id.camera_view);
    }

    /**
     * The listeners are set before startCameraPreview so that callbacks raised by openCamera reach
     * this activity.
     */
    public void initCamera() {
        LOG.d(TAG, "AbstractCameraActivity.initCamera: cameraViewNull=" + (cameraView == null)
                + ", textureAvailable=" + (cameraView != null && cameraView.isAvailable()));
        camera = Camera2Util.create(this, cameraView, previewSize);
        camera.setOnSnapshotListener(this::onSnapshot);
        camera.setOnUnavailableListener(this::onCameraUnavailable);
        camera.setFacing(facing);
        startCameraPreview();
    }

    /**
     * The field and flag are cleared before release, so a second call is a no-op and
     * handleCameraUnavailable no longer matches the old instance.
     */
    public void releasePreview() {
        Camera2Util camera2Util = camera;
        camera = null;
        previewStarted = false;
        if (camera2Util == null) {
            return;
        }
        LOG.d(TAG, "releaseCameraPreviewNow");
        camera2Util.release();
    }

    /**
     * If setDefaultBufferSize throws, the method returns without handing the texture to the
     * camera.
     */
    public final void restorePreviewSurface(final SurfaceTexture texture, final int width, final int height) {
        if (texture == null) {
            return;
        }
        try {
            Size size = previewSize;
            if (size != null) {
                texture.setDefaultBufferSize(size.getWidth(), size.getHeight());
            }
        } catch (RuntimeException ex) {
            LOG.d(TAG, "restorePreviewSurface skipped: " + ex.getMessage());
            return;
        }
        if (camera != null) {
            camera.setPreviewSurface(texture, width, height);
        }
    }

    public void resumePreview() {
        if (camera != null) {
            LOG.d(TAG, "resumePreview called");
            camera.resumePreview();
        } else {
            LOG.d(TAG, "resumePreview skipped: camera2Util is null");
        }
    }

    /**
     * Returns false when no camera exists; otherwise the token travels with the bitmap to
     * onSnapshotTaken.
     */
    public boolean snapShot(long token) {
        boolean result;
        if (camera != null) {
            result = camera.snapShot(token);
            LOG.d(TAG, "AbstractCameraActivity.snapShotCamera: result=" + result + ", token=" + token);
        } else {
            LOG.d(TAG, "AbstractCameraActivity.snapShotCamera: camera2Util is null");
            result = false;
        }
        return result;
    }

    /**
     * previewStarted guards against a second open; it is set before openCamera, so a failed open
     * is not retried before releasePreview clears it.
     */
    public final void startCameraPreview() {
        if (previewStarted) {
            LOG.d(TAG, "startCameraPreview skipped: mStartPreview=true");
            return;
        }
        if (camera == null) {
            LOG.d(TAG, "startCameraPreview failed: camera2Util is null");
            // Each failure path closes the activity, because there is no preview to fall back to.
            finish();
            return;
        }
        String cameraId = camera.getBackCameraId();
        if (cameraId == null) {
            LOG.d(TAG, "startCameraPreview failed: no back camera id");
            finish();
            return;
        }
        previewStarted = true;
        Size actualPreviewSize = camera.getPreviewSize();
        if (actualPreviewSize != null) {
            previewSize = actualPreviewSize;
        }
        LOG.d(TAG, "startCameraPreview: opening cameraId=" + cameraId);
        if (!camera.openCamera(cameraId)) {
            LOG.d(TAG, "startCameraPreview failed: openCamera returned false");
            finish();
        }
    }

    public final void onPreviewStarted() {
    }

    public final boolean isCameraResumed() {
        return resumed;
    }

    /**
     * Posting keeps onSnapshotTaken on the UI thread, whatever thread invokes this.
     */
    public final void onSnapshot(Bitmap bitmap, long token) {
        runOnUiThread(() -> onSnapshotTaken(bitmap, token));
    }

    public final void onCameraUnavailable(Camera2Util failedCamera) {
        runOnUiThread(() -> handleCameraUnavailable(failedCamera));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        lightSensor = new LightSensorUtil();
    }

    @Override
    public void onDestroy() {
        releaseCamera();
        super.onDestroy();
    }

    @Override
    public void onPause() {
        resumed = false;
        super.onPause();
        // The camera is released on every pause, not only on destroy.
        releasePreview();
        if (lightSensor != null) {
            lightSensor.unregister(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        // lightSensor is created in onCreate, so it is non-null here.
        lightSensor.register(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // For the light sensor, values[0] is illuminance in lux. For example, 0.5 lux sets dark to
        // true and 3 lux sets it to false; any other facing leaves dark at its last value.
        if (event.sensor.getType() == Sensor.TYPE_LIGHT) {
            if (facing == 0) {
                dark = event.values[0] < 1;
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }
}
