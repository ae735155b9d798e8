/*
 * Dialog from app_progress_dialog that shows a circular progress view; setProgress forwards its
 * value straight to that view. Builder.build applies the Theme_Dialog_Alert style and blocks back
 * presses and outside-touch dismissal. The public constructor uses the default theme and leaves
 * cancelability unchanged.
 */
package com.calneno.shortvideo.dialog;

import android.app.Dialog;
import android.content.Context;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.view.CircleProgressView;

public class AppProgressDialog extends Dialog {

    public CircleProgressView progressView;



    public void setProgress(int progress) {
        // The value is passed on without any clamping here.
        progressView.setProgress(progress);
    }

    public AppProgressDialog(Context context) {
        this(context, 0);
    }

    private AppProgressDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.app_progress_dialog);
        progressView = findViewById(R.id.circle_progress_view);
    }

    public static class Builder {


        public Context context;

        public Builder(Context context) {
            this.context = context;
        }

        public AppProgressDialog build() {
            AppProgressDialog dialog = new AppProgressDialog(context, R.style.Theme_Dialog_Alert);
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }
    }
}
