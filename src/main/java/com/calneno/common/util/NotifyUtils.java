package com.calneno.common.util;

import androidx.core.app.NotificationManagerCompat;

/** Whether the user lets the app post notifications. */
public final class NotifyUtils {

    public NotifyUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static boolean areNotificationsEnabled() {
        return NotificationManagerCompat.from(Utils.getContext()).areNotificationsEnabled();
    }

    public static boolean isNotificationEnabled() { return areNotificationsEnabled(); }

    public static boolean isNotifyEnabled() { return areNotificationsEnabled(); }
}
