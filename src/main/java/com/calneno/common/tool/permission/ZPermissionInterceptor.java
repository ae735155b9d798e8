/*
 * A PermissionInterceptor whose texts and icon can be overridden through chained setters. Each
 * overriding getter returns its field when non-null and defers to the parent otherwise, and they
 * are final so subclasses cannot change that. Field names do not match what they feed: subtitle
 * becomes the dialog title, footer the dialog message, title the warning text and message the
 * warning title. customDialog switches request start to showRationaleDialog in place of the
 * parent's handling.
 */
package com.calneno.common.tool.permission;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.OnPermissionDescription;
import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.base.IPermission;

import java.util.List;

public class ZPermissionInterceptor extends PermissionInterceptor {
    /**
     * Returned by buildDialogMessage in place of the parent's message when non-null.
     */
    private String footer;
    /**
     * Returned by buildDialogTitle in place of the parent's title when non-null.
     */
    private String subtitle;
    /**
     * Returned by getWarningText when non-null.
     */
    private String title;
    /**
     * Returned by getWarningTitle when non-null.
     */
    private String message;
    /**
     * Returned by getWarningIcon when non-null.
     */
    private Drawable icon;
    /**
     * When true, onRequestPermissionStart skips the parent and calls showRationaleDialog directly.
     */
    private boolean customDialog; //是否强制显示自定义弹窗

    public ZPermissionInterceptor setFooter(String footer) {
        this.footer = footer;
        return this;
    }

    public ZPermissionInterceptor setSubtitle(String subtitle) {
        this.subtitle = subtitle;
        return this;
    }

    public ZPermissionInterceptor setCustomDialog(boolean customDialog) {
        this.customDialog = customDialog;
        return this;
    }

    public ZPermissionInterceptor setIcon(Drawable icon) {
        this.icon = icon;
        return this;
    }

    public ZPermissionInterceptor setMessage(String message) {
        this.message = message;
        return this;
    }

    public ZPermissionInterceptor setTitle(String title) {
        this.title = title;
        return this;
    }

    @Nullable
    @Override
    public final CharSequence buildDialogTitle(@NonNull Activity activity, @NonNull List<String> deniedPermissions) {
        // The test is for null only, so an empty string still replaces the parent's title; the
        // same holds for the other overrides below.
        if (this.subtitle != null) {
            return this.subtitle;
        }
        return super.buildDialogTitle(activity, deniedPermissions);
    }

    @Nullable
    @Override
    public final CharSequence buildDialogMessage(@NonNull Activity activity, @NonNull List<String>
            deniedPermissions) {
        if (this.footer != null) {
            return this.footer;
        }
        return super.buildDialogMessage(activity, deniedPermissions);
    }

    @NonNull
    @Override
    public final CharSequence getWarningText(@NonNull Activity activity, @NonNull String permission) {
        if (this.title != null) {
            return this.title;
        }
        return super.getWarningText(activity, permission);
    }

    @NonNull
    @Override
    public final CharSequence getWarningTitle(@NonNull Activity activity, @NonNull String permission) {
        if (this.message != null) {
            return this.message;
        }
        return super.getWarningTitle(activity, permission);
    }

    @Nullable
    @Override
    public final Drawable getWarningIcon(@NonNull Activity activity, @NonNull String permission) {
        if (this.icon != null) {
            return this.icon;
        }
        return super.getWarningIcon(activity, permission);
    }

    @Override
    public void onRequestPermissionStart(@NonNull Activity activity, @NonNull List<IPermission> allPermissions, @NonNull PermissionFragmentFactory<?, ?> chainTask, @NonNull OnPermissionDescription description, @Nullable OnPermissionCallback callback) {
        // Either branch receives the same arguments, so the chain task and callback continue the
        // same way.
        if (customDialog) {
            showRationaleDialog(activity, allPermissions, chainTask, description, callback);
        } else {
            super.onRequestPermissionStart(activity, allPermissions, chainTask, description, callback);
        }
    }
}
