// Stand-in for the XXPermissions library (not served): a permission the app can ask for.
// Member names are the library's own.
package com.hjq.permissions.permission.base;

import android.content.Context;

import com.hjq.permissions.permission.PermissionChannel;

public interface IPermission {

    /** The permission's name, e.g. android.permission.CAMERA. */
    String getPermissionName();

    /** How the permission is asked for: the runtime dialog or a system settings screen. */
    PermissionChannel getPermissionChannel(Context context);
}
