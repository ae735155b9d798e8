package com.calneno.common.tool.permission;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionDescription;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.PermissionChannel;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.calneno.common.R;
import com.calneno.common.tool.permission.ui.IPermissionWarningCallback;
import com.calneno.common.tool.permission.ui.PermissionDialog;
import com.calneno.common.tool.permission.ui.PermissionWarningFragment;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限拦截器：申请前显示说明弹窗与警告提示，被拒绝后显示引导弹窗。
 */
public class PermissionInterceptor implements IPermissionInterceptor, IPermissionWarningCallback {

    /**
     * Set when a request starts and reset to 0 once a denial is handled. handlePermissionResult
     * measures the time since this value.
     */
    public long lastRequestTime;

    @Override
    public void onRequestPermissionStart(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, @NonNull PermissionFragmentFactory<?, ?> chainTask, @NonNull OnPermissionDescription description, @Nullable OnPermissionCallback callback) {
        // The loop stops at the first permission that passes all three checks. That one permission
        // decides whether the rationale dialog is shown for the whole list.
        for (IPermission permission : allPermissions) {
            // Permissions that are granted already never trigger the rationale dialog.
            if (XXPermissions.isGrantedPermission(activity, permission)) {
                continue;
            }
            // 低于 Android 11 时跳过 MANAGE_EXTERNAL_STORAGE
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R && TextUtils.equals(permission.getPermissionName(), "android.permission.MANAGE_EXTERNAL_STORAGE")) {
                continue;
            }
            // 只对需要跳转页面申请的权限显示说明弹窗
            if (permission.getPermissionChannel(activity) != PermissionChannel.START_ACTIVITY) {
                continue;
            }
            //如果显示自定义提示框失败
            if (!showRationaleDialog(activity, allPermissions, chainTask, description, callback)) {
                startPermissionRequest(activity, allPermissions, chainTask, description, callback);
            }
            // The request is not started here when the dialog shows. The dialog's positive button
            // starts it, which prevents a second request.
            return;
        }
        // No permission needed the rationale dialog, so the request starts at once, with the
        // warning shown for all names.
        startPermissionRequest(activity, allPermissions, chainTask, description, callback);
        // 显示权限警告提示
        showWarningFragment(activity, PermissionUtils.getPermissionNames(allPermissions));
    }

    /**
     * 显示权限说明弹窗
     */
    public boolean showRationaleDialog(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, @NonNull PermissionFragmentFactory<?, ?> chainTask, @NonNull OnPermissionDescription description, @Nullable OnPermissionCallback callback) {
        // The dialog lists only the denied names, but confirming requests the full
        // allPermissions again.
        List<IPermission> deniedPermissions = XXPermissions.getDeniedPermissions(activity, allPermissions);
        // 显示权限警告提示
        showWarningFragment(activity, PermissionUtils.getPermissionNames(deniedPermissions));
        this.buildDialog(activity, PermissionUtils.getPermissionNames(deniedPermissions))
                .setClickListener((dialog, which) -> onRationaleDialogClick(activity, allPermissions, chainTask, description, callback, deniedPermissions, dialog, which))
                .create()
                .show();
        return true;
    }

    @Override
    public void onRequestPermissionEnd(@NonNull Activity activity, boolean shouldSkipRequest, @NonNull List<IPermission> allPermissions, @NonNull List<IPermission> grantedPermissions, @NonNull List<IPermission> deniedPermissions, @Nullable OnPermissionCallback callback) {
        PermissionResult permissionResult = this.computeResult(activity, allPermissions, grantedPermissions, deniedPermissions);

        // 如果用户授予了以下所有权限，则权限请求成功。
        if (permissionResult.getDeniedPermissions().isEmpty()) {
            this.dispatchGrantedResult(activity, allPermissions, permissionResult.getGrantedPermissions(), permissionResult.getDeniedPermissions(), true, callback);
            this.onRequestFinished(activity, allPermissions, shouldSkipRequest, callback);
            return;
        }

        // A partial grant is reported with false. A plain OnPermissionCallback gets onResult(granted,
        // denied) here already.
        if (!permissionResult.getGrantedPermissions().isEmpty()) {
            // 部分权限已授予，即使请求失败也要分派授予结果
            this.dispatchGrantedResult(activity, allPermissions, permissionResult.getGrantedPermissions(), permissionResult.getDeniedPermissions(), false, callback);
        }
        // The last argument is true for ZPermissionCallback. For other callbacks it is true only
        // when nothing was granted, which keeps a plain callback from getting a second call after
        // the partial grant above.
        this.handlePermissionResult(activity, allPermissions, permissionResult.getDeniedPermissions(), XXPermissions.isDoNotAskAgainPermissions(activity, permissionResult.getDeniedPermissions()), callback, callback instanceof ZPermissionCallback || permissionResult.getGrantedPermissions().isEmpty());
        this.onRequestFinished(activity, allPermissions, shouldSkipRequest, callback);
    }

    /**
     *
     * 显示权限被拒绝后的引导弹窗
     * @param activity 上下文
     * @param allPermissions  本次操作的所有权限
     * @param deniedPermissions  未授权的权限
     * @param callback  权限回调
     */
    public void showDeniedDialog(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, @NonNull List<IPermission> deniedPermissions, @Nullable OnPermissionCallback callback) {
        // No dialog is shown for an activity that is no longer alive.
        if(!ActivityUtils.isActivityAlive(activity)){
            return;
        }
        this.buildDialog(activity, PermissionUtils.getPermissionNames(deniedPermissions))
                .setClickListener((dialog, which) -> onWarningDialogClick(activity, deniedPermissions, allPermissions, callback, dialog, which))
                .create()
                .show();
    }

    /**
     * 开始权限申请请求
     */
    public void startPermissionRequest(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, @NonNull PermissionFragmentFactory<?, ?> chainTask, @NonNull OnPermissionDescription description, @Nullable OnPermissionCallback callback) {
        // The time is stored before dispatchPermissionRequest runs, so the 1 s test in
        // handlePermissionResult counts from the start of the request.
        this.lastRequestTime = DateUtils.getCurrentTimeMillis();
        dispatchPermissionRequest(activity, allPermissions, chainTask, description, callback);
    }

    /**
     * 显示警告提示
     */
    public final void showWarningFragment(@NonNull Activity activity, @NonNull List<String> deniedPermissions) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }

        if (deniedPermissions.isEmpty()) {
            return;
        }

        // Only the title for the first name is checked. An empty title suppresses the whole
        // warning.
        if (TextUtils.isEmpty(getWarningTitle(activity, deniedPermissions.get(0)))) {
            return;
        }

        // The names are copied, so later changes to the caller's list do not reach the fragment.
        PermissionWarningFragment.show(((FragmentActivity) activity), new ArrayList<>(deniedPermissions), PermissionInterceptor.this);
    }

    /**
     * 隐藏警告提示
     */
    public final void dismissWarningFragment(@NonNull Activity activity) {
        if (!(activity instanceof FragmentActivity)) {
            return;
        }
        PermissionWarningFragment.dismiss(((FragmentActivity) activity));
    }


    public void handleDeniedPermissions(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, @NonNull List<IPermission> deniedPermissions, boolean skipRequest, @Nullable OnPermissionCallback callback) {
        // Forces allRequestedDenied to true, so the callback is always notified.
        this.handlePermissionResult(activity, allPermissions, deniedPermissions, skipRequest, callback, true);
    }

    public final void handlePermissionResult(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, @NonNull List<IPermission> deniedPermissions, boolean skipRequest, @Nullable OnPermissionCallback callback, boolean allRequestedDenied) {
        // 距发起申请已超过 1 秒且全部被拒绝：只回调并隐藏提示
        // 否则（1 秒内被拒绝或仅部分被拒绝）：回调后显示引导弹窗
        if (DateUtils.getCurrentTimeMillis() - lastRequestTime >= 1000 && allPermissions.size() == deniedPermissions.size()) {
            if (allRequestedDenied && callback instanceof ZPermissionCallback) {
                ((ZPermissionCallback) callback).onDeniedWithFlag(PermissionUtils.getPermissionNames(deniedPermissions), skipRequest);
            }else if(allRequestedDenied && callback != null){
                // A plain callback gets an empty granted list and all denied permissions.
                callback.onResult(new ArrayList(), deniedPermissions);
            }
            // 隐藏不关注的权限提示
            this.dismissWarningFragment(activity);
        } else {
            if (allRequestedDenied && callback instanceof ZPermissionCallback) {
                ((ZPermissionCallback) callback).onDenied(PermissionUtils.getPermissionNames(deniedPermissions), skipRequest, false);
            }else if(allRequestedDenied && callback != null){
                callback.onResult(new ArrayList(), deniedPermissions);
            }
            // The guide dialog is shown even when the callback above was skipped.
            showDeniedDialog(activity, allPermissions, deniedPermissions, callback);
        }
        // Resetting to 0 sends any later handling without a fresh start into the first branch.
        this.lastRequestTime = 0;
    }

    /**
     * Empty hook, called after every result that onRequestPermissionEnd handles.
     */
    public void onRequestFinished(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, boolean skipRequest, @Nullable OnPermissionCallback callback) {
    }

    /**
     * Builds the message of the permission dialog.
     *
     * @param activity The {@link Activity} context used for resource access.
     * @param items    The names of the permissions shown in the dialog.
     * @return The formatted message.
     */
    @Nullable
    public CharSequence buildDialogMessage(@NonNull Activity activity, @NonNull List<String> items) {
        // The same joined label list fills both format arguments of permission_message2.
        return activity.getString(R.string.permission_message2, PermissionUtils.joinPermissionLabelList(activity, items), PermissionUtils.joinPermissionLabelList(activity, items));
    }

    /**
     * Builds the title of the permission dialog.
     *
     * @param activity The {@link Activity} context used for resource access.
     * @param items    The names of the permissions shown in the dialog.
     * @return The dialog title.
     */
    @Nullable
    public CharSequence buildDialogTitle(@NonNull Activity activity, @NonNull List<String> items) {
        return activity.getString(R.string.permission_title);
    }

    /**
     * Handles a click on the denied-permission dialog.
     *
     * <p>On the positive button the denied permissions are requested again through
     * {@link XXPermissions}; otherwise the denial is reported to a {@link ZPermissionCallback}.
     *
     * @param activity The {@link Activity} context used for resource access.
     * @param denied   The permissions that were denied.
     * @param allPermissions All permissions of this request.
     * @param callback An {@link OnPermissionCallback} to be invoked after the dialog interaction.
     * @param dialog   The {@link DialogInterface} representing the dialog being interacted with.
     * @param which    The button that was clicked.
     */
    public final void onWarningDialogClick(@NonNull Activity activity, @NonNull List<IPermission> denied, @NonNull List<IPermission> allPermissions, @Nullable OnPermissionCallback callback,
                                      @NonNull DialogInterface dialog, int which) {
        // 隐藏不关注的权限提示
        this.dismissWarningFragment(activity);
        if (DialogInterface.BUTTON_POSITIVE == which) {
            XXPermissions.startPermissionActivity(activity, denied, new OnPermissionCallback() {
                @Override
                public void onResult(@NonNull List<IPermission> grantedPermissions, @NonNull List<IPermission> deniedPermissions) {
                    // The arguments of onResult are ignored. The result is recomputed over the full
                    // original list, allPermissions, using XXPermissions.getGrantedPermissions and
                    // getDeniedPermissions.
                    PermissionResult permissionResult = computeResult(activity, allPermissions, XXPermissions.getGrantedPermissions(activity, allPermissions), XXPermissions.getDeniedPermissions(activity, allPermissions));
                    // 如果用户授予了以下所有权限，则权限请求成功。
                    if (permissionResult.getDeniedPermissions().isEmpty()) {
                        // Success dispatches only the grant. onRequestFinished is not called on
                        // this path.
                        dispatchGrantedResult(activity, allPermissions, permissionResult.getGrantedPermissions(), permissionResult.getDeniedPermissions(), true, callback);
                        return;
                    }
                    // Still denied: the dialog shows again. This repeats until all are granted or
                    // the user cancels.
                    showDeniedDialog(activity, allPermissions, permissionResult.getDeniedPermissions(), callback);
                }
            });
        } else {
            // A plain callback heard this denial before the dialog was shown.
            if (callback instanceof ZPermissionCallback) {
                ((ZPermissionCallback) callback).onDeniedWithFlag(PermissionUtils.getPermissionNames(denied), true);
            }
        }
    }


    public PermissionDialog.Builder buildDialog(Activity activity, List<String> items) {
        return new PermissionDialog.Builder(activity)
                .setCancelable(false)
                .setTitle(buildDialogTitle(activity, items))
                .setMessage(buildDialogMessage(activity, items))
                .setSureText(R.string.permission_denied)
                .setCancelText(R.string.common_cancel);
    }

    /**
     * 基于指定的权限授予和拒绝列表计算权限授予的结果。
     * <p>若已满足媒体权限条件，被拒绝的媒体权限计入已授予，其余被拒绝的权限计入已拒绝。</p>
     *
     * @param activity    请求权限的页面。
     * @param asked       本次申请的权限列表。
     * @param granted     已授予的权限列表。
     * @param denied      已拒绝的权限列表。
     * @return {PermissionResult}包含已授予和已拒绝权限的。
     */
    @NonNull
    public final PermissionResult computeResult(@NonNull Activity activity, @NonNull List<IPermission> asked, @NonNull List<IPermission> granted, @NonNull List<IPermission> denied) {
            final List<IPermission> authorizePermissions = new ArrayList<>(granted);
            final List<IPermission> deniedPermissions = new ArrayList<>();
            // Computed once for the whole request. One qualifying media permission lets every
            // denied media permission count as granted.
            boolean hasUserSelectedMediaAccess = this.hasUserSelectedMediaAccess(activity, asked);
            for (IPermission permission : denied) {
                // 满足条件时，被拒绝的媒体权限视为已授予
                if (hasUserSelectedMediaAccess && this.isMediaPermission(permission)) {
                    // Prevents a duplicate when a permission is in both the granted and the denied
                    // list.
                    if (!authorizePermissions.contains(permission)) {
                        authorizePermissions.add(permission);
                    }
                } else {
                    deniedPermissions.add(permission);
                }
            }
            return new PermissionResult(authorizePermissions, deniedPermissions);
    }


    /**
     * 判断列表中是否有媒体权限，且 {@link PermissionLists} 提供的对应权限已被授予。
     *
     * @param activity    请求权限的页面。
     * @param permissions  要检查的权限列表。
     * @return 列表中有媒体权限且该条件权限已授予时返回 true。
     */
    public final boolean hasUserSelectedMediaAccess(@NonNull Activity activity, @NonNull List<IPermission> permissions) {
        final IPermission visualUserSelectedPermission = PermissionLists.getReadMediaVisualUserSelectedPermission();
        for (IPermission permission : permissions) {
            // Lists without a media permission return false without checking
            // READ_MEDIA_VISUAL_USER_SELECTED.
            if (this.isMediaPermission(permission)) {
                if (XXPermissions.isGrantedPermission(activity, visualUserSelectedPermission)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * 确定给定的权限是否是媒体权限。
     *
     * @param permission 要检查的权限（可以为null）。
     * @return 权限为媒体权限时返回 true，为空或不是时返回 false。
     */
    public final boolean isMediaPermission(@Nullable IPermission permission) {
        if (permission == null) {
            return false;
        }
        return PermissionUtils.isMediaPermission(permission.getPermissionName());
    }

    /**
     * 分派授予结果。
     * <p>
     * 若 dismissDialog 为 true，先隐藏警告提示，再通过回调分派结果。
     * <p>
     *
     * @param activity           请求权限的页面。
     * @param asked              本次申请的权限列表。
     * @param granted            已授予的权限。
     * @param denied             已拒绝的权限。
     * @param dismissDialog      是否隐藏提示，同时表示是否全部授予。
     * @param callback           请求结果的回调。
     */
    public final void dispatchGrantedResult(@NonNull Activity activity, @NonNull List<IPermission> asked, @NonNull List<IPermission> granted, @NonNull List<IPermission> denied, boolean dismissDialog, @Nullable OnPermissionCallback callback) {
        // dismissDialog also serves as the allRequestedGranted flag passed to onGranted.
        if (dismissDialog) {
            dismissWarningFragment(activity);
        }
        if (callback instanceof ZPermissionCallback) {
            ((ZPermissionCallback) callback).onGranted(PermissionUtils.getPermissionNames(granted), dismissDialog);
        } else if (callback != null) {
            callback.onResult(granted, denied);
        }
    }
    /**
     * 处理授予的权限并将结果发送到回调。
     * <p>
     * 若视为全部授予，拒绝列表为空；否则拒绝列表为申请权限中未授予的部分。
     * </p>
     *
     * @param activity                                 请求权限的页面。
     * @param asked               本次申请的权限列表。
     * @param grantedPermissions  已授予的权限列表。
     * @param shouldRequestedPermissionBeGranted 是否视为全部授予
     * @param callback                               请求结果的回调。
     */
    public void handleGrantedPermissions(@NonNull Activity activity, @NonNull List<IPermission> asked, @NonNull List<IPermission> grantedPermissions, boolean shouldRequestedPermissionBeGranted, @Nullable OnPermissionCallback callback) {
        // When treated as all granted, the denied list is empty. Otherwise it is recomputed with
        // XXPermissions.getDeniedPermissions over asked.
        List<IPermission> deniedPermission = shouldRequestedPermissionBeGranted ? new ArrayList<>() : XXPermissions.getDeniedPermissions(activity, asked);
        this.dispatchGrantedResult(activity, asked, grantedPermissions, deniedPermission, shouldRequestedPermissionBeGranted, callback);
    }

    public final void onRationaleDialogClick(Activity activity, List<IPermission> allPermissions, PermissionFragmentFactory<?, ?> chainTask, OnPermissionDescription description, OnPermissionCallback callback, List<IPermission> deniedPermissions, DialogInterface dialog, int which) {
        // 隐藏不关注的权限提示
        this.dismissWarningFragment(activity);
        // lastRequestTime is not set when this dialog opens. On cancel the 1 s test therefore
        // measures from an earlier request, or from 0.
        if (DialogInterface.BUTTON_POSITIVE == which) {
            // 重新申请权限
            this.startPermissionRequest(activity, allPermissions, chainTask, description, callback);
        } else {
            // 失败回调
            handleDeniedPermissions(activity, allPermissions, deniedPermissions, false, callback);
        }
    }

    /**
     * Keeps the given lists as references without copying them.
     */
    public static class PermissionResult {
        @NonNull
        public final List<IPermission> grantedPermissions;
        @NonNull
        public final List<IPermission> deniedPermissions;

        public PermissionResult(@NonNull List<IPermission> grantedPermissions, @NonNull List<IPermission> deniedPermissions) {
            this.grantedPermissions = grantedPermissions;
            this.deniedPermissions = deniedPermissions;
        }

        @NonNull
        public List<IPermission> getGrantedPermissions() {
            return grantedPermissions;
        }

        @NonNull
        public List<IPermission> getDeniedPermissions() {
            return deniedPermissions;
        }
    }
}
