/*
 * Screen where the user enters a phone number (with a country code prefix) or an email address
 * plus a verification code, requests that code, and then queries logout orders, opening the
 * returned link on success. A push_code click validates the input. requestCaptcha then either
 * forwards to SendCaptchaActivity for a still-valid earlier code or starts verifySecurity. The
 * overridden sendCaptcha picks the phone or email send API by isPhoneMode, and on success saves a
 * CaptchaHistory and runs the countdown on push_code. isPhoneMode, savedPhone and savedMailbox are
 * shared state between the click, text-watcher and phone-code callbacks. init must run after
 * setContentView because it looks up every view.
 */
package com.zentaFen.feature.mine;

import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zentaFen.R;
import com.zentaFen.feature.account.BaseLoginActivity;
import com.zentaFen.feature.account.CaptchaHistory;
import com.zentaFen.feature.account.PhoneCode;
import com.zentaFen.feature.account.PhoneCodeInfo;
import com.zentaFen.feature.account.SendCaptchaActivity;
import com.zentaFen.feature.mine.model.MineLogoutQueryBean;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.tool.CaptChaTimer;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;

import okhttp3.Request;

/**
 * ====================================================
 * <p>
 * The type logout query。
 * </P>
 * ====================================================
 */
@Deprecated
public class LogoutQueryActivity extends BaseLoginActivity implements View.OnFocusChangeListener, TextWatcher, IProgressDialog {

    public ImageView iv_back;
    public TextView btn_confirm, push_code;
    public TextView phoneCodeView, tv_phone, tv_mailbox, tv_go_mailbox, tv_phone_error_tip;
    public EditText etPhone, et_code;
    public ImageView iv_delete_phone;          //清除号码
    public View line_phone;
    /**
     * Set to this in init; getHostActivity hands it to AppUrlUtils.routeAndOpen when the query
     * succeeds.
     */
    public Activity activity;

    public ObjectAnimator scaleAnimator;
    public CaptChaTimer captChaTimer;

    /**
     * Whichever EditText last got a focus change, gained or lost; afterTextChanged only updates
     * the saved text and the delete icon when this is etPhone.
     */
    public EditText focusedEdit;

    /**
     * Chooses phone or email for validation, for which saved value afterTextChanged updates, for
     * which send-code request sendCaptcha makes, and whether loadPhoneCodes acts at all.
     */
    public boolean isPhoneMode = true;

    /**
     * Read in init from SPUtils under "email_re", with a built-in pattern as the default.
     */
    public String emailRegex;
    /**
     * savedPhone and savedMailbox keep the last non-empty text typed in each mode, so switching
     * with tv_go_mailbox restores what the user had entered.
     */
    public String savedPhone;
    public String savedMailbox;

    /**
     * Static accessor used by the timer callbacks to reach push_code.
     */
    public static TextView getPushCodeView(LogoutQueryActivity activity) {
        return activity.push_code;
    }

    /**
     * Static bridge the send-code listeners call to reach saveCaptchaAndStartTimer.
     */
    public static void startCountdown(LogoutQueryActivity logoutQueryActivity, long minTime, String riskSessionID, String riskToken) {
        logoutQueryActivity.saveCaptchaAndStartTimer(minTime, riskSessionID, riskToken);
    }

    /**
     * String.matches needs the whole text to fit emailRegex; on failure the error tip is shown and
     * line_phone is disabled to mark the error, and on success both are reset.
     */
    private boolean validateEmail(String text) {
        if (!text.matches(this.emailRegex)) {
            this.tv_phone_error_tip.setText(R.string.login_email_error);
            this.tv_phone_error_tip.setVisibility(View.VISIBLE);
            this.line_phone.setEnabled(false);
            return false;
        } else {
            this.tv_phone_error_tip.setVisibility(View.GONE);
            this.line_phone.setEnabled(true);
            return true;
        }
    }

    /**
     * Uses the regular expression of the phoneCode held by the base class; an empty one accepts
     * any input.
     */
    private boolean validatePhone(String text) {
        String regular = this.phoneCode.getRegular();
        if (TextUtils.isEmpty(regular)) {
            return true;
        }
        // For example, "/^\d+$/" has length 7, so lastIndex is 6; there are slashes at 0 and at 6,
        // so substring(1, 6) gives "^\d+$".
        int lastIndex = regular.length() - 1;
        // strip surrounding slashes of a "/pattern/" style regex
        if (regular.indexOf('/') == 0 && regular.lastIndexOf('/') == lastIndex) {
            regular = regular.substring(1, lastIndex);
        }
        // The text checked here is the output of R.string.phone_format (country code plus number),
        // so the pattern must match that combined form.
        if (!text.matches(regular)) {
            this.tv_phone_error_tip.setText(R.string.login_phone_error);
            this.tv_phone_error_tip.setVisibility(View.VISIBLE);
            this.line_phone.setEnabled(false);
            return false;
        } else {
            this.tv_phone_error_tip.setVisibility(View.GONE);
            this.line_phone.setEnabled(true);
            return true;
        }
    }

    public static Intent newIntent(Context context) {
        return new Intent(context, LogoutQueryActivity.class);
    }

    /**
     * Order matters: an earlier code that is still valid is reused before any network check, so no
     * new code is requested; only when there is none and the network is up does verifySecurity
     * start.
     */
    private void requestCaptcha(String text) {
        if (redirectToPendingCaptcha(text)) {
            return;
        }
        if (!checkNetwork()) {
            return;
        }
        verifySecurity(text);
    }

    private void loadPhoneCode() {
        loadPhoneCodeInfo();
    }

    /**
     * The activity itself acts as the click listener, focus listener and TextWatcher for both
     * input fields; the confirm button starts disabled until afterTextChanged sees both fields
     * filled.
     */
    private void init() {
        this.activity = this;
        this.iv_back = this.findViewById(R.id.iv_back);
        this.iv_back.setOnClickListener(this);

        this.btn_confirm = this.findViewById(R.id.btn_confirm);
        this.push_code = this.findViewById(R.id.push_code);
        this.push_code.setOnClickListener(this);
        this.btn_confirm.setEnabled(false);
        this.btn_confirm.setOnClickListener(this);

        this.tv_phone = this.findViewById(R.id.tv_phone);
        this.phoneCodeView = this.findViewById(R.id.tv_phone_code);
        this.tv_mailbox = this.findViewById(R.id.tv_mailbox);

        this.phoneCodeView.setOnClickListener(this);
        this.iv_delete_phone = this.findViewById(R.id.iv_delete_phone);
        this.iv_delete_phone.setOnClickListener(this);
        this.etPhone = this.findViewById(R.id.et_phone);
        this.et_code = this.findViewById(R.id.et_code);
        this.etPhone.setOnFocusChangeListener(this);
        this.et_code.setOnFocusChangeListener(this);
        this.etPhone.addTextChangedListener(this);
        this.et_code.addTextChangedListener(this);

        this.line_phone = this.findViewById(R.id.line_phone);

        this.tv_phone_error_tip = this.findViewById(R.id.tv_phone_error_tip);

        this.tv_go_mailbox = this.findViewById(R.id.tv_go_mailbox);
        this.tv_go_mailbox.setOnClickListener(this);

        this.emailRegex = SPUtils.getString("email_re", "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$");
        this.loadPhoneCode();
    }

    public static Activity getHostActivity(LogoutQueryActivity activity) {
        return activity.activity;
    }

    @Override
    public void dismissProgress() {
        this.hideProgressDialog();
    }

    /**
     * Computes the time left on the stored code as countdown * 1000 + timestamp - now. For
     * example, countdown 60 with the code sent 10 s ago gives 50000 ms, which is more than 2000
     * ms. SendCaptchaActivity then opens with 50 seconds and reuses the stored session ID and risk
     * token. The account and the "40" type must both match. Returning true tells requestCaptcha to
     * stop.
     */
    public final boolean redirectToPendingCaptcha(String text) {
        CaptchaHistory captcha = CaptchaHistory.get();
        if (captcha != null) {
            long remainingMillis = captcha.countdown * 1000L + captcha.timestamp - DateUtils.getCurrentTimeMillis();
            if (TextUtils.equals(captcha.account, text) && TextUtils.equals("40", captcha.type) && remainingMillis > 2000L) {
                String intentText = "";
                Intent intent = SendCaptchaActivity.newLoginCaptchaIntent(
                        intentText,
                        this,
                        this.loginWebUrl,
                        this.phoneCode,
                        text,
                        remainingMillis / 1000L,
                        captcha.sessionID,
                        captcha.riskToken);

                startActivity(intent);
                return true;
            }
        }
        return false;
    }

    /**
     * Shows the prefix through the R.string.phone_code format on the phone-code label.
     */
    public final void showPhoneCode(String prefix) {
        String phoneCodeText = getString(R.string.phone_code, prefix);
        this.phoneCodeView.setText(phoneCodeText);
    }

    /**
     * The timer and its callback are created only on the first call, so onStart's text keeps the
     * minTime of that first call; later calls only reset the total seconds and restart.
     */
    public final void saveCaptchaAndStartTimer(long minTime, String sessionID, String riskToken) {
        if (this.captChaTimer == null) {
            this.captChaTimer = new CaptChaTimer();

            this.captChaTimer.setCallback(new CaptChaTimer.OnCaptChaCallback() {

                @Override
                public void onStart() {
                    // Disables push_code and greys it out so the user cannot request another code
                    // while the countdown runs.
                    LogoutQueryActivity.getPushCodeView(LogoutQueryActivity.this).setText(LogoutQueryActivity.this.getString(R.string.captcha_waiting, String.valueOf(minTime)));
                    LogoutQueryActivity.getPushCodeView(LogoutQueryActivity.this).setTextColor(ContextCompat.getColor(LogoutQueryActivity.this, R.color.textColor_c6));
                    LogoutQueryActivity.getPushCodeView(LogoutQueryActivity.this).setEnabled(false);
                }

                @Override
                public void onTick(long startTime) {
                    // Shows the value the timer passes on each tick in the waiting text.
                    LogoutQueryActivity.getPushCodeView(LogoutQueryActivity.this).setText(LogoutQueryActivity.this.getString(R.string.captcha_waiting, String.valueOf(startTime)));
                }

                @Override
                public void onFinish() {
                    // Re-enables push_code with the resend text and the blue colour once the
                    // countdown ends.
                    LogoutQueryActivity.getPushCodeView(LogoutQueryActivity.this).setText(R.string.captcha_resend);
                    LogoutQueryActivity.getPushCodeView(LogoutQueryActivity.this).setTextColor(ContextCompat.getColor(LogoutQueryActivity.this, R.color.zzc_blue_576cba));
                    LogoutQueryActivity.getPushCodeView(LogoutQueryActivity.this).setEnabled(true);
                }
            });
        }

        // Records the trimmed raw field text, the "40" type, the session data, the countdown and
        // the current time; redirectToPendingCaptcha reads this back on later requests.
        CaptchaHistory history = new CaptchaHistory(etPhone.getText().toString().trim(),
                "40", sessionID, riskToken, minTime, DateUtils.getCurrentTimeMillis());
        // Stores the "login_wx_info" extra from the launching intent with the history when it is
        // present.
        if (getIntent().hasExtra("login_wx_info")) {
            history.setWxInfo(getIntent().getStringExtra("login_wx_info"));
        }
        CaptchaHistory.save(history);

        this.captChaTimer.setTotalSeconds(minTime);
        this.captChaTimer.start();
    }

    //----------------------------------------------------------------------------------
    //                                Life Cycle
    //----------------------------------------------------------------------------------

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_logout_query);
        this.init();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        // The callback is cleared before the timer is finished, so no callback touches push_code
        // after destruction.
        if (this.captChaTimer != null) {
            this.captChaTimer.setCallback(null);
            this.captChaTimer.finish();
        }
        super.onDestroy();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    /**
     * Shared by both fields. Only edits while etPhone has the focus update the saved text for the
     * current mode and the delete icon. Empty text never overwrites savedPhone or savedMailbox.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (this.etPhone == this.focusedEdit) {
            if (s.length() > 0) {
                if (this.isPhoneMode) {
                    this.savedPhone = this.etPhone.getText().toString().trim();
                } else {
                    this.savedMailbox = this.etPhone.getText().toString().trim();
                }
                this.btn_confirm.setEnabled(true);
                this.iv_delete_phone.setVisibility(View.VISIBLE);
            } else {
                this.btn_confirm.setEnabled(false);
                this.iv_delete_phone.setVisibility(View.GONE);
            }
        }

        // Final say on the button: it needs both fields non-empty. For example, a typed phone with
        // an empty code leaves it disabled, even though the branch above enabled it.
        boolean setEnabled = this.etPhone.length() > 0 && this.et_code.length() > 0;
        this.btn_confirm.setEnabled(setEnabled);

        // Any edit hides a validation error left from the last check.
        this.tv_phone_error_tip.setVisibility(View.GONE);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_confirm: {
                // In phone mode the number is combined with the selected country code before
                // validation, and that combined text is what queryLogoutOrders receives; in email
                // mode the raw text is used.
                String phone = this.etPhone.getText().toString().trim();

                if (this.isPhoneMode) {
                    phone = this.getString(R.string.phone_format, this.phoneCode.getCode(), phone);

                    if (!this.validatePhone(phone)) {
                        return;
                    }
                } else {
                    if (!this.validateEmail(phone)) {
                        return;
                    }
                }
                // The query sends the account, the trimmed code and "40". The progress dialog
                // shows on request and hides on any status code. Each callback returns early once
                // the activity is destroyed. A null response is ignored.
                NetServerApi.getInstance().queryLogoutOrders(phone, this.et_code.getText().toString().trim(), "40", new NetResponseListener2<Response<MineLogoutQueryBean>>() {
                    @Override
                    public void onRequest(Request request, int retryCount) {
                        if (LogoutQueryActivity.this.isDestroyed()) {
                            return;
                        }
                        LogoutQueryActivity.this.showProgress("加载中");
                    }

                    @Override
                    public void onStatusCode(int statusCode) {
                        if (LogoutQueryActivity.this.isDestroyed()) {
                            return;
                        }
                        LogoutQueryActivity.this.hideProgressDialog();
                    }

                    @Override
                    public void onSuccess(Response<MineLogoutQueryBean> response) {
                        if (LogoutQueryActivity.this.isDestroyed()) {
                            return;
                        }
                        if (response != null) {
                            if (response.getCode() == 0 && response.getData() != null) {
                                // Code 0 with data opens the returned link through the host
                                // activity.
                                AppUrlUtils.routeAndOpen(LogoutQueryActivity.getHostActivity(LogoutQueryActivity.this), response.getData().link);
                                return;
                            }
                            if (!TextUtils.isEmpty(response.getMessage())) {
                                // Calls this listener's own onError, so a server message ends up
                                // as a toast.
                                this.onError(response.getMessage(), null);
                                return;
                            }
                            // Neither data nor a message: a generic failure toast.
                            Context context = Utils.getContext();
                            ToastUtils.showShort(context.getString(R.string.ali_security_failed));
                        }
                    }

                    @Override
                    public void onError(String msg, Throwable e) {
                        if (LogoutQueryActivity.this.isDestroyed()) {
                            return;
                        }
                        ToastUtils.showShort(msg);
                    }
                });
                break;
            }
            case R.id.iv_back:
                this.finish();
                break;
            case R.id.iv_delete_phone:
                // Clearing the text also runs afterTextChanged, which keeps the confirm button in
                // step with the empty field.
                this.etPhone.setText(null);
                view.setVisibility(View.GONE);
                break;
            case R.id.push_code: {
                String phone;
                // The mode is read from tv_phone visibility and written to isPhoneMode here, so
                // the later sendCaptcha call uses the matching send API.
                if (this.tv_phone.getVisibility() == View.VISIBLE) {
                    this.isPhoneMode = true;
                    phone = this.getString(R.string.phone_format, this.phoneCode.getCode(), this.etPhone.getText().toString().trim());
                    if (this.validatePhone(phone)) {
                        this.requestCaptcha(phone);
                    }
                } else {
                    this.isPhoneMode = false;
                    phone = this.etPhone.getText().toString().trim();
                    if (this.validateEmail(phone)) {
                        this.requestCaptcha(phone);
                    }
                }
                break;
            }
            case R.id.tv_go_mailbox:
                // Both fields are cleared before switching. Because afterTextChanged ignores empty
                // text, savedPhone and savedMailbox survive and can be restored below.
                this.etPhone.setText("");
                this.et_code.setText("");
                if (this.tv_phone.getVisibility() == View.VISIBLE) {
                    this.tv_phone.setVisibility(View.GONE);
                    this.phoneCodeView.setVisibility(View.GONE);
                    this.tv_mailbox.setVisibility(View.VISIBLE);
                    Context context = Utils.getContext();
                    this.tv_go_mailbox.setText(context.getString(R.string.logout_query_p));
                    this.etPhone.setHint(Utils.getContext().getString(R.string.logout_query_p_hint));
                    // Email mode hides the country code label and uses an email input type; the
                    // other branch restores the numeric phone layout.
                    this.etPhone.setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
                    if (!TextUtils.isEmpty(this.savedMailbox)) {
                        this.etPhone.setText(this.savedMailbox);
                        this.etPhone.setSelection(this.savedMailbox.length());
                    }
                    this.isPhoneMode = false;
                } else {
                    this.tv_mailbox.setVisibility(View.GONE);
                    this.tv_phone.setVisibility(View.VISIBLE);
                    this.phoneCodeView.setVisibility(View.VISIBLE);
                    Context context = Utils.getContext();
                    this.tv_go_mailbox.setText(context.getString(R.string.logout_query_m));
                    this.etPhone.setHint(Utils.getContext().getString(R.string.login_input_phone_number));
                    this.etPhone.setInputType(InputType.TYPE_CLASS_NUMBER);
                    if (!TextUtils.isEmpty(this.savedPhone)) {
                        this.etPhone.setText(this.savedPhone);
                        this.etPhone.setSelection(this.savedPhone.length());
                    }
                    this.isPhoneMode = true;
                }
                break;
            case R.id.tv_phone_code:
                this.showPhoneCodePicker();
                break;
        }
    }

    /**
     * Lets the base class store the selection first, then shows the new code on the label.
     */
    @Override
    public void setSelectedPhoneCode(int position, PhoneCode phoneCode) {
        super.setSelectedPhoneCode(position, phoneCode);
        String phoneCodeText = getString(R.string.phone_code, phoneCode.getCode());
        phoneCodeView.setText(phoneCodeText);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK && data != null) {
            // Only request code 1010 is handled, and only when both the code and phone extras are
            // non-empty; the label and the phone field are then filled and the cursor moved to the
            // end.
            boolean isSelectPhoneCode = requestCode == 1010;
            if (!isSelectPhoneCode) {
                return;
            }
            String selectedPhoneCode = data.getStringExtra("login_phone_code");
            String selectedPhone = data.getStringExtra("login_phone");
            if (TextUtils.isEmpty(selectedPhoneCode) || TextUtils.isEmpty(selectedPhone)) {
                return;
            }
            String phoneCodeText = getString(R.string.phone_code, selectedPhoneCode);
            phoneCodeView.setText(phoneCodeText);
            etPhone.setText(selectedPhone);
            etPhone.setSelection(selectedPhone.length());
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Recorded on gain and on loss of focus alike, which afterTextChanged relies on.
        this.focusedEdit = (EditText) v;
        if (v == this.etPhone) {
            this.line_phone.setSelected(hasFocus);

            // When etPhone gains focus, line_phone grows along scaleX from 0 to 1 over 300 ms; the
            // animator is built once and not restarted while running.
            if (hasFocus && !this.isFinishing()) {
                if (this.scaleAnimator == null) {
                    this.scaleAnimator = ObjectAnimator
                            .ofFloat(this.line_phone, "scaleX", 0, 1.0f)
                            .setDuration(300);
                }

                if (!this.scaleAnimator.isStarted()) {
                    this.scaleAnimator.start();
                }
            }
        }
    }

    @Override
    public void sendCaptcha(String riskToken, String riskSessionID, String account) {
        // Phone mode uses the base class requestVerifyCode; email mode calls sendEmailCode. Both
        // send the "40" type and handle the response the same way.
        if (this.isPhoneMode) {
            this.requestVerifyCode(riskToken, riskSessionID, account, "40", new NetResponseListener2<Response<JsonElement>>() {

                @Override
                public void onRequest(Request request, int retryCount) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    LogoutQueryActivity.this.showProgress("加载中");
                }

                @Override
                public void onStatusCode(int statusCode) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    LogoutQueryActivity.this.hideProgressDialog();
                }

                @Override
                public void onSuccess(Response<JsonElement> response) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    // A non-zero code is shown as a toast through this listener's onError, and no
                    // countdown starts.
                    if (response.getCode() != 0) {
                        this.onError(response.getMessage(), null);
                        return;
                    }

                    // Countdown length defaults to 60 seconds; data such as {"mintime": 90} gives
                    // 90. A missing key makes get return null, and the resulting exception is
                    // caught, leaving 60.
                    long minTime = 60;
                    try {
                        JsonElement jsonData = response.getData();
                        if (jsonData != null && jsonData.isJsonObject()) {
                            JsonObject jsonObject = jsonData.getAsJsonObject();
                            minTime = jsonObject.get("mintime").getAsLong();
                        }
                    } catch (Exception ignored) {
                    }
                    startCountdown(LogoutQueryActivity.this, minTime, riskSessionID, riskToken);
                }

                @Override
                public void onError(String msg, Throwable e) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    ToastUtils.showShort(msg);
                }
            });
        } else {
            NetServerApi.getInstance().sendEmailCode(account, riskToken, riskSessionID, "40", new NetResponseListener2<Response<JsonElement>>() {

                @Override
                public void onRequest(Request request, int retryCount) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    LogoutQueryActivity.this.showProgress("加载中");
                }

                @Override
                public void onStatusCode(int statusCode) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    LogoutQueryActivity.this.hideProgressDialog();
                }

                @Override
                public void onSuccess(Response<JsonElement> response) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    // As in the phone branch, a non-zero code is only shown as a toast.
                    if (response.getCode() != 0) {
                        this.onError(response.getMessage(), null);
                        return;
                    }

                    // Same mintime parsing as the phone branch, with a 60-second default.
                    long minTime = 60;
                    try {
                        JsonElement jsonData = response.getData();
                        if (jsonData != null && jsonData.isJsonObject()) {
                            JsonObject jsonObject = jsonData.getAsJsonObject();
                            minTime = jsonObject.get("mintime").getAsLong();
                        }
                    } catch (Exception ignored) {
                    }
                    LogoutQueryActivity.startCountdown(LogoutQueryActivity.this, minTime, riskSessionID, riskToken);
                }

                @Override
                public void onError(String msg, Throwable e) {
                    if (LogoutQueryActivity.this.isDestroyed()) {
                        return;
                    }
                    ToastUtils.showShort(msg);
                }
            });
        }
    }

    @Override
    public void showProgress(String message) {
        showProgressDialog(message);
    }

    /**
     * Ignored in email mode, where the base class is not called either. A saved "login_phone" such
     * as "44-123" is split at its first "-" into "44"; without a "-" or a saved value the base
     * class prefix is used. The label updates only when that prefix is found in the map. The
     * update is posted with runOnUiThread, and super is then called with the same info.
     */
    @Override
    public void loadPhoneCodes(PhoneCodeInfo info) {
        if (!this.isPhoneMode) {
            return;
        }

        if (info != null) {
            String loginPhone = SPUtils.getString("login_phone", null);
            String phoneCodePrefix;
            if (!TextUtils.isEmpty(loginPhone)) {
                String[] phoneItems = loginPhone.split("-", 2);
                if (phoneItems.length > 1) {
                    phoneCodePrefix = phoneItems[0];
                } else {
                    phoneCodePrefix = this.getPhoneCodePrefix();
                }
            } else {
                phoneCodePrefix = this.getPhoneCodePrefix();
            }
            this.phoneCode = info.getPhoneCodes().get(phoneCodePrefix);
            if (this.phoneCode != null) {
                this.runOnUiThread(() -> showPhoneCode(phoneCodePrefix));
            }
        }
        super.loadPhoneCodes(info);
    }
}
