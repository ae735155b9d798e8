/*
 * Abstract base activity that centralises runtime permissions, fragment stacking and dialogs.
 * Permissions go through two paths: request codes mapped to callbacks for ActivityCompat requests,
 * and an ActivityResult launcher plus one pending callback for the storage request. Adding or
 * removing a fragment hides the keyboard, force-pauses the topmost FragmentForceLifecycle
 * fragment, then commits synchronously. Dialogs wrap a fragment in DialogWrapperFragment.
 * onActivityResult hands each result to queued one-shot listeners. onCreate must run before any
 * launcher-based request, because it registers permissionLauncher.
 */
package com.dralabex.module.common.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.collection.LongSparseArray;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import com.dralabex.module.common.fragment.BaseDialogFragment;
import com.dralabex.module.common.fragment.DialogWrapperFragment;
import com.dralabex.module.common.statusbar.StatusBarUtil;
import com.dralabex.module.common.utils.ActivityUtils;
import com.dralabex.module.common.utils.InputUtils;
import com.dralabex.module.common.widget.PermissionDialog;
import com.dralabex.module.common.widget.PermissionWindow;

import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;

/**
 * 基础Activity，统一处理权限、Fragment和弹框等相关操作。
 */
public abstract class BaseActivity extends AppCompatActivity {
    public static String logTag = "BaseActivity";


    /**
     * Starts true, so isActivityResumed reports false until the first onResume.
     */
    public boolean paused = true;

    /**
     * 返回Activity中fragment对应的容器id
     *
     * @param fragment 目标fragment
     * @return 容器id(R.layout.XXX 或R.id.XXX)
     */
    public abstract int getFragmentContainerId(Fragment fragment);

    public int getEnterAnim() {
        return com.dralabex.map.common.R.anim.anim_slide_right_enter;
    }

    public int getExitAnim() {
        return com.dralabex.map.common.R.anim.anim_slide_right_exit;
    }


    public static String getLogTag() {
        return logTag;
    }

////////////////////////// 权限相关 //////////////////////////////

    public interface PermResult {
        void onResult(boolean granted);
    }

    /**
     * Incremented for each request that actually reaches the system: the first request gets code 0
     * and the next gets 1. The code is used as the key into permissionCallbacks.
     */
    public int requestCodeCounter;

    /**
     * 记录请求权限的回调接口，reqCode->callback
     */
    public LongSparseArray<PermResult> permissionCallbacks = new LongSparseArray<>();

    /**
     * 检查是否有权限
     *
     * @param permission 权限的manifest string
     * @return true 已授权，false 未授权
     */
    public boolean hasPermission(String permission) {
        return ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * 检查系统权限，若无权限则申请，有则执行回调方法
     *
     * @param permission 权限的manifest string
     * @param callback   若返回结果true则说明已拥有权限or 权限已获得，false则说明权限获取失败
     */
    public void requestPermission(String permission, PermResult callback) {
        requestPermissions(new String[]{permission}, callback);
    }

    /**
     * Stops at the first missing permission and requests the whole array under one new code,
     * including entries already granted. If every permission is held, or the array is empty, the
     * callback runs synchronously with true.
     */
    public void requestPermissions(String[] permissions, PermResult callback) {
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                // 申请系统没有授权的权限
                final int reqCode = requestCodeCounter++;
                Log.d(logTag, "put permission callback");
                permissionCallbacks.put(reqCode, callback);
                ActivityCompat.requestPermissions(this, permissions, reqCode);
                return;
            }
        }

        callback.onResult(true);
    }

    public void dispatchPermissionResult(int requestCode, int[] grantResults) {
        // An unknown request code, such as one sent by a subclass, has no stored callback and is
        // ignored.
        PermResult callback = permissionCallbacks.get(requestCode);
        if (callback != null) {
            boolean granted = true;
            for (int grantResult : grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    granted = false;
                    break;
                }
            }
            // An empty grantResults array, which the system delivers when a request is
            // interrupted, counts as a denial rather than a grant.
            granted = granted && grantResults.length != 0;
            callback.onResult(granted);
            // 用完就可以丢了
            Log.d(logTag, "remove permission callback");
            // The entry is removed after the callback runs, so each request code fires its
            // callback at most once.
            permissionCallbacks.remove(requestCode);
        }
    }

    public boolean isExcludedFragment(Fragment fragment) {
        for (String fragmentClassName : excludedFragmentClasses) {
            // Compares exact class names, so a subclass of a listed fragment does not count as
            // excluded.
            if (TextUtils.equals(fragment.getClass().getName(), fragmentClassName)) {
                return true;
            }
        }
        return false;
    }

    public void pauseForceLifecycleFragments(Fragment fragment) {
        if(isExcludedFragment(fragment)){
            return;
        }
        final List<Fragment> fragments = this.getSupportFragmentManager().getFragments();
        // Scans from the top of the stack down to index 1, so index 0 is never checked. For
        // fragments [A, B, C], only C and then B are checked. The loop stops at the first
        // FragmentForceLifecycle, whether it is found directly or as the child of a
        // DialogWrapperFragment. A wrapper with any other child is passed over.
        for (int i = fragments.size() - 1; i > 0; --i) {
            Fragment fg = fragments.get(i);
            if (fg == null) continue;
            // 当栈里面没有FragmentForceLifecycle时，找最上一层包装了它的DialogWrapperFragment
            if (fg instanceof FragmentForceLifecycle) {
                ((FragmentForceLifecycle)fg).onForcePause();
                break;
            } else if (fg instanceof DialogWrapperFragment) {
                if (((DialogWrapperFragment) fg).getChildFragment() instanceof FragmentForceLifecycle) {
                    ((FragmentForceLifecycle)((DialogWrapperFragment) fg).getChildFragment()).onForcePause();
                    break;
                }
            }
        }
    }


    public void removeFragment(Fragment fragment, boolean hasAnim) {
        InputUtils.hideKeyboard(this);
        pauseForceLifecycleFragments(fragment);
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (hasAnim) {
            trans.setCustomAnimations(getEnterAnim(), getExitAnim(), getEnterAnim(), getExitAnim());
        }
        trans.remove(fragment).commitAllowingStateLoss();
        // Runs the removal at once, so callers see the updated fragment list as soon as this
        // method returns.
        getSupportFragmentManager().executePendingTransactions();
    }

    public String getFragmentTag(Fragment fragment) {
        // Fragments without a tag fall back to their class name, so two untagged instances of one
        // class share a tag.
        return fragment.getTag() == null ? fragment.getClass().getName() : fragment.getTag();
    }


    public void addFragmentIfResumed(Fragment fragment) {
        // When the activity is paused, the fragment is dropped silently instead of being queued.
        if (!isActivityResumed()) {
            return;
        }
        addFragment(fragment, getFragmentContainerId(fragment), true, true);
    }

    public void addFragment(Fragment fragment, int containerId, boolean hasAnim, boolean addToBackStack) {
        InputUtils.hideKeyboard(this);
        pauseForceLifecycleFragments(fragment);
        //默认使用右滑动画
        FragmentTransaction trans = getSupportFragmentManager().beginTransaction();
        if (hasAnim) {
            trans.setCustomAnimations(getEnterAnim(), getExitAnim(), getEnterAnim(), getExitAnim());
        }
        if (addToBackStack) {
            // The back-stack entry name equals the fragment tag, so popping by that name returns
            // to this fragment.
            trans.addToBackStack(getFragmentTag(fragment));
        }
        trans.add(containerId, fragment, getFragmentTag(fragment)).commitAllowingStateLoss();
        getSupportFragmentManager().executePendingTransactions();
        // Runs after executePendingTransactions, so the fragment is already attached when the hook
        // fires.
        onFragmentAdded(fragment);
    }

    public void onFragmentAdded(Fragment fragment) {

    }


    // 显示或移除这些Fragment时，不强制暂停其他Fragment
    public final String[] excludedFragmentClasses = {
            "com.mapswithme.maps.MapFragment",
            "com.zentafen.feature.chat.ChatFragment",
            "com.zentafen.feature.setup.SetupWebviewFragment"
    };


////////////////////////// dialog相关 //////////////////////////////

    /**
     * 展示Dialog Fragment
     * 会为其包装一层DialogWrapperFragment，实际上是包装后的DialogWrapperFragment show出来的
     *
     * @param fragment 目标fragment
     * @return 返回包装后的DialogBaseFragment
     */
    public Fragment showDialog(Fragment fragment) {
        // Every showDialog overload ends in showDialogFragment with animationType -1, which means
        // no animation.
        return showDialog(fragment, false);
    }


    /**
     * 展示弹框
     *
     * @param fragment   弹框
     * @param isFullDlg  是否是全屏弹框
     */
    public Fragment showDialog(Fragment fragment, boolean isFullDlg) {
        Bundle bundle = null;
        return showDialog(fragment, bundle, isFullDlg);
    }

    public Fragment showDialog(Fragment fragment, Bundle bundle) {
        return showDialog(fragment, bundle, false);
    }

    /**
     * @param fragment  要显示的弹框
     * @param bundle    弹框参数
     * @param isFullDlg 是否是全屏弹框
     */
    public Fragment showDialog(Fragment fragment, Bundle bundle, boolean isFullDlg) {
        //-1：不显示动画    1：有动画
        return showDialogFragment(fragment, bundle, isFullDlg, -1);
    }


    /***
     * 实例化并以弹框形式打开一个fragment
     * 此方法为调用上边showDialog的封装
     *
     */
    public Fragment showFragment(Class<? extends Fragment> fragmentCls, Bundle bundle) {
        // The bundle becomes the fragment's arguments. The raw fragment is returned, not the
        // wrapper that showDialog creates.
        Fragment fragment = Fragment.instantiate(this, fragmentCls.getName(), bundle);
        showDialog(fragment);
        return fragment;
    }

    /**
     * //打开一个fragment，带动画
     */
    public Fragment showDialogWithAnimation(Fragment fragment) {
        return showDialogFragment(fragment, null, false, 1);
    }

    /***
     *
     * @param fragment
     * @param bundle
     * @param isFullDlg
     * @param animationType 动画类型
     * @return
     */
    public Fragment showDialogFragment(Fragment fragment, Bundle bundle, boolean isFullDlg, int animationType) {
        // fragmentManager状态为saved,不允许再commit,避免 java.lang.IllegalStateException: Can not perform this action after onSaveInstanceState
        if (getSupportFragmentManager().isStateSaved()) {
            // Callers of every showDialog overload must handle null, which is returned whenever
            // state has been saved.
            return null;
        }

        // Immersion is on only when immersionLevel is above zero. The dark theme is always
        // enabled.
        final BaseDialogFragment wrapper = DialogWrapperFragment.ofWithArguments(fragment, bundle).setFullScreen(isFullDlg).setAnimationType(animationType)
                .setImmersionEnable(immersionLevel > 0).setDarkThemeEnable(true);
        // 使用原fragment的tag
        wrapper.show(getSupportFragmentManager(), getFragmentTag(fragment));
        // Returns the wrapper, so dismissing it closes the dialog. The fragment that was passed in
        // is its child.
        return wrapper;
    }


    public PermissionWindow showPermissionWindow(FragmentActivity fragmentActivity, PermissionDialog.PermissionInfo permissionInfo) {
        PermissionWindow permissionWindow = new PermissionWindow(fragmentActivity, permissionInfo);

        Fragment topFragment = ActivityUtils.getTopFragment(fragmentActivity);
        Window window = null;

        // The window of the top fragment's dialog is used when there is one; otherwise the
        // window falls back to the activity.
        if (topFragment instanceof DialogFragment && ((DialogFragment) topFragment).getDialog() != null) {
            window = ((DialogFragment) topFragment).getDialog().getWindow();
        }
        if (window == null) {
            window = fragmentActivity.getWindow();
        }

        // Anchored at the top-left with a y offset equal to the status bar height, so the window
        // sits just below the status bar.
        permissionWindow.showAtLocation(window.getDecorView().getRootView(), Gravity.START | Gravity.TOP, 0, StatusBarUtil.getStatusBarHeight(fragmentActivity));

        return permissionWindow;
    }


    public interface OnActivityResultListener {
        void onActivityResult(int requestCode, int resultCode, @Nullable Intent data);
    }

    /**
     * One-shot listeners: onActivityResult removes each listener as it delivers, so a listener
     * must be added again for every result.
     */
    public LinkedList<OnActivityResultListener> activityResultListeners = new LinkedList<>();

    public void addActivityResultListener(OnActivityResultListener listener) {
        activityResultListeners.offer(listener);
    }

    public ActivityResultLauncher<String> permissionLauncher;

    /**
     * Single slot. A second storage request made before the first result arrives replaces the
     * earlier callback, which is then never called.
     */
    public ActivityResultCallback<Boolean> pendingPermissionCallback;

    public final void deliverPermissionResult(Boolean result) {
        // Cleared after delivery, so a late or duplicate result reaches no one.
        if (pendingPermissionCallback != null) {
            pendingPermissionCallback.onActivityResult(result);
            pendingPermissionCallback = null;
        }
    }

    public final void launchPermissionRequest(String permission, DialogInterface dialog) {
        // Depends on permissionLauncher, which onCreate registers.
        permissionLauncher.launch(permission);
    }


    // 是否是沉浸模式
    public int immersionLevel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        // Registered in onCreate because ActivityResult launchers must be registered before the
        // activity reaches STARTED.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.RequestPermission(), this::deliverPermissionResult);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public void onPause() {
        paused = true;
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.i(logTag, "permission result, reqCode:" + requestCode + " callback count:"
                + permissionCallbacks.size() + ", result:" + Arrays.toString(grantResults));
        dispatchPermissionResult(requestCode, grantResults);

    }

    /**
     * Counts every onResume, including returns from the background.
     */
    public int resumeCount;

    @Override
    public void onResume() {
        super.onResume();
        paused = false;
        resumeCount++;
    }

    /**
     * 若当前为首次resume，返回true
     *
     * @return true 首次resume
     */
    public boolean isFirstResume() {
        // True only between the first and second onResume.
        return this.resumeCount == 1;
    }

    public boolean isActivityResumed() {
        return !paused;
    }

    public boolean isPaused() {
        return paused;
    }

    /***
     * 相机权限获取
     * @param callback
     */
    public void requestCameraPermission(PermResult callback) {
        requestPermission(android.Manifest.permission.CAMERA, new PermResult() {
            @Override
            public void onResult(boolean granted) {
                if (granted) {
                    Camera camera = null;
                    try {
                        // A grant still becomes false if opening the camera, reading its
                        // parameters or releasing it throws. Camera.open returns null on a device
                        // with no back camera, so the next call fails and lands in the catch.
                        camera = Camera.open();
                        camera.getParameters();
                        camera.release();
                    } catch (Exception e) {
                        Log.e(getLogTag(), e.toString());
                        granted = false;
                    }
                }
                callback.onResult(granted);
            }
        });
    }

    /**
     * 获取存储权限
     *
     * @param callback
     */
    public void requestStoragePermission(ActivityResultCallback<Boolean> callback) {
        String permission;
        // API 33 (TIRAMISU) and later use READ_MEDIA_IMAGES, and older releases use
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission = android.Manifest.permission.READ_MEDIA_IMAGES;
        } else {
            permission = android.Manifest.permission.READ_EXTERNAL_STORAGE;
        }
        // When the permission is already held, the callback runs synchronously and no dialog is
        // shown.
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.onActivityResult(true);
            return;
        }
        PermissionDialog.PermissionInfo info = new PermissionDialog.PermissionInfo();
        PermissionDialog.PermissionInfo.PermissionItem item = new PermissionDialog.PermissionInfo.PermissionItem();

        item.img = com.dralabex.map.common.R.drawable.icon_permission_storage;
        item.name = com.dralabex.map.common.R.string.dralabex_permission_storage;
        item.description = com.dralabex.map.common.R.string.dralabex_permission_storage_desc;
        info.permissionItems.add(item);
        info.permissionStrs.add(permission);
        Dialog dialog = new PermissionDialog(this, com.dralabex.map.common.R.string.dralabex_permission_storage_title, info);
        // The system request starts when the explanation dialog is dismissed, whichever way that
        // happens.
        dialog.setOnDismissListener((dlg) -> {
            launchPermissionRequest(permission, dlg);
        });
        // Stored before the dialog is shown, so the launcher result always finds it.
        pendingPermissionCallback = callback;
        dialog.show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // pollLast drains the queue from newest to oldest, so the listener added last runs first.
        for (OnActivityResultListener l = activityResultListeners.pollLast(); l != null; l = activityResultListeners.pollLast()) {
            l.onActivityResult(requestCode, resultCode, data);
        }
    }

}
