/*
 * Extension functions that answer package questions (version code and name, foreground process,
 * launch intent, tablet screen size) and start an APK install. Each Fragment variant, AndroidX
 * through requireActivity and framework through activity, delegates to the Context version. The
 * Context versions do the work against PackageManager, ActivityManager or the resource
 * configuration.
 */
package com.zyyoona7.extensions

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.content.res.Configuration
import androidx.fragment.app.Fragment
import java.io.File

/**
 * 是否是平板
 */
val Fragment.isTablet: Boolean
    get() = requireActivity().isTablet

/**
 * 获取对应包名的 versionCode
 *
 * 如果 [pkgName] 对应 APP 未安装则返回 -1
 */
fun Fragment.getVersionCode(pkgName: String = requireActivity().packageName): Int {
    // Both the default pkgName and this call go through requireActivity(), which throws
    // IllegalStateException when the fragment is not attached.
    return requireActivity().getVersionCode(pkgName)
}

/**
 * 获取对应包名的 versionName
 *
 * 如果 [pkgName] 对应 APP 未安装则返回 ""
 */
fun Fragment.getVersionName(pkgName: String = requireActivity().packageName): String {
    return requireActivity().getVersionName(pkgName)
}

/**
 * 安装 APK
 */
fun Fragment.installApk(file: File, authority: String, grant: Boolean) {
    requireActivity().installApk(file, authority, grant)
}

/**
 * 判断 APP 是否运行
 */
fun Fragment.isAppRunning(pkgName: String = requireActivity().packageName): Boolean {
    return requireActivity().isAppRunning(pkgName)
}

/**
 * 判断 APP 是否安装
 */
fun Fragment.hasLaunchIntent(pkgName: String): Boolean {
    return requireActivity().hasLaunchIntent(pkgName)
}


fun android.app.Fragment.getVersionCode(pkgName: String = activity.packageName): Int {
    return activity.getVersionCode(pkgName)
}

fun Context.getVersionCode(pkgName: String = packageName): Int {
    // A blank name gives -1 without a lookup. An uninstalled package throws NameNotFoundException,
    // which is caught below and also gives -1.
    if (pkgName.isBlank()) return -1
    return try {
        packageManager.getPackageInfo(pkgName, 0).versionCode
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        -1
    }
}


fun android.app.Fragment.getVersionName(pkgName: String = activity.packageName): String {
    return activity.getVersionName(pkgName)
}

fun Context.getVersionName(pkgName: String = packageName): String {
    if (pkgName.isBlank()) return ""
    return try {
        // PackageInfo.versionName may be null, so it maps to "" just like the blank and not-found
        // cases.
        packageManager.getPackageInfo(pkgName, 0).versionName ?: ""
    } catch (e: PackageManager.NameNotFoundException) {
        e.printStackTrace()
        ""
    }
}


fun android.app.Fragment.installApk(file: File, authority: String, grant: Boolean) {
    activity.installApk(file, authority, grant)
}

fun Context.installApk(file: File, authority: String, grant: Boolean) {
    val intent = Intent(Intent.ACTION_VIEW)
    // FLAG_ACTIVITY_NEW_TASK lets the install screen start from a Context that is not an Activity.
    intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
    // Attaches the file under the APK MIME type; authority and grant pass through unchanged.
    setFileUri(intent, "application/vnd.android.package-archive", file, authority, grant)
    startActivity(intent)
}

/**
 * 判断 APP 是否运行
 */
fun android.app.Fragment.isAppRunning(pkgName: String = activity.packageName): Boolean {
    return activity.isAppRunning(pkgName)
}

/**
 * 判断 APP 是否运行
 */
fun Context.isAppRunning(pkgName: String = packageName): Boolean {
    if (pkgName.isBlank()) return false
    val am = getActivityManager()
    // The loop returns at the first foreground entry, so the result depends only on that entry's
    // processName. For example, if the processes are [other (foreground), pkgName (foreground)],
    // the result is false. A null manager or process list skips the loop and gives false.
    am?.runningAppProcesses?.forEach {
        if (it.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
            return it.processName == pkgName
        }
    }
    return false
}


/**
 * 判断 APP 是否安装
 */
fun android.app.Fragment.hasLaunchIntent(pkgName: String): Boolean {
    return activity.hasLaunchIntent(pkgName)
}

/**
 * 判断 APP 是否安装
 */
fun Context.hasLaunchIntent(pkgName: String): Boolean {
    // A blank name gives false before PackageManager is asked. An installed app with no launcher
    // activity also gives false.
    return pkgName.isNotBlank()
            && packageManager.getLaunchIntentForPackage(pkgName) != null
}

val android.app.Fragment.isTablet: Boolean
    get() = activity.isTablet

/**
 * 是否为平板
 */
val Context.isTablet: Boolean
    get() = resources.configuration.screenLayout and
            /**
             * Infix and binds tighter than >=, so only the masked size is compared. NORMAL (2)
             * gives false, while LARGE (3) and XLARGE (4) give true.
             */
            Configuration.SCREENLAYOUT_SIZE_MASK >= Configuration.SCREENLAYOUT_SIZE_LARGE
