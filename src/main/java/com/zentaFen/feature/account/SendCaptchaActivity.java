/*
 * Drives a verification-code screen for a phone number or an e-mail address. onBeforSetContentView
 * fills phone, password, captcha type, countdown and security tokens from the launching intent,
 * and init then shows either the phone layout (CaptchaLayout boxes) or the e-mail layout, chosen
 * by fromWhere. A finished code or the confirm button is sent to one NetServerApi call, chosen by
 * fromWhere and captchaType, and the reply goes to loginListener or resetListener. Resend clicks
 * go through requestCaptcha to verifySecurity; the overridden sendCaptcha sends the request and,
 * on success, restarts the countdown. Each countdown start also saves a CaptchaHistory record.
 */
package com.zentaFen.feature.account;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.R;
import com.zentaFen.model.Account;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.tool.CaptChaTimer;
import com.zentaFen.util.CookieUtils;
import com.zentaFen.view.CaptchaLayout;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import okhttp3.HttpUrl;
import okhttp3.Request;

public class SendCaptchaActivity extends BaseLoginActivity implements CaptchaLayout.OnInputListener, View.OnFocusChangeListener, TextWatcher {

    /**
     * Intent extra keys: newIntent writes them and onBeforSetContentView reads them back, so both
     * sides must use these same constants.
     */
    public static final String EXTRA_CAPTCHA_TYPE = "send_captcha_type";
    public static final String EXTRA_CAPTCHA_COUNTDOWN = "send_captcha_countdown";

    /**
     * Captcha type codes are sent to the server and also pick the verification call;
     * onInputComplete routes any type other than 40, 41 or 42, including 21, to the type-30 reset
     * check.
     */
    public static final String CAPTCHA_TYPE_21 = "21";
    public static final String CAPTCHA_TYPE_40 = "40";  // 发送手机号登录验证码
    public static final String CAPTCHA_TYPE_30 = "30";  // 发送重置密码验证码
    public static final String CAPTCHA_TYPE_41 = "41";  // 发送微信绑定手机号验证码
    public static final String CAPTCHA_TYPE_42 = "42";  // 发送账号绑定手机号验证码

    /**
     * The phone number or e-mail address being verified; the e-mail layout shows it unchanged, and
     * the phone tip shows it through formatPhoneNumber.
     */
    public String phone;
    public String password;
    public String captchaType;
    public String securitySessionId;
    public String securityRiskToken;
    /**
     * The wait before a resend is allowed. It starts at 60, is replaced by a positive intent
     * value, and is replaced again by the server's mintime after a successful send.
     */
    public long countdown = 60L;

    public View phoneLayout;
    public TextView sendButton;
    public TextView tipText;
    public TextView errorText;
    public CaptchaLayout captchaLayout;

    /**
     * Built lazily by showReminderDialog and then reused; onClick compares the clicked view with
     * its two buttons.
     */
    public AlertDialog reminderDialog;

    public CaptChaTimer timer;

    /**
     * Set once at creation and compared by finishIfStale; being final, it is never reset while the
     * activity lives.
     */
    public final long startTime = DateUtils.now();

    /**
     * Filled from check_token in a successful reset check and handed to ResetPasswordsActivity; a
     * reply without that key leaves the earlier value, which is null the first time.
     */
    public String checkToken;

    /**
     * Parsed from the login_wx_info JSON and null when that extra is absent, so sendCaptcha checks
     * it for null before reading access_info_openid.
     */
    public ArrayMap<String, String> extraInfo;

    // E-Mail
    public View emailLayout;
    public TextView emailSendText;
    public TextView emailErrorText;
    public TextView confirmButton;
    public EditText focusedEditText;
    public EditText passwordEditText;

    /**
     * Password-login flow: keeps the password and uses type 21.
     */
    public static Intent newLoginIntent(String fromWhere, Context context, String loginWebUrl, PhoneCode phoneCode,
                                        @NonNull String phone, @NonNull String password, long countdown, String securitySessionId, String securityRiskToken) {

        return newIntent(fromWhere, context, loginWebUrl, phoneCode, phone, password, CAPTCHA_TYPE_21, countdown, securitySessionId, securityRiskToken);
    }

    /**
     * Adds the wx info JSON, which onBeforSetContentView parses into extraInfo; the password is
     * empty because this flow only binds the phone.
     */
    public static Intent newWxBindIntent(String fromWhere, Context context, String loginWebUrl,PhoneCode phoneCode,
                                         @NonNull String phone, long countdown, String wxInfo, String securitySessionId, String securityRiskToken) {

        return newIntent(fromWhere, context, loginWebUrl, phoneCode, phone, "", CAPTCHA_TYPE_41, countdown, securitySessionId, securityRiskToken)
                .putExtra("login_wx_info", wxInfo);
    }

    /**
     * Account-binding flow: keeps the password and uses type 42.
     */
    public static Intent newBindIntent(String fromWhere, Context context, String loginWebUrl,PhoneCode phoneCode,
                                       @NonNull String phone, @NonNull String password, long countdown, String securitySessionId, String securityRiskToken) {

        return newIntent(fromWhere, context, loginWebUrl, phoneCode, phone, password, CAPTCHA_TYPE_42, countdown, securitySessionId, securityRiskToken);
    }

    /**
     * Reset-password flow with an empty password and type 30.
     */
    public static Intent newResetPasswordIntent(String fromWhere, Context context, String loginWebUrl, PhoneCode phoneCode,
                                                @NonNull String phone, long countdown, String securitySessionId, String securityRiskToken) {

        return newIntent(fromWhere, context, loginWebUrl, phoneCode, phone, "", CAPTCHA_TYPE_30, countdown, securitySessionId, securityRiskToken);
    }

    /**
     * Code-login flow with an empty password and type 40.
     */
    public static Intent newLoginCaptchaIntent(String fromWhere, Context context, String loginWebUrl, PhoneCode phoneCode,
                                               @NonNull String phone, long countdown, String securitySessionId, String securityRiskToken) {

        return newIntent(fromWhere, context, loginWebUrl, phoneCode, phone, "", CAPTCHA_TYPE_40, countdown, securitySessionId, securityRiskToken);
    }

    /**
     * Shared builder: login_web_url and login_from_where are written only when non-empty, while
     * every other extra is always written, even when its value is null.
     */
    public static Intent newIntent(String fromWhere, Context context, String loginWebUrl, PhoneCode phoneCode,
                                      @NonNull String phone, @NonNull String password, String captchaType,
                                      long countdown, String securitySessionId, String securityRiskToken) {

        Intent intent = new Intent(context, SendCaptchaActivity.class);

        if (!TextUtils.isEmpty(loginWebUrl)) {
            intent.putExtra("login_web_url", loginWebUrl);
        }

        if (!TextUtils.isEmpty(fromWhere)) {
            intent.putExtra("login_from_where", fromWhere);
        }

        intent.putExtra("login_phone", phone);
        intent.putExtra("login_password", password);
        intent.putExtra("login_phone_code", phoneCode);
        intent.putExtra(EXTRA_CAPTCHA_TYPE, captchaType);
        intent.putExtra(EXTRA_CAPTCHA_COUNTDOWN, countdown);
        intent.putExtra("security_session_id", securitySessionId);
        intent.putExtra("security_risk_token", securityRiskToken);

        return intent;
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();

        Intent intent = getIntent();
        this.phone = intent.getStringExtra("login_phone"); //12345678901 或 86-12345678901
        this.password = intent.getStringExtra("login_password");
        this.captchaType = intent.getStringExtra(EXTRA_CAPTCHA_TYPE);
        this.securitySessionId = intent.getStringExtra("security_session_id");
        this.securityRiskToken = intent.getStringExtra("security_risk_token");

        // A missing extra falls back to the field's 60, and zero or negative values are ignored,
        // e.g. an extra of 0 keeps 60 while 90 replaces it.
        long countdown = intent.getLongExtra(EXTRA_CAPTCHA_COUNTDOWN, this.countdown);
        if (countdown > 0) {
            this.countdown = countdown;
        }

        if (intent.hasExtra("login_wx_info")) {
            String wxInfo = intent.getStringExtra("login_wx_info");
            // Gson turns the JSON object into a string map; malformed JSON makes Gson throw here,
            // during activity setup.
            extraInfo = new Gson().fromJson(wxInfo, new TypeToken<ArrayMap<String, String>>(){}.getType());
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_send_captcha_new);

    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();

        // init looks up views, so it can only run after the layout has been set.
        init();
    }

    @Override
    public void onToolbarCreated(Toolbar toolbar) {
        super.onToolbarCreated(toolbar);

        // Each step is null-checked because the custom toolbar helper or its title view may be
        // absent.
        if (appBarHelper != null && appBarHelper.getCustomToolBarHelper() != null
                && appBarHelper.getCustomToolBarHelper().titleView != null) {
            appBarHelper.getCustomToolBarHelper().titleView.setTypeface(Typeface.DEFAULT_BOLD);
        }
    }

    @Override
    public boolean onCreateCommonAppBar() {
        return true;
    }

    private void init() {
        phoneLayout = findViewById(R.id.layoutPhone);

        sendButton = findViewById(R.id.tv_send);
        // The activity handles clicks itself; onClick tells the send button apart from the
        // reminder dialog buttons.
        sendButton.setOnClickListener(this);

        tipText = findViewById(R.id.tv_tip);
        // The tip shows the formatted number, e.g. 86-12345678901 appears as +86 123 4567 8901.
        tipText.setText(getString(R.string.captcha_to,
                formatPhoneNumber(phone, ' ')));

        errorText = findViewById(R.id.tv_error);

        captchaLayout = findViewById(R.id.CaptchaLayout);
        captchaLayout.setOnInputListener(this);

        // E-Mail
        emailLayout = findViewById(R.id.layoutEMail);

        /*注册获取验证码时 邮箱验证码页使用注册标题*/
        TextView titleEmailTV = findViewById(R.id.titleEMail);
        // The same screen serves several e-mail flows, so the title depends on fromWhere.
        if ("register_email".equals(fromWhere)) {
            titleEmailTV.setText(R.string.captcha_input_eMail_register);
        } else {
            titleEmailTV.setText(R.string.captcha_input_eMail);
        }

        TextView emailTip = findViewById(R.id.titleEMailTip);

        TextView tvEMail = findViewById(R.id.tvEMail);
        tvEMail.setText(phone);

        emailSendText = findViewById(R.id.tvEMailSend);
        // Clearing the field first fires afterTextChanged, which disables confirm and hides any
        // old error before a new code is requested.
        emailSendText.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                passwordEditText.setText("");
                requestCaptcha(phone);
            }
        });

        emailErrorText = findViewById(R.id.tv_error_eMail);
        confirmButton = findViewById(R.id.btn_confirm);
        // Stays disabled until afterTextChanged sees more than three characters.
        confirmButton.setEnabled(false);

        /*忘记密码获取验证码时 邮箱验证码页按钮使用验证文案*/
        if ("forget_password_email".equals(fromWhere)) {
            confirmButton.setText(R.string.verify);
        } else {
            confirmButton.setText(R.string.verify_login);
        }
        confirmButton.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                String emailCode = passwordEditText.getText().toString().trim();

                // fromWhere is checked before captchaType, so forget-password e-mail always goes
                // to the type-30 reset check; type 21 logs in with the e-mail code, and every
                // other type uses checkAccountLogin with type 42.
                if ("forget_password_email".equals(fromWhere)) {
                    NetServerApi.getInstance().checkVerificationCode(phone, emailCode, CAPTCHA_TYPE_30, resetListener);
                } else if (CAPTCHA_TYPE_21.equals(captchaType)){
                    NetServerApi.getInstance().loginByActiveEmail(phone, password, emailCode, CAPTCHA_TYPE_21, loginWebUrl, loginListener);
                } else {

                    NetServerApi.getInstance().checkAccountLogin(phone, password, emailCode, CAPTCHA_TYPE_42, loginWebUrl, loginListener);
                }
            }
        });

        TextView phoneText = findViewById(R.id.tv_phone);
        phoneText.setText(R.string.logout_query_go_m_p_code);

        passwordEditText = findViewById(R.id.et_password);
        passwordEditText.setHint(R.string.captcha_input_eMail_code);
        // The password field is reused for the numeric e-mail code, so its input is numeric and
        // its password helpers are hidden below.
        passwordEditText.setInputType(InputType.TYPE_CLASS_NUMBER);
        passwordEditText.addTextChangedListener(this);

        ImageView deletePassword = findViewById(R.id.iv_delete_password);
        deletePassword.setVisibility(View.GONE);

        ImageView showPassword = findViewById(R.id.iv_password);
        showPassword.setVisibility(View.GONE);

        // These three fromWhere values select the e-mail UI here, in the timer callbacks and in
        // loginListener, so all those checks must change together.
        if ("login_email".equals(fromWhere) || "forget_password_email".equals(fromWhere) || "register_email".equals(fromWhere)) {
            emailLayout.setVisibility(View.VISIBLE);
            phoneLayout.setVisibility(View.GONE);
        } else {
            emailLayout.setVisibility(View.GONE);
            phoneLayout.setVisibility(View.VISIBLE);
        }


        //发送成功也是在这里调用的
        startCountdown(countdown);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable editable) {
        // For example, three digits keep confirm disabled and four enable it; any edit also hides
        // the previous e-mail error.
        confirmButton.setEnabled(passwordEditText.length() > 3);
        emailErrorText.setVisibility(android.view.View.INVISIBLE);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Checked on return to the foreground so a screen left open too long closes instead of
        // accepting an old code.
        finishIfStale();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Posted on a view, so the check runs on the main thread one second (1000 ms) after
        // pausing, and the screen can close while it is in the background.
        captchaLayout.postDelayed(this::finishIfStale, 1000);
    }

    // 页面停留过久时关闭
    public final void finishIfStale() {
        long current = DateUtils.now();
        // The limit is 3000 * 1000 = 3,000,000 in the units of DateUtils.now(); once more has
        // passed since startTime, the activity finishes.
        if ((current - startTime) > 3000 * 1000) {
            finish();
        }
    }

    @Override
    public void onClick(View v) {

        if (v.getId() == R.id.tv_send) {
            // Empties the boxes before resending so the new code is typed from the start.
            captchaLayout.clearInput();
            requestCaptcha(phone);

        } else if (reminderDialog != null) {
            if (v == reminderDialog.getPositiveButton()) {
                reminderDialog.dismiss();
                super.onBackPressed();

            } else if (v == reminderDialog.getNegativeButton()) {
                reminderDialog.dismiss();

                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    focusedView.postDelayed(() -> KeyboardUtil.showKeyboard(focusedView), 200);
                }
            }
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        focusedEditText = (EditText) v;
    }

    @Override
    public boolean isTouchOutside(View view, MotionEvent event) {
        return false;
    }

    @Override
    public void onInputComplete(String str) {
        // Called by CaptchaLayout with the entered code: type 40 logs in by code, 41 registers
        // with extraInfo, and 42 checks account binding; every other type, including 21 and 30,
        // runs the type-30 check, answered in resetListener.
        if (CAPTCHA_TYPE_40.equals(captchaType) ) { // 手机验证码登录
            NetServerApi.getInstance().loginByMobileCode(phone, str, loginWebUrl, loginListener);

        } else if (CAPTCHA_TYPE_41.equals(captchaType)) {    // 微信绑定手机号验证码
            NetServerApi.getInstance().registerByWeixin(phone, str, CAPTCHA_TYPE_41, loginWebUrl, extraInfo, loginListener);

        } else if (CAPTCHA_TYPE_42.equals(captchaType)) {    // 账号绑定手机号验证码
            NetServerApi.getInstance().checkAccountLogin(phone, password, str, CAPTCHA_TYPE_42, loginWebUrl, loginListener);

        } else {    // 重置密码
            NetServerApi.getInstance().checkVerificationCode(phone, str, CAPTCHA_TYPE_30, resetListener);
        }
    }

    @Override
    public void onInputChanged(Editable[] editables, boolean isEmpty) {
        // Any edit hides the error left by a rejected code.
        errorText.setVisibility(View.INVISIBLE);
    }

    private void requestCaptcha(String mobile) {
        // Without a network nothing is sent and the countdown is not restarted.
        if (!checkNetwork()) {
            return;
        }

        verifySecurity(mobile);

    }

    @Override
    public void sendCaptcha(String mobilePhone, String sessionId, String riskToken) {
        NetResponseListener2<Response<JsonElement>> listener = new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onSuccess(Response<JsonElement> response) {
                // Codes 50000 and 50001 show the message and also close the screen; any other
                // nonzero code only shows the message and leaves the countdown stopped where it
                // is.
                if(response.getCode() == 50000 || response.getCode() == 50001) {
                    onError(response.getMessage(), null);
                    finish(); // 发送 finish 退出
                    return;
                }

                if (response.getCode() != 0) {
                    onError(response.getMessage(), null);
                    return;
                }

                try {
                    JsonElement data = response.getData();
                    if (data != null && data.isJsonObject()) {
                        JsonObject jsonData = data.getAsJsonObject();
                        // mintime replaces countdown for this send and later ones; if the key is
                        // missing, get returns null, the resulting exception is caught, and the
                        // previous value is kept.
                        long newCountdown = jsonData.get("mintime").getAsLong();
                        countdown = newCountdown;
                    }

                } catch(Exception e) {
                    // do nothing
                }

                View focusedView = getCurrentFocus();
                if (focusedView != null) {
                    KeyboardUtil.showKeyboard(focusedView);
                }

                startCountdown(countdown);  // countdown 原值或最新值
            }

            @Override
            public void onError(String message, Throwable t) {
                ToastUtils.showShort(message);
            }
        };

        // Type 41 adds account_type 4 and, when extraInfo has entries, exclude_open_id; the
        // type-40 branch and the final branch make the same request.
        if (CAPTCHA_TYPE_41.equals(captchaType)) {
            // 微信登录绑定手机号，发送验证码
            ArrayMap<String, String> map = new ArrayMap<>();
            map.put("account_type", "4");
            if (extraInfo != null && !extraInfo.isEmpty()) {
                map.put("exclude_open_id", extraInfo.get("access_info_openid"));
            }
            requestCaptchaWithParams(mobilePhone, sessionId, riskToken, captchaType, map, listener);
        } else if (CAPTCHA_TYPE_40.equals(captchaType)) {
            requestCaptcha(mobilePhone, sessionId, riskToken, captchaType, listener);
        } else {
            requestCaptcha(mobilePhone, sessionId, riskToken, captchaType, listener);
        }
    }

    public final void startCountdown(long countdown) {
        // The timer and its callback are created once and reused, so later calls only reset the
        // total seconds and restart it.
        if (timer == null) {
            timer = new CaptChaTimer();
            timer.setCallback(new CaptChaTimer.OnCaptChaCallback() {

                @Override
                public void onStart() {
                    if ("login_email".equals(fromWhere) ||
                            "forget_password_email".equals(fromWhere) || "register_email".equals(fromWhere)) {
                        emailSendText.setText(getString(R.string.captcha_waiting, String.valueOf(countdown)));
                        emailSendText.setEnabled(false);
                    } else {
                        sendButton.setText(getString(R.string.captcha_waiting, String.valueOf(countdown)));
                        sendButton.setEnabled(false);
                    }
                }

                @Override
                public void onTick(long millis) {
                    if ("login_email".equals(fromWhere) ||  "forget_password_email".equals(fromWhere) || "register_email".equals(fromWhere)) {
                        // The waiting text shows the value the timer passes on each tick.
                        emailSendText.setText(getString(R.string.captcha_waiting, String.valueOf(millis)));
                    } else {
                        sendButton.setText(getString(R.string.captcha_waiting, String.valueOf(millis)));
                    }
                }

                @Override
                public void onFinish() {
                    // When the countdown ends, the active layout's send control becomes clickable
                    // again with resend text.
                    if ("login_email".equals(fromWhere) || "forget_password_email".equals(fromWhere) || "register_email".equals(fromWhere)) {
                        emailSendText.setText(R.string.captcha_input_eMail_send);
                        emailSendText.setEnabled(true);
                    } else {
                        sendButton.setText(R.string.captcha_resend);
                        sendButton.setEnabled(true);
                    }
                }
            });
        }

        // A record with the current time is saved on every start, including the first one from
        // init; the wx info is attached only when the launching intent carried it.
        CaptchaHistory captchaHistory = new CaptchaHistory(phone, captchaType, securitySessionId, securityRiskToken, countdown, DateUtils.now());
        if (getIntent().hasExtra("login_wx_info")) {
            captchaHistory.setWxInfo(getIntent().getStringExtra("login_wx_info"));
        }
        CaptchaHistory.save(captchaHistory);

        timer.setTotalSeconds(countdown);
        timer.start();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 101 is the request code used for ResetPasswordsActivity, so any result from it, whether
        // success or cancel, closes this screen.
        if (requestCode == 101) {
            finish();
        }
    }

    @Override
    public void onDestroy() {
        if (timer != null) {
            // The callback is cleared before finishing the timer, so none of its methods touch
            // this activity's views after destruction.
            timer.setCallback(null);
            timer.finish();
        }

        super.onDestroy();
    }

    /**
     * Returns phone unchanged when it has no '-'; otherwise it splits at the first '-', keeps
     * split characters only at positions 3 and 8, and groups the digits 3-4-rest, e.g.
     * 86-12345678901 becomes +86 123 4567 8901. A null phone throws.
     */
    public final String formatPhoneNumber(String phone, char split) {
        if (!phone.contains("-")) {
            return phone;
        }

        String firstStr = phone.substring(0, phone.indexOf("-"));
        String secondStr = phone.substring(firstStr.length() + 1);

        StringBuilder sbValue = new StringBuilder();
        for (int i = 0; i < secondStr.length(); i++) {
            if (i != 3 && i != 8 && secondStr.charAt(i) == split) {
                continue;
            }
            sbValue.append(secondStr.charAt(i));
            // At builder lengths 4 and 9, split is inserted before the last character unless that
            // character is already split, so an input like 123 4567 8901 is not spaced twice.
            if (sbValue.length() == 4 || sbValue.length() == 9) {
                if( sbValue.charAt(sbValue.length() -1) != split) {
                    sbValue.insert(sbValue.length() - 1, split);
                }
            }
        }

        return "+" + firstStr  + " "+ sbValue;
    }

    /**
     * Only types 40 and 41 have a message; any other type returns false and shows nothing. The
     * dialog is built once and shown only when it is not already showing and the activity is not
     * finishing.
     */
    public final boolean showReminderDialog() {
        if (reminderDialog == null) {
            String message = null;
            if (CAPTCHA_TYPE_40.equals(captchaType)) {
                message = getString(R.string.captcha_reminder_message_login);
            } else if (CAPTCHA_TYPE_41.equals(captchaType)) {
                message = getString(R.string.captcha_reminder_message_bind);
            }

            if (TextUtils.isEmpty(message)) {
                return false;
            }

            reminderDialog = new AlertDialog(this);
            reminderDialog.setTitle(null);

            // 6 dp of horizontal and 30 dp of vertical padding around the message.
            int h = SizeUtils.dp2px(6);
            int v = SizeUtils.dp2px(30);
            reminderDialog.setMessageFull(message, Gravity.CENTER, 16,
                    ContextCompat.getColor(this, R.color.textColor_28), new Rect(h, v, h, v))
                    .setPositiveButton(getString(R.string.common_confirm), this)
                    .setNegativeButton(getString(R.string.common_cancel), this);
        }

        if (!reminderDialog.isShowing() && !isFinishing()) {
            reminderDialog.show();
        }

        return true;
    }

    public NetResponseListener2<Response<JsonElement>> loginListener = new NetResponseListener2<Response<JsonElement>>() {
        // Taken from the request in onRequest and used later for cookie syncing, so onSuccess
        // depends on onRequest having run first.
        private HttpUrl requestUrl;

        @Override
        public void onRequest(Request request, int method) {
            showProgressDialog(getString(R.string.logining));
            requestUrl = request.url();
        }

        @Override
        public void onStatusCode(int code) {
            // Every status code ends the progress dialog and brings the keyboard back after 200
            // ms.
            hideProgressDialog();
            View focusedView = getCurrentFocus();
            if (focusedView != null) {
                focusedView.postDelayed(() -> KeyboardUtil.showKeyboard(focusedView), 200);
            }
        }

        @Override
        public void onSuccess(Response<JsonElement> response) {
            int code = response.getCode();
            // Codes 100 and 101 show the server message in the active layout's error text instead
            // of a toast and return without logging in.
            if (code == 100 || code == 101) {
                if ("login_email".equals(fromWhere) || "forget_password_email".equals(fromWhere) || "register_email".equals(fromWhere)) {
                    emailErrorText.setText(response.getMessage());
                    emailErrorText.setVisibility(android.view.View.VISIBLE);
                } else {
                    /*手机登录验证码页,输入错误后直接清空输入框内容*/
                    captchaLayout.clearInput();
                    errorText.setText(response.getMessage());
                    errorText.setVisibility(android.view.View.VISIBLE);
                }
                return;
            }

            JsonElement data = response.getData();
            // Login needs code 0 and non-null data; a failure while parsing or syncing cookies
            // goes to onError with the generic login-failed text.
            if (response.getCode() == 0 && data != null && !data.isJsonNull()) {
                try {
                    Account account = new Gson().fromJson(data, Account.class);

                    CookieUtils.syncCookiesForAccount(requestUrl, account);
                    onLoginSuccess(account);

                    // The phone is stored only after onLoginSuccess has returned without throwing.
                    SPUtils.put("login_phone", phone);

                } catch (Exception e) {
                    onError(Utils.getContext().getString(R.string.login_failed), null);
                }

            } else {
                onError(response.getMessage(), null);
            }
        }

        @Override
        public void onError(String message, Throwable t) {
            /*输入错误后直接清空输入框内容*/
            captchaLayout.clearInput();
            // An empty message is replaced by the generic login-failed text.
            ToastUtils.showShort(TextUtils.isEmpty(message) ? Utils.getContext().getString(R.string.login_failed) : message);
        }

    };

    public NetResponseListener2<Response<JsonElement>> resetListener = new NetResponseListener2<Response<JsonElement>>() {

        @Override
        public void onSuccess(Response<JsonElement> response) {
            // Any nonzero code only toasts the message and does not open the reset screen.
            if (response.getCode() != 0) {
                onError(response.getMessage(), null);
                return;
            }

            try {
                JsonElement data = response.getData();

                if (data != null && data.isJsonObject()) {
                    JsonObject jsonData = data.getAsJsonObject();
                    checkToken = jsonData.get("check_token").getAsString(); //验证码校验token，调用重置密码的入参
                }

            } catch (Exception e) {
                // do nothing
            }

            // The reset screen opens even when check_token was absent; its result, under request
            // code 101, makes onActivityResult finish this screen.
            Intent intent = ResetPasswordsActivity.newIntent(SendCaptchaActivity.this, fromWhere, phone, checkToken);
            startActivityForResult(intent, 101);
        }

        @Override
        public void onError(String message, Throwable t) {
            ToastUtils.showShort(message);
        }
    };
}
