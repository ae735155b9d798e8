// Stand-in for the zyyoona7 Kotlin extensions library (not served): the members the app and the
// library's in-tree AppInfos.kt call, under the library's names: isPermissionGranted, the
// telephonyManager service and currentTimeMills (the current time in ms).
@file:JvmName("Extensions")

package com.zyyoona7.extensions

import android.app.ActivityManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.telephony.TelephonyManager
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import java.io.File

fun Context.isPermissionGranted(permission: String): Boolean =
    ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED

val Context.telephonyManager: TelephonyManager?
    get() = getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager

val currentTimeMills: Long
    get() = System.currentTimeMillis()

fun Context.getActivityManager(): ActivityManager? =
    getSystemService(Context.ACTIVITY_SERVICE) as? ActivityManager

/** Points the intent at the file, through the file provider of authority when given. */
fun Context.setFileUri(intent: Intent, type: String, file: File, authority: String, grant: Boolean) {
    val uri: Uri = if (authority.isNotEmpty()) {
        FileProvider.getUriForFile(this, authority, file)
    } else {
        Uri.fromFile(file)
    }
    intent.setDataAndType(uri, type)
    if (grant) {
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
    }
}
