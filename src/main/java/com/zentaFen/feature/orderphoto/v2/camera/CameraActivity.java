/*
 * Runs a guided vehicle-photo camera screen: a list of CameraMenu slots decides which shot is
 * taken, and each capture is watermarked, saved as a JPEG, tagged with GPS EXIF and copied into
 * the shared gallery. The saved paths go back to the caller in a result Intent. Each capture
 * carries an increasing token and a slot index, and a 5-second timeout records that token as timed
 * out so CameraCaptureCallbackPolicy can still route a late bitmap in onSnapshotTaken. Preview
 * start is deferred through posted Runnables: openCamera posts a start task, restartCamera polls
 * the TextureView until its surface and size hold steady for a few frames, and a released camera
 * is retried a bounded number of times. Lifecycle callbacks, surface callbacks and saved-state
 * keys keep these flags, the selected slot and the captured count consistent across pause,
 * rotation and recreation, while a doodle layer lets damage slots be annotated and re-saved into
 * the same slot.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.SurfaceTexture;
import android.location.Address;
import android.location.Geocoder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import cn.hzw.doodle.DoodleColor;
import cn.hzw.doodle.DoodleOnTouchGestureListener;
import cn.hzw.doodle.DoodleShape;
import cn.hzw.doodle.DoodleTouchDetector;
import cn.hzw.doodle.DoodleView;
import cn.hzw.doodle.IDoodleListener;
import cn.hzw.doodle.core.IDoodle;
import cn.hzw.doodle.core.IDoodleItem;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.feature.orderphoto.model.CameraMenu;
import com.zentaFen.feature.orderphoto.v2.CameraMenuHolder;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.VerticalAlertDialog;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.FileUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageUtils;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.order.photo.util.PhotoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.cordova.LOG;

/**
 * Builds on AbstractCameraActivity, which supplies cameraView, previewStarted, facing, dark and
 * the preview calls used here (initCamera, snapShot, resumePreview, releasePreview,
 * restorePreviewSurface, isCameraResumed); this subclass owns the slot list, the capture
 * bookkeeping and all screen state around them.
 */
public class CameraActivity extends AbstractCameraActivity {

    private static final String TAG = "CameraActivity";

    /**
     * Sent as the objType of every analytics event this screen tracks, so all clicks and shows are
     * grouped under one page identifier.
     */
    public static final String PHOTO_SMART_CAMERA_URL = "zentafen://native.to/order/photo/category/photoSmartCamera";

    /**
     * Read once in onCreate into maxPhotoLimit; a missing extra or 0 leaves the photo count
     * unlimited.
     */
    public static final String EXTRA_MAX_PHOTO_LIMIT = "extra_max_photo_limit";

    /**
     * 启动相机页的请求码。
     */
    public static final int REQUEST_CODE_CAMERA = 11001;

    /**
     * 返回结果中需要加水印的图片 Uri。
     */
    public static final String EXTRA_NEED_WATERMARK_PATHS = "extra_need_watermark_paths";

    /**
     * Bundle keys shared by onSaveInstanceState and restoreState; KEY_MENUS holds one Bundle per
     * CameraMenu, produced by toBundle and read back with fromBundle.
     */
    public static final String KEY_PENDING_ALBUM_MAX = "camera_pending_album_max";
    public static final String KEY_AWAITING_ALBUM = "camera_awaiting_album";
    public static final String KEY_CURRENT_SELECT = "camera_current_select";
    public static final String KEY_ALREADY_CAPTURE_NUM = "camera_already_capture_num";
    public static final String KEY_MENUS = "camera_menus";
    public static final String KEY_CURRENT_COMPLETE = "camera_current_complete";

    /** 未限制数量时相册最多可选张数 */
    public static final int DEFAULT_MAX_PHOTOS = 9;
    /**
     * CAPTURE_TIMEOUT_MS arms onCaptureTimeout, RECOVERY_DELAY_MS and MAX_RECOVERY_ATTEMPTS bound
     * the reopen retries in onCameraReleased, RETRY_DELAY_MS delays the first surface check in
     * restartCamera, and PREVIEW_WARMUP_FRAMES is the countdown checkSurfaceTask uses after a
     * surface change before it opens the camera.
     */
    public static final long CAPTURE_TIMEOUT_MS = 5000L;
    public static final long RECOVERY_DELAY_MS = 200L;
    public static final int MAX_RECOVERY_ATTEMPTS = 3;
    public static final long RETRY_DELAY_MS = 600L;
    public static final int PREVIEW_WARMUP_FRAMES = 2;

    /** 最大拍摄数量，0 表示不限制 */
    public int maxPhotoLimit = 0;
    /**
     * Set false by applyCameraLayerVisibility while the doodle layer replaces the camera controls;
     * updateMenuVisibility then hides the slot drawer.
     */
    public boolean cameraLayerVisible = true;

    /**
     * Slot of the capture in flight; -1 means none. It is fixed when the shutter is pressed, so a
     * bitmap lands in the slot it was taken for even if the user switches tabs before it arrives.
     */
    public int activeCaptureSlot = -1;
    /**
     * Copies of the active slot and token taken when the timeout fires, so a bitmap that arrives
     * late can still be matched; cleared on tab switch, camera restart, finish, or when that
     * token's callback finishes.
     */
    public int timedOutSlot = -1;
    public long timedOutToken = 0;

    /**
     * Main-looper handler used only for the capture timeout; cancelCaptureTimeout removes the same
     * Runnable instance, which is why captureTimeoutTask is a final field.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final Runnable captureTimeoutTask = this::onCaptureTimeout;
    public TextView shadeTipText;
    public FrameLayout doodleContainer;
    public DoodleView doodleView;
    /**
     * Last surface and size seen by checkSurfaceTask; null and -1 mean nothing is tracked, so the
     * next check sees a change and restarts the warm-up count.
     */
    public SurfaceTexture surfaceTexture;
    public int textureWidth = -1;
    public int textureHeight = -1;
    /**
     * recoveryAttempts counts reopen retries since the last onResume; recoveryPosted blocks a
     * second retry from being queued while one is still pending.
     */
    public int recoveryAttempts;
    public boolean recoveryPosted;
    public final Runnable recoverCameraTask = this::onCameraUnavailableRetry;
    /**
     * previewStartPending is true while startPreviewTask is queued, and cameraRestartPending while
     * the checkSurfaceTask loop runs; openCamera does nothing while either is set, so starts are
     * not stacked.
     */
    public boolean previewStartPending;
    public boolean cameraRestartPending;
    /**
     * Set whenever the surface may no longer match the running preview (surface destroyed or
     * resized, layer change, resume); while set, openCamera and tryStartCameraIfReady go through
     * restartCamera, and the shutter and flash are disabled by updateCaptureControls.
     */
    public boolean cameraSurfaceStale;
    public int previewWarmupCountdown;
    public final Runnable startPreviewTask = this::onDeferredPreviewStart;
    /**
     * Polls once per animation frame until the TextureView's surface object and size stay the
     * same, then opens the camera. Trace after restartCamera: the first run sees a new texture,
     * records it, sets the countdown to 2, drops it to 1 and reposts; the second run sees no
     * change, drops it to 0 and reposts; the third run opens the camera.
     */
    public final Runnable checkSurfaceTask = new Runnable() {
        @Override
        public void run() {
            // Activity paused or view gone: end the restart loop and forget the tracked surface,
            // so the next restart begins from a fresh comparison.
            if (cameraView == null || !isCameraResumed()) {
                cameraRestartPending = false;
                previewWarmupCountdown = 0;
                textureWidth = -1;
                textureHeight = -1;
                surfaceTexture = null;
                return;
            }

            // No window focus or no surface yet: stop polling but keep what was tracked;
            // onWindowFocusChanged and the surface callbacks call restartCamera again when these
            // change.
            if (!hasWindowFocus() || !cameraView.isAvailable()) {
                cameraRestartPending = false;
                previewWarmupCountdown = 0;
                return;
            }

            SurfaceTexture texture = cameraView.getSurfaceTexture();
            int nextWidth = cameraView.getWidth();
            int nextHeight = cameraView.getHeight();
            // A surface with zero size cannot take a preview, so the loop stops here instead of
            // spinning.
            if (texture == null || nextWidth <= 0 || nextHeight <= 0) {
                cameraRestartPending = false;
                previewWarmupCountdown = 0;
                return;
            }

            // Any new texture object or size resets the countdown, so the camera opens only after
            // the surface has held still for the whole warm-up.
            if (texture != surfaceTexture || nextWidth != textureWidth || nextHeight != textureHeight) {
                surfaceTexture = texture;
                textureWidth = nextWidth;
                textureHeight = nextHeight;
                previewWarmupCountdown = PREVIEW_WARMUP_FRAMES;
            }

            if (previewWarmupCountdown > 0) {
                previewWarmupCountdown--;
                cameraView.postOnAnimation(this);
                return;
            }

            // The stale flag must be cleared before openCamera, because openCamera sends a stale,
            // resumed activity straight back into restartCamera and the loop would never end.
            cameraRestartPending = false;
            textureWidth = -1;
            textureHeight = -1;
            surfaceTexture = null;
            cameraSurfaceStale = false;
            openCamera();
        }
    };
    /**
     * Slot list shared with menuAdapter; selectedIndex indexes into it, and appended slots grow it
     * past defaultMenuCount.
     */
    public List<CameraMenu> menus;
    /**
     * Last name in the camera_right_menu array; addCameraMenuSlot appends a number to it to name
     * extra slots.
     */
    public String menuNamePrefix = "";
    /**
     * permissionRequesting blocks duplicate permission prompts, and permissionDenied stops
     * tryStartCameraIfReady from starting the camera after a refusal.
     */
    public boolean permissionDenied = false;
    public boolean permissionRequesting = false;
    public FrameLayout cameraMenuLayout;
    public LinearLayout selectAlbumLayout;
    public FrameLayout doodleMenuLayout;
    public ImageView doodleMenuClose;
    public TextView doodleGoBack;
    public TextView doodleGoForward;
    public TextView doodleDelete;
    public TextView doodleMenuSure;
    public LinearLayout doodleGuideLayout;
    public TextView doodleGuideText;
    public View menuDrawer;
    public View menuHeader;
    public TextView menuHeaderText;
    public ImageView menuArrow;
    public View menuPanel;
    public RecyclerView menuRecyclerView;
    public ImageView captureButton;
    public TextView menuToggleText;
    public ImageView previewImage;
    public FrameLayout shadeLayout;
    public ImageView shadeImage;
    public FrameLayout damageMarkLayout;
    public ImageView flashButton;
    public TalentSupportAdapter menuAdapter;
    public MenuListViewLayoutManager menuLayoutManager;
    /**
     * Guards setupMenuDecoration so the scroll-thumb decoration is added to the RecyclerView only
     * once.
     */
    public boolean menuDecorationAdded;
    /**
     * Number of slots built from the resource array; checkUnfinishedAndFinish, addCameraMenuSlot
     * and isCompleteReached measure against it.
     */
    public int defaultMenuCount;
    public LocationFetcher locationFetcher;
    /**
     * Filled in by startLocationFetch; address is written from a background thread and read when a
     * photo is saved. Zero for both coordinates means no fix, and writeGpsExif then skips the EXIF
     * tags.
     */
    public String address;
    public double latitude;
    public double longitude;
    public int selectedIndex;
    /**
     * currentComplete is true while the current slot shows a saved photo waiting for confirm or
     * retake; completeShown remembers the last isCompleteReached result so the completion show
     * event is tracked once per change.
     */
    public boolean currentComplete;
    public boolean completeShown;
    /**
     * Count of slots holding a photo; it rises only when a save fills an empty slot and falls on
     * retake, and it drives the photo limit and the completion check.
     */
    public int alreadyCaptureNum;
    public boolean isCapturing;
    public long captureStartTimeMs;
    public long captureTokenCounter = 0;
    public long activeCaptureToken = 0;
    public boolean menuExpanded;

    /**
     * Persisted across recreation so a picker result that arrives after the activity is rebuilt is
     * still accepted by onActivityResult.
     */
    public boolean awaitingAlbumResult;
    public int pendingAlbumMax;

    /**
     * Turns decimal degrees into the EXIF rational form degrees/1,minutes/1,seconds*10000/10000,
     * dropping the sign, which writeGpsExif puts in the N/S and E/W reference tags. Example:
     * 121.4737 gives 121 degrees, 0.4737*60 = 28.422 so 28 minutes, 0.422*60 = 25.32 seconds, so
     * about "121/1,28/1,253200/10000".
     */
    public final String formatGpsCoordinate(double value) {
        value = Math.abs(value);
        int degrees = (int) value;
        value = (value - degrees) * 60;
        int minutes = (int) value;
        value = (value - minutes) * 60;
        int seconds = (int) (value * 10000);
        return degrees + "/1," + minutes + "/1," + seconds + "/10000";
    }

    /**
     * For each view, the bottom margin it has now becomes the base that the system-bar inset is
     * added to; a null array is ignored.
     */
    public final void applySystemBarInsets(View... views) {
        if (views == null) {
            return;
        }
        for (View view : views) {
            SystemBarInsetsUtils.applyBottomMarginInsets(view, SystemBarInsetsUtils.getBottomMargin(view, 0));
        }
    }

    /**
     * The margins are read once, before the listener is set, so every insets dispatch sets initial
     * plus inset instead of adding up. Example: a 16 px top margin with a 48 px status bar becomes
     * 64 px, and stays 64 px on a repeat dispatch; negative insets count as 0.
     */
    public final void applyTopRightInsets(View view) {
        int initialTopMargin = SystemBarInsetsUtils.getTopMargin(view, 0);
        int initialRightMargin = SystemBarInsetsUtils.getRightMargin(view, 0);

        SystemBarInsetsUtils.setSystemBarsInsetsListener(view, (targetView, insets, relativeInitialState) -> {
            SystemBarInsetsUtils.setTopMargin(targetView, initialTopMargin + Math.max(0, insets.top));
            SystemBarInsetsUtils.setRightMargin(targetView, initialRightMargin + Math.max(0, insets.right));
        });
    }

    public final void applyRightInsets(View view) {
        int initialRightMargin = SystemBarInsetsUtils.getRightMargin(view, 0);

        SystemBarInsetsUtils.setSystemBarsInsetsListener(view, (targetView, insets, relativeInitialState) ->
                SystemBarInsetsUtils.setRightMargin(targetView, initialRightMargin + Math.max(0, insets.right)));
    }

    public final void applyRightBottomInsets(View view) {
        int initialRightMargin = SystemBarInsetsUtils.getRightMargin(view, 0);
        int initialBottomMargin = SystemBarInsetsUtils.getBottomMargin(view, 0);

        SystemBarInsetsUtils.setSystemBarsInsetsListener(view, (targetView, insets, relativeInitialState) -> {
            SystemBarInsetsUtils.setRightMargin(targetView, initialRightMargin + Math.max(0, insets.right));
            SystemBarInsetsUtils.setBottomMargin(targetView, initialBottomMargin + Math.max(0, insets.bottom));
        });
    }

    /**
     * Called from initView once all views are found; a view passed as null here would be handed
     * straight to the SystemBarInsetsUtils helpers.
     */
    private void applyInsetsToViews() {
        applyTopRightInsets(menuToggleText);
        applyTopRightInsets(doodleMenuClose);

        applyRightInsets(captureButton);

        applySystemBarInsets(shadeTipText);
        applySystemBarInsets(damageMarkLayout);
        applySystemBarInsets(doodleGuideLayout);
        applySystemBarInsets(doodleMenuSure);

        applyRightBottomInsets(selectAlbumLayout);
    }

    /**
     * 追加一个车损拍摄项
     */
    public final void addCameraMenuSlot() {
        // Numbers appended slots from 2 upward. Example: with 8 default names and 8 menus,
        // addCount is 8 - 8 + 2 = 2, so the new slot is named prefix + "2"; the next one gets
        // prefix + "3". New slots always ask for a damage doodle and its guide.
        int addCount = menus.size() - defaultMenuCount + 2;
        CameraMenu menu = new CameraMenu();
        menu.name = menuNamePrefix + addCount;
        menu.currentSelect = false;
        menu.needDoodle = true;
        menu.needDoodleGuide = true;
        menu.doodleComplete = false;
        menus.add(menu);
    }

    /**
     * The shutter button has two roles: while the current slot is complete it confirms the photo
     * (or finishes the whole session), otherwise it starts a capture.
     */
    public final void onCaptureButtonClick(View view) {
        LOG.d(TAG, "camera click: currentComplete=" + currentComplete
                + ", startPreview=" + previewStarted
                + ", isCapturing=" + isCapturing
                + ", currentSelect=" + selectedIndex
                + ", alreadyCaptureNum=" + alreadyCaptureNum
                + ", maxPhotoLimit=" + maxPhotoLimit
                + ", defaultCount=" + defaultMenuCount
                + ", menuSize=" + (menus == null ? -1 : menus.size())
                + ", textureAvailable=" + (cameraView != null && cameraView.isAvailable()));

        // Complete state: if isCompleteReached holds, finish at once with failIgnore true so no
        // unfinished-slot dialog is shown.
        if (currentComplete) {
            if (isCompleteReached(currentComplete)) {
                // 已达到完成条件，直接完成拍摄
                SATracker.click()
                        .objModule("zzc_rental")
                        .objType(PHOTO_SMART_CAMERA_URL)
                        .category("智能验车拍照页")
                        .label("完成按钮")
                        .action("click")
                        .track(view);
                LOG.d(TAG, "camera click complete branch: force finish, alreadyCaptureNum="
                        + alreadyCaptureNum
                        + ", maxPhotoLimit=" + maxPhotoLimit
                        + ", currentSelect=" + selectedIndex);
                checkUnfinishedAndFinish(true);
                return;
            }
            // 确认当前照片，切换到下一项
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType(PHOTO_SMART_CAMERA_URL)
                    .category("智能验车拍照页")
                    .label(getCurrentMenuName() + "-照片确认环节-确认按钮")
                    .action("click")
                    .track(view);

            // Confirming the last slot appends a new one first, so nextIndex is always a valid
            // index when selectMenuTab loads it.
            int nextIndex = selectedIndex + 1;
            if (nextIndex >= menus.size()) {
                addCameraMenuSlot();
            }
            selectMenuTab(nextIndex);
            menuRecyclerView.scrollToPosition(nextIndex);
            setMenuRecyclerVisible(true);
            resumePreview();

            return;
        }

        // Ignores taps while the preview is not running or a capture is still in flight; this is
        // what keeps a double tap from taking two shots.
        if (!previewStarted || isCapturing) {
            LOG.d(TAG, "camera click ignored: startPreview=" + previewStarted
                    + ", isCapturing=" + isCapturing);
            return;
        }
        // Drops any earlier timed-out capture, then tags this shot with a fresh token and the
        // current slot so onSnapshotTaken can tell it apart from stale callbacks; the list is
        // hidden so the slot cannot change mid-capture.
        resetTimedOutCapture();
        activeCaptureToken = ++captureTokenCounter;
        activeCaptureSlot = selectedIndex;
        isCapturing = true;
        setMenuRecyclerVisible(false);
        updateCaptureControls(false);
        LOG.d(TAG, "camera click accepted: set isCapturing=true, token=" + activeCaptureToken
                + ", slot=" + activeCaptureSlot);
        scheduleCaptureTimeout();

        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label("拍照按钮")
                .action("click")
                .track(view);

        // When snapShot reports it did not start, every change made above is undone in reverse:
        // the timeout is cancelled, the token is cleared and the controls and preview come back.
        boolean started = snapShot(activeCaptureToken);
        if (!started) {
            LOG.d(TAG, "snapShotCamera returned false, reset isCapturing");
            cancelCaptureTimeout();
            isCapturing = false;
            captureStartTimeMs = 0L;
            resetActiveCapture();
            setMenuRecyclerVisible(true);
            updateCaptureControls(true);
            resumePreview();
        }
    }

    /**
     * Cancels any pending timeout first so only one is queued, and stamps the start time that
     * onCaptureTimeout uses to log how long the capture took.
     */
    public final void scheduleCaptureTimeout() {
        cancelCaptureTimeout();
        captureStartTimeMs = System.currentTimeMillis();
        boolean scheduled=mainHandler.postDelayed(captureTimeoutTask, CAPTURE_TIMEOUT_MS);
        LOG.d(TAG, "scheduleCaptureTimeout: timeoutMs=" + CAPTURE_TIMEOUT_MS
                + ", scheduled=" + scheduled
                + ", captureStartTimeMs=" + captureStartTimeMs
                + ", viewAttached=" + (captureButton != null && captureButton.getWindowToken() != null));
    }

    /**
     * Fires 5 s after a capture starts if no callback has finished it; it frees the UI for another
     * shot but keeps the token as timedOutToken so a late bitmap can still be saved.
     */
    public final void onCaptureTimeout() {
        long elapsedMs = captureStartTimeMs > 0L
                ? System.currentTimeMillis() - captureStartTimeMs
                : -1L;
        LOG.d(TAG, "capture timeout runnable: isCapturing=" + isCapturing
                + ", currentComplete=" + currentComplete
                + ", elapsedMs=" + elapsedMs
                + ", activeToken=" + activeCaptureToken
                + ", activeSlot=" + activeCaptureSlot
                + ", hasWindowFocus=" + hasWindowFocus()
                + ", isFinishing=" + isFinishing()
                + ", isDestroyed=" + isDestroyed());
        // A callback that already finished clears isCapturing, and a complete slot is showing a
        // photo, so in both cases there is nothing to time out.
        if (!isCapturing || currentComplete) {
            LOG.d(TAG, "capture timeout ignored: isCapturing=" + isCapturing
                    + ", currentComplete=" + currentComplete
                    + ", elapsedMs=" + elapsedMs);
            return;
        }

        LOG.d(TAG, "capture timeout: reset isCapturing and resume preview, currentSelect="
                + selectedIndex
                + ", alreadyCaptureNum=" + alreadyCaptureNum
                + ", elapsedMs=" + elapsedMs
                + ", activeToken=" + activeCaptureToken
                + ", activeSlot=" + activeCaptureSlot);
        // 超时后记录 timedOut 状态，后续迟到的 bitmap 仍可能被接受
        timedOutToken = activeCaptureToken;
        timedOutSlot = activeCaptureSlot;
        isCapturing = false;
        captureStartTimeMs = 0L;
        setMenuRecyclerVisible(true);
        updateCaptureControls(true);
        resumePreview();
    }

    public final void cancelCaptureTimeout() {
        mainHandler.removeCallbacks(captureTimeoutTask);
    }

    /**
     * Drops any capture in flight or timed out because the preview it belongs to is being torn
     * down; it does nothing when no token is set. A late callback for the dropped token no longer
     * matches either stored token.
     */
    public final void cancelActiveCaptureForCameraRestart(String reason) {
        if (!isCapturing && activeCaptureToken == 0L && timedOutToken == 0L) {
            return;
        }
        LOG.d(TAG, "cancelActiveCaptureForCameraRestart: reason=" + reason
                + ", activeToken=" + activeCaptureToken
                + ", timedOutToken=" + timedOutToken);
        cancelCaptureTimeout();
        isCapturing = false;
        captureStartTimeMs = 0L;
        resetActiveCapture();
        resetTimedOutCapture();
        // This can run before the menu views and layout manager exist, and setMenuRecyclerVisible
        // uses all three, so it is skipped until they do.
        if (menuLayoutManager != null && menuRecyclerView != null && menuHeader != null) {
            setMenuRecyclerVisible(true);
        }
        updateCaptureControls(true);
    }

    public final void resetActiveCapture() {
        activeCaptureToken = 0;
        activeCaptureSlot = -1;
    }

    public final void resetTimedOutCapture() {
        timedOutToken = 0;
        timedOutSlot = -1;
    }

    /**
     * Runs one animation frame after openCamera; the pending flag is cleared first so a later
     * openCamera can queue again, even if tryStartCameraIfReady bails out.
     */
    public final void onDeferredPreviewStart() {
        previewStartPending = false;
        tryStartCameraIfReady();
    }

    /**
     * Delayed retry queued by onCameraReleased; it is skipped when the activity is no longer
     * resumed or the preview came back meanwhile.
     */
    public final void onCameraUnavailableRetry() {
        recoveryPosted = false;
        if (!isCameraResumed() || previewStarted) {
            return;
        }
        LOG.d(TAG, "onCameraUnavailable: retry camera, attempt=" + recoveryAttempts
                + "/" + MAX_RECOVERY_ATTEMPTS);
        openCamera();
    }

    /**
     * Reacts to the camera being released by queuing a reopen 200 ms later, at most 3 times
     * between resumes (onResume resets the count) and one at a time; past that limit the preview
     * stays off until the next resume, focus or surface event.
     */
    @Override
    public void onCameraReleased() {
        if (isCameraResumed() && cameraView != null) {
            if (recoveryAttempts < MAX_RECOVERY_ATTEMPTS && !recoveryPosted) {
                recoveryAttempts++;
                recoveryPosted = true;
                cameraView.postDelayed(recoverCameraTask, RECOVERY_DELAY_MS);
                return;
            }
            LOG.d(TAG, "onCameraUnavailable: recovery limit reached or already posted, attempts="
                    + recoveryAttempts
                    + ", posted=" + recoveryPosted);
            return;
        }
        LOG.d(TAG, "onCameraUnavailable skipped: resumed=" + isCameraResumed()
                + ", recoveryAttempts=" + recoveryAttempts
                + ", cameraViewNull=" + (cameraView == null));
    }

    /**
     * Returns the first non-empty address line, else "country locality", else null. Coordinates of
     * zero or below return null without a lookup, and any Geocoder exception is logged and also
     * gives null. Geocoder does blocking I/O, which is why startLocationFetch calls this off the
     * main thread.
     */
    public final String resolveAddress(double latitude, double longitude) {
        if (latitude <= 0 || longitude <= 0) {
            return null;
        }
        try {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
            if (addresses == null || addresses.isEmpty()) {
                return null;
            }
            Address address = addresses.get(0);
            String full = null;
            int maxLineIndex = address.getMaxAddressLineIndex();
            for (int i = 0; i <= maxLineIndex; i++) {
                String line = address.getAddressLine(i);
                if (!TextUtils.isEmpty(line)) {
                    full = line;
                    break;
                }
            }
            if (!TextUtils.isEmpty(full)) {
                return full;
            }
            String country = address.getCountryName();
            String locality = address.getLocality();
            if (!TextUtils.isEmpty(country) && !TextUtils.isEmpty(locality)) {
                return country + " " + locality;
            }
        } catch (Exception e) {
            LOG.e(TAG, "地址解析失败", e);
        }
        return null;
    }

    /**
     * Moves a finished temp file onto the target path: the old target is renamed to path.bak, the
     * temp is renamed (or copied and deleted) into place, and the backup is dropped on success or
     * moved back on failure. Returns false without touching the target when the temp file is
     * missing or empty.
     */
    public final boolean replacePhotoFile(String tempPath, String imagePath) {
        File tempFile = new File(tempPath);
        if (!tempFile.exists() || tempFile.length() <= 0) {
            LOG.d(TAG, "replacePhotoFile failed: temp invalid, tempPath=" + tempPath
                    + ", exists=" + tempFile.exists()
                    + ", length=" + (tempFile.exists() ? tempFile.length() : -1));
            return false;
        }

        File targetFile = new File(imagePath);
        // A leftover backup from an earlier run is deleted first, so renameTo onto it does not
        // fail because the name is taken.
        File backupFile = new File(imagePath + ".bak");
        FileUtils.deleteFile(backupFile.getAbsolutePath());

        boolean targetBackedUp = false;
        // If the existing target cannot be moved aside, stop before anything is overwritten.
        if (targetFile.exists()) {
            targetBackedUp = targetFile.renameTo(backupFile);
            if (!targetBackedUp) {
                LOG.d(TAG, "replacePhotoFile failed: target backup failed, imagePath=" + imagePath);
                return false;
            }
        }

        // Rename can fail, for example across file systems, so a stream copy followed by deleting
        // the source is the fallback.
        boolean replaced = tempFile.renameTo(targetFile);
        if (!replaced) {
            LOG.d(TAG, "replacePhotoFile fallback to copy+delete, tempPath=" + tempPath
                    + ", imagePath=" + imagePath);
            replaced = copyAndDeleteFile(tempFile, targetFile);
        }

        if (replaced) {
            deleteBackupFile(backupFile);
            return true;
        }

        // Puts the previous photo back only if one was backed up; a failed restore is logged and
        // the method still returns false.
        if (targetBackedUp && !restoreBackupFile(backupFile, targetFile)) {
            LOG.d(TAG, "replacePhotoFile failed: restore backup failed, backupPath="
                    + backupFile.getAbsolutePath()
                    + ", imagePath=" + imagePath);
        }
        return false;
    }

    public final void deleteBackupFile(File backupFile) {
        if (backupFile == null || !backupFile.exists()) {
            return;
        }
        if (!backupFile.delete()) {
            LOG.d(TAG, "deleteBackupFile failed: " + backupFile.getAbsolutePath());
        }
    }

    /**
     * Returns false when there is nothing to restore. Any file now at the target (for example a
     * partial copy) is deleted first so the rename can take its name, with copy-and-delete as the
     * fallback.
     */
    public final boolean restoreBackupFile(File backupFile, File targetFile) {
        if (backupFile == null || targetFile == null || !backupFile.exists()) {
            return false;
        }
        if (targetFile.exists() && !targetFile.delete()) {
            LOG.d(TAG, "restoreBackupFile failed: target delete failed, imagePath="
                    + targetFile.getAbsolutePath());
            return false;
        }
        if (backupFile.renameTo(targetFile)) {
            return true;
        }
        LOG.d(TAG, "restoreBackupFile fallback to copy+delete, backupPath="
                + backupFile.getAbsolutePath() + ", imagePath=" + targetFile.getAbsolutePath());
        return copyAndDeleteFile(backupFile, targetFile);
    }

    /**
     * Copies in 8 KB chunks and deletes the source only when the target exists and is non-empty
     * afterwards; on an IOException the partial target is deleted and false is returned, leaving
     * the source in place.
     */
    public final boolean copyAndDeleteFile(File srcFile,File targetFile) {
        try (FileInputStream in = new FileInputStream(srcFile);
             FileOutputStream out = new FileOutputStream(targetFile)) {
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
        } catch (IOException e) {
            LOG.d(TAG, "copyAndDeleteFile failed: " + e.getMessage());
            targetFile.delete();
            return false;
        }
        // An empty target counts as failure, and the source is kept in that case.
        if (targetFile.exists() && targetFile.length() > 0) {
            srcFile.delete();
            return true;
        }
        return false;
    }

    /**
     * Saves a bitmap into one slot: adds the time/address watermark on the first save, writes it
     * through a .tmp file and replacePhotoFile, updates the slot's path, date and timestamp, bumps
     * alreadyCaptureNum if the slot was empty, then writes EXIF and copies the file to the
     * gallery. Each failure shows a toast and returns false.
     */
    public final boolean saveBitmapToFile(Bitmap src, int captureSlotIndex) {
        if (src == null) {
            LOG.d(TAG, "saveBitmapToFile failed: bitmap is null");
            ToastUtils.showShortRes(R.string.camera_image_save_failed);
            return false;
        }
        // The slot index comes from the capture token, not from selectedIndex, so it is checked
        // against the current list before use.
        if (menus == null || captureSlotIndex < 0 || captureSlotIndex >= menus.size()) {
            LOG.d(TAG, "saveBitmapToFile failed: invalid captureSlotIndex=" + captureSlotIndex);
            recycleBitmap(src);
            ToastUtils.showShortRes(R.string.camera_image_save_failed);
            return false;
        }

        CameraMenu targetMenu = menus.get(captureSlotIndex);

        String oldPath = targetMenu.bitmapPath;
        Bitmap watermarkBitmap = null;
        // A slot already saved once keeps its date and timestamp, so a re-save after doodling is
        // not watermarked again and builds its path from the same inputs.
        String saveDate = targetMenu.bitmapDate;
        long saveTimestamp = targetMenu.bitmapTimestamp;
        if (saveTimestamp <= 0) {
            saveTimestamp = DateUtils.getCurrentTimeMillis();
        }
        // Decides whether this save fills a slot; a path that points to a missing or empty file
        // counts as empty, so the count still goes up in that case.
        boolean wasEmpty = TextUtils.isEmpty(targetMenu.bitmapPath) || !isValidImageFile(targetMenu.bitmapPath);
        if (TextUtils.isEmpty(saveDate)) {
            saveDate = com.zentaFen.util.DateUtils.formatDateTime(saveTimestamp);
            watermarkBitmap = PhotoUtils.addWatermark(this, src, saveDate, address, R.drawable.icon_time, R.drawable.icon_location_white);
            // The source is recycled only when addWatermark returned a separate bitmap; when it
            // returns the same object, that object is still needed for saving and the preview.
            if (watermarkBitmap != null && watermarkBitmap != src) {
                src.recycle();
            }
        } else {
            watermarkBitmap = src;
        }
        if (watermarkBitmap == null) {
            LOG.d(TAG, "saveBitmapToFile failed: watermark bitmap is null");
            ToastUtils.showShortRes(R.string.camera_image_save_failed);
            return false;
        }
        // The file name is derived from the save date and timestamp, and the .tmp sibling lets a
        // failed write leave any earlier photo at imagePath intact.
        String imagePath = ImageUtils.buildFilePathFromDate("CustomCamera", saveDate, saveTimestamp);

        String tempPath = imagePath + ".tmp";
        LOG.d(TAG, "saveBitmapToFile start: captureSlotIndex=" + captureSlotIndex
                + ", wasEmptyBeforeSave=" + wasEmpty
                + ", oldPath=" + oldPath
                + ", imagePath=" + imagePath
                + ", tempPath=" + tempPath);

        FileUtils.deleteFile(tempPath);

        // The && skips the file swap when the JPEG write fails, and the file is then re-checked on
        // disk, so success needs both a good write and a non-empty final file.
        boolean saveSuccess = ImageUtils.saveBitmapToPath(watermarkBitmap, tempPath, Bitmap.CompressFormat.JPEG) && replacePhotoFile(tempPath, imagePath);
        boolean validStoredImage = isValidImageFile(imagePath);

        LOG.d(TAG, "saveBitmapToFile result: saveSuccess=" + saveSuccess
                + ", validImagePath=" + validStoredImage
                + ", imagePath=" + imagePath);

        if (!saveSuccess || !validStoredImage) {
            FileUtils.deleteFile(tempPath);
            ToastUtils.showShortRes(R.string.camera_image_save_failed);
            return false;
        }

        // The old file is removed only after the new one is in place and only when the paths
        // differ, so a same-path re-save does not delete what was just written.
        if (!TextUtils.isEmpty(oldPath) && !oldPath.equals(imagePath)) {
            FileUtils.deleteFile(oldPath);
        }

        previewImage.setImageBitmap(watermarkBitmap);

        targetMenu.bitmapPath = imagePath;
        targetMenu.bitmapDate = saveDate;
        targetMenu.bitmapTimestamp = saveTimestamp;
        // Only a save into an empty slot adds to the count; re-saving a slot (doodle or retake
        // onto an existing file) leaves it unchanged.
        if (wasEmpty) {
            alreadyCaptureNum++;
        }

        updateCompleteState(true);

        // EXIF is written before the gallery copy, so the copy carries the GPS tags.
        writeGpsExif(imagePath, latitude, longitude, address);
        insertIntoAlbum(imagePath, new File(imagePath).getName());

        LOG.d(TAG, "saveBitmapToFile success: alreadyCaptureNum=" + alreadyCaptureNum
                + ", captureSlotIndex=" + captureSlotIndex
                + ", imagePath=" + imagePath);
        return true;
    }

    public final void recycleBitmap(Bitmap bitmap) {
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
        }
    }

    /**
     * Removes every queued camera Runnable and resets the preview-start flags and tracked surface;
     * capture state is not touched here. Used on pause, finish and destroy.
     */
    public final void resetCameraState() {
        if (cameraView != null) {
            cameraView.removeCallbacks(startPreviewTask);
            cameraView.removeCallbacks(checkSurfaceTask);
            cameraView.removeCallbacks(recoverCameraTask);
        }
        previewStartPending = false;
        cameraRestartPending = false;
        recoveryPosted = false;
        previewWarmupCountdown = 0;
        textureWidth = -1;
        textureHeight = -1;
        surfaceTexture = null;
    }

    /**
     * Switches the UI between capture mode and confirm mode: the shutter icon, the toggle text
     * (retake when complete, finish once something is captured, cancel otherwise), the album
     * button and the slot drawer all follow the flag.
     */
    public final void updateCompleteState(boolean complete) {
        currentComplete = complete;
        captureButton.setImageResource(complete ? R.drawable.ic_camera_sure : R.drawable.ic_take_photo);
        menuToggleText.setText(complete ? R.string.camera_capture_again : (alreadyCaptureNum > 0 ? R.string.complete_tips : R.string.cancel_tips));
        setAlbumButtonVisible(!complete);
        updateMenuVisibility();
        boolean isComplete = isCompleteReached(complete);
        // Tracks the completion show event only when isCompleteReached changes from false to true,
        // not on every refresh.
        if (isComplete && !completeShown) {
            trackCompleteButtonShown();
        }
        completeShown = isComplete;
        if (complete) {
            SATracker.show()
                    .objModule("zzc_rental")
                    .objType(PHOTO_SMART_CAMERA_URL)
                    .category("智能验车拍照页")
                    .label(getCurrentMenuName() + "-照片确认环节")
                    .action("show")
                    .track(previewImage);
        }
    }

    public final void trackCompleteButtonShown() {
        SATracker.show()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label("完成按钮")
                .action("show")
                .track(captureButton);
    }

    /**
     * facing is used here as a three-state flash mode: 0 shows the auto icon and leaves dark as it
     * is, 1 shows the on icon and sets dark true, any other value shows the off icon and sets dark
     * false; the value is then passed to setFacing.
     */
    public final void updateFlashIcon() {
        if (facing == 0) {
            flashButton.setImageResource(R.drawable.ic_flash_auto);
        } else if (facing == 1) {
            flashButton.setImageResource(R.drawable.ic_flash_open);
            dark = true;
        } else {
            flashButton.setImageResource(R.drawable.ic_flash_close);
            dark = false;
        }
        setFacing(facing);
    }

    /**
     * Queues a preview start on the next animation frame unless one is running, queued or being
     * restarted. A stale surface on a resumed activity is sent to restartCamera instead, so the
     * preview is not started on an outdated surface.
     */
    public final void openCamera() {
        if (previewStarted || previewStartPending || cameraRestartPending || cameraView == null) {
            return;
        }
        if (cameraSurfaceStale && isCameraResumed()) {
            restartCamera();
            return;
        }
        previewStartPending = true;
        cameraView.postOnAnimation(startPreviewTask);
    }

    /**
     * 发起相机权限请求
     */
    public final void checkAndRequestPermissions() {
        LOG.d(TAG, "checkAndRequestPermissions: isRequesting=" + permissionRequesting
                + ", permissionDenied=" + permissionDenied
                + ", alreadyGranted=" + ZPermission.hasPermissions(this, "android.permission.CAMERA")
                + ", textureAvailable=" + (cameraView != null && cameraView.isAvailable()));

        // 已有权限请求在进行中，跳过
        if (permissionRequesting) {
            LOG.d(TAG, "已有相机权限请求进行中，跳过重复请求");
            return;
        }
        permissionRequesting = true;

        ZPermission.create(this)
                .setPermissions("android.permission.CAMERA")
                .setGrantedCallback(permissions -> {
                    LOG.d(TAG, "相机权限已授予");
                    permissionRequesting = false;
                    openCamera();
                })
                .setDeniedCallback((permissions, never) -> {
                    LOG.d(TAG, "相机权限被拒绝");
                    permissionRequesting = false;
                    permissionDenied = true;
                })
                .execute();
    }

    /**
     * Disables the shutter and flash, cancels any queued start or surface check, then starts
     * checkSurfaceTask after 600 ms with the tracked surface cleared, so the surface must be seen
     * fresh and steady before openCamera runs. Does nothing while not resumed or with no
     * cameraView.
     */
    public final void restartCamera() {
        if (!isCameraResumed() || cameraView == null) {
            return;
        }
        setCaptureButtonsEnabled(false);
        cameraView.removeCallbacks(startPreviewTask);
        cameraView.removeCallbacks(checkSurfaceTask);
        previewStartPending = false;
        cameraRestartPending = true;
        previewWarmupCountdown = PREVIEW_WARMUP_FRAMES;
        textureWidth = -1;
        textureHeight = -1;
        surfaceTexture = null;
        cameraView.postDelayed(checkSurfaceTask, RETRY_DELAY_MS);
    }

    /**
     * Last gate before the camera is started: each check below returns early without retrying;
     * later openCamera calls from focus, resume or surface events call it again.
     */
    public final void tryStartCameraIfReady() {
        if (previewStarted || permissionDenied || permissionRequesting) {
            LOG.d(TAG, "tryStartCameraIfReady skipped: startPreview=" + previewStarted
                    + ", permissionDenied=" + permissionDenied
                    + ", isRequestingPermission=" + permissionRequesting);
            return;
        }
        // A stale surface is checked before focus and availability so it always goes through the
        // steady-surface wait first.
        if (cameraSurfaceStale) {
            restartCamera();
            return;
        }
        if (!isCameraResumed() || !hasWindowFocus()) {
            LOG.d(TAG, "tryStartCameraIfReady skipped: activity/window not ready, resumed=" + isCameraResumed()
                    + ", hasWindowFocus=" + hasWindowFocus());
            return;
        }
        if (cameraView == null || !cameraView.isAvailable()) {
            LOG.d(TAG, "tryStartCameraIfReady skipped: texture not ready, cameraViewNull=" + (cameraView == null)
                    + ", textureAvailable=" + (cameraView != null && cameraView.isAvailable()));
            return;
        }
        if (!ZPermission.hasPermissions(this, "android.permission.CAMERA")) {
            LOG.d(TAG, "tryStartCameraIfReady skipped: camera permission not granted");
            return;
        }
        LOG.d(TAG, "权限和 SurfaceTexture 均已就绪，启动相机");
        startCameraAfterPermissionsGranted();
    }

    /**
     * Starts the camera through initCamera, then shows the current slot's photo or its guide
     * overlay. The controls are re-enabled only if the preview actually started, since
     * restartCamera disabled them.
     */
    public void startCameraAfterPermissionsGranted() {
        LOG.d(TAG, "startCameraAfterPermissionsGranted: before initCamera, startPreview=" + previewStarted);
        initCamera();
        LOG.d(TAG, "startCameraAfterPermissionsGranted: after initCamera, startPreview=" + previewStarted);
        if (menus != null && !menus.isEmpty()) {
            showCurrentMenuPhoto();
        } else {
            showShadeForCurrentSlot();
        }
        if (previewStarted) {
            updateCaptureControls(true);
            setCaptureButtonsEnabled(true);
        }
    }

    /**
     * Builds the default slots from the camera_right_menu array, selects the first, and keeps the
     * array length and last name for later slots. The array must be non-empty: the prefix read
     * uses index length - 1.
     */
    public final void initMenus() {
        menus = new ArrayList<>();
        String[] sides = getResources().getStringArray(R.array.camera_right_menu);
        defaultMenuCount = sides.length;
        menuNamePrefix = sides[defaultMenuCount - 1];

        for (int i = 0; i < sides.length; i++) {
            CameraMenu CameraMenu = new CameraMenu();
            CameraMenu.name = sides[i];
            CameraMenu.currentSelect = (i == 0);

            // Entries after index 6 are marked to need a damage doodle, matching what
            // addCameraMenuSlot sets on appended slots.
            if (i>6) {
                CameraMenu.needDoodle = true;
                CameraMenu.needDoodleGuide = true;
                CameraMenu.doodleComplete = false;
            }

            menus.add(CameraMenu);
        }
    }

    /**
     * Must run after menus is built or restored, because the adapter is handed that list; item
     * animation is turned off so selection refreshes do not animate.
     */
    public final void initMenuRecycler() {
        menuRecyclerView.setItemAnimator(null);
        menuRecyclerView.setVerticalScrollBarEnabled(false);

        menuLayoutManager = new MenuListViewLayoutManager(this);
        menuLayoutManager.setOrientation(RecyclerView.VERTICAL);
        menuRecyclerView.setLayoutManager(menuLayoutManager);
        setupMenuDecoration();

        menuAdapter = new TalentSupportAdapter();
        menuAdapter.registerHolder(CameraMenuHolder.class);
        menuAdapter.setData(menus);
        menuAdapter.setOnItemClickListener(this::onMenuItemClick);
        menuRecyclerView.setAdapter(menuAdapter);

        updateMenuHeader();
    }

    /**
     * Draws a small rounded scroll thumb on the slot list in place of the disabled scrollbar; the
     * Paint and RectF are created once and reused on each draw.
     */
    public final void setupMenuDecoration() {
        if (menuDecorationAdded) {
            return;
        }

        int thumbWidth = SizeUtils.dp2px(3);
        int thumbRightInset = SizeUtils.dp2px(3);
        int thumbMinHeight = SizeUtils.dp2px(24);
        Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        thumbPaint.setColor(0x66333333);
        RectF thumbRect = new RectF();

        menuRecyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void onDrawOver(Canvas canvas, RecyclerView parent, RecyclerView.State state) {
                int range = parent.computeVerticalScrollRange();
                int extent = parent.computeVerticalScrollExtent();
                if (range <= extent || extent <= 0) {
                    return;
                }

                int trackTop = parent.getPaddingTop();
                int trackHeight = parent.getHeight() - parent.getPaddingBottom() - trackTop;
                if (trackHeight <= 0) {
                    return;
                }

                // Thumb size is the visible share of the track, at least 24 dp and at most the
                // track. Example: track 1000 px, extent 500, range 2000 gives 250 px; at offset
                // 750 of a maximum 1500, the top sits (1000 - 250) * 750 / 1500 = 375 px down. The
                // long casts keep the products from overflowing int.
                int thumbHeight = Math.max(thumbMinHeight, (int) ((long) trackHeight * extent / range));
                thumbHeight = Math.min(trackHeight, thumbHeight);
                int maxOffset = range - extent;
                int offset = parent.computeVerticalScrollOffset();
                int thumbTop = trackTop + (maxOffset <= 0 ? 0 : (int) ((long) (trackHeight - thumbHeight) * offset / maxOffset));
                int thumbRight = parent.getWidth() - parent.getPaddingRight() - thumbRightInset;
                int thumbLeft = thumbRight - thumbWidth;
                if (thumbLeft < parent.getPaddingLeft()) {
                    return;
                }

                thumbRect.set(thumbLeft, thumbTop, thumbRight, thumbTop + thumbHeight);
                canvas.drawRoundRect(thumbRect, thumbWidth, thumbWidth, thumbPaint);
            }
        });
        menuDecorationAdded = true;
    }

    /**
     * Shows the current slot name with its 1-based position and the total, for example "slot 3 of
     * 9"; does nothing when the views or list are not ready or the index is out of range.
     */
    public final void updateMenuHeader() {
        if (menuHeaderText == null || menus == null || menus.isEmpty() || selectedIndex < 0 || selectedIndex >= menus.size()) {
            return;
        }
        menuHeaderText.setText(getString(R.string.camera_menu_header_title,
                menus.get(selectedIndex).name,
                selectedIndex + 1,
                menus.size()));
    }

    public final void toggleMenuExpanded() {
        setMenuExpanded(!menuExpanded);
    }

    /**
     * Loads the current slot into the UI. An empty slot shows the guide overlay in capture mode; a
     * slot with a path decodes the saved file, enters confirm mode, and shows the doodle prompt if
     * the slot still needs marking.
     */
    public final void showCurrentMenuPhoto() {
        CameraMenu menu = menus.get(selectedIndex);
        boolean hasBitmap = !TextUtils.isEmpty(menu.bitmapPath);

        if (!hasBitmap) {
            hideDoodleLayers();
            previewImage.setImageBitmap(null);
            updateCompleteState(false);
            showShadeForCurrentSlot();
            flashButton.setVisibility(View.VISIBLE);
        } else {
            Bitmap watermarkBitmap = BitmapFactory.decodeFile(menu.bitmapPath);
            previewImage.setImageBitmap(watermarkBitmap);
            updateCompleteState(true);
            shadeLayout.setVisibility(View.GONE);

            if (menu.needDoodle && !menu.doodleComplete) {
                showDamageMarkLayer(menu.needDoodleGuide);
            } else {
                hideDoodleLayers();
            }

            flashButton.setVisibility(View.GONE);
        }
    }

    /**
     * Deletes the slot's file and clears its path, date and timestamp, so the next save is
     * watermarked again with a new date. alreadyCaptureNum is left to the caller.
     */
    public final void clearCurrentPhoto() {
        CameraMenu menu = menus.get(selectedIndex);
        String oldPath = menu.bitmapPath;

        if (!TextUtils.isEmpty(oldPath)) {
            FileUtils.deleteFile(oldPath);
        }

        menu.bitmapPath = "";
        menu.bitmapDate = null;
        menu.bitmapTimestamp = 0;
    }

    /**
     * True only in complete state and either the photo limit is met or the selection sits at
     * defaultMenuCount + 8. Example: limit 6 with 6 captured gives true; with limit 0 only the
     * index test applies, so with 8 default names it is index 16.
     */
    public final boolean isCompleteReached(boolean complete) {
        return complete && ((maxPhotoLimit > 0 && alreadyCaptureNum >= maxPhotoLimit)||selectedIndex==defaultMenuCount+8);
    }

    /**
     * The drawer shows only in capture mode with the camera layer up; hiding it also collapses the
     * panel, so it never stays open behind the doodle layer or confirm mode.
     */
    public final void updateMenuVisibility() {
        if (menuDrawer == null) {
            return;
        }
        boolean visible = cameraLayerVisible && !currentComplete;
        menuDrawer.setVisibility(visible ? View.VISIBLE : View.GONE);
        if (!visible) {
            setMenuExpanded(false);
        }
    }

    /**
     * Ignored during a capture. Picker capacity is what the limit leaves, or 9 when unlimited.
     * Example: limit 10 with 7 captured allows 3; limit 5 with 5 captured shows the limit toast.
     */
    public final void onUploadClick(View view) {
        if (isCapturing) {
            return;
        }

        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label("上传图片按钮")
                .action("click")
                .track(view);

        int remaining = maxPhotoLimit > 0
                ? maxPhotoLimit - alreadyCaptureNum
                : DEFAULT_MAX_PHOTOS;
        if (remaining <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            return;
        }

        // 如果已经有图片，走选择相册模式，弹出弹窗，上传图片并选择相册，点击取消并继续拍摄，关闭弹窗
        if (alreadyCaptureNum > 0) {
            // With photos already taken, a dialog asks first, because picking from the album ends
            // the session with both the captured and picked images.
            showAlbumChoiceDialog(remaining);
        } else {
            launchPhotoPicker(remaining);
        }
    }

    /**
     * The dialog width is 75 percent of the display height in pixels, for example 810 px on a 1080
     * px high display.
     */
    public final void showAlbumChoiceDialog(int maxCount) {
        VerticalAlertDialog dialog = new VerticalAlertDialog(this) {
            @Override
            public int getDialogWidth() {
                return (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.75);
            }
        };
        dialog.setTitleStyleWithDivider(getString(R.string.order_photo_dialog_title_tip),
                17f,
                ContextCompat.getColor(this, R.color.textColor_33),
                Gravity.CENTER,
                1,
                false);

        int horizontalPadding = SizeUtils.dp2px(8);
        int contentBottomPadding = SizeUtils.dp2px(15);
        dialog.setMessageFull(getString(R.string.camera_album_confirm_message),
                Gravity.CENTER,
                14f,
                ContextCompat.getColor(this, R.color.textColor_33),
                new Rect(horizontalPadding, 0, horizontalPadding, contentBottomPadding));

        dialog.setPositiveButtonSized(
                getString(R.string.camera_upload_and_select_album),
                17f,
                ContextCompat.getColor(this, R.color.zzc_blue_2871f7),
                v -> {
                    dialog.dismiss();
                    launchPhotoPicker(maxCount);
                }
        );
        dialog.setNegativeButtonStyled(getString(R.string.custom_camera_continue_tips),
                17f,
                ContextCompat.getColor(this, R.color.textColor_ff696e7c),
                v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Stores the picker's own max count, which may differ from the request, and marks a result as
     * expected before launching with request code 23040.
     */
    public final void launchPhotoPicker(int maxCount) {
        if (maxCount <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            return;
        }
        StandardPhotoPicker.ImageLaunch launch = StandardPhotoPicker.createImageLaunch(this, maxCount, 0);
        pendingAlbumMax = launch.getMaxCount();
        awaitingAlbumResult = true;
        startActivityForResult(launch.getIntent(), 23040);
    }

    /**
     * Only a 23040 result that was actually expected is handled, so a stray or repeated result is
     * dropped.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 23040 && awaitingAlbumResult) {
            onActivityPickResult(resultCode, data);
        }
    }

    /**
     * Clears the expectation first so the result is handled once. Cancel is silent; any other
     * failure, a zero max, or an empty URI list shows the read-failed toast.
     */
    public final void onActivityPickResult(int resultCode, Intent data) {
        awaitingAlbumResult = false;
        if (resultCode == Activity.RESULT_CANCELED) {
            pendingAlbumMax = 0;
            return;
        }
        int max = pendingAlbumMax;
        pendingAlbumMax = 0;
        if (resultCode != Activity.RESULT_OK || max <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
            return;
        }
        List<Uri> uris = StandardPhotoPicker.parseResultWithFallback(resultCode, data, max);
        if (uris.isEmpty()) {
            ToastUtils.showShortRes(R.string.order_photo_pick_read_failed);
            return;
        }

        // The result holds the captured file paths first, then the picked URIs; only the picked
        // URIs are listed as still needing a watermark, since captured photos were watermarked on
        // save.
        ArrayList<String> needProcessUriList = new ArrayList<>();
        ArrayList<String> needWatermarkPaths = new ArrayList<>();

        // 车辆图已保存到本地的路径
        for (CameraMenu menu : menus) {
            if (isValidImageFile(menu.bitmapPath)) {
                needProcessUriList.add(menu.bitmapPath);
            }
        }
        // 相册内容 都是需要水印的数据 读取路径保存
        for (Uri item : uris) {
            String stringUri = item.toString();
            needProcessUriList.add(stringUri);
            needWatermarkPaths.add(stringUri);
        }

        // 结果返回
        finishWithResult(needProcessUriList, needWatermarkPaths, uris);
    }

    public final void finishWithPhotos(ArrayList<String> imageUris) {
        finishWithPhotosAndWatermarks(imageUris, null);
    }

    public final void finishWithPhotosAndWatermarks(ArrayList<String> imageUris, ArrayList<String> needWatermarkPaths) {
        finishWithResult(imageUris, needWatermarkPaths, null);
    }

    /**
     * Packs the paths into param_data and, when present, the watermark list, then ends the
     * activity. Capture state is cleared and the preview released before finish, which repeats the
     * same cleanup.
     */
    public final void finishWithResult(ArrayList<String> needProcessUriList,
                                  ArrayList<String> needWatermarkPaths,
                                  List<Uri> uris) {
        Intent intent = new Intent();
        intent.putStringArrayListExtra("param_data", needProcessUriList);
        if (needWatermarkPaths != null && !needWatermarkPaths.isEmpty()) {
            intent.putStringArrayListExtra(EXTRA_NEED_WATERMARK_PATHS, needWatermarkPaths);
        }
        // Only content-scheme URIs go into ClipData with a read grant, so the receiving activity
        // can open the picked images; other schemes are passed as strings only.
        if (uris != null && !uris.isEmpty()) {
            ClipData clipData = null;
            for (Uri item : uris) {
                if (item == null || !ContentResolver.SCHEME_CONTENT.equalsIgnoreCase(item.getScheme())) {
                    continue;
                }
                if (clipData == null) {
                    clipData = ClipData.newUri(getContentResolver(), "picked_order_photos", item);
                } else {
                    clipData.addItem(new ClipData.Item(item));
                }
            }
            if (clipData != null) {
                intent.setClipData(clipData);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
        }
        setResult(Activity.RESULT_OK, intent);
        cancelCaptureTimeout();
        if (isCapturing) {
            LOG.d(TAG, "finishCurrentActivity: reset isCapturing=false");
        }
        isCapturing = false;
        captureStartTimeMs = 0L;
        resetActiveCapture();
        resetTimedOutCapture();
        releasePreview();
        finish();
    }

    public final void onFlashClick(View view) {
        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label("闪光灯按钮")
                .action("click")
                .track(view);

        // Cycles the mode 0, 1, 2, 0 on each tap.
        facing = (facing + 1) % 3;
        updateFlashIcon();
    }

    /**
     * 打开损车标记
     */
    public final void onDamageMarkClick(View view) {

        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label(getCurrentMenuName() + "-车损标记环节-图片标记")
                .action("click")
                .track(view);

        startDoodle(ImageUtils.decodeBitmapToScreen(menus.get(selectedIndex).bitmapPath));
        showDamageMarkLayer(false);
        doodleGoBack.setEnabled(false);
        doodleGoForward.setEnabled(false);
        doodleGuideLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 关闭损车标记
     */
    public final void onDamageCloseClick(View view) {
        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label(getCurrentMenuName() + "-车损标记环节-关闭按钮")
                .action("click")
                .track(view);

        showDamageMarkLayer(true);
    }

    /**
     * needGuide true shows the "mark damage" entry over the photo with the camera controls; false
     * shows the doodle canvas with its own menu and tracks that view. The guide text is hidden
     * either way.
     */
    public final void showDamageMarkLayer(boolean needGuide) {
        doodleContainer.setVisibility(needGuide ? View.GONE : View.VISIBLE);
        damageMarkLayout.setVisibility(needGuide ? View.VISIBLE : View.GONE);
        doodleGuideLayout.setVisibility(View.GONE);
        applyCameraLayerVisibility(needGuide);
        if (!needGuide) {
            SATracker.show()
                    .objModule("zzc_rental")
                    .objType(PHOTO_SMART_CAMERA_URL)
                    .category("智能验车拍照页")
                    .label(getCurrentMenuName() + "-车损标记环节")
                    .action("show")
                    .track(doodleContainer);
        }
    }

    /**
     * Marks the surface stale so the next start goes through restartCamera; if asked and a preview
     * is running, any capture in flight is dropped before the preview is released.
     */
    public final void onLayerChanged(boolean stopRunningPreview) {
        cameraSurfaceStale = true;
        if (stopRunningPreview && isCameraResumed() && previewStarted) {
            cancelActiveCaptureForCameraRestart("camera layer changed");
            releasePreview();
        }
    }

    public final void onDoodleUndoClick(View view) {
        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label(getCurrentMenuName() + "-车损标记环节-撤销按钮")
                .action("click")
                .track(view);

        doodleView.undo();
    }

    public final void onDoodleRedoClick(View view) {
        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label(getCurrentMenuName() + "-车损标记环节-重做按钮")
                .action("click")
                .track(view);

        // Keeps the redo button off once there is nothing left to redo.
        boolean canRedo = doodleView.redo(1);
        if (!canRedo) {
            doodleGoForward.setEnabled(false);
        }
    }

    public final void onDoodleDeleteClick(View view) {
        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label(getCurrentMenuName() + "-车损标记环节-删除标记按钮")
                .action("click")
                .track(view);
    }

    /**
     * Does nothing if no doodle view is attached. With no marks, it just returns to the prompt;
     * otherwise doodleView.save() hands the result to onSaved in startDoodle, which hides the
     * progress dialog.
     */
    public final void onDoodleSureClick(View view) {
        SATracker.click()
                .objModule("zzc_rental")
                .objType(PHOTO_SMART_CAMERA_URL)
                .category("智能验车拍照页")
                .label(getCurrentMenuName() + "-车损标记环节-确认按钮")
                .action("click")
                .track(view);

        if (doodleView == null || doodleView.getParent() == null) {
            return;
        }

        if (doodleView.getAllItem() == null || doodleView.getAllItem().isEmpty()) {
            showDamageMarkLayer(true);
            return;
        }

        showProgressDialog("");
        doodleView.save();
    }

    /**
     * Leaves the shutter untouched in confirm mode, where it acts as the confirm button and must
     * stay usable.
     */
    public final void setCaptureButtonsEnabled(boolean enabled) {
        if (captureButton != null && !currentComplete) {
            captureButton.setEnabled(enabled);
        }
        if (flashButton != null) {
            flashButton.setEnabled(enabled);
        }
    }

    /**
     * The shutter stays usable in confirm mode even with a stale surface, because confirming needs
     * no preview; the flash needs both enabled and a non-stale surface, and the toggle text and
     * album button follow controlsEnabled alone.
     */
    public final void updateCaptureControls(boolean controlsEnabled) {
        boolean enabled = controlsEnabled && !cameraSurfaceStale;
        if (captureButton != null) {
            captureButton.setEnabled(controlsEnabled && (currentComplete || enabled));
        }
        if (flashButton != null) {
            flashButton.setEnabled(enabled);
        }
        if (menuToggleText != null) {
            menuToggleText.setEnabled(controlsEnabled);
        }
        if (selectAlbumLayout != null) {
            selectAlbumLayout.setEnabled(controlsEnabled);
        }
    }

    public final void hideDoodleLayers() {
        doodleContainer.setVisibility(View.GONE);
        damageMarkLayout.setVisibility(View.GONE);
        applyCameraLayerVisibility(true);
    }

    public final void setAlbumButtonVisible(boolean visible) {
        if (selectAlbumLayout != null) {
            selectAlbumLayout.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Swaps between the camera controls and the doodle controls and records the choice for
     * updateMenuVisibility.
     */
    public final void applyCameraLayerVisibility(boolean showCameraMenu) {
        cameraLayerVisible = showCameraMenu;
        cameraMenuLayout.setVisibility(showCameraMenu ? View.VISIBLE : View.GONE);
        doodleMenuLayout.setVisibility(showCameraMenu ? View.GONE : View.VISIBLE);
        updateMenuVisibility();
    }

    /**
     * INVISIBLE rather than GONE keeps the list's space in the layout, and turning off scrolling
     * also makes onMenuItemClick ignore taps while a capture is in progress.
     */
    public final void setMenuRecyclerVisible(boolean visible) {
        menuLayoutManager.setScrollEnabled(visible);
        menuRecyclerView.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        menuHeader.setEnabled(visible);
        if (!visible) {
            setMenuExpanded(false);
        }
    }

    /**
     * Layout of the panel is posted so it runs after the header has been measured and the panel
     * made visible.
     */
    public final void setMenuExpanded(boolean expanded) {
        menuExpanded = expanded;
        menuPanel.setVisibility(expanded ? View.VISIBLE : View.GONE);
        menuArrow.setImageResource(expanded ? R.drawable.ic_collapse_all : R.drawable.ic_expand_all);
        if (expanded) {
            menuPanel.post(this::layoutMenuPanel);
        }
    }

    /**
     * Places the panel half a header height below the header top, 8 dp in from each side, and
     * stretches it to 20 dp above the bottom of the visible window. Example: header 40 px tall
     * gives a 20 px gap; if the panel top lands at 300 px on a 1500 px window, with 20 dp = 60 px,
     * the height is 1140 px.
     */
    public final void layoutMenuPanel() {
        int headerHeight = menuHeader.getHeight();
        int headerWidth = menuHeader.getWidth();
        int headerBottomGap = headerHeight / 2;
        int horizontalMargin = SizeUtils.dp2px(8);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) menuPanel.getLayoutParams();
        params.topMargin = headerBottomGap;
        params.leftMargin = horizontalMargin;
        params.width = headerWidth - horizontalMargin * 2;

        int[] headerLocation = new int[2];
        menuHeader.getLocationOnScreen(headerLocation);
        int panelTop = headerLocation[1] + params.topMargin;
        Rect visibleFrame = new Rect();
        menuHeader.getWindowVisibleDisplayFrame(visibleFrame);
        // A zero or negative result keeps the height from the layout instead.
        int availableHeight = visibleFrame.bottom - panelTop - SizeUtils.dp2px(20);
        if (availableHeight > 0) {
            params.height = availableHeight;
        }
        menuPanel.setLayoutParams(params);
        // Top padding is the gap plus 6 dp minus 10 dp, so the list starts 4 dp short of the gap.
        menuPanel.setPadding(menuPanel.getPaddingLeft(), headerBottomGap + SizeUtils.dp2px(6) - SizeUtils.dp2px(10), menuPanel.getPaddingRight(), menuPanel.getPaddingBottom());

        menuRecyclerView.scrollToPosition(selectedIndex);
        menuRecyclerView.invalidateItemDecorations();
    }

    /**
     * The first seven slots get their own overlay and hint; every later slot, including appended
     * ones, shares the damage overlay and hint.
     */
    public final void showShadeForCurrentSlot() {
        switch (selectedIndex) {
            case 0:
                shadeImage.setImageResource(R.drawable.bg_camera_left_front);
                shadeTipText.setText(getString(R.string.camera_tips, getString(R.string.camera_tips_left_front)));
                break;
            case 1:
                shadeImage.setImageResource(R.drawable.bg_camera_left_back);
                shadeTipText.setText(getString(R.string.camera_tips, getString(R.string.camera_tips_left_back)));
                break;
            case 2:
                shadeImage.setImageResource(R.drawable.bg_camera_right_back);
                shadeTipText.setText(getString(R.string.camera_tips, getString(R.string.camera_tips_right_back)));
                break;
            case 3:
                shadeImage.setImageResource(R.drawable.bg_camera_right_front);
                shadeTipText.setText(getString(R.string.camera_tips, getString(R.string.camera_tips_right_front)));
                break;
            case 4:
                shadeImage.setImageResource(R.drawable.bg_camera_damage);
                shadeTipText.setText(R.string.camera_glass_tire_tips);
                break;
            case 5:
                shadeImage.setImageResource(R.drawable.bg_camera_damage);
                shadeTipText.setText(R.string.camera_fuel_tips);
                break;
            case 6:
                shadeImage.setImageResource(R.drawable.bg_camera_damage);
                shadeTipText.setText(R.string.camera_emergency_accessories_tips);
                break;
            default:
                shadeImage.setImageResource(R.drawable.bg_camera_damage);
                shadeTipText.setText(R.string.camera_damage_tips);
                break;
        }
        shadeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Replaces any earlier canvas with a new wrapper on the given bitmap, drawing red arrows with
     * a 20 dp size.
     */
    public final void startDoodle(Bitmap bitmap) {
        doodleContainer.removeAllViews();
        /**
         * 显示涂鸦
         */
        doodleView = new DoodleViewWrapper(this, bitmap, true, new IDoodleListener() {
            @Override
            public void onReady(IDoodle doodle) {
                doodle.setSize(SizeUtils.dp2px(20));
            }

            @Override
            public void onSaved(IDoodle doodle, Bitmap saveBitmap, final Runnable callback) {
                // Saves into the slot selected now; on success the canvas is removed, the camera
                // layer returns and the slot is marked done. The progress dialog is hidden whether
                // or not the save worked.
                if (saveBitmapToFile(saveBitmap, selectedIndex)) {
                    doodleContainer.removeAllViews();
                    // 关闭专门做涂鸦的层， 展示相机层
                    applyCameraLayerVisibility(true);
                    menus.get(selectedIndex).doodleComplete = true;
                }
                hideProgressDialog();
            }
        });
        DoodleTouchDetector touchGestureDetector = new DoodleTouchDetector(getApplicationContext(), new DoodleOnTouchGestureListener(doodleView));
        // 默认启动
        doodleView.setDefaultTouchDetector(touchGestureDetector);
        doodleView.setShape(DoodleShape.ARROW);
        doodleView.setColor(new DoodleColor(getResources().getColor(R.color.zzc_red_ca0808)));
        doodleContainer.addView(doodleView);
    }

    /**
     * Ignored while scrolling is off, which is how taps are blocked during a capture; an
     * out-of-range position is still passed to selectMenuTab, only its tracking is skipped.
     */
    public final void onMenuItemClick(View view, TalentHolderInfo info) {
        if (!menuLayoutManager.isScrollEnabled()) {
            return;
        }
        if (info.position >= 0 && info.position < menus.size()) {
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType(PHOTO_SMART_CAMERA_URL)
                    .category("智能验车拍照页")
                    .label(menus.get(info.position).name)
                    .action("click")
                    .track(view);
        }
        selectMenuTab(info.position);
        setMenuExpanded(false);
    }

    /**
     * Requests a fresh fix, without the last known location, and stores the coordinates; address
     * lookup runs on a new thread because Geocoder blocks.
     */
    public final void startLocationFetch() {
        locationFetcher = new LocationFetcher.Builder()
                .setContext(this)
                .setUseLastKnownLocation(false)
                .setLevel(0)
                .setMode(0)
                .setListener(new LocationFetcher.RequestLocationListener() {
                    @Override
                    public void onSuccess(LocationResultData result) {
                        latitude = result.lat;
                        longitude = result.lng;
                        LOG.d(TAG, "定位成功: " + latitude + ", " + longitude);

                        new Thread(this::resolveAddressAfterLocation).start();
                    }

                    private void resolveAddressAfterLocation() {
                        address = resolveAddress(latitude, longitude);
                        LOG.d(TAG, "地址解析结果: " + address);
                    }

                    @Override
                    public void onFail(int errCode) {
                        LOG.d(TAG, "定位失败: " + errCode);
                    }

                    // Returning false declines to start any activity on behalf of the fetcher.
                    @Override
                    public boolean startActivityForResult(Intent intent, int requestCode) {
                        return false;
                    }
                })
                .build();
        locationFetcher.requestByMode();
    }

    /**
     * Skipped for an empty path or when both coordinates are zero, the no-fix value. The sign goes
     * into the reference tags and the address into the user-comment tag; errors are logged only.
     */
    public final void writeGpsExif(String imagePath, double latitude, double longitude, String address) {
        if (TextUtils.isEmpty(imagePath)) {
            return;
        }
        if (latitude == 0 && longitude == 0) {
            LOG.d(TAG, "经纬度无效，跳过写入 EXIF");
            return;
        }
        try {
            ExifInterface exif = new ExifInterface(imagePath);
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE, formatGpsCoordinate(latitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LATITUDE_REF, latitude >= 0 ? "N" : "S");
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE, formatGpsCoordinate(longitude));
            exif.setAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF, longitude >= 0 ? "E" : "W");
            if (!TextUtils.isEmpty(address)) {
                exif.setAttribute(ExifInterface.TAG_USER_COMMENT, address);
            }
            exif.saveAttributes();
            LOG.d(TAG, "EXIF 地址信息写入成功: " + latitude + ", " + longitude + ", " + address);
        } catch (Exception e) {
            LOG.e(TAG, "写入 EXIF 地址信息失败", e);
        }
    }

    /**
     * Copies the saved JPEG into the shared Pictures collection. DATE fields are in seconds. On
     * Android 10 and later the row goes into Pictures/ZentaFen and is marked pending while bytes
     * are written, so the gallery does not see a half-written file.
     */
    public final void insertIntoAlbum(String imagePath, String fileName) {
        if (imagePath == null) {
            return;
        }
        File sourceFile = new File(imagePath);
        if (!sourceFile.exists()) {
            LOG.e(TAG, "照片文件不存在，无法复制到相册: " + imagePath);
            return;
        }

        try {
            ContentValues values = new ContentValues();
            values.put(MediaStore.Images.Media.DISPLAY_NAME, fileName);
            values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");
            values.put(MediaStore.Images.Media.DATE_ADDED, System.currentTimeMillis() / 1000);
            values.put(MediaStore.Images.Media.DATE_MODIFIED, System.currentTimeMillis() / 1000);

            Uri imageUri;
            ContentResolver resolver = getContentResolver();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                values.put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/ZentaFen");
                values.put(MediaStore.Images.Media.IS_PENDING, 1);
                imageUri = resolver.insert(MediaStore.Images.Media.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), values);
            } else {
                imageUri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            }

            if (imageUri != null) {
                try (OutputStream outputStream = resolver.openOutputStream(imageUri);
                     FileInputStream inputStream = new FileInputStream(sourceFile)) {
                    if (outputStream != null) {
                        byte[] buffer = new byte[8192];
                        int bytesRead;
                        while ((bytesRead = inputStream.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        outputStream.flush();
                    }
                }

                // Clearing IS_PENDING publishes the entry once the copy has finished.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    values.clear();
                    values.put(MediaStore.Images.Media.IS_PENDING, 0);
                    resolver.update(imageUri, values, null, null);
                }

                LOG.d(TAG, "照片已复制到相册: " + imageUri);
            } else {
                LOG.e(TAG, "创建 MediaStore 条目失败");
            }
        } catch (Exception e) {
            LOG.e(TAG, "复制照片到相册失败", e);
        }
    }

    public final void requestFinish() {
        checkUnfinishedAndFinish(false);
    }

    /**
     * Collects every slot with a valid file. With all required slots filled, or when forced, it
     * finishes straight away; otherwise a dialog offers to finish with what exists or keep
     * shooting.
     */
    public final void checkUnfinishedAndFinish(boolean failIgnore) {
        ArrayList<String> uploadList = new ArrayList<>();
        boolean othersComplete = true;
        for (int i = 0; i < menus.size(); i++) {
            CameraMenu menu = menus.get(i);
            String bitmapPath = menu.bitmapPath;
            if (isValidImageFile(bitmapPath)) {
                uploadList.add(bitmapPath);
            } else if (i < defaultMenuCount - 1) {
                othersComplete = false;
            }
        }
        // 全部拍完或强制完成时直接返回结果
        if (othersComplete || failIgnore) {
            finishWithPhotos(uploadList);
            return;
        }

        VerticalAlertDialog dialog = new VerticalAlertDialog(this) {
            @Override
            public int getDialogWidth() {
                return (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.75);
            }
        };
        dialog.setTitleStyleWithDivider(getString(R.string.order_photo_dialog_title_tip),
                17f,
                ContextCompat.getColor(this, R.color.textColor_33),
                Gravity.CENTER,
                1,
                false);
        dialog.setMessageWithColor(getString(R.string.camera_dialog_message_tips),
                Gravity.CENTER,
                14f,
                ContextCompat.getColor(this, R.color.textColor_33));

        dialog.setPositiveButtonSized(getString(R.string.custom_camera_complete_tips),
                17f,
                ContextCompat.getColor(this, R.color.zzc_blue_2871f7),
                v -> {
                    SATracker.click()
                            .objModule("zzc_rental")
                            .objType(PHOTO_SMART_CAMERA_URL)
                            .category("智能验车拍照页")
                            .label("未上传完成提示弹窗-完成拍摄")
                            .action("click")
                            .track(v);
                    dialog.dismiss();
                    finishWithPhotos(uploadList);
                }
        );
        dialog.setNegativeButtonStyled(getString(R.string.custom_camera_continue_tips),
                17f,
                ContextCompat.getColor(this, R.color.textColor_ff696e7c),
                v -> {
                    SATracker.click()
                            .objModule("zzc_rental")
                            .objType(PHOTO_SMART_CAMERA_URL)
                            .category("智能验车拍照页")
                            .label("未上传完成提示弹窗-继续拍摄")
                            .action("click")
                            .track(v);
                    dialog.dismiss();
                });
        dialog.show();
        if (dialog.isShowing()) {
            SATracker.show()
                    .objModule("zzc_rental")
                    .objType(PHOTO_SMART_CAMERA_URL)
                    .category("智能验车拍照页")
                    .label("未上传完成提示弹窗")
                    .action("show")
                    .track(menuToggleText);
        }
    }

    /**
     * Selecting the current slot again does nothing. A timed-out capture is cleared first so its
     * late bitmap no longer matches timedOutToken.
     */
    public final void selectMenuTab(int nextIndex) {
        if (selectedIndex == nextIndex) {
            return;
        }

        if (timedOutToken != 0) {
            LOG.d(TAG, "selectNextIndexTab: clear timed out capture before switching tab, timedOutToken="
                    + timedOutToken
                    + ", timedOutSlot=" + timedOutSlot
                    + ", nextIndex=" + nextIndex);
            resetTimedOutCapture();
        }
        selectedIndex = nextIndex;
        refreshMenuSelection();
        showCurrentMenuPhoto();
    }

    /**
     * Marks only the selected slot, pushes the list to the adapter and redraws the header and
     * scroll thumb.
     */
    public final void refreshMenuSelection() {
        for (int i = 0; i < menus.size(); i++) {
            menus.get(i).currentSelect = (selectedIndex == i);
        }
        menuAdapter.setData(menus);
        updateMenuHeader();
        menuRecyclerView.invalidateItemDecorations();
    }

    /**
     * Used after recreation once the adapter exists; an out-of-range saved index falls back to 0
     * before the slot is shown.
     */
    public final void restoreMenuSelection() {
        if (menus == null || menus.isEmpty() || menuAdapter == null) {
            return;
        }
        if (selectedIndex < 0 || selectedIndex >= menus.size()) {
            selectedIndex = 0;
        }
        refreshMenuSelection();
        showCurrentMenuPhoto();
    }

    /**
     * Reads the saved counters and flags, then rebuilds the slot list from the saved bundles. An
     * empty rebuilt list is replaced by the defaults, and the index is clamped to the list.
     */
    public final void restoreState(Bundle savedInstanceState) {
        pendingAlbumMax = savedInstanceState.getInt(KEY_PENDING_ALBUM_MAX, 0);
        awaitingAlbumResult = savedInstanceState.getBoolean(KEY_AWAITING_ALBUM, false);
        selectedIndex = savedInstanceState.getInt(KEY_CURRENT_SELECT, 0);
        alreadyCaptureNum = savedInstanceState.getInt(KEY_ALREADY_CAPTURE_NUM, 0);
        currentComplete = savedInstanceState.getBoolean(KEY_CURRENT_COMPLETE, false);

        ArrayList<Bundle> saved = savedInstanceState.getParcelableArrayList(KEY_MENUS);
        if (saved != null && !saved.isEmpty()) {
            if (menus == null) {
                menus = new ArrayList<>();
            } else {
                menus.clear();
            }
            for (Bundle bundle : saved) {
                CameraMenu menu = CameraMenu.fromBundle(bundle);
                if (menu != null) {
                    menus.add(menu);
                }
            }
            if (menus.isEmpty()) {
                initMenus();
            }
            if (selectedIndex < 0 || selectedIndex >= menus.size()) {
                selectedIndex = 0;
            }
            int validCount = 0;
            for (CameraMenu menu : menus) {
                if (menu != null && !TextUtils.isEmpty(menu.bitmapPath)) {
                    validCount++;
                }
            }
            // The count is at least the number of slots holding a path, so it cannot fall below
            // the photos that exist after restore.
            alreadyCaptureNum = Math.max(alreadyCaptureNum, validCount);
            //当前项已有照片则处于完成状态
            if (selectedIndex >= 0 && selectedIndex < menus.size()) {
                CameraMenu current = menus.get(selectedIndex);
                if (current != null && !TextUtils.isEmpty(current.bitmapPath)) {
                    currentComplete = true;
                }
            }
        }
    }

    /**
     * Finds every view, sets insets and routes TextureView surface events into the restart logic;
     * must run before bindClickListeners and initMenuRecycler, which use these fields.
     */
    @Override
    public void initView() {
        super.initView();
        previewImage = findViewById(R.id.iv_capture);
        captureButton = findViewById(R.id.iv_camera_capture);
        menuToggleText = findViewById(R.id.tv_camera_menu);

        menuRecyclerView = findViewById(R.id.camera_menu_list_view);
        menuDrawer = findViewById(R.id.layout_camera_menu_drawer);
        menuHeader = findViewById(R.id.layout_camera_menu_header);
        menuHeaderText = findViewById(R.id.tv_camera_menu_header);
        menuArrow = findViewById(R.id.iv_camera_menu_arrow);
        menuPanel = findViewById(R.id.layout_camera_menu_panel);

        damageMarkLayout = findViewById(R.id.layout_mark_damage);
        doodleContainer = findViewById(R.id.layout_doodle);
        shadeLayout = findViewById(R.id.camera_shade_layout);
        shadeImage = findViewById(R.id.iv_camera_shade);
        shadeTipText = findViewById(R.id.tv_camera_shade);
        cameraMenuLayout = findViewById(R.id.layout_camera_menu);

        selectAlbumLayout = findViewById(R.id.layout_select_album);

        doodleMenuLayout = findViewById(R.id.layout_doodle_menu);
        doodleMenuClose = findViewById(R.id.iv_doodle_menu_close);
        doodleGoBack = findViewById(R.id.tv_doodle_go_back);
        doodleGoForward = findViewById(R.id.tv_doodle_go_forward);
        doodleDelete = findViewById(R.id.tv_doodle_delete);
        doodleMenuSure = findViewById(R.id.tv_doodle_menu_sure);
        doodleGuideLayout = findViewById(R.id.layout_doodle_guide);
        doodleGuideText = findViewById(R.id.tv_doodle_guide);
        doodleGuideText.setText(getString(R.string.mark_damage_toast));

        flashButton = findViewById(R.id.iv_camera_flash);

        applyInsetsToViews();

        cameraView.setSurfaceTextureListener(new TextureView.SurfaceTextureListener() {
            @Override
            public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
                onSurfaceReady(surface, width, height);
            }

            @Override
            public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
                onSurfaceSizeChanged(surface, width, height);
            }

            // A destroyed surface marks the preview stale and, when resumed, drops any capture and
            // releases the preview; returning true lets the TextureView release the SurfaceTexture
            // itself.
            @Override
            public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
                LOG.d(TAG, "SurfaceTexture 已销毁");
                cameraSurfaceStale = true;
                if (isCameraResumed()) {
                    cancelActiveCaptureForCameraRestart("SurfaceTexture destroyed");
                    releasePreview();
                }
                return true;
            }

            @Override
            public void onSurfaceTextureUpdated(SurfaceTexture surface) {
            }
        });
    }

    /**
     * TextureView Surface 已创建时回调。
     */
    public void onSurfaceReady(SurfaceTexture surfaceTexture, int width, int height) {
        LOG.d(TAG, "SurfaceTexture 已准备好: " + width + "x" + height);
        restorePreviewSurface(surfaceTexture, width, height);
        onLayerChanged(true);
        restartCamera();
    }

    /**
     * TextureView Surface 尺寸变化时回调。
     */
    public void onSurfaceSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
        LOG.d(TAG, "SurfaceTexture 尺寸变化: " + width + "x" + height);
        restorePreviewSurface(surfaceTexture, width, height);
        onLayerChanged(true);
        restartCamera();
    }

    /**
     * DoodleView that keeps the undo and redo buttons in step with its history: undo is enabled
     * once there is an item, redo while redo items remain, and the guide text is hidden once the
     * first mark is added.
     */
    public class DoodleViewWrapper extends DoodleView {
        public DoodleViewWrapper(Context context, Bitmap bitmap, boolean isDoodleEnabled, IDoodleListener listener) {
            super(context, bitmap, isDoodleEnabled, listener);
        }

        @Override
        public void addItem(IDoodleItem item) {
            super.addItem(item);
            doodleGoForward.setEnabled(getRedoItemCount() > 0);
            doodleGoBack.setEnabled(true);

            doodleGuideLayout.setVisibility(View.GONE);
        }

        @Override
        public boolean redo(int count) {
            boolean redone = super.redo(count);
            doodleGoForward.setEnabled(getRedoItemCount() > 0);
            doodleGoBack.setEnabled(getItemCount() > 0);
            return redone;
        }

        @Override
        public boolean undo() {
            boolean undone = super.undo();
            doodleGoForward.setEnabled(getRedoItemCount() > 0);
            doodleGoBack.setEnabled(getItemCount() > 0);
            return undone;
        }

        @Override
        public void clear() {
            super.clear();
            doodleGoBack.setEnabled(false);
            doodleGoForward.setEnabled(false);
        }
    }

    /**
     * Order matters: views before listeners, default menus before restoreState (which needs
     * defaultMenuCount and the prefix), the adapter after the restored list, and
     * restoreMenuSelection only once the adapter exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_camera);

        maxPhotoLimit = getIntent().getIntExtra(EXTRA_MAX_PHOTO_LIMIT, 0);
        LOG.d(TAG, "onCreate: mMaxPhotoLimit=" + maxPhotoLimit);

        initView();
        bindClickListeners();
        initMenus();
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }
        initMenuRecycler();
        if (savedInstanceState != null) {
            restoreMenuSelection();
        }

        startLocationFetch();
        // The permission request is posted to the view so it runs after onCreate has returned
        // rather than during setup.
        cameraView.post(this::checkAndRequestPermissions);

        SATracker.show()
            .objModule("zzc_rental")
            .objType(PHOTO_SMART_CAMERA_URL)
            .category("智能验车拍照页")
            .label("智能验车拍照页")
            .action("show")
            .track(cameraView);
    }

    /**
     * Clears queued camera work and capture state and releases the preview before the activity
     * finishes, so no timeout or retry fires on a finishing screen.
     */
    @Override
    public void finish() {
        resetCameraState();
        cancelCaptureTimeout();
        if (isCapturing) {
            LOG.d(TAG, "finish: reset isCapturing=false");
        }
        isCapturing = false;
        captureStartTimeMs = 0L;
        resetActiveCapture();
        resetTimedOutCapture();
        releasePreview();
        super.finish();
    }

    /**
     * Repeats the camera and capture cleanup in case finish was not the path out, and stops
     * location updates; a SecurityException from stopping is logged and ignored.
     */
    @Override
    public void onDestroy() {
        resetCameraState();
        cancelCaptureTimeout();
        if (isCapturing) {
            LOG.d(TAG, "onDestroy: reset isCapturing=false");
        }
        isCapturing = false;
        captureStartTimeMs = 0L;
        resetActiveCapture();
        resetTimedOutCapture();
        if (locationFetcher != null) {
            try {
                locationFetcher.stopRequestLocation();
            } catch (SecurityException e) {
                LOG.e(TAG, "停止定位时权限被拒绝", e);
            }
            locationFetcher = null;
        }
        super.onDestroy();
    }

    /**
     * Drops queued camera work and any capture in flight, because the preview it belongs to stops
     * with the activity.
     */
    @Override
    public void onPause() {
        resetCameraState();
        cancelActiveCaptureForCameraRestart("activity paused");
        super.onPause();
    }

    /**
     * Resets the retry budget and marks the surface stale before super.onResume, so any start
     * after resuming goes through the steady-surface wait; a ready view restarts directly,
     * otherwise openCamera waits for the surface.
     */
    @Override
    public void onResume() {
        recoveryAttempts = 0;
        recoveryPosted = false;
        cameraSurfaceStale = true;
        super.onResume();
        if (cameraView != null && cameraView.isAvailable()) {
            restartCamera();
        } else {
            openCamera();
        }
    }

    /**
     * Saves the counters, flags and every slot, so restoreState can rebuild the session after
     * recreation.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(KEY_PENDING_ALBUM_MAX, pendingAlbumMax);
        outState.putBoolean(KEY_AWAITING_ALBUM, awaitingAlbumResult);
        outState.putInt(KEY_CURRENT_SELECT, selectedIndex);
        outState.putInt(KEY_ALREADY_CAPTURE_NUM, alreadyCaptureNum);
        outState.putBoolean(KEY_CURRENT_COMPLETE, currentComplete);
        if (menus != null) {
            ArrayList<Bundle> saved = new ArrayList<>();
            for (CameraMenu menu : menus) {
                if (menu != null) {
                    saved.add(menu.toBundle());
                }
            }
            outState.putParcelableArrayList(KEY_MENUS, saved);
        }
    }

    /**
     * Rotation or another config change resizes the view, so the surface is handed back to the
     * base class and the camera is restarted through the steady-surface check.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (cameraView != null && cameraView.isAvailable()) {
            restorePreviewSurface(cameraView.getSurfaceTexture(), cameraView.getWidth(), cameraView.getHeight());
        }
        onLayerChanged(true);
        restartCamera();
    }

    /**
     * Regaining focus restarts the preview when it is stale or not running; focus is one of the
     * checks tryStartCameraIfReady and checkSurfaceTask wait for.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && (!previewStarted || cameraSurfaceStale)) {
            if (cameraView != null && cameraView.isAvailable()) {
                restorePreviewSurface(cameraView.getSurfaceTexture(), cameraView.getWidth(), cameraView.getHeight());
            }
            if (cameraSurfaceStale) {
                restartCamera();
            } else {
                openCamera();
            }
        }
    }

    /**
     * While the slot panel is open, a press outside the header and panel closes it and is
     * consumed, so it does not also click what lies below.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN && isTouchOutsideMenu(event)) {
            setMenuExpanded(false);
            return true;
        }
        return super.dispatchTouchEvent(event);
    }

    public final boolean isTouchOutsideMenu(MotionEvent event) {
        if (!menuExpanded) {
            return false;
        }
        return !isTouchInside(event, menuHeader) && !isTouchInside(event, menuPanel);
    }

    /**
     * Compares raw screen coordinates with the view's on-screen bounds, edges included; a missing
     * or non-visible view never counts as hit.
     */
    public final boolean isTouchInside(MotionEvent event, View view) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return false;
        }
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        float x = event.getRawX();
        float y = event.getRawY();
        return x >= location[0] && x <= location[0] + view.getWidth()
                && y >= location[1] && y <= location[1] + view.getHeight();
    }

    public final void onExpandClick(View view) {
        toggleMenuExpanded();
    }

    public final void bindClickListeners() {
        menuHeader.setOnClickListener(this::onExpandClick);
        captureButton.setOnClickListener(this::onCaptureButtonClick);
        menuToggleText.setOnClickListener(this::onCaptureActionClick);
        damageMarkLayout.setOnClickListener(this::onDamageMarkClick);
        doodleMenuClose.setOnClickListener(this::onDamageCloseClick);
        doodleGoBack.setOnClickListener(this::onDoodleUndoClick);
        doodleGoForward.setOnClickListener(this::onDoodleRedoClick);
        doodleDelete.setOnClickListener(this::onDoodleDeleteClick);
        doodleMenuSure.setOnClickListener(this::onDoodleSureClick);
        flashButton.setOnClickListener(this::onFlashClick);
        selectAlbumLayout.setOnClickListener(this::onUploadClick);
    }

    /**
     * In confirm mode this is retake: the count is lowered, the photo and its file are cleared and
     * capture mode returns. Otherwise it finishes (with the unfinished-slot check once something
     * is captured) or cancels.
     */
    public final void onCaptureActionClick(View view) {
        if (currentComplete) {
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType(PHOTO_SMART_CAMERA_URL)
                    .category("智能验车拍照页")
                    .label(getCurrentMenuName() + "-照片确认环节-重拍按钮")
                    .action("click")
                    .track(view);

            if (alreadyCaptureNum > 0) {
                alreadyCaptureNum--;
            }
            damageMarkLayout.setVisibility(View.GONE);
            previewImage.setImageBitmap(null);
            doodleContainer.setVisibility(View.GONE);

            updateCompleteState(false);
            showShadeForCurrentSlot();
            // The preview resumes before the file is deleted, and refreshMenuSelection runs after
            // clearing so the list shows the slot as empty.
            resumePreview();
            clearCurrentPhoto();
            refreshMenuSelection();
            setMenuRecyclerVisible(true);

            flashButton.setVisibility(View.VISIBLE);
        } else {
            if (alreadyCaptureNum > 0) {
                requestFinish();
            } else {
                SATracker.click()
                        .objModule("zzc_rental")
                        .objType(PHOTO_SMART_CAMERA_URL)
                        .category("智能验车拍照页")
                        .label("取消按钮")
                        .action("click")
                        .track(view);
                finish();
            }
        }
    }

    public final String getCurrentMenuName() {
        if (menus != null && selectedIndex >= 0 && selectedIndex < menus.size()) {
            return menus.get(selectedIndex).name;
        }
        return "";
    }

    /**
     * A path counts only if it is non-empty and names an existing regular file with at least one
     * byte.
     */
    public final boolean isValidImageFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        return file.exists() && file.isFile() && file.length() > 0;
    }

    /**
     * Receives a snapshot and lets CameraCaptureCallbackPolicy choose, from the token and the
     * active and timed-out state, whether to ignore it, save it for the active capture, or take a
     * late one after the timeout; the chosen index is the slot it is saved into.
     */
    @Override
    public void onSnapshotTaken(Bitmap src, long token) {
        LOG.d(TAG, "snapShotResult: bitmapNull=" + (src == null)
                + ", currentSelect=" + selectedIndex
                + ", isCapturing=" + isCapturing
                + ", token=" + token
                + ", activeToken=" + activeCaptureToken
                + ", activeSlot=" + activeCaptureSlot
                + ", timedOutToken=" + timedOutToken
                + ", timedOutSlot=" + timedOutSlot);

        CameraCaptureCallbackPolicy.Decision decision = CameraCaptureCallbackPolicy.decide(
                token,
                src != null,
                isCapturing,
                activeCaptureToken,
                activeCaptureSlot,
                timedOutToken,
                timedOutSlot,
                selectedIndex,
                !currentComplete && !isFinishing() && !isDestroyed()
        );

        // A rejected bitmap is recycled here because nothing else will use it.
        if (decision.action == CameraCaptureCallbackPolicy.Action.IGNORE) {
            LOG.d(TAG, "snapShotResult ignored: stale or unavailable capture, bitmapNull="
                    + (src == null)
                    + ", currentComplete=" + currentComplete
                    + ", isFinishing=" + isFinishing()
                    + ", isDestroyed=" + isDestroyed()
                    + ", token=" + token);
            recycleBitmap(src);
            return;
        }
        int captureSlotIndex = decision.index;
        // A late bitmap after the timeout restores the active state so the save runs as a normal
        // capture, and the finally block clears it.
        if (decision.action == CameraCaptureCallbackPolicy.Action.ACCEPT_TIMED_OUT) {
            LOG.d(TAG, "snapShotResult: late bitmap arrived after timeout, re-accepting"
                    + ", captureSlotIndex=" + captureSlotIndex
                    + ", alreadyCaptureNum=" + alreadyCaptureNum
                    + ", token=" + token);
            isCapturing = true;
            activeCaptureToken = token;
            activeCaptureSlot = captureSlotIndex;
        }
        try {
            setMenuRecyclerVisible(false);
            updateCaptureControls(false);
            // On a failed save the slot stays empty and capture mode returns, while the finally
            // block still clears the capture state.
            if (!saveBitmapToFile(src, captureSlotIndex)) {
                LOG.d(TAG, "snapShotResult: save failed, restore recycler and keep capture incomplete");
                setMenuRecyclerVisible(true);
                resumePreview();
                return;
            }
            // A slot that needs marking has its doodle reset, since the new photo has no marks
            // yet, and the mark entry is shown.
            CameraMenu menu = menus.get(captureSlotIndex);
            if (menu.needDoodle) {
                menu.doodleComplete = false;
                damageMarkLayout.setVisibility(View.VISIBLE);
            } else {
                damageMarkLayout.setVisibility(View.GONE);
            }
            flashButton.setVisibility(View.GONE);
        } finally {
            cancelCaptureTimeout();
            isCapturing = false;
            captureStartTimeMs = 0L;
            updateCaptureControls(true);
            // Each token is cleared only if it still names this callback, so a newer capture
            // started meanwhile keeps its state.
            if (token == activeCaptureToken) {
                resetActiveCapture();
            }
            if (token == timedOutToken) {
                resetTimedOutCapture();
            }
            LOG.d(TAG, "snapShotResult finally: set isCapturing=false, token=" + token);
        }
    }
}
