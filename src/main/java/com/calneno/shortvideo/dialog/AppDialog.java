/*
 * Confirmation dialog from app_alert with an optional title, an optional message and two buttons.
 * Builder collects texts, cancelability and one listener. create then builds the dialog with the
 * WarnDialog style, hides each view whose text is null and wires up the listener. Either button
 * first dismisses the dialog, then reports BUTTON_POSITIVE or BUTTON_NEGATIVE to that listener.
 * The public constructor uses the default theme and hides only the title.
 */
package com.calneno.shortvideo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.calneno.shortvideo.R;

public class AppDialog extends Dialog {

    /**
     * One listener serves both buttons. When it is null, a click only dismisses the dialog.
     */
    public DialogInterface.OnClickListener listener;
    public TextView titleTv;
    public TextView messageTv;
    public TextView sureTv;
    public TextView cancelTv;

    @Override
    public void setTitle(CharSequence title) {
        // Only sets the text. The title hidden by initViews stays hidden unless its visibility is
        // changed separately.
        titleTv.setText(title);
    }

    public AppDialog(Context context) {
        this(context, 0, true);
    }

    /**
     * Views are looked up during construction, so the setters work right after the dialog is
     * created.
     */
    private AppDialog(Context context, int themeResId, boolean enableLinkMovement) {
        super(context, themeResId);
        setContentView(R.layout.app_alert);
        initViews(enableLinkMovement);
    }

    public final void initViews(boolean enableLinkMovement) {
        titleTv = (TextView) findViewById(R.id.dialog_title_tv);
        messageTv = (TextView) findViewById(R.id.dialog_message_tv);
        sureTv = (TextView) findViewById(R.id.dialog_sure_tv);
        cancelTv = (TextView) findViewById(R.id.dialog_cancel_tv);
        titleTv.setVisibility(View.GONE);
        // The flag only chooses the message gravity: centered horizontally when true, default
        // otherwise. The public constructor passes true.
        messageTv.setGravity(enableLinkMovement ? Gravity.CENTER_HORIZONTAL : Gravity.NO_GRAVITY);
        // Lets a long message scroll inside its text view.
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissal happens before the listener runs, so the dialog closes even when no
                // listener is set.
                dismiss();
                if (null != listener) {
                    listener.onClick(AppDialog.this, AlertDialog.BUTTON_POSITIVE);
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onClick(AppDialog.this, AlertDialog.BUTTON_NEGATIVE);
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

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void setSureText(CharSequence text) {
        sureTv.setText(text);
    }

    public static class Builder {
        /**
         * Defaults to false, so a built dialog ignores back presses and outside touches unless
         * setCancelable(true) was called.
         */
        public boolean cancelable;

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        /**
         * The resource overloads resolve strings through the builder's context, which the
         * constructor always sets.
         */
        public Builder setCancelText(int cancelTextId) {
            return setCancelText(context.getString(cancelTextId));
        }

        public Builder setCancelText(CharSequence cancelText) {
            this.cancelText = cancelText;
            return this;
        }

        public AppDialog create(boolean enableLinkMovement) {
            AppDialog dialog = new AppDialog(context, R.style.WarnDialog, enableLinkMovement);
            // Only null hides a view; an empty string still shows it. The title needs an explicit
            // VISIBLE here because initViews hid it.
            if (null == title) {
                dialog.titleTv.setVisibility(View.GONE);
            } else {
                dialog.titleTv.setVisibility(View.VISIBLE);
                dialog.setTitle(title);
            }
            if (null == message) {
                dialog.messageTv.setVisibility(View.GONE);
            } else {
                dialog.setMessage(message);
            }
            if (null == sureText) {
                dialog.sureTv.setVisibility(View.GONE);
            } else {
                dialog.setSureText(sureText);
            }
            if (null == cancelText) {
                dialog.cancelTv.setVisibility(View.GONE);
            } else {
                dialog.setCancelText(cancelText);
            }
            // A single flag controls both outside-touch and back-press cancelling.
            dialog.setCanceledOnTouchOutside(cancelable);
            dialog.setCancelable(cancelable);
            dialog.setOnButtonClickListener(listener);
            return dialog;
        }

        public Context context;
        public CharSequence title;
        public CharSequence message;
        public CharSequence sureText;
        public CharSequence cancelText;
        public OnClickListener listener;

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

        public Builder setMessage(int messageId) {
            return setMessage(context.getString(messageId));
        }

        public Builder setMessage(CharSequence message) {
            this.message = message;
            return this;
        }

        public Builder setOnButtonClickListener(OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setSureText(int sureTextId) {
            return setSureText(context.getString(sureTextId));
        }

        public Builder setSureText(CharSequence sureText) {
            this.sureText = sureText;
            return this;
        }
    }
}
