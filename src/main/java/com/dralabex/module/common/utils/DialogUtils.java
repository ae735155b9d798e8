package com.dralabex.module.common.utils;

import android.app.Activity;
import android.app.AlertDialog;

import com.dralabex.module.common.R;

/**
 * Common dialogs.
 */
public class DialogUtils {

    public static void showNetworkErrorDialog(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.network_error)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
