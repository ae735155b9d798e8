// Stand-in for the XXPermissions library (not served): how a permission is asked for.
package com.hjq.permissions.permission;

public enum PermissionChannel {
    /** The system's runtime permission dialog. */
    REQUEST_PERMISSIONS,
    /** A system settings screen the user switches it on in. */
    START_ACTIVITY
}
