/*
 * Sets up a default notification channel on Android O and later. The public a(Context) returns at
 * once on older releases; otherwise it builds a Runnable and hands it to i.a. That Runnable checks
 * g.f().a(), picks a channel name, and calls the private a, which asks the system
 * NotificationManager to create the channel.
 */
package com.heytap.mcssdk.a;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import androidx.browser.trusted.f;

import com.heytap.mcssdk.R;
import com.heytap.mcssdk.utils.g;
import com.heytap.mcssdk.utils.i;

public class a_2 {
    public static final String a = "Heytap PUSH";
    /**
     * Fallback channel name, used when the string resource resolves to empty text.
     */
    private static final String b = "System Default Channel";
    private static final int c = NotificationManager.IMPORTANCE_DEFAULT;

    // Creates the default notification channel on a background task
    public void a(final Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        i.a(new Runnable() {
            @Override
            public void run() {
                // Returns without creating anything when g.f().a() yields true; otherwise the
                // creation result is passed to g.f().a(result).
                if (g.f().a()) {
                    return;
                }
                String defaultChannelName = context.getString(R.string.system_default_channel);
                if (TextUtils.isEmpty(defaultChannelName)) {
                    defaultChannelName = b;
                }
                boolean result = a(context, a, defaultChannelName, c);
                g.f().a(result);
            }
        });
    }

    @TargetApi(Build.VERSION_CODES.O)
    private boolean a(Context context, String id, String name, int importance) {
        // Returns false when there is no context or no NotificationManager, so no channel is
        // created.
        if (null == context) return false;
        NotificationManager notificationManager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (null == notificationManager) return false;
        notificationManager.createNotificationChannel(f.a(id, name, importance));
        return true;
    }

}
