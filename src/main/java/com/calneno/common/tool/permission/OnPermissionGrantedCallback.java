/*
 * The default onGranted calls onAllGranted only for a full grant, so partial grants are dropped
 * unless onGranted is overridden.
 */
package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionGrantedCallback {

    void onAllGranted(@NonNull List<String> permissions);

    default void onGranted(@NonNull List<String> permissions, boolean allRequestedGranted) {
        if (allRequestedGranted) {  // 全部权限均已授予时回调
            onAllGranted(permissions);
        }
    }
}
