/*
 * Drives a password login and email registration screen. Intent extras set by createIntent are
 * read in onBeforSetContentView, and onCreate then builds the view through init. On simplified
 * Chinese one account field is shown; otherwise either a phone field with a country code or an
 * email field is shown. The confirm button, or the keyboard's done action, goes through
 * submitLogin to loginRequest or registerEmail, and the response callbacks branch on server codes.
 * Codes 60006 and 60007 are stored in lastErrorCode, which sendCaptcha later reads to pick the
 * captcha business type and the next screen.
 */
package com.zentaFen.feature.mine;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.feature.account.BaseLoginActivity;
import com.zentaFen.feature.account.ForgetPasswordActivity;
import com.zentaFen.feature.account.LoginWeakPwdConfirmDialog;
import com.zentaFen.feature.account.PhoneCode;
import com.zentaFen.feature.account.PhoneCodeInfo;
import com.zentaFen.feature.account.SendCaptchaActivity;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.model.Account;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.util.CookieUtils;
import com.zentaFen.view.EmailAutoCompleteTextView;
import com.zentaFen.view.PhoneEditText;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Acts as its own listener for focus, text, editor actions, clicks and the weak-password dialog,
 * so every registered input shares one set of callbacks that tell fields apart by identity.
 */
public class AccountLoginActivity extends BaseLoginActivity implements View.OnFocusChangeListener, TextWatcher, IProgressDialog, TextView.OnEditorActionListener, LoginWeakPwdConfirmDialog.ConfirmOnClickListener {

    public boolean isLoginMode;// true 登录，false注册
    /** fromWhere handed to SendCaptchaActivity: login_phone, login_email or register_email. */
    public String loginType;
    /**
     * Read from the intent, default true; chooses phone or email fields outside the Chinese layout
     * and decides whether loadPhoneCodes does anything.
     */
    public boolean isPhoneMode;
    public Activity activity;
    /**
     * Account sent to the server: the intent prefill at first, then overwritten by each submit
     * path with the formatted phone, the email or the Chinese-layout account text.
     */
    public String loginPhone;

    /**
     * Trimmed plaintext password kept so onContinue, onAgree, registerEmail and sendCaptcha can
     * encrypt and resend it without rereading the field.
     */
    public String loginPassword;

    public TextView titleView;
    public TextView subtitleView;

    /**
     * Server code remembered from a login or register response (60006 or 60007, else 0);
     * sendCaptcha uses it to choose bizType and the captcha intent, and onDestroy resets it.
     */
    public int lastErrorCode = 0;
    public TextView passwordSubtitleView;
    public ImageView deletePhoneImage;

    public View accountLayout;
    public EmailAutoCompleteTextView accountInput;
    public PhoneEditText phoneInput;

    public View cnAccountLayout;

    public EditText passwordInput;
    public TextView passwordErrorView;

    public ImageView deletePasswordImage;
    public TextView phoneCodeView;
    /**
     * Last view that gained or lost focus, set in onFocusChange; afterTextChanged uses it to
     * decide which delete icon follows the text length.
     */
    public EditText focusedInput;
    public ImageView backImage;
    public TextView forgetPasswordView;
    public TextView noPasswordView;
    public View passwordLayout;
    public TextView emailErrorView;
    public TextView phoneOrMailTip;
    public EmailAutoCompleteTextView emailInput;
    public View phoneLine;
    public View passwordLine;
    /**
     * Tracks whether the password is shown as plain text; onClick toggles it and onAlertDismiss
     * can force it to true.
     */
    public boolean passwordVisible;
    /**
     * Created on the first showAlert call and reused afterwards, so its dismiss listener is
     * attached only once.
     */
    public AlertDialog alertDialog;
    public TextView confirmButton;

    public ImageView showPasswordImage;

    public LoginWeakPwdConfirmDialog weakPwdDialog;

    public int passwordFailCount;
    /**
     * Built lazily on the first focus gain and then reused, so it stays bound to whichever
     * underline view it was created for.
     */
    public ObjectAnimator lineAnimator;

    /**
     * Packs the launch arguments under the extra keys this screen and its base read; isLogin false
     * selects registration and isPhone false selects email.
     */
    public static Intent createIntent(Context context, boolean isLogin, boolean isPhone, String loginPhone, String fromWhere, String url) {
        Intent intent = new Intent(context, AccountLoginActivity.class);
        intent.putExtra("isLogin", isLogin);
        intent.putExtra("is_phone", isPhone);
        intent.putExtra("login_phone", loginPhone);
        intent.putExtra("login_from_where", fromWhere);
        intent.putExtra("login_web_url", url);
        return intent;
    }

    /**
     * Binds every view and registers this activity as its listener, then sets visibility, titles
     * and focus from isLoginMode, isPhoneMode, loginPhone and the current language.
     */
    private void init() {
        this.activity = this;
        this.titleView = findViewById(R.id.titleTv);
        this.subtitleView = findViewById(R.id.subtitleTv);
        this.passwordSubtitleView = findViewById(R.id.passwordSubtitleTv);

        cnAccountLayout = findViewById(R.id.layout_account_cn);

        accountInput = findViewById(R.id.et_p_m);
        accountInput.setOnFocusChangeListener(this);
        accountInput.addTextChangedListener(this);
        accountInput.setOnEditorActionListener(this);

        this.accountLayout = findViewById(R.id.layout_account);
        this.passwordLayout = findViewById(R.id.layout_password);
        this.loadingView = findViewById(R.id.iv_loading);
        this.backImage = findViewById(R.id.iv_back);
        this.backImage.setOnClickListener(this);

        phoneOrMailTip = findViewById(R.id.tv_phone_or_m);

        phoneCodeView = findViewById(R.id.tv_phone_code);
        phoneCodeView.setOnClickListener(this);

        phoneInput = findViewById(R.id.et_phone);
        phoneInput.setOnFocusChangeListener(this);
        phoneInput.addTextChangedListener(this);
        phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneInput.setOnEditorActionListener(this);

        emailInput = findViewById(R.id.et_mail);
        emailInput.setOnFocusChangeListener(this);
        emailInput.addTextChangedListener(this);
        emailInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailInput.setOnEditorActionListener(this);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        passwordInput = findViewById(R.id.et_password);
        passwordInput.setOnFocusChangeListener(this);
        passwordInput.addTextChangedListener(this);
        passwordInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
        passwordInput.setOnEditorActionListener(this);

        deletePhoneImage = findViewById(R.id.iv_delete_phone);
        deletePasswordImage = findViewById(R.id.iv_delete_password);
        deletePhoneImage.setOnClickListener(this);
        deletePasswordImage.setOnClickListener(this);

        showPasswordImage = findViewById(R.id.iv_password);
        showPasswordImage.setOnClickListener(this);

        phoneLine = findViewById(R.id.line_phone);
        passwordLine = findViewById(R.id.line_phone1);
        emailErrorView = findViewById(R.id.tv_email_error_tip);
        passwordErrorView = findViewById(R.id.tv_password_error_tip);
        confirmButton = findViewById(R.id.btn_confirm);
        // Starts disabled; afterTextChanged enables it once the required fields hold text.
        confirmButton.setEnabled(false);
        confirmButton.setOnClickListener(this);
        noPasswordView = findViewById(R.id.tv_no_password);
        noPasswordView.setOnClickListener(this);
        forgetPasswordView = findViewById(R.id.tv_forget_password);

        forgetPasswordView.setOnClickListener(this);

        // Phone code loading starts before the layout branches below; in phone mode the result
        // later fills the code label and possibly the number through loadPhoneCodes.
        initLoginView();
        accountInput.setFocusable(true);
        accountInput.setFocusableInTouchMode(true);
        accountInput.requestFocus();
        accountInput.setImeOptions(EditorInfo.IME_ACTION_NEXT);
        // Non-Chinese languages use the split phone or email layout; the else branch shows only
        // the single Chinese account field.
        if (!LanguageUtils.isSimplifiedChinese()) {//非中文
            accountLayout.setVisibility(View.VISIBLE);
            cnAccountLayout.setVisibility(View.GONE);
            if (isPhoneMode) {
                phoneInput.setVisibility(View.VISIBLE);
                noPasswordView.setVisibility(View.VISIBLE);
                emailInput.setVisibility(View.GONE);
                phoneInput.setFocusable(true);
                phoneInput.setFocusableInTouchMode(true);
                phoneInput.requestFocus();
                // A prefilled account moves focus on to the password; in phone mode the number
                // itself is not copied here, since setPhoneCodeAndNumber fills it from saved
                // preferences.
                if (!TextUtils.isEmpty(loginPhone)) {
                    passwordInput.setFocusable(true);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                }
                titleView.setText(R.string.login_title_phone);
                phoneOrMailTip.setVisibility(View.GONE);
                phoneCodeView.setVisibility(View.VISIBLE);
            } else {
                phoneInput.setVisibility(View.GONE);
                noPasswordView.setVisibility(View.GONE);
                emailInput.setVisibility(View.VISIBLE);
                emailInput.setFocusable(true);
                emailInput.setFocusableInTouchMode(true);
                emailInput.requestFocus();
                if (!TextUtils.isEmpty(loginPhone)) {
                    emailInput.setText(loginPhone);
                    passwordInput.setFocusable(true);
                    passwordInput.setFocusableInTouchMode(true);
                    passwordInput.requestFocus();
                }
                titleView.setText(R.string.login_title_email);
                phoneOrMailTip.setText(R.string.login_des_email);
                phoneOrMailTip.setVisibility(View.VISIBLE);
                phoneCodeView.setVisibility(View.GONE);
            }
            if (isLoginMode) {
                accountLayout.setVisibility(View.VISIBLE);
                subtitleView.setVisibility(View.GONE);
                passwordSubtitleView.setVisibility(View.GONE);
            } else {
                titleView.setText(R.string.login_title_email_register);
                confirmButton.setText(R.string.register);
                accountLayout.setVisibility(View.GONE);
                forgetPasswordView.setVisibility(View.GONE);
                passwordErrorView.setText(R.string.login_by_subtitle_password);
                passwordErrorView.setVisibility(View.GONE);
                subtitleView.setVisibility(View.VISIBLE);
                passwordSubtitleView.setVisibility(View.VISIBLE);
            }
        } else {
            accountLayout.setVisibility(View.GONE);
            cnAccountLayout.setVisibility(View.VISIBLE);
            // Only email prefill is copied into the Chinese account field; in phone mode the field
            // is left for setPhoneCodeAndNumber.
            if (!isPhoneMode && !TextUtils.isEmpty(loginPhone)) {
                accountInput.setText(loginPhone);
                passwordInput.setFocusable(true);
                passwordInput.setFocusableInTouchMode(true);
                passwordInput.requestFocus();
            }
        }
    }

    /**
     * 登录页面初始化视图数据
     */
    private void initLoginView() {
        // Delegates to the base class's phone code loading; in phone mode the result arrives in
        // the loadPhoneCodes override.
        loadPhoneCodeInfo();
    }

    @Override
    public void dismissProgress() {
        hideProgressDialog();
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Shows the matching delete icon only while the focused field has text, and clears a
        // disabled underline state as soon as the account text changes.
        if (focusedInput == phoneInput || focusedInput == emailInput || focusedInput == accountInput) {
            if (s.length() > 0) {
                deletePhoneImage.setVisibility(View.VISIBLE);
            } else {
                deletePhoneImage.setVisibility(View.GONE);
            }
            phoneLine.setEnabled(true);
        } else if (focusedInput == passwordInput) {
            if (s.length() > 0) {
                deletePasswordImage.setVisibility(View.VISIBLE);

            } else {
                deletePasswordImage.setVisibility(View.GONE);
            }
        }
        // The Chinese layout needs both account and password text; returning early skips the login
        // and register rules below.
        if (cnAccountLayout.getVisibility() == View.VISIBLE) {
            confirmButton.setEnabled(!(accountInput.length() <= 0 || passwordInput.length() <= 0));
            emailErrorView.setVisibility(View.INVISIBLE);
            return;
        }
        if (isLoginMode) {
            // Because && binds tighter than ||, this enables the button when either the phone or
            // email has text and the password has text; an empty password always disables it.
            confirmButton.setEnabled(!(phoneInput.length() <= 0 && emailInput.length() <= 0 || passwordInput.length() <= 0));
            emailErrorView.setVisibility(View.INVISIBLE);
        } else {
            // Registration needs at least 8 password characters, the same minimum isPasswordValid
            // checks; typing also clears any shown password error.
            confirmButton.setEnabled(passwordInput.length() > 7);
            passwordErrorView.setVisibility(View.GONE);
            passwordLine.setEnabled(true);
            passwordSubtitleView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(
            CharSequence s, int start, int count, int after) {

    }

    /**
     * Called when the user chooses to continue from the weak-password dialog; it resends the
     * stored credentials with isSendPhone set to true.
     */
    @Override
    public void onContinue() {
        loginRequest(loginPhone, loginPassword, true);
    }

    public final boolean checkEmailFormat(String email) {
        String regEx = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        if (!email.matches(regEx)) {
            emailErrorView.setText(R.string.login_email_error);
            emailErrorView.setVisibility(View.VISIBLE);
            phoneLine.setEnabled(false);
            return false;
        } else {
            emailErrorView.setVisibility(View.INVISIBLE);
            phoneLine.setEnabled(true);
        }
        return true;
    }

    /**
     * The visible Chinese layout takes precedence over isPhoneMode, so on simplified Chinese the
     * single account field is always submitted.
     */
    public final void submitLogin() {
        if (cnAccountLayout.getVisibility() == View.VISIBLE) {
            submitEmailLogin();
        } else if (isPhoneMode) {
            submitPhoneLogin();
        } else {
            submitPasswordLogin();
        }

    }

    /**
     * Runs after the agreement dialog is accepted and repeats the login with the credentials
     * stored by the last submit.
     */
    @Override
    public void onAgree() {
        super.onAgree();
        loginWith(loginPhone, loginPassword);
    }

    /**
     * The Chinese account field may hold either a phone number or an email; text that does not
     * match the email pattern is sent to loginWith unchanged.
     */
    public final void submitEmailLogin() {
        loginPhone = accountInput.getText().toString().trim();
        loginPassword = passwordInput.getText().toString().trim();
        String regEx = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
        Pattern pattern = Pattern.compile(regEx);
        Matcher matcher = pattern.matcher(loginPhone);
        boolean isValid = matcher.matches();
        // For an email-shaped account, checkEmailFormat also hides the email error and re-enables
        // the underline before login.
        if (isValid && !checkEmailFormat(loginPhone)) {
            return;
        }
        loginWith(loginPhone, loginPassword);
    }

    @Override
    public void finish() {
        super.finish();
    }

    /**
     * In register mode the email is not read from a field; loginPhone still holds the intent value
     * because the account row is hidden.
     */
    public final void submitPasswordLogin() {
        loginPassword = passwordInput.getText().toString().trim();
        if (isLoginMode) {
            loginPhone = emailInput.getText().toString().trim();
            loginWith(loginPhone, loginPassword);
        } else {
            // A rejected password shows the error, disables the password underline and hides the
            // rule subtitle, and no request is sent.
            boolean isValid = isPasswordValid(this.loginPassword);
            if (isValid) {
                registerEmail(loginPhone);
            } else {
                passwordErrorView.setVisibility(View.VISIBLE);
                passwordLine.setEnabled(false);
                passwordSubtitleView.setVisibility(View.GONE);
            }
        }

    }

    public final void submitPhoneLogin() {
        // Combines the selected country code with the number through the phone_format string, so
        // phoneCode must already be set by loadPhoneCodes or setSelectedPhoneCode.
        loginPhone = getString(R.string.phone_format, phoneCode.getCode(), phoneInput.getPhone());
        loginPassword = passwordInput.getText().toString().trim();
        loginWith(loginPhone, loginPassword);
    }

    /**
     * A new listener is built per request so the captured url belongs to that request; onRequest
     * shows the loading view and onStatusCode hides it.
     */
    public NetResponseListener2<Response<Account>> createLoginListener() {
        return new NetResponseListener2<Response<Account>>() {
            public HttpUrl url;

            @Override
            public void onStatusCode(int statusCode) {
                hideLoadingView();
            }

            @Override
            public void onRequest(Request request, int retryTimes) {
                showLoadingView();
                // Saved so that cookies from the login result can be synced for the same URL the
                // request went to.
                this.url = request.url();
            }

            @Override
            public void onSuccess(Response<Account> response) {
                Account account = null;
                int code = response.getCode();
                // Code 201 shows the server message under the password, 203 opens the
                // weak-password dialog, 60001 asks for agreement, 60006 and 60007 start the
                // security check, and -2 shows an account error.
                if (code == 201) {//密码错误
                    passwordErrorView.setText(response.getMessage());
                    passwordErrorView.setVisibility(View.VISIBLE);
                    passwordLine.setEnabled(false);
                } else if (code == 203) {
                    String reason = response.getMessage();
                    showWeakPasswordDialog(reason);
                } else if (code == 60001) {//需要同意协议
                    showAgreementDialog();
                } else if (code == 60006) {
                    lastErrorCode = code;
                    showRegisterMessage(loginPhone);
                } else if (code == 60007) {
                    lastErrorCode = code;
                    showRegisterMessage(loginPhone);
                } else if (code == -2) {
                    // An empty server message falls back to the local account_login_no text.
                    if (TextUtils.isEmpty(response.getMessage())) {
                        emailErrorView.setText(R.string.account_login_no);
                    } else {
                        emailErrorView.setText(response.getMessage());
                    }
                    emailErrorView.setVisibility(View.VISIBLE);
                    phoneLine.setEnabled(false);
                } else {
                    account = response.getData();
                    // Any other non-zero code, or a zero code with no account, is reported through
                    // onError as a toast.
                    if (response.getCode() != 0 || account == null) {
                        onError(response.getMessage(), null);
                        return;
                    }
                    // 从login返回的数据更新Cookie
                    CookieUtils.syncCookiesForAccount(this.url, account);
                    onLoginSuccess(account);
                }
            }

            @Override
            public void onError(String message, Throwable throwable) {
                ToastUtils.showShort(message);
            }
        };
    }

    /**
     * 用户名 密码登录
     *
     * @param user
     * @param password
     */
    public final void loginWith(String user, String password) {
        // Plain user login path; isSendPhone is false here and only onContinue sends true.
        loginRequest(user, password, false);
    }

    /**
     * Nothing is sent when checkNetwork fails; the parameters shadow the fields of the same name,
     * so the values passed in are the ones encrypted and sent.
     */
    public final void loginRequest(String loginPhone, String loginPassword, boolean isSendPhone) {
        if (checkNetwork()) {
            String encodePassword = encryptPassword(loginPassword);
            NetServerApi.getInstance().loginByAccountEncrypt(loginPhone, encodePassword, loginWebUrl, createLoginListener(), isSendPhone);
        }
    }


    public final void registerEmail(String email) {
        // The password comes from the loginPassword field, not from a parameter, so
        // submitPasswordLogin must set it first.
        NetServerApi.getInstance().registerByEmail(email, encryptPassword(loginPassword), loginWebUrl,
                new NetResponseListener2<Response<JsonElement>>() {

                    @Override
                    public void onStatusCode(int statusCode) {
                        hideLoadingView();
                    }

                    @Override
                    public void onRequest(Request request, int retryTimes) {
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(Response<JsonElement> response) {
                        if (response != null) {
                            // An unregistered email (60006) switches loginType to register_email,
                            // which SendCaptchaActivity receives, and starts the security check.
                            if (response.getCode() == 60006) {
                                lastErrorCode = response.getCode();
                                loginType = "register_email";
                                showRegisterMessage(email);
                            }
                            // Any non-empty server message is toasted too, including after the
                            // 60006 branch.
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                ToastUtils.showShort(response.getMessage());
                            }
                        }
                    }

                    @Override
                    public void onError(String message, Throwable throwable) {
                        ToastUtils.showShort(message);
                    }
                });
    }

    @Override
    public void setSelectedPhoneCode(int which, PhoneCode phoneCode) {
        super.setSelectedPhoneCode(which, phoneCode);
        phoneCodeView.setText(getString(R.string.phone_code, phoneCode.getCode()));
    }

    /**
     * After more than two failures (3 or more) the password switches to visible text once; an
     * already visible password is left alone.
     */
    public final void onAlertDismiss(DialogInterface dialog) {
        //失败次数超过2次且密码未显示时，切换为明文显示
        if (passwordFailCount > 2 && !passwordVisible) {
            passwordVisible = true;
            passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            showPasswordImage.setBackgroundResource(R.drawable.account_login_password_show);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 666 is the request code used when opening ForgetPasswordActivity. On its RESULT_CODE_FORGET_PASSWORD result, the
        // returned phone data is passed up with RESULT_OK. The page finishes even when data is
        // null; in that case no result is set.
        if (resultCode == ForgetPasswordActivity.RESULT_CODE_FORGET_PASSWORD && requestCode == 666) {// 忘记登录密码返回，到登录页面
            if (data != null) {
                String loginPhoneCode = data.getStringExtra("login_phone_code");
                String phone = data.getStringExtra("login_phone");
                PhoneCode selectPhoneCode = (PhoneCode) data.getSerializableExtra("forget_password_phone");
                Intent intent = new Intent();
                intent.putExtra("login_phone_code", loginPhoneCode);
                intent.putExtra("login_phone", phone);
                intent.putExtra("forget_password_phone", selectPhoneCode);
                setResult(RESULT_OK, intent);
            }
            finish();
        }

    }

    /**
     * Reads the mode flags and prefill from the intent; both flags default to true, which means
     * phone login.
     */
    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        isLoginMode = intent.getBooleanExtra("isLogin", true);
        isPhoneMode = intent.getBooleanExtra("is_phone", true);
        loginPhone = intent.getStringExtra("login_phone");

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_confirm:
                submitLogin();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_forget_password:
                // The same request code 666 is matched in onActivityResult to pass the
                // forget-password result back up.
                Intent intent = isPhoneMode ? ForgetPasswordActivity.newIntent(activity, true) : ForgetPasswordActivity.newIntent(activity, false);
                ActivityUtils.getActivity(activity).startActivityForResult(intent, 666);
                break;
            case R.id.tv_phone_code:
                showPhoneCodePicker();
                break;
            case R.id.iv_password:
                // Switching the input type moves the cursor, so it is put back at the end of the
                // trimmed text afterwards.
                if (passwordVisible) {
                    passwordVisible = false;
                    passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                    showPasswordImage.setImageResource(R.drawable.account_login_password_hide);
                } else {
                    passwordVisible = true;
                    passwordInput.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    showPasswordImage.setImageResource(R.drawable.account_login_password_show);
                }
                String userInput = passwordInput.getText().toString().trim();
                passwordInput.setSelection(userInput.length());
                break;
            case R.id.iv_delete_phone:
                // One delete icon serves all three account fields, so all of them are cleared
                // along with the email error.
                accountInput.setText((String) null);
                phoneInput.setText((String) null);
                emailInput.setText((String) null);
                v.setVisibility(View.GONE);
                emailErrorView.setVisibility(View.INVISIBLE);
                phoneLine.setEnabled(true);
                break;
            case R.id.iv_delete_password:
                passwordInput.setText((String) null);
                v.setVisibility(View.GONE);
                passwordErrorView.setVisibility(View.GONE);
                passwordLine.setEnabled(true);
                break;

            // Leaves this screen without logging in.
            case R.id.tv_no_password:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        // Depends on isPhoneMode having been read from the intent already; registerEmail may later
        // change it to register_email.
        loginType=isPhoneMode?"login_phone":"login_email";
        init();
    }

    @Override
    public void onDestroy() {
        // Clears the remembered server code when the screen is destroyed.
        lastErrorCode = 0;
        super.onDestroy();
    }

    /**
     * Returning false lets the system also handle the action, so NEXT still moves focus after the
     * password is made focusable, and DONE submits.
     */
    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_NEXT) {
            passwordInput.setFocusable(true);
        } else if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
        }
        return false;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Every view that registers this listener is an input field, so the cast holds; the field
        // is updated for both focus gain and loss.
        focusedInput = (EditText) v;
        // The phone and Chinese account fields drive phoneLine; any other registered field, the
        // password included, drives passwordLine.
        if (phoneInput == focusedInput || accountInput == focusedInput) {
            phoneLine.setSelected(hasFocus);

            if (!isFinishing()) {
                if (hasFocus) {
                    if (lineAnimator == null) {
                        // Scales the underline from 0 to 1 horizontally over 300 ms; the isStarted
                        // check keeps a running animation from restarting.
                        lineAnimator = ObjectAnimator.ofFloat(phoneLine, "scaleX", 0, 1).setDuration(300);
                    }
                    if (!lineAnimator.isStarted()) {
                        lineAnimator.start();
                    }
                } else {
                    // Validation runs only when the Chinese account field loses focus, and only
                    // email-shaped text is checked, so phone numbers raise no error.
                    if (cnAccountLayout.getVisibility() == View.VISIBLE) {
                        loginPhone = accountInput.getText().toString().trim();
                        String regEx = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";
                        Pattern pattern = Pattern.compile(regEx);
                        Matcher matcher = pattern.matcher(loginPhone);
                        boolean isValid = matcher.matches();
                        if (isValid) {
                            checkEmailFormat(loginPhone);
                        }
                    }
                }
            }
        } else {
            passwordLine.setSelected(hasFocus);
            if (!isFinishing()) {
                if (hasFocus) {
                    if (lineAnimator == null) {
                        lineAnimator = ObjectAnimator.ofFloat(passwordLine, "scaleX", 0, 1).setDuration(300);
                    }
                    if (!lineAnimator.isStarted()) {
                        lineAnimator.start();
                    }
                }

            }

        }

    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void sendCaptcha(final String og, final String orderId, final String nickName) {
        String bizType = "40";
        if (lastErrorCode == 60006) {
            bizType = "21";
        } else if (lastErrorCode == 60007) {
            bizType = "42";
        }
        requestCaptcha(og, orderId, nickName, bizType, new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onStatusCode(int statusCode) {
                // Each callback returns early once the activity is destroyed, since the response
                // can arrive after the screen is gone.
                if (isDestroyed()) return;
                hideLoadingView();
            }

            @Override
            public void onRequest(Request request, int retryTimes) {
                if (isDestroyed()) return;
                showLoadingView();
            }

            @Override
            public void onSuccess(Response<JsonElement> response) {
                if (isDestroyed()) return;
                if (response.getCode() == 60001) {//需要同意协议
                    showAgreementDialog();
                    return;
                }
                if (response.getCode() != 0) {
                    onError(response.getMessage(), null);
                    return;
                }
                // Defaults to 60 and is replaced by the server's mintime; a missing key or
                // non-numeric value throws, is caught, and keeps 60.
                long mintime = 60;
                try {
                    JsonElement data = response.getData();
                    if (data != null && data.isJsonObject()) {
                        JsonObject jobj = data.getAsJsonObject();
                        mintime = jobj.get("mintime").getAsLong();
                    }
                } catch (Exception e) {
                }
                // 60006 opens the login-intent screen and 60007 the bind screen, both with the
                // encrypted password; any other case opens the plain captcha screen without it.
                if (lastErrorCode == 60006) {
                    startActivity(SendCaptchaActivity.newLoginIntent(loginType,
                            AccountLoginActivity.this,
                            loginWebUrl,
                            phoneCode,
                            nickName,
                            encryptPassword(loginPassword),
                            mintime,
                            orderId,
                            og));
                } else if (lastErrorCode == 60007) {
                    startActivity(SendCaptchaActivity.newBindIntent(loginType,
                            AccountLoginActivity.this,
                            loginWebUrl,
                            phoneCode,
                            nickName,
                            encryptPassword(loginPassword),
                            mintime,
                            orderId,
                            og));
                } else {
                    startActivity(SendCaptchaActivity.newLoginCaptchaIntent(loginType,
                            AccountLoginActivity.this,
                            loginWebUrl,
                            phoneCode,
                            nickName,
                            mintime,
                            orderId,
                            og));
                }
                // This screen finishes once the captcha screen is started, so going back does not
                // return here.
                finish();
            }

            @Override
            public void onError(String message, Throwable throwable) {
                if (isDestroyed()) return;
                ToastUtils.showShort(message);
            }
        });
    }

    /**
     * The account is not registered (60006) or not bound (60007): the security check runs and
     * sendCaptcha then opens the matching captcha screen for it.
     */
    public final void showRegisterMessage(String account) {
        verifySecurity(account);
    }

    /**
     * The code label is always updated; the number goes into the Chinese account field or the
     * phone field depending on language, and only when it is non-empty.
     */
    public final void setPhoneCodeAndNumber(String phoneCode, String number) {
        phoneCodeView.setText(getString(R.string.phone_code, phoneCode));
        if (!TextUtils.isEmpty(number)) {
            if (LanguageUtils.isSimplifiedChinese()) {
                accountInput.setText(number);
                accountInput.setSelection(number.length());
            } else {
                phoneInput.setText(number);
                phoneInput.setSelection(number.length());
                phoneInput.setSelection(number.length());
            }

            // Set directly because the text is set without the field having focus.
            deletePhoneImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns false without showing anything while the activity is finishing; otherwise the
     * message is replaced on the shared dialog and true is returned.
     */
    public final boolean showAlert(String message) {
        if (activity != null && !activity.isFinishing()) {
            if (alertDialog == null) {
                alertDialog = new AlertDialog(activity);
                alertDialog.setTitle(null);
                alertDialog.setPositiveButton(getString(R.string.common_confirm), null)
                        .setNegativeButton(null, null)
                        .setOnDismissListener(dialog -> onAlertDismiss(dialog));
            }
            // Message padding is 6 dp left and right and 30 dp top and bottom, with 16 as the text
            // size and the textColor_28 color.
            int horizontal = SizeUtils.dp2px(6.0F);
            int vertical = SizeUtils.dp2px(30.0F);
            int mTitleColor = ContextCompat.getColor(Utils.getContext(), R.color.textColor_28);
            alertDialog.setMessageFull(message, Gravity.CENTER, 16, mTitleColor,
                    new Rect(horizontal, vertical, horizontal, vertical));

            // Reusing one dialog means a second alert only updates the message instead of stacking
            // another window.
            if (!alertDialog.isShowing()) {
                alertDialog.show();
            }
            return true;
        }
        return false;
    }

    /**
     * A new dialog is created each time; this activity is its listener, so continuing calls
     * onContinue and changing the password calls onChangePassword.
     */
    public void showWeakPasswordDialog(String reason) {
        weakPwdDialog = new LoginWeakPwdConfirmDialog(this, reason);
        weakPwdDialog.setOnConfirmClickListener(this);
        weakPwdDialog.show();
    }

    /**
     * Requires at least 8 non-whitespace characters with at least one letter and one digit; for
     * example abc12345 passes, 12345678 fails for lacking a letter, and abc 1234 fails on the
     * space.
     */
    public final boolean isPasswordValid(String password) {
        String regex = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d\\S]{8,}$";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(password);
        return matcher.matches();
    }

    @Override
    public void showProgress(String message) {
        showProgressDialog(message);
    }


    /**
     * Reuses the forget-password click handler, which starts ForgetPasswordActivity with request
     * code 666.
     */
    @Override
    public void onChangePassword() {
        // 触发找回密码流程
        forgetPasswordView.callOnClick();

    }

    @Override
    public void loadPhoneCodes(PhoneCodeInfo phoneCodeInfo) {
        // Email mode returns before the base call, so the base class's handling of the codes is
        // skipped as well.
        if (!isPhoneMode) {
            return;
        }
        if (phoneCodeInfo != null) {
            // The saved value is split at the first dash into code and number; for example
            // 44-7700900123 gives code 44 and number 7700900123, while a value without a dash
            // falls back to the default prefix and no number.
            String oldPhone = SPUtils.getString("login_phone", null);
            String code = null;
            String phoneNumber = null;
            if (!TextUtils.isEmpty(oldPhone)) {
                String[] phones = oldPhone.split("-", 2);
                if (phones.length > 1) {
                    code = phones[0];
                    phoneNumber = phones[1];
                } else {
                    code = getPhoneCodePrefix();
                }
            } else {
                code = getPhoneCodePrefix();
            }
            // Looks up the code in the loaded map; an unknown code leaves phoneCode null and the
            // views unchanged.
            phoneCode = phoneCodeInfo.getPhoneCodes().get(code);
            if (phoneCode != null) {
                String finalPhoneNumber = phoneNumber;
                String finalCode = code;
                // Final copies are needed for the lambda, and runOnUiThread ensures the views are
                // only touched on the main thread.
                runOnUiThread(() -> setPhoneCodeAndNumber(finalCode, finalPhoneNumber));
            }
        }
        super.loadPhoneCodes(phoneCodeInfo);
    }
}
