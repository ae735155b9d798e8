/*
 * Adapts the library's OnPermissionCallback, which reports IPermission lists, into name-based
 * onGranted and onDenied hooks. Both hooks are empty by default, so implementers override only
 * what they need.
 */
package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public interface ZPermissionCallback extends OnPermissionCallback {

    default void onGranted(@NonNull List<String> permissions, boolean allGranted) {

    }

    default void onDenied(@NonNull List<String> permissions, boolean neverAskAgain, boolean all) {

    }

    /**
     * Both hooks may fire for one result: granted [A] with denied [B] calls onGranted([A], false)
     * and then onDenied([B], false, true). onDenied always gets false for the do-not-ask flag and
     * true for the last flag.
     */
    @Override
    default void onResult(@NonNull List<IPermission> grantedList, @NonNull List<IPermission> deniedList) {
        // 获取授予权限
        if (!grantedList.isEmpty()) {
            // 获取权限名称列表
            List<String> permissionNameList = PermissionUtils.getPermissionNames(grantedList);
            onGranted(permissionNameList, deniedList.isEmpty());
        }
        // 获取拒绝权限
        if (!deniedList.isEmpty()) {
            // 注意：这里的 doNotAskAgain 代表不再询问
            // 获取权限名称列表
            List<String> permissionNameList = PermissionUtils.getPermissionNames(deniedList);
            onDenied(permissionNameList, false, true);
        }
    }

    default void onDeniedWithFlag(@NonNull List<String> permissions, boolean doNotAskAgain) {
        // Forwards with the last flag fixed to true.
        onDenied(permissions, doNotAskAgain, true);
    }
}
