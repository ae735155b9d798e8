// Stand-in for the XXPermissions library (not served): the steps of a permission request, each
// of which the app may override. Member names are the library's own.
package com.hjq.permissions;

import android.app.Activity;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.hjq.permissions.fragment.factory.PermissionFragmentFactory;
import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public interface OnPermissionInterceptor {

    /** The request is about to start; by default it starts at once (dispatchPermissionRequest). */
    default void onRequestPermissionStart(@NonNull Activity activity, @NonNull List<IPermission> allPermissions,
                   @NonNull PermissionFragmentFactory<?, ?> chainTask,
                   @NonNull OnPermissionDescription description, @Nullable OnPermissionCallback callback) {
        dispatchPermissionRequest(activity, allPermissions, chainTask, description, callback);
    }

    /**
     * Asks the user, then hands the outcome to onRequestPermissionEnd. When everything is granted
     * already nothing is asked and onRequestPermissionEnd hears that the request was skipped.
     */
    default void dispatchPermissionRequest(@NonNull Activity activity, @NonNull List<IPermission> allPermissions,
                   @NonNull PermissionFragmentFactory<?, ?> chainTask,
                   @NonNull OnPermissionDescription description, @Nullable OnPermissionCallback callback) {
        if (XXPermissions.getDeniedPermissions(activity, allPermissions).isEmpty()) {
            onRequestPermissionEnd(activity, true, allPermissions, new ArrayList<>(allPermissions), new ArrayList<>(), callback);
            return;
        }
        chainTask.request(allPermissions, () -> onRequestPermissionEnd(activity, false, allPermissions,
                XXPermissions.getGrantedPermissions(activity, allPermissions), XXPermissions.getDeniedPermissions(activity, allPermissions), callback));
    }

    /** The outcome; by default it goes to the callback. */
    default void onRequestPermissionEnd(@NonNull Activity activity, boolean skipRequest, @NonNull List<IPermission> allPermissions,
                   @NonNull List<IPermission> grantedPermissions, @NonNull List<IPermission> deniedPermissions,
                   @Nullable OnPermissionCallback callback) {
        if (callback != null) {
            callback.onResult(grantedPermissions, deniedPermissions);
        }
    }
}
