/*
 * Two-button dialog built on BaseDialog. createContentView inflates R.layout.dialog_notification
 * and keeps the cancel and confirm TextViews in fields. It wires each one to dismiss and then call
 * the matching ActionListener method. Texts set before the views exist are stored and applied
 * during creation; later texts go straight to the views.
 */
package com.zentaFen.view.dialog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaFen.R;

/**
 * 推送通知 dialog
 */
public class NotificationDialog extends BaseDialog {
    public CharSequence cancelText;
    public CharSequence confirmText;
    public ActionListener actionListener;

    /** 取消 */
    public TextView cancelView;
    /** 去开启 */
    public TextView confirmView;

    public NotificationDialog(Context context) {
        super(context);
    }

    @SuppressLint("InflateParams")
    @Override
    public View createContentView(ViewGroup container) {
        LinearLayout contentView = (LinearLayout) getLayoutInflater().inflate(R.layout.dialog_notification, null);

        // 取消
        cancelView = contentView.findViewById(R.id.tv_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, and with no listener the tap just closes the
                // dialog.
                NotificationDialog.this.dismiss();
                if (null != actionListener) {
                    actionListener.onCancel();
                }
            }
        });
        // Text stored before creation is applied here; null or empty keeps the layout's own text.
        if (null != cancelText && cancelText.length() > 0) {
            cancelView.setText(cancelText);
        }

        // 去开启
        confirmView = contentView.findViewById(R.id.tv_confirm);
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotificationDialog.this.dismiss();
                if (null != actionListener) {
                    actionListener.onSubmit();
                }
            }
        });
        if (null != confirmText && confirmText.length() > 0) {
            confirmView.setText(confirmText);
        }

        return contentView;
    }

    public NotificationDialog setConfirmText(CharSequence confirmText) {
        this.confirmText = confirmText;
        // Before creation confirmView is null, so only the field is kept for createContentView.
        // Afterwards the view updates at once, even with null or empty text.
        if (null != confirmView) {
            confirmView.setText(confirmText);
        }
        return this;
    }

    public NotificationDialog setCancelText(CharSequence cancelText) {
        this.cancelText =cancelText;
        if (null != cancelView) {
            cancelView.setText(cancelText);
        }
        return this;
    }

    public NotificationDialog setActionListener(ActionListener actionListener) {
        this.actionListener = actionListener;
        return this;
    }

    /**
     * Null until createContentView has run.
     */
    public TextView getConfirmView() {
        return confirmView;
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public interface ActionListener {
        /** 取消开启通知 */
        void onCancel();

        /** 确认开启通知 */
        void onSubmit();
    }
}
