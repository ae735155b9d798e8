// Stand-in for the XXPermissions library (not served): a permission known by its name and the
// Android version (API level) that introduced it. Equal when the names are equal.
package com.hjq.permissions.permission.dangerous;

import android.content.Context;

import com.hjq.permissions.permission.PermissionChannel;
import com.hjq.permissions.permission.base.IPermission;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class StandardDangerousPermission implements IPermission {

    /** Permissions granted on a system settings screen rather than in the runtime dialog. */
    public static final Set<String> SETTINGS_PERMISSIONS = new HashSet<>(Arrays.asList(
            "android.permission.MANAGE_EXTERNAL_STORAGE",
            "android.permission.SYSTEM_ALERT_WINDOW",
            "android.permission.WRITE_SETTINGS",
            "android.permission.REQUEST_INSTALL_PACKAGES",
            "android.permission.NOTIFICATION_SERVICE",
            "android.permission.ACCESS_NOTIFICATION_POLICY",
            "android.permission.PACKAGE_USAGE_STATS",
            "android.permission.SCHEDULE_EXACT_ALARM",
            "android.permission.BIND_VPN_SERVICE",
            "android.permission.PICTURE_IN_PICTURE",
            "android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS",
            "android.permission.USE_FULL_SCREEN_INTENT",
            "android.permission.MANAGE_MEDIA"));

    public final String name;
    public final int fromAndroidVersion;

    public StandardDangerousPermission(String name, int fromAndroidVersion) {
        this.name = name;
        this.fromAndroidVersion = fromAndroidVersion;
    }

    @Override
    public String getPermissionName() {
        return name;
    }

    @Override
    public PermissionChannel getPermissionChannel(Context context) {
        return SETTINGS_PERMISSIONS.contains(name) ? PermissionChannel.START_ACTIVITY : PermissionChannel.REQUEST_PERMISSIONS;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof IPermission && name.equals(((IPermission) o).getPermissionName());
    }

    @Override
    public int hashCode() {
        return name.hashCode();
    }

    @Override
    public String toString() {
        return name;
    }
}
