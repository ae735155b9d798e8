/*
 * Runs the last step of a password reset: the account and check token arrive as intent extras, the
 * user types a new password, and the confirm button or the keyboard's Done action validates it and
 * sends it through NetServerApi. While the user types, afterTextChanged keeps the confirm button,
 * the delete icon and the error tip in step with the input, and validatePassword applies the full
 * rule. resetListener shows and hides the loading view around the request, and on a zero response
 * code closes this screen and opens AccountLoginActivity. Every listener callback does nothing
 * once the activity is destroyed.
 */
package com.zentaFen.feature.account;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonElement;
import com.zentaFen.R;
import com.zentaFen.feature.mine.AccountLoginActivity;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.calneno.common.util.ToastUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Request;

public class ResetPasswordsActivity extends BaseLoginActivity implements View.OnFocusChangeListener, TextWatcher, TextView.OnEditorActionListener {


    public ImageView iv_back;
    public EditText  et_password;
    public TextView  btn_confirm;
    public ImageView iv_delete_password;
    public ImageView iv_password;
    public View line_phone1;
    public TextView  tv_error_tip;

    public boolean passwordVisible;
    public WechatLoginViewModel viewModel;
    public String  checkToken;
    public String  resetAccount;
    public ViewGroup vg_title;

    /**
     * Reads the extras under the same keys that newIntent writes, before the layout is set, so
     * both fields are filled by the time init or a request runs; a missing extra leaves the field
     * null.
     */
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        resetAccount = intent.getStringExtra("param_login_account_reset");
        checkToken = intent.getStringExtra("param_login_account_reset_check_token");
    }

    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();
    }

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_passwords);
    }

    public void onResume() {
        super.onResume();
    }

    public void onPause() {
        super.onPause();
    }

    public void finish() {
        super.finish();
    }

    /**
     * The keyboard's Done action takes the same path as the confirm button; returning true
     * consumes that action, while any other action returns false and is left to the default
     * handling.
     */
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        switch (actionId) {
            case EditorInfo.IME_ACTION_DONE:
                confirmReset();
                return true;
        }
        return false;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * The password is trimmed before validation and before it is sent, so leading and trailing
     * spaces are never part of the new password.
     */
    private void confirmReset() {
        final String password = et_password.getText().toString().trim();
        if (validatePassword(password, true)) {
            requestReset(password);
        }
    }

    /**
     * Nothing is sent when checkNetwork returns false; the password goes through encryptPassword
     * and never leaves in the raw form.
     */
    private void requestReset(final String password) {
        if (checkNetwork()) {
            NetServerApi.getInstance().changePassword(resetAccount,
                    encryptPassword(password), checkToken, resetListener);
        }
    }

    /**
     * Accepts only strings of 8 or more non-whitespace characters with at least one letter and one
     * digit, checked with matches() over the whole string: "abcd1234" passes, while "abcdefgh" (no
     * digit) and "abcd 1234" (a space) fail. With showError false, a failing password changes
     * nothing on screen, and a passing one still hides the tip.
     */
    public final boolean validatePassword(String password, boolean showError) {
        final Pattern checkPwd = Pattern.compile("^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d\\S]{8,}$");
        Matcher maPwd = checkPwd.matcher(password);
        if (!maPwd.matches()) {
            if (showError) {
                tv_error_tip.setText(R.string.reset_passwords_title_sub);
                tv_error_tip.setVisibility(View.VISIBLE);
                line_phone1.setEnabled(false);
                tv_error_tip.setTextColor(getResources().getColor(R.color.zzc_red_ca0808));
                tv_error_tip.setCompoundDrawablesRelativeWithIntrinsicBounds
                        (getResources().getDrawable(R.drawable.icon_warning_line), null, null, null);
            }
            return false;
        } else {
            if (password.length() < 8 && showError) {
                tv_error_tip.setText(R.string.reset_passwords_title_sub);
                tv_error_tip.setVisibility(View.VISIBLE);
                line_phone1.setEnabled(false);
                tv_error_tip.setTextColor(getResources().getColor(R.color.zzc_red_ca0808));
                tv_error_tip.setCompoundDrawablesRelativeWithIntrinsicBounds
                        (getResources().getDrawable(R.drawable.icon_warning_line), null, null, null);
                return false;
            }
            // On success the tip is hidden with INVISIBLE rather than GONE, so it keeps its space
            // and the layout does not shift when it appears again.
            tv_error_tip.setVisibility(View.INVISIBLE);
            line_phone1.setEnabled(true);
            return true;
        }
    }

    /**
     * Counts how many of four character classes occur: digits, lower case, upper case and anything
     * else. For example, "abc12345" gives 1 for the digit and 1 for the lower case, then nothing
     * for upper case or symbols, so the result is 2. The range is 0 to 4.
     */
    public final int getPasswordStrength(String str) {
        int level = matchesPattern(".*\\d+.*", str) ? 1 : 0;
        if (matchesPattern(".*[a-z]+.*", str)) {
            level++;
        }
        if (matchesPattern(".*[A-Z]+.*", str)) {
            level++;
        }
        return matchesPattern(".*[^0-9a-zA-Z]+.*", str) ? level + 1 : level;
    }

    /**
     * Uses find(), so the rule only has to match somewhere in the password, not across all of it.
     */
    public static boolean matchesPattern(String rule, String password) {
        Pattern pattern = Pattern.compile(rule);
        Matcher matcher = pattern.matcher(password);
        return matcher.find();
    }

    private void refreshInputState() {
        loadPhoneCodeInfo();
    }

    public static Intent newIntent(Context context, String form, String account, String checkToken) {
        Intent intent = new Intent(context, ResetPasswordsActivity.class);
        intent.putExtra("login_from_where", form);
        intent.putExtra("param_login_account_reset", account);
        intent.putExtra("param_login_account_reset_check_token", checkToken);
        return intent;
    }

    /**
     * All four callbacks first check isDestroyed, because the response can arrive after the screen
     * is gone and the views must not be touched then.
     */
    public NetResponseListener2<Response<JsonElement>> resetListener = new NetResponseListener2<Response<JsonElement>>() {

        @Override
        public void onRequest(Request request, int id) {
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
            // A zero code counts as success. Any other code is passed to onError with the server's
            // message, so the user gets the same toast as for a network failure.
            if (response.getCode() == 0) {
                finish();
                // The second flag given to the login screen is false only when fromWhere is
                // exactly "forget_password_email".
                boolean reference = !"forget_password_email".equals(fromWhere);
                Intent intent = AccountLoginActivity.createIntent(ResetPasswordsActivity.this, true,
                        reference, getAccount(ResetPasswordsActivity.this), fromWhere, loginWebUrl);
                startActivity(intent);
            } else onError(response.getMessage(), null);
        }

        @Override
        public void onError(String errMsg, Throwable error) {
            if (isDestroyed()) {
                return;
            }
            ToastUtils.showShort(errMsg);
        }

        @Override
        public void onFinish(int id) {
            if (isDestroyed()) {
                return;
            }
            hideLoadingView();
        }

    };

    /**
     * Each view is looked up before a listener is set on it. The confirm button starts disabled
     * until afterTextChanged sees at least 8 characters. The view model is registered as a
     * lifecycle observer and receives loginWebUrl as its clientId before focus is moved to the
     * password field.
     */
    private void init() {
        loadingView = findViewById(R.id.iv_loading);
        btn_confirm = findViewById(R.id.btn_confirm);
        iv_back = findViewById(R.id.iv_back);
        btn_confirm.setEnabled(false);
        btn_confirm.setText(R.string.reset_passwords_confirm);
        iv_back.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);
        iv_password = findViewById(R.id.iv_password);
        iv_password.setOnClickListener(this);
        iv_delete_password = findViewById(R.id.iv_delete_password);
        iv_delete_password.setOnClickListener(this);
        et_password = findViewById(R.id.et_password);
        et_password.setOnFocusChangeListener(this);
        et_password.addTextChangedListener(this);
        et_password.setImeOptions(EditorInfo.IME_ACTION_DONE);
        et_password.setOnEditorActionListener(this);
        line_phone1 = findViewById(R.id.line_phone1);
        tv_error_tip = findViewById(R.id.tv_password_error_tip);
        vg_title = findViewById(R.id.vg_title);
        viewModel = ViewModelProviders.of(this).get(WechatLoginViewModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.clientId = loginWebUrl;
        refreshInputState();
        et_password.setFocusable(true);
        et_password.setFocusableInTouchMode(true);
        et_password.requestFocus();
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                confirmReset();
                break;

            case R.id.iv_back:
                finish();
                break;
            case R.id.iv_delete_password:
                // Clearing the text also fires afterTextChanged with length 0, which disables the
                // confirm button and hides the error tip.
                et_password.setText(null);
                v.setVisibility(View.GONE);
                break;
            case R.id.iv_password:
                if (passwordVisible) {
                    passwordVisible = false;
                    et_password.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    iv_password.setImageResource(R.drawable.account_login_password_hide);
                } else {
                    passwordVisible = true;
                    et_password.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    iv_password.setImageResource(R.drawable.account_login_password_show);
                }
                // Changing the input type can move the cursor, so it is put back at the length of
                // the trimmed text.
                String password = et_password.getText().toString().trim();
                et_password.setSelection(password.length());
                break;
        }
    }

    /**
     * Built lazily on the first focus gain and reused afterwards, so a new focus while the
     * animation is still running does not restart it.
     */
    public ObjectAnimator mAnimator2;

    public void onFocusChange(View view, boolean hasFocus) {
        // The underline's selected state follows focus; its enabled state is the error flag
        // managed in validatePassword and afterTextChanged.
        line_phone1.setSelected(hasFocus);
        if (hasFocus && !isFinishing()) {
            if (mAnimator2 == null) {
                // Grows the underline horizontally from 0 to full width over 300 ms.
                mAnimator2 = ObjectAnimator.ofFloat(line_phone1, "scaleX", 0f, 1f).setDuration(300);
            }
            if (!mAnimator2.isStarted()) {
                mAnimator2.start();
            }
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Enables the confirm button once the password has at least 8 characters
     * and validates it silently; otherwise disables the button and hides the
     * error tip.
     *
     * @param s the editable text which to check
     */
    public void afterTextChanged(Editable s) {
        if (s.length() >= 8) {
            btn_confirm.setEnabled(true);
            iv_delete_password.setVisibility(View.VISIBLE);
            // Validates silently, so a bad password shows no tip while typing and a good one
            // clears any tip left by an earlier confirm.
            validatePassword(et_password.getText().toString().trim(), false);
        } else {
            btn_confirm.setEnabled(false);
            iv_delete_password.setVisibility(View.GONE);
            // Re-enabling the underline clears the error look that a failed confirm may have left.
            line_phone1.setEnabled(true);
            tv_error_tip.setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Static accessor so the anonymous resetListener can pass the account into the login intent.
     */
    public static String getAccount(ResetPasswordsActivity resetPasswordsActivity) {
        return resetPasswordsActivity.resetAccount;
    }
}
