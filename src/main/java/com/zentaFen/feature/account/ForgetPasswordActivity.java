/*
 * Handles the reset-password request for a phone number or an email address, reusing the phone
 * input, area code picker, captcha flow and loading views inherited from QuickLoginActivity. The
 * starting mode comes from the "is_phone" extra, which is read before the layout is set. After
 * that, the visibility of phoneCodeTv decides the current mode in every handler. Submitting
 * validates the active field and passes the value to the inherited sendCaptchaCode. The overridden
 * sendCaptcha requests a code and on success opens SendCaptchaActivity with a countdown length,
 * while one response code instead shows a reminder dialog that returns the phone details to the
 * caller.
 */
package com.zentaFen.feature.account;

import android.content.Context;
import android.content.Intent;
import android.text.InputType;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.view.EmailAutoCompleteTextView;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import okhttp3.Request;

/**
 * 忘记密码
 */
public class ForgetPasswordActivity extends QuickLoginActivity {

    /**
     * Result codes passed to setResult so the calling screen can tell how this screen ended; in
     * this class only RESULT_CODE_FORGET_PASSWORD is set.
     */
    public static final int RESULT_CODE_FORGET_PASSWORD = 0x0000022B;
    public static final int RESULT_CODE_ALTERNATE = 0x0000029A;

    /**
     * Holds the starting mode only: it is set from the intent before the layout exists and is not
     * updated when the user toggles between phone and email.
     */
    public boolean isPhoneMode = true;
    /**
     * Keeps the phone number while email mode is shown, so toggling back restores it.
     */
    public String savedPhone = "";  // 备份 phone
    /**
     * Keeps the trimmed email while phone mode is shown, so it is restored when switching back to
     * email.
     */
    public String savedEmail = "";  // 备份 email
  /**
   * Set in onBeforSetContentView from the "email_re" preference or a built-in fallback; it must be
   * non-null before checkEmailFormat runs.
   */
  public String emailRegex;
    public EmailAutoCompleteTextView emailInput;

    /**
     * Built once on first use and then reused, so repeated reminder responses do not stack new
     * dialogs.
     */
    public AlertDialog reminderDialog;

    /**
     * 检测邮箱格式
     */
    private boolean checkEmailFormat(String text) {

        if (!text.matches(emailRegex)) {
            errorTipTv.setText(R.string.login_email_error);
            errorTipTv.setVisibility(View.VISIBLE);
            phoneLine.setEnabled(false);
            return false;
        } else {
            errorTipTv.setVisibility(View.INVISIBLE);
            phoneLine.setEnabled(true);
            return true;
        }
    }

    /**
     * 提交
     */
    private void submitLogin() {
        // The visible area-code view marks phone mode; the isPhoneMode field is not consulted
        // here.
        if (phoneCodeTv.getVisibility() == View.VISIBLE) {
            // Joins the area code and the number through the phone_format string resource; this
            // combined string is what gets validated, stored and sent.
            String phoneNumber = getString(R.string.phone_format, phoneCode.getCode(), phoneEt.getPhone());
            if (checkPhoneFormat(phoneNumber)) {
                // Saved under the "login_phone" preference key only after the format check passes.
                SPUtils.put("login_phone", phoneNumber);
                sendCaptchaCode(phoneNumber);
            }
        } else {
            String mail = emailInput.getText().toString().trim();
            if (checkEmailFormat(mail)) {
                sendCaptchaCode(mail);
            }
        }
    }


  /**
   * 展示弹窗
   */
  public static void openReminderDialog(ForgetPasswordActivity context) {
    // Static entry point used from the anonymous response listener; it just forwards to the
    // private dialog method.
    context.showReminderDialog();
  }
  /**
   * The "is_phone" extra chooses phone or email mode when onBeforSetContentView reads it.
   */
  public static Intent newIntent(Context context, boolean isPhone) {
    Intent intent = new Intent(context, ForgetPasswordActivity.class);
    intent.putExtra("is_phone", isPhone);
    return intent;
  }
    private void showReminderDialog() {
        // Creates the dialog lazily with no title, a centered message and two styled buttons.
        if (reminderDialog == null) {
            reminderDialog = new AlertDialog(this);
            reminderDialog.setTitle(null);
            reminderDialog.setMessageWithColor(getString(R.string.forget_reminder_message), Gravity.CENTER, 18.0f, ContextCompat.getColor(Utils.getContext(), R.color.textColor_84));
            reminderDialog.setPositiveButtonSized(getString(R.string.forget_reminder_btn_positive), 15.0f,ContextCompat.getColor(Utils.getContext(), R.color.textColor_blue_254fcb), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    //创建一个Intent对象用于返回结果
                    Intent intent = new Intent();
                    //向Intent对象中存值
                    intent.putExtra("forget_password_phone", phoneCode);
                  // The area code and number are returned as separate extras so the caller can
                  // refill its own fields.
                  intent.putExtra("login_phone_code",phoneCode.getCode());
                  intent.putExtra("login_phone",phoneEt.getPhone());
                  // The result is set before finish so it reaches the screen that started this one
                  // for a result.
                  setResult(RESULT_CODE_FORGET_PASSWORD, intent);
                  finish();

            }
        });
      reminderDialog.setNegativeButtonStyled(getString(R.string.forget_reminder_btn_negative), 15.0f,ContextCompat.getColor(Utils.getContext(),R.color.textColor_ff696e7c), null);
        }
        // Skips showing when the dialog is already visible or the activity is finishing, which
        // avoids duplicate dialogs and showing a window on a closing screen.
        if (!reminderDialog.isShowing() && !isFinishing()) {
            reminderDialog.show();
        }
    }

    /**
     * 切换 邮箱
     */
    public final void switchToEmailMode() {
        // fromWhere is handed to SendCaptchaActivity later, so it has to match the visible mode.
        fromWhere = "forget_password_email";
        // 显示邮箱输入框
        phoneCodeTv.setVisibility(View.GONE);
        // Hiding phoneEt keeps its text, which the toggle handler still reads after this switch.
        emailInput.setVisibility(View.VISIBLE);
        phoneEt.setVisibility(View.GONE);
        phoneOrMailTv.setVisibility(View.VISIBLE);

        // 修改提示文本
        loginByPasswordTv.setText(R.string.forget_the_password_p);
        phoneOrMailTv.setText(R.string.logout_query_go_m);
        emailInput.setHint(R.string.login_input_email);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
    }

    /**
     * 切换 手机号
     */
    public final void switchToPhoneMode() {
        // Set on every switch so the tag follows the mode currently shown.
        fromWhere = "forget_password_phone";
        // 显示手机输入框
        phoneEt.setVisibility(View.VISIBLE);
        emailInput.setVisibility(View.GONE);
        phoneCodeTv.setVisibility(View.VISIBLE);
        phoneOrMailTv.setVisibility(View.GONE);

        // 修改提示文本
        loginByPasswordTv.setText(R.string.forget_the_password_m);
        phoneOrMailTv.setText(R.string.logout_query_go_p);
        phoneEt.setHint(R.string.login_input_phone_number);
        // Numeric keyboard only; the area code comes from phoneCodeTv rather than being typed.
        phoneEt.setInputType(InputType.TYPE_CLASS_NUMBER);
    }


    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();


        // The email field gets the same focus, text and editor listeners as the inherited fields,
        // and Done routes to onEditorAction, which submits.
        emailInput =  findViewById(R.id.et_mail);
        emailInput.setOnFocusChangeListener(this);
        emailInput.addTextChangedListener(this);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailInput.setOnEditorActionListener(this);


        finishWithAnim = false;

        titleTv.setText(R.string.reset_passwords_title);
        subTitleTv.setText(R.string.forget_the_password_sub);

        // Uses the mode read in onBeforSetContentView, which runs before this method.
        if (isPhoneMode) {
            switchToPhoneMode();
        } else {
            switchToEmailMode();
        }
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        // When the extra is absent, the default of true keeps phone mode.
        if (intent.hasExtra("is_phone")) {
            isPhoneMode = intent.getBooleanExtra("is_phone", true);
        }
      // A pattern saved under "email_re" overrides the built-in one; the default applies when
      // nothing is stored.
      emailRegex = SPUtils.getString("email_re","^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                finish();
                break;
            case R.id.btn_confirm:
                submitLogin();
                break;
            case R.id.iv_delete_phone:
                // Clears whichever field is active, then hides the delete button that was tapped.
                if (phoneCodeTv.getVisibility() == View.VISIBLE) {
                    phoneEt.setText("");
                } else {
                    emailInput.setText("");
                }
                v.setVisibility(View.GONE);
                break;
            case R.id.tv_phone_code:
                // 选择 手机地区
                showPhoneCodePicker();
                break;
            case R.id.tv_login_by_password:
                // Values are swapped around the mode switch: the field being left is saved, and
                // the field being shown is refilled with the cursor placed at its end.
                if (phoneCodeTv.getVisibility() == View.VISIBLE) {
                    // 切换到邮箱输入
                    switchToEmailMode();
                    savedPhone = phoneEt.getPhone();
                    emailInput.setText(savedEmail);
                    emailInput.setSelection(savedEmail.length());
                } else {
                    // 切换到电话输入
                    switchToPhoneMode();
                    savedEmail = emailInput.getText().toString().trim();
                    phoneEt.setText(savedPhone);
                    phoneEt.setSelection(savedPhone.length());
                }
                break;
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
            return true;
        }
        return false;
    }

    @Override
    public void sendCaptcha(String codeMarker, String signature, String signatureTime) {

        // Every callback returns early once the activity is destroyed, so no views or dialogs are
        // touched after teardown. onRequest shows the loading view and onStatusCode hides it.
        requestCaptcha(codeMarker, signature, signatureTime, "30", new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onStatusCode(int statusCode) {
                if (isDestroyed()) {
                    return;
                }
                hideLoadingView();
            }

            @Override
            public void onRequest(Request request, int curReqTry) {
                if (isDestroyed()) {
                    return;
                }
                showLoadingView();
            }

            @Override
            public void onSuccess(Response<JsonElement> response) {
                if (isDestroyed()) {
                    return;
                }
                // Code 60001 opens the inherited agreement dialog and 60002 opens the reminder
                // dialog; neither continues to the countdown screen.
                if (response.getCode() == 60001) {
                    showAgreementDialog();
                    return;
                }
                if (response.getCode() == 60002) {
                    openReminderDialog(ForgetPasswordActivity.this);
                    return;
                }

                // Any other non-zero code goes to onError, which shows the server message as a
                // toast.
                if (response.getCode() != 0) {
                    onError(response.getMessage(), null);
                    return;
                }

                // The countdown defaults to 60. If data is not an object, the default stays. If
                // "mintime" is missing, the null get throws, the exception is swallowed and 60
                // remains. A response with {"mintime": 90} gives 90.
                long secondCount = 60;
                try {
                    JsonElement jsonElement = response.getData();
                    if (jsonElement != null && jsonElement.isJsonObject()) {
                        JsonObject jsonObject = jsonElement.getAsJsonObject();
                        secondCount = jsonObject.get("mintime").getAsLong();
                    }
                } catch (Exception ex) {
                }

                // The signature, timestamp and marker used for this request, plus the countdown,
                // are passed on to the next screen.
                startActivity(SendCaptchaActivity.newResetPasswordIntent(fromWhere, ForgetPasswordActivity.this, loginWebUrl, phoneCode, signatureTime, secondCount, signature, codeMarker));
            }

            @Override
            public void onError(String message, Throwable exp) {
                if (isDestroyed()) {
                    return;
                }
                ToastUtils.showShort(message);
            }
        });
    }
}
