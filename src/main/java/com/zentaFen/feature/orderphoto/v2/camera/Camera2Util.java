/*
 * Drives the back camera through the Camera2 API: a live preview on a TextureView plus single JPEG
 * stills. findBackCameraId must run before openCamera, because it stores the camera's
 * characteristics, the preview size and the ImageReader that session creation uses. openCamera's
 * onOpened builds a session with both the preview surface and the reader surface. takePicture
 * stops the preview and sends one still request, and the reader listener decodes, scales and hands
 * the bitmap to takePictureCallback. All camera and image callbacks run on one HandlerThread made
 * per instance, so listeners are called off the UI thread, and release closes the session, device
 * and reader and quits that thread.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.hardware.camera2.CaptureRequest;
import android.hardware.camera2.TotalCaptureResult;
import android.hardware.camera2.params.StreamConfigurationMap;
import android.media.Image;
import android.media.ImageReader;
import android.os.Handler;
import android.os.HandlerThread;
import android.util.Size;
import android.util.SparseIntArray;
import android.view.Surface;
import android.view.TextureView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.calneno.common.util.image.ImageUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Camera2Util {

    /**
     * 拍照回调接口
     */
    public interface TakePictureCallback {

        void onPictureTaken(final Bitmap bitmap);
    }

    /**
     * Orders sizes by pixel count. For example, 4000x3000 (12,000,000) against 1920x1080
     * (2,073,600) gives 1. It is used to pick the largest JPEG size and within chooseOptimalSize.
     */
    static class CompareSizesByArea implements Comparator<Size> {
        @Override
        public int compare(Size lhs, Size rhs) {
            // We cast here to ensure the multiplications won't overflow
            return Long.signum((long) lhs.getWidth() * lhs.getHeight() -
                    (long) rhs.getWidth() * rhs.getHeight());
        }

    }

    /**
     * Maps the display rotation constant to the degree offset that getJpegRotation adds to the
     * sensor orientation.
     */
    private static final SparseIntArray orientationMap = new SparseIntArray();

    static {
        orientationMap.append(Surface.ROTATION_0, 90);
        orientationMap.append(Surface.ROTATION_90, 0);
        orientationMap.append(Surface.ROTATION_180, 270);
        orientationMap.append(Surface.ROTATION_270, 180);
    }

    private CameraCaptureSession captureSession;
    private CameraDevice cameraDevice;
    private CaptureRequest previewRequest;
    private final HandlerThread backgroundThread;
    private final Handler backgroundHandler;
    private ImageReader imageReader;
    private final Activity activity;
    private final CameraManager cameraManager;
    private final TextureView textureView;
    private Size previewSize;
    private String cameraId;
    private StreamConfigurationMap streamConfigMap;  // 用于获取输出尺寸
    private int sensorOrientation;                   // 用于计算图片方向使用
    private int jpegOrientation;                     // 应用程序处于屏幕竖直方向时JPG图片所需顺势针旋转角度

    private int flashMode;

    // 拍照监听
    private TakePictureCallback takePictureCallback;

    /**
     * Initialised when flashMode still holds the int default 0, so restoring before any save
     * restores mode 0.
     */
    private int savedFlashMode = flashMode;

    /**
     * Runs on the background handler and acts only once a callback is set; the callback is never
     * cleared, so every later image also reaches it. Flash is forced off and the session rebuilt
     * first. The single JPEG plane is copied, decoded, scaled to the view's height by width, and
     * the original bitmap recycled. The image is closed before the callback because the reader
     * holds only one image.
     */
    private final ImageReader.OnImageAvailableListener imageAvailableListener = new ImageReader.OnImageAvailableListener() {
        @Override
        public void onImageAvailable(final ImageReader reader) {
            if (null != takePictureCallback) {
                disableFlashForCapture();
                final Image image = reader.acquireLatestImage();
                final ByteBuffer byteBuffer = image.getPlanes()[0].getBuffer();
                final byte[] buffer = new byte[byteBuffer.remaining()];
                byteBuffer.get(buffer);
                final Bitmap bitmap = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                // 按预览控件尺寸处理图片
                final Bitmap resultBitmap = ImageUtils.scaleBitmap(bitmap, textureView.getHeight(), textureView.getWidth());
                bitmap.recycle(); // 回收原图
                image.close();  // 拍照完毕必须立即关闭
                takePictureCallback.onPictureTaken(resultBitmap);
            }
        }
    };

    /**
     * Forwards completion to the superclass only; the picture itself is delivered through
     * imageAvailableListener, not here.
     */
    private final CameraCaptureSession.CaptureCallback captureCallback =
            new CameraCaptureSession.CaptureCallback() {
                @Override
                public void onCaptureCompleted(@NonNull CameraCaptureSession session, @NonNull CaptureRequest request, @NonNull TotalCaptureResult result) {
                    super.onCaptureCompleted(session, request, result);
                }
            };

    /**
     * 创建工具类
     *
     * @param activity     活动对象
     * @param textureView  用于预览相机的 TextureView 组件
     * @return Camera2Util 工具类
     */
    public static Camera2Util create(final Activity activity, final TextureView textureView) {
        return new Camera2Util(activity, textureView);
    }

    /** The size is the one used before; findBackCameraId picks the size actually used. */
    public static Camera2Util create(final Activity activity, final TextureView textureView, final Size previewSize) {
        // Until findBackCameraId replaces it, this size is what getPreviewSize returns and what
        // configureTransform uses.
        Camera2Util util = new Camera2Util(activity, textureView);
        util.previewSize = previewSize;
        return util;
    }

    /** Receives the picture of a snapShot call together with its token. */
    public interface OnSnapshotListener {
        void onSnapshot(Bitmap bitmap, long token);
    }

    /** Told when the opened camera is disconnected or fails. */
    public interface OnUnavailableListener {
        void onCameraUnavailable(Camera2Util camera);
    }

    private OnSnapshotListener snapshotListener;
    private OnUnavailableListener unavailableListener;
    private int facing;

    public void setOnSnapshotListener(OnSnapshotListener listener) {
        snapshotListener = listener;
    }

    public void setOnUnavailableListener(OnUnavailableListener listener) {
        unavailableListener = listener;
    }

    /** Kept for callers; the back camera is the one opened. */
    public void setFacing(int facing) {
        this.facing = facing;
    }

    public String getBackCameraId() {
        return findBackCameraId();
    }

    public Size getPreviewSize() {
        return previewSize;
    }

    /** The texture view's surface came back (or changed size): the preview session is rebuilt on it. */
    public void setPreviewSurface(SurfaceTexture texture, int width, int height) {
        // Does nothing until a device is open. The transform is recomputed for the new size, and
        // the session is rebuilt, which closes the old one.
        if (cameraDevice == null || texture == null) {
            return;
        }
        configureTransform(width, height);
        createCameraPreviewSession(cameraDevice);
    }

    /** Restarts the repeating preview request after a capture stopped it. */
    public void resumePreview() {
        // Reuses the stored preview request on the current session; with no session but an open
        // device, it builds a new session instead. Errors are only logged.
        try {
            if (captureSession != null && previewRequest != null) {
                captureSession.setRepeatingRequest(previewRequest, null, backgroundHandler);
            } else if (cameraDevice != null) {
                createCameraPreviewSession(cameraDevice);
            }
        } catch (Exception e) { // CameraAccessException, IllegalStateException
            e.printStackTrace();
        }
    }

    /** Takes a picture that goes to the snapshot listener with this token; false when no session is open. */
    public boolean snapShot(final long token) {
        // Needs an open session, device and reader, otherwise it returns false and takes nothing.
        // Each call replaces the picture callback, so only the latest token is reported. The
        // listener field is read when the image arrives, not when the call is made.
        if (captureSession == null || cameraDevice == null || imageReader == null) {
            return false;
        }
        setTakePictureCallback(bitmap -> {
            OnSnapshotListener listener = snapshotListener;
            if (listener != null) {
                listener.onSnapshot(bitmap, token);
            }
        });
        takePicture();
        return true;
    }

    /**
     * Closes the device, but clears the field only if it still refers to that device, so a late
     * callback from an older device cannot drop a newer one. The listener is called on the
     * background thread.
     */
    private void notifyUnavailable(CameraDevice device) {
        device.close();
        if (cameraDevice == device) {
            cameraDevice = null;
        }
        OnUnavailableListener listener = unavailableListener;
        if (listener != null) {
            listener.onCameraUnavailable(this);
        }
    }

    /**
     * The background thread starts here and lives until release; every camera, session and reader
     * callback is posted to its handler.
     */
    private Camera2Util(final Activity activity, final TextureView textureView) {
        this.activity = activity;
        this.textureView = textureView;
        // 创建并启动后台线程，该线程用于为打开相机等费时操作单独使用
        backgroundThread = new HandlerThread("Camera2Thread");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());   // 关联到后台线程
        cameraManager = (CameraManager) activity.getSystemService(Context.CAMERA_SERVICE);
    }

    /**
     * 计算预览时图片的方向，要正确显示该图片，需要顺时针旋转赴偏移量
     */
    private int getJpegRotation(int deviceRotation) {
        // Adds the mapped display offset, the sensor orientation and 270, modulo 360. Example:
        // ROTATION_0 (90) with a sensor at 90 gives (90+90+270)%360 = 90; ROTATION_90 (0) with the
        // same sensor gives 360%360 = 0.
        return (orientationMap.get(deviceRotation) + sensorOrientation + 270) % 360;
    }

    /**
     * 应用拍照设置
     */
    private void applyCaptureSettings(CaptureRequest.Builder requestBuilder, boolean forCapture) {
        // 为预览设置自动对焦模型（持续自动对焦）
        requestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
        // 为预览设置自动对焦触发器（IDLE）
        requestBuilder.set(CaptureRequest.CONTROL_AF_TRIGGER, CaptureRequest.CONTROL_AF_TRIGGER_IDLE);
        // 关闭色彩效果
        requestBuilder.set(CaptureRequest.CONTROL_EFFECT_MODE, CaptureRequest.CONTROL_EFFECT_MODE_OFF);
        //  闪光灯模式
        switch (flashMode) {
            // Mode 0 pairs auto-flash exposure with torch, mode 1 uses plain auto exposure with
            // torch, and mode 2 uses plain auto exposure with the flash off. Any other value
            // leaves the exposure and flash keys untouched.
            case 0:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON_AUTO_FLASH);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH);
                break;
            case 1:
                if (forCapture) {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH); // 打开闪光灯
                } else {
                    requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                    requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_TORCH); // 打开闪光灯
                }
                break;
            case 2:
                requestBuilder.set(CaptureRequest.CONTROL_AE_MODE, CaptureRequest.CONTROL_AE_MODE_ON);
                requestBuilder.set(CaptureRequest.FLASH_MODE, CaptureRequest.FLASH_MODE_OFF); // 关闭闪光灯
                break;
        }
    }

    /**
     * 切换闪光灯模式
     * @param mode 闪光灯模式
     */
    public void setFlashMode(final int mode) {
        // Applies the new mode at once by rebuilding the session; it relies on an opened device.
        flashMode = mode;
        createCameraPreviewSession(cameraDevice);
    }

    /**
     * 获取后置摄像头 ID
     *
     * @return null 表示没有找到后置摄像头
     */
    public String findBackCameraId() {
        // The first back-facing camera wins. As side effects, it stores its stream map and sensor
        // orientation, computes jpegOrientation from the current display rotation, chooses
        // previewSize and creates a new ImageReader at that size. It returns null when no back
        // camera exists or access fails.
        try {
            // 获取所有相机
            final String[] cameraIds = cameraManager.getCameraIdList();
            for (final String id : cameraIds) {
                final CameraCharacteristics characteristics = cameraManager.getCameraCharacteristics(id);
                final Integer lensFacing = characteristics.get(CameraCharacteristics.LENS_FACING);
                if (lensFacing != CameraCharacteristics.LENS_FACING_BACK) {  // 非后置相机
                    continue;
                }

                streamConfigMap = characteristics.get(CameraCharacteristics.SCALER_STREAM_CONFIGURATION_MAP);
                sensorOrientation = characteristics.get(CameraCharacteristics.SENSOR_ORIENTATION);
                // 获取应用程序处于屏幕竖直方向时 JPG 图片所需顶部顺时针旋转角度
                jpegOrientation = getJpegRotation(activity.getWindowManager().getDefaultDisplay().getRotation());
                // 获取 JPG 图片中最大尺寸
                final Size largestSize = Collections.max(Arrays.asList(streamConfigMap.getOutputSizes(ImageFormat.JPEG)), new CompareSizesByArea());
                // 确定预览尺寸
                previewSize = chooseOptimalSize(streamConfigMap.getOutputSizes(SurfaceTexture.class),
                        textureView.getWidth(), textureView.getHeight(),
                        textureView.getWidth(), textureView.getHeight(),
                        largestSize);

                // 创建 ImageReader 对象，固定为拍照
                imageReader = ImageReader.newInstance(previewSize.getWidth(),
                        previewSize.getHeight(),
                        ImageFormat.JPEG, /*maxImages*/1);
                imageReader.setOnImageAvailableListener(imageAvailableListener, backgroundHandler);
                return id;
            }
        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * 打开相机
     */
    public boolean openCamera(final String cameraId) {
        // Returns false when the CAMERA permission is missing, without requesting it. True means
        // only that the open was requested; the device arrives later in onOpened on the background
        // thread.
        try {
            // 对于 Android 6.0 及以上版本，需动态申请权限
            final int checkResult = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            if (PackageManager.PERMISSION_GRANTED != checkResult) {
                return false;
            }

            this.cameraId = cameraId;
            // 配置变动
            configureTransform(textureView.getWidth(), textureView.getHeight());

            // 打开相机
            cameraManager.openCamera(cameraId, new CameraDevice.StateCallback() {
                @Override // 相机被打开是调用
                public void onOpened(@NonNull CameraDevice device) {
                    cameraDevice = device;
                    createCameraPreviewSession(device);
                }

                @Override // 相机连接断开时回调
                public void onDisconnected(@NonNull CameraDevice device) {
                    notifyUnavailable(device);
                }

                @Override // 相机发生错误时回调
                public void onError(@NonNull CameraDevice device, int error) {
                    notifyUnavailable(device);
                }
            }, backgroundHandler); // 指定 Handler 对象

            return true;
        } catch (CameraAccessException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * If the texture is ready, it sizes the buffer to previewSize and builds a repeating request
     * that targets only the preview surface. The session also includes the reader surface, so
     * takePicture can later aim a still at it. The previous session is closed first, and
     * onConfigured stores the new session and starts the repeating preview. If the texture is not
     * ready yet, it waits for the texture to become available and then retries.
     */
    private void createCameraPreviewSession(final CameraDevice device) {
        try {
            // SurfaceTexture 已经就绪，则直接开始预览
            if (textureView.isAvailable()) {
                // 默认缓冲区大小
                textureView.getSurfaceTexture().setDefaultBufferSize(previewSize.getWidth(), previewSize.getHeight());

                final Surface surface = new Surface(textureView.getSurfaceTexture());
                final CaptureRequest.Builder captureRequestBuilder = device.createCaptureRequest(CameraDevice.TEMPLATE_PREVIEW);
                captureRequestBuilder.addTarget(surface);
                applyCaptureSettings(captureRequestBuilder, false);

                // 为预览设置自动对焦模式
                captureRequestBuilder.set(CaptureRequest.CONTROL_AF_MODE, CaptureRequest.CONTROL_AF_MODE_CONTINUOUS_PICTURE);
                // 为预览设置图片方向
                captureRequestBuilder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation);
                previewRequest = captureRequestBuilder.build();

                // 创建相机会话
                final List<Surface> surfaceList = new ArrayList<>();
                // 开始预览，即一直发送预览的请求
                surfaceList.add(surface);
                // 需要创建一个拍摄会话，获得高分辨率图片
                surfaceList.add(imageReader.getSurface());

                if (null != captureSession) {
                    captureSession.close();
                }

                device.createCaptureSession(surfaceList, new CameraCaptureSession.StateCallback() {
                    @Override  // 创建会话成功后回调
                    public void onConfigured(@NonNull CameraCaptureSession session) {
                        try {
                            captureSession = session;
                            // 执行此方法后开始循环预览
                            session.setRepeatingRequest(previewRequest, null, backgroundHandler);
                        } catch (Exception e) { // CameraAccessException, IllegalArgumentException, IllegalStateException
                            e.printStackTrace();
                        }
                    }

                    @Override  // 创建会话失败后回调
                    public void onConfigureFailed(@NonNull CameraCaptureSession session) {
                    }
                }, backgroundHandler);
            } else { // 等待直到 SurfaceTexture 准备完毕
                // 监听 TextureView 状态，等 TextureView 可用时开启预览
                textureView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
                    @Override
                    public void onSurfaceTextureAvailable(SurfaceTexture surface, final int width, final int height) {
                        createCameraPreviewSession(device);
                    }

                    @Override
                    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, final int width, final int height) {

                    }
                    @Override
                    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                        return false;
                    }
                    @Override
                    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
                    }
                });
            }


        } catch (CameraAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * 任由 TextureView 大小变化调用此方法
     *
     * @param viewWidth  TextureView 的宽
     * @param viewHeight TextureView 的高
     */
    private void configureTransform(final int viewWidth, final int viewHeight) {
        // Maps the view onto a buffer rectangle with width and height swapped, scales to cover the
        // view, and then rotates it -90 degrees about the centre. Example: a 1080x1920 view with a
        // 1920x1080 preview gives scale = max(1920/1080, 1080/1920) ≈ 1.78.
        if (null == this.textureView || null == previewSize || null == activity) {
            return;
        }

        final Matrix matrix = new Matrix();
        final float _w = viewWidth, _h = viewHeight;
        final RectF bufferRect = new RectF(0, 0, previewSize.getHeight(), previewSize.getWidth());
        final RectF viewRect = new RectF(0, 0, _w, _h);
        final float centerX = viewRect.centerX();
        final float centerY = viewRect.centerY();
        final float scale;
        bufferRect.offset(centerX - bufferRect.centerX(), centerY - bufferRect.centerY());
        matrix.setRectToRect(viewRect, bufferRect, Matrix.ScaleToFit.FILL);
        scale = Math.max(_h / previewSize.getHeight(), _w / previewSize.getWidth());
        matrix.postScale(scale, scale, centerX, centerY);
        // 逆时针旋转 90 度
        matrix.postRotate(-90, centerX, centerY);
        this.textureView.setTransform(matrix);
    }

    /**
     * 释放资源
     */
    public void release() {
        // Closes in order: session, device, reader, then the thread. quitSafely lets messages
        // already due finish first, and nothing in this class restarts the thread.
        if (null != captureSession) {
            captureSession.close();
            captureSession = null;
        }

        if (null != cameraDevice) {
            cameraDevice.close();
            cameraDevice = null;
        }

        if (null != imageReader) {
            imageReader.close();
            imageReader = null;
        }

        if (null != backgroundThread) {
            backgroundThread.quitSafely();
        }
    }

    /**
     * 关闭闪光灯并保存当前模式
     */
    public void disableFlashForCapture() {
        // Remembers the current mode, forces mode 2 (flash off in applyCaptureSettings) and
        // rebuilds the session; restoreFlashMode puts the saved mode back.
        savedFlashMode = flashMode;
        flashMode = 2;
        createCameraPreviewSession(cameraDevice);  // 重新刷新拍照会话
    }

    /**
     * 拍照后回复闪光灯模式
     */
    public void restoreFlashMode() {
        flashMode = savedFlashMode;
        createCameraPreviewSession(cameraDevice);
    }

    public void resetFlashMode() {
        restoreFlashMode();
    }

    /**
     * 注册拍照监听
     */
    public void setTakePictureCallback(final TakePictureCallback callback) {
        takePictureCallback = callback;
    }

    /**
     * 执行拍照操作
     */
    public void takePicture() {
        try {
            // The preview stays frozen after this until resumePreview or a session rebuild. The
            // still targets only the reader surface, and any exception, including one from a
            // missing session, is only logged.
            captureSession.stopRepeating(); // 停止重复预览请求
            captureSession.abortCaptures(); // 停止所有拍摄

            final CaptureRequest.Builder builder = cameraDevice.createCaptureRequest(CameraDevice.TEMPLATE_STILL_CAPTURE);
            builder.addTarget(imageReader.getSurface());
            // 应用拍照设置
            applyCaptureSettings(builder, true);
            builder.set(CaptureRequest.JPEG_ORIENTATION, jpegOrientation); // 用于照片中的方向标记
            captureSession.capture(builder.build(), captureCallback, backgroundHandler);
        } catch (Exception e) { // CameraAccessException, IllegalStateException, IllegalArgumentException
            e.printStackTrace();
        }
    }

    /**
     * Keeps options within the maximum whose height equals width*h/w in integer math. It returns
     * the smallest option at least as big as the view, else the largest smaller one, else the
     * first choice. Example: with aspect 4000x3000 and a 1080x1920 view, 960x720 matches
     * (960*3000/4000 = 720) but is narrower than 1080, so it goes to notBigEnough.
     */
    private static Size chooseOptimalSize(final Size[] choices,
                                          final int width,
                                          final int height,
                                          final int maxWidth,
                                          final int maxHeight,
                                          final Size aspectRatio) {
        // Collect the supported resolutions that are at least as big as the preview Surface
        List<Size> bigEnough = new ArrayList<>();
        List<Size> notBigEnough = new ArrayList<>();
        int w = aspectRatio.getWidth();
        int h = aspectRatio.getHeight();
        for (Size option : choices) {
            if (option.getWidth() <= maxWidth && option.getHeight() <= maxHeight &&
                    option.getHeight() == option.getWidth() * h / w) {
                if (option.getWidth() >= width && option.getHeight() >= height) {
                    bigEnough.add(option);
                } else {
                    notBigEnough.add(option);
                }
            }
        }

        if (bigEnough.size() > 0) {
            return Collections.min(bigEnough, new CompareSizesByArea());
        } else if (notBigEnough.size() > 0) {
            return Collections.max(notBigEnough, new CompareSizesByArea());
        } else {
            return choices[0];
        }
    }


}
