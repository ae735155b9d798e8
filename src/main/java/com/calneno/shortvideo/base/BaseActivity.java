/*
 * Base for the app's activities. onCreate inflates the layout named by getLayoutId, and onDestroy
 * cancels OkHttpUtils requests tagged with this activity. One shared permission dialog either
 * sends the user to the permission settings or shows a toast and may close the activity.
 */
package com.calneno.shortvideo.base;

import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.zhy.http.okhttp.OkHttpUtils;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.dialog.AppDialog;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.ToastUtil;

public abstract class BaseActivity extends AppCompatActivity {
    public AppDialog dialog;

    public abstract int getLayoutId();

    public void showPermissionDialog(final String message, final String hint, final String toast, final String go) {
        showPermissionDialogWithFinish(message, hint, toast, go, false);
    }

    public void showPermissionDialogWithFinish(final String message, final String hint, final String toast, final String go, final boolean finish) {
        // The dialog is built only on the first call and reused afterwards, so a later call shows
        // the first call's title, hint, toast and finish flag.
        if (dialog == null) {
            dialog = new AppDialog.Builder(this)
                    .setTitle(message)
                    .setMessage(hint)
                    .setCancelable(false)
                    .setCancelText(R.string.permission_cancel)
                    .setSureText(R.string.permission_go)
                    .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // The positive button opens the permission settings through WK; the
                            // negative button shows the toast text and closes the activity only
                            // when finish was true.
                            if (which == DialogInterface.BUTTON_POSITIVE) {
                                WK.openPermissionSettings(BaseActivity.this);
                            } else if (which == DialogInterface.BUTTON_NEGATIVE) {
                                ToastUtil.showToast(toast);
                                if (finish) {
                                    BaseActivity.this.finish();
                                }
                            }
                        }
                    })
                    .create(true);
        }
        dialog.show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests that were started with this activity as their tag, so their callbacks
        // do not arrive after destruction.
        OkHttpUtils.getInstance().cancelTag(this);
    }

}
