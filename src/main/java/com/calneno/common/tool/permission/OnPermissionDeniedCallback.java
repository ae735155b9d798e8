/*
 * The default onDenied forwards to onAllDenied only when every requested permission was denied, so
 * partial denials are dropped unless onDenied is overridden.
 */
package com.calneno.common.tool.permission;

import androidx.annotation.NonNull;

import java.util.List;

public interface OnPermissionDeniedCallback {


    void onAllDenied(@NonNull List<String> permissions, boolean doNotAskAgain);

    default void onDenied(@NonNull List<String> permissions, boolean doNotAskAgain, boolean allRequestedDenied) {
        if (allRequestedDenied) {
            onAllDenied(permissions, doNotAskAgain);
        }
    }
}
