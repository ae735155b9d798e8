/*
 * Collects the location helpers of this feature: inline permission and GPS prompts, guide dialogs,
 * settings launches, DMS coordinate text conversion and a box-based region test. The prompt setup
 * methods return true when nothing needs showing and otherwise reveal the layout through
 * findPermissionLayout and wire its open button. Settings launches all go through
 * launchIntentSafely, which prefers an ActivityResultLauncher, then startActivity, then a generic
 * settings intent. isInDomesticArea tests a point against DOMESTIC_REGIONS and then
 * EXCLUDED_REGIONS.
 */
package com.zentaFen.feature.location;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;

import com.zentaFen.R;
import com.zentaFen.feature.home.launch.PermissionDialog;
import com.zentaFen.view.dialog.LocationGuideDialog;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.Utils;

import java.util.List;

/**
 * 定位权限与定位设置相关工具集合
 */
public class LocationUtils {
    
    // ==================== 常量 ====================
    public static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION
    };
    
    /**
     * 判断是否在国内使用的区域范围
     */
    public static final LocationRectangle[] DOMESTIC_REGIONS = new LocationRectangle[]
            {
                    new LocationRectangle(49.2204,79.4462,42.8899, 96.330000), new LocationRectangle(54.1415,109.6872,39.3742,135.000200),
                    new LocationRectangle(42.8899, 73.1246, 29.5297, 124.143255), new LocationRectangle(29.5297, 82.9684, 26.7186, 97.0352),
                    new LocationRectangle(29.5297, 97.0253, 20.414096, 124.367395), new LocationRectangle(20.414096, 107.975793, 17.871542, 111.744104)};
    
    /**
     * 上述矩形中被排除的区域（非国内地区）
     */
    public static final LocationRectangle[] EXCLUDED_REGIONS = new LocationRectangle[]
            {
                    new LocationRectangle(25.398623, 119.921265, 21.785006, 122.497559),
                    new LocationRectangle(22.284, 101.8652, 20.0988, 106.665), new LocationRectangle(21.5422, 106.4525, 20.4878, 108.051),
                    new LocationRectangle(55.8175, 109.0323, 50.3257, 119.127), new LocationRectangle(55.8175, 127.4568, 49.5574, 137.0227), new LocationRectangle(44.8922, 131.2662, 42.5692, 137.0227)};
    
  
    // ==================== 公共方法 ====================
    
    /**
     * 已有精确定位权限时返回 true；否则展示权限提示布局，并为"开启"按钮设置定位权限请求。
     *
     * @param activity           当前 Activity
     * @param permissionLayout   布局容器
     * @param authorizationAction 权限状态回调
     * @return 已授权返回 true，否则返回 false
     */
    public static boolean setupOpenPermissionButton(Activity activity, View permissionLayout, ZPermission.Action<List<String>> authorizationAction) {
        // 已获得权限
        if (ZPermission.hasPermissions(activity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            // Only fine location is checked here, so a coarse-only grant still shows the prompt.
            return true;
        }
        // 展示布局，注册定位权限授权的点击事件
        View navigationEventLayout = findPermissionLayout(permissionLayout);
        if (navigationEventLayout == null) {
            // No layout to show; nothing is wired and the caller still gets false.
            return false;
        }
        View authorizationButton = navigationEventLayout.findViewById(R.id.openBtn);
        // Each call replaces the click listener, so repeated setup does not stack requests.
        authorizationButton.setOnClickListener(v -> {
            //构建一个请求实例并执行
            ZPermission.create(activity)
                    .setInterceptor(new LocationPermissionInterceptor())
                    .setPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
                    .setGrantedCallback(permissions -> {
                        // On grant the layout is hidden and authorizationAction receives the
                        // granted names.
                        navigationEventLayout.setVisibility(View.GONE);
                        if (authorizationAction != null) {
                            authorizationAction.accept(permissions);
                        }
                    })
                    .setDeniedCallback((permissions, doNotAskAgain) -> {
                        if (ActivityUtils.isActivityAlive(activity) && authorizationAction != null) {
                            // A null argument marks denial; it is sent only while the activity is
                            // alive, and the layout stays visible.
                            authorizationAction.accept(null);
                        }
                    })
                    .execute();
        });
        // False here means the prompt is showing and fine location is not yet held.
        return false;
    }
    
    
    /**
     * 设置手机 GPS 开关提示
     * <p>
     * GPS 已开启时返回 true；否则展示提示布局，点击按钮跳转系统定位设置。
     *
     * @param activity Activity
     * @return GPS 已开启返回 true
     */
    public static boolean setupGpsButton(Activity activity, View fragmentPermissionLayout, ActivityResultLauncher<Intent> launcher) {
        // 已经开启定位，不用显示GPS开关提示
        if (GPSUtils.isGpsEnabled()) {
            return true;
        }
        // 展示提示布局，监听定位开关设置按钮事件
        View navigationEventLayout = findPermissionLayout(fragmentPermissionLayout);
        if (navigationEventLayout == null) {
            return false;
        }
        TextView tip = navigationEventLayout.findViewById(R.id.titleTv);
        // The same layout carries the permission prompt, so its title is replaced with the GPS
        // message.
        tip.setText(R.string.gps_location_desc);
        View openBtn = navigationEventLayout.findViewById(R.id.openBtn);
        // Uses the launcher-only overload, so a launch happens only through a working non-null
        // launcher.
        openBtn.setOnClickListener(v -> openLocationSettings(launcher));
        return false;
    }
    
    /**
     * 将 DMS（度分秒）字符串转换为十进制度数
     *
     * @param dms DMS 字符串，格式：度/分母,分/分母,秒/分母
     * @param ref 参考方向（N, S, E, W）
     * @return 十进制坐标值，南纬和西经为负值
     */
    public static double parseDms(String dms, String ref) {
        // Empty input returns 0.0, the same value a real zero coordinate gives.
        if (TextUtils.isEmpty(dms) || TextUtils.isEmpty(ref)) {
            return 0.0;
        }
        try {
            String[] split = dms.split(",");
            String[] d = split[0].split("/");
            // Each part is numerator/denominator; a bad numerator reads as 0 and a bad denominator
            // as 1, while a zero denominator gives Infinity or NaN because this is double
            // division.
            double degrees = parseDoubleOrDefault(d[0].trim(), 0.0) / parseDoubleOrDefault(d[1].trim(), 1.0);

            String[] m = split[1].split("/");
            double minutes = parseDoubleOrDefault(m[0].trim(), 0.0) / parseDoubleOrDefault(m[1].trim(), 1.0);

            String[] s = split[2].split("/");
            double seconds = parseDoubleOrDefault(s[0].trim(), 0.0) / parseDoubleOrDefault(s[1].trim(), 1.0);

            // Example: "31/1,15/1,2700/100" with ref "S" gives 31 + 15/60 + 27/3600 = 31.2575,
            // returned as -31.2575.
            double result = degrees + minutes / 60 + seconds / 3600;
            return ("S".equals(ref) || "W".equals(ref)) ? -result : result;
        } catch (Exception e) {
            // Fewer than three comma parts, or a part without "/", throws an index error that ends
            // here.
            return 0.0;
        }
    }
    
    /**
     * 将十进制度数转换为 DMS 字符串格式
     *
     * @param value 十进制坐标值
     * @return DMS 字符串格式
     */
    public static String toDmsString(double value) {
        // Casts truncate toward zero, so a negative value yields negative degrees and minutes;
        // seconds are written as ten-thousandths. Example: 10.515625 gives 10 degrees and 30.9375
        // minutes, so 30 minutes and 0.9375 × 600000 = 562500, written "10/1,30/1,562500/10000",
        // that is 56.25 seconds.
        int degrees = (int) value;
        double minutesWithFraction = (value - degrees) * 60;
        int minutes = (int) minutesWithFraction;
        int secondsNumerator = (int) ((minutesWithFraction - minutes) * 10000 * 60);
        return degrees + "/1," + minutes + "/1," + secondsNumerator + "/10000";
    }
    
    // ==================== 权限设置 ====================
    
    /**
     * 应用权限设置页面。
     */
    public static void openAppSettings(@Nullable Activity activity, @Nullable ActivityResultLauncher<Intent> launcher) {
        Intent intent;
        try {
            // The package URI targets this app's details page; an exception while building it
            // swaps in AppUtils.getSettingsIntent.
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", Utils.getContext().getPackageName(), null));
        } catch (Exception e) {
            intent = AppUtils.getSettingsIntent();
        }
        launchIntentSafely(activity, launcher, intent);
    }
    
    /**
     * 应用权限设置页面。
     */
    public static void openAppSettings(ActivityResultLauncher<Intent> launcher) {
        // With no activity, only the launcher can start the page.
        openAppSettings(null, launcher);
    }
    
    /**
     * 打开系统定位设置页面。
     */
    public static void openLocationSettings(@Nullable Activity activity, @Nullable ActivityResultLauncher<Intent> launcher) {
        Intent intent;
        try {
            intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        } catch (Exception e) {
            intent = AppUtils.getSettingsIntent();
        }
        launchIntentSafely(activity, launcher, intent);
    }
    
    /**
     * 打开系统定位设置页面。
     */
    public static void openLocationSettings(ActivityResultLauncher<Intent> launcher) {
        // As with openAppSettings(launcher), only the launcher can start the page.
        openLocationSettings(null, launcher);
    }
    
    /**
     * 检查定位权限
     */
    public static boolean hasLocationPermission(Context context) {
        // Passes both coarse and fine to ZPermission.hasPermissions.
        return ZPermission.hasPermissions(context, LOCATION_PERMISSIONS);
    }
    
    
    // ==================== 定位结果 ====================
    
    /**
     * 判断定位坐标是否在矩形区域内
     *
     * @param area 矩形区域
     * @param location 定位坐标
     * @return 如在范围内返回 true
     */
    public static boolean isInRect(LocationRectangle area,
                                   Location location) {
        // Bounds are inclusive, so a point exactly on an edge counts as inside; latitude is
        // compared with top and bottom, longitude with left and right.
        double lat = location.getLatitude(); // 提取纬度 y
        double lng = location.getLongitude(); // 提取经度 x
        // 判断点是否在区域内
        return area.getLeft() <= lng && area.getRight() >= lng
                && area.getTop() >= lat && area.getBottom() <= lat;
    }
    
    /**
     * 判断给定的定位位置是否位于国内区域
     *
     * @param location 定位
     * @return 如果在国内区域，返回 true，否则 false
     */
    public static boolean isInDomesticArea(Location location) {
        // A point must lie in at least one DOMESTIC_REGIONS box and in none of EXCLUDED_REGIONS;
        // the first hit ends this scan.
        boolean inAdded = false;
        
        // 第一步：判断是否在允许的国内范围内
        for (int i = 0; i < DOMESTIC_REGIONS.length; i++) {
            if (isInRect(DOMESTIC_REGIONS[i], location)) {
                inAdded = true;
                break;
            }
        }
        
        if (!inAdded) {
            return false;
        }
        
        // 第二步：如果在允许范围内，检查是否在排除范围内
        for (int i = 0; i < EXCLUDED_REGIONS.length; i++) {
            if (isInRect(EXCLUDED_REGIONS[i], location)) {
                // Any excluded box containing the point overrides a domestic match.
                return false;
            }
        }
        
        return true;
    }
    
    /**
     * 获取当前位置
     *
     * @param context 用于创建 LocationFetcher 的上下文
     * @return 定位结果
     */
    public static LocationResultData fetchLocation(@NonNull Context context) {
        // Builds a new LocationFetcher at level 0 on every call and returns its
        // getLastLocationData result.
        return  new LocationFetcher.Builder()
                .setContext(context)
                .setLevel(0)
                .build()
                .getLastLocationData();
    }
    
    // ==================== 辅助方法 ====================
    
    /**
     * 优先使用 ActivityResultLauncher 启动，launcher 为空或启动失败时回退到 startActivity
     */
    public static void launchIntentSafely(@Nullable Activity activity, @Nullable ActivityResultLauncher<Intent> launcher, @NonNull Intent intent) {
        // A launcher failure does not end the method; control falls through to startActivity.
        if (launcher != null) {
            try {
                launcher.launch(intent);
                return;
            } catch (Exception ignored) {
            }
        }
        // Once the launcher path is absent or failed, a dead activity ends the attempt silently.
        if (!ActivityUtils.isActivityAlive(activity)) {
            return;
        }
        try {
            activity.startActivity(intent);
        } catch (Exception e) {
            try {
                // Last resort is the generic settings intent; if that fails too, nothing opens and
                // no error reaches the caller.
                activity.startActivity(AppUtils.getSettingsIntent());
            } catch (Exception ignored) {
            }
        }
    }
    
    
    /**
     * Chooses the page from the GPS switch: switch off opens location settings, switch on opens
     * the app details page for the app's own permission.
     */
    public static void openGpsSettings(Activity activity, @Nullable ActivityResultLauncher<Intent> launcher) {
        if (!GPSUtils.isGpsEnabled()) {
            // GPS/定位服务关闭，引导到系统定位设置页面
            openLocationSettings(activity, launcher);
        } else {
            // App定位关闭，引导到系统设置页面App权限页面
            openAppSettings(activity, launcher);
        }
    }
    
    public static double parseDoubleOrDefault(String value, double defaultValue) {
        try {
            // Double.parseDouble throws NumberFormatException on bad text and NullPointerException
            // on null; both yield the default.
            return Double.parseDouble(value);
        } catch (Exception ignored) {
            return defaultValue;
        }
    }
    
    /**
     * 权限与 GPS 关闭引导，取消回调留空
     *
     * @param activity  Activity
     * @param messageRes 权限与 GPS 文案
     * @param launcher  可为空，非空时用于启动设置页面
     */
    public static void showLocationGuide(Activity activity, @StringRes int messageRes,
                                         @Nullable ActivityResultLauncher<Intent> launcher) {
        // The activity is checked before its string is resolved, so a dead activity returns early.
        if (!ActivityUtils.isActivityAlive(activity)) return;
        showLocationGuide(activity, activity.getString(messageRes), launcher, null);
    }
    
    public static void showLocationGuide(Activity activity, @NonNull CharSequence message,
                                         @Nullable ActivityResultLauncher<Intent> launcher,
                                         @Nullable Runnable onCancelAction) {
        // The open button goes through openGpsSettings, which reads GPS again at click time.
        showGuideDialog(activity, message, () -> openGpsSettings(activity, launcher), onCancelAction);
    }
    
    public static void showGuideDialog(Activity activity, @NonNull CharSequence message,
                                       @Nullable Runnable onOpenAction,
                                       @Nullable Runnable onCancelAction) {
        // A null action makes the matching button do nothing beyond the dialog's own handling.
        if (!ActivityUtils.isActivityAlive(activity)) return;
        LocationGuideDialog dialog = new LocationGuideDialog(activity, message,
                new LocationGuideDialog.OnActionListener() {
                    @Override
                    public void onOpen() {
                        if (onOpenAction != null) onOpenAction.run();
                    }
                    
                    @Override
                    public void onCancel() {
                        if (onCancelAction != null) onCancelAction.run();
                    }
                });
        dialog.show();
    }
    
    public static View findPermissionLayout(View parentView) {
        // Returns null when the parent has no such view; callers treat that as nothing to show.
        View navigationEventLayout = parentView.findViewById(R.id.permissionNotificationLayout);
        if (navigationEventLayout == null) {
            return null;
        }
        if (navigationEventLayout instanceof ViewStub) {
            // A ViewStub is inflated and the inflated view used from here on; a plain view is just
            // made visible.
            navigationEventLayout = ((ViewStub) navigationEventLayout).inflate();
        } else {
            navigationEventLayout.setVisibility(View.VISIBLE);
        }
        // 为关闭按钮绑定关闭事件
        final View finalNavigationEventLayout = navigationEventLayout;
        View closeBtn = navigationEventLayout.findViewById(R.id.closeBtn);
        // Closing hides the layout and records the request through PermissionDialog.recordRequest.
        closeBtn.setOnClickListener(v -> {
            finalNavigationEventLayout.setVisibility(View.GONE);
            PermissionDialog.recordRequest();
        });
        return navigationEventLayout;
    }
    
    
    /**
     * 权限与 GPS 关闭默认提示
     */
    public static void showLocationWarning(Activity activity, ActivityResultLauncher<Intent> launcher) {
          // Uses the default warning message and no cancel action.
          showLocationGuide(activity, R.string.city_location_permission_warning_message, launcher);
    }
    
}
