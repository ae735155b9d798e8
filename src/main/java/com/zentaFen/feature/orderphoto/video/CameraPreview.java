/*
 * A camera2 preview view that shows a cropped 9:16 live picture and records fixed 720x1280 video
 * through a VideoEncoder, reporting progress through RecordingListener. Surface availability or
 * resume() posts openCamera() to the background Handler. The device callback then builds a preview
 * session, and startRecordingInternal() swaps in a session that feeds both the view and an encoder
 * SurfaceTexture; finishRecording() or cancelRecording() tear that down and go back to plain
 * preview. Camera, session and encoder fields are shared across these methods, while cameraLock
 * and the opening flag keep one open at a time and let releaseCamera() wait for an open in flight.
 */
package com.zentaFen.feature.orderphoto.video;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.params.MeteringRectangle;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Range;
import android.util.Size;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.LOG;

public class CameraPreview extends TextureView implements TextureView.SurfaceTextureListener {
    public static final String TAG = "CameraPreview";

    /**
     * Fixed encoder output size; its 720/1280 ratio (0.5625) is also the target in
     * chooseOptimalSize() and calculateMvpMatrix().
     */
    public static final int VIDEO_WIDTH = 720;
    public static final int VIDEO_HEIGHT = 1280;

    public Context context;

    /**
     * One permit: openCamera() takes it and holds it until a device callback or an error path
     * gives it back, so releaseCamera(), which must acquire it, cannot close the device halfway
     * through an open.
     */
    public final Semaphore cameraLock = new Semaphore(1);
    /**
     * True from the lock acquire in openCamera() until a device callback or error clears it;
     * openCamera() and switchCamera() skip while it is set, and reopenCamera() reposts itself.
     */
    public volatile boolean opening = false;
    public boolean useFrontCamera = false;
    /**
     * Set by pause() before the camera is released, so session callbacks that arrive afterwards
     * leave the closed device alone and finishRecording() skips rebuilding the preview.
     */
    public volatile boolean paused = false;

    public CameraDevice cameraDevice;
    public CameraCaptureSession captureSession;
    /**
     * Builders stay in fields so triggerFocus() can change AF/AE settings on whichever request is
     * currently repeating.
     */
    public CaptureRequest.Builder previewRequestBuilder;
    public CaptureRequest.Builder recordRequestBuilder;

    public VideoEncoder videoEncoder;
    public CameraSurfaceRenderer cameraSurfaceRenderer;
    /**
     * Second camera output during recording; each new frame on it triggers an encoder draw.
     */
    public SurfaceTexture encoderSurfaceTexture;

    public Handler backgroundHandler;
    public String recordingFilePath;

    /**
     * Read in openCamera() for the chosen camera; configureTransform(), computeFocusRect(),
     * computeVideoRotation() and both buffer-size setups depend on these values.
     */
    public Integer sensorOrientation;
    public Rect activeArraySize;
    public Size previewSize;
    /**
     * Reset at each recording start so calculateMvpMatrix() logs its scale once per recording.
     */
    public boolean matrixLogged = false;

    public RecordingListener recordingListener;
    public OnFocusTapListener focusTapListener;

    public CameraPreview(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        setSurfaceTextureListener(this);
    }

    /**
     * Every outcome gives cameraLock back and clears opening. Only onOpened keeps the device and
     * goes on to build the preview session; the failure cases close it and report through
     * notifyError().
     */
    public final CameraDevice.StateCallback cameraStateCallback = new CameraDevice.StateCallback() {
        @Override public void onOpened(@NonNull CameraDevice device) {
            cameraDevice = device; opening = false; cameraLock.release();
            createPreviewSession();
        }
        @Override public void onDisconnected(@NonNull CameraDevice device) {
            device.close();
            cameraDevice = null;
            opening = false;
            cameraLock.release();
            notifyError(context.getString(R.string.video_camera_disconnected));
        }
        @Override public void onError(@NonNull CameraDevice device, int error) {
            device.close();
            cameraDevice = null;
            opening = false;
            cameraLock.release();
            notifyError(context.getString(R.string.video_camera_error, String.valueOf(error)));
        }
    };

    public interface RecordingListener {
        void onRecordingStarted();
        void onRecordingFinished(String filePath);
        void onRecordingError(String message);
        void onPreviewStarted();
    }

    public interface OnFocusTapListener { void onFocusTap(float x, float y); }

    public void setBackgroundHandler(Handler handler) { this.backgroundHandler = handler; }
    public void setRecordingListener(RecordingListener listener) { this.recordingListener = listener; }

    public void setOnFocusTapListener(OnFocusTapListener listener) {
        this.focusTapListener = listener;
    }

    /**
     * Sets paused before releasing so that session callbacks still in flight see it and do not
     * start repeating requests.
     */
    public void pause() { paused = true; releaseCamera(); }
    /**
     * Opens again only when the view already has a SurfaceTexture; if it does not,
     * onSurfaceTextureAvailable() does the open later.
     */
    public void resume() { paused = false; if (isAvailable()) scheduleOpenCamera(); }

    /**
     * Errors are dropped silently when no listener is set.
     */
    public final void notifyError(String message) {
        if (recordingListener != null) recordingListener.onRecordingError(message);
    }

    @Override
    public void onSurfaceTextureAvailable(@NonNull SurfaceTexture surface,
                                          int width, int height) {
        // Posting rather than opening here keeps the lock wait in openCamera(), up to 2500 ms, off
        // the thread that delivers this callback.
        scheduleOpenCamera();
    }

    @Override
    public void onSurfaceTextureSizeChanged(@NonNull SurfaceTexture surface,
                                            int width, int height) {
        // Recomputes the crop and rotation for the new view size; configureTransform() returns at
        // once if no preview size has been chosen yet.
        configureTransform(width, height);
    }

    @Override
    public boolean onSurfaceTextureDestroyed(@NonNull SurfaceTexture surface) {
        // Returning true lets the TextureView release the SurfaceTexture itself.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(@NonNull SurfaceTexture surface) {}

    /**
     * Does nothing until both a SurfaceTexture and a background Handler exist; the device
     * callbacks and session work all run on that same Handler.
     */
    public void scheduleOpenCamera() {
        if (!isAvailable()) return;
        if (backgroundHandler == null) {
            LOG.e(TAG, "后台Handler未初始化，暂不启动相机");
            return;
        }
        backgroundHandler.post(this::openCamera);
    }

    @SuppressWarnings("MissingPermission")
    public final void openCamera() {
        // Guards against double opens when several triggers such as surface availability and
        // resume() post opens close together.
        if (opening || cameraDevice != null) {
            LOG.d(TAG, "相机已在打开中或已打开，跳过重复调用");
            return;
        }
        // Without camera permission it returns quietly and reports no error to the listener.
        if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {
            LOG.d(TAG, "相机权限未授予，静默返回");
            return;
        }
        try {
            // Waits for any release or earlier open to give the lock back. On timeout the caller
            // gets a busy error and no state changes.
            if (!cameraLock.tryAcquire(2500, TimeUnit.MILLISECONDS)) {
                LOG.e(TAG, "获取相机锁超时，可能相机正在被其他操作占用");
                notifyError(context.getString(R.string.video_camera_busy));
                return;
            }
            opening = true;
            CameraManager manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
            String cameraId = chooseCameraId(manager);
            // No back or front camera was found; the lock must be given back here because no
            // device callback will ever arrive to release it.
            if (cameraId == null) {
                notifyError(context.getString(R.string.video_camera_not_found));
                opening = false;
                cameraLock.release();
                return;
            }
            CameraCharacteristics chars = manager.getCameraCharacteristics(cameraId);
            sensorOrientation = chars.get(CameraCharacteristics.SENSOR_ORIENTATION);
            activeArraySize = chars.get(CameraCharacteristics.SENSOR_INFO_ACTIVE_ARRAY_SIZE);

            // 选择预览尺寸：按 9:16 画幅匹配
            StreamConfigurationMap map = chars.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
            // Preview size is chosen before the device opens, because both configureTransform()
            // below and createPreviewSession() in onOpened read previewSize.
            Size[] previewSizes = map.getOutputSizes(SurfaceTexture.class);
            Size optimalPreviewSize = chooseOptimalSize(previewSizes, getWidth(), getHeight());
            previewSize = optimalPreviewSize;

            configureTransform(getWidth(), getHeight());
            // On success the lock stays held; cameraStateCallback releases it on the background
            // Handler.
            manager.openCamera(cameraId, cameraStateCallback, backgroundHandler);
        } catch (CameraAccessException e) {
            LOG.e(TAG, "打开相机失败", e);
            notifyError(context.getString(R.string.video_camera_open_failed_detail, e.getMessage()));
            opening = false;
            cameraLock.release();
        } catch (InterruptedException e) {
            LOG.e(TAG, "打开相机失败", e);
            notifyError(context.getString(R.string.video_camera_open_failed_detail, e.getMessage()));
            opening = false;
            cameraLock.release();
        } catch (Exception e) {
            LOG.e(TAG, "打开相机时发生未知异常", e);
            notifyError(context.getString(R.string.video_camera_open_failed));
            opening = false;
            cameraLock.release();
        }
    }

    /**
     * 配置预览画面的显示变换（CENTER_CROP 方式铺满视图）。
     */
    public final void configureTransform(int viewWidth, int viewHeight) {
        // Both values are needed: previewSize comes from openCamera(), and getDisplay() needs an
        // attached, available view.
        if (previewSize == null || !isAvailable()) return;
        int rotation = getDisplay().getRotation();
        // With no sensor orientation known, 90 degrees is assumed.
        int sensorOri = sensorOrientation != null ? sensorOrientation : 90;
        LOG.d(TAG, "configureTransform 开始: viewSize=" + viewWidth + "x" + viewHeight
              + ", previewSize=" + previewSize.getWidth() + "x" + previewSize.getHeight()
              + ", displayRotation=" + rotation + ", sensorOrientation=" + sensorOri);

        Matrix matrix = new Matrix();
        float centerX = viewWidth / 2f;
        float centerY = viewHeight / 2f;

        int deviceRotation = 0;
        switch (rotation) {
            case Surface.ROTATION_90:  deviceRotation = 90; break;
            case Surface.ROTATION_180: deviceRotation = 180; break;
            case Surface.ROTATION_270: deviceRotation = 270; break;
        }
        // Example: sensor 90 and display ROTATION_0 give 90, so swappedDimensions is true; sensor
        // 90 and ROTATION_90 give 0.
        int totalRotation = (sensorOri - deviceRotation + 360) % 360;
        LOG.d(TAG, "configureTransform 旋转计算: deviceRotation=" + deviceRotation
                + "°, totalRotation=" + totalRotation + "°");

        boolean swappedDimensions = (totalRotation == 90 || totalRotation == 270);
        float bufferWidth = previewSize.getWidth();
        float bufferHeight = previewSize.getHeight();
        float rotatedWidth = swappedDimensions ? bufferHeight : bufferWidth;
        float rotatedHeight = swappedDimensions ? bufferWidth : bufferHeight;

        LOG.d(TAG, "configureTransform 尺寸: 原始预览=" + bufferWidth + "x" + bufferHeight
                + ", 旋转后预览=" + rotatedWidth + "x" + rotatedHeight
                + ", 视图=" + viewWidth + "x" + viewHeight);

        // 使用 Math.max 让预览铺满视图（类似 CENTER_CROP）
        float scaleX = viewWidth / rotatedWidth;
        float scaleY = viewHeight / rotatedHeight;
        // Taking the larger factor fills the view and crops the overflow. Example: preview
        // 1920x1080 rotated to 1080x1920 in a 1080x2340 view gives scaleX 1.0, scaleY 1.21875, so
        // scale is 1.21875.
        float scale = Math.max(scaleX, scaleY);
        LOG.d(TAG, "configureTransform 缩放: scaleX=" + scaleX + ", scaleY=" + scaleY
                + ", 最终scale=" + scale + " (CENTER_CROP)");

        // The factors are relative to the view because TextureView has already stretched the
        // buffer to the view bounds. Continuing the example: X becomes 1080*1.21875/1080 = 1.21875
        // and Y becomes 1920*1.21875/2340 = 1.0, so only the sides are cropped.
        if (swappedDimensions) {
            // 宽高互换时只做缩放，不旋转
            matrix.postScale(rotatedWidth * scale / viewWidth,
                             rotatedHeight * scale / viewHeight, centerX, centerY);
            matrix.postRotate(0, centerX, centerY);
            LOG.d(TAG, "configureTransform 变换(旋转): bufferScale="
                    + (rotatedWidth * scale / viewWidth) + "x"
                    + (rotatedHeight * scale / viewHeight) + ", rotate=0°");
        } else {
            matrix.postScale(rotatedWidth * scale / viewWidth,
                             rotatedHeight * scale / viewHeight, centerX, centerY);
            // In the unswapped case a total rotation of 180 gives a -180 degree turn about the
            // centre; 0 gives none.
            if (totalRotation != 0) matrix.postRotate(-totalRotation, centerX, centerY);
            LOG.d(TAG, "configureTransform 变换(无旋转/180°): bufferScale="
                    + (rotatedWidth * scale / viewWidth) + "x"
                    + (rotatedHeight * scale / viewHeight) + ", rotate=" + (-totalRotation) + "°");
        }
        setTransform(matrix);
        LOG.d(TAG, "configureTransform 完成");
    }

    /**
     * Used both after the device opens and after a recording ends. It needs cameraDevice and
     * previewSize set, and the session it builds replaces whatever session the device had before.
     */
    public final void createPreviewSession() {
        try {
            SurfaceTexture texture = getSurfaceTexture();
            if (texture == null) return;
            // The SurfaceTexture must be sized to the chosen preview size before its Surface is
            // handed to the camera, or the buffers would follow the view size instead.
            texture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(texture);
            previewRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
            previewRequestBuilder.addTarget(previewSurface);
            // 锁定 fps = 30
            previewRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(30, 30));
            cameraDevice.createCaptureSession(
                    Collections.singletonList(previewSurface),
                    new CameraCaptureSession.StateCallback() {
                        @Override public void onConfigured(@NonNull CameraCaptureSession session) {
                            // The device can close or the view can pause while configuring runs,
                            // so the session is not stored or started in either case.
                            if (cameraDevice == null || paused) {
                                LOG.d(TAG, "相机已关闭或正在进入后台，跳过设置预览请求");
                                return;
                            }
                            captureSession = session;
                            try {
                                // Continuous AF is set here instead of at builder creation;
                                // triggerFocus() later switches it to AUTO and back on this same
                                // builder.
                                previewRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                                session.setRepeatingRequest(
                                        previewRequestBuilder.build(), null, backgroundHandler);
                                if (recordingListener != null) recordingListener.onPreviewStarted();
                            } catch (CameraAccessException e) {
                                LOG.e(TAG, "设置重复请求失败", e);
                            } catch (IllegalStateException e) {
                                LOG.e(TAG, "相机设备已关闭或会话已失效", e);
                            }
                        }
                        // A failed configuration leaves captureSession unchanged and is only
                        // reported.
                        @Override public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            notifyError(context.getString(R.string.video_preview_config_failed));
                        }
                    }, backgroundHandler);
        } catch (CameraAccessException e) {
            LOG.e(TAG, "创建预览会话失败", e);
        }
    }

    /**
     * 开始录制视频（无 metadata）。
     *
     * @param fileName 视频文件名
     * @return true=录制开始, false=失败
     */
    public boolean startRecording(String fileName) {
        return startRecordingInternal(fileName, null, 0L);
    }

    /**
     * 开始录制视频，同时写入位置 metadata。
     *
     * @param fileName 视频文件名
     * @param location 位置字符串，可为 null
     * @return true=录制开始, false=失败
     */
    public boolean startRecordingWithMetadata(String fileName, String location) {
        return startRecordingInternal(fileName, location, 0L);
    }

    /**
     * Needs an open device and an available view. It returns true once session creation has been
     * requested, so a later configure failure still comes through onRecordingError, and
     * onRecordingStarted marks the real start.
     */
    public boolean startRecordingInternal(String fileName, String location, long timestampMs) {
        if (cameraDevice == null || !isAvailable()) return false;
        matrixLogged = false;
        try {
            // The descriptor and the path come from separate VideoFileUtils calls;
            // recordingFilePath is what cancelRecording() later deletes.
            FileDescriptor fdVideo = VideoFileUtils.createVideoFileDescriptor(context, fileName);
            if (fdVideo == null) { notifyError(context.getString(R.string.video_file_create_failed)); return false; }
            recordingFilePath = VideoFileUtils.getFilePath(context);
            getDisplay().getRotation();
            Size videoSize = getVideoSize();
            int width = videoSize.getWidth();
            int height = videoSize.getHeight();
            // Must be called after openCamera() has set sensorOrientation, since
            // computeVideoRotation() unboxes it.
            int rotationDegrees = computeVideoRotation();

            videoEncoder = new VideoEncoder(context, width, height, fdVideo, backgroundHandler, rotationDegrees);
            videoEncoder.setLocation(location);
            // Only positive values reach the encoder; both public entry points pass 0.
            if (timestampMs > 0) {
                videoEncoder.setTimestampMillis(timestampMs);
            }

            // The camera writes into encoderSurfaceTexture, and the renderer's texture id links
            // that texture to the encoder's draw. It is sized to the preview size, and
            // calculateMvpMatrix() scales those frames onto the 720x1280 output.
            cameraSurfaceRenderer = new CameraSurfaceRenderer();
            cameraSurfaceRenderer.init();
            encoderSurfaceTexture = new SurfaceTexture(cameraSurfaceRenderer.getTextureId());
            encoderSurfaceTexture.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface encoderInputSurface = new Surface(encoderSurfaceTexture);
            videoEncoder.setSurfaceTexture(encoderSurfaceTexture);

            // The view's own Surface is rebuilt so the record session can write to the view and
            // the encoder in one request.
            SurfaceTexture textureView = getSurfaceTexture();
            textureView.setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());
            Surface previewSurface = new Surface(textureView);

            List<Surface> sessionSurfaces = Arrays.asList(previewSurface, encoderInputSurface);
            recordRequestBuilder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_RECORD);
            recordRequestBuilder.addTarget(previewSurface);
            recordRequestBuilder.addTarget(encoderInputSurface);
            // 锁定 fps = 30
            recordRequestBuilder.set(CaptureRequest.CONTROL_AE_TARGET_FPS_RANGE, new Range<>(30, 30));

            // Creating this session replaces the preview session on the device, so the preview
            // stays live only through the record request's second target.
            cameraDevice.createCaptureSession(sessionSurfaces,
                    new CameraCaptureSession.StateCallback() {
                        @Override public void onConfigured(@NonNull CameraCaptureSession session) {
                            if (cameraDevice == null || paused) {
                                LOG.d(TAG, "相机已关闭或正在进入后台，跳过设置录制请求");
                                return;
                            }
                            captureSession = session;
                            try {
                                session.setRepeatingRequest(recordRequestBuilder.build(), null, backgroundHandler);
                                // Each camera frame schedules one draw on the background Handler;
                                // the null check covers frames that arrive after finishRecording()
                                // or cancelRecording() has cleared the encoder.
                                encoderSurfaceTexture.setOnFrameAvailableListener(st -> backgroundHandler.post(() -> {
                                    if (videoEncoder != null) {
                                        float[] mvp = calculateMvpMatrix(st);
                                        videoEncoder.drawFrame(cameraSurfaceRenderer, mvp);
                                    }
                                }));
                                if (recordingListener != null) recordingListener.onRecordingStarted();
                            } catch (CameraAccessException e) {
                                LOG.e(TAG, "开始录制请求失败", e);
                            } catch (IllegalStateException e) {
                                LOG.e(TAG, "录制时相机设备已关闭或会话已失效", e);
                            }
                        }
                        @Override public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                            notifyError(context.getString(R.string.video_record_config_failed));
                        }
                    }, backgroundHandler);
            return true;
        } catch (CameraAccessException | IOException e) {
            LOG.e(TAG, "开始录制失败", e);
            notifyError(context.getString(R.string.video_record_start_failed, e.getMessage()));
            return false;
        }
    }

    public void stopRecording() { finishRecording(); }

    /**
     * The order matters: the encoder is finalised first, then the frame listener and GL resources
     * go, then the record session closes, and only then is a preview-only session rebuilt on the
     * still-open device.
     */
    public final void finishRecording() {
        if (videoEncoder != null) {
            try { videoEncoder.stopAndSave(); } catch (Exception e) { LOG.e(TAG, "释放 VideoEncoder 失败", e); }
            videoEncoder = null;
        }
        releaseRenderResources();
        if (captureSession != null) {
            try { captureSession.close(); } catch (Exception e) { LOG.e(TAG, "关闭 CaptureSession 失败", e); }
            captureSession = null;
        }
        // No preview is rebuilt after pause(), because the device is being released.
        if (!paused && cameraDevice != null) {
            try { createPreviewSession(); } catch (Exception e) { LOG.e(TAG, "重新创建预览会话失败", e); }
        } else { LOG.d(TAG, "正在进入后台或相机已关闭，跳过重建预览会话"); }
        // The path is fetched again from VideoFileUtils, since releaseRenderResources() above has
        // already cleared recordingFilePath. The listener is called even when no recording was
        // active.
        String savedFile = VideoFileUtils.getFilePath(context);
        if (recordingListener != null) recordingListener.onRecordingFinished(savedFile);
    }

    public final void reopenCamera() {
        // An open still in flight is finished by a callback on this same handler, so run again
        // after it instead of blocking the handler in releaseCamera.
        if (opening && backgroundHandler != null) { backgroundHandler.post(this::reopenCamera); return; }
        releaseCamera();
        openCamera();
    }

    public void switchCamera() {
        // A switch during recording is refused because reopening would close the device under the
        // encoder; a switch during an open is refused so the facing flag cannot change mid-open.
        if (videoEncoder != null) { LOG.d(TAG, "录制中不允许切换摄像头"); return; }
        if (opening) { LOG.d(TAG, "相机正在打开中，请稍后切换"); return; }
        // The flag flips at once, but chooseCameraId() only reads it in the posted reopenCamera().
        useFrontCamera = !useFrontCamera;
        LOG.d(TAG, "切换摄像头，当前使用前置: " + useFrontCamera);
        if (backgroundHandler != null) {
            backgroundHandler.post(this::reopenCamera);
        }
    }

    public void triggerCenterFocus() {
        float x = getWidth() / 2f;
        float y = getHeight() / 2f;
        LOG.d(TAG, "触发中心对焦: " + x + ", " + y);
        triggerFocus(x, y);
    }

    /**
     * Runs one AF cycle on the region around a view point, then goes back to continuous AF. It is
     * a no-op until a session exists and the sensor array size is known.
     */
    public final void triggerFocus(float x, float y) {
        if (cameraDevice == null || captureSession == null || activeArraySize == null) return;
        try {
            Rect sensorArraySize = computeFocusRect(x, y);
            // Weight one below the maximum, applied to both AF and AE.
            MeteringRectangle meteringRect = new MeteringRectangle(
                    sensorArraySize, MeteringRectangle.METERING_WEIGHT_MAX - 1);
            // The record builder is used only while an encoder exists, so the repeating request
            // restarted below keeps both record targets.
            CaptureRequest.Builder requestBuilder =
                    (videoEncoder != null && recordRequestBuilder != null)
                            ? recordRequestBuilder : previewRequestBuilder;
            if (requestBuilder != null) {
                // Repeating stops first so the one-shot cancel and start captures are not mixed
                // with the continuous request.
                captureSession.stopRepeating();
                // Cancelling any AF scan still running lets the START below begin a new scan with
                // the new regions.
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CaptureRequest.CONTROL_AF_TRIGGER_CANCEL);
                captureSession.capture(requestBuilder.build(), null, backgroundHandler);
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_AUTO);
                requestBuilder.set(CaptureRequest.CONTROL_AF_REGIONS,
                        new MeteringRectangle[]{meteringRect});
                requestBuilder.set(CaptureRequest.CONTROL_AE_REGIONS,
                        new MeteringRectangle[]{meteringRect});
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CaptureRequest.CONTROL_AF_TRIGGER_START);
                captureSession.capture(requestBuilder.build(), null, backgroundHandler);
                // The trigger goes back to IDLE before repeating resumes, or every repeated frame
                // would restart the AF scan. The AF and AE regions stay on the builder for later
                // requests.
                requestBuilder.set(CaptureRequest.CONTROL_AF_MODE,
                        CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER,
                        CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
                captureSession.setRepeatingRequest(requestBuilder.build(), null, backgroundHandler);
            }
        } catch (CameraAccessException e) {
            LOG.e(TAG, "手动对焦失败", e);
        } catch (IllegalStateException e) {
            LOG.w(TAG, "Session 已关闭，忽略对焦请求", e);
        }
    }

    /**
     * Maps a view point into active-array pixels by turning it with the sensor orientation, and
     * builds a square one tenth the size of the shorter sensor side. Example: sensor 90, 4000x3000
     * array, tap at ratio (0.5, 0.25) gives centre (1000, 1500) and the rectangle (850, 1350,
     * 1150, 1650).
     */
    public final Rect computeFocusRect(float viewX, float viewY) {
        float ratioX = viewX / getWidth();
        float ratioY = viewY / getHeight();
        int sensorWidth = activeArraySize.width();
        int sensorHeight = activeArraySize.height();
        int cameraX, cameraY;
        int orientation = sensorOrientation != null ? sensorOrientation : 90;
        switch (orientation) {
            case 90: cameraX = (int) (ratioY * sensorWidth); cameraY = (int) ((1f - ratioX) * sensorHeight); break;
            case 180: cameraX = (int) ((1f - ratioX) * sensorWidth); cameraY = (int) ((1f - ratioY) * sensorHeight); break;
            case 270: cameraX = (int) ((1f - ratioY) * sensorWidth); cameraY = (int) (ratioX * sensorHeight); break;
            default: cameraX = (int) (ratioX * sensorWidth); cameraY = (int) (ratioY * sensorHeight); break;
        }
        int focusSize = Math.min(sensorWidth, sensorHeight) / 10;
        int halfSize = focusSize / 2;
        // Left and top are clamped first, then right and bottom are taken from them, so near an
        // edge the square keeps its full size where there is room and is cut off at the array
        // bounds.
        int left = clamp(cameraX - halfSize, 0, sensorWidth - 1);
        int top = clamp(cameraY - halfSize, 0, sensorHeight - 1);
        int right = clamp(left + focusSize, 1, sensorWidth);
        int bottom = clamp(top + focusSize, 1, sensorHeight);
        return new Rect(left, top, right, bottom);
    }

    public final int clamp(int value, int min, int max) {
        if (value < min) return min;
        if (value > max) return max;
        return value;
    }

    /**
     * 计算编码用的 MVP 矩阵。
     *
     * <p>比较预览尺寸的高宽比与 9:16（0.5625）：比值更大时放大 X 方向，
     * 否则放大 Y 方向，使画面铺满输出。</p>
     */
    public final float[] calculateMvpMatrix(SurfaceTexture st) {
        float[] mvpMatrix = new float[16];
        android.opengl.Matrix.setIdentityM(mvpMatrix, 0);

        Size cameraSize = previewSize;
        if (cameraSize == null) return mvpMatrix;

        float camWidth = cameraSize.getWidth();
        float camHeight = cameraSize.getHeight();

        // Example: preview 1920x1080 gives aspect 0.5625, so both scales stay 1. 1280x960 gives
        // 0.75, so scaleX is 1.333; 1920x864 gives 0.45, so scaleY is 1.25.
        float cameraAspect = camHeight / camWidth;
        float scaleX, scaleY;
        if (cameraAspect > 0.5625f) {
            scaleX = cameraAspect / 0.5625f;
            scaleY = 1f;
        } else {
            scaleY = 0.5625f / cameraAspect;
            scaleX = 1f;
        }

        android.opengl.Matrix.scaleM(mvpMatrix, 0, scaleX, scaleY, 1f);

        if (!matrixLogged) {
            matrixLogged = true;
            LOG.d(TAG, "calculateMVPMatrix: camera=" + camWidth + "x" + camHeight
                  + " (rotated: " + camHeight + "x" + camWidth + ")"
                  + ", target=" + (float) VIDEO_WIDTH + "x" + (float) VIDEO_HEIGHT
                  + ", scale=" + scaleX + "x" + scaleY);
        }
        return mvpMatrix;
    }

    /**
     * 获取录制视频尺寸：固定输出 720x1280（9:16）。
     */
    public final Size getVideoSize() {
        int adjustedWidth = VIDEO_WIDTH;
        int adjustedHeight = VIDEO_HEIGHT;
        LOG.d(TAG, "使用固定视频尺寸: " + adjustedWidth + "x" + adjustedHeight + " (720P)");
        return new Size(adjustedWidth, adjustedHeight);
    }

    /**
     * 计算写入视频的旋转角度（前置摄像头再加 180°）。
     */
    public final int computeVideoRotation() {
        // The same display-to-degrees mapping as configureTransform(); the result is handed to the
        // VideoEncoder constructor.
        int displayRotation = getDisplay().getRotation();
        int deviceRotation = 0;
        switch (displayRotation) {
            case Surface.ROTATION_90:  deviceRotation = 90; break;
            case Surface.ROTATION_180: deviceRotation = 180; break;
            case Surface.ROTATION_270: deviceRotation = 270; break;
        }
        int rotationDegrees = (sensorOrientation - deviceRotation + 360) % 360;
        if (rotationDegrees == 90 || rotationDegrees == 270) {
            // Example: sensor 90 and display ROTATION_0 give 90, which becomes 0, or 180 for the
            // front camera; sensor 270 gives 270, which becomes 180, or 0 for the front camera.
            rotationDegrees = (rotationDegrees == 90) ? 0 : 180;
        }
        if (useFrontCamera) {
            rotationDegrees = (rotationDegrees + 180) % 360;
        }
        return rotationDegrees;
    }

    /**
     * Releases render resources and then the camera; unlike finishRecording() it reports nothing
     * to the listener.
     */
    public void release2() {
        LOG.d(TAG, "释放 CameraPreview 资源");
        releaseRenderResources();
        releaseCamera();
    }

    public final void releaseCamera() {
        try {
            // Blocks until no open holds the lock, and the lock is always given back in finally.
            // The encoder is closed only after the session and device, using stopAndSave rather
            // than discard.
            cameraLock.acquire();
            opening = false;
            if (captureSession != null) { captureSession.close(); captureSession = null; }
            if (cameraDevice != null) { cameraDevice.close(); cameraDevice = null; }
            if (videoEncoder != null) { videoEncoder.stopAndSave(); videoEncoder = null; }
        } catch (InterruptedException e) {
            LOG.e(TAG, "关闭相机时被中断", e);
        } finally { cameraLock.release(); }
    }

    /**
     * 取消录制：释放编码器，然后删除未完成的 mp4 文件。
     * 与 finishRecording() 的区别：
     *   - finishRecording() 会回调 onRecordingFinished
     *   - cancelRecording() 只 stopAndDiscard + 删除本地文件，不回调
     */
    public void cancelRecording() {
        LOG.d(TAG, "取消录制，丢弃视频");
        // The path is saved first because releaseRenderResources() below sets recordingFilePath to
        // null.
        String cancelledFilePath = recordingFilePath;

        if (videoEncoder != null) {
            try { videoEncoder.stopAndDiscard(); } catch (Exception e) { LOG.e(TAG, "释放 VideoEncoder 失败", e); }
            videoEncoder = null;
        }
        // Unlike finishRecording(), no preview session is rebuilt here, so the device is left
        // without a session.
        releaseRenderResources();
        if (captureSession != null) {
            try { captureSession.close(); } catch (Exception e) { LOG.e(TAG, "关闭 CaptureSession 失败", e); }
            captureSession = null;
        }

        // 删除已取消录制生成的文件，避免占用存储空间
        if (cancelledFilePath != null) {
            // A failed delete is only logged; the boolean result is logged, not acted on.
            try {
                File f = new File(cancelledFilePath);
                if (f.exists()) {
                    boolean deleted = f.delete();
                    LOG.d(TAG, "删除取消的录制文件: " + cancelledFilePath + ", 结果: " + deleted);
                }
            } catch (Exception e) {
                LOG.e(TAG, "删除取消的录制文件失败", e);
            }
        }
    }

    public final void releaseRenderResources() {
        if (encoderSurfaceTexture != null) {
            // The frame listener is removed before release so no more draws get posted for this
            // texture.
            try { encoderSurfaceTexture.setOnFrameAvailableListener(null); encoderSurfaceTexture.release(); }
            catch (Exception e) { LOG.e(TAG, "释放 EncoderSurfaceTexture 失败", e); }
            encoderSurfaceTexture = null;
        }
        if (cameraSurfaceRenderer != null) {
            try { cameraSurfaceRenderer.release(); }
            catch (Exception e) { LOG.e(TAG, "释放 Renderer 失败", e); }
            cameraSurfaceRenderer = null;
        }
        // Clearing the path here is why both finishRecording() and cancelRecording() must read it
        // before calling this method.
        recordingFilePath = null;
    }

    /**
     * Picks the size whose height/width ratio is closest to 0.5625 within 1280x720 to 1920x1080
     * pixels; the width and height arguments are not read. An empty or null array returns
     * 1080x1920, which is not one of the camera's sizes.
     */
    @SuppressWarnings("SuspiciousNameCombination")
    public final Size chooseOptimalSize(Size[] choices, int width, int height) {
        if (choices == null || choices.length == 0) {
            LOG.d(TAG, "无可用预览尺寸，使用默认 1080x1920");
            return new Size(1080, 1920);
        }
        
        // 目标宽高比 = 录制尺寸宽/高（720x1280，9:16）
        float targetRatio = (float) VIDEO_WIDTH / VIDEO_HEIGHT;
        LOG.d(TAG, "目标宽高比: " + targetRatio + " (录制尺寸: " + VIDEO_WIDTH + "x" + VIDEO_HEIGHT + ")");
        
        Size bestSize = null;
        float bestRatioDiff = Float.MAX_VALUE;
        
        // Example: 2560x1440 is skipped as too large and 1280x960 (ratio 0.75) loses to 1920x1080
        // (ratio 0.5625). 1280x720 has the same ratio but fewer pixels, so 1920x1080 stays.
        for (Size size : choices) {
            int pixels = size.getWidth() * size.getHeight();
            
            // 限制最大分辨率：最多 1920x1080 = 2073600 像素
            if (pixels > 1920 * 1080) {
                continue;
            }
            
            // 确保预览尺寸足够大（至少 1280x720）
            if (size.getWidth() < 1280 || size.getHeight() < 720) {
                continue;
            }
            
            // 按竖屏方向（高/宽）计算宽高比
            float ratio = (float) size.getHeight() / size.getWidth();
            float ratioDiff = Math.abs(ratio - targetRatio);
            
            // A size only slightly worse, within 0.01 of the best difference, wins if it has more
            // pixels, but bestRatioDiff keeps the old value.
            if (ratioDiff < bestRatioDiff) {
                bestRatioDiff = ratioDiff;
                bestSize = size;
            } else if (Math.abs(ratioDiff - bestRatioDiff) < 0.01f) {
                // 宽高比差不多时，优先选择像素更多的（画质更好）
                if (bestSize != null && pixels > bestSize.getWidth() * bestSize.getHeight()) {
                    bestSize = size;
                }
            }
        }
        
        // 没有满足条件的尺寸时，选择宽高比最接近的
        if (bestSize == null) {
            // Used when no size is within the pixel bounds: the bounds are ignored and the closest
            // ratio among all sizes wins.
            for (Size size : choices) {
                float ratio = (float) size.getHeight() / size.getWidth();
                float ratioDiff = Math.abs(ratio - targetRatio);
                if (ratioDiff < bestRatioDiff) {
                    bestRatioDiff = ratioDiff;
                    bestSize = size;
                }
            }
        }
        
        if (bestSize != null) {
            LOG.d(TAG, "选择预览尺寸: " + bestSize.getWidth() + "x" + bestSize.getHeight() + ", 宽高比差异: " + bestRatioDiff);
            LOG.d(TAG, "chooseOptimalSize 选中尺寸: " + bestSize.getWidth() + "x" + bestSize.getHeight());
            return bestSize;
        }
        
        // 最后回退到第一个
        LOG.d(TAG, "未找到合适尺寸，使用第一个: " + choices[0].getWidth() + "x" + choices[0].getHeight());
        LOG.d(TAG, "chooseOptimalSize 选中尺寸(fallback): " + choices[0].getWidth() + "x" + choices[0].getHeight());
        // Only reached if every ratio difference is at least Float.MAX_VALUE, for example when
        // ratios are NaN.
        return choices[0];
    }

    /**
     * Tries the preferred facing first and falls back to the other one; returns null only if no
     * camera reports either facing.
     */
    public final String chooseCameraId(CameraManager manager) throws CameraAccessException {
        if (useFrontCamera) {
            String frontId = findFrontCameraId(manager);
            if (frontId != null) return frontId;
            return findBackCameraId(manager);
        } else {
            String backId = findBackCameraId(manager);
            if (backId != null) return backId;
            return findFrontCameraId(manager);
        }
    }

    /**
     * Returns the first id in getCameraIdList() order whose LENS_FACING is BACK; cameras with no
     * facing value are skipped.
     */
    public final String findBackCameraId(CameraManager manager) throws CameraAccessException {
        for (String cameraId : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_BACK) return cameraId;
        }
        return null;
    }

    /**
     * Same scan as findBackCameraId(), matching FRONT.
     */
    public final String findFrontCameraId(CameraManager manager) throws CameraAccessException {
        for (String cameraId : manager.getCameraIdList()) {
            CameraCharacteristics characteristics = manager.getCameraCharacteristics(cameraId);
            Integer facing = characteristics.get(CameraCharacteristics.LENS_FACING);
            if (facing != null && facing == CameraCharacteristics.LENS_FACING_FRONT) return cameraId;
        }
        return null;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) { return super.onTouchEvent(event); }

    @Override public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        LOG.d(TAG, "onMeasure: 全屏尺寸=" + getMeasuredWidth() + "x" + getMeasuredHeight());
    }

    /**
     * Orders sizes by pixel count. It multiplies in long so large sizes cannot overflow int, and
     * signum keeps the result to -1, 0 or 1.
     */
    public static class CompareSizesByArea implements Comparator<Size> {
        @Override public int compare(Size lhs, Size rhs) {
            return Long.signum(((long) lhs.getWidth() * lhs.getHeight()) -
                    ((long) rhs.getWidth() * rhs.getHeight()));
        }
    }
}
