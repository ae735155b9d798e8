/*
 * Supplies default presentation for a per-permission warning: text color, icon, title, body text
 * and a top offset. The icon, title and label come from PermissionUtils, and the body text is
 * built from a string resource. Every method is a default, so implementers override only the parts
 * they want to change.
 */
package com.calneno.common.tool.permission.ui;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import com.calneno.common.util.statusbar.StatusBarUtils;
import androidx.annotation.Nullable;

import com.calneno.common.R;
import com.calneno.common.tool.permission.PermissionUtils;

public interface IPermissionWarningCallback {
    /**
     * 权限警告的文本颜色
     */
    default int getWarningColor(@NonNull Activity activity, @NonNull String permission) {
        // Returns 0 unless an implementer overrides it.
        return 0;
    }

    /**
     * 获取权限警告的图标
     */
    @Nullable
    default Drawable getWarningIcon(@NonNull Activity activity, @NonNull String permission) {
        return PermissionUtils.getPermissionIcon(activity, permission);
    }

    /**
     * 获取权限警告的标题文本
     */
    @NonNull
    default CharSequence getWarningTitle(@NonNull Activity activity, @NonNull String permission) {
        return PermissionUtils.getPermissionWarning(activity, permission);
    }

    /**
     * 获取权限警告的内容文本
     */
    @NonNull
    default CharSequence getWarningText(@NonNull Activity activity, @NonNull String permission) {
        // The permission's label is passed as the format argument of the permission_warning string
        // resource.
        return activity.getString(R.string.permission_warning, PermissionUtils.getPermissionLabel(activity, permission));
    }

    /**
     * 警告提示距顶部的偏移：透明状态栏时留出状态栏高度
     */
    default int getStatusBarHeight(@NonNull Activity activity, @NonNull String permission) {
        return StatusBarUtils.isTranslucentStatus(activity) ? StatusBarUtils.getStatusBarHeight(activity) : 0;
    }
}
