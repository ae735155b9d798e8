/*
 * Loading dialog from app_dialog with one optional text line. Builder sets that text, hides the
 * line when no text was given, and blocks back presses and outside-touch dismissal; Builder.show
 * builds and shows in one step. scheduleAutoDismiss posts a message that closes the dialog after
 * 30 seconds. Every dismiss removes that pending message first.
 */
package com.calneno.shortvideo.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.calneno.shortvideo.R;

public class AppLoadDialog extends Dialog {
    public static final int DISMISS_WHAT = 100001;


    /**
     * The no-argument Handler binds to the looper of the thread that creates the dialog, so the
     * auto-dismiss message runs there.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case DISMISS_WHAT:
                    dismiss();
                    break;
            }
        }
    };


    public TextView messageTv;

    /**
     * Only toggles the line's visibility; its text comes from setTitle.
     */
    public void showLoading(boolean showText) {
        messageTv.setVisibility(showText ? View.VISIBLE : View.GONE);

        show();
    }

    public void scheduleAutoDismiss() {
        // Removing any pending message first makes repeated calls restart the countdown instead of
        // stacking messages. The delay is 30 * 1000 = 30000 ms.
        handler.removeMessages(DISMISS_WHAT);
        handler.sendEmptyMessageDelayed(DISMISS_WHAT, 30 * 1000);
    }

    @Override
    public void dismiss() {
        // Clears a pending auto-dismiss so it cannot fire after the dialog is already closed.
        handler.removeMessages(DISMISS_WHAT);
        super.dismiss();
    }

    @Override
    public void setTitle(CharSequence title) {
        // Writes the title into the loading text line without changing that line's visibility.
        messageTv.setText(title);
    }

    @Override
    public void show() {
        super.show();
    }

    public AppLoadDialog(Context context) {
        this(context, 0);
    }

    private AppLoadDialog(Context context, int themeResId) {
        super(context, themeResId);
        setContentView(R.layout.app_dialog);
        messageTv = (TextView) findViewById(R.id.base_load_txt);
    }

    public static class Builder {


        public Context context;
        public CharSequence title;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int titleId) {
            return setTitle(context.getString(titleId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public AppLoadDialog build() {
            AppLoadDialog dialog = new AppLoadDialog(context, R.style.Theme_Dialog_Alert);
            // Without a title, the text line is hidden; otherwise its text is set and it is made
            // visible.
            if (null == title) {
                dialog.messageTv.setVisibility(View.GONE);
            } else {
                dialog.setTitle(title);
                dialog.messageTv.setVisibility(View.VISIBLE);
            }
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
            return dialog;
        }


        public AppLoadDialog show() {
            AppLoadDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
