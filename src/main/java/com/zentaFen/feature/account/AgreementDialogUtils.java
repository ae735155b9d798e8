/*
 * Shows the agreement dialog and, once the user agrees, ticks the given checkbox and replays the
 * click on the given view. This lets the action that was blocked by the missing agreement go
 * ahead. Refusing does nothing.
 */
package com.zentaFen.feature.account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.launch.HomeAgreementDialog;

public class AgreementDialogUtils {

    public static void showAgreementDialog(Activity currentActivity, final View clickView, final CheckBox checkBox) {
        // Falls back to the top activity; if there is none, no dialog is shown.
        Activity activity = currentActivity;
        if (activity == null) {
            activity = ZZCApplication.getInstance().getTopActivity();
            if (activity == null) {
                return;
            }
        }
        HomeAgreementDialog dialog = new HomeAgreementDialog(activity, false);
        dialog.setAgreementListener(new HomeAgreementDialog.AgreementOnClickListener() {
            @Override
            public void onAgree() {
                if (checkBox != null) {
                    checkBox.setChecked(true);
                }
                if (clickView != null) {
                    // Runs after the checkbox is ticked, so the view's click listener sees the
                    // agreement as accepted.
                    clickView.performClick();
                }
            }

            @Override
            public void onRefuse() {

            }
        });
        dialog.show();
    }
}
