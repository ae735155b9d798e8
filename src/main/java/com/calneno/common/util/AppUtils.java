/*
 * Gathers app-level helpers: version comparison, list equality, package metadata lookups, resource
 * lookup by name, CPU core counting, alias-to-package mapping and checks on whether an app, intent
 * or URI can be resolved. The package metadata methods use the context from Utils, treat a blank
 * package name as absent, and turn NameNotFoundException into null or -1. isAppOrUriAvailable
 * links the alias map to the IntentUtils resolvers. The build-time and git helpers read string
 * resources looked up by name at run time.
 */
package com.calneno.common.util;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.Nullable;

import java.io.File;
import java.io.FileFilter;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppUtils {
    public static final String TAG = "appUtils";

    /**
     * Matches dotted identifiers with at least two segments, such as a.b; a single word such as an
     * alias does not match.
     */
    public static final String PACKAGE_NAME_REGEX = "[A-Za-z_]+[A-Za-z0-9_]*(\\.[A-Za-z_]+[A-Za-z0-9_]*)+";

    /**
     * Public, but every call throws, so the class is used only through its static methods.
     */
    public AppUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    /**
     * Returns 1 if oldVersion is greater and -1 if it is smaller. It returns 0 when both are
     * equal, when either is empty, or when either lacks a leading three-number form such as 1.2.3.
     */
    public static int compareVersion(String oldVersion, String newVersion) {
        if (!TextUtils.isEmpty(oldVersion) && !TextUtils.isEmpty(newVersion)) {
            Pattern pattern = Pattern.compile("^\\d+\\.\\d+\\.\\d+");
            Matcher matcher1 = pattern.matcher(oldVersion);
            Matcher matcher2 = pattern.matcher(newVersion);
            if (matcher1.find() && matcher2.find()) {
                if (oldVersion.equals(newVersion)) {
                    return 0;
                } else {
                    // Splits on dots and compares the parts numerically: 1.2.10 against 1.2.9
                    // gives 10 minus 9 at index 2, so the result is 1.
                    String[] version1Array = oldVersion.split("\\.");
                    String[] version2Array = newVersion.split("\\.");
                    int minSize = Math.min(version1Array.length, version2Array.length);

                    int diff = 0;
                    int i;
                    for (i = 0; i < minSize; ++i) {
                        diff = parseVersionPart(version1Array[i]) - parseVersionPart(version2Array[i]);
                        if (diff != 0) {
                            break;
                        }
                    }

                    int j;
                    if (diff == 0) {
                        for (j = i; j < version1Array.length; ++j) {
                            if (parseVersionPart(version1Array[j]) > 0) {
                                return 1;
                            }
                        }

                        while (i < version2Array.length) {
                            if (parseVersionPart(version2Array[i]) > 0) {
                                return -1;
                            }

                            ++i;
                        }

                        return 0;
                    } else {
                        j = diff > 0 ? 1 : -1;
                        return j;
                    }
                }
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Reads only the leading digits of a part, so "3-beta" gives 3 and "rc1" gives 0.
     */
    private static int parseVersionPart(String part) {
        int end = 0;
        while (end < part.length() && part.charAt(end) >= '0' && part.charAt(end) <= '9') {
            end++;
        }
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }

    /**
     * Null and empty lists are treated as equal, sizes must match, and elements are compared with
     * equals in order.
     */
    public static boolean isListEqual(@Nullable List list1, @Nullable List list2) {
        if (list1 == null) {
            return list2 == null || list2.isEmpty();
        } else if (list2 == null) {
            return list1.isEmpty();
        } else if (list1.size() != list2.size()) {
            return false;
        } else {
            for(int i = 0; i < list1.size(); ++i) {
                Object obj = list1.get(i);
                // A null element in list1 makes the lists unequal, even when list2 holds null at
                // the same index.
                if (obj == null) {
                    return false;
                }

                if (!obj.equals(list2.get(i))) {
                    return false;
                }
            }

            return true;
        }
    }

    public static long getBuildTime() {
        // The value of the string resource is passed to NumberUtils.parseLong as is, which is null
        // when the resource is absent.
        return NumberUtils.parseLong(getStringResourceByName("apk_build_time"));
    }

    @Nullable
    public static Drawable getAppIcon() {
        return getAppIconByPackageName(Utils.getContext().getPackageName());
    }

    @Nullable
    public static Drawable getAppIconByPackageName(@Nullable String packageName) {
        if (isBlank(packageName)) {
            return null;
        }

        try {
            PackageManager pm = Utils.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? null : pi.applicationInfo.loadIcon(pm);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    @Nullable
    public static String getAppName() {
        return getAppNameByPackageName(Utils.getContext().getPackageName());
    }

    @Nullable
    public static String getAppNameByPackageName(@Nullable String packageName) {
        if (isBlank(packageName)) {
            return null;
        }

        try {
            PackageManager pm = Utils.getContext().getPackageManager();
            PackageInfo pi = pm.getPackageInfo(packageName, 0);
            return pi == null ? null : pi.applicationInfo.loadLabel(pm).toString();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static int getAppVersionCode() {
        return getAppVersionCodeByPackageName(Utils.getContext().getPackageName());
    }

    public static int getAppVersionCodeByPackageName(@Nullable String packageName) {
        if (isBlank(packageName)) {
            return -1;
        }

        try {
            PackageInfo pi = Utils.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? -1 : pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    @Nullable
    public static String getAppVersionName() {
        return getAppVersionNameByPackageName(Utils.getContext().getPackageName());
    }

    @Nullable
    public static String getAppVersionNameByPackageName(@Nullable String packageName) {
        if (isBlank(packageName)) {
            return null;
        }

        try {
            PackageInfo pi = Utils.getContext().getPackageManager().getPackageInfo(packageName, 0);
            return pi == null ? null : pi.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Cached after the first call; a value above zero is returned without reading the file system
     * again.
     */
    public static int cpuCoreCount = -1;

    public static int getCpuCoreCount() {
        if (cpuCoreCount > 0) {
            return cpuCoreCount;
        }

        try {
            File dir = new File("/sys/devices/system/cpu/");
            // Counts entries named cpu followed by digits, so cpu0 to cpu7 give 8; other entries
            // in that directory are not counted.
            File[] files = dir.listFiles(new FileFilter() {
                public boolean accept(File pathname) {
                    try {
                        if (Pattern.matches("cpu[0-9]+", pathname.getName())) {
                            return true;
                        }
                    } catch (Throwable e) {
                        e.printStackTrace();
                    }
                    return false;
                }
            });
            // If listFiles returns null, the resulting exception is caught and the count keeps its
            // previous value.
            cpuCoreCount = files.length;
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Falls back to 1 when nothing could be counted, so the cached result is at least 1.
        if (cpuCoreCount < 1) {
            cpuCoreCount = 1;
        }

        Log.i(TAG, "getCpuCoreCount: " + cpuCoreCount);

        return cpuCoreCount;
    }

    public static String getGitBranch() {
        return getStringResourceByName("git_branch");
    }

    public static String getGitCommit() {
        return getStringResourceByName("git_commit");
    }

    public static Intent getSettingsIntent() {
        Intent intent = new Intent(Settings.ACTION_SETTINGS);
        // NEW_TASK lets the intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static String getPackageNameByAlias(@Nullable String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return null;
        }

        // A value already shaped like a package name is returned unchanged, so only single-word
        // aliases reach the lookup below.
        if (packageName.matches(PACKAGE_NAME_REGEX)) {
            return packageName;
        }

        // Lowercased so that alias matching ignores case.
        packageName = packageName.toLowerCase();

        if (TextUtils.equals(packageName, "wechat") || TextUtils.equals(packageName, "weixin")) {
            return "com.tencent.mm";
        } else if (TextUtils.equals(packageName, "alipay")
                || TextUtils.equals(packageName, "alipays")) {
            return "com.eg.android.AlipayGphone";
        } else if (TextUtils.equals(packageName, "amap")
                || TextUtils.equals(packageName, "iosamap")) {
            return "com.autonavi.minimap";
        } else if (TextUtils.equals(packageName, "baidumap")) {
            return "com.baidu.BaiduMap";
        } else if (TextUtils.equals(packageName, "petal")) {
            return "com.huawei.maps.app";
        } else if (TextUtils.equals(packageName, "comgooglemaps")) {
            return "com.google.android.apps.maps";
        } else if (TextUtils.equals(packageName, "mqq")) {
            return "com.tencent.mobileqq";
        } else if (TextUtils.equals(packageName, "sinaweibo")) {
            return "com.sina.weibo";
        } else if (TextUtils.equals(packageName, "ctrip")) {
            return "ctrip.android.view";
        } else if (TextUtils.equals(packageName, "huizuche")) {
            return "com.huizuche.app";
        } else if (TextUtils.equals(packageName, "tuniuapp")) {
            return "com.tuniu.app.ui";
        } else if (TextUtils.equals(packageName, "zentafen")) {
            return "com.zentaFen";
        } else if (TextUtils.equals(packageName, "dralabex")
                || TextUtils.equals(packageName, "tantumap")) {
            return "com.dralabex.map,com.dralabex.map.V2";
        } else if (TextUtils.equals(packageName, "qeeq")) {
            return "com.qeeq.android";
        }

        // Unknown aliases return null, and isAppOrUriAvailable then falls back to the scheme
        // check.
        return null;
    }

    /**
     * 获取res下面的资源对应的键值
     */
    public static int getResourceId(String name, String type) {
        try {
            String packageName = Utils.getContext().getPackageName();
            // getIdentifier gives 0 for a name that does not exist; -1 comes only from the catch.
            return Utils.getContext().getResources()
                    .getIdentifier(name, type, packageName);
        } catch (Exception e) {
            return -1;
        }
    }

    @Nullable
    public static String getStringResourceByName(@Nullable String name) {
        try {
            int resId = getResourceId(name, "string");
            // For a missing name resId is 0, so getString throws and the catch returns null.
            if (resId == -1) {
                return null;
            }
            return Utils.getContext().getResources().getString(resId);
        } catch (Exception e) {
            return null;
        }
    }

    public static boolean isIntentAvailable(@Nullable Intent intent) {
        return IntentUtils.resolveBrowsableComponent(intent) != null;
    }

    public static boolean isAppAvailable(@Nullable String packageName) {
        // A null, empty or whitespace-only name is reported unavailable without a lookup.
        if (isBlank(packageName)) {
            return false;
        }

        Intent launcherIntent = IntentUtils.getAppLaunchIntent(packageName);
        return launcherIntent != null;
    }

    public static boolean isActionCategoryAvailable(@Nullable String action, @Nullable String category) {
        // The action may be null, in which case the intent is resolved by its category alone.
        Intent intent = new Intent(action);
        if (category != null) {
            intent.addCategory(category);
        }
        return isIntentAvailable(intent);
    }

    public static boolean isUriAvailable(@Nullable String uri) {
        return IntentUtils.resolveUrlComponent(uri) != null;
    }

    public static boolean isAppOrUriAvailable(@Nullable String appOrUri) {
        if (TextUtils.isEmpty(appOrUri)) {
            return false;
        }

        // Anything containing a scheme separator is resolved directly as a URI.
        if (appOrUri.contains("://")) {
            return isUriAvailable(appOrUri);
        }

        String packageName = getPackageNameByAlias(appOrUri);
        if (!TextUtils.isEmpty(packageName)) {
            // Each name from the alias map is checked for a launch intent in turn, and the first
            // hit returns true.
            String[] pkgNames = packageName.split(",");
            for (int i = 0; i < pkgNames.length; i++) {
                if (isAppAvailable(pkgNames[i])) {
                    return true;
                }
            }
        }

        return isUriAvailable(appOrUri + "://");
    }

    /**
     * 通知是否开启
     */
    public static boolean isNotificationEnabled() {
        return NotifyUtils.isNotificationEnabled();
    }

    /**
     * Strings made only of whitespace count as blank, as do null and empty strings.
     */
    public static boolean isBlank(@Nullable String str) {
        if (str == null) {
            return true;
        }

        int strLen = str.length();
        for (int i = 0; i < strLen; i++) {
            if (!Character.isWhitespace(str.charAt(i))) {
                return false;
            }
        }

        return true;
    }
}
