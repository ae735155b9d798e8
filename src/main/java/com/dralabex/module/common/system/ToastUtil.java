package com.dralabex.module.common.system;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows toasts on the main thread.
 */
public class ToastUtil {

    public static void show(Context context, String message, int duration) {
        showToast(context, message, duration);
    }

    public static void showToast(Context context, String message) {
        showToast(context, message, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String message, int duration) {
        if (context == null || message == null) {
            return;
        }
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        com.dralabex.module.common.thread.UiThread.runOnUiThread(() ->
                Toast.makeText(app, message, duration == Toast.LENGTH_LONG ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show());
    }
}
