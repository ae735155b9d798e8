/*
 * Runs a full-screen QR scanner: the camera opens only once the preview surface exists and camera
 * permission is granted, and a ScanHandler then decodes within a crop rectangle and reports to
 * onDecodeSuccess. onResume builds a new CameraManager each time, and onPause quits the handler,
 * stops the timer and closes the driver, so every resume reopens the camera. Decoded text is
 * opened as a link, shown in a dialog, or returned to the caller, depending on the referer extra
 * and on whether the text has a URI scheme. A looping scan-line animation runs while the camera is
 * open.
 */
package com.zentaFen.feature.scan;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tallalix.zxing.camera.CameraManager;
import com.tallalix.zxing.ui.IQRView;
import com.tallalix.zxing.utils.ScanHandler;
import com.tallalix.zxing.utils.ScanTimer;
import com.google.zxing.Result;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.io.IOException;
import java.util.List;

import org.apache.cordova.LOG;
import org.json.JSONObject;

@PageAnalytics
public class QRCodeActivity extends BaseAppActivity implements SurfaceHolder.Callback, IQRView, SubScreenAutoTracker {

    public static final int REQUEST_CODE = 2010;
    /**
     * The decoded text is put under this key only when the referer extra is web.
     */
    public static final String RESULT_EXTRA_KEY = "request_code_qr_result";
    public static final String REFERER_KEY = "referer";
    public static final String TAG = "QRCodeActivity";
    /**
     * surfaceReady follows the preview surface's lifetime; permissionGranted and
     * requestingPermission guard the permission request against re-entry.
     */
    public boolean surfaceReady;
    public boolean permissionGranted;
    public boolean requestingPermission;

    /**
     * Crop area in camera-resolution coordinates, computed in initCamera and returned by
     * getFramingRect; null until the camera first opens.
     */
    public Rect cropRect;
    public SurfaceView surfaceView;
    public RelativeLayout container;
    public RelativeLayout cropView;
    public ImageView scanLine;
    public ObjectAnimator scanAnimator;
    public CameraManager cameraManager;
    public ScanHandler scanHandler;
    public ScanTimer scanTimer;
    public HandlerScanResult scanResultHandler;

    /**
     * The referer chooses how onDecodeSuccess handles the result; a null or empty referer lets
     * links open directly.
     */
    public static Intent getIntent(Context context, String referer) {
        return new Intent(context, QRCodeActivity.class).putExtra(REFERER_KEY, referer);
    }

    @Override
    public Handler getHandler() {
        // Null before the camera opens and after onPause.
        return scanHandler;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return "扫一扫";
    }

    @Override
    public JSONObject getTrackProperties() {
        // Page-tracking payload made of a fixed custom-scheme URI for this screen and the page
        // title.
        Uri uri = new Uri.Builder()
                .scheme("zentafen")
                .authority("native.to")
                .appendPath("scanQR")
                .build();
        return SATracker.page().objModule("unknown")
                .url(uri.toString())
                .title(getPageTitle(this).toString())
                .build();
    }

    public final void requestCameraPermission() {
        // Skipped while the activity is finishing or a request is pending; permissionGranted is
        // reset so it reflects only this request's answer.
        if (!ActivityUtils.isActivityAlive(this)) return;
        if (requestingPermission) return;
        permissionGranted = false;
        requestingPermission = true;
        ZPermission.create(this)
                .setPermissions("android.permission.CAMERA")
                .setGrantedCallback((aPermissions) -> onPermissionGranted(aPermissions))
                .setDeniedCallback((aPermissions, neverAskAgain) -> onPermissionDenied(aPermissions, neverAskAgain))
                .execute();
    }

    public final void onPermissionGranted(List<String> aPermissions) {
        permissionGranted = true;
        requestingPermission = false;
        // The surface exists at this point, since requests start from surfaceCreated or from
        // onResume with a ready surface.
        initCamera(surfaceView.getHolder());
    }

    public final void onPermissionDenied(List<String> aPermissions, boolean neverAskAgain) {
        requestingPermission = false;
        if (!ActivityUtils.isActivityAlive(this)) return;
        // Without camera permission the screen cannot scan, so it closes.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);

        StatusBarUtils.setStatusBarColor(this, Color.BLACK);

        TextView captureTitleTip = findViewById(R.id.capture_title_tips);
        ImageView back = findViewById(R.id.capture_back);
        surfaceView = findViewById(R.id.capture_preview);
        container = findViewById(R.id.capture_container);
        cropView = findViewById(R.id.capture_crop_view);
        scanLine = findViewById(R.id.capture_scan_line);
        // The scan line stays hidden until controlScanAnimation starts it.
        scanLine.setVisibility(View.INVISIBLE);
        TextView scanTips = findViewById(R.id.capture_area_tips);
        // The result handler and the timer live for the whole activity; the timer is restarted on
        // each resume.
        scanResultHandler = new HandlerScanResult(this);
        scanTimer = new ScanTimer(this);

        back.setOnClickListener(this::onBackClicked);
        captureTitleTip.setText("扫一扫");
    }

    @Override
    public void onResume() {
        super.onResume();
        cameraManager = new CameraManager(getApplication());
        // Any earlier handler was quit in onPause; initCamera creates a new one for this camera
        // manager.
        scanHandler = null;
        // If the surface survived the pause, surfaceCreated will not fire again, so the camera is
        // reopened here through a permission request when permission was already granted.
        if (surfaceReady) {
            if (permissionGranted) {
                requestCameraPermission();
            }
        } else {
            // Surface 尚未就绪，等待 surfaceCreated 回调
            SurfaceHolder surfaceHolder = surfaceView.getHolder();
            surfaceHolder.addCallback(this);
        }
        scanTimer.restartTimer();
    }

    @Override
    public void onPause() {
        // Teardown order: pause the animation, stop decoding synchronously before the driver
        // closes, then release the camera.
        controlScanAnimation(false);
        if (scanHandler != null) {
            scanHandler.quitSynchronously();
            scanHandler = null;
        }

        scanTimer.stopTimer();
        if (cameraManager != null) {
            cameraManager.closeDriver();
        }

        // The callback stays while a surface exists so surfaceDestroyed can clear surfaceReady; it
        // is removed only when no surface was created yet, and onResume adds it again.
        if (!surfaceReady) {
            surfaceView.getHolder().removeCallback(this);
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before end() because end() fires onAnimationEnd, whose listener
        // would otherwise start the loop again.
        if (scanAnimator != null) {
            scanAnimator.removeAllListeners();
            scanAnimator.end();
            scanAnimator = null;
        }
        scanTimer.pauseTimer();
        super.onDestroy();
    }

    /**
     * 处理扫码结果
     *
     * @param result 解析结果
     */
    @Override
    public void onDecodeSuccess(Result result, Bundle bundle) {
        // The inactivity task is started and the shared result handler stores or rejects the text
        // before this screen decides what to do.
        scanTimer.startInactivityTask();
        scanResultHandler.onScanResult(result);
        Intent intent = new Intent();
        if (result != null) {
            final String textResult = result.getText();
            String referer = getIntent().getStringExtra(REFERER_KEY);
            boolean isUrl = false;
            try {
                // Text counts as a link when Uri.parse finds a scheme, e.g. text like abc:def with
                // a word before a colon; plain words without a colon do not.
                Uri uri = Uri.parse(textResult);
                String scheme = uri.getScheme();
                isUrl = !TextUtils.isEmpty(scheme);
            } catch (Exception e) {

            }
            // Three outcomes: no referer and a link opens the link and closes; a referer other
            // than web, or no referer with plain text, shows a dialog; referer web returns the
            // text as the result. A null result returns RESULT_OK with an empty intent.
            if (TextUtils.isEmpty(referer) && isUrl) {
                AppUrlUtils.routeAndOpen(this, textResult);
                finish();
                return;
            } else if (!"web".equalsIgnoreCase(referer)) {
                final AlertDialog dialog = new AlertDialog(this)
                        .setTitleWithIcon("扫描结果", Gravity.CENTER, null, false)
                        .setMessage(textResult);
                dialog.setNegativeButton(getString(R.string.close), (view) -> onCloseDialog(dialog, view));
                // isUrl is reassigned in the try block, so the lambda needs this effectively final
                // copy.
                final boolean isUrl2 = isUrl;
                dialog.setPositiveButton(isUrl ? "跳转链接" : "复制文本", (view) -> onDialogAction(dialog, isUrl2, textResult, view));
                // The dialog closes only through its buttons, and each of them finishes the
                // screen.
                dialog.setCancelable(false);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                // Makes the message text selectable 300 ms after the dialog is shown, posted on
                // scanHandler, with a null check on the message view.
                getHandler().postDelayed(
                        () -> {
                            if (dialog.getMessageView() != null) {
                                dialog.getMessageView().setTextIsSelectable(true);
                            }
                        },
                        300);
                return;
            } else {
                intent.putExtra(RESULT_EXTRA_KEY, textResult);
            }
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    public final void onCloseDialog(AlertDialog dialog, View view) {
        // Closes the dialog and then the screen without setting a result.
        dialog.cancel();
        QRCodeActivity.this.finish();
    }

    /**
     * The positive button opens a link or copies plain text, then closes the screen.
     */
    public final void onDialogAction(AlertDialog dialog, boolean isUrl, String textResult, View view) {
        dialog.dismiss();
        if (isUrl) {
            AppUrlUtils.routeAndOpen(QRCodeActivity.this, textResult);
        } else {
            ClipboardUtils.copyTextWithOptionalToast(textResult, true);
        }
        QRCodeActivity.this.finish();
    }

    public final void onBackClicked(View view) {
        QRCodeActivity.this.finish();
    }

    /**
     * 控制扫描线动画
     *
     * @param restart true 时启动或恢复动画，否则暂停
     */
    public final void controlScanAnimation(boolean restart) {
        // The animator is created once and later calls resume it; scaleY runs from 0 to 1 with the
        // pivot at (0,0), so the line grows down from its top edge over one second.
        if (restart) {
            if (scanAnimator == null) {
                scanLine.setPivotX(0);
                scanLine.setPivotY(0);
                scanAnimator = ObjectAnimator.ofFloat(scanLine, "scaleY", 0, 1);
                scanAnimator.setDuration(1000);
                scanAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
                scanAnimator.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        scanLine.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        scanLine.setVisibility(View.INVISIBLE);
                        // Each end hides the line and starts it again after 250 ms, giving a loop;
                        // the null check stops the loop once onDestroy has cleared the field.
                        if (scanAnimator != null) {
                            scanAnimator.setStartDelay(250);
                            scanAnimator.start();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                });
                scanAnimator.start();
            } else {
                scanAnimator.resume();
            }
        } else {
            // Pausing before the first start does nothing.
            if (scanAnimator == null) {
                return;
            }
            scanAnimator.pause();
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // A null holder is only logged; the flag is still set and permission still requested.
        if (holder == null) {
            LOG.e(TAG, "*** WARNING *** surfaceCreated() gave us a null surface!");
        }
        // Only the first creation after a destroy requests permission, which in turn opens the
        // camera.
        if (!surfaceReady) {
            surfaceReady = true;
            requestCameraPermission();
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Makes the next onResume wait for a new surfaceCreated call.
        surfaceReady = false;
    }

    public final void initCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }

        // Repeated calls while the driver is open, such as a late surface callback, are ignored.
        if (cameraManager.isOpen()) {
            LOG.d(TAG, "initCamera() while already open -- late SurfaceView callback?");
            return;
        }
        try {
            // 打开Camera硬件设备
            cameraManager.openDriver(surfaceHolder);
            // The handler is created only after openDriver succeeds, so it always starts with an
            // open camera manager.
            if (scanHandler == null) {
                scanHandler = new ScanHandler(this, cameraManager, 768);
            }
            // 设置裁剪矩形大小----矩形四个区域变量
            computeCropRect();
            controlScanAnimation(true);
        } catch (IOException ioe) {
            LOG.d(TAG, ioe.getMessage());
            showErrorAndFinish();
        } catch (RuntimeException e) {
            LOG.d(TAG, "Unexpected error initializing camera" + e.getMessage());
            showErrorAndFinish();
        }
    }

    public final void computeCropRect() {
        // Camera resolution x and y are swapped so the camera's y size lines up with the view
        // width. Example: resolution 1280x720 gives 720 by 1280; a 1080x1920 container with the
        // crop at (180,480) sized 720x720 maps to Rect(120,320,600,800).
        int screenWidth = cameraManager.getCameraResolution().y;
        int screenHeight = cameraManager.getCameraResolution().x;
        int[] location = new int[2];
        cropView.getLocationInWindow(location);
        int left = location[0]; // 框的左边的X坐标
        int top = location[1]; // 框的顶边的Y坐标
        int rectWidth = cropView.getWidth(); // 框的宽度
        int rectHeight = cropView.getHeight(); // 框的高度
        int winWidth = container.getWidth();
        int winHeight = container.getHeight();
        // Multiplying before dividing keeps integer precision; a zero container width or height
        // throws ArithmeticException, which initCamera catches as a RuntimeException.
        int x = left * screenWidth / winWidth;
        int y = top * screenHeight / winHeight;
        int width = rectWidth * screenWidth / winWidth;
        int height = rectHeight * screenHeight / winHeight;
        cropRect = new Rect(x, y, x + width, y + height);
    }

    public final void showErrorAndFinish() {
        ToastUtils.showShort("");
        finish();
    }

    @Override
    public Rect getFramingRect() {
        // Null until initCamera has run computeCropRect.
        return cropRect;
    }

    @Override
    public CameraManager getCameraManager() {
        return cameraManager;
    }
}
