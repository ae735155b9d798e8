/*
 * Runs a login screen that takes either a phone number or an email address and switches between
 * the two modes in place. In phone mode it checks the number against the selected country code's
 * pattern. It then either reopens a captcha countdown that is still running, from CaptchaHistory,
 * or requests a new code and opens SendCaptchaActivity. In email mode it checks the address and
 * asks the server about the account before opening AccountLoginActivity. The mode is held in
 * isPhoneLogin, which submission, the phone-code callback and both mode-switching methods read.
 * emailSwitchPending, with the back callback, makes back return to email mode only after the user
 * jumped there from the email tip link.
 */
package com.zentaFen.feature.account;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.activity.OnBackPressedCallback;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.google.gson.JsonElement;
import com.zentaFen.R;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.mine.AccountLoginActivity;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.model.Account;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.view.EmailAutoCompleteTextView;
import com.zentaFen.view.PhoneEditText;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.view.XScrollView;

import okhttp3.Request;

public class QuickLoginActivity extends BaseLoginActivity implements View.OnFocusChangeListener,
        TextWatcher, TextView.OnEditorActionListener {

    public ImageView deletePhoneIv;

    public ViewGroup titleContainer;

    public LinearLayout homeLayout;

    /**
     * Holds the national number only. The country code comes from the inherited phoneCode and is
     * joined to it through R.string.phone_format.
     */
    public PhoneEditText phoneEt;

    public EmailAutoCompleteTextView emailEt;

    /**
     * Underline shared by both input fields. Its enabled state marks an error, its selected state
     * marks focus, and its scaleX is animated on focus.
     */
    public View phoneLine;

    public TextView phoneCodeTv;

    public TextView loginByPasswordTv;

    public WechatLoginViewModel wechatViewModel;

    public TextView errorTipTv;

    public View errorTipLayout;

    public TextView confirmBtn;

    /**
     * Current mode. It is read from the "isPhone" extra, defaulting to true, and changed only by
     * showEmailMode and switchToPhoneMode.
     */
    public boolean isPhoneLogin;

    /**
     * Set only when the user taps the link in the unsupported-email tip. While true in phone mode,
     * both the back icon and the system back return to email mode instead of closing.
     */
    public boolean emailSwitchPending;

    /**
     * Created disabled. switchToPhoneMode enables it from emailSwitchPending, and showEmailMode
     * disables it again, so system back is intercepted only after a link-driven switch.
     */
    public OnBackPressedCallback backPressedCallback;

    /**
     * Last account string built for submission: the trimmed email, or the formatted
     * code-plus-number in phone mode.
     */
    public String accountText;

    /**
     * Created lazily on the first focus gain and reused afterwards, so repeated focus changes do
     * not stack animators.
     */
    public ObjectAnimator focusAnimator;

    public ImageView backIv;

    public TextView titleHomeTv;

    /**
     * Copy of the "login_from_where" extra taken before the layout is set. The header check in
     * init reads the inherited fromWhere instead.
     */
    public String fromWhere2;

    public TextView titleTv;

    public TextView subTitleTv;

    public TextView phoneOrMailTv;

    /**
     * Paint colour for the clickable link in the unsupported-email tip.
     */
    public static final int themeColor = Color.parseColor("#2871F7");

    public XScrollView scrollView;

    /**
     * 关闭时是否执行退出动画
     */
    public boolean finishWithAnim = true;

    /**
     * Extras are added only when non-empty, so a receiver reading "login_web_url" or
     * "login_from_where" gets null for an empty argument. "isPhone" is always written.
     */
    public static Intent createIntent(String fromWhere, Context context, String loginWebUrl, boolean phone) {
        Intent intent = new Intent(context, QuickLoginActivity.class);
        if (!TextUtils.isEmpty(loginWebUrl)) {
            intent.putExtra("login_web_url", loginWebUrl);
        }
        if (!TextUtils.isEmpty(fromWhere)) {
            intent.putExtra("login_from_where", fromWhere);
        }
        intent.putExtra("isPhone", phone);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quick_login_new);
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        // Defaults to phone mode when the extra is absent.
        isPhoneLogin = intent.getBooleanExtra("isPhone", true);
        fromWhere2 = intent.getStringExtra("login_from_where");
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
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();

    }

    /**
     * Binds every view and applies the starting mode. It needs the layout to exist already,
     * because findViewById would otherwise return null and the listener setup would fail.
     */
    private void init() {

        titleTv = findViewById(R.id.titleTv);
        titleHomeTv = findViewById(R.id.titleHomeTv);
        homeLayout = findViewById(R.id.homeLL);
        titleTv.setVisibility(View.VISIBLE);
        titleHomeTv.setVisibility(View.GONE);
        homeLayout.setVisibility(View.GONE);
        // Only this caller value swaps the plain title for the home-style title and layout. Every
        // other value keeps the defaults set just above.
        if ("frc_home_header_search".equals(fromWhere)) {
            titleTv.setVisibility(View.GONE);
            titleHomeTv.setVisibility(View.VISIBLE);
            homeLayout.setVisibility(View.VISIBLE);
        }

        subTitleTv = findViewById(R.id.titleSub);
        phoneOrMailTv = findViewById(R.id.tv_phone_or_m);
        loadingView = findViewById(R.id.iv_loading);
        confirmBtn = findViewById(R.id.btn_confirm);
        backIv = findViewById(R.id.iv_back);

        // Starts disabled. afterTextChanged enables it once the visible field has text.
        confirmBtn.setEnabled(false);

        backIv.setOnClickListener(this);
        confirmBtn.setOnClickListener(this);

        loginByPasswordTv = findViewById(R.id.tv_login_by_password);
        loginByPasswordTv.setOnClickListener(this);
        loginByPasswordTv.setVisibility(isPhoneLogin ? View.VISIBLE : View.GONE);

        phoneCodeTv = findViewById(R.id.tv_phone_code);
        phoneCodeTv.setOnClickListener(this);

        deletePhoneIv = findViewById(R.id.iv_delete_phone);
        deletePhoneIv.setOnClickListener(this);

        emailEt = findViewById(R.id.et_mail);
        emailEt.setOnFocusChangeListener(this);
        emailEt.addTextChangedListener(this);
        emailEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        emailEt.setOnEditorActionListener(this);
        emailEt.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        phoneEt = findViewById(R.id.et_phone);
        phoneEt.setOnFocusChangeListener(this);
        phoneEt.addTextChangedListener(this);
        phoneEt.setImeOptions(EditorInfo.IME_ACTION_DONE);
        phoneEt.setOnEditorActionListener(this);
        phoneLine = findViewById(R.id.line_phone);


        errorTipTv = findViewById(R.id.tv_phone_error_tip);
        errorTipLayout = findViewById(R.id.ll_phone_error_tip);

        // The callback is registered with this activity as lifecycle owner, so it is dropped
        // automatically when the activity is destroyed.
        backPressedCallback = new OnBackPressedCallback(false) {
            @Override
            public void handleOnBackPressed() {
                showEmailMode();
            }
        };
        getOnBackPressedDispatcher().addCallback(this, backPressedCallback);
        titleContainer = findViewById(R.id.vg_title);
        scrollView = findViewById(R.id.XScrollView);

        scrollView.setOnScrollChangeListener((v, scrollX, scrollY, oldScrollX, oldScrollY) -> QuickLoginActivity.this
                .updateTitleAlpha(v, scrollX, scrollY, oldScrollX, oldScrollY));

        // The view model observes this activity's lifecycle and receives loginWebUrl as its
        // clientId before any login action can run.
        wechatViewModel = ViewModelProviders.of(this).get(WechatLoginViewModel.class);
        getLifecycle().addObserver(wechatViewModel);
        wechatViewModel.clientId = loginWebUrl;

        // Header loading is kicked off before the mode-specific setup, but loadPhoneCodes acts
        // only when isPhoneLogin is true.
        initHeader();
        if (isPhoneLogin) {
            confirmBtn.setText(R.string.logout_query_go_push_code);
            phoneEt.setVisibility(View.VISIBLE);
            emailEt.setVisibility(View.GONE);
            phoneEt.setFocusable(true);
            phoneEt.setFocusableInTouchMode(true);
            phoneEt.requestFocus();
        } else {
            confirmBtn.setText(R.string.next_step);
            phoneEt.setVisibility(View.GONE);
            emailEt.setVisibility(View.VISIBLE);
            emailEt.setFocusable(true);
            emailEt.setFocusableInTouchMode(true);
            emailEt.requestFocus();
        }

        // The title and subtitle texts are rewritten only outside the default language. The early
        // return in phone mode skips the email-only label setup below.
        if (!LanguageUtils.isDefaultLanguage()) {
            if (isPhoneLogin) {
                titleTv.setText(R.string.login_title_quick_phone);
                subTitleTv.setText(R.string.login_title_quick_topbar_sub);
                phoneOrMailTv.setVisibility(View.GONE);
                phoneCodeTv.setVisibility(View.VISIBLE);
                return;
            }
            titleTv.setText(R.string.login_title_quick_email);
            subTitleTv.setText(R.string.login_title_email_quick_topbar_sub);
            phoneOrMailTv.setText(R.string.login_des_email);
            phoneOrMailTv.setVisibility(View.VISIBLE);
            phoneCodeTv.setVisibility(View.GONE);
        }


    }

    private void initHeader() {

        loadPhoneCodeInfo();

    }

    @Override
    public void loadPhoneCodes(@Nullable PhoneCodeInfo phoneCodeInfo) {
        if (!isPhoneLogin) {
            return;
        }
        if (phoneCodeInfo != null) {
            // 读取上次登录的手机号（区号-号码）.
            String fullPhoneNumber = SPUtils.getString("login_phone", null);

            String phoneCodeTvStr;
            String phone;

            if (!TextUtils.isEmpty(fullPhoneNumber)) {
                String[] phoneArray = fullPhoneNumber.split("-", 2);
                if (phoneArray.length > 1) {
                    phoneCodeTvStr = phoneArray[0];
                    phone = phoneArray[1];
                } else {
                    phoneCodeTvStr = getPhoneCodePrefix();
                    phone = null;
                }
            } else {
                phoneCodeTvStr = getPhoneCodePrefix();
                phone = null;
            }
            String finalPhone = phone;
            String finalPhoneCodeTvStr = phoneCodeTvStr;
            phoneCode = phoneCodeInfo.getPhoneCodes().get(phoneCodeTvStr);

            if (phoneCode != null) {
                // The views are updated through runOnUiThread, so they are touched on the main
                // thread whichever thread delivered the codes.
                runOnUiThread(() -> fillPhoneAndCode(finalPhoneCodeTvStr, finalPhone));
            }
        }
        super.loadPhoneCodes(phoneCodeInfo);
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Both fields use IME_ACTION_DONE, so the keyboard's done key submits the same way the
        // confirm button does. Returning true consumes the action.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
            return true;
        }
        return false;
    }

    private void submitLogin() {
        if (isPhoneLogin) {
            loginByPhone();
        } else {
            loginByEmail();
        }
    }

    /**
     * A format failure stops here with the error tip shown. Otherwise a server account check runs,
     * showing the loading view on request and hiding it on any status code.
     */
    private void loginByEmail() {
        accountText = emailEt.getText().toString().trim();
        if (!checkEmailFormat(accountText)) {
            return;
        }
        if (!TextUtils.isEmpty(accountText)) {
            NetServerApi.getInstance().checkAccount(accountText, new NetResponseListener2<Response<Account>>() {
                @Override
                public void onStatusCode(int statusCode) {
                    hideLoadingView();
                }

                @Override
                public void onRequest(Request request, int count) {
                    showLoadingView();
                    super.onRequest(request, count);
                }

                @Override
                public void onSuccess(Response<Account> response) {
                    if (response != null) {
                        // Code 102 with a message shows the message inside a tip whose trailing
                        // link switches to phone mode. The underline is marked as an error, and no
                        // screen is opened.
                        if (response.getCode() == 102 && !TextUtils.isEmpty(response.getMessage())) {
                            showUnsupportedEmailLink(response.getMessage());
                            errorTipLayout.setVisibility(View.VISIBLE);
                            phoneLine.setEnabled(false);
                            return;
                        } else if (response.getData() != null) {
                            Intent intent;
                            // The account's status decides only the boolean passed to
                            // AccountLoginActivity.createIntent. Both branches use request code
                            // 1010, which onActivityResult handles.
                            if (response.getData().getStatus() == 1) {
                                intent = AccountLoginActivity.createIntent(QuickLoginActivity.this, true,
                                        isPhoneLogin, accountText, fromWhere, loginWebUrl);
                                startActivityForResult(intent, 1010);
                            } else {
                                intent = AccountLoginActivity.createIntent(QuickLoginActivity.this, false,
                                        isPhoneLogin, accountText, fromWhere, loginWebUrl);
                                startActivityForResult(intent, 1010);
                            }
                        }
                    }
                }

                @Override
                public void onError(final String msg, final Throwable throwable) {
                    ToastUtils.showShort(msg);
                }
            });
        }
    }

    /**
     * The full formatted number is saved under "login_phone" only after it passes the format
     * check, so loadPhoneCodes never prefills a number that failed it.
     */
    private void loginByPhone() {
        String phone = getString(R.string.phone_format, phoneCode.getCode(), phoneEt.getPhone());
        accountText = phone;
        if (checkPhoneFormat(phone)) {
            SPUtils.put("login_phone", accountText);
            sendCaptchaCode(phone);
        }
    }

    /**
     * Outside the default language, and when the country code has no pattern, every number passes.
     * The pattern is matched against the whole formatted string, code included, not just the
     * digits typed.
     */
    public boolean checkPhoneFormat(String phone) {
        if (!LanguageUtils.isDefaultLanguage()){
            return true;
        }
        String regular = phoneCode.getRegular();
        if (TextUtils.isEmpty(regular)) {
            return true;
        }
        int lastIndex = regular.length() - 1;
        // 去掉正则两端的 "/"
        if (regular.indexOf('/') == 0 && regular.lastIndexOf('/') == lastIndex) {
            regular = regular.substring(1, lastIndex);
        }
        if (phone.matches(regular)) {
            errorTipLayout.setVisibility(View.INVISIBLE);
            phoneLine.setEnabled(true);
            return true;
        } else {
            errorTipTv.setText(R.string.login_phone_error);
            errorTipLayout.setVisibility(View.VISIBLE);
            phoneLine.setEnabled(false);
        }
        return false;
    }

    public final void fillPhoneAndCode(String phoneCode, String phoneNumber) {
        phoneCodeTv.setText(getString(R.string.phone_code, phoneCode));
        if (!TextUtils.isEmpty(phoneNumber)) {
            phoneEt.setText(phoneNumber);
            deletePhoneIv.setVisibility(View.VISIBLE);
            phoneEt.setSelection(phoneNumber.length());
        }
    }

    /**
     * An unexpired captcha for the same account is reopened first, so a new code is not requested
     * while the old countdown runs. A new request goes through verifySecurity only when
     * checkNetwork passes.
     */
    public void sendCaptchaCode(String phone) {
        if (tryResumeCaptcha(phone)) {
            return;
        }
        if (checkNetwork()) {
            verifySecurity(phone);
        }
    }

    @Override
    public void sendCaptcha(String riskToken, String sessionId, String account) {
        // "40" is the captcha type. tryResumeCaptcha compares against the same literal, so both
        // must change together. Every callback returns early once the activity is destroyed, so no
        // view is touched afterwards.
        requestCaptcha(riskToken, sessionId, account, "40",
                new NetResponseListener2<Response<JsonElement>>() {

                    @Override
                    public void onStatusCode(int statusCode) {
                        if (isDestroyed()) {
                            return;
                        }
                        hideLoadingView();
                    }

                    @Override
                    public void onRequest(Request request, int count) {
                        if (isDestroyed()) {
                            return;
                        }
                        showLoadingView();
                    }

                    @Override
                    public void onSuccess(final Response<JsonElement> entity) {
                        if (isDestroyed()) {
                            return;
                        }
                        // 60001 opens the agreement dialog. onAgree then repeats this request. Any
                        // code other than 0 or 60001 is shown as a toast through onError.
                        if (entity.getCode() == 60001) {
                            showAgreementDialog();
                        } else if (entity.getCode() == 0) {
                            // The countdown stays at 60 seconds unless the response carries a
                            // readable "mintime". A missing key makes get(...) return null, and
                            // the exception from getAsLong is swallowed, which keeps the default.
                            long countdown = 60;
                            try {
                                JsonElement data = entity.getData();
                                if (data != null && data.isJsonObject()) {
                                    countdown = data.getAsJsonObject().get("mintime").getAsLong();
                                }
                            } catch (Exception e) {
                                // do nothing.
                            }
                            startActivity(SendCaptchaActivity.newLoginCaptchaIntent(fromWhere,
                                    QuickLoginActivity.this, loginWebUrl, phoneCode, account, countdown,
                                    sessionId, riskToken));
                        } else {
                            onError(entity.getMessage(), null);
                        }
                    }

                    @Override
                    public void onError(final String msg, final Throwable throwable) {
                        if (isDestroyed()) {
                            return;
                        }
                        ToastUtils.showShort(msg);
                    }
                });
    }

    @Override
    public void onAgree() {
        super.onAgree();
        // Retries with the riskToken, sessionId and account fields, rather than with a fresh
        // security check.
        sendCaptcha(riskToken, sessionId, account);
    }

    /**
     * Remaining time equals countdown seconds times 1000 plus the saved timestamp, minus now. With
     * a countdown of 60, saved at T and checked at T+50000, 10000 ms remain. That is above the
     * 2000 ms floor, so SendCaptchaActivity opens with 10 seconds. With less than 2 s left, a new
     * code is requested instead.
     */
    private boolean tryResumeCaptcha(String phone) {
        CaptchaHistory captchaHistory = CaptchaHistory.get();
        if (captchaHistory == null) {
            return false;
        }
        long countDownTime = captchaHistory.countdown;
        long timestamp = captchaHistory.timestamp;
        long endTimeStamp = countDownTime * 1000 + timestamp;
        long currentTimeStamp = DateUtils.currentTimeMillis();
        long countdown = endTimeStamp - currentTimeStamp;

        if (TextUtils.equals(captchaHistory.account, phone) &&
                TextUtils.equals("40", captchaHistory.type) && countdown > 2000) {
            Intent intent = SendCaptchaActivity.newLoginCaptchaIntent(fromWhere,
                    QuickLoginActivity.this, loginWebUrl, phoneCode, phone,
                    countdown / 1000, captchaHistory.sessionID, captchaHistory.riskToken);
            startActivity(intent);
            return true;
        }
        return false;
    }

    /**
     * Both fields share this watcher. Any edit, including the setText(null) calls made when
     * switching modes or clearing, toggles the confirm button and the clear icon and removes the
     * error tip.
     */
    @Override
    public void afterTextChanged(Editable s) {
        if (s.length() > 0) {
            confirmBtn.setEnabled(true);
            deletePhoneIv.setVisibility(View.VISIBLE);
        } else {
            confirmBtn.setEnabled(false);
            deletePhoneIv.setVisibility(View.GONE);
        }
        phoneLine.setEnabled(true);
        errorTipLayout.setVisibility(View.INVISIBLE);
    }

    private boolean checkEmailFormat(String email) {
        // The whole string must match, so empty input fails too and shows the email error tip.
        if (!email.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$")) {
            errorTipTv.setText(R.string.login_email_error);
            errorTipLayout.setVisibility(View.VISIBLE);
            phoneLine.setEnabled(false);
            return false;
        } else {
            errorTipLayout.setVisibility(View.INVISIBLE);
            phoneLine.setEnabled(true);
        }
        return true;
    }

    /**
     * The clickable span covers exactly the trailing link text. For a 30-character tip ending in
     * an 8-character link, start is 22 and end is 30. LinkMovementMethod is required for the click
     * to reach the span, and the transparent highlight hides the pressed background.
     */
    public final void showUnsupportedEmailLink(String emailName) {
        String linkText = getString(R.string.login_email_unsupported_phone_link);
        String tipText = emailName
                + getString(R.string.login_email_unsupported_suffix)
                + linkText;
        SpannableString spannable = new SpannableString(tipText);
        int start = tipText.length() - linkText.length();
        int end = tipText.length();
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // The flag is set before the switch, because switchToPhoneMode enables the back
                // callback from its value.
                emailSwitchPending = true;
                switchToPhoneMode();
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(themeColor);
                ds.setUnderlineText(true);
            }
        }, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        errorTipTv.setText(spannable);
        errorTipTv.setMovementMethod(LinkMovementMethod.getInstance());
        errorTipTv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Swaps the in-page title for the toolbar title once the page scrolls past 20 dp, for example
     * 60 px at density 3. It does nothing while the container or the toolbar title view is
     * missing.
     */
    public final void updateTitleAlpha(XScrollView v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
        if (titleContainer != null) {
            if (appBarHelper != null && appBarHelper.getCustomToolBarHelper() != null
                    && appBarHelper.getCustomToolBarHelper().titleView != null) {
                int dp20 = SizeUtils.dp2px(20f);
                if (scrollY > dp20) {
                    titleContainer.setVisibility(View.INVISIBLE);
                    appBarHelper.getCustomToolBarHelper().titleView.setAlpha(1);
                } else {
                    titleContainer.setVisibility(View.VISIBLE);
                    appBarHelper.getCustomToolBarHelper().titleView.setAlpha(0);
                }
            }
        }
    }

    /**
     * Handles the on-screen back icon. It mirrors the system back callback, leaving only after a
     * link-driven switch has been undone.
     */
    public final void handleBack() {
        if (emailSwitchPending && isPhoneLogin) {
            showEmailMode();
        } else {
            finish();
        }
    }

    /**
     * Resets to an empty email field with the confirm button disabled. Clearing the pending flag
     * and disabling the callback lets the next back close the screen. In the default language the
     * title texts are left unchanged.
     */
    public final void showEmailMode() {
        isPhoneLogin = false;
        emailSwitchPending = false;
        if (backPressedCallback != null) {
            backPressedCallback.setEnabled(false);
        }
        phoneEt.setVisibility(View.GONE);
        phoneEt.setText(null);
        emailEt.setVisibility(View.VISIBLE);
        emailEt.setFocusable(true);
        emailEt.setFocusableInTouchMode(true);
        emailEt.requestFocus();
        confirmBtn.setText(R.string.next_step);
        confirmBtn.setEnabled(false);
        loginByPasswordTv.setVisibility(View.GONE);
        errorTipLayout.setVisibility(View.INVISIBLE);
        phoneLine.setEnabled(true);
        deletePhoneIv.setVisibility(View.GONE);
        if (LanguageUtils.isDefaultLanguage()){
            return;
        }
        titleTv.setText(R.string.login_title_quick_email);
        subTitleTv.setText(R.string.login_title_email_quick_topbar_sub);
        phoneOrMailTv.setText(R.string.login_des_email);
        phoneOrMailTv.setVisibility(View.VISIBLE);
        phoneCodeTv.setVisibility(View.GONE);
    }
    /**
     * isPhoneLogin is set before initHeader, because loadPhoneCodes ignores the codes when it is
     * false.
     */
    private void switchToPhoneMode() {
        isPhoneLogin = true;
        phoneEt.setVisibility(View.VISIBLE);
        emailEt.setVisibility(View.GONE);
        emailEt.setText(null);
        phoneEt.setFocusable(true);
        phoneEt.setFocusableInTouchMode(true);
        phoneEt.requestFocus();
        confirmBtn.setText(R.string.logout_query_go_push_code);
        confirmBtn.setEnabled(false);
        loginByPasswordTv.setVisibility(View.VISIBLE);
        errorTipLayout.setVisibility(View.INVISIBLE);
        phoneLine.setEnabled(true);
        deletePhoneIv.setVisibility(View.GONE);
        if (!LanguageUtils.isDefaultLanguage()){
            titleTv.setText(R.string.login_title_quick_phone);
            subTitleTv.setText(R.string.login_title_quick_topbar_sub);
            phoneOrMailTv.setVisibility(View.GONE);
            phoneCodeTv.setVisibility(View.VISIBLE);
        }
        initHeader();
        if (backPressedCallback != null) {
            backPressedCallback.setEnabled(emailSwitchPending);
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        if (viewId == R.id.btn_confirm) {
            submitLogin();
        } else if (viewId == R.id.iv_back) {
            handleBack();
        } else if (viewId == R.id.iv_delete_phone) {
            phoneEt.setText(null);
            emailEt.setText(null);
            v.setVisibility(View.GONE);

        } else if (viewId == R.id.tv_login_by_password) {

            // An empty phone field opens the password screen with an empty account. Otherwise the
            // formatted number is saved for prefilling, just as a phone submission saves it.
            if (isPhoneLogin) {
                if (TextUtils.isEmpty(phoneEt.getPhone())) {
                    accountText = "";
                } else {
                    accountText = getString(R.string.phone_format, phoneCode.getCode(), phoneEt.getPhone());
                    SPUtils.put("login_phone", accountText);
                }
            } else {
                accountText = emailEt.getText().toString().trim();
            }
            Intent intent = AccountLoginActivity.createIntent(this, true,
                    isPhoneLogin, accountText, fromWhere, loginWebUrl);
            startActivityForResult(intent, 1010);
        } else if (viewId == R.id.tv_phone_code) {
            showPhoneCodePicker();
        }
    }
    @Override
    public void setSelectedPhoneCode(int pos, PhoneCode phoneCode) {
        super.setSelectedPhoneCode(pos, phoneCode);
        phoneCodeTv.setText(getString(R.string.phone_code, phoneCode.getCode()));
    }
    @Override
    public void finish() {
        super.finish();
        // finishWithAnim lets a caller close the screen without the exit animation.
        if (finishWithAnim) {
            DisplayAnimUtils.finishAnim(this);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Applies only to OK results from request 1010 with data. phoneCode is replaced from the
        // extra before the empty check, while the code label and the number are filled only when
        // both strings are present.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (data != null) {
                if (requestCode == 1010) {
                    phoneCode = (PhoneCode) data.getSerializableExtra("forget_password_phone");
                    String selectPhoneCode = data.getStringExtra("login_phone_code");
                    String selectTelNumber = data.getStringExtra("login_phone");
                    if (TextUtils.isEmpty(selectPhoneCode) || TextUtils.isEmpty(selectTelNumber)) return;
                    phoneCodeTv.setText(getString(R.string.phone_code, selectPhoneCode));
                    phoneEt.setText(selectTelNumber);
                    phoneEt.setSelection(selectTelNumber.length());
                }
            }
        }
    }


    @Override
    public boolean usesSystemBarPadding() {
        return false;
    }

    /**
     * Shared by both fields. Selection follows focus, and on a gain the underline grows from zero
     * to full width over 300 ms, unless that animation is already running or the screen is
     * finishing.
     */
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        phoneLine.setSelected(hasFocus);
        if (hasFocus) {
            if (isFinishing()) {
                return;
            }
            if (focusAnimator == null) {
                focusAnimator = ObjectAnimator.ofFloat(phoneLine, "scaleX", 0, 1).setDuration(300);
            }
            if (!focusAnimator.isStarted()) {
                focusAnimator.start();
            }
        }
    }

    /**
     * Required by TextWatcher. Only afterTextChanged acts on edits.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }


}
