// Stand-in for the XXPermissions library (not served): what explains a request to the user.
// The app passes it through only.
package com.hjq.permissions;

public interface OnPermissionDescription {
}
