package com.tallalix.zxing.camera;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.WindowManager;

import java.io.IOException;
import java.util.List;

/**
 * The back camera for scanning: opens it onto a preview surface, keeps it focusing, and hands
 * single preview frames to a decode handler on request (message what, arg1 width, arg2 height,
 * obj the NV21 bytes).
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    public final Context context;
    public Camera camera;
    public Point cameraResolution;
    public boolean previewing;
    public Handler previewHandler;
    public int previewMessage;

    public CameraManager(Context context) {
        this.context = context;
    }

    public synchronized boolean isOpen() {
        return camera != null;
    }

    public synchronized void openDriver(SurfaceHolder holder) throws IOException {
        Camera theCamera = camera;
        if (theCamera == null) {
            theCamera = Camera.open();
            if (theCamera == null) {
                throw new IOException("No camera");
            }
            camera = theCamera;
        }
        Camera.Parameters parameters = theCamera.getParameters();
        Camera.Size size = bestPreviewSize(parameters.getSupportedPreviewSizes());
        if (size != null) {
            parameters.setPreviewSize(size.width, size.height);
        }
        List<String> focusModes = parameters.getSupportedFocusModes();
        if (focusModes != null && focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
            parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
        }
        theCamera.setParameters(parameters);
        theCamera.setDisplayOrientation(90);
        Camera.Size actual = theCamera.getParameters().getPreviewSize();
        cameraResolution = new Point(actual.width, actual.height);
        theCamera.setPreviewDisplay(holder);
    }

    /** The largest preview size no bigger than the screen (long side against long side). */
    public Camera.Size bestPreviewSize(List<Camera.Size> sizes) {
        if (sizes == null || sizes.isEmpty()) {
            return null;
        }
        Point screen = new Point();
        ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getSize(screen);
        int longSide = Math.max(screen.x, screen.y);
        Camera.Size best = null;
        for (Camera.Size size : sizes) {
            if (Math.max(size.width, size.height) <= longSide && (best == null || size.width * size.height > best.width * best.height)) {
                best = size;
            }
        }
        return best == null ? sizes.get(0) : best;
    }

    public synchronized void closeDriver() {
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    public synchronized void startPreview() {
        if (camera != null && !previewing) {
            camera.startPreview();
            previewing = true;
        }
    }

    public synchronized void stopPreview() {
        if (camera != null && previewing) {
            camera.setOneShotPreviewCallback(null);
            camera.stopPreview();
            previewing = false;
        }
        previewHandler = null;
    }

    /** The next preview frame goes to handler as a message of what. */
    public synchronized void requestPreviewFrame(Handler handler, int what) {
        if (camera != null && previewing) {
            previewHandler = handler;
            previewMessage = what;
            camera.setOneShotPreviewCallback((data, cam) -> {
                Handler target = previewHandler;
                Point resolution = cameraResolution;
                if (target != null && resolution != null) {
                    target.obtainMessage(previewMessage, resolution.x, resolution.y, data).sendToTarget();
                    previewHandler = null;
                }
            });
        }
    }

    /** Preview size: x is the camera's width (the long side), y its height. */
    public Point getCameraResolution() {
        return cameraResolution;
    }
}
