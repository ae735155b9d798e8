/*
 * Lets the user take a photo or pick images from a menu whose first item opens the camera and
 * whose second opens the album, then hands the result to a bound single or multi listener. Before
 * the camera starts, the pending request fields and a waiting flag are recorded. savePickerState
 * and restorePickerState carry those fields across Activity recreation under a caller-chosen key
 * prefix, and reattachActivity points the chooser at the new Activity. onActivityResult handles
 * standard photo picker results itself, clearing the pending fields first. For camera or chooser
 * results it rebuilds the photo file from the saved path before passing on to the parent class.
 */
package com.zentaFen.tool.image;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.view.dialog.MenuDialog;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.cordova.CordovaPlugin;

/**
 * 图片选择：拍照或相册，并可在 Activity 重建后恢复等待状态
 */
public class PictureChooser extends org.apache.cordova.tool.PictureChooser {
    /**
     * Custom menu labels from setTitleList; ignored unless there are at least two, since positions
     * 0 and 1 drive camera and album.
     */
    private String[] mTitleList;
    /**
     * Bundle keys, each prefixed by the caller's prefix, e.g. prefix "avatar_" gives
     * "avatar_waitingForPicker", so several choosers can share one Bundle.
     */
    private static final String KEY_WAITING_PICKER = "waitingForPicker";
    private static final String KEY_PENDING_MAX_ITEMS = "pendingMaxItems";
    private static final String KEY_PENDING_REQUEST_CODE = "pendingRequestCode";
    private static final String KEY_PENDING_FROM_TYPE = "pendingFromType";
    private static final String KEY_PENDING_PICTURE_PATH = "pendingPicturePath";

    public PictureChooser(Activity activity) {
        super(activity);
    }

    /**
     * A custom camera bypasses all pending state. Otherwise the state is set before
     * startActivityForResult, so a save while the camera runs captures the path the photo will be
     * written to. A camera request always has max items 1 and from type 0, and a failure in
     * generating the file or starting the activity lands in the catch.
     */
    public final void launchCameraIntent(List permissionList) {
        if (getUseCustomCamera()) {
            goCustomCamera();
            return;
        }
        try {
            mPictureFile = mGenerator.generate(mActivity);
            pendingMaxItems = 1;
            pendingRequestCode = com.calneno.common.tool.filesys.PictureChooser.ACTION_GET_PIC_FROM_CAMERA;
            pendingFromType = 0;
            pendingPicturePath = mPictureFile.getAbsolutePath();
            waitingForPicker = true;
            mActivity.startActivityForResult(
                    IntentUtils.createImageCaptureIntentForFile(mPictureFile),
                    pendingRequestCode);
        } catch (Exception e) {
            // 启动相机失败时回滚等待状态
            clearPickerState();
            ToastUtils.showShort(mActivity.getString(R.string.common_permission_camera_failed));
            cancel();
        }
    }

    /**
     * Position 0 opens the camera, using the listener-aware variant when a listener is given.
     * Position 1 opens the album, and any other position, such as extra labels past the second,
     * cancels.
     */
    public final void onMenuItemSelected(CordovaPlugin listener, int maxItems, int fromType, MenuDialog menuDialog, View parentView, int pos) {
        if (pos == 0) {
            if (listener == null) {
                goCamera();
            } else {
                goCamera(listener);
            }
        } else if (pos == 1) {
            launchAlbum(listener, maxItems, fromType);
        } else {
            cancel();
        }
    }

    public final void onDialogCancelled(DialogInterface dialogInterface) {
        cancel();
    }

    /**
     * Builds a new dialog on each call. The first item uses a blue highlight, a different blue
     * when the custom camera is on, and the other items and the cancel button use the plain text
     * colour.
     */
    public final void showChooserDialog(CordovaPlugin listener, String title, int maxItems, int fromType) {
        PictureChooser chooser = this;
        MenuDialog menuDialog = new MenuDialog(mActivity);
        menuDialog.setHeaderTitle(title);
        String[] pickImageOptions = this.mTitleList;
        // Falls back to the resource labels when no custom list, or fewer than two labels, was
        // set, as both positions 0 and 1 are needed.
        if (pickImageOptions == null || pickImageOptions.length < 2) {
            pickImageOptions = mActivity.getResources().getStringArray(R.array.pick_image_options);
        }
        int highLight = ContextCompat.getColor(mActivity, R.color.zzc_blue_254fcb);
        int noHighLight = ContextCompat.getColor(mActivity, R.color.textColor_33);
        if (getUseCustomCamera()) {
            highLight = ContextCompat.getColor(mActivity, R.color.zzc_blue_2871f7);
        }
        menuDialog.setCancelButton(true, new MenuDialog.Menu(mActivity.getString(R.string.common_cancel), noHighLight, 0, true));
        ArrayList<MenuDialog.Menu> menus = new ArrayList<>();
        for (int i = 0; i < pickImageOptions.length; i++) {
            String s = pickImageOptions[i];
            // 第一项高亮
            menus.add(new MenuDialog.Menu(s, i == 0 ? highLight : noHighLight, 0, true));
        }
        menuDialog.setMenus(menus);
        menuDialog.setOnItemClickListener((menuDialog1, view, pos) -> {
            chooser.onMenuItemSelected(listener, maxItems, fromType, menuDialog1, view, pos);
        });
        menuDialog.setOnCancelListener(dialogInterface -> {
            chooser.onDialogCancelled(dialogInterface);
        });
        menuDialog.show();
    }

    /**
     * Binding one listener clears the other, so onActivityResult never sees both.
     */
    public void bindMultiListener(com.calneno.common.tool.filesys.PictureChooser.MultiPictureListener listener) {
        mMultiListener = listener;
        mSingleListener = null;
    }

    public void bindSingleListener(com.calneno.common.tool.filesys.PictureChooser.SinglePictureListener listener) {
        mSingleListener = listener;
        mMultiListener = null;
    }

    @Override
    public void goChooser2(String title, int maxItems, int fromType) {
        showChooserDialog(null, title, maxItems, fromType);
    }

    @Override
    public void goCamera() {
        PictureChooser chooser = this;
        ZPermission.create(mActivity)
                .setPermissions(Manifest.permission.CAMERA)
                .setGrantedCallback((permDeniedList) -> {
                    chooser.launchCameraIntent(permDeniedList);
                })
                .setDeniedCallback((permDeniedList, hasDeniedForever) -> {
                    chooser.cancel();
                })
                .execute();
    }

    @Override
    public void goAlbum(boolean multi) {
        // Multi-select allows up to 9 items and single-select 1, both with from type 0.
        launchAlbum(null, multi ? 9 : 1, 0);
    }

    /**
     * 在 Activity 重建后恢复等待选择结果的状态
     */
    public boolean restorePickerState(Bundle savedInstanceState, String prefix) {
        if (savedInstanceState == null || !savedInstanceState.getBoolean(prefix + KEY_WAITING_PICKER, false)) {
            clearPickerState();
            return false;
        }
        int maxItems = savedInstanceState.getInt(prefix + KEY_PENDING_MAX_ITEMS, 0);
        if (maxItems <= 0) {
            clearPickerState();
            return false;
        }
        waitingForPicker = true;
        pendingMaxItems = maxItems;
        pendingRequestCode = savedInstanceState.getInt(prefix + KEY_PENDING_REQUEST_CODE, 0);
        pendingFromType = savedInstanceState.getInt(prefix + KEY_PENDING_FROM_TYPE, -1);
        this.pendingPicturePath = savedInstanceState.getString(prefix + KEY_PENDING_PICTURE_PATH);
        if (this.pendingPicturePath != null && !this.pendingPicturePath.isEmpty()) {
            mPictureFile = new File(pendingPicturePath);
        }
        return true;
    }

    /**
     * 仅在等待选择结果时保存状态
     */
    public void savePickerState(Bundle outState, String prefix) {
        // When not waiting nothing is written, so a later restore finds no flag and clears its
        // state. An empty path is omitted, which restore treats as no photo file.
        if (!waitingForPicker) {
            return;
        }
        outState.putBoolean(prefix + KEY_WAITING_PICKER, true);
        outState.putInt(prefix + KEY_PENDING_MAX_ITEMS, pendingMaxItems);
        outState.putInt(prefix + KEY_PENDING_REQUEST_CODE, pendingRequestCode);
        outState.putInt(prefix + KEY_PENDING_FROM_TYPE, pendingFromType);
        if (pendingPicturePath != null && !pendingPicturePath.isEmpty()) {
            outState.putString(prefix + KEY_PENDING_PICTURE_PATH, pendingPicturePath);
        }
    }

    public void setTitleList(String[] list) {
        mTitleList = list;
    }

    @Override
    public void goAlbum(int maxItems, int fromType) {
        launchAlbum(null, maxItems, fromType);
    }

    @Override
    public void goChooser2(CordovaPlugin listener, String title, int maxItems, int fromType) {
        showChooserDialog(listener, title, maxItems, fromType);
    }

    @Override
    public void goAlbum(int maxItems, int fromType, boolean showChooser, boolean gridView, String title, String colorKeyword) {
        if (showChooser) {
            showChooserDialog(null, null, maxItems, fromType);
        } else {
            launchAlbum(null, maxItems, fromType);
        }
    }

    @Override
    public void goAlbum(CordovaPlugin listener, int maxItems, int fromType, boolean showChooser, boolean gridView, String title, String colorKeyword) {
        if (showChooser) {
            showChooserDialog(listener, null, maxItems, fromType);
        } else {
            launchAlbum(listener, maxItems, fromType);
        }
    }

    public boolean isWaitingForPicker() {
        return waitingForPicker;
    }

    /**
     * Points dialogs and activity launches at the new Activity after recreation; otherwise the
     * chooser keeps the one it was constructed with.
     */
    public void reattachActivity(@NonNull Activity activity) {
        mActivity = activity;
    }

    public int getPendingMaxItems() {
        return pendingMaxItems;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 23040：标准图片选择器的请求码
        if (requestCode == 23040) {
            // Pending fields are cleared before any listener runs, so every exit from this branch
            // leaves the chooser not waiting. Max items is kept in a local for the checks below.
            waitingForPicker = false;
            int maxItems = pendingMaxItems;

            pendingMaxItems = 0;
            pendingRequestCode = 0;
            pendingFromType = -1;
            pendingPicturePath = null;

            // Zero means nothing was pending, for example when restorePickerState found nothing to
            // restore, so the result is dropped.
            if (maxItems <= 0) {
                cancel();
                return;
            }

            List<Uri> uriList = StandardPhotoPicker.parseResultList(resultCode, data, maxItems);
            // An empty list ends in cancel() instead of a listener call.
            if (uriList.isEmpty()) {
                cancel();
                return;
            }
            // With max items 1 only the first URI is used. The single listener takes precedence,
            // and a multi listener receives the URI wrapped in a one-element list.
            if (maxItems == 1) {
                if (mSingleListener != null) {
                    mSingleListener.onPictureResult(false, uriList.get(0));
                } else if (mMultiListener != null) {
                    mMultiListener.onGetPictureSuccess(false, Collections.singletonList(uriList.get(0)));
                } else {
                    cancel();
                }
                return;
            }
            // Multi-item results need a multi listener; with only a single listener bound they end
            // in cancel().
            if (mMultiListener != null) {
                mMultiListener.onGetPictureSuccess(false, uriList);
            } else {
                cancel();
            }
            return;
        }

        if (requestCode == com.calneno.common.tool.filesys.PictureChooser.ACTION_GET_PIC_FROM_CAMERA
                || requestCode == com.calneno.common.tool.filesys.PictureChooser.ACTION_GET_PIC_FROM_CHOOSER) {
            // After recreation mPictureFile can be null while the path survived in
            // pendingPicturePath, so the file is rebuilt from it before the parent class reads it.
            if (mPictureFile == null) {
                String picturePath = pendingPicturePath;
                if (picturePath != null && !picturePath.isEmpty()) {
                    mPictureFile = new File(pendingPicturePath);
                }
            }
            // A camera result with no file to read cannot be handled, so state is cleared and the
            // parent class is skipped. Chooser results continue even without a file.
            boolean cameraResultMissingFile = requestCode == com.calneno.common.tool.filesys.PictureChooser.ACTION_GET_PIC_FROM_CAMERA
                    && mPictureFile == null;
            if (cameraResultMissingFile) {
                clearPickerState();
                cancel();
                return;
            }
        }
        // Other request codes, and camera or chooser results that have a file, go to the parent
        // class.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
