/*
 * Alert dialog from js_alert in which the title, message and both buttons are each set with text,
 * color and size in one call. An empty text hides that view; any other text shows it. Both buttons
 * first dismiss the dialog, then report BUTTON_POSITIVE or BUTTON_NEGATIVE to one listener.
 * setButtonCount must come before setCancelText, which hides the sure button when the count is
 * below 2. A later setSureText with non-empty text shows it again.
 */
package com.calneno.shortvideo.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.utils.WK;

public class JSDialog extends Dialog {

    public DialogInterface.OnClickListener listener;
    public TextView titleTv;
    public TextView messageTv;
    public TextView sureTv;
    public TextView cancelTv;
    /**
     * Starts at 0, so without setButtonCount, setCancelText always hides the sure button.
     */
    public int buttonCount;

    public JSDialog(Context context) {
        this(context, R.style.WarnDialog);
    }

    public JSDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.js_alert);
        initViews();
    }

    /**
     * Passing true hides the title and false hides the message; the other view keeps its current
     * visibility.
     */
    public void hideTitleOrMessage(boolean isHideTitle) {
        if (isHideTitle) {
            titleTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.GONE);
        }
    }

    public final void initViews() {
        titleTv = (TextView) findViewById(R.id.js_dialog_title_tv);
        messageTv = (TextView) findViewById(R.id.js_dialog_message_tv);
        sureTv = (TextView) findViewById(R.id.js_dialog_sure_tv);
        cancelTv = (TextView) findViewById(R.id.js_dialog_cancel_tv);
        titleTv.setVisibility(View.GONE);
        messageTv.setMovementMethod(ScrollingMovementMethod.getInstance());

        sureTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onClick(JSDialog.this, AlertDialog.BUTTON_POSITIVE);
                }
            }
        });

        cancelTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (null != listener) {
                    listener.onClick(JSDialog.this, AlertDialog.BUTTON_NEGATIVE);
                }
            }
        });
    }

    public void setButtonCount(int buttonCount) {
        this.buttonCount = buttonCount;
    }

    /**
     * The same flag controls both outside-touch and back-press cancelling.
     */
    public void setCancelableAll(boolean cancelTouchOutSide) {
        setCanceledOnTouchOutside(cancelTouchOutSide);
        setCancelable(cancelTouchOutSide);
    }

    /**
     * textColorId goes to setTextColor as a color value, and 0 keeps the layout's color. Size is
     * in sp, and 0 or less keeps the layout size; for example, 16 gives 16sp.
     */
    public void setCancelText(String text, int textColorId, int textSize) {
        if (WK.isTextEmpty(text)) {
            cancelTv.setVisibility(View.GONE);
        } else {
            cancelTv.setVisibility(View.VISIBLE);
            cancelTv.setText(text);
            if (textColorId != 0) {
                cancelTv.setTextColor(textColorId);
            }
            if (textSize > 0) {
                cancelTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
        // This runs even when the cancel text is empty. With a count of 1 and an empty cancel
        // text, both buttons end up hidden.
        if (buttonCount < 2) {
            sureTv.setVisibility(View.GONE);
        }
    }

    /**
     * Follows the same empty-text, color and size rules as the other setters, and does not touch
     * the buttons.
     */
    public void setMessageText(String text, int textColorId, int textSize) {
        if (WK.isTextEmpty(text)) {
            messageTv.setVisibility(View.GONE);
        } else {
            messageTv.setVisibility(View.VISIBLE);
            messageTv.setText(text);
            if (textColorId != 0) {
                messageTv.setTextColor(textColorId);
            }
            if (textSize > 0) {
                messageTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
    }

    public void setOnButtonClickListener(DialogInterface.OnClickListener listener) {
        this.listener = listener;
    }

    public void setSureText(String text, int textColorId, int textSize) {
        if (WK.isTextEmpty(text)) {
            sureTv.setVisibility(View.GONE);
        } else {
            sureTv.setVisibility(View.VISIBLE);
            sureTv.setText(text);
            if (textColorId != 0) {
                sureTv.setTextColor(textColorId);
            }
            if (textSize > 0) {
                sureTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
    }

    public void setTitleText(String text, int textColorId, int textSize) {
        if (WK.isTextEmpty(text)) {
            titleTv.setVisibility(View.GONE);
        } else {
            titleTv.setVisibility(View.VISIBLE);
            titleTv.setText(text);
            if (textColorId != 0) {
                titleTv.setTextColor(textColorId);
            }
            if (textSize > 0) {
                titleTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            }
        }
    }
}
