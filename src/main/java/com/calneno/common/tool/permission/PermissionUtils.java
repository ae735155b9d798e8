/*
 * Static helpers that turn Android permission names into version-dependent request sets, grant
 * checks, user-facing labels, warnings and icons, and into the permission library's IPermission
 * objects. Grant checks and the image and video arrays branch on Build.VERSION.SDK_INT, so one
 * call can yield different permission names on Android 14, 13, 10 to 12 and older releases. Label
 * lookups flow from getPermissionLabel through getPermissionLabelList, which drops empty and
 * repeated labels, then through the varargs, group and join wrappers that glue results with the 、
 * separator. The class keeps no fields, so its methods can be called in any order.
 */
package com.calneno.common.tool.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Build;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.hjq.permissions.permission.dangerous.StandardDangerousPermission;
import com.calneno.common.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * 权限相关工具类
 */
public final class PermissionUtils {
    /**
     * 转转List集合
     */
    @NonNull
    public static <T> ArrayList<T> toArrayList(@Nullable T... elements) {
        // Capacity is sized to the input so filling the list never grows its backing array; a null
        // varargs array gives capacity 0 instead of a NullPointerException from elements.length.
        ArrayList<T> arrayList = new ArrayList<>(elements == null ? 0 : elements.length);
        if (elements == null || elements.length == 0) {
            return arrayList;
        }
        // Null elements inside a non-null array are copied as null entries, so the result always
        // has exactly elements.length items.
        for (T t : elements) {
            arrayList.add(t);
        }
        return arrayList;
    }

    /**
     * 连接数组
     */
    @SafeVarargs
    @NonNull
    public static <T> ArrayList<T> concatArrays(@Nullable T[]... arrays) {
        ArrayList<T> arrayList = new ArrayList<>();
        if (arrays == null || arrays.length == 0) {
            return arrayList;
        }
        // Arrays are appended in argument order, so concatArrays([a, b], [c]) yields [a, b, c]; a
        // null inner array adds nothing because toArrayList returns an empty list for it.
        for (T[] array : arrays) {
            // 将数据转转到集合，并添加进去
            arrayList.addAll(toArrayList(array));
        }
        return arrayList;
    }

    /**
     * Collection是否包含某个字符串
     */
    public static boolean containsString(@NonNull Collection<String> collection, @NonNull String element) {
        // The empty check only short-cuts; the loop below would also end with false.
        if (collection.isEmpty()) {
            return false;
        }
        for (String str : collection) {
            // Matching is exact and case-sensitive through isSameString, so "camera" does not
            // match "android.permission.CAMERA" or any other spelling.
            if (isSameString(str, element)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares two non-null strings character by character and gives the same answer as
     * String.equals. Lengths are compared first so charAt never reads past the shorter string, and
     * a null argument throws NullPointerException at length().
     */
    public static boolean isSameString(@NonNull String s1, @NonNull String s2) {
        int length = s1.length();
        if (length != s2.length()) {
            return false;
        }
        // The scan runs from the last index down, so permission names that share a long prefix,
        // such as "X_IMAGES" and "X_VIDEOS", are rejected at the first differing tail character
        // rather than after walking the shared prefix.
        for (int i = length - 1; i >= 0; i--) {
            if (s1.charAt(i) != s2.charAt(i)) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否有读写图片得权限
     *
     * @return {@code true}: 有权限<br>{@code false}: 没有权限
     */
    public static boolean hasImagePermission(@NonNull Context context) {
        // On Android 14 and higher either full image access or partial user-selected access counts
        // as granted, so a user who allowed only some photos still passes this check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // 14及以上
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
        } else {
            // Below Android 14 only the one name from getStoragePermission is checked:
            // READ_MEDIA_IMAGES on Android 13, READ_EXTERNAL_STORAGE on older releases.
            return ContextCompat.checkSelfPermission(context, getStoragePermission()) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 是否有用户部分选择的媒体访问权限
     *
     * @return {@code true}: 有权限<br>{@code false}: 没有权限
     */
    public static boolean hasVisualUserSelectedPermission(@NonNull Context context) {
        // Partial media access exists as its own permission only from Android 14, so every older
        // release gets false without asking the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // 14及以上
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
        } else {
            return false;
        }
    }

    /**
     * A null activity or a null or empty permission gives false without calling ActivityCompat;
     * otherwise the answer comes from ActivityCompat.shouldShowRequestPermissionRationale.
     */
    public static boolean shouldShowRationale(Activity activity, String permission){
        if (activity == null || TextUtils.isEmpty(permission)) {
            return false;
        }
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    /**
     * 是否有读写视频的权限
     */
    public static boolean hasVideoPermission(@NonNull Context context) {
        // Version bands are tested from newest down, and each device takes the first band its
        // SDK_INT reaches; for example an API 33 device skips the Android 14 branch and checks
        // only READ_MEDIA_VIDEO.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            // 14及以上
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED ||
                    ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // 13
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // 10、11、12无需动态申请存储权限
            return true;
        } else {
            // Android 9 and lower fall back to READ_EXTERNAL_STORAGE, matching the array
            // getVideoPermissions returns for the same band.
            return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        }
    }

    /**
     * 是否使用了分区存储
     */
    public static boolean isScopedStorageEnabled(@NonNull Context context) {
        // Reads a ScopedStorage entry from the application's manifest meta-data; the GET_META_DATA
        // flag is needed for info.metaData to be filled in.
        ApplicationInfo info;
        try {
            PackageManager pm = context.getPackageManager();
            info = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            BaseBundle data;
            if ((data = info.metaData) != null &&
                    data.containsKey("ScopedStorage")) {
                // The value is turned into text before parsing, so both a boolean true and the
                // string "true" in any letter case give true, and every other value gives false.
                return Boolean.parseBoolean(String.valueOf(data.get("ScopedStorage")));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // A NameNotFoundException is only printed, and the method then falls through to the
            // same false as an absent key.
            e.printStackTrace();
        }
        // Reached when meta-data is null, lacks the key, or the lookup failed, so false is the
        // default.
        return false;
    }

    /**
     * 是否是媒体权限
     */
    public static boolean isMediaPermission(@Nullable String permission){
        // Each check calls equals on the constant, so a null argument returns false instead of
        // throwing; READ_MEDIA_AUDIO is not among the three names and is not counted as media
        // here.
        return (Manifest.permission.READ_MEDIA_IMAGES.equals(permission)) ||
                (Manifest.permission.READ_MEDIA_VIDEO.equals(permission)) ||
                (Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED.equals(permission));
    }

    public static String getPermissionWarning(@NonNull Context context, @NonNull String permission) {
        switch (permission) {
            case "android.permission.NOTIFICATION_SERVICE":
            case "android.permission.POST_NOTIFICATIONS":
                return context.getString(R.string.permission_warning_notification);
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_FINE_LOCATION":
                return context.getString(R.string.permission_warning_location);
            case "android.permission.CAMERA":
                return context.getString(R.string.permission_warning_camera);
            case "android.permission.RECORD_AUDIO":
                return context.getString(R.string.permission_warning_microphone);
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return context.getString(R.string.permission_warning_window);
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.READ_PHONE_NUMBERS":
                return context.getString(R.string.permission_warning_phone);
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return context.getString(R.string.permission_warning_storage);
            default:
                // Unlisted names such as READ_CONTACTS give an empty string, which callers can
                // test with TextUtils.isEmpty.
                return "";
        }
    }

    /**
     * 获取访问本地储存权限
     * {@link Manifest.permission#READ_EXTERNAL_STORAGE} for Android 12 or lower
     * {@link Manifest.permission#READ_MEDIA_IMAGES} for Android 13 or higher
     */
    public static String getStoragePermission() {
        // The choice depends on the device's SDK_INT at run time, so the same build returns
        // different names on different devices.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.READ_MEDIA_IMAGES
                : Manifest.permission.READ_EXTERNAL_STORAGE;
    }

    /**
     * 获取显示系统通知权限
     * {@code android.permission.NOTIFICATION_SERVICE} for Android 12 or lower
     * {@link Manifest.permission#POST_NOTIFICATIONS} for Android 13 or higher
     */
    public static String getNotificationPermission() {
        // Below Android 13 the result is a plain string literal, the same one listed in
        // getPermissionWarning, getPermissionLabel and getPermissionInstance, so it can be passed
        // straight to them.
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ? Manifest.permission.POST_NOTIFICATIONS
                : "android.permission.NOTIFICATION_SERVICE";
    }


    /**
     * Unlike getPermissionWarning, an unmatched name, including notification and overlay
     * permissions, gets the generic warning icon rather than an empty result. The phone group here
     * also takes CALL_PHONE, ANSWER_PHONE_CALLS, USE_SIP and voicemail, which getPermissionWarning
     * leaves unmatched.
     */
    public static Drawable getPermissionIcon(@NonNull Context context, @NonNull String permission){
        switch (permission) {
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
            case "android.permission.ACCESS_FINE_LOCATION":
                return ContextCompat.getDrawable(context, R.drawable.icon_permission_location);
            case "android.permission.CAMERA":
                return ContextCompat.getDrawable(context, R.drawable.icon_permission_camera);
            case "android.permission.RECORD_AUDIO":
                return ContextCompat.getDrawable(context, R.drawable.icon_permission_microphone);
            case "android.permission.CALL_PHONE":
            case "android.permission.ANSWER_PHONE_CALLS":
            case "android.permission.READ_PHONE_STATE":
            case "android.permission.READ_PHONE_NUMBERS":
            case "android.permission.USE_SIP":
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                return ContextCompat.getDrawable(context, R.drawable.icon_permission_phone);
            case "android.permission.READ_EXTERNAL_STORAGE":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return ContextCompat.getDrawable(context, R.drawable.icon_permission_storage);
            default:
                return ContextCompat.getDrawable(context, R.drawable.icon_permission_warning);
        }
    }



    /**
     * 将实现了 IPermission 接口的权限集合列表转转为权限名称列表
     *
     * @param permissions 实现了 IPermission 接口的权限集合列表
     * @return 存储的权限名称列表
     */
    @NonNull
    public static List<String> getPermissionNames(@Nullable Collection<IPermission> permissions) {
        // A fresh list is returned on every call, the empty case included, so callers may change
        // it without affecting anything else.
        ArrayList<String> arrayList = new ArrayList<>();
        if (permissions == null || permissions.isEmpty()) {
            return arrayList;
        }
        for (IPermission permission : permissions) {
            // Null entries and entries whose name is null or empty are skipped. The order of the
            // rest is kept, and duplicates are not removed.
            if (permission == null || TextUtils.isEmpty(permission.getPermissionName())) {
                continue;
            }
            arrayList.add(permission.getPermissionName());
        }
        return arrayList;
    }

    /**
     * 根据权限获取到相应的标签
     *
     * @param context    上下文对象
     * @param permission 权限
     * @return 权限标签
     */
    public static String getPermissionLabel(@NonNull Context context, @NonNull String permission) {
        // Several names share one label; READ_MEDIA_IMAGES, READ_MEDIA_VIDEO and
        // READ_MEDIA_VISUAL_USER_SELECTED all give common_permission_image_and_video. That sharing
        // is what lets getPermissionLabelList fold a request for several related permissions into
        // one label.
        switch (permission) {
            case "android.permission.MANAGE_EXTERNAL_STORAGE":
                return context.getString(R.string.common_permission_all_file_access);
            case "android.permission.REQUEST_INSTALL_PACKAGES":
                return context.getString(R.string.common_permission_install_unknown_apps);
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return context.getString(R.string.common_permission_display_over_other_apps);
            case "android.permission.WRITE_SETTINGS":
                return context.getString(R.string.common_permission_modify_system_settings);
            case "android.permission.ACCESS_NOTIFICATION_POLICY":
                return context.getString(R.string.common_permission_do_not_disturb_access);
            case "android.permission.POST_NOTIFICATIONS":
                return context.getString(R.string.common_permission_post_notifications);
            case "android.permission.NOTIFICATION_SERVICE":
                return context.getString(R.string.common_permission_allow_notifications);
            case "android.permission.BIND_NOTIFICATION_LISTENER_SERVICE":
                return context.getString(R.string.common_permission_allow_notifications_access);
            case "android.permission.READ_MEDIA_AUDIO":
                return context.getString(R.string.common_permission_music_and_audio);
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
                return context.getString(R.string.common_permission_image_and_video);
            case "android.permission.ACCESS_MEDIA_LOCATION":
                return context.getString(R.string.common_permission_access_media_location);
            case "android.permission.WRITE_EXTERNAL_STORAGE":
            case "android.permission.READ_EXTERNAL_STORAGE":
                return context.getString(R.string.common_permission_storage);
            case "android.permission.ACCESS_FINE_LOCATION":
            case "android.permission.ACCESS_COARSE_LOCATION":
                return context.getString(R.string.common_permission_location);
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                // Background location gets the same label as fine and coarse location, so a
                // request for all three shows one location entry after deduplication.
                return context.getString(R.string.common_permission_location);
            case "android.permission.NEARBY_WIFI_DEVICES":
            case "android.permission.BLUETOOTH_ADVERTISE":
            case "android.permission.BLUETOOTH_CONNECT":
            case "android.permission.BLUETOOTH_SCAN":
                return context.getString(R.string.common_permission_nearby_devices);
            case "android.permission.READ_PHONE_NUMBERS":
            case "android.permission.READ_PHONE_STATE":
                return context.getString(R.string.common_permission_phone);
            case "android.permission.CALL_PHONE":
            case "android.permission.USE_SIP":
                return context.getString(R.string.common_permission_phone);
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                return context.getString(R.string.common_permission_phone);
            case "android.permission.ANSWER_PHONE_CALLS":
                return context.getString(R.string.common_permission_phone);
            case "android.permission.READ_CALL_LOG":
            case "android.permission.WRITE_CALL_LOG":
            case "android.permission.PROCESS_OUTGOING_CALLS":
                // Call log permissions get their own label from Android 10 (API 29) and the
                // general phone label on older releases.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                    return context.getString(R.string.common_permission_call_logs);
                }
                return context.getString(R.string.common_permission_phone);
            case "android.permission.BODY_SENSORS":
            case "android.permission.BODY_SENSORS_BACKGROUND":
                return context.getString(R.string.common_permission_body_sensors);
            case "android.permission.ACTIVITY_RECOGNITION":
                // Android 11 and higher use the api30 string; every older release, including those
                // before Android 10, uses the api29 string.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                    return context.getString(R.string.common_permission_activity_recognition_api30);
                } else {
                    return context.getString(R.string.common_permission_activity_recognition_api29);
                }
            case "android.permission.RECORD_AUDIO":
                return context.getString(R.string.common_permission_microphone);
            case "android.permission.CAMERA":
                return context.getString(R.string.common_permission_camera);
            case "android.permission.READ_SMS":
            case "android.permission.RECEIVE_WAP_PUSH":
            case "android.permission.RECEIVE_MMS":
            case "android.permission.RECEIVE_SMS":
            case "android.permission.SEND_SMS":
                return context.getString(R.string.common_permission_sms);
            case "android.permission.READ_CALENDAR":
            case "android.permission.WRITE_CALENDAR":
                return context.getString(R.string.common_permission_calendar);
            case "android.permission.GET_ACCOUNTS":
            case "android.permission.WRITE_CONTACTS":
            case "android.permission.READ_CONTACTS":
                return context.getString(R.string.common_permission_contacts);
            case "android.permission.PACKAGE_USAGE_STATS":
                return context.getString(R.string.common_permission_apps_with_usage_access);
            case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
                return context.getString(R.string.common_permission_ignore_battery_optimize);
            case "android.permission.BIND_VPN_SERVICE":
                return context.getString(R.string.common_permission_vpn);
            case "android.permission.SCHEDULE_EXACT_ALARM":
                return context.getString(R.string.common_permission_alarms_reminders);
            case "android.permission.PICTURE_IN_PICTURE":
                return context.getString(R.string.common_permission_picture_in_picture);
            case "com.android.permission.GET_INSTALLED_APPS":
                return context.getString(R.string.common_permission_get_installed_apps);
            default:
                // An unknown name yields an empty string, which getPermissionLabelList filters out
                // so it never appears in a joined message.
                return "";
        }
    }

    /**
     * 根据sdk版本获取相应的媒体权限
     * @return 媒体权限
     */
    public static String[] getImagePermissions() {
        // Gives the set to request for image access, matching the grant check in
        // hasImagePermission: two names on Android 14 and higher, the single getStoragePermission
        // name otherwise. A new array is built on each call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else {
            return new String[]{getStoragePermission()};
        }
    }

    /**
     * 根据sdk版本获取相应的媒体权限
     * @return 媒体权限
     */
    public static String[] getVideoPermissions() {
        // Follows hasVideoPermission band by band, so a request built from this array and a later
        // check with that method look at the same names on each release.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO, Manifest.permission.READ_MEDIA_VISUAL_USER_SELECTED};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.READ_MEDIA_VIDEO};
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // Android 10 to 12 get a zero-length array, not null, so loops and concatArrays need
            // no check; this matches hasVideoPermission returning true there without any grant.
            return new String[]{};
        } else {
            return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
        }
    }

    /**
     * 获取申请的权限的标签，例如相机、或者媒体
     *
     * @param permissions 权限的集合
     * @return 权限的标签
     */
    public static List<String> getPermissionLabelList(Context context, List<String> permissions) {
        // A null context or list gives an empty list instead of throwing; elements must be
        // non-null, since getPermissionLabel switches on each one.
        final List<String> permissionList = new ArrayList<>();
        if (context == null || permissions == null) {
            return permissionList;
        }
        for (String permission : permissions) {
            String permissionLabel = getPermissionLabel(context, permission);
            // Labels keep first-seen order and each appears once; [CAMERA, READ_MEDIA_IMAGES,
            // READ_MEDIA_VIDEO] gives two labels, camera then image-and-video, because both media
            // names map to one string. Empty labels from unknown names are dropped.
            if (!TextUtils.isEmpty(permissionLabel) && !permissionList.contains(permissionLabel)) {
                permissionList.add(permissionLabel);
            }
        }
        return permissionList;
    }

    /**
     * 获取申请的权限的标签，例如相机、或者媒体
     *
     * @param permissions 权限类型
     * @return 权限的标签
     */
    public static List<String> getPermissionLabels(Context context, String... permissions) {
        // Arrays.asList wraps the varargs array without copying, and the wrapped list goes
        // straight to getPermissionLabelList.
        return getPermissionLabelList(context, Arrays.asList(permissions));
    }

    /**
     * 获取申请的权限的标签，例如相机、或者媒体
     *
     * @param permissionGroups 权限组类型
     * @return 权限的标签
     */
    public static List<String> getPermissionLabelsFromGroups(Context context, String[]... permissionGroups) {
        // Groups are flattened in order before labeling, so labels shared across groups appear
        // once; on Android 14, getImagePermissions() plus getVideoPermissions() give four names
        // but a single image-and-video label.
        final List<String> permissions = new ArrayList<>();
        // The groups array and each group in it must be non-null, since the loop and Arrays.asList
        // dereference them.
        for (String[] permissionGroup : permissionGroups) {
            permissions.addAll(Arrays.asList(permissionGroup));
        }
        return getPermissionLabelList(context, permissions);
    }

    /**
     * 获取申请的权限的标签，例如相机、或者媒体
     *
     * @param permissions 权限的集合
     * @return 权限的标签
     */
    public static String joinPermissionLabelList(Context context, List<String> permissions) {
        // Labels are joined with the enumeration comma 、, so two labels become "A、B"; an empty
        // label list gives an empty string.
        return TextUtils.join("、", PermissionUtils.getPermissionLabelList(context, permissions));
    }

    /**
     * 获取申请的权限的标签，例如相机、或者媒体
     *
     * @param permissions 权限类型
     * @return 权限的标签
     */
    public static String joinPermissionLabels(Context context, String... permissions) {
        // Same separator and deduplication as joinPermissionLabelList, taking permission names as
        // varargs.
        return TextUtils.join("、", PermissionUtils.getPermissionLabels(context, permissions));
    }

    /**
     * 获取申请的权限的标签，例如相机、或者媒体
     *
     * @param permissionGroups 权限组类型
     * @return 权限的标签
     */
    public static String joinPermissionLabelGroups(Context context, String[]... permissionGroups) {
        // Groups are flattened before deduplication, so a label whose permissions sit in several
        // groups is still joined only once.
        return TextUtils.join("、", PermissionUtils.getPermissionLabelsFromGroups(context, permissionGroups));
    }

    /**
     * 将 String 类型的单个权限转转为实现了 IPermission 接口的实例对象
     *
     * @param permission 普通的权限字符串类型
     * @return 实现了 IPermission 接口的权限实例
     */
    @Nullable
    public static IPermission getPermissionInstance(@Nullable String permission) {
        // Null and empty strings give null rather than an instance, and getPermissionInstances
        // skips those nulls.
        if (TextUtils.isEmpty(permission)) {
            return null;
        }
        // Each listed name returns whatever PermissionLists supplies for it, so adding a new name
        // here needs a matching PermissionLists getter.
        switch (permission) {
            case "android.permission.ACCESS_BACKGROUND_LOCATION":
                return PermissionLists.getAccessBackgroundLocationPermission();
            case "android.permission.ACCESS_COARSE_LOCATION":
                return PermissionLists.getAccessCoarseLocationPermission();
            case "android.permission.ACCESS_FINE_LOCATION":
                return PermissionLists.getAccessFineLocationPermission();
            case "android.permission.ACCESS_MEDIA_LOCATION":
                return PermissionLists.getAccessMediaLocationPermission();
            case "android.permission.ACCESS_NOTIFICATION_POLICY":
                return PermissionLists.getAccessNotificationPolicyPermission();
            case "android.permission.ACTIVITY_RECOGNITION":
                return PermissionLists.getActivityRecognitionPermission();
            case "com.android.voicemail.permission.ADD_VOICEMAIL":
                return PermissionLists.getAddVoicemailPermission();
            case "android.permission.ANSWER_PHONE_CALLS":
                return PermissionLists.getAnswerPhoneCallsPermission();
            case "android.permission.BIND_VPN_SERVICE":
                return PermissionLists.getBindVpnServicePermission();
            case "android.permission.BLUETOOTH_ADVERTISE":
                return PermissionLists.getBluetoothAdvertisePermission();
            case "android.permission.BLUETOOTH_CONNECT":
                return PermissionLists.getBluetoothConnectPermission();
            case "android.permission.BLUETOOTH_SCAN":
                return PermissionLists.getBluetoothScanPermission();
            case "android.permission.BODY_SENSORS":
                return PermissionLists.getBodySensorsPermission();
            case "android.permission.BODY_SENSORS_BACKGROUND":
                return PermissionLists.getBodySensorsBackgroundPermission();
            case "android.permission.CALL_PHONE":
                return PermissionLists.getCallPhonePermission();
            case "android.permission.CAMERA":
                return PermissionLists.getCameraPermission();
            case "android.permission.GET_ACCOUNTS":
                return PermissionLists.getGetAccountsPermission();
            case "com.android.permission.GET_INSTALLED_APPS":
                return PermissionLists.getGetInstalledAppsPermission();
            case "android.permission.MANAGE_EXTERNAL_STORAGE":
                return PermissionLists.getManageExternalStoragePermission();
            case "android.permission.MANAGE_MEDIA":
                return PermissionLists.getManageMediaPermission();
            case "android.permission.NEARBY_WIFI_DEVICES":
                return PermissionLists.getNearbyWifiDevicesPermission();
            case "android.permission.NOTIFICATION_SERVICE":
                return PermissionLists.getNotificationServicePermission();
            case "android.permission.PACKAGE_USAGE_STATS":
                return PermissionLists.getPackageUsageStatsPermission();
            case "android.permission.PICTURE_IN_PICTURE":
                return PermissionLists.getPictureInPicturePermission();
            case "android.permission.POST_NOTIFICATIONS":
                return PermissionLists.getPostNotificationsPermission();
            case "android.permission.PROCESS_OUTGOING_CALLS":
                return PermissionLists.getProcessOutgoingCallsPermission();
            case "android.permission.READ_CALENDAR":
                return PermissionLists.getReadCalendarPermission();
            case "android.permission.READ_CALL_LOG":
                return PermissionLists.getReadCallLogPermission();
            case "android.permission.READ_CONTACTS":
                return PermissionLists.getReadContactsPermission();
            case "android.permission.READ_EXTERNAL_STORAGE":
                return PermissionLists.getReadExternalStoragePermission();
            case "android.permission.READ_MEDIA_AUDIO":
                return PermissionLists.getReadMediaAudioPermission();
            case "android.permission.READ_MEDIA_IMAGES":
                return PermissionLists.getReadMediaImagesPermission();
            case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
                return PermissionLists.getReadMediaVisualUserSelectedPermission();
            case "android.permission.READ_MEDIA_VIDEO":
                return PermissionLists.getReadMediaVideoPermission();
            case "android.permission.READ_PHONE_NUMBERS":
                return PermissionLists.getReadPhoneNumbersPermission();
            case "android.permission.READ_PHONE_STATE":
                return PermissionLists.getReadPhoneStatePermission();
            case "android.permission.READ_SMS":
                return PermissionLists.getReadSmsPermission();
            case "android.permission.RECEIVE_MMS":
                return PermissionLists.getReceiveMmsPermission();
            case "android.permission.RECEIVE_SMS":
                return PermissionLists.getReceiveSmsPermission();
            case "android.permission.RECEIVE_WAP_PUSH":
                return PermissionLists.getReceiveWapPushPermission();
            case "android.permission.RECORD_AUDIO":
                return PermissionLists.getRecordAudioPermission();
            case "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS":
                return PermissionLists.getRequestIgnoreBatteryOptimizationsPermission();
            case "android.permission.REQUEST_INSTALL_PACKAGES":
                return PermissionLists.getRequestInstallPackagesPermission();
            case "android.permission.SCHEDULE_EXACT_ALARM":
                return PermissionLists.getScheduleExactAlarmPermission();
            case "android.permission.SEND_SMS":
                return PermissionLists.getSendSmsPermission();
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return PermissionLists.getSystemAlertWindowPermission();
            case "android.permission.USE_FULL_SCREEN_INTENT":
                return PermissionLists.getUseFullScreenIntentPermission();
            case "android.permission.USE_SIP":
                return PermissionLists.getUseSipPermission();
            case "android.permission.WRITE_CALENDAR":
                return PermissionLists.getWriteCalendarPermission();
            case "android.permission.WRITE_CALL_LOG":
                return PermissionLists.getWriteCallLogPermission();
            case "android.permission.WRITE_CONTACTS":
                return PermissionLists.getWriteContactsPermission();
            case "android.permission.WRITE_EXTERNAL_STORAGE":
                return PermissionLists.getWriteExternalStoragePermission();
            case "android.permission.WRITE_SETTINGS":
                return PermissionLists.getWriteSettingsPermission();
            case "android.permission.ACCEPT_HANDOVER":
                return PermissionLists.getAcceptHandoverPermission();
            default:
                // Any other non-empty name, including custom ones, is wrapped in a
                // StandardDangerousPermission built with the name and Build.VERSION_CODES.M, so
                // this method never returns null for a non-empty input.
                return new StandardDangerousPermission(permission, Build.VERSION_CODES.M);
        }
    }

    /**
     * 将 String 类型的权限集合转转为实现了 IPermission 接口的实例对象的集合，并且会对传入的权限进行检查和转换
     *
     * @param permissions 支持普通的权限字符串类型集合
     * @return 实现了 IPermission 接口的权限实例的集合
     */
    @NonNull
    public static ArrayList<IPermission> getPermissionInstances(@Nullable Collection<String> permissions) {
        // Converts each string through getPermissionInstance and keeps input order.
        ArrayList<IPermission> arrayList = new ArrayList<>();
        if (permissions == null || permissions.isEmpty()) {
            return arrayList;
        }
        for (String permission : permissions) {
            IPermission iPermission = getPermissionInstance(permission);
            // Null results from null or empty strings are skipped, and an instance is also skipped
            // when contains, which relies on the instances' equals, finds an equal one already
            // added. The contains scan is linear, so the loop grows quadratically with input size.
            if (iPermission == null || arrayList.contains(iPermission)) {
                continue;
            }
            arrayList.add(iPermission);
        }
        return arrayList;
    }

}
