// Stand-in for the XXPermissions library (not served): checks permissions and runs a request
// through an OnPermissionInterceptor. The methods the app calls carry the library's names, except
// clearPermissions, which forgets the permissions added so far.
package com.hjq.permissions;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.base.IPermission;
import com.hjq.permissions.permission.dangerous.StandardDangerousPermission;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {

    public static final OnPermissionInterceptor DEFAULT_INTERCEPTOR = new OnPermissionInterceptor() {
    };

    public final Context context;
    public final List<IPermission> permissions = new ArrayList<>();
    public OnPermissionInterceptor interceptor;

    private XXPermissions(Context context) {
        this.context = context;
    }

    public static XXPermissions with(Context context) {
        return new XXPermissions(context);
    }

    public static OnPermissionInterceptor getPermissionInterceptor() {
        return DEFAULT_INTERCEPTOR;
    }

    public XXPermissions interceptor(OnPermissionInterceptor interceptor) {
        this.interceptor = interceptor;
        return this;
    }

    public XXPermissions permission(List<IPermission> list) {
        if (list != null) {
            for (IPermission permission : list) {
                if (!permissions.contains(permission)) {
                    permissions.add(permission);
                }
            }
        }
        return this;
    }

    /** Forgets the permissions added so far. */
    public XXPermissions clearPermissions() {
        permissions.clear();
        return this;
    }

    /** Runs the request; without an activity behind the context the callback hears the current state. */
    public void request(OnPermissionCallback callback) {
        Activity activity = findActivity(context);
        List<IPermission> all = new ArrayList<>(permissions);
        if (activity == null) {
            if (callback != null) {
                callback.onResult(getGrantedPermissions(context, all), getDeniedPermissions(context, all));
            }
            return;
        }
        OnPermissionInterceptor chain = interceptor != null ? interceptor : getPermissionInterceptor();
        chain.onRequestPermissionStart(activity, all, new PermissionFragmentFactory<>(activity), new OnPermissionDescription() {
        }, callback);
    }

    public static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    public static boolean isGrantedPermission(Context context, IPermission permission) {
        String name = permission.getPermissionName();
        int sdk = Build.VERSION.SDK_INT;
        int since = permission instanceof StandardDangerousPermission
                ? ((StandardDangerousPermission) permission).fromAndroidVersion : Build.VERSION_CODES.M;
        switch (name) {
            case "android.permission.MANAGE_EXTERNAL_STORAGE":
                return sdk >= Build.VERSION_CODES.R ? Environment.isExternalStorageManager() : granted(context, "android.permission.WRITE_EXTERNAL_STORAGE");
            case "android.permission.SYSTEM_ALERT_WINDOW":
                return Settings.canDrawOverlays(context);
            case "android.permission.WRITE_SETTINGS":
                return Settings.System.canWrite(context);
            case "android.permission.REQUEST_INSTALL_PACKAGES":
                return sdk < Build.VERSION_CODES.O || context.getPackageManager().canRequestPackageInstalls();
            case "android.permission.NOTIFICATION_SERVICE":
                return NotificationManagerCompat.from(context).areNotificationsEnabled();
            case "android.permission.POST_NOTIFICATIONS":
                return sdk >= Build.VERSION_CODES.TIRAMISU ? granted(context, name) : NotificationManagerCompat.from(context).areNotificationsEnabled();
            case "android.permission.READ_MEDIA_IMAGES":
            case "android.permission.READ_MEDIA_VIDEO":
            case "android.permission.READ_MEDIA_AUDIO":
            case "android.permission.READ_MEDIA_VISUAL_USER_SELECTED":
                return sdk >= since ? granted(context, name) : granted(context, "android.permission.READ_EXTERNAL_STORAGE");
            default:
                // a permission newer than the system is not needed there
                return sdk < since || granted(context, name);
        }
    }

    public static boolean granted(Context context, String name) {
        return ContextCompat.checkSelfPermission(context, name) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isGrantedPermissions(Context context, List<IPermission> list) {
        return getDeniedPermissions(context, list).isEmpty();
    }

    public static List<IPermission> getGrantedPermissions(Context context, List<IPermission> list) {
        List<IPermission> result = new ArrayList<>();
        for (IPermission permission : list) {
            if (isGrantedPermission(context, permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    public static List<IPermission> getDeniedPermissions(Context context, List<IPermission> list) {
        List<IPermission> result = new ArrayList<>();
        for (IPermission permission : list) {
            if (!isGrantedPermission(context, permission)) {
                result.add(permission);
            }
        }
        return result;
    }

    /** Whether any of the denied permissions is one the system will no longer ask for. */
    public static boolean isDoNotAskAgainPermissions(Activity activity, List<IPermission> list) {
        for (IPermission permission : getDeniedPermissions(activity, list)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission.getPermissionName())) {
                return true;
            }
        }
        return false;
    }

    /** Opens the app's settings screen and reports the permissions' state when the user comes back. */
    public static void startPermissionActivity(Activity activity, List<IPermission> list, OnPermissionCallback callback) {
        List<IPermission> all = new ArrayList<>(list);
        Runnable report = () -> {
            if (callback != null) {
                callback.onResult(getGrantedPermissions(activity, all), getDeniedPermissions(activity, all));
            }
        };
        if (!(activity instanceof androidx.fragment.app.FragmentActivity)) {
            report.run();
            return;
        }
        PermissionFragmentFactory.RequestFragment fragment = new PermissionFragmentFactory.RequestFragment();
        fragment.openSettings = true;
        fragment.onDone = report;
        ((androidx.fragment.app.FragmentActivity) activity).getSupportFragmentManager().beginTransaction()
                .add(fragment, PermissionFragmentFactory.RequestFragment.class.getName()).commitAllowingStateLoss();
    }
}
