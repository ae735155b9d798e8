/*
 * Requests runtime permissions for one activity and reports the outcome through
 * PermissionsCallback. requestPermissions stores the callback and message and collects the
 * permissions not yet granted into rationaleMap. It then either reports them granted at once, asks
 * the system (only when the app source is TRAVEL), or goes straight to onRationaleNeeded. The
 * hosting activity must forward its permission results to onRequestPermissionsResult, which
 * recognizes its own request by comparing a hash stored at request time.
 */
package com.calneno.shortvideo.helper;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Process;
import android.text.TextUtils;

import androidx.collection.ArrayMap;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.PermissionChecker;

import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.utils.WK;

import java.util.HashMap;

/**
 * 权限管理
 * 1、请求权限；2、权限回调
 */
public class PermissionManager {

    /**
     * The request code passed to the system request and checked again when the result comes back.
     */
    public static final int REQUEST_CODE = 1008;

    public final Activity activity;
    public PermissionsCallback callback;
    public int permissionsHash;
    public String tipMessage;
    public ArrayMap<String, Boolean> rationaleMap;

    public PermissionManager(Activity activity) {
        this.activity = activity;
    }

    public boolean matchesRequest(String[] permissions) {
        return computeRequestHash(permissions) == permissionsHash;
    }

    /**
     * Sums the absolute hash codes of the permissions plus the current tip message and callback.
     * Permission order therefore does not matter, but a changed message or callback makes later
     * results stop matching. For example, permission hashes 10 and 20 with no message or callback
     * give 30 * 6 + 6 = 186. Overflow simply wraps.
     */
    public final int computeRequestHash(String[] permissions) {
        int hashCode = 0;

        int i;
        for (i = 0; i < permissions.length; ++i) {
            hashCode += Math.abs(permissions[i].hashCode());
        }

        if (!TextUtils.isEmpty(tipMessage)) {
            hashCode += Math.abs(tipMessage.hashCode());
        }

        if (callback != null) {
            hashCode += Math.abs(callback.hashCode());
        }

        return hashCode * 6 + 6;
    }
    /**
     * 获取权限状态
     */
    public HashMap<String, Boolean> getPermissionStates(String[] permissions) {
        HashMap<String, Boolean> states = new HashMap<>();
        for (String permission : permissions) {
            // TRAVEL builds use ContextCompat.checkSelfPermission, and others use
            // PermissionChecker with this process's pid, uid and package name. In both cases only
            // PERMISSION_GRANTED maps to true.
            if (VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource())) {
                boolean hasPermission = ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
                if (hasPermission) states.put(permission, true);
                else states.put(permission, false);
                continue;
            }
            boolean hasPermission = PermissionChecker.checkPermission(activity, permission, Process.myPid(), Process.myUid(),
                    BaseApp.application.getPackageName()) == PackageManager.PERMISSION_GRANTED;
            if (hasPermission) states.put(permission, true);
            else states.put(permission, false);
        }
        return states;
    }

    /**
     * Runtime 权限回调
     *
     * @param requestCode  请求权限码
     * @param permissions  申请的权限列表
     * @param grantResults 回调结果
     */
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // A result whose permissions, message and callback do not hash to the stored value belongs
        // to another request, so this returns false and the caller can handle it elsewhere. Any
        // matching result returns true, even with a different request code.
        if (!matchesRequest(permissions)) return false;

        if (requestCode == REQUEST_CODE) {
            ArrayMap<String, Boolean> toNotifyUserInfoMap = new ArrayMap<>();

            // Granted permissions are removed from rationaleMap, and each denied one is recorded
            // with whether the system would now show a rationale for it.
            for (int i = 0; i < grantResults.length; i++) {
                if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                    String pdName = permissions[i];
                    toNotifyUserInfoMap.put(pdName, ActivityCompat.shouldShowRequestPermissionRationale(activity, pdName));
                } else {
                    rationaleMap.remove(permissions[i]);
                }
            }

            // When nothing was denied, onGranted receives the full result array.
            if (toNotifyUserInfoMap.size() == 0) {
                if (callback != null) {
                    callback.onGranted(permissions);
                }
                return true;
            }

            // Any denial ends in onRationaleNeeded with the stored message, whether or not a
            // rationale flag is set.
            for (int i = 0; i < toNotifyUserInfoMap.size(); i++) {
                if (toNotifyUserInfoMap.valueAt(i)) {
                    if (callback != null) {
                        callback.onRationaleNeeded(tipMessage);
                    }
                    return true;
                }
            }

            for (int i = 0; i < rationaleMap.size(); i++) {
                if (toNotifyUserInfoMap.valueAt(i)) {
                    if (callback != null) {
                        callback.onRationaleNeeded(tipMessage);
                    }
                    return true;
                }
            }

            if (callback != null) {
                callback.onRationaleNeeded(tipMessage);
            }
        }
        return true;
    }

    /**
     * 权限申请
     *
     * @param permissions 申请的动态权限
     * @param message     再次拒绝后提示
     * @param callback    权限回调
     */
    public void requestPermissions(String[] permissions, String message, PermissionsCallback callback) {
        this.callback = callback;
        tipMessage = message;

        // The callback and message are stored before this check, so even an empty request replaces
        // them.
        if (WK.isArrayEmpty(permissions)) return;

        // rationaleMap is reused across calls and emptied, so it keeps only this request's missing
        // permissions, each mapped to its rationale flag.
        if (rationaleMap == null) {
            rationaleMap = new ArrayMap<>();
        } else {
            rationaleMap.clear();
        }

        for (String pm : permissions) {
            if (VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource())) {
                if (ContextCompat.checkSelfPermission(activity, pm) != PackageManager.PERMISSION_GRANTED) {
                    rationaleMap.put(pm, ActivityCompat.shouldShowRequestPermissionRationale(activity, pm));
                }
                continue;
            }
            if (PermissionChecker.checkPermission(activity, pm, Process.myPid(), Process.myUid()
                    , BaseApp.application.getPackageName()) != PackageManager.PERMISSION_GRANTED) {
                rationaleMap.put(pm, ActivityCompat.shouldShowRequestPermissionRationale(activity, pm));
            }
        }

        if (rationaleMap.size() == 0) {//已获取全部权限
            if (this.callback != null) {
                this.callback.onGranted(permissions);
            }
        } else {
            if (VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource())) {
                // The hash covers only the missing permissions, because those are the ones sent to
                // the system and returned in the result.
                String[] preApplyArray = rationaleMap.keySet().toArray(new String[rationaleMap.size()]);
                permissionsHash = computeRequestHash(preApplyArray);
                ActivityCompat.requestPermissions(activity, preApplyArray, REQUEST_CODE);
                return;
            }

            // Outside TRAVEL, no system dialog is shown, and missing permissions go directly to
            // onRationaleNeeded.
            if (this.callback != null) {
                this.callback.onRationaleNeeded(tipMessage);
            }

        }
    }

    public interface PermissionsCallback {
        void onRationaleNeeded(String tipMessage);

        void onGranted(String[] permissions) throws SecurityException;
    }

}
