package com.calneno.push.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

/**
 * Sets the number on the app's launcher icon: through the Huawei launcher's provider on Huawei and
 * Honor devices, else with the badge broadcast that other launchers listen for.
 */
public class BadgeUtil {

    public static void setBadgeCount(Context context, int count) {
        if (context == null) {
            return;
        }
        try {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            if (launch == null || launch.getComponent() == null) {
                return;
            }
            String launcherClass = launch.getComponent().getClassName();
            int badge = Math.max(0, count);
            if (RomUtils.isHuawei()) {
                Bundle extras = new Bundle();
                extras.putString("package", context.getPackageName());
                extras.putString("class", launcherClass);
                extras.putInt("badgenumber", badge);
                context.getContentResolver().call(
                        Uri.parse("content://com.huawei.android.launcher.settings/badge/"), "change_badge", null, extras);
            } else {
                Intent intent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
                intent.putExtra("badge_count", badge);
                intent.putExtra("badge_count_package_name", context.getPackageName());
                intent.putExtra("badge_count_class_name", launcherClass);
                context.sendBroadcast(intent);
            }
        } catch (Exception ignored) {
            // A launcher without badge support refuses the call; the badge then stays as it was.
        }
    }

    public static void clearBadge(Context context) {
        setBadgeCount(context, 0);
    }
}
