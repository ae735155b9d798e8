/*
 * Replaces the denial handling of ZPermissionInterceptor with a location guide dialog when the
 * denied list holds only coarse or fine location, and defers to the parent otherwise.
 * showDeniedDialog reads the GPS switch once and passes that snapshot to the dialog's open handler
 * and to analytics. proceedAfterGpsCheck reads GPS again and either sends the user to system
 * location settings or calls requestLocationPermission. requestLocationPermission rebuilds the
 * granted and denied lists after each request and loops back into showDeniedDialog while anything
 * stays denied, so the cycle repeats until full grant, cancel through onGpsSettingsSkipped, or a
 * dead activity.
 */
package com.zentaFen.feature.location;

import android.Manifest;
import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.fragment.app.FragmentActivity;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.base.IPermission;
import com.zentaFen.R;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.permission.PermissionUtils;
import com.calneno.common.tool.permission.ZPermissionCallback;
import com.calneno.common.tool.permission.ZPermissionInterceptor;
import com.calneno.common.tool.permission.ui.IPermissionWarningCallback;
import com.calneno.common.util.ActivityUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 定位权限拦截器。
 * <p>
 * 仅定位权限被拒绝时，使用定位引导弹窗替代父类的拒绝处理：
 * <ul>
 *   <li>点击"开启"：GPS 关闭时跳转系统定位设置，返回后重新请求定位权限；GPS 已开启时直接重新请求</li>
 *   <li>点击取消：回调拒绝结果</li>
 * </ul>
 * 其他情况与 {@link ZPermissionInterceptor} 的处理一致。
 */
public class LocationPermissionInterceptor extends ZPermissionInterceptor {
    /**
     * 定位权限被拒绝时展示的引导警告文案。
     */
    @StringRes
    public final int warningMessageRes;
    
    /**
     * 权限拒绝弹窗顶部是否预留状态栏高度空间
     */
    public boolean systemBarInset;
    /**
     * Analytics scene; when null, neither the popup show event nor the popup click event is
     * tracked.
     */
    @Nullable
    public final PermissionAuthTracker.Scene authScene;
    
    /**
     * Uses the default city location warning text and no analytics scene.
     */
    public LocationPermissionInterceptor() {
        this(R.string.city_location_permission_warning_message);
    }
    
    public LocationPermissionInterceptor(@StringRes int warningMessageRes) {
        this(warningMessageRes, null);
    }
    
    /**
     * The other constructors end here; systemBarInset stays false until setSystemBarInset is
     * called.
     */
    public LocationPermissionInterceptor(@StringRes int warningMessageRes, @Nullable PermissionAuthTracker.Scene authScene) {
        this.warningMessageRes = warningMessageRes;
        this.authScene = authScene;
    }
    
    /**
     * 被拒绝的是否仅为定位权限。
     */
    public static boolean isLocationOnly(@Nullable List<IPermission> denied) {
        // A null or empty list, or any null entry, counts as not location-only, so such lists go
        // to the parent dialog.
        if (denied == null || denied.isEmpty()) return false;
        for (IPermission permission : denied) {
            if (permission == null) {
                return false;
            }
            // Every entry's name must be ACCESS_COARSE_LOCATION or ACCESS_FINE_LOCATION; one
            // other permission sends the whole list to the parent dialog.
            String name = permission.getPermissionName();
            if (!Manifest.permission.ACCESS_COARSE_LOCATION.equals(name) && !Manifest.permission.ACCESS_FINE_LOCATION.equals(name)) {
                return false;
            }
        }
        return true;
    }
    
    /**
     * Reports a denial: a ZPermissionCallback gets onDeniedWithFlag with the denied names and a
     * true flag, any other callback gets onResult with an empty granted list and the denied list,
     * and a null callback is ignored.
     */
    public static void notifyPermissionResult(@Nullable OnPermissionCallback callback, List<IPermission> denied) {
        if (callback instanceof ZPermissionCallback) {
            ((ZPermissionCallback) callback).onDeniedWithFlag(PermissionUtils.getPermissionNames(denied), true);
        } else if (callback != null) {
            callback.onResult(new ArrayList<>(), denied);
        }
    }
    
    /**
     * The activity check comes first, then the choice between the parent dialog and the guide
     * dialog; the show event is tracked only after the guide dialog is shown.
     */
    @Override
    public void showDeniedDialog(final Activity activity,
                                 final List<IPermission> permissions,
                                 final List<IPermission> denied,
                                 final OnPermissionCallback callback) {
        if (!ActivityUtils.isActivityAlive(activity)) return;
        
        if (!isLocationOnly(denied)) {
            super.showDeniedDialog(activity, permissions, denied, callback);
            return;
        }
        String question = activity.getString(warningMessageRes);
        // Snapshot taken when the dialog appears; the click event reuses it, so the show and click
        // events carry the same label even if GPS changes while the dialog is open.
        boolean gpsEnabled = GPSUtils.isGpsEnabled();
        LocationUtils.showGuideDialog(activity, question,
                () -> proceedAfterGpsCheck(gpsEnabled, activity, permissions, callback),
                () -> onGpsSettingsSkipped(activity, callback, denied));
        if (authScene != null) {
            SensorsManager.getInstance().trackBuilder(PermissionAuthTracker.showPopupEvent(authScene, gpsEnabled));
        }
    }
    
    /**
     * Requests only the still-denied entries of permissions, but judges every result against the
     * full list. Example: with coarse and fine passed and coarse already granted, only fine is
     * requested, and afterwards both lists are rebuilt from both permissions.
     */
    public final void requestLocationPermission(final Activity activity,
                                                final List<IPermission> permissions,
                                                final OnPermissionCallback callback) {
        if (!ActivityUtils.isActivityAlive(activity)) return;
        final List<IPermission> locPermissions = XXPermissions.getDeniedPermissions(activity, permissions);
        if (locPermissions.isEmpty()) {
            // 权限均已授予，直接分发结果
            handleGrantedPermissions(activity, permissions,
                    XXPermissions.getGrantedPermissions(activity, permissions), true, callback);
            return;
        }
        
        
        // With GPS off, the not-yet-granted permissions go straight to showDeniedDialog without a
        // system request, so the guide dialog leading to location settings comes first.
        if (!GPSUtils.isGpsEnabled()) {
            showDeniedDialog(activity,permissions,locPermissions,callback);
            return;
        }
        
        // 请求未授予的权限，回调后重新检查并分发结果
        XXPermissions.startPermissionActivity(activity, locPermissions,
                new OnPermissionCallback() {
                    @Override
                    public void onResult(@NonNull List<IPermission> success,
                                                     @NonNull List<IPermission> failure) {
                        // The library's success and failure lists are ignored; state is re-read
                        // for every permission in the original list, not only the ones just
                        // requested.
                        if (!ActivityUtils.isActivityAlive(activity)) return;
                        List<IPermission> grantedListNew =  XXPermissions.getGrantedPermissions(activity, permissions);
                        
                        List<IPermission> deniedListNew = XXPermissions.getDeniedPermissions(activity, permissions);
                        
                        if (deniedListNew.isEmpty()) {
                            LocationPermissionInterceptor.this.handleGrantedPermissions(activity, permissions, grantedListNew, true, callback);
                        } else {
                            // A still-denied location-only list shows the guide dialog again,
                            // which can lead back here through proceedAfterGpsCheck.
                            LocationPermissionInterceptor.this.showDeniedDialog(activity, permissions, deniedListNew, callback);
                        }
                    }
                });
    }
    
    /**
     * 设置权限拒绝弹窗顶部是否预留状态栏高度空间
     */
    public LocationPermissionInterceptor setSystemBarInset(boolean systemBarInset) {
        // Returns this so the call can be chained after construction.
        this.systemBarInset = systemBarInset;
        return this;
    }
    
    public int getSystemBarInsetHeight(@NonNull Activity activity) {
        return SystemBarInsetsUtils.getStatusBarHeightOfActivity(activity);
    }
    
    @Override
    public int getStatusBarHeight(@NonNull Activity activity, @NonNull String message) {
        // When systemBarInset is set, the dialog top uses the activity's status bar height instead
        // of the parent's value for this message.
        return systemBarInset ? getSystemBarInsetHeight(activity) : super.getStatusBarHeight(activity, message);
    }
    
    // ------------------------------------------------------------------
    // 辅助方法
    // ------------------------------------------------------------------
    
    /**
     * 引导弹窗点击"开启"：GPS 关闭时跳转系统定位设置，返回后重新请求；否则直接重新请求
     */
    public final void proceedAfterGpsCheck(boolean gpsEnabled, final Activity activity,
                                      final List permissions,
                                      final OnPermissionCallback callback) {
        // gpsEnabled is the value captured when the dialog was shown, not the current state.
        if (authScene != null) {
            SensorsManager.getInstance().trackBuilder(PermissionAuthTracker.clickPopupEvent(authScene, gpsEnabled));
        }
        // dismissWarningFragment runs before either branch; GPS is read again below because the
        // user may have switched it while the dialog was open.
        dismissWarningFragment(activity);
        // GPS 总开关关闭，引导到系统定位设置
        if (!GPSUtils.isGpsEnabled()) {
            // Only a FragmentActivity can host LocationSettingsResultFragment, which calls
            // retryRequest on return from settings; any other activity gets a plain settings
            // launch with no launcher and no retry, so the callback is not called from this path.
            if (activity instanceof FragmentActivity) {
                LocationSettingsResultFragment.attachAndLaunch((FragmentActivity) activity, () -> retryRequest(activity, permissions, callback));
            } else {
                LocationUtils.openLocationSettings(activity, null);
            }
            return;
        }
        // GPS 已开启：直接重新请求定位权限
        requestLocationPermission(activity, permissions, callback);
    }
    
    /**
     * 从系统定位设置返回后重新请求权限
     */
    public final void retryRequest(final Activity activity, List permissions, OnPermissionCallback callback) {
        // requestLocationPermission checks the activity again, so a return after the activity died
        // does nothing.
        requestLocationPermission(activity, permissions, callback);
    }
    
    /**
     * 用户取消引导弹窗，回调拒绝结果
     */
    public final void onGpsSettingsSkipped(final Activity activity, final OnPermissionCallback callback, List denied) {
        // Cancel reports the list that was denied when the dialog was shown, not a fresh query.
        dismissWarningFragment(activity);
        notifyPermissionResult(callback, denied);
    }
    
}
