/*
 * Reads the app's version name and code, the "supermapFlavor" manifest meta-data string and the
 * debuggable flag, and keeps them in static fields. loadConfig must run before the getters, or
 * they return 0, null and false. isApkDebuggable works apart from loadConfig: it checks the flag
 * itself and caches the result.
 */
package com.dralabex.supermap.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class ConfigUtil {
    private static int versionCode;
    private static String versionName;
    private static String flavor;
    private static boolean isDebug;

    private static boolean is_apk_debug;//判断是不是debug的包
    private static boolean apk_debug_flag;//防止重复判断 减少判断次数

    public static String getFlavor() {
        return flavor;
    }

    public static int getVersionCode() {
        return versionCode;
    }

    public static String getVersionName() {
        return versionName;
    }

    /**
     * Reads FLAG_DEBUGGABLE only once. After a successful read, apk_debug_flag makes later calls
     * return the cached value, so a different context passed later has no effect. If the read
     * throws, false is returned and the next call tries again.
     */
    public static boolean isApkDebuggable(Context context) {
        if (apk_debug_flag) {
            return is_apk_debug;
        }
        try {
            ApplicationInfo info = context.getApplicationInfo();
            is_apk_debug = (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
            apk_debug_flag = true;
            return is_apk_debug;
        } catch (Exception e) {
        }
        return false;
    }

    public static boolean isIsDebug() {
        return isDebug;
    }

    /**
     * Until this runs, the getters return 0, null and false. If a lookup throws
     * NameNotFoundException, fields assigned before the failing call keep their new values and the
     * rest stay unchanged.
     */
    public static void loadConfig(Context context) {
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
            versionCode = packageInfo.versionCode;
            ApplicationInfo appInfo = packageManager.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // Gives null when the manifest meta-data has no supermapFlavor entry.
            flavor = appInfo.metaData.getString("supermapFlavor", null);
            isDebug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
