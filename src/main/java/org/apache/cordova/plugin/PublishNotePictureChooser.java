/*
 * Picture chooser for the publish-note flow that sends camera and album launches through a
 * LaunchGuard, so an activity is started only while the guard allows it and results are accepted
 * only while the guard says they may be. Each launch records the pending picker fields, asks the
 * guard again and clears those fields if the guard refuses or the launch does not run.
 * onActivityResult() filters by this chooser's own request code and passes the base class a code
 * chosen by pendingFromType.
 */
package org.apache.cordova.plugin;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.tool.image.PictureChooser;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ToastUtils;

import java.io.File;

import org.apache.cordova.CordovaPlugin;

final class PublishNotePictureChooser extends PictureChooser {
    private final int mLaunchRequestCode;
    @NonNull
    private final LaunchGuard mLaunchGuard;

    public PublishNotePictureChooser(
            @NonNull Activity activity,
            int launchRequestCode,
            @NonNull LaunchGuard launchGuard) {
        super(activity);
        mLaunchRequestCode = launchRequestCode;
        mLaunchGuard = launchGuard;
    }

    /**
     * While the guard still allows a launch the chooser's cancel() runs; otherwise the flow has
     * moved on and only the local picker state is cleared.
     */
    private void cancelIfCurrent() {
        if (mLaunchGuard.canLaunch()) {
            cancel();
        } else {
            clearPickerState();
        }
    }

    @Override
    public void goCamera(@NonNull CordovaPlugin plugin) {
        ZPermission.create(mActivity)
            .setPermissions(Manifest.permission.CAMERA)
            .setGrantedCallback(permissions -> {
                // The permission result arrives later, so the guard is checked again in case the
                // flow ended while the request was pending.
                if (!mLaunchGuard.canLaunch()) {
                    clearPickerState();
                    return;
                }
                try {
                    File file = mPictureFile = mGenerator.generate(mActivity);
                    pendingMaxItems = 1;
                    pendingRequestCode = mLaunchRequestCode;
                    pendingFromType = 0;
                    pendingPicturePath = file.getAbsolutePath();
                    waitingForPicker = true;
                    // Rechecked after the file is generated and the pending fields are set, just
                    // before launching.
                    if (!mLaunchGuard.canLaunch()) {
                        clearPickerState();
                        return;
                    }
                    // launch() returns false when the guard did not run the starter, in which case
                    // the pending fields are dropped.
                    if (!mLaunchGuard.launch(() -> plugin.cordova.startActivityForResult(
                            plugin,
                            IntentUtils.createImageCaptureIntentForFile(mPictureFile),
                            mLaunchRequestCode))) {
                        clearPickerState();
                    }
                } catch (Exception e) {
                    clearPickerState();
                    ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
                    cancelIfCurrent();
                }
            })
            .setDeniedCallback((permissions, canRequestPermission) -> cancelIfCurrent())
            .execute();
    }

    @Override
    public void launchAlbum(
            @Nullable CordovaPlugin plugin,
            int maxCount,
            int selectedCount) {
        // When remainingCount is zero or below, nothing is launched; the limit message is shown
        // and the flow is cancelled if still current.
        if (StandardPhotoPicker.remainingCount(maxCount, selectedCount) <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            cancelIfCurrent();
            return;
        }

        try {
            StandardPhotoPicker.ImageLaunch launch =
                StandardPhotoPicker.createImageLaunch(mActivity, maxCount, selectedCount);
            // pendingMaxItems comes from the launch object rather than directly from maxCount.
            pendingMaxItems = launch.getMaxCount();
            pendingRequestCode = mLaunchRequestCode;
            pendingFromType = 2;
            pendingPicturePath = null;
            waitingForPicker = true;
            if (!mLaunchGuard.canLaunch()) {
                clearPickerState();
                return;
            }
            // Without a plugin the activity starts the picker itself; with one it goes through
            // cordova so the plugin receives the result.
            boolean launched = plugin == null
                ? mLaunchGuard.launch(() -> mActivity.startActivityForResult(
                    launch.getIntent(),
                    mLaunchRequestCode))
                : mLaunchGuard.launch(() -> plugin.cordova.startActivityForResult(
                    plugin,
                    launch.getIntent(),
                    mLaunchRequestCode));
            if (!launched) clearPickerState();
        } catch (IllegalArgumentException ignored) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            cancelIfCurrent();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Results for other request codes, or arriving once the guard no longer accepts them, are
        // dropped.
        if (requestCode == mLaunchRequestCode && mLaunchGuard.canReceiveResult()) {
            super.onActivityResult(
                pendingFromType == 0
                    ? com.calneno.common.tool.filesys.PictureChooser.ACTION_GET_PIC_FROM_CAMERA
                    : 23040,
                resultCode,
                data);
        }
    }

    public interface LaunchGuard {
        boolean canLaunch();
        boolean canReceiveResult();
        boolean launch(@NonNull Runnable action);
    }
}
