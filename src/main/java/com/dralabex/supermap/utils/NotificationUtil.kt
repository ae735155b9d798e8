/*
 * Posts, cancels and clears local notifications. showNotification builds a high-priority
 * notification that cancels itself when tapped and may carry a full-screen intent. On Android O
 * and later it first registers a high-importance channel under channelId, then posts the
 * notification under notificationId. Posting again with the same notificationId replaces the one
 * already shown. deleteNotification removes a single notification and clearAllNotification removes
 * all of them, both through NotificationManagerCompat.
 */
package com.dralabex.supermap.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

object NotificationUtil {
    fun showNotification(
        context: Context,
        channelId: String,
        notificationId: Int,
        iconId: Int,
        title: String,
        content: String,
        fullScreenTo: PendingIntent? = null,
    ) {
        // The same iconId is used both as the small icon and, once decoded to a bitmap, as the
        // large icon.
        val builder = NotificationCompat.Builder(context, channelId).setSmallIcon(iconId).setLargeIcon(
            BitmapFactory.decodeResource(context.resources, iconId)).setColor(Color.parseColor("#0053b3"))
            .setContentTitle(title)
            .setContentText(content).setTicker(title).setAutoCancel(true).setShowWhen(true)
            .setCategory(NotificationCompat.CATEGORY_EVENT).setFullScreenIntent(fullScreenTo, true).setDefaults(
                NotificationCompat.DEFAULT_ALL).setPriority(NotificationCompat.PRIORITY_MAX).setVisibility(
                NotificationCompat.VISIBILITY_PUBLIC).setWhen(System.currentTimeMillis())

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel's name and description come from this notification's title and content.
            // Recreating an existing channel id can update that name and description, but it keeps
            // the importance the channel was first given.
            val channel =
                NotificationChannel(channelId, title, NotificationManager.IMPORTANCE_HIGH).apply {
                    description = content
                }
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager =
                context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
        // A supplied full-screen intent also becomes the tap action. Without one, a tap only
        // dismisses the notification because auto-cancel is set.
        if (fullScreenTo != null) {
            builder.setContentIntent(fullScreenTo)
        }
        val builderNotification = NotificationManagerCompat.from(context)

        builderNotification.notify(notificationId, builder.build())
    }

    fun clearAllNotification(context: Context) {
        NotificationManagerCompat.from(context).cancelAll()
    }

    fun deleteNotification(context: Context, notificationId: Int) {
        NotificationManagerCompat.from(context).cancel(notificationId)
    }
}
