/*
 * Builds a two-button alert for permission prompts. The Builder collects a title, message, button
 * texts, a cancelable flag and one click listener. create() then builds the dialog with a
 * transparent style and hides each part whose text was never set. Both buttons call dismiss()
 * before passing BUTTON_POSITIVE or BUTTON_NEGATIVE to that one listener. Because both
 * constructors are private, callers outside this class get a dialog only through the Builder.
 */
package com.calneno.camera.detect.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calneno.camera.detect.R;

/**
 * 权限弹窗
 */
public class PermissionDialog extends Dialog {

    private TextView titleTv, messageTv, sureTv, cancelTv;
    /**
     * One listener serves both buttons and tells them apart by its which argument. When it is
     * null, a click only dismisses the dialog.
     */
    private DialogInterface.OnClickListener clickListener;

    private PermissionDialog(Context context) {
        // Theme id 0 asks Dialog for its default theme, and true centers the message text.
        this(context, 0, true);
    }

    private PermissionDialog(Context context, int themeResId, boolean isCenter) {
        super(context, themeResId);
        // The content view must be set before initView, because the findViewById calls there
        // search inside it.
        setContentView(R.layout.detect_common_permission_alert);
        initView(isCenter);
    }

    private void initView(boolean isCenter) {
        titleTv = (TextView) findViewById(R.id.dialog_title_tv);
        // The title starts hidden, and create() shows it only when a title was given.
        titleTv.setVisibility(View.GONE);
        messageTv = (TextView) findViewById(R.id.dialog_message_tv);
        sureTv = (TextView) findViewById(R.id.dialog_sure_tv);
        cancelTv = (TextView) findViewById(R.id.dialog_cancel_tv);

        // isCenter only chooses horizontal centering for the message; false leaves the gravity
        // unset.
        messageTv.setGravity(isCenter ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);
        // Lets a long message be scrolled inside its TextView.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());
        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // dismiss() runs before the listener, so the callback sees a dialog that is
                // already closing.
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            }
        });
        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onClick(PermissionDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void setCancelText(CharSequence text) {
        cancelTv.setText(text);
    }

    public void setCancelTextColor(int color) {
        cancelTv.setTextColor(color);
    }

    public void setMessage(CharSequence message) {
        messageTv.setText(message);
    }

    public void setClickListener(DialogInterface.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSureText(CharSequence sureText) {
        sureTv.setText(sureText);
    }

    /**
     * Overrides Dialog.setTitle so the text goes to the layout's own title view instead of the
     * window title. It does not change that view's visibility.
     */
    @Override
    public void setTitle(CharSequence title) {
        titleTv.setText(title);
    }

    /**
     * Any text left null makes create() hide the matching view. cancelable defaults to false, so
     * unless setCancelable(true) is called, neither the back key nor an outside tap closes the
     * dialog.
     */
    public static class Builder {

        private Context context;
        private boolean cancelable;
        private CharSequence title, message, sureText, cancelText;
        private DialogInterface.OnClickListener listener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCancelText(int stringId) {
            // The string resource is resolved right away with the builder's context.
            return setCancelText(context.getString(stringId));
        }

        public Builder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        /**
         * For example, a builder given only a message and a sure text produces a dialog with the
         * title and cancel button hidden and a single sure button.
         */
        public PermissionDialog create(boolean isCenter) {
            PermissionDialog dialog = new PermissionDialog(context, R.style.DetectDialog_Transparent, isCenter);
            if (title == null) {
                dialog.titleTv.setVisibility(View.GONE);
            } else {
                dialog.titleTv.setVisibility(View.VISIBLE);
                dialog.setTitle(title);
            }
            if (message == null) {
                dialog.messageTv.setVisibility(View.GONE);
            } else {
                dialog.setMessage(message);
            }
            if (sureText == null) {
                dialog.sureTv.setVisibility(View.GONE);
            } else {
                dialog.setSureText(sureText);
            }
            if (cancelText == null) {
                dialog.cancelTv.setVisibility(View.GONE);
            } else {
                dialog.setCancelText(cancelText);
            }
            // One flag controls both cancelling by an outside tap and cancelling with the back
            // key.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            // A null listener is stored as it is, and button clicks then only dismiss.
            dialog.setClickListener(listener);
            return dialog;
        }

        public Builder setMessage(int stringId) {
            return setMessage(context.getString(stringId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setButtonListener(DialogInterface.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSureText(int stringId) {
            return setSureText(context.getString(stringId));
        }

        public Builder setSureText(CharSequence sureText) {
            this.sureText = sureText;
            return this;
        }

        public Builder setTitle(int stringId) {
            return setTitle(context.getString(stringId));
        }

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }
    }
}
