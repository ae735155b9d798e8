/*
 * Shows a confirmation dialog with a message and two choices, continue logging in or change the
 * password, and reports the choice to a ConfirmOnClickListener. Back and outside touches do not
 * cancel it, so the user closes it through a button. Each button calls its listener method, when a
 * listener is set, and then dismisses the dialog.
 */
package com.zentaFen.feature.account;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.SizeUtils;

public class LoginWeakPwdConfirmDialog extends BaseDialog {

    public final Activity activity;
    public LoginWeakPwdConfirmDialog.ConfirmOnClickListener listener;
    public String message;

    public LoginWeakPwdConfirmDialog(Activity activity, String message) {
        super(activity);
        this.activity = activity;
        this.message = message;
        this.setCancelable(false);
        this.setCanceledOnTouchOutside(false);
    }

    @Override
    public int getDialogWidth() {
        return SizeUtils.dp2px(300.0F);
    }

    private void onContinueLoginClick(View view) {
        if (this.listener != null) {
            this.listener.onContinue();
        }

        this.dismiss();
    }

    @Override
    public View createContentView(ViewGroup parent) {
        // Inflated without a parent, so the root's own layout params are dropped; onCreate
        // supplies the 300 dp width and wrap-content height.
        return View.inflate(this.getContext(), R.layout.dialog_login_weakkpwdconfirm, null);
    }

    public final void onChangePwdClick(View view) {
        if (this.listener != null) {
            this.listener.onChangePassword();
        }

        this.dismiss();
    }

    public void setOnConfirmClickListener(LoginWeakPwdConfirmDialog.ConfirmOnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(Bundle bundle) {
        int width = this.getDialogWidth();
        this.setContentView(this.createContentView((ViewGroup)null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
        ((TextView)this.findViewById(R.id.onGoOnLoginTV)).setOnClickListener(view -> onContinueLoginClick(view));
        ((TextView)this.findViewById(R.id.changePwdTV)).setOnClickListener(view -> onChangePwdClick(view));
        TextView textView = (TextView)this.findViewById(R.id.contentTv);
        textView.setText(this.message);
        // LinkMovementMethod lets clickable spans in the text respond to taps; highlight color 0
        // is transparent, so a tapped link shows no highlight.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setHighlightColor(0);
    }

    public interface ConfirmOnClickListener {
        void onContinue();

        void onChangePassword();
    }
}
