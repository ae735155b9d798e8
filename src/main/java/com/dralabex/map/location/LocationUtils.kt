package com.dralabex.map.location

import android.Manifest
import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.os.Build
import android.os.SystemClock
import android.provider.Settings
import android.telephony.cdma.CdmaCellLocation
import android.telephony.gsm.GsmCellLocation
import com.zyyoona7.extensions.isPermissionGranted
import com.zyyoona7.extensions.telephonyManager
import java.util.Locale
import java.util.TimeZone

object LocationUtils {

    const val ONE_MINUTE_MS = 60 * 1000L
    /**
     * 60 × 60,000 = 3,600,000 ms.
     */
    const val ONE_HOUR_MS = 60 * ONE_MINUTE_MS
    /**
     * 6 × 3,600,000 = 21,600,000 ms.
     */
    const val SIX_HOURS_MS = 6 * ONE_HOUR_MS
    const val EPSILON = 1e-6

    var cachedText: String = ""

    /**
     * Checks if the device location is enabled in the settings.
     */
    @SuppressLint("InlinedApi")
    fun isLocationEnabled(context: Context): Boolean {
        // This is a method involving system settings, not a permission-protected operation.
        val cr = context.applicationContext.contentResolver
        try {
            // getInt throws when the setting is absent, and that case is reported as disabled.
            val mode = Settings.Secure.getInt(cr, Settings.Secure.LOCATION_MODE)
            return mode != Settings.Secure.LOCATION_MODE_OFF
        } catch (e: Settings.SettingNotFoundException) {
            e.printStackTrace()
            return false
        }
    }

    /**
     * 角度转化为弧度的
     */
    fun toNormalizedRadians(angle: Double): Double {
        // Convert to radians.
        val radiansAngle = Math.toRadians(angle)
        // Example: -90° becomes -π/2, which is wrapped to 3π/2.
        return normalizeAngle(0.0, radiansAngle)
    }

    /**
     * Constructs a new notification with the given title as title and text.
     */
    fun buildNotification(context: Context, title: String, icon: Int): Notification {
        val builder: Notification.Builder
        // Notification channels exist only from API 26. The package name is the channel id, so
        // repeated calls reuse one channel instead of adding new ones.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val appPackaged = context.applicationContext.packageName
            val channel = NotificationChannel(appPackaged, "exampleLocation", NotificationManager.IMPORTANCE_DEFAULT)
            channel.enableLights(false)
            channel.enableVibration(false)
            channel.vibrationPattern = longArrayOf(0)
            notificationManager.createNotificationChannel(channel)
            builder = Notification.Builder(context.applicationContext, appPackaged)
        } else {
            builder = Notification.Builder(context.applicationContext)
        }
        builder.setSmallIcon(icon)
                .setContentText(title)
                .setVibrate(LongArray(0))
                .setContentTitle(title)
                .setWhen(System.currentTimeMillis())

        return builder.build()
    }

    /**
     * Constructs the notification that shows whether location is on, using the app icon.
     */
    fun createLocationNotification(context: Context, isLocationEnabled: Boolean): Notification {
        return buildNotification(
            context,
            getNotificationTitle(context, isLocationEnabled),
            context.applicationInfo.icon
        )
    }

    /**
     * Adds two angles and wraps the sum into the range [0, 2π).
     */
    // This is just like Math.IEEEremainder(), except it's guaranteed to return a positive number.
    fun normalizeAngle(angle: Double, addAngle: Double): Double {
        var angle = angle
        angle += addAngle
        // Kotlin's % keeps the sign of the dividend, so -π/2 stays -π/2 here and is shifted to
        // 3π/2 below.
        angle %= 2 * Math.PI
        if (angle < 0) {
            angle += 2 * Math.PI
        }
        return angle
    }

    /**
     * Adds a quarter, half or three quarter turn for quadrant 1, 2 or 3 to a non-negative
     * angle in radians; negative angles are returned unchanged.
     */
    fun addQuadrantOffset(quadrant: Int, radians: Double): Double {
        // Offset the angle to match the correct quadrant.
        var offsetRadians = 0.0
        // Quadrant 0 and any other value get no offset.
        when (quadrant) {
            1 -> offsetRadians = 0.5 * Math.PI
            2 -> offsetRadians = Math.PI
            3 -> offsetRadians = 1.5 * Math.PI
        }
        // Example: quadrant 2 with π/4 gives 5π/4, and quadrant 3 with π gives π/2 after wrapping.
        return if (radians < 0) radians else normalizeAngle(radians, offsetRadians)
    }

    /**
     * Retrieves the current cell id. Will return null if it is unable to determine
     * the cell id.
     */
    @SuppressLint("MissingPermission")
    fun getCellLocationInfo(context: Context?): CellLocationInfo? {
        if (context == null) {
            return null
        }

        var info: CellLocationInfo? = null
        // If this check fails, or the cell location is neither GSM nor CDMA, null is returned.
        if (context.isPermissionGranted(Manifest.permission.ACCESS_FINE_LOCATION)) {
            val cellLocation = context.telephonyManager?.cellLocation
            if (cellLocation is GsmCellLocation) {
                info = CellLocationInfo(cellLocation.cid, cellLocation.lac)
            } else if (cellLocation is CdmaCellLocation) {
                // For CDMA, the base station id and network id fill the same two slots that GSM
                // fills with cid and lac.
                info = CellLocationInfo(cellLocation.baseStationId, cellLocation.networkId)
            }
        }

        return info
    }

    /**
     * Returns the time difference in seconds between the given locations.
     */
    fun secondsElapsed(lastLocation: android.location.Location, newLocation: android.location.Location): Double {
        // elapsedRealtimeNanos is monotonic, so wall-clock changes do not affect the result.
        // Example: a 1,500,000,000 ns gap gives 1.5 s, and it is negative if newLocation is older.
        return 1e-9 * (newLocation.elapsedRealtimeNanos - lastLocation.elapsedRealtimeNanos)
    }

    /**
     * Returns the time difference in seconds between the given locations.
     */
    fun secondsBetween(lastLocation: android.location.Location, newLocation: android.location.Location): Double {
        return 1e-9 * (newLocation.elapsedRealtimeNanos - lastLocation.elapsedRealtimeNanos)
    }

    /**
     * 通知标题：应用名称加定位状态
     */
    fun getNotificationTitle(ctx: Context, gpsEnabled: Boolean): String {
        // A labelRes of 0 means there is no label resource, so the title is just the status text
        // after a space.
        val name = if (ctx.applicationInfo.labelRes != 0) {
            ctx.resources.getString(ctx.applicationInfo.labelRes)
        } else {
            ""
        }
        return "$name ${if (gpsEnabled) "定位开启" else "定位关闭"}"
    }

    fun getTimezoneOffsetHours(): Int {
        val timeZone = TimeZone.getDefault()
        val offset = timeZone.getOffset(System.currentTimeMillis())
        // Integer division truncates toward zero, so +5:30 gives 5 and -3:30 gives -3.
        val offsetValue = offset / 1000 / 60 / 60
        return offsetValue
    }

    /**
     * Returns whether the location is too old.
     * 即以毫秒为单位的一段时间，与之比较，当设备的位置被认为是过时时。
     * @param maxTimeMs    Millisecond time beyond which a location is considered stale.
     * @return 如果位置太旧，则为true，否则为false。
     */
    fun isLocationStale(l: android.location.Location, maxAccuracy: Long, maxTimeMs: Long): Boolean {
        // Nanoseconds are converted to milliseconds. Example: an age of 90,000,000,000 ns is
        // 90,000 ms, which is stale for a maxTimeMs of 60,000. An age exactly equal to maxTimeMs
        // is not stale.
        val age = (SystemClock.elapsedRealtimeNanos() - l.elapsedRealtimeNanos) / 1000000
        return age > maxTimeMs
    }

    /**
     * @return 是否打开来gps
     * */
    fun isGpsEnabled(context: Context?): Boolean {
        var enable = false
        if (context != null) {
            // A null context reports GPS as off.
            val mgr = context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            enable = mgr.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
        }
        return enable
    }

    /**
     * 是否依赖来定位
     * @return 是否打开来gps和network
     * */
    fun isLocationProviderReady(context: Context?): Boolean {
        var ready = false
        if (context != null) {
            val mgr = context.getSystemService(Context.LOCATION_SERVICE) as android.location.LocationManager
            if (mgr.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
                ready = true
                // GPS alone counts as ready when the brand contains "xiaomi"; elsewhere the
                // network provider must also be on. Locale.ROOT keeps this brand match independent
                // of the device language.
                if (!mgr.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER)
                        && !Build.BRAND.lowercase(Locale.ROOT).contains("xiaomi")) {
                    ready = false
                }
            }
        }
        return ready
    }

    /**
     * Returns true if both strings are non-null and equal.
     */
    fun equalsSafe(s1: String?, s2: String?): Boolean {
        // Two nulls are not considered equal.
        return s1 != null && s2 != null && s1 == s2

    }
}
