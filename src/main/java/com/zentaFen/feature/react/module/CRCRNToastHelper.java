/*
 * Bridges loading-dialog and toast calls from React Native to Android UI. showLoading and
 * hideLoading run their work through RNModuleSupport.runSafely with the current activity, and both
 * read and write the shared mProgressDialog field, which invalidate clears when the context goes
 * away. showLoading binds the dialog to whichever activity is current at that moment. hideLoading
 * then dismisses it only if it is showing and the current activity is still alive. showToast does
 * not touch the dialog and passes any non-empty message to ToastUtils.showSafe.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.text.TextUtils;
import android.widget.Toast;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.R;
import com.zentaFen.feature.react.specs.NativeCRCRNToastHelperSpec;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.util.ToastUtils;

import javax.annotation.Nonnull;

// 弹窗式 Loading / Toast 的 RN 桥接模块。
@ReactModule(name = "CRCRNToastHelper")
public class CRCRNToastHelper extends NativeCRCRNToastHelperSpec {

    /**
     * One dialog is shared by all calls. It is created on the first showLoading with a live
     * activity, created again when the current activity changes, and released in invalidate.
     */
    private ZZCProgressDialog mProgressDialog;

    public CRCRNToastHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    private ZZCProgressDialog createProgressDialog(Activity activity) {
        return new ZZCProgressDialog(activity);
    }

    private boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    @Override
    public void hideLoading() {
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
            // Returns without dismissing when nothing is showing or the current activity is null
            // or finishing; the null check on the dialog lives in isProgressDialogShowing, which
            // is what guards the dismiss call below.
            if (!isProgressDialogShowing() || activity == null || activity.isFinishing()) {
                return;
            }
            mProgressDialog.dismiss();
        });
    }

    @Override
    public void invalidate() {
        // RN Context 失效后释放弹窗引用。
        RNModuleSupport.runSafelyNoActivity(() -> {
            if (mProgressDialog != null) {
                if (mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                // With the reference gone, the next showLoading builds a fresh dialog instead of
                // reusing one tied to an activity from the old context.
                mProgressDialog = null;
            }
        });
        // The base invalidate runs only after the release has been handed to runSafelyNoActivity.
        super.invalidate();
    }

    @Override
    public void showLoading() {
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // The dialog is bound to the current activity; a new one is made when the activity changes.
            if (mProgressDialog == null || mProgressDialog.getOwnerActivity() != activity) {
                // A dialog still showing on the previous activity is dismissed before it is
                // replaced, so it is not left on screen with no reference pointing to it.
                if (isProgressDialogShowing()) {
                    mProgressDialog.dismiss();
                }
                mProgressDialog = createProgressDialog(activity);
                mProgressDialog.setOwnerActivity(activity);
            }
            // Repeated showLoading calls while the dialog is already up return here, so the
            // message is not set again and show is not called twice.
            if (isProgressDialogShowing()) {
                return;
            }
            mProgressDialog.setMessage(activity.getString(R.string.tip_loading_info));
            mProgressDialog.show();
        });
    }

    @Override
    public void showToast(String message) {
        // Null and empty messages produce no toast.
        if (TextUtils.isEmpty(message)) {
            return;
        }
        ToastUtils.showSafe(message, Toast.LENGTH_SHORT);
    }
}
