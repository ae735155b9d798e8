/*
 * Runs a full-screen capture screen for an order photo step and returns one of two things to the
 * caller through setResult: a freshly recorded clip, or a clip imported from the gallery.
 * Recording is a three-state machine (idle, recording, stopping) driven from the main thread.
 * Camera work is posted to a HandlerThread, and camera callbacks post back through mainHandler.
 * Gallery imports run on a single-thread executor and are backed by a persisted copy transaction
 * keyed by order, category, action and label, so an interrupted copy can resume in onCreate and
 * the caller can close it with completeVideoImport. Permissions go camera first, then microphone,
 * before the camera opens; onPause tears the camera thread down and onResume or
 * resetRecordingState rebuilds it.
 */
package com.zentaFen.feature.orderphoto.video;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.tool.image.PickedMediaFileStore;
import com.zentaFen.tool.image.PickedVideoCopyTxnStore;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ToastUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import org.apache.cordova.LOG;

/**
 * 视频录制页：预览、录制、时长限制、权限、地址水印、相册导入。
 */
public class VideoRecorderActivity extends BaseAppActivity implements CameraPreview.RecordingListener {

    /**
     * Object type sent with every analytics event this screen reports, together with
     * SA_OBJ_MODULE; the click, show and stop events all share these two values.
     */
    public static final String OBJ_TYPE_URL = "app://native.example/order/photo/category/videoCamera";

    private static final String SA_OBJ_MODULE = "zzc_rental";

    // Intent参数和结果键
    public static final String EXTRA_ORDER_ID = "extra_order_id";
    public static final String EXTRA_CATEGORY_ID = "extra_category_id";
    public static final String EXTRA_ACTION_ID = "extra_action_id";
    public static final String EXTRA_LABEL_ID = "extra_label_id";
    /**
     * Result extras: a recorded clip sets the path, compress flag false, album flag false,
     * address, time and coordinates; an album import also sets RESULT_VIDEO_URI and, when a
     * transaction exists, the two import ids below.
     */
    public static final String RESULT_VIDEO_PATH = "result_video_path";
    public static final String RESULT_VIDEO_URI = "result_video_uri";
    public static final String RESULT_NEED_COMPRESS = "result_need_compress";
    public static final String RESULT_IS_FROM_ALBUM = "result_is_from_album";
    public static final String RESULT_WATERMARK_ADDRESS = "result_watermark_address";
    public static final String RESULT_TAKE_TIME = "result_take_time";
    public static final String RESULT_LATITUDE = "result_latitude";
    public static final String RESULT_LONGITUDE = "result_longitude";
    /**
     * Present only on album results backed by a copy transaction; the caller hands these back to
     * completeVideoImport once it has taken over the copied file.
     */
    public static final String RESULT_VIDEO_IMPORT_FLOW_ID = "result_video_import_flow_id";
    public static final String RESULT_VIDEO_IMPORT_TXN_ID = "result_video_import_txn_id";
    // 录制状态常量
    public static final int STATE_IDLE = 0;      // 初始状态 / 重置后准备拍摄
    /**
     * The state moves from IDLE to RECORDING in onRecordStarted, and from RECORDING to STOPPING in
     * stopRecording or stopRecordingForBackground. It returns to IDLE on error, cancel, reset or a
     * failed start; a tap in STOPPING confirms the result.
     */
    public static final int STATE_RECORDING = 1; // 录制中
    public static final int STATE_STOPPING = 2;  // 停止中，等待确认上传
    // 最大录制时长（秒）
    public static final int MAX_RECORD_SECONDS = 60;
    /**
     * Request code for the gallery picker; onActivityResult acts on this code only when the result
     * is not cancelled.
     */
    public static final int REQUEST_CODE_ALBUM = 1001;

    // 相册视频复制事务的 key 前缀
    public static final String KEY_PREFIX = "order_photo_video:";

    // 导入相册视频的最大时长（毫秒）= MAX_RECORD_SECONDS + 1 秒的容差
    public static final long MAX_VIDEO_DURATION_MS = (MAX_RECORD_SECONDS + 1) * 1000L;
    // 最小时长（毫秒）
    public static final long MIN_VIDEO_DURATION_MS = 5 * 1000L;
    /**
     * Seconds form of the lower limit: a manual stop before elapsedSeconds reaches it is refused,
     * and a background interruption shorter than it discards the clip; imports use
     * MIN_VIDEO_DURATION_MS for the same bound in milliseconds.
     */
    public static final int MIN_RECORD_SECONDS = 5;
    /**
     * Static, so it is generated once per process and shared by every instance; stored as a new
     * transaction's editId and passed to advanceEditing when a stored import is resumed.
     */
    public static final String APP_SESSION_ID = UUID.randomUUID().toString();
    private List<String> requiredPermissions; // 必需权限（相机、存储）
    private List<String> optionalPermissions; // 可选权限（麦克风）

    // 核心组件
    private CameraPreview cameraPreview;

    /**
     * Raw intent extras, null when absent; they are echoed back in every OK result and feed
     * buildOrderKey.
     */
    private String orderId, categoryId, actionId, labelId;
    /**
     * Transaction key for this order step, built once in onCreate before restorePendingImport
     * reads it; null parts become empty segments.
     */
    private String orderKey;
    // 水印地址（由定位系统提供）
    private String watermarkAddress;
    // 定位系统获取的经纬度。
    private double latitude;
    /**
     * Both stay 0 until the first location fix, so a recording finished without a fix reports
     * "0.0" for each; resolveAddress returns null for the 0,0 pair.
     */
    private double longitude;
    private LocationFetcher locationFetcher;
    /**
     * Worker that reverse-geocodes the fix into watermarkAddress; onDestroy interrupts it, and it
     * checks the interrupt flag once before geocoding starts.
     */
    private Thread addressThread;
    private HandlerThread backgroundThread; // 后台线程（相机操作）
    /**
     * One worker thread, so gallery imports run one after another; shutdownNow in onDestroy
     * interrupts the running import.
     */
    private final ExecutorService copyExecutor = Executors.newSingleThreadExecutor(); // 相册视频复制线程池

    /**
     * Per-instance id written as the targetId of new transactions and passed to advanceEditing
     * when an earlier transaction is resumed.
     */
    private final String importFlowId = UUID.randomUUID().toString();
    private PickedVideoCopyTxnStore.Persistence txnPersistence;
    /**
     * The transaction this screen is currently driving; set when an import starts or resumes,
     * reloaded in onImportReady and cleared by cancelImport when the source ids match.
     */
    private PickedVideoCopyTxnStore.Txn pendingTxn;
    /**
     * Refreshed from the system in onResume and set by the microphone callbacks; the camera opens
     * whichever way the microphone answer goes.
     */
    private boolean audioPermissionGranted = false;
    private Handler backgroundHandler; // 后台线程Handler
    private int recordState = STATE_IDLE; // 当前录制状态
    private int elapsedSeconds = 0;
    /**
     * Monotonic start time from elapsedRealtime, sampled on the camera thread just before the
     * start call; the tick derives elapsedSeconds from it.
     */
    private long recordStartElapsedMs = 0;
    /**
     * Wall-clock time of the tap that started recording; becomes RESULT_TAKE_TIME of a recorded
     * clip.
     */
    private long recordStartWallMs = 0;
    /**
     * Set by onRecordingFinished; finishWithResult returns OK only when it is non-null, and
     * resetRecordingState clears it.
     */
    private String recordedFilePath; // 录制文件路径
    private Handler mainHandler;
    /**
     * Main-thread tick that reschedules itself while recording; the loop ends either when
     * stopTimer removes it or when the state check at its top returns.
     */
    private final Runnable recordTimerTask = new Runnable() {
        @Override
        public void run() {
            if (recordState != STATE_RECORDING) return;
            // 用系统启动以来的单调时钟计算，App 切后台再回来也不受滞后影响。
            long nowMs = SystemClock.elapsedRealtime();
            // Whole seconds since start, truncated: started at 10,000 ms and ticking at 15,400 ms
            // gives 5, so the display and the minimum check move in one-second steps.
            elapsedSeconds = (int) ((nowMs - recordStartElapsedMs) / 1000);
            updateRecordingProgress();
            // At 60 s the tick calls stopRecording, which passes its 5-second minimum and moves to
            // STOPPING; the return skips rescheduling.
            if (elapsedSeconds >= MAX_RECORD_SECONDS) {
                LOG.d(LOG_TAG, "录制达到最大时长 " + MAX_RECORD_SECONDS + " 秒，自动停止");
                stopRecording();
                return;
            }
            // Polling every 200 ms keeps each whole-second change on screen within 200 ms of when
            // it happens.
            mainHandler.postDelayed(this, 200);
        }
    };

    /**
     * Set by stopRecordingForBackground. While it is true, onRecordingFinished holds back the
     * result and onResume routes to resumeAfterBackground instead of reopening the camera.
     */
    private boolean interruptedByBackground = false; // App 退后台时录制是否被中断
    private int durationBeforeInterrupt = 0;
    /**
     * False only between a background stop being posted and either the finish callback or a
     * discard; resumeAfterBackground waits on it. Volatile because discardRecording writes it on
     * the camera thread.
     */
    private volatile boolean recordStopReceived = true;

    // UI控件
    private ImageView closeButton, albumButton;
    private ImageView recordIconButton;
    private ImageView switchCameraButton;
    private RecordProgressButton recordProgressButton;
    private TextView recordingTimeText;
    /**
     * True from the tap in startRecording until onRecordStarted runs on the main thread, so taps
     * during the asynchronous start are ignored while recordState is still IDLE.
     */
    private volatile boolean startingRecording = false; // 启动录制期间置 true，防止连点

    /**
     * True while a gallery copy is in flight; each import outcome handler and runIfAlive reset it,
     * and openAlbumPicker ignores taps while it is set.
     */
    private volatile boolean isImporting = false;
    /**
     * Once the required permissions are denied it stays true for this instance, so onResume shows
     * a toast and does not reopen the camera.
     */
    private boolean cameraPermissionDenied = false;
    /**
     * Makes the onResume that follows a permission dialog skip its permission branch; cleared by
     * the denied callback or by resumeAfterPermissions.
     */
    private boolean requestingPermissions = false;


    /**
     * Copies the four order extras into fields; any missing extra stays null, which buildOrderKey
     * turns into an empty segment.
     */
    private void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            orderId = intent.getStringExtra(EXTRA_ORDER_ID);
            categoryId = intent.getStringExtra(EXTRA_CATEGORY_ID);
            actionId = intent.getStringExtra(EXTRA_ACTION_ID);
            labelId = intent.getStringExtra(EXTRA_LABEL_ID);
            LOG.d(LOG_TAG, "解析参数: orderId=" + orderId + ", categoryId=" + categoryId + ", actionId=" + actionId + ", labelId=" + labelId);
        }
    }

    /**
     * Top: the close button's margin grows by the status-bar inset. Bottom: the toolbar's original
     * padding is captured once and the navigation-bar height is added on each insets pass, so
     * repeated passes don't stack.
     */
    private void applyBottomInsets() {
        // 顶部边距（如凹槽）仍需要手动适配以避免状态栏遮挡
        int baseTopMargin = SystemBarInsetsUtils.getTopMargin(closeButton, 0);
        SystemBarInsetsUtils.applyTopMarginInsets(closeButton, baseTopMargin);

        // 底部区域：按导航栏高度增大 bottom_toolbar 的 paddingBottom。
        View bottomToolbar = findViewById(R.id.bottom_toolbar);
        int basePaddingBottom = bottomToolbar != null ? bottomToolbar.getPaddingBottom() : 0;
        // Example: base padding 24 px and a 48 px bar give 72 px; a negative height is clamped to
        // 0 so the base is never reduced.
        SystemBarInsetsUtils.setNavigationBarInsetsListener(bottomToolbar, (view, navBarHeight, insets) ->
                SystemBarInsetsUtils.setPaddingBottom(view, basePaddingBottom + Math.max(0, navBarHeight)));
    }

    /**
     * Must run after setContentView; applyBottomInsets reads closeButton, so the view lookups come
     * first.
     */
    private void bindViews() {
        cameraPreview = findViewById(R.id.texture_view);
        closeButton = findViewById(R.id.btn_close);        // 关闭/返回按钮
        albumButton = findViewById(R.id.btn_album);        // 相册选择按钮

        recordIconButton = findViewById(R.id.btn_record_icon);       // 录制图标按钮（未录制）
        recordProgressButton = findViewById(R.id.btn_record_progress); // 录制进度按钮（录制中）
        switchCameraButton = findViewById(R.id.btn_switch_camera);   // 前后摄切换按钮

        recordingTimeText = findViewById(R.id.recording_time);       // 录制时长文字

        applyBottomInsets();

        // Registers this activity for the preview, recording and error callbacks from the camera
        // view.
        cameraPreview.setRecordingListener(this);
    }

    /**
     * Both record buttons share one action because only one of them is visible at a time and what
     * a tap does depends on recordState.
     */
    private void bindClickListeners() {
        closeButton.setOnClickListener(this::onCloseClicked);
        albumButton.setOnClickListener(this::onAlbumClicked);
        recordIconButton.setOnClickListener(this::onRecordIconClicked);
        recordProgressButton.setOnClickListener(this::onRecordButtonClicked);
        switchCameraButton.setOnClickListener(this::onSwitchCameraClicked);
    }

    /**
     * Sends the close click event, then leaves through handleExit, the same path as the system
     * back key.
     */
    private void onCloseClicked(View v) {
        // 点击关闭/返回按钮。
        SATracker.click().objModule(SA_OBJ_MODULE).objType(OBJ_TYPE_URL).category("视频拍摄页")
                .label("关闭按钮")
                .action("click").track(closeButton);
        handleExit();
    }

    private void onAlbumClicked(View v) {
        // 点击相册选择按钮。
        openAlbumPicker();
    }

    private void onRecordIconClicked(View v) {
        // 点击录制图标按钮（等效于点击录制进度按钮的拍摄动作）。
        onRecordButtonAction();
    }

    private void onRecordButtonClicked(View v) {
        // 点击录制进度按钮。
        onRecordButtonAction();
    }

    private void onSwitchCameraClicked(View v) {
        // 点击前后摄切换按钮。
        switchCamera();
    }

    /**
     * Example: the first tap in IDLE starts recording, a tap in RECORDING asks to stop (refused
     * under 5 s), and a tap in STOPPING confirms the result through finishWithResult.
     */
    private void onRecordButtonAction() {
        // 按当前录制状态，分发"开始拍摄 / 停止拍摄 / 确认上传"动作。
        switch (recordState) {
            case STATE_IDLE:
                SATracker.click().objModule(SA_OBJ_MODULE).objType(OBJ_TYPE_URL).category("视频拍摄页")
                        .label("拍摄按钮")
                        .action("click").track(recordIconButton);
                startRecording();
                break;
            case STATE_RECORDING:
                SATracker.click().objModule(SA_OBJ_MODULE).objType(OBJ_TYPE_URL).category("视频拍摄页")
                        .label("拍摄停止按钮")
                        .action("click").track(recordProgressButton);
                stopRecording();
                break;
            // If the finish callback hasn't set recordedFilePath yet, this sets RESULT_CANCELED
            // and shows the failure toast without closing the page.
            case STATE_STOPPING:
                finishWithResult();
                break;
        }
    }

    /**
     * Called by the camera view once the preview runs; hides the loading dialog shown by
     * openCamera or resetRecordingState, posting to the main handler before touching the dialog.
     */
    @Override
    public void onPreviewStarted() {
        LOG.d(LOG_TAG, "相机预览已启动");
        mainHandler.post(this::hideProgressDialog);
    }

    /**
     * Second link of the permission chain: the camera (and storage before Android 10) is granted,
     * so the optional microphone request follows, and its callbacks open the camera.
     */
    private void onCameraPermissionsGranted(List<String> permissions) {
        LOG.d(LOG_TAG, "必需权限已授予: " + permissions.toString());
        // 权限授予后继续申请可选权限
        requestAudioPermission();
    }

    /**
     * Ends the chain: the flag stops every later onResume from reopening the camera, and the
     * preview stays black.
     */
    private void onCameraPermissionsDenied(List<String> permissions, boolean neverAskAgain) {
        LOG.d(LOG_TAG, "必需权限被拒绝: " + permissions.toString());
        requestingPermissions = false;
        cameraPermissionDenied = true;
        hideProgressDialog();
    }

    /**
     * Final step after either microphone answer; it rechecks the required permissions against the
     * system and opens the camera only if they are still granted.
     */
    private void resumeAfterPermissions() {
        requestingPermissions = false;
        if (cameraPermissionDenied || !hasRequiredPermissions()) {
            hideProgressDialog();
            return;
        }
        openCamera();
    }

    /**
     * Runs on the camera thread from onPause. It pauses the preview, cancels the 3-second timeout,
     * then hands off to the main thread, which stops this same thread.
     */
    private void releaseCameraAndCallback(Runnable timeoutTask) {
        cameraPreview.pause();
        mainHandler.removeCallbacks(timeoutTask);
        mainHandler.post(this::onResourcesReleased);
    }

    /**
     * Fires when the camera thread hasn't finished pausing within 3 s; quits that thread without
     * draining it, so the next openCamera builds a fresh one.
     */
    private void onPauseReleaseTimeout() {
        LOG.w(LOG_TAG, "onPause 资源释放超时，强制继续");
        forceStopBackground();
        hideProgressDialog();
    }

    /**
     * Stops the camera thread only after the pause completed, letting queued work drain through
     * quitSafely.
     */
    private void onResourcesReleased() {
        hideProgressDialog();
        LOG.d(LOG_TAG, "onPause 资源释放完成");
        stopBackgroundThread();
    }

    // ===================== 录制事件（来自相机回调） =====================
    @Override
    public void onRecordingStarted() {
        LOG.d(LOG_TAG, "录制已开始");
    }

    /**
     * Camera callback carrying the saved file. A normal stop posts finishWithResult so the OK
     * result is returned at once; a background interruption only records the path for
     * finishInterruptedRecording.
     */
    @Override
    public void onRecordingFinished(String filePath) {
        LOG.d(LOG_TAG, "录制已停止，文件路径: " + filePath + ", 是否被后台中断: " + interruptedByBackground);
        recordedFilePath = filePath;
        recordStopReceived = true; // 回调已到达

        if (interruptedByBackground) {
            // App 退后台时录制被中断，不在此处返回结果，等 onResume 处理
            LOG.d(LOG_TAG, "录制被后台中断，等待用户回到前台处理");
        } else {
            // 正常停止（用户点击按钮或达到最大时长），切到主线程返回结果
            mainHandler.post(this::finishWithResult);
        }
    }

    /**
     * Posted to the main thread because the handler touches views and the timer.
     */
    @Override
    public void onRecordingError(String error) {
        LOG.d(LOG_TAG, "录制错误: " + error);
        mainHandler.post(() -> onRecordError(error));
    }

    /**
     * Resets to IDLE so the user can try again; the camera's error text is inserted into the toast
     * string.
     */
    private void onRecordError(String error) {
        hideProgressDialog();
        ToastUtils.showLong(getString(R.string.video_record_error, error));
        stopTimer();
        setRecordUiState(STATE_IDLE);
    }

    // ===================== 导入相册视频 =====================

    private void onAlbumOpenFailed() {
        // Shared failure outcome for imports; it runs through postIfAlive, so it does not touch UI
        // after the page finishes.
        hideProgressSafely();
        isImporting = false;
        ToastUtils.showShort(getString(R.string.video_album_open_failed));
    }

    /**
     * 相册选择流程。
     */
    private void openAlbumPicker() {
        // 上报相册按钮点击。
        SATracker.click().objModule(SA_OBJ_MODULE).objType(OBJ_TYPE_URL).category("视频拍摄页")
                .label("相册选择按钮")
                .action("click").track(albumButton);
        // Checked before the in-flight import flag, so the user gets a toast while recording,
        // whereas a repeated tap during an import is ignored silently.
        if (recordState == STATE_RECORDING) {
            // 录制中禁止打开相册选择。
            ToastUtils.showShort(getString(R.string.video_recording_in_progress));
            return;
        }
        if (isImporting) {
            // 已有视频正在导入中，忽略重复点击。
            return;
        }
        // A picker launch failure only shows the toast; isImporting has not been set at this
        // point, so nothing needs resetting.
        try {
            startActivityForResult(StandardPhotoPicker.createPickImageIntent(this), REQUEST_CODE_ALBUM);
        } catch (Exception e) {
            LOG.e(LOG_TAG, "打开相册失败", e);
            ToastUtils.showShort(getString(R.string.video_album_open_failed));
        }
    }

    /**
     * 统一退出入口：录制中 → 放弃当前录制并关闭；否则清理未完成的相册导入事务后关闭。
     */
    private void handleExit() {
        // A live recording is abandoned without saving. Otherwise any unfinished import
        // transaction is removed along with its copied file, and finish returns the default
        // cancelled result.
        if (recordState == STATE_RECORDING) {
            cancelRecordingAndClose();
        } else {
            // A false return means the stored transaction had already changed or vanished; it is
            // left in storage for restorePendingImport on the next launch.
            PickedVideoCopyTxnStore.Txn txn = pendingTxn;
            if (txn != null && !cancelImport(txn, true)) {
                LOG.w(LOG_TAG, "用户取消时未能清理相册视频复制事务，保留给下次恢复");
            }
            finish();
        }
    }

    /**
     * 录制中取消：立即停止计时，在后台线程放弃录制后关闭页面。
     */
    private void cancelRecordingAndClose() {
        LOG.d(LOG_TAG, "取消录制并关闭页面");
        // Stops the tick first so it can't call stopRecording while the cancel is queued.
        stopTimer();
        // Marked as received so nothing waits on a finish callback for this abandoned clip.
        recordStopReceived = true; // 用户主动放弃，不再等待停止回调
        // With the state back at IDLE, the onPause that runs as the page finishes does not treat
        // this as a background interruption.
        recordState = STATE_IDLE;

        // Cancel and finish go through the camera thread so the camera stops before the page
        // closes; with no thread the page simply finishes.
        if (backgroundHandler != null) {
            backgroundHandler.post(this::releaseAndFinish);
        } else {
            finish();
        }
    }

    /**
     * Records the microphone grant and continues to the camera; a denial takes the same path with
     * the flag false.
     */
    private void onRecordAudioGranted(List<String> permissions) {
        LOG.d(LOG_TAG, "麦克风权限已授予，可以录制有声视频");
        audioPermissionGranted = true;
        resumeAfterPermissions();
    }

    private void onRecordAudioDenied(List<String> permissions, boolean neverAskAgain) {
        LOG.d(LOG_TAG, "麦克风权限被拒绝，将录制无声视频");
        audioPermissionGranted = false;
        resumeAfterPermissions();
    }

    /**
     * Runs on copyExecutor. It validates the duration, sizes the file, copies it into app storage
     * only after both checks pass, reads metadata, then posts onImportReady. A restored
     * transaction whose copy still exists skips the copy and is measured from that file. Every
     * early exit cancels the transaction and posts a main-thread outcome.
     */
    private void processImportedVideo(@Nullable PickedVideoCopyTxnStore.Txn txn, Uri uri) {
        File copied = null;
        // A recorded copiedPath means an earlier attempt finished copying; a path that no longer
        // points at a file is ignored so the copy runs again.
        if (txn != null && !TextUtils.isEmpty(txn.copiedPath)) {
            copied = new File(txn.copiedPath);
        }
        if (copied != null && !copied.isFile()) {
            copied = null;
        }
        try {
            // 1. 校验时长（复制/解析在后台线程）
            long durationMs = VideoCompressor.getVideoDuration(this, copied != null ? Uri.fromFile(copied) : uri);
            LOG.d(LOG_TAG, "视频时长: " + durationMs + "ms");
            // Bounds: 4,999 ms is too short and 61,001 ms is too long; 61,000 ms passes thanks to
            // the one-second margin on the 60-second cap.
            if (durationMs < MIN_VIDEO_DURATION_MS) {
                cancelImport(txn, true);
                postIfAlive(this::onVideoTooShort);
                return;
            }
            if (durationMs > MAX_VIDEO_DURATION_MS) {
                cancelImport(txn, true);
                postIfAlive(this::onVideoTooLong);
                return;
            }

            // 2. 校验大小并判断是否需要压缩
            long fileSize = copied == null ? VideoCompressor.getFileSize(this, uri) : copied.length();
            // The MB figure is integer-divided for the log only: 150,000,000 bytes prints as 143.
            LOG.d(LOG_TAG, "视频大小: " + fileSize + " bytes (" + (fileSize / 1024 / 1024) + "MB)");
            boolean needCompress;
            // Example: exactly 104,857,600 bytes is not compressed, but one byte more is; a size
            // of 0 or less, meaning it couldn't be read, also asks for compression.
            if (fileSize <= 0) {
                // 无法获取大小，按压缩兜底。
                LOG.w(LOG_TAG, "无法获取视频大小，默认进行压缩处理");
                needCompress = true;
            } else if (fileSize > 100 * 1024 * 1024) {
                // 视频大小超过100MB，触发压缩。
                needCompress = true;
            } else {
                // 视频大小不超过100MB，不压缩
                needCompress = false;
            }

            // 3. 复制到App私有目录
            if (copied == null) {
                // Without a transaction the file goes to the shared imports area; with one it goes
                // under the transaction's tag, so discardTxn can remove that attempt's files.
                copied = txn == null
                        ? PickedMediaFileStore.copyToImports(this, uri, PickedMediaFileStore.MediaKind.VIDEO)
                        : PickedMediaFileStore.copyToTxn(this, uri, PickedMediaFileStore.MediaKind.VIDEO, txn.tag);
                // markCopied is conditioned on the flow, ids and revision this import started
                // with; if it is refused, this attempt's files are dropped and the import ends
                // quietly.
                if (txn != null && !PickedVideoCopyTxnStore.markCopied(txnPersistence, txn.flowKey, txn.sourceId, txn.targetId, txn.revision, copied.getAbsolutePath())) {
                    PickedMediaFileStore.discardTxn(this, PickedMediaFileStore.MediaKind.VIDEO, txn.tag);
                    postIfAlive(this::onImportCancelled);
                    return;
                }
            }
            String copiedPath = copied.getAbsolutePath();

            // 4. 提取拍摄时间和地理坐标
            String[] metaResult = resolveVideoMeta(uri, copied);
            // Array order from resolveVideoMeta: take time, latitude, longitude, address; the last
            // three are null when the clip has no usable location.
            String takeTime = metaResult[0];
            String latitude = metaResult[1];
            String longitude = metaResult[2];
            String address = metaResult[3];

            // 5. 主线程回调
            final boolean finalNeedCompress = needCompress;
            final File finalCopied = copied;
            // Uses runOnUiThread rather than postIfAlive because onImportReady handles the
            // finishing case itself, cleaning up a copy that has no transaction.
            runOnUiThread(() -> onImportReady(txn, finalCopied, finalNeedCompress, takeTime, latitude, longitude, address));
        } catch (Exception e) {
            LOG.e(LOG_TAG, "导入相册视频失败", e);
            // On failure a transaction is cancelled together with its files; without one, only a
            // copy already made in the imports area is deleted.
            if (txn != null) {
                cancelImport(txn, true);
            } else if (copied != null) {
                PickedMediaFileStore.deleteIfInImports(this, copied, PickedMediaFileStore.MediaKind.VIDEO);
            }
            postIfAlive(this::onAlbumOpenFailed);
        }
    }

    /**
     * Duration-limit outcomes (this one and the next) hide the loader, allow another import and
     * tell the user which bound failed.
     */
    private void onVideoTooShort() {
        hideProgressSafely();
        isImporting = false;
        ToastUtils.showShort(getString(R.string.video_min_duration_limit));
    }

    private void onVideoTooLong() {
        hideProgressSafely();
        isImporting = false;
        ToastUtils.showShort(getString(R.string.video_duration_limit));
    }

    /**
     * Removes the stored transaction only if it still matches the expected flow, ids and revision,
     * then deletes its tag files, optionally the copied file, and the saved URI grant. Returns
     * true for a null transaction or a successful removal. Returns false when nothing matched, and
     * in that case no files or grants are touched.
     */
    private boolean cancelImport(@Nullable PickedVideoCopyTxnStore.Txn expected, boolean deleteCopiedFile) {
        if (expected == null) return true;
        PickedVideoCopyTxnStore.Txn txn = PickedVideoCopyTxnStore.removeTxn(txnPersistence, expected.flowKey, expected.sourceId, expected.targetId, expected.revision);
        if (txn == null) return false;

        PickedMediaFileStore.discardTxn(this, PickedMediaFileStore.MediaKind.VIDEO, txn.tag);
        if (deleteCopiedFile && !TextUtils.isEmpty(txn.copiedPath)) {
            PickedMediaFileStore.deleteIfInImports(this, new File(txn.copiedPath), PickedMediaFileStore.MediaKind.VIDEO);
        }
        Uri targetUri = Uri.parse(txn.targetPath);
        // The grant record and the URI permission are changed under the picker's shared lock, the
        // same lock startAlbumImport and completeVideoImport take around their grant steps.
        synchronized (StandardPhotoPicker.getGrantLock()) {
            boolean grantRemoved = StandardPhotoPicker.removeGrantIfMatches(this, txn.sourcePath, targetUri);
            // ready is set on transactions created by startAlbumImport; releaseGrantIfUnused is
            // called only for those.
            if (txn.ready) StandardPhotoPicker.releaseGrantIfUnused(this, targetUri);
            if (!grantRemoved) {
                LOG.w(LOG_TAG, "相册视频已取消，但临时授权记录将在过期清理时重试");
            }
        }
        // Matched by sourceId because expected is a copy, and pendingTxn may be a separately
        // loaded object for the same transaction.
        if (pendingTxn != null && TextUtils.equals(pendingTxn.sourceId, txn.sourceId)) {
            pendingTxn = null;
        }
        return true;
    }

    /**
     * Outcome when markCopied was refused: no toast, it only hides the loader and allows another
     * import.
     */
    private void onImportCancelled() {
        hideProgressSafely();
        isImporting = false;
    }

    /**
     * 抽出拍摄时间、纬度、经度及地址元数据（拍摄时间带兜底机制）
     */
    private String[] resolveVideoMeta(Uri uri, @Nullable File copiedFile) {
        // Each value starts null and stays null if the metadata lacks it; only the take time is
        // sure to be non-null on return.
        String takeTime = null;
        String latitude = null;
        String longitude = null;
        String address = null;

        String filePath = copiedFile == null ? null : copiedFile.getAbsolutePath();
        // The retriever may come from the picked URI or from the copy; the finally block releases
        // whichever one was opened.
        MediaMetadataRetriever retriever = openMetadataRetriever(uri, copiedFile);
        if (retriever != null) {
            try {
                takeTime = resolveCaptureTime(retriever, filePath);

                // 提取经纬度
                String locationValue = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_LOCATION);
                if (!TextUtils.isEmpty(locationValue)) {
                    LOG.d(LOG_TAG, "视频元数据地理位置: " + locationValue);
                    // The location tag is ISO 6709 text; a malformed string yields null and leaves
                    // all three location values null.
                    double[] coordinates = parseIso6709Location(locationValue);
                    if (coordinates != null && coordinates.length == 2) {
                        latitude = String.valueOf(coordinates[0]);
                        longitude = String.valueOf(coordinates[1]);
                        address = resolveAddress(coordinates[0], coordinates[1]);
                        LOG.d(LOG_TAG, "解析得到经纬度: " + latitude + ", " + longitude + ", 地址: " + address);
                    }
                } else {
                    LOG.d(LOG_TAG, "视频元数据中没有地理位置信息");
                }
            } catch (Exception e) {
                LOG.e(LOG_TAG, "提取视频元数据失败", e);
            } finally {
                try {
                    retriever.release();
                } catch (Exception e) {
                    LOG.e(LOG_TAG, "释放MediaMetadataRetriever失败", e);
                }
            }
        }

        // 拍摄时间兜底
        if (TextUtils.isEmpty(takeTime)) {
            // Reached only when no retriever could be opened or a read threw before
            // resolveCaptureTime returned, since that method already falls back to the
            // modification time and then the current time.
            takeTime = fallbackCaptureTime(copiedFile);
        }
        return new String[]{takeTime, latitude, longitude, address};
    }

    /**
     * 解析拍摄时间（毫秒级时间戳），未知时回退到文件修改时间或当前时间。
     */
    private String resolveCaptureTime(MediaMetadataRetriever retriever, @Nullable String copiedPath) {
        // 尝试从视频元数据读取拍摄时间。
        try {
            // A date tag that none of the known patterns parses is treated like a missing one.
            String dateMeta = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DATE);
            if (!TextUtils.isEmpty(dateMeta)) {
                LOG.d(LOG_TAG, "视频元数据拍摄时间: " + dateMeta);
                // 解析日期时间格式：20210120T094138.000Z 或 2021-01-20T09:41:38.000Z
                long timestamp = parseCaptureTime(dateMeta);
                if (timestamp > 0) {
                    return String.valueOf(timestamp);
                }
            }
        } catch (Exception e) {
            LOG.e(LOG_TAG, "从元数据读取拍摄时间失败", e);
        }

        // 尝试从文件修改时间读取。
        if (!TextUtils.isEmpty(copiedPath)) {
            // Second choice: the copy's modification time, used only when it is positive.
            try {
                File copiedFile = new File(copiedPath);
                if (copiedFile.exists()) {
                    long lastModified = copiedFile.lastModified();
                    if (lastModified > 0) {
                        LOG.d(LOG_TAG, "使用视频文件修改时间: " + lastModified);
                        return String.valueOf(lastModified);
                    }
                }
            } catch (Exception e) {
                LOG.e(LOG_TAG, "读取文件修改时间失败", e);
            }
        }

        // 都没有就使用当前时间。
        long currentTime = System.currentTimeMillis();
        LOG.d(LOG_TAG, "使用当前时间作为拍摄时间: " + currentTime);
        return String.valueOf(currentTime);
    }

    /**
     * 解析日期时间字符串为毫秒时间戳。
     * 支持格式:
     * - 20210120T094138.000Z
     * - 2021-01-20T09:41:38.000Z
     * - 2021-01-20 09:41:38
     */
    private static long parseCaptureTime(String dateStr) {
        // Returns a millisecond timestamp, or -1 for empty or unparseable text, which
        // resolveCaptureTime treats as unknown.
        if (TextUtils.isEmpty(dateStr)) {
            return -1;
        }

        try {
            // 尝试多种日期格式。
            String[] patterns = {
                    "yyyyMMdd'T'HHmmss.SSS'Z'",
                    "yyyyMMdd'T'HHmmss'Z'",
                    "yyyy-MM-dd'T'HH:mm:ss'Z'",
                    "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
                    "yyyy-MM-dd HH:mm:ss",
                    "yyyy/MM/dd HH:mm:ss"
            };

            // Patterns are tried in order and the first that parses wins. Those quoting Z are read
            // as UTC; the dashed and slashed forms without Z are read in the device time zone.
            for (String pattern : patterns) {
                try {
                    // 使用 Locale.US，避免固定格式受系统语言影响。
                    SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
                    // 如果包含Z，使用UTC时区
                    if (pattern.contains("'Z'")) {
                        format.setTimeZone(TimeZone.getTimeZone("UTC"));
                    }
                    java.util.Date date = format.parse(dateStr);
                    if (date != null) {
                        return date.getTime();
                    }
                } catch (Exception ignored) {
                    // 尝试下一个格式。
                }
            }
        } catch (Exception e) {
            LOG.e(LOG_TAG, "解析日期时间失败: " + dateStr, e);
        }
        return -1;
    }

    /**
     * 优先用原 URI 打开元数据，失败时改用导入后的文件。
     */
    @Nullable
    private MediaMetadataRetriever openMetadataRetriever(@Nullable Uri sourceUri, @Nullable File copiedFile) {
        // Tries the picked URI first, then the copied file; a retriever whose setDataSource failed
        // is released before moving on. Returns null if neither works, and the caller must release
        // a returned retriever.
        if (sourceUri != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(this, sourceUri);
                return retriever;
            } catch (Exception e) {
                LOG.e(LOG_TAG, "原 URI 元数据读取失败，尝试导入文件", e);
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        if (copiedFile != null && copiedFile.isFile()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                retriever.setDataSource(copiedFile.getAbsolutePath());
                return retriever;
            } catch (Exception e) {
                LOG.e(LOG_TAG, "导入文件元数据读取失败", e);
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        return null;
    }

    /**
     * Same fallback order as the tail of resolveCaptureTime, applied to the copied file itself.
     */
    @NonNull
    private String fallbackCaptureTime(@Nullable File copiedFile) {
        if (copiedFile != null && copiedFile.isFile()) {
            long lastModified = copiedFile.lastModified();
            if (lastModified > 0) {
                LOG.d(LOG_TAG, "使用导入文件修改时间作为拍摄时间: " + lastModified);
                return String.valueOf(lastModified);
            }
        }
        long now = System.currentTimeMillis();
        LOG.d(LOG_TAG, "使用当前时间作为拍摄时间: " + now);
        return String.valueOf(now);
    }

    /**
     * Runs on the main thread after a successful import. If the page is finishing, only a copy
     * without a transaction is deleted; a transaction's copy stays for the next launch. A
     * transaction that no longer matches its stored revision is dropped silently.
     */
    private void onImportReady(@Nullable PickedVideoCopyTxnStore.Txn txn, File copiedFile, boolean needCompress, String takeTime, String latitude, String longitude, String address) {
        hideProgressSafely();
        isImporting = false;
        if (isFinishing() || isDestroyed()) {
            if (txn == null) PickedMediaFileStore.deleteIfInImports(this, copiedFile, PickedMediaFileStore.MediaKind.VIDEO);
            return;
        }
        if (txn != null && !PickedVideoCopyTxnStore.matchesTxn(txnPersistence, txn.flowKey, txn.sourceId, txn.targetId, txn.revision)) return;
        // Reloaded so pendingTxn reflects what storage now holds, including the copied state
        // written by markCopied, before the result leaves.
        if (txn != null) pendingTxn = PickedVideoCopyTxnStore.loadTxn(txnPersistence, txn.flowKey);
        finishWithAlbumResult(Uri.fromFile(copiedFile), copiedFile.getAbsolutePath(), needCompress, takeTime, latitude, longitude, address, txn);
    }

    /**
     * 返回导入结果（设置 resultCode 并结束页面）。
     * 元数据为 null 表示无法获取，会被原样传回上游
     */
    private void finishWithAlbumResult(Uri uri, String path, boolean needCompress, @Nullable String takeTime, @Nullable String latitude, @Nullable String longitude, @Nullable String address, @Nullable PickedVideoCopyTxnStore.Txn txn) {
        LOG.d(LOG_TAG, "返回相册视频结果: uri=" + uri + ", path=" + path + ", needCompress=" + needCompress + ", takeTime=" + takeTime + ", latitude=" + latitude + ", longitude=" + longitude + ", address=" + address);

        // Both the path and the URI point at the private copy made by processImportedVideo, not at
        // the picked gallery URI.
        Intent resultIntent = new Intent();
        resultIntent.putExtra(RESULT_VIDEO_PATH, path);
        resultIntent.putExtra(RESULT_VIDEO_URI, uri.toString());
        resultIntent.putExtra(RESULT_NEED_COMPRESS, needCompress);
        resultIntent.putExtra(RESULT_IS_FROM_ALBUM, true);
        // 水印地址：优先使用从相册视频解析出的地址，取不到再兜底用定位地址
        resultIntent.putExtra(RESULT_WATERMARK_ADDRESS, TextUtils.isEmpty(address) ? watermarkAddress : address);
        // takeTime is a millisecond string from resolveVideoMeta; formatTimestamp turns it into
        // local time with a UTC offset label.
        resultIntent.putExtra(RESULT_TAKE_TIME, formatTimestamp(takeTime));
        resultIntent.putExtra(RESULT_LATITUDE, latitude);
        resultIntent.putExtra(RESULT_LONGITUDE, longitude);
        // 透传订单元数据
        resultIntent.putExtra(EXTRA_ORDER_ID, orderId);
        resultIntent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        resultIntent.putExtra(EXTRA_ACTION_ID, actionId);
        resultIntent.putExtra(EXTRA_LABEL_ID, labelId);
        // The ids let the caller call completeVideoImport after it has taken the file; an import
        // without a transaction attaches neither.
        if (txn != null) {
            resultIntent.putExtra(RESULT_VIDEO_IMPORT_FLOW_ID, txn.flowKey);
            resultIntent.putExtra(RESULT_VIDEO_IMPORT_TXN_ID, txn.sourceId);
        }
        setResult(Activity.RESULT_OK, resultIntent);
        finish();
    }

    /**
     * Called by the receiving side with the two ids from the result. Missing ids mean there is
     * nothing to hand over, and that counts as success. Otherwise the copied transaction is
     * consumed from storage and its saved grant is removed under the picker lock. False means no
     * copied transaction matched.
     */
    public static boolean completeVideoImport(@NonNull Context context, @Nullable String flowKey, @Nullable String txnId) {
        if (TextUtils.isEmpty(flowKey) || TextUtils.isEmpty(txnId)) return true;
        PickedVideoCopyTxnStore.Txn txn = PickedVideoCopyTxnStore.consumeCopiedTxn(PickedVideoCopyTxnStore.createPersistence(context), flowKey, txnId);
        if (txn == null) return false;
        Uri targetUri = Uri.parse(txn.targetPath);
        synchronized (StandardPhotoPicker.getGrantLock()) {
            boolean grantRemoved = StandardPhotoPicker.removeGrantIfMatches(context, txn.sourcePath, targetUri);
            if (txn.ready) StandardPhotoPicker.releaseGrantIfUnused(context, targetUri);
            if (!grantRemoved) {
                LOG.w(LOG_TAG, "相册视频交接完成，但临时授权记录将在过期清理时重试");
            }
        }
        return true;
    }

    /**
     * Wraps hideProgressDialog because import outcomes can arrive after the window is gone.
     */
    private void hideProgressSafely() {
        try {
            hideProgressDialog();
        } catch (Exception ignored) {
            // Activity 可能已销毁，忽略
        }
    }

    private void initPermissionLists() {
        requiredPermissions = new ArrayList<>();
        requiredPermissions.add(Manifest.permission.CAMERA);
        // Storage write permission is required only below Android 10; from Q on, only the camera
        // is required.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            requiredPermissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        optionalPermissions = new ArrayList<>();
        optionalPermissions.add(Manifest.permission.RECORD_AUDIO);

        LOG.d(LOG_TAG, "初始化权限 - 必需权限: " + requiredPermissions.toString() + ", 可选权限: " + optionalPermissions.toString());
    }

    /**
     * Does nothing while a live thread exists; otherwise builds a new camera thread and handler.
     * Callers that rebuild must pass the handler to cameraPreview, as ensureBackgroundReady and
     * resetRecordingState do.
     */
    private void startBackgroundThread() {
        if (backgroundThread != null && backgroundThread.isAlive()) {
            return;
        }
        LOG.d(LOG_TAG, "启动后台线程");
        backgroundThread = new HandlerThread("CameraBackground");
        backgroundThread.start();
        backgroundHandler = new Handler(backgroundThread.getLooper());
    }

    private void requestCameraPermissions() {
        if (requestingPermissions) {
            LOG.d(LOG_TAG, "已有权限请求进行中，跳过重复请求");
            return;
        }
        // Set before the dialog so the onResume that follows it skips the permission branch until
        // a callback clears the flag.
        requestingPermissions = true;

        ZPermission.create(this)
                .setPermissions(requiredPermissions.toArray(new String[0]))
                .setGrantedCallback(this::onCameraPermissionsGranted)
                .setDeniedCallback(this::onCameraPermissionsDenied)
                .execute();
    }

    /**
     * The microphone is requested only after the camera grant; either answer continues to
     * resumeAfterPermissions.
     */
    private void requestAudioPermission() {
        ZPermission.create(this)
                .setPermissions(optionalPermissions.toArray(new String[0]))
                .setGrantedCallback(this::onRecordAudioGranted)
                .setDeniedCallback(this::onRecordAudioDenied)
                .execute();
    }


    /**
     * Re-read on each resume so a grant changed in system settings is picked up.
     */
    private void refreshAudioPermission() {
        audioPermissionGranted = ZPermission.hasPermissions(this, Manifest.permission.RECORD_AUDIO);
        LOG.d(LOG_TAG, "更新麦克风权限状态: " + (audioPermissionGranted ? "已授予" : "未授予"));
    }

    /**
     * True only when every entry of requiredPermissions is granted at this moment.
     */
    private boolean hasRequiredPermissions() {
        for (String permission : requiredPermissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    // ===================== 相机后台线程操作 =====================

    private void openCamera() {
        // onPause stops the camera thread, so a resume usually rebuilds it here before the preview
        // is resumed.
        if (!ensureBackgroundReady()) {
            ToastUtils.showLong(getString(R.string.video_thread_not_ready));
            return;
        }

        // 显示loading
        showProgressDialog(getString(R.string.video_camera_loading));

        // The loading dialog stays up until onPreviewStarted hides it.
        backgroundHandler.post(() -> {
            cameraPreview.resume();
        });
    }
    /**
     * 确保后台线程 + Handler 已就绪（线程不存在时自动重建并绑定到预览）。
     *
     * @return true 表示后台线程已就绪，false 表示重建失败
     */
    private boolean ensureBackgroundReady() {
        // Rebuilds when the handler or the thread is missing or the thread is dead, for instance
        // after onPause stopped it; the new handler is bound to the preview so camera work lands
        // on it.
        if (backgroundHandler == null || backgroundThread == null || !backgroundThread.isAlive()) {
            startBackgroundThread();
            if (backgroundHandler != null) {
                cameraPreview.setBackgroundHandler(backgroundHandler);
            }
        }
        return backgroundHandler != null;
    }

    /**
     * Unlike stopBackgroundThread, quit drops queued messages, and the fields are cleared at once
     * without waiting for the thread.
     */
    private void forceStopBackground() {
        LOG.w(LOG_TAG, "强制停止后台线程");

        if (backgroundThread != null) {
            try {
                backgroundThread.quit();
            } catch (Exception e) {
                LOG.e(LOG_TAG, "强制停止后台线程失败", e);
            }
            backgroundThread = null;
            backgroundHandler = null;
        }
    }

    private void stopBackgroundThread() {
        LOG.d(LOG_TAG, "停止后台线程");
        if (backgroundThread != null) {
            // quitSafely lets messages already due finish. The join waits at most 500 ms, and the
            // fields are cleared after the wait whether or not the thread has ended; only an
            // interrupt leaves them set.
            backgroundThread.quitSafely();
            try {
                backgroundThread.join(500);
                backgroundThread = null;
                backgroundHandler = null;
                LOG.d(LOG_TAG, "后台线程已停止");
            } catch (InterruptedException e) {
                LOG.d(LOG_TAG, "停止后台线程时被中断", e);
            }
        }
    }

    private void startRecording() {
        LOG.d(LOG_TAG, "开始录制视频");

        // 防止启动录制期间用户多次点击导致重复启动
        if (startingRecording) {
            LOG.d(LOG_TAG, "正在启动录制中，忽略重复点击");
            return;
        }
        if (!ensureBackgroundReady()) {
            ToastUtils.showLong(getString(R.string.video_thread_not_ready_record));
            return;
        }
        // Set only after the thread check passes, so a failed check doesn't leave later taps
        // blocked.
        startingRecording = true;

        // 生成文件名
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault());
        // The file name is VIDEO_ followed by the tap's local date and time to the second, plus
        // .mp4.
        String timestamp = sdf.format(new Date());
        String fileName = "VIDEO_" + timestamp + ".mp4";

        // 记录录制起始时间（用户点击时刻）
        final long capturedStartMs = System.currentTimeMillis();

        // 在后台线程启动录制
        backgroundHandler.post(() -> startRecordingOnBackground(fileName, capturedStartMs));
    }

    /**
     * Main-thread stop request from a tap or the 60-second tick; it acts only while RECORDING.
     */
    private void stopRecording() {
        LOG.d(LOG_TAG, "停止录制视频");

        if (recordState != STATE_RECORDING) return;

        // 不足下限时长，拦截停止操作
        if (elapsedSeconds < MIN_RECORD_SECONDS) {
            // Under the 5-second minimum the stop is refused and recording continues with the tick
            // still running.
            ToastUtils.showShort(getString(R.string.video_min_duration_limit));
            return;
        }

        // 确保后台线程可用
        if (!ensureBackgroundReady()) {
            // Reached only if a new thread can't be built; the UI resets to IDLE without any stop
            // reaching the camera.
            LOG.d(LOG_TAG, "后台线程不存在，直接复位录制状态");
            stopTimer();
            setRecordUiState(STATE_IDLE);
            return;
        }

        // 立即转入停止中状态。
        recordState = STATE_STOPPING;
        // The state switches before the camera stop is posted, so a second tap in this window goes
        // to finishWithResult rather than stopping again.
        stopTimer();
        setRecordUiState(STATE_STOPPING);

        // 在后台线程停止录制
        backgroundHandler.post(() -> stopRecordingOnBackground());
    }

    /**
     * Camera-thread side of a start: the monotonic start is sampled here, then the success flag
     * and both start times are posted to onRecordStarted. The current watermarkAddress is passed
     * in, so an address resolved after this point does not reach the clip.
     */
    private void startRecordingOnBackground(String fileName, long captureTimeMillis) {
        // 记录 SystemClock 起始时刻（单调时钟，切后台也准）
        final long startElapsedMs = SystemClock.elapsedRealtime();
        // 调用相机开始录制
        final boolean success = cameraPreview.startRecordingInternal(fileName, watermarkAddress, captureTimeMillis);

        // 切回主线程更新状态和 UI
        mainHandler.post(() -> onRecordStarted(success, startElapsedMs, captureTimeMillis));
    }

    /**
     * The camera reports the saved file through onRecordingFinished.
     */
    private void stopRecordingOnBackground() {
        cameraPreview.stopRecording();
    }

    /**
     * Resets the counter and runs the first tick at once, which shows 0 seconds.
     */
    private void startTimer() {
        LOG.d(LOG_TAG, "启动录制计时器，起始时间: " + recordStartElapsedMs);
        elapsedSeconds = 0;
        mainHandler.post(recordTimerTask);
    }

    /**
     * Removing the task ends the tick loop; elapsedSeconds keeps its last value.
     */
    private void stopTimer() {
        LOG.d(LOG_TAG, "停止录制计时器");
        mainHandler.removeCallbacks(recordTimerTask);
    }

    /**
     * Runs on the camera thread; finish is posted back to the main thread after the cancel.
     */
    private void releaseAndFinish() {
        // 用户已主动放弃录制，不再关心录制成功与否，直接废弃即可。
        cameraPreview.cancelRecording();
        mainHandler.post(this::finish);
    }

    /**
     * 更新 UI 显示与按钮状态（主线程）。
     *
     * <p>UI更新逻辑：
     * - 初始化：显示录制按钮（go_recording_bg + go_recording 图标），隐藏时间文字和进度按钮，进度清零。
     * - 录制中：显示时间文字（红色背景）和进度按钮，隐藏录制按钮。
     * - 停止录制后：显示时间文字（蓝色背景）和确认按钮（停止图标），隐藏进度按钮。用户点击确认按钮后返回</p>
     *
     * @param state 录制状态常量
     */
    private void setRecordUiState(int state) {
        // recordState is assigned here too, so callers that only call this method also move the
        // state machine.
        recordState = state;
        switch (state) {
            case STATE_IDLE:
                // 初始化。
                recordingTimeText.setVisibility(View.GONE);
                recordIconButton.setVisibility(View.VISIBLE);
                recordIconButton.setBackgroundResource(R.drawable.go_recording_bg);
                recordIconButton.setImageResource(R.drawable.go_recording);
                recordProgressButton.setVisibility(View.GONE);
                // 每次重新录制时重置进度数据，避免使用上一次录制的旧进度。
                recordProgressButton.setProgress(0);
                break;

            case STATE_RECORDING:
                // 录制中。
                recordingTimeText.setVisibility(View.VISIBLE);
                recordingTimeText.setBackgroundResource(R.drawable.bg_recording_status_red);
                recordIconButton.setVisibility(View.GONE);
                recordProgressButton.setVisibility(View.VISIBLE);
                break;

            case STATE_STOPPING:
                // 停止中 / 等待确认。
                recordingTimeText.setVisibility(View.VISIBLE);
                recordingTimeText.setBackgroundResource(R.drawable.bg_recording_status_blue);

                recordIconButton.setVisibility(View.VISIBLE);
                // 清空图标，只显示停止背景。
                recordIconButton.setImageResource(0);
                // In STOPPING the icon button becomes the confirm button: its image is cleared and
                // the stop background is shown.
                recordIconButton.setBackgroundResource(R.drawable.stop_recording);
                recordProgressButton.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Main-thread follow-up from onResume. A long-enough clip whose finish callback hasn't arrived
     * gets one 500 ms grace period; after that, finishInterruptedRecording decides with whatever
     * path has arrived.
     */
    private void resumeAfterBackground() {
        LOG.d(LOG_TAG, "处理被后台中断的录制，录制时长: " + durationBeforeInterrupt
                + "秒，文件: " + recordedFilePath + ", 回调已收到: " + recordStopReceived);

        // 录制时长足够但停止回调尚未到达时，稍后再处理
        if (durationBeforeInterrupt >= MIN_RECORD_SECONDS && !recordStopReceived) {
            LOG.d(LOG_TAG, "等待录制停止回调...");
            mainHandler.postDelayed(this::finishInterruptedRecording, 500);
            return;
        }

        finishInterruptedRecording();
    }

    private void finishInterruptedRecording() {
        LOG.d(LOG_TAG, "实际处理被后台中断的录制，文件: " + recordedFilePath);
        interruptedByBackground = false;

        // Returning the clip needs both a file and at least 5 recorded seconds; anything else
        // restarts the camera in IDLE.
        if (recordedFilePath != null && durationBeforeInterrupt >= MIN_RECORD_SECONDS) {
            // 录制时长足够，自动确认上传
            LOG.d(LOG_TAG, "录制时长足够，自动确认上传");
            finishWithResult();
        } else {
            // 时长不足或无文件，重置状态
            LOG.d(LOG_TAG, "录制时长不足或无文件，重置状态");
            resetRecordingState();
        }
    }

    /**
     * Builds the OK result for a recorded clip from the stored path, location fields and start
     * time. It is reached from the finish callback, a tap in STOPPING, or an interrupted
     * recording.
     */
    private void finishWithResult() {
        LOG.d(LOG_TAG, "确认录制完成，文件路径: " + recordedFilePath);

        if (recordedFilePath != null) {
            Intent resultIntent = new Intent();
            resultIntent.putExtra(RESULT_VIDEO_PATH, recordedFilePath);
            resultIntent.putExtra(RESULT_NEED_COMPRESS, false);
            resultIntent.putExtra(RESULT_IS_FROM_ALBUM, false);
            resultIntent.putExtra(RESULT_WATERMARK_ADDRESS, watermarkAddress);
            // The take time is the tap time captured in startRecording, not the moment the camera
            // began recording.
            resultIntent.putExtra(RESULT_TAKE_TIME, formatCaptureTime(recordStartWallMs)); // 录制起始时间
            resultIntent.putExtra(RESULT_LATITUDE, String.valueOf(latitude));
            resultIntent.putExtra(RESULT_LONGITUDE, String.valueOf(longitude));
            // 透传订单元数据
            resultIntent.putExtra(EXTRA_ORDER_ID, orderId);
            resultIntent.putExtra(EXTRA_CATEGORY_ID, categoryId);
            resultIntent.putExtra(EXTRA_ACTION_ID, actionId);
            resultIntent.putExtra(EXTRA_LABEL_ID, labelId);
            setResult(Activity.RESULT_OK, resultIntent);
            ToastUtils.showShort(getString(R.string.video_saved));
            finish();
        } else {
            // On this branch the page stays open; the user can still close it.
            setResult(Activity.RESULT_CANCELED);
            ToastUtils.showShort(getString(R.string.video_save_failed));
        }
    }

    /**
     * Called from onCreate to resume a gallery import left unfinished by an earlier page. It loads
     * the stored transaction for this order step and moves it to this instance's ids. If the
     * earlier copy file is gone, it starts a fresh copy attempt, then re-runs the import pipeline
     * on the stored URI.
     */
    private void restorePendingImport() {
        if (TextUtils.isEmpty(orderKey)) return;
        PickedVideoCopyTxnStore.Txn txn = PickedVideoCopyTxnStore.loadTxn(txnPersistence, orderKey);
        if (txn == null) return;
        // advanceEditing returns null when the move is refused, and the import is then not
        // resumed.
        txn = PickedVideoCopyTxnStore.advanceEditing(txnPersistence, txn.flowKey, txn.sourceId, importFlowId, APP_SESSION_ID);
        if (txn == null) {
            LOG.e(LOG_TAG, "恢复相册视频复制事务失败");
            return;
        }
        Uri uri = Uri.parse(txn.targetPath);
        File copied = TextUtils.isEmpty(txn.copiedPath) ? null : new File(txn.copiedPath);
        // A missing copy means the copy didn't finish: the old tag files are discarded and a fresh
        // attempt with a new tag is written, conditioned on the revision just read.
        if (copied == null || !copied.isFile()) {
            PickedMediaFileStore.discardTxn(this, PickedMediaFileStore.MediaKind.VIDEO, txn.tag);
            PickedVideoCopyTxnStore.Txn nextTxn = PickedVideoCopyTxnStore.copyTxn(txn);
            nextTxn.state = "copying";
            nextTxn.tag = UUID.randomUUID().toString();
            nextTxn.copiedPath = null;
            if (!PickedVideoCopyTxnStore.touchTxn(txnPersistence, txn.flowKey, txn.sourceId, txn.targetId, txn.revision, nextTxn)) {
                LOG.e(LOG_TAG, "恢复相册视频复制 attempt 失败");
                return;
            }
            txn = nextTxn;
        }
        pendingTxn = txn;
        // The stored URI is reused; its access grant was saved when the import began.
        copyVideoFromAlbum(uri);
    }

    /**
     * Starts a tracked gallery import. Under the picker lock it takes the URI permission and saves
     * it under a new anchor id. It then inserts a revision-1 transaction linking that anchor, the
     * URI, this order key and this instance. Any failure undoes the grant and returns false.
     */
    private boolean startAlbumImport(@NonNull Uri sourceUri) {
        String anchorId = UUID.randomUUID().toString();
        synchronized (StandardPhotoPicker.getGrantLock()) {
            if (!StandardPhotoPicker.takeGrant(this, sourceUri)) return false;
            if (!StandardPhotoPicker.saveGrant(this, anchorId, sourceUri)) {
                StandardPhotoPicker.releaseGrantIfUnused(this, sourceUri);
                return false;
            }
        }
        PickedVideoCopyTxnStore.Txn txn = new PickedVideoCopyTxnStore.Txn();
        txn.flowKey = orderKey;
        txn.sourceId = UUID.randomUUID().toString();
        txn.targetId = importFlowId;
        txn.editId = APP_SESSION_ID;
        // Revision 1 is the starting point for the revision checks made by markCopied, touchTxn,
        // matchesTxn and removeTxn.
        txn.revision = 1;
        txn.sourcePath = anchorId;
        txn.targetPath = sourceUri.toString();
        txn.ready = true;
        txn.state = "copying";
        txn.tag = UUID.randomUUID().toString();
        // If the record can't be stored, the grant taken above is undone so it isn't left behind
        // without a transaction.
        if (!PickedVideoCopyTxnStore.insertTxn(txnPersistence, txn)) {
            synchronized (StandardPhotoPicker.getGrantLock()) {
                StandardPhotoPicker.removeGrantIfMatches(this, anchorId, sourceUri);
                StandardPhotoPicker.releaseGrantIfUnused(this, sourceUri);
            }
            return false;
        }
        pendingTxn = txn;
        copyVideoFromAlbum(sourceUri);
        return true;
    }

    /**
     * Shows the loader, then hands a snapshot of pendingTxn to the executor; the worker checks
     * against this copy, so later changes to pendingTxn don't affect its checks.
     */
    private void copyVideoFromAlbum(Uri sourceUri) {
        LOG.d(LOG_TAG, "选中视频: " + sourceUri);

        isImporting = true;
        showCameraLoading();

        PickedVideoCopyTxnStore.Txn expected = PickedVideoCopyTxnStore.copyTxn(pendingTxn);
        copyExecutor.execute(() -> processImportedVideo(expected, sourceUri));
    }

    /**
     * When the page is gone the outcome is skipped, but isImporting is still cleared.
     */
    private void runIfAlive(Runnable task) {
        if (!isFinishing() && !isDestroyed()) {
            task.run();
        } else {
            isImporting = false;
        }
    }

    /**
     * 切到主线程执行任务；页面已结束时只复位导入状态。
     */
    private void postIfAlive(@NonNull Runnable task) {
        // Worker outcomes come back through here so their UI work runs on the main thread.
        runOnUiThread(() -> runIfAlive(task));
    }

    private void switchCamera() {
        // 点击翻转摄像头按钮。
        SATracker.click().objModule(SA_OBJ_MODULE).objType(OBJ_TYPE_URL).category("视频拍摄页")
                .label("镜头翻转按钮")
                .action("click").track(switchCameraButton);

        // Switching lenses is refused only while RECORDING; IDLE and STOPPING allow it.
        if (recordState == STATE_RECORDING) {
            ToastUtils.showShort(getString(R.string.video_recording_in_progress));
            return;
        }

        if (cameraPreview != null) {
            cameraPreview.switchCamera();
        }
    }

    /**
     * Requests one fresh fix without using the last known location. On success the coordinates are
     * stored and a separate thread geocodes the address, since Geocoder lookups block.
     */
    private void startLocationFetch() {
        locationFetcher = new LocationFetcher.Builder()
                .setContext(this)
                .setUseLastKnownLocation(false)
                .setLevel(0)
                .setMode(0)
                .setListener(new LocationFetcher.RequestLocationListener() {
                    @Override
                    public void onSuccess(LocationResultData data) {
                        latitude = data.lat;
                        longitude = data.lng;
                        LOG.d(LOG_TAG, "定位成功: " + latitude + ", " + longitude);
                        addressThread = new Thread(this::resolveAddressAndLog);
                        addressThread.start();
                    }

                    @Override
                    public void onFail(int code) {
                        LOG.d(LOG_TAG, "定位失败: " + code);
                    }

                    @Override
                    public boolean startActivityForResult(Intent intent, int requestCode) {
                        return false;
                    }

                    // Runs off the main thread; watermarkAddress is replaced by the result, which
                    // may be null.
                    private void resolveAddressAndLog() {
                        if (Thread.currentThread().isInterrupted()) return;
                        watermarkAddress = resolveAddress(latitude, longitude);
                        LOG.d(LOG_TAG, "地址解析结果: " + watermarkAddress);
                    }
                })
                .build();
        locationFetcher.requestByMode();
    }

    /**
     * Returns the first non-empty address line of the top geocoder match, else "country locality"
     * when both exist, else null. The pair 0,0 and out-of-range values return null without a
     * lookup, and any exception from Geocoder also gives null.
     */
    private String resolveAddress(double latitude, double longitude) {
        if (latitude == 0 && longitude == 0) return null;
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) return null;

        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses != null && !addresses.isEmpty()) {
                Address addr = addresses.get(0);
                // 遍历查找地址行
                String address = null;
                // Line indexes run from 0 to getMaxAddressLineIndex inclusive; when that is -1
                // there are no lines and the loop is skipped.
                for (int i = 0; i <= addr.getMaxAddressLineIndex(); i++) {
                    String line = addr.getAddressLine(i);
                    if (!TextUtils.isEmpty(line)) {
                        address = line;
                        break;
                    }
                }

                if (!TextUtils.isEmpty(address)) {
                    return address;
                }

                String country = addr.getCountryName();
                String locality = addr.getLocality();

                if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(locality)) {
                    return country + " " + locality;
                }
            }
        } catch (Exception e) {
            LOG.e(LOG_TAG, "地址解析异常", e);
        }
        return null;
    }

    /**
     * The thread is interrupted but not joined; it checks the flag only once, before its lookup.
     */
    private void interruptAddressThread() {
        if (addressThread != null) {
            addressThread.interrupt();
            addressThread = null;
        }
    }

    /**
     * 将毫秒时间戳格式化为「yyyy-MM-dd HH:mm:ss + 时区」展示字符串。
     */
    private String formatCaptureTime(long timeMs) {
        // Local time in the default locale, followed by a label from getTimeZoneLabel such as
        // UTC+8.
        String formattedTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date(timeMs));
        return formattedTime + " " + getTimeZoneLabel();
    }

    /**
     * Empty input falls back to the current time, a numeric string is formatted, and anything else
     * is returned unchanged.
     */
    private String formatTimestamp(@Nullable String timestamp) {
        if (TextUtils.isEmpty(timestamp)) {
            return formatCaptureTime(System.currentTimeMillis());
        }
        try {
            return formatCaptureTime(Long.parseLong(timestamp));
        } catch (NumberFormatException e) {
            LOG.e(LOG_TAG, "解析时间戳失败: " + timestamp, e);
            return timestamp;
        }
    }

    /**
     * 获取时区标签（UTC+8 / UTC-5 / UTC+5:30 形式），供 formatCaptureTime 使用。
     */
    private String getTimeZoneLabel() {
        // 直接取本地时区偏移量。
        int rawOffset = TimeZone.getDefault().getRawOffset(); // 偏移量，单位毫秒
        // Example: a raw offset of 19,800,000 ms gives 330 minutes, h 5 and min 30, so UTC+5:30;
        // -16,200,000 ms gives -270, h -4, min 30, so UTC-4:30. getRawOffset excludes daylight
        // saving.
        int totalMinutes = rawOffset / 60000;
        int h = totalMinutes / 60;
        int min = Math.abs(totalMinutes % 60);
        if (min == 0) {
            return String.format(Locale.getDefault(), "UTC%+d", h);
        }
        return String.format(Locale.getDefault(), "UTC%+d:%02d", h, min);
    }

    /**
     * Splits ISO 6709 text such as +37.5090-122.3060/ at the second sign, giving latitude +37.5090
     * and longitude -122.3060; a third sign, which starts altitude, cuts the longitude off.
     * Returns null when no second sign is found, a value is out of range, or parsing throws.
     */
    private double[] parseIso6709Location(String location) {
        if (TextUtils.isEmpty(location)) return null;

        try {
            location = location.trim();
            // The trailing slash terminator is removed before scanning.
            if (location.endsWith("/")) {
                location = location.substring(0, location.length() - 1);
            }

            int splitIndex = -1;
            // Scanning starts at index 1 so the latitude's own leading sign isn't taken as the
            // split.
            for (int i = 1; i < location.length(); i++) {
                char c = location.charAt(i);
                if (c == '+' || c == '-') {
                    splitIndex = i;
                    break;
                }
            }
            if (splitIndex == -1) {
                LOG.e(LOG_TAG, "无效的ISO 6709格式: " + location);
                return null;
            }

            String latPart = location.substring(0, splitIndex);
            String lonPart = location.substring(splitIndex);

            int lonSplitIndex = -1;
            for (int i = 1; i < lonPart.length(); i++) {
                char c = lonPart.charAt(i);
                if (c == '+' || c == '-') {
                    lonSplitIndex = i;
                    break;
                }
            }
            if (lonSplitIndex != -1) {
                lonPart = lonPart.substring(0, lonSplitIndex);
            }

            double latitude = parseCoordinatePart(latPart);
            double longitude = parseCoordinatePart(lonPart);
            // The range check rejects values such as a 95-degree latitude.
            if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
                LOG.e(LOG_TAG, "坐标超出有效范围: lat=" + latitude + ", lon=" + longitude);
                return null;
            }
            return new double[]{latitude, longitude};
        } catch (Exception e) {
            LOG.e(LOG_TAG, "解析ISO 6709位置失败: " + location, e);
            return null;
        }
    }

    /**
     * Converts one signed ISO 6709 component to decimal degrees. The first character is always
     * dropped as the sign. Values with a dot are parsed directly; digit-only values of four or
     * more digits are read as degrees, minutes and seconds.
     */
    private double parseCoordinatePart(String part) {
        boolean negative = part.startsWith("-");
        String numPart = part.substring(1);

        double value;
        if (numPart.contains(".")) {
            value = Double.parseDouble(numPart);
        } else {
            int len = numPart.length();
            if (len >= 4) {
                // 度分秒格式：DDMM[SS] 或 DDDMM[SS]
                int degEnd = len >= 7 ? 3 : 2;
                int minEnd = len >= 7 ? 5 : 4;

                int degrees = Integer.parseInt(numPart.substring(0, degEnd));
                int minutes = Integer.parseInt(numPart.substring(degEnd, minEnd));
                int seconds = len >= 6 ? Integer.parseInt(numPart.substring(minEnd)) : 0;

                value = degrees + minutes / 60.0 + seconds / 3600.0;
            } else {
                value = Double.parseDouble(numPart);
            }
        }

        return negative ? -value : value;
    }

    /**
     * Example: order A:1, category c, action null and label l give order_photo_video:A_1:c::l;
     * colons inside parts become underscores, so each part adds no separators of its own.
     */
    public static String buildOrderKey(String orderId, String categoryId, String actionId, String labelId) {
        return KEY_PREFIX + sanitizeKeyPart(orderId) + ":" + sanitizeKeyPart(categoryId) + ":" + sanitizeKeyPart(actionId) + ":" + sanitizeKeyPart(labelId);
    }

    /**
     * null becomes an empty part.
     */
    public static String sanitizeKeyPart(String value) {
        if (value == null) return "";
        return value.replace(":", "_");
    }

    /**
     * 启动视频录制页（从其他 Activity）
     */
    public static void launch(Activity activity, int requestCode, String orderId, String categoryId, String actionId, String labelId) {
        // Puts in the four ids that readIntentExtras reads and starts the page for a result.
        Intent intent = new Intent(activity, VideoRecorderActivity.class);
        intent.putExtra(EXTRA_ORDER_ID, orderId);
        intent.putExtra(EXTRA_CATEGORY_ID, categoryId);
        intent.putExtra(EXTRA_ACTION_ID, actionId);
        intent.putExtra(EXTRA_LABEL_ID, labelId);
        activity.startActivityForResult(intent, requestCode);
    }

    // ===================== Activity 生命周期 =====================

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_video_record);

        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);

        // Order matters: the extras are read before the key is built, the store exists before
        // restorePendingImport, and mainHandler and the views exist before setRecordUiState or any
        // import outcome uses them.
        readIntentExtras();
        // Backs every transaction call this instance makes; completeVideoImport creates its own
        // from a context.
        txnPersistence = PickedVideoCopyTxnStore.createPersistence(this);
        orderKey = buildOrderKey(orderId, categoryId, actionId, labelId);
        initPermissionLists();

        mainHandler = new Handler(Looper.getMainLooper());

        bindViews();
        bindClickListeners();

        setRecordUiState(STATE_IDLE);

        // Runs after the views are bound because a resumed import shows the loader and posts
        // outcomes to the UI.
        restorePendingImport();

        // Location starts on each creation; a recording carries whatever watermarkAddress holds
        // when it starts, which is null until geocoding finishes.
        startLocationFetch();
        SATracker.show().objModule(SA_OBJ_MODULE).objType(OBJ_TYPE_URL).category("视频拍摄页").label("视频拍摄页").action("show").track(cameraPreview);
    }

    public static final String LOG_TAG = "VideoRecorderActivity";
    public static final long MAX_VIDEO_SIZE_BYTES = 100 * 1024 * 1024;

    /**
     * Decision order: finish an interrupted recording first, then wait out a pending permission
     * dialog, then keep the screen black after a denial, and otherwise open the camera or ask for
     * permissions.
     */
    @Override
    public void onResume() {
        super.onResume();
        LOG.d(LOG_TAG, "onResume, 是否被后台中断: " + interruptedByBackground
                + ", 正在请求权限: " + requestingPermissions + ", 权限已拒绝: " + cameraPermissionDenied);

        // 如果是被后台中断的录制，处理中断结果
        if (interruptedByBackground) {
            // The interrupted path returns before openCamera; resetRecordingState reopens the
            // camera itself when the clip is discarded, and the OK path finishes the page.
            resumeAfterBackground();
            return;
        }

        // 如果正在请求权限，跳过处理（等待权限回调）
        if (requestingPermissions) {
            LOG.d(LOG_TAG, "正在请求权限中，跳过");
            return;
        }

        // 权限已拒绝 → 显示提示并保持黑屏；无权限 → 重新申请；有权限 → 打开相机
        if (cameraPermissionDenied) {
            LOG.d(LOG_TAG, "相机权限已被拒绝，保持黑屏状态");
            ToastUtils.showLong(getString(R.string.video_permissions_required));
            return;
        }

        refreshAudioPermission();

        if (hasRequiredPermissions()) {
            openCamera();
        } else {
            requestCameraPermissions();
        }
    }

    /**
     * Stops a live recording, blocks input with a dialog and releases the camera on its thread,
     * with a 3-second timeout that force-quits the thread if the release hangs.
     */
    @Override
    public void onPause() {
        LOG.d(LOG_TAG, "onPause, 当前状态: " + recordState);

        // 如果正在录制，立即停止
        if (recordState == STATE_RECORDING) {
            // Chooses keep or discard from elapsedSeconds and marks the interruption for onResume.
            stopRecordingForBackground();
        }

        // 显示进度条防止用户交互
        showProgressDialog(getString(R.string.video_releasing_resources));

        // 停止计时器
        stopTimer();

        // 资源释放完成或超时后再移除进度条
        final Runnable pauseTimeoutRunnable = () -> onPauseReleaseTimeout();
        mainHandler.postDelayed(pauseTimeoutRunnable, 3000);

        // Without a camera thread there is nothing to release, so the timeout and dialog are
        // cleared straight away.
        if (backgroundHandler != null) {
            backgroundHandler.post(() -> releaseCameraAndCallback(pauseTimeoutRunnable));
        } else {
            mainHandler.removeCallbacks(pauseTimeoutRunnable);
            hideProgressDialog();
        }
        super.onPause();
    }

    /**
     * Stops location work, then releases the camera synchronously on its thread, blocking the main
     * thread for up to 2 s. After that it stops the thread, clears every pending main-thread task
     * and interrupts any running import.
     */
    @Override
    public void onDestroy() {
        LOG.d(LOG_TAG, "onDestroy");

        interruptAddressThread();
        if (locationFetcher != null) {
            try {
                locationFetcher.stopRequestLocation();
            } catch (SecurityException e) {
                LOG.e(LOG_TAG, "停止定位时权限被拒绝", e);
            }
            locationFetcher = null;
        }

        // 释放相机资源（在后台线程执行）
        if (backgroundHandler != null && backgroundThread != null && backgroundThread.isAlive()) {
            CountDownLatch releaseLatch = new CountDownLatch(1);
            // The latch is counted down in a finally block, so the wait ends as soon as release2
            // returns or throws.
            backgroundHandler.post(() -> releaseCameraSync(releaseLatch));
            try {
                // 等待资源释放完成，最多2秒
                boolean released = releaseLatch.await(2000, TimeUnit.MILLISECONDS);
                LOG.d(LOG_TAG, "资源释放等待结果: " + released);
            } catch (InterruptedException e) {
                LOG.e(LOG_TAG, "等待资源释放被中断", e);
            }
        }

        // 最后停止后台线程
        stopBackgroundThread();

        // Drops pending posts such as a queued finishWithResult or an import outcome.
        mainHandler.removeCallbacksAndMessages(null);
        copyExecutor.shutdownNow();
        super.onDestroy();
    }

    /**
     * The back key takes the same exit path as the close button, and the framework's default back
     * handling is not invoked.
     */
    @SuppressLint("MissingSuperCall")
    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Background counterpart of stopRecording with no minimum check: at 5 s or more the clip is
     * stopped normally and kept, and shorter clips are cancelled. The state becomes STOPPING
     * without updating the UI.
     */
    private void stopRecordingForBackground() {
        LOG.d(LOG_TAG, "强制停止录制（进入后台），当前录制时长: " + elapsedSeconds + "秒");

        if (recordState != STATE_RECORDING) {
            LOG.d(LOG_TAG, "当前不在录制状态，跳过");
            return;
        }

        // 标记被后台中断
        interruptedByBackground = true;
        // Kept separately because finishInterruptedRecording and resumeAfterBackground read this
        // snapshot, not the live counter.
        durationBeforeInterrupt = elapsedSeconds;
        // Cleared here so resumeAfterBackground can tell whether the finish callback or the
        // discard has completed.
        recordStopReceived = false; // 重置回调标志

        // 停止计时和录制
        recordState = STATE_STOPPING;
        stopTimer();

        // 在后台线程停止录制
        if (backgroundHandler != null) {
            // Example: interrupted at 7 s, the clip is kept and returned on resume; at 3 s it is
            // cancelled and the camera restarts in IDLE.
            if (elapsedSeconds >= MIN_RECORD_SECONDS) {
                LOG.d(LOG_TAG, "录制时长足够，保存视频");
                backgroundHandler.post(this::saveRecordingOnBackground);
            } else {
                LOG.d(LOG_TAG, "录制时长不足，丢弃视频");
                backgroundHandler.post(this::discardRecording);
            }
        } else {
            // 后台线程不存在，回调不会到达，直接标记完成
            recordStopReceived = true;
        }
    }

    /**
     * Runs on the camera thread; marks the stop as received right after cancelling because no
     * finish callback is waited for.
     */
    private void discardRecording() {
        cameraPreview.cancelRecording();
        recordStopReceived = true; // 放弃录制，不会再有停止回调
    }

    private void saveRecordingOnBackground() {
        cameraPreview.stopRecording();
    }

    /**
     * 重置到准备录制状态（清空进度、复位控件、重启预览）。
     *
     * <p>场景：{@link #onResume()} 检测到被后台中断时，若录制时长不足 5 秒或无有效文件，
     * 由 {@link #finishInterruptedRecording()} 调用进入此方法完成清理。</p>
     */
    private void resetRecordingState() {
        // Clears the recording fields, then restarts the camera thread and preview, because
        // onPause stopped them and onResume skipped openCamera on this path.
        LOG.d(LOG_TAG, "重置到准备录制状态");

        recordState = STATE_IDLE;
        elapsedSeconds = 0;
        durationBeforeInterrupt = 0;
        recordedFilePath = null;

        // 如果权限已被拒绝，保持黑屏状态，不重新打开相机
        if (cameraPermissionDenied) {
            LOG.d(LOG_TAG, "权限已被拒绝，保持黑屏状态");
            // 在主线程更新 UI
            mainHandler.post(this::resetRecordUi);
            return;
        }

        // 重新启动预览
        startBackgroundThread();
        // The rebuilt handler is handed to the preview before any camera work is posted.
        cameraPreview.setBackgroundHandler(backgroundHandler);

        // 显示加载界面，相机预览启动后隐藏
        showProgressDialog(getString(R.string.video_camera_loading));

        // 有权限则打开相机，否则申请权限
        if (hasRequiredPermissions()) {
            // The loader shown above stays until onPreviewStarted; if permissions are missing, the
            // request flow opens the camera instead.
            backgroundHandler.post(cameraPreview::resume);
        } else {
            requestCameraPermissions();
        }

        // 在主线程更新 UI
        mainHandler.post(this::resetRecordUiAfterStop);
    }

    /**
     * 权限被拒绝时的 UI 重置：等同于 IDLE 状态，显示开始录制按钮。
     */
    private void resetRecordUi() {
        setRecordUiState(STATE_IDLE);
    }

    /**
     * 重启预览后的 UI 重置（主线程）：等同于 IDLE 状态，显示开始录制按钮。
     */
    private void resetRecordUiAfterStop() {
        setRecordUiState(STATE_IDLE);
    }

    /**
     * Only non-cancelled gallery results continue. A tracked import is tried first; if it can't be
     * set up, the URI is copied through copyVideoFromAlbum with whatever pendingTxn currently
     * holds.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_ALBUM && resultCode != Activity.RESULT_CANCELED) {
            // selectedUri：从相册选中的视频 URI — 作用：后续复制视频文件到App私有目录
            Uri selectedUri = StandardPhotoPicker.parseSingleResult(resultCode, data);
            if (selectedUri != null && !startAlbumImport(selectedUri)) {
                copyVideoFromAlbum(selectedUri);
            }
        }
    }

    /**
     * Camera-thread release used by onDestroy; counts down in finally so the waiting main thread
     * is freed even when release2 throws.
     */
    private void releaseCameraSync(CountDownLatch latch) {
        try {
            cameraPreview.release2();
        } finally {
            latch.countDown();
        }
    }

    /**
     * Main-thread result of a start. On success, both start times are stored before the state
     * changes and the tick begins, then focus is triggered; on failure the page returns to IDLE
     * with a toast.
     */
    private void onRecordStarted(boolean success, long startElapsedMs, long startWallMs) {
        startingRecording = false;
        if (success) {
            recordStartElapsedMs = startElapsedMs;
            recordStartWallMs = startWallMs;
            setRecordUiState(STATE_RECORDING);
            startTimer(); // tick 基于 recordStartElapsedMs 计算，切后台不受滞后影响
            cameraPreview.triggerCenterFocus();
        } else {
            ToastUtils.showLong(getString(R.string.video_record_start_failed_retry));
            setRecordUiState(STATE_IDLE);
        }
    }

    /**
     * Swallows failures from the dialog; shows the same loading text as the camera loader while an
     * import runs.
     */
    private void showCameraLoading() {
        try {
            showProgressDialog(getString(R.string.video_camera_loading));
        } catch (Exception ignored) {
        }
    }

    /**
     * Example: 15 s gives progress 0.25 and a time string of 0 minutes 15 seconds; at 60 s the
     * progress reaches 1.
     */
    private void updateRecordingProgress() {
        // 计算进度
        float progress = (float) elapsedSeconds / MAX_RECORD_SECONDS;
        recordProgressButton.setProgress(progress);
        // 更新录制时间文字
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        String timeText = getString(R.string.video_recording_time, minutes, seconds);
        recordingTimeText.setText(timeText);
    }

    /**
     * Splits the final length into minutes and seconds the same way as the live counter, using the
     * ended-time string.
     */
    private void showEndedTime() {
        int minutes = elapsedSeconds / 60;
        int seconds = elapsedSeconds % 60;
        String endedTimeText = getString(R.string.video_ended_time, minutes, seconds);
        recordingTimeText.setText(endedTimeText);
    }

}
