package com.zentaFen.feature.account;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.Toolbar;
import androidx.collection.ArrayMap;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.JsonElement;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.home.launch.HomeAgreementDialog;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.security.SecurityManager;
import com.zentaFen.feature.security.ZZCSecurityInfo;
import com.zentaFen.feature.security.ZZCSecuritySwitch;
import com.zentaFen.model.Account;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.EncodeUtils;
import com.calneno.common.util.RSAUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.security.PublicKey;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.cordova.LOG;

/**
 * Base class for all login-related activities.
 *
 * <p>Provides shared functionality for phone code selection, security verification,
 * agreement dialog handling, loading state, and common login UI setup. Subclasses
 * customize captcha request/response handling via template-method overrides.
 */
public abstract class BaseLoginActivity extends BaseAppActivity implements
        SecurityManager.VerifyInputCallback,
        HomeAgreementDialog.AgreementOnClickListener {

    // ──────────────────────── Intent extra keys ────────────────────────

    public static final String LOGIN_WEB_URL_EXTRA = "login_web_url";
    public static final String LOGIN_FROM_WHERE_EXTRA = "login_from_where";
    public static final String LOGIN_PHONE_CODE_EXTRA = "login_phone_code";

    public static final String LOGIN_WX_INFO_EXTRA = "login_wx_info";
    public static final String SECURITY_SESSION_ID_EXTRA = "security_session_id";
    public static final String SECURITY_RISK_TOKEN_EXTRA = "security_risk_token";
    public static final String IS_PHONE_EXTRA = "is_phone";
    public static final String IS_OTHER_EXTRA = "is_other";
    public static final String LOGIN_PHONE_EXTRA = "login_phone";

    public static final String LOGIN_PASSWORD_EXTRA = "login_password";
    public static final String ACCOUNT_RESET_EXTRA = "param_login_account_reset";
    public static final String ACCOUNT_RESET_CHECK_TOKEN_EXTRA = "param_login_account_reset_check_token";
    public static final String LOGIN_EMAIL_EXTRA = "login_email";

    public static final String REGISTER_EMAIL_EXTRA = "register_email";

    public static final String FORGET_PASSWORD_PHONE_EXTRA = "forget_password_phone";
    public static final String FORGET_PASSWORD_EMAIL_EXTRA = "forget_password_email";

    // ──────────────────────── Fields ────────────────────────

    /** Selected country/region phone code. */
    public PhoneCode phoneCode;
    /** Web URL passed via {@link #LOGIN_WEB_URL_EXTRA}. */
    public String loginWebUrl;
    /** Origin identifier passed via {@link #LOGIN_FROM_WHERE_EXTRA}. */
    public String fromWhere;
    /** Loading spinner overlay. */
    public ImageView loadingView;
    /** Rotation animator for {@link #loadingView}. */
    public ValueAnimator loadingAnimator;
    /** Manager for the security verification flow. */
    public SecurityManager securityManager;
    /** Dialog shown to prompt user for service agreement. */
    public HomeAgreementDialog agreementDialog;
    /** Security parameters saved when verification succeeds. */
    public String riskToken;
    public String sessionId;
    /** Phone or email address that was verified. */
    public String account;
    /** Verification type reported with the verification result. */
    public int verifyType;

    /** Regex for password validation (min 8 chars, must contain letter and digit). */
    public final String passwordPattern = "^(?=.*[A-Za-z])(?=.*\\d)[A-Za-z\\d\\S]{8,}$";
    /** Regex for email format validation. */
    public final String emailPattern = "^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$";

    // ──────────────────────── Lifecycle ────────────────────────

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        Intent intent = getIntent();
        loginWebUrl = intent.getStringExtra(LOGIN_WEB_URL_EXTRA);
        fromWhere = intent.getStringExtra(LOGIN_FROM_WHERE_EXTRA);
        // phoneCode is only assigned when the extra is present. Otherwise it stays null until a
        // picker selection or a subclass sets it.
        if (intent.hasExtra(LOGIN_PHONE_CODE_EXTRA)) {
            phoneCode = (PhoneCode) intent.getSerializableExtra(LOGIN_PHONE_CODE_EXTRA);
        }
    }

    /** Whether system bar insets are applied to the content root when there is no scroll view. */
    public boolean needsContentInsets() {
        return true;
    }

    /** Whether the scroll view uses the IME-consuming inset padding instead of the plain vertical one. */
    public boolean usesSystemBarPadding() {
        return true;
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        setupStatusBar();
        // A layout with XScrollView gets its insets on the scroll view and returns early, so
        // needsContentInsets() is only consulted for layouts without one. The view's current top
        // and bottom padding are passed as the base values.
        View scrollView = findViewById(R.id.XScrollView);
        if (scrollView != null) {
            if (usesSystemBarPadding()) {
                SystemBarInsetsUtils.applyPaddingInsetsConsumingIme(scrollView, scrollView.getPaddingTop(), scrollView.getPaddingBottom());
            } else {
                SystemBarInsetsUtils.applyVerticalPaddingInsets(scrollView, scrollView.getPaddingTop(), scrollView.getPaddingBottom());
            }
            return;
        }

        if (!needsContentInsets()) {
            return;
        }

        // When the content frame has no child, zero base padding is passed.
        View rootView = getContentRootView();
        SystemBarInsetsUtils.applyPaddingInsetsConsumingIme(
                rootView,
                rootView == null ? 0 : rootView.getPaddingTop(),
                rootView == null ? 0 : rootView.getPaddingBottom()
        );
    }

    @Override
    public void onToolbarCreated(Toolbar toolbar) {
        setSupportActionBar(toolbar);
        // The default title view is hidden and the toolbar's content insets are zeroed, so toolbar
        // children start at its edges.
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        toolbar.setContentInsetsRelative(0, 0);
    }

    // ──────────────────────── Captcha flow (template method) ────────────────────────

    /** Starts the security check, creating the manager if needed. */
    public void verifySecurity(String account) {
        // One manager is created per activity and reused for later checks. This activity receives
        // its input callbacks.
        if (securityManager == null) {
            securityManager = new SecurityManager(this);
            securityManager.setVerifyInputCallback(this);
        }
        securityManager.startVerify(account);
    }

    /** Hides the loading indicator when security verification is cancelled. */
    @Override
    public void onVerifyCancel() {
        hideLoadingView();
    }

    /** Shows the loading indicator while security verification runs. */
    @Override
    public void onVerifyStart() {
        showLoadingView();
    }

    /** Saves the verification result and hands it to {@link #sendCaptcha(String, String, String)}. */
    @Override
    public void onVerifyInput(String riskToken, String sessionId, String account, int verifyType) {
        // Stored before sendCaptcha runs, so subclasses can read the same risk token, session,
        // account and type later.
        this.riskToken = riskToken;
        this.sessionId = sessionId;
        this.account = account;
        this.verifyType = verifyType;
        sendCaptcha(riskToken, sessionId, account);
    }

    // ──────────────────────── Template methods — override in subclasses ────────────────────────

    /**
     * Called after security verification succeeds. Subclasses send the captcha request here.
     */
    public void sendCaptcha(String riskToken, String sessionId, String account) {
        // No-op by default.
    }

    /**
     * Convenience wrapper for {@link #requestCaptchaWithParams} without extra params.
     */
    public void requestCaptcha(String riskToken, String sessionId, String account,
                               String sourceType,
                               NetResponseListener2<Response<JsonElement>> listener) {
        // Passes null extra params, so only the core values go to requestLoginCode.
        requestCaptchaWithParams(riskToken, sessionId, account,
                sourceType, null, listener);
    }

    /** Sends a verification code request through the alternative server endpoint. */
    public void requestVerifyCode(String riskToken, String sessionId, String account,
                                  String sourceType,
                                  NetResponseListener2<Response<JsonElement>> listener) {
        NetServerApi.getInstance().requestVerifyCode(riskToken, sessionId, account, sourceType, listener);
    }

    /** Hook for subclasses; does nothing by default. */
    @Override
    public void onGraphicCaptchaRequired(ZZCSecuritySwitch switchInfo, String verifyJsonStr) {
    }

    /** Hook for subclasses; does nothing by default. */
    @Override
    public void onSecurityUrlRequired(ZZCSecurityInfo securityInfo, String verifyJsonStr) {
    }

    /** Shows a toast for security verification failure, using the error message if available. */
    @Override
    public void onError(String message) {
        // Null and empty messages both fall back to the generic failure string.
        if (TextUtils.isEmpty(message)) {
            ToastUtils.showShortRes(R.string.ali_security_failed);
        } else {
            ToastUtils.showShort(message);
        }
    }

    // ──────────────────────── Agreement dialog ────────────────────────

    /** Shows the agreement dialog prompting the user to accept terms. */
    public boolean showAgreementDialog() {
        // The dialog is built once and reused. It returns false only when the dialog is already on
        // screen, and true when this call showed it.
        if (agreementDialog == null) {
            agreementDialog = new HomeAgreementDialog(BaseLoginActivity.this, false);
            agreementDialog.setAgreementListener(this);
        } else if (agreementDialog.isShowing()) {
            return false;
        }
        agreementDialog.show();
        return true;
    }

    @Override
    public void onAgree() {
    }

    @Override
    public void onRefuse() {
    }

    @Override
    public void onDestroy() {
        // loadingAnimator exists only if loadingView was non-null when the spinner was first
        // shown, so the animator check also covers the view.
        if (loadingAnimator != null) {
            loadingAnimator.cancel();
            loadingView.setVisibility(View.GONE);
        }
        super.onDestroy();
    }

    // ──────────────────────── Loading view ────────────────────────

    /** Returns the first child of the content frame, or null if there is none. */
    public final View getContentRootView() {
        ViewGroup content = findViewById(android.R.id.content);
        if (content == null) {
            return null;
        }
        if (content.getChildCount() == 0) {
            return null;
        }
        return content.getChildAt(0);
    }

    /** Shows the rotating loading spinner overlay. */
    public void showLoadingView() {
        // The animator is built lazily on the first call that finds a spinner view: one 360° turn
        // every 500 ms, linear, repeating forever. If loadingView is still null, nothing is
        // created and a later call tries again.
        if (loadingAnimator == null && loadingView != null) {
            loadingAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360).setDuration(500);
            loadingAnimator.setRepeatCount(ValueAnimator.INFINITE);
            loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
            loadingAnimator.setInterpolator(new LinearInterpolator());
        }
        if (loadingAnimator != null) {
            loadingView.setVisibility(View.VISIBLE);
            loadingAnimator.start();
        }
    }

    /** Hides the loading spinner overlay. */
    public void hideLoadingView() {
        if (loadingAnimator != null) {
            // end() leaves the rotation at 360, which looks the same as the starting angle.
            loadingAnimator.end();
            loadingView.setVisibility(View.GONE);
        }
    }

    /** Sets a white status bar; opaque if light mode is applied, otherwise with alpha 70. */
    public void setupStatusBar() {
        if (StatusBarUtils.setLightMode(this, true)) {
            StatusBarUtils.setColor(this, Color.WHITE, 0);
        } else {
            StatusBarUtils.setColor(this, ContextCompat.getColor(this, R.color.white), 70);
        }
    }

    // ──────────────────────── Touch handling for EditText ────────────────────────

    /**
     * Dispatches touch events to hide the keyboard when touching outside EditText fields.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN is inspected, and the event is always passed on to super, so hiding the
        // keyboard never swallows the touch.
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View v = getCurrentFocus();
            if (isTouchOutside(v, ev)) {
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                // isTouchOutside returns true only for a non-null EditText, so v is non-null here.
                imm.hideSoftInputFromWindow(v.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Returns true if the touch event occurred outside the bounds of the given EditText's parent. */
    public boolean isTouchOutside(View v, MotionEvent event) {
        // The bounds of the EditText's parent are tested instead of the field itself, so touches
        // on siblings in the same container, such as a clear button, keep the keyboard open. Focus
        // that is not an EditText, including no focus, counts as inside.
        if (v != null && (v instanceof EditText)) {
            View view = (View) v.getParent();
            if (view != null) {
                v = view;
            }
            int[] l = {0, 0};
            // Both the view location and the event coordinates passed to the activity's
            // dispatchTouchEvent are window-relative.
            v.getLocationInWindow(l);
            int left = l[0], top = l[1], bottom = top + v.getHeight(), right = left + v.getWidth();
            // Comparisons are strict, so a touch exactly on an edge counts as outside.
            return !((event.getX() > left && event.getX() < right)
                    && (event.getY() > top && event.getY() < bottom));
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posted 50 ms later on this thread's looper instead of being called directly, so the
        // keyboard request runs after onResume has returned.
        Handler handler = new Handler();
        handler.postDelayed(this::showKeyboardForFocus, 50);
    }

    /** Shows the soft keyboard for the currently focused EditText. */
    public final void showKeyboardForFocus() {
        View focusView = getCurrentFocus();
        if (focusView instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.showSoftInput(focusView, 0);
        }
    }

    // ──────────────────────── Phone code management ────────────────────────

    /**
     * Sets the selected phone code.
     * Called after a country code is selected from the picker.
     */
    public void setSelectedPhoneCode(int position, PhoneCode phoneCode) {
        this.phoneCode = phoneCode;
    }

    /**
     * Returns the phone code prefix for the current language.
     * Maps: tw→886, hk→852, mo→853. Defaults to 86 otherwise.
     */
    public String getPhoneCodePrefix() {
        // equalsIgnoreCase on the literal means a null language falls through to 86.
        String language = LanguageUtils.getCurrentLanguage();
        if ("tw".equalsIgnoreCase(language)) {
            return "886";
        } else if ("hk".equalsIgnoreCase(language)) {
            return "852";
        } else if ("mo".equalsIgnoreCase(language)) {
            return "853";
        }
        return "86";
    }

    /** Refreshes phone codes from the server, reading the cache on a worker thread if the first lookup is empty. */
    public void loadPhoneCodeInfo() {
        // If the lookup with true yields null, the lookup with false runs on a new thread, and
        // loadPhoneCodes is then started from that thread. Its argument may still be null.
        PhoneCodeInfo cached = AppUtils.getPhoneCodeInfo(true);
        if (cached == null) {
            new Thread(this::fetchPhoneCodeInfo).start();
        } else {
            loadPhoneCodes(cached);
        }
    }

    public final void fetchPhoneCodeInfo() {
        PhoneCodeInfo latest = AppUtils.getPhoneCodeInfo(false);
        loadPhoneCodes(latest);
    }

    /**
     * Fetches the phone code list from the server using the cached unikey and stores the result.
     * Falls back to storing the cached data when the response is empty or fails.
     */
    public void loadPhoneCodes(final PhoneCodeInfo cached) {
        // Without cached data, the request is sent with a null unikey.
        String key = null;
        if (cached != null) {
            key = cached.getUnikey();
        }
        NetServerApi.getInstance().fetchPhoneCodeRules(key,
                new NetResponseListener<PhoneCodeInfo>() {
                    @Override
                    public void onSuccess(PhoneCodeInfo info) {
                        if (info != null) {
                            String newKey = info.getUnikey();
                            HashMap<String, PhoneCode> codes = info.getPhoneCodes();
                            // A response is used only when it has a non-empty unikey and at least
                            // one code. Anything else re-saves the cached data with false, even
                            // when that data is null.
                            if (!TextUtils.isEmpty(newKey) && codes != null && !codes.isEmpty()) {
                                HashMap<String, PhoneCode> commonCodes = info.getCommonPhoneCodes();
                                // Common codes are derived only when the server sent none.
                                if (commonCodes == null || commonCodes.isEmpty()) {
                                    HashMap<String, PhoneCode> common = new HashMap<>();
                                    for (Map.Entry<String, PhoneCode> entry : codes.entrySet()) {
                                        PhoneCode pc = entry.getValue();
                                        if (pc.isFrequentlyUsed()) {
                                            // A clone is relabelled so the entry in the full list
                                            // keeps its own section. Because the map is keyed by
                                            // code, two frequent entries with the same code leave
                                            // only one.
                                            PhoneCode commonPc = pc.clone();
                                            commonPc.setSection("常用");
                                            common.put(commonPc.getCode(), commonPc);
                                        }
                                    }
                                    // If no entry is marked frequent, the server's null or empty
                                    // common map is left as it was.
                                    if (!common.isEmpty()) {
                                        info.setCommonPhoneCodes(common);
                                    }
                                }
                                AppUtils.savePhoneCodeInfo(info, true);
                                return;
                            }
                        }
                        AppUtils.savePhoneCodeInfo(cached, false);
                    }

                    @Override
                    public void onError(String err, Throwable e) {
                        AppUtils.savePhoneCodeInfo(cached, false);
                    }
                });
    }

    /** Shows the phone code picker. */
    public void showPhoneCodePicker() {
        // Without stored phone codes, the picker is not shown at all.
        PhoneCodeInfo pcInfo = AppUtils.getPhoneCodeInfo(true);
        if (pcInfo == null) return;
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // An existing picker is removed in its own committed transaction, so a fresh transaction
        // is needed for the new one. At most one fragment tagged PhoneCode is on screen.
        Fragment prev = fm.findFragmentByTag("PhoneCode");
        if (prev != null) {
            transaction.remove(prev).commit();
            transaction = fm.beginTransaction();
        }
        // Added to the back stack, so Back dismisses the picker by popping this transaction.
        transaction.addToBackStack(null);
        PhoneCodePickerFragment df = PhoneCodePickerFragment.newInstance(pcInfo, true);
        df.setOnPickListener(new OnPickListener<PhoneCode>() {
            @Override
            public void onPick(int position, PhoneCode data) {
                setSelectedPhoneCode(position, data);
            }

            @Override
            public void onCancel() {
            }
        });
        df.show(transaction, "PhoneCode");
    }

    // ──────────────────────── Account handling ────────────────────────


    /**
     * Called when login succeeds.
     * Saves the account, opens the referer if any and closes all login activities.
     */
    public void onLoginSuccess(Account account) {
        // 1. Save account info and set login state
        Account.login(this, account, fromWhere);

        // 2. If referer is returned, open it via AppUrlUtils
        String referer = account.getReferer();
        // account must be non-null because getReferer is called on it directly. Account.login runs
        // first, so the referer is opened after the login state is stored. The pending URL is
        // cleared only when a referer is opened.
        if (!TextUtils.isEmpty(referer)) {
            // Referer consumed — clear LoginInterceptor's pending URL
            LoginInterceptor.pendingUrl = null;
            AppUrlUtils.routeAndOpen(this, referer);
        }

        // 3. Close all login-related activities
        List<Activity> stack = ZZCApplication.getInstance().getActivityStack();
        if (stack != null && !stack.isEmpty()) {
            // Walks the stack from top to bottom and finishes every BaseLoginActivity, including
            // this one when it is on the stack.
            for (int i = stack.size() - 1; i >= 0; i--) {
                Activity activity = stack.get(i);
                if (activity instanceof BaseLoginActivity) {
                    activity.finish();
                }
            }
        }
    }

    // ──────────────────────── Password encryption ────────────────────────

    /**
     * Encrypts a plaintext password with the RSA public key from login_rsa_public_key.pem.
     * Uses {@code RSA/ECB/PKCS1Padding}, then encodes the ciphertext as a string.
     *
     * @param plainPassword the plaintext password
     * @return the encoded encrypted password, or the original if encryption fails
     */
    public String encryptPassword(String plainPassword) {
        try {
            // The key file is read and parsed on every call. Nothing is cached between calls.
            String pem = RSAUtils.readPemFromAssets("login_rsa_public_key.pem");
            PublicKey publicKey = RSAUtils.loadPublicKeyFromBase64(pem);
            // getBytes() uses the platform default charset, which is UTF-8 on Android.
            byte[] encrypted = RSAUtils.encryptByPublicKeyWithTransform(
                    plainPassword.getBytes(),
                    publicKey,
                    "RSA/ECB/PKCS1Padding");
            if (encrypted != null && encrypted.length > 0) {
                return EncodeUtils.encodeToString(encrypted);
            }
        } catch (Exception e) {
            LOG.e("JAQ", "Encrypt password failed!", e);
        }
        return plainPassword;
    }

    // ──────────────────────── Captcha request with raw params ────────────────────────

    /**
     * Requests a login captcha with the given sourceType plus optional extra params.
     *
     * @param extraParams optional key-value pairs sent with the request
     */
    public void requestCaptchaWithParams(String riskToken, String sessionId, String account,
                                         String sourceType, ArrayMap<String, String> extraParams,
                                         NetResponseListener2<Response<JsonElement>> listener) {
        // extraParams may be null.
        NetServerApi.getInstance().requestLoginCode(riskToken, sessionId, account, sourceType, extraParams, listener);
    }
}
