/*
 * Hosts a single-list DrivingExploreFragment as its only content, and after a result with request
 * code and result code both 111 shows a review tips dialog once, keeping the shown flag in SPUtils
 * under "isFirstUploadVideo".
 */
package com.zentaFen.feature.driving;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.Gravity;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;

public class DrivingExploreActivity extends BaseAppActivity {

    /**
     * Built on first use and reused, then dismissed and dropped in onDestroy.
     */
    public AlertDialog reviewDialog;

    public static void launch(Context context) {
        final Intent intent = new Intent(context, DrivingExploreActivity.class);
        context.startActivity(intent);
    }

    /**
     * The dialog is configured only on the first call; the isShowing check keeps a second call
     * from showing it again while it is open. The inner margins are 27dp top and bottom and 33dp
     * left and right, converted to pixels.
     */
    public final void showReviewTips() {
        if (reviewDialog == null) {
            Rect insetRect = new Rect();
            insetRect.top = insetRect.bottom = SizeUtils.dp2px(27.0F);
            insetRect.left = insetRect.right = SizeUtils.dp2px(33.0F);
            reviewDialog = new AlertDialog(this);
            reviewDialog.setTitle(null);
            reviewDialog.setMessageFull(getString(R.string.short_video_review_tips), Gravity.CENTER, 18.0F, ContextCompat.getColor(this, R.color.textColor_28), insetRect);
            reviewDialog.setNegativeButton(null, null);
            reviewDialog.setPositiveButton(getString(R.string.short_video_review_sure), null);
        }

        if (!reviewDialog.isShowing()) {
            reviewDialog.show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The flag is set to false only after the dialog is shown, so the tips appear on the first
        // matching result and not after.
        if (requestCode == 111 && resultCode == 111) {
            boolean isFirstEnter = SPUtils.getBoolean("isFirstUploadVideo", true);
            if (isFirstEnter) {
                showReviewTips();
                SPUtils.putBoolean("isFirstUploadVideo", false);
            }
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_page_fragment);

        // Only on a fresh start: after recreation the FragmentManager restores the fragment, and
        // replacing it again would build a second one. The commit runs at once rather than being
        // queued.
        if (savedInstanceState == null) {
            final FragmentManager manager = getSupportFragmentManager();
            final FragmentTransaction transaction = manager.beginTransaction();

            final Fragment fragment = DrivingExploreFragment.newSingleListInstance();
            transaction.replace(R.id.fragment_content, fragment);

            transaction.commitNowAllowingStateLoss();
        }
    }

    @Override
    public void onDestroy() {
        // A dialog still showing when the activity is destroyed would leak its window, so it is
        // dismissed before the reference is cleared.
        if (reviewDialog != null) {
            if (reviewDialog.isShowing()) {
                reviewDialog.dismiss();
            }
            reviewDialog = null;
        }
        super.onDestroy();
    }
}
