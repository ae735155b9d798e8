/*
 * Routes photo picking through a Cordova plugin, so results are delivered to that plugin rather
 * than to the activity. When the plugin is null, each public entry point falls back to the base
 * class's plugin-less method. Otherwise it stores the single or multi listener, clears the other,
 * and dispatches on the from code: 0 camera, 1 album, 2 album with explicit counts, 3 system
 * chooser, 4 menu dialog. Before the camera or album is launched, the pending fields record what
 * was started so the result handler can match it. clearPickerState and cancel reset those fields.
 */
package org.apache.cordova.tool;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.zentaFen.tool.image.StandardPhotoPicker;
import com.calneno.common.tool.permission.OnPermissionDeniedCallback;
import com.calneno.common.tool.permission.OnPermissionGrantedCallback;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.view.dialog.MenuDialog;

import java.util.List;

import org.apache.cordova.CordovaPlugin;

/**
 * 选择图片、拍照等
 */
public class PictureChooser extends com.calneno.common.tool.filesys.PictureChooser {
    /**
     * The reset values are 0, false, 0, -1 and null. pendingFromType is 0 after a camera launch, 2
     * after an album launch, and -1 when nothing is pending.
     */
    protected int pendingMaxItems = 0;
    protected boolean waitingForPicker = false;
    protected int pendingRequestCode = 0;
    protected int pendingFromType = -1;
    @Nullable
    protected String pendingPicturePath;

    public PictureChooser(Activity activity) {
        super(activity);
    }

    /**
     * Pending state is cleared before the base cancel runs, so a cancelled pick never leaves a
     * stale request behind.
     */
    @Override
    public void cancel() {
        clearPickerState();
        super.cancel();
    }

    public void clearPickerState() {
        waitingForPicker = false;
        pendingMaxItems = 0;
        pendingRequestCode = 0;
        pendingFromType = -1;
        pendingPicturePath = null;
    }

    public int getPendingFromType() {
        return pendingFromType;
    }

    public int getPendingRequestCode() {
        return pendingRequestCode;
    }

    /**
     * A from value outside 0 to 4 only stores the listener and launches nothing. Codes 2 and 4 are
     * limited to one image (max 1, remaining 0).
     */
    public void getPicture(CordovaPlugin plugin, String tip, int from,
                           @Nullable final SinglePictureListener listener) {
        if (plugin == null) {
            getPicture(tip, from, listener);
            return;
        }
        this.mSingleListener = listener;
        this.mMultiListener = null;
        if (from == 0) {
            goCamera(plugin);
        } else if (1 == from) {
            goAlbum(plugin, false);
        } else if (2 == from) {
            goAlbum(plugin, 1, 0);
        } else if (3 == from) {
            goChooser(plugin, tip, false);
        } else if (4 == from) {
            goChooser2(plugin, tip, 1, 0);
        }
    }

    /**
     * This takes the same from codes as getPicture, but codes 2 and 4 pass the caller's counts
     * through. Code 0 still captures a single photo, and pendingMaxItems is 1.
     */
    public void getPictures(CordovaPlugin plugin,
                            String tip, int from, int maxCount, int remainingCount,
                            @NonNull final MultiPictureListener listener) {
        if (plugin == null) {
            getPictures(tip, from, maxCount, remainingCount, listener);
            return;
        }
        this.mMultiListener = listener;
        this.mSingleListener = null;
        if (from == 0) {
            goCamera(plugin);
        } else if (1 == from) {
            goAlbum(plugin, true);
        } else if (2 == from) {
            goAlbum(plugin, maxCount, remainingCount);
        } else if (3 == from) {
            goChooser(plugin, tip, true);
        } else if (4 == from) {
            goChooser2(plugin, tip, maxCount, remainingCount);
        }
    }

    /**
     * With a plugin, this always goes through the seven-argument goAlbum overload, which chooses
     * between the menu dialog and the album.
     */
    public void getPicturesFromCustomAlbum(CordovaPlugin plugin,
                                           int maxCount, int remainingCount,
                                           boolean canPickOriginImage,
                                           boolean canPickFromSystem,
                                           String pickDocTitle,
                                           String pickDocTip,
                                           @NonNull final MultiPictureListener listener) {
        if (plugin == null) {
            getPicturesFromCustomAlbum(
                    maxCount, remainingCount,
                    canPickOriginImage,
                    canPickFromSystem,
                    pickDocTitle,
                    pickDocTip,
                    listener
            );
            return;
        }
        mMultiListener = listener;
        mSingleListener = null;
        goAlbum(
                plugin, maxCount, remainingCount,
                canPickOriginImage,
                canPickFromSystem,
                pickDocTitle,
                pickDocTip
        );
    }

    public void goAlbum(CordovaPlugin plugin, boolean isMultiple) {
        // Multiple selection allows up to 9 images, single selection allows 1, and the remaining
        // count passed on is always 0.
        int maxCount = isMultiple ? 9 : 1;
        launchAlbum(plugin, maxCount, 0);
    }

    /**
     * Asks for camera permission first. Denial cancels. A grant creates the output file, records
     * the pending state and starts capture through the plugin.
     */
    public void goCamera(CordovaPlugin plugin) {
        ZPermission.create(mActivity)
                .setPermissions(Manifest.permission.CAMERA)
                .setGrantedCallback(new OnPermissionGrantedCallback() {
                    @Override
                    public void onAllGranted(List<String> permissions) {
                        try {
                            // The capture intent writes the photo to this file, so its path is
                            // kept in pendingPicturePath for the result handler.
                            mPictureFile = mGenerator.generate(mActivity);
                            pendingMaxItems = 1;
                            pendingRequestCode = ACTION_GET_PIC_FROM_CAMERA;
                            pendingFromType = 0;
                            pendingPicturePath = mPictureFile.getAbsolutePath();
                            // The state is recorded before startActivityForResult so it is already
                            // set when a result arrives.
                            waitingForPicker = true;
                            plugin.cordova.startActivityForResult(
                                    plugin,
                                    IntentUtils.createImageCaptureIntentForFile(mPictureFile),
                                    pendingRequestCode
                            );
                        } catch (Exception e) {
                            // Clears state that may have been partly set before the failure, then
                            // shows a toast and cancels.
                            clearPickerState();
                            ToastUtils.showShort(
                                    mActivity.getString(R.string.common_permission_camera_failed)
                            );
                            cancel();
                        }
                    }
                })
                .setDeniedCallback(new OnPermissionDeniedCallback() {
                    @Override
                    public void onAllDenied(List<String> permissions,
                                                    boolean isPermanentlyDenied) {
                        cancel();
                    }
                })
                .execute();
    }

    public void goChooser(final CordovaPlugin plugin, String tip, final boolean isMultiple) {
        ZPermission.create(mActivity)
                .setPermissions(Manifest.permission.CAMERA)
                .setGrantedCallback(new OnPermissionGrantedCallback() {
                    @Override
                    public void onAllGranted(List<String> permissions) {
                        try {
                            mPictureFile = mGenerator.generate(mActivity);
                            Intent cameraIntent = IntentUtils.createImageCaptureIntentForFile(
                                    mPictureFile);
                            Intent pictureIntent = IntentUtils.getOpenDocumentIntent("image/*");
                            if (isMultiple) {
                                pictureIntent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                            }
                            // EXTRA_INITIAL_INTENTS on the chooser lists the camera intent
                            // alongside the document pickers.
                            Intent finalIntent = Intent.createChooser(pictureIntent, tip);
                            finalIntent.putExtra(
                                    Intent.EXTRA_INITIAL_INTENTS, new Parcelable[]{cameraIntent});
                            plugin.cordova.startActivityForResult(
                                    plugin, finalIntent, ACTION_GET_PIC_FROM_CHOOSER);
                        } catch (Exception e) {
                            ToastUtils.showShort(
                                    mActivity.getString(R.string.common_permission_camera_failed));
                            cancel();
                        }
                    }
                })
                .setDeniedCallback(new OnPermissionDeniedCallback() {
                    @Override
                    public void onAllDenied(List<String> permissions,
                                                    boolean isPermanentlyDenied) {
                        cancel();
                    }
                })
                .execute();
    }

    /**
     * Shows a menu built from a string array. Index 0 opens the camera, index 1 opens the album
     * with the given counts, and any other index cancels. Dismissing the dialog also cancels
     * through the OnCancelListener.
     */
    public void goChooser2(final CordovaPlugin plugin, String tip,
                           final int maxCount, final int remainingCount) {
        MenuDialog dialog = new MenuDialog(mActivity);
        dialog.setHeaderTitle(tip);
        dialog.setMenuTitles(mActivity.getResources().getStringArray(R.array.pick_image_options))
                .setOnItemClickListener(new MenuDialog.OnItemClickListener() {
                    @Override
                    public void onItemClick(MenuDialog dialog, int idx) {
                        if (idx == 0) {
                            // 拍照
                            goCamera(plugin);
                        } else if (idx == 1) {
                            // 相册
                            launchAlbum(plugin, maxCount, remainingCount);
                        } else {
                            cancel();
                        }
                    }
                });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                cancel();
            }
        });
        dialog.show();
    }

    /**
     * When the picker reports no room left (remaining count of 0 or less), this shows a limit
     * toast and cancels without launching anything. Otherwise it records album state with request
     * code 23040 and from type 2.
     */
    public void launchAlbum(CordovaPlugin plugin, int maxCount, int remainingCount) {
        if (StandardPhotoPicker.remainingCount(maxCount, remainingCount) <= 0) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            cancel();
            return;
        }
        try {
            StandardPhotoPicker.ImageLaunch pickerLaunch =
                    StandardPhotoPicker.createImageLaunch(mActivity, maxCount, remainingCount);
            // Takes the limit from the launch object, which the picker computes from maxCount and
            // remainingCount.
            pendingMaxItems = pickerLaunch.getMaxCount();
            pendingRequestCode = 23040;
            pendingFromType = 2;
            pendingPicturePath = null;
            waitingForPicker = true;
            // Without a plugin, the activity receives the result instead of a plugin.
            if (plugin == null) {
                mActivity.startActivityForResult(
                        pickerLaunch.getIntent(),
                        23040
                );
            } else {
                plugin.cordova.startActivityForResult(
                        plugin,
                        pickerLaunch.getIntent(),
                        23040
                );
            }
        } catch (IllegalArgumentException e) {
            ToastUtils.showShortRes(R.string.order_photo_upload_limit_reached);
            cancel();
        } catch (RuntimeException e) {
            ToastUtils.showShortRes(R.string.video_album_open_failed);
            cancel();
        }
    }

    public void goAlbum(CordovaPlugin plugin, int maxCount, int remainingCount) {
        launchAlbum(plugin, maxCount, remainingCount);
    }

    /**
     * canPickFromSystem switches to the menu dialog, which has no header title because the tip is
     * null. Otherwise the album opens directly.
     */
    public void goAlbum(CordovaPlugin plugin, int maxCount, int remainingCount,
                        boolean canPickOriginImage,
                        boolean canPickFromSystem,
                        String pickDocTitle,
                        String pickDocTip) {
        if (canPickFromSystem) {
            goChooser2(plugin, null, maxCount, remainingCount);
        } else {
            launchAlbum(plugin, maxCount, remainingCount);
        }
    }
}
