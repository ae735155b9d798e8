package com.dralabex.module.common.system;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Process;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.security.Udid;
import com.dralabex.module.common.security.UserDeviceID;

/**
 * Facts about the running app: version, debug flag, process and the device ids it reports.
 */
public class AppInfo {

    public static String getVersionName() {
        Context context = LibCommonCtx.getApplication();
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static boolean isDebug() {
        Context context = LibCommonCtx.getApplication();
        return context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    /** The stored device id, generated on first use. */
    public static String getDeviceId() {
        Udid.saveUdidIfAbsent();
        return Udid.getCachedUdid();
    }

    public static String getMuid() {
        return UserDeviceID.generateNewMuid();
    }

    /** The id sent to the location service as its muid. */
    public static String AES_ENDOCE_ID() {
        return getMuid();
    }

    /**
     * The current process's name; with shortName, only the part after the package (":remote"
     * gives "remote", the main process gives "").
     */
    public static String getProcessName(Context context, boolean shortName) {
        String name = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            name = Application.getProcessName();
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                    }
                }
            }
        }
        if (name == null) {
            name = context.getPackageName();
        }
        if (shortName) {
            int colon = name.indexOf(':');
            return colon >= 0 ? name.substring(colon + 1) : "";
        }
        return name;
    }
}
