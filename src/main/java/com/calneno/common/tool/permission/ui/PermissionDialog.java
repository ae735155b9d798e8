/*
 * A two-button permission dialog built from the common_permission_alert layout. Because the
 * constructor is private, dialogs come only from Builder.create. The Builder collects title,
 * message, button texts, message gravity, cancelability and a listener, and create hides each text
 * view whose value is null or empty. A button click first closes the dialog when dismissOnClick is
 * set, then reports BUTTON_POSITIVE or BUTTON_NEGATIVE to the single listener.
 */
package com.calneno.common.tool.permission.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calneno.common.R;

public class PermissionDialog extends Dialog {
    private TextView titleView;
    private TextView messageView;
    private TextView sureView;
    private TextView cancelView;
    private boolean dismissOnClick;
    private DialogInterface.OnClickListener clickListener;

    private PermissionDialog(Context context, int themeRe) {
        super(context, themeRe);
        // The content view must be set before initView, because findViewById looks up views inside
        // it.
        this.setContentView(R.layout.common_permission_alert);
        initView();
    }

    private void initView() {
        titleView = findViewById(R.id.dialog_title_tv);
        // Hidden by default; create shows it only when a non-empty title was given.
        titleView.setVisibility(View.GONE);
        messageView = findViewById(R.id.dialog_message_tv);
        sureView = findViewById(R.id.dialog_sure_tv);
        cancelView = findViewById(R.id.dialog_cancel_tv);
        // Lets a message longer than the view scroll inside the TextView.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // 设置确定按钮点击监听
        sureView.setOnClickListener(this::onSureClick);
        // 设置取消按钮点击监听
        cancelView.setOnClickListener(this::onCancelClick);
    }

    public void setCancelText(CharSequence cancelText) {
        cancelView.setText(cancelText);
    }

    public void setCancelTextColor(int color) {
        cancelView.setTextColor(color);
    }

    public void setMessage(CharSequence content) {
        messageView.setText(content);
    }

    /**
     * Closing happens before the listener runs, so the listener sees an already dismissed dialog.
     */
    private void onSureClick(View v) {
        // 判断按钮点击之后是否需要关闭对话框
        if(dismissOnClick) {
            dismiss();
        }
        if (clickListener != null) {
            clickListener.onClick(this, DialogInterface.BUTTON_POSITIVE);
        }
    }

    private void onCancelClick(View v) {
        // 判断按钮点击之后是否需要关闭对话框
        if(dismissOnClick) {
            // cancel rather than dismiss, so a cancel listener on the dialog also runs before it
            // closes.
            cancel();
        }
        if (clickListener != null) {
            clickListener.onClick(this, DialogInterface.BUTTON_NEGATIVE);
        }
    }

    public void setClickListener(DialogInterface.OnClickListener listener) {
        this.clickListener = listener;
    }

    public void setSureText(CharSequence sureText) {
        sureView.setText(sureText);
    }

    /**
     * Writes into the layout's title view instead of the window title and does not change its
     * visibility; create handles that.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleView.setText(title);
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, message, sureText, cancelText;
        /**
         * Stays 0, which is Gravity.NO_GRAVITY, unless a message setter assigns it.
         */
        private int gravity;
        /**
         * Defaults to false, so neither the back key nor an outside touch closes the dialog.
         */
        private boolean cancelable;
        /**
         * Defaults to true, so either button closes the dialog unless turned off.
         */
        private boolean dismissOnClick = true;
        private DialogInterface.OnClickListener clickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(int resId) {
            return setTitle(this.context.getString(resId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(int resId) {
            return setMessage(this.context.getString(resId));
        }

        public Builder setMessage(CharSequence message) {
            // The one-argument form centers the text horizontally.
            return setMessage(message, true);
        }

        public Builder setMessageGravity(CharSequence message, int gravity) {
            this.message = message;
            this.gravity = gravity;
            return this;
        }

        public Builder setMessage(CharSequence message, boolean center) {
            // true gives CENTER_HORIZONTAL; false gives START | TOP.
            return setMessageGravity(message, center ? Gravity.CENTER_HORIZONTAL : Gravity.START | Gravity.TOP);
        }

        public Builder setCancelText(int resId) {
            return setCancelText(this.context.getString(resId));
        }

        public Builder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setDismissOnClick(boolean dismissOnClick) {
            this.dismissOnClick = dismissOnClick;
            return this;
        }

        public Builder setClickListener(DialogInterface.OnClickListener clickListener) {
            this.clickListener = clickListener;
            return this;
        }

        public Builder setSureText(int resId) {
            return setSureText(this.context.getString(resId));
        }

        public Builder setSureText(CharSequence sureText) {
            this.sureText = sureText;
            return this;
        }

        public PermissionDialog create() {
            PermissionDialog dialog = new PermissionDialog(this.context, R.style.PermissionDialog);
            // TextUtils.isEmpty treats null and an empty string the same, so any part left unset
            // is hidden.
            if (TextUtils.isEmpty(this.title)) {
                dialog.titleView.setVisibility(View.GONE);
            } else {
                dialog.titleView.setVisibility(View.VISIBLE);
                dialog.setTitle(this.title);
            }
            // Gravity is applied even when the message is empty and hidden.
            dialog.messageView.setGravity(this.gravity);
            if (TextUtils.isEmpty(this.message)) {
                dialog.messageView.setVisibility(View.GONE);
            } else {
                dialog.setMessage(this.message);
            }
            if (TextUtils.isEmpty(this.sureText)) {
                dialog.sureView.setVisibility(View.GONE);
            } else {
                dialog.setSureText(this.sureText);
            }
            if (TextUtils.isEmpty(this.cancelText)) {
                dialog.cancelView.setVisibility(View.GONE);
            } else {
                dialog.setCancelText(this.cancelText);
            }
            // Builder is nested, so it can set the dialog's private field directly.
            dialog.dismissOnClick = this.dismissOnClick;
            // One flag governs both outside touches and the back key.
            dialog.setCanceledOnTouchOutside(this.cancelable);
            dialog.setCancelable(this.cancelable);
            dialog.setClickListener(this.clickListener);
            return dialog;
        }
    }
}
