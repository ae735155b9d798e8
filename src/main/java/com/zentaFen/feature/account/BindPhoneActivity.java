/*
 * Reuses the quick-login screen to collect a phone number to bind to a WeChat authorization, whose
 * JSON payload arrives as an intent extra and is parsed into wxInfoMap before the layout is set.
 * Submitting by button or IME Done builds the full number and, if a stored countdown from an
 * earlier send for the same openid and phone is still running, jumps straight to the captcha page.
 * Otherwise it runs security verification. On success, sendCaptcha posts a type "41" code request
 * and routes the response code to the agreement dialog, the bind reminder, an error toast or the
 * captcha page.
 */
package com.zentaFen.feature.account;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.zentaFen.R;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.ToastUtils;

import okhttp3.Request;

/**
 * Page for binding a mobile number during WeChat login.
 *
 * <p>This activity extends {@link QuickLoginActivity} and adapts the common quick-login
 * layout into a phone-binding flow. The user submits a phone number and continues captcha
 * delivery with the WeChat authorization payload attached.
 */
public class BindPhoneActivity extends QuickLoginActivity {

    /** WeChat authorization info parsed from the login_wx_info extra. */
    public ArrayMap<String, String> wxInfoMap;
    /** Reminder dialog shown when the captcha request returns code 40001. */
    public AlertDialog bindReminderDialog;

    /** Reopens the captcha page if a still-running countdown exists for the same WeChat account and phone. */
    private boolean tryResumeCaptcha(String phone) {
        CaptchaHistory lastRecord = CaptchaHistory.get();
        // Only a stored record that carries WeChat info can be resumed here.
        if (lastRecord == null || TextUtils.isEmpty(lastRecord.getWxInfo())) {
            return false;
        }
        Gson gson = new Gson();
        ArrayMap<String, String> lastWxInfoMap = gson.fromJson(lastRecord.getWxInfo(), new TypeToken<ArrayMap<String, String>>() {
        }.getType());
        if (lastWxInfoMap == null || lastWxInfoMap.isEmpty()) {
            return false;
        }
        if (wxInfoMap == null || wxInfoMap.isEmpty()) {
            return false;
        }
        // The stored openid must match this page's; TextUtils.equals also treats two missing
        // openids as equal.
        if (!TextUtils.equals(lastWxInfoMap.get("access_info_openid"), wxInfoMap.get("access_info_openid"))) {
            return false;
        }
        // Remaining milliseconds, with countdown in seconds and timestamp in the clock's
        // milliseconds; e.g. timestamp 100000, countdown 60, now 130000 gives 100000 + 60000 -
        // 130000 = 30000 ms left.
        long countdown = lastRecord.timestamp + lastRecord.countdown * 1000 - DateUtils.getCurrentTimeMills();
        // Requires the same phone, the "41" type this page sends, and more than 2000 ms left;
        // 30000 ms then becomes 30 seconds below, and integer division turns 2500 ms into 2.
        if (!TextUtils.equals(lastRecord.account, phone)
                || !TextUtils.equals("41", lastRecord.type)
                || countdown <= 2000) {
            return false;
        }
        // Reuses the stored session id and risk token, so no new security verification runs.
        Intent nextIntent = SendCaptchaActivity.newWxBindIntent("", this, loginWebUrl, phoneCode, phone, countdown / 1000, getIntent().getStringExtra(LOGIN_WX_INFO_EXTRA), lastRecord.sessionID, lastRecord.riskToken);
        startActivity(nextIntent);
        return true;
    }

    /** Validates the current phone number and starts captcha delivery. */
    private void submitLogin() {
        // Joins the picker's code with the typed digits, so phoneCode must already be set.
        String phone = getString(R.string.phone_format, phoneCode.getCode(), phoneEt.getPhone());
        if (checkPhoneFormat(phone)) {
            sendCaptchaCode(phone);
        }
    }

    /** Shows the bind reminder dialog of the given activity. */
    public static void openBindReminder(BindPhoneActivity activity) {
        activity.showBindReminder();
    }

    /**
     * Creates the launch intent for the bind-phone page.
     *
     * @param context Context used to construct the intent.
     * @param webUrl Optional login web URL.
     * @param wxInfoStr JSON payload of the WeChat authorization info.
     * @param fromWhere Optional source tag.
     * @return Intent ready to be launched by the caller.
     */
    public static Intent createBindPhoneIntent(Context context, String webUrl, String wxInfoStr, String fromWhere) {
        Intent intent = new Intent(context, BindPhoneActivity.class);
        if (!TextUtils.isEmpty(webUrl)) {
            intent.putExtra(LOGIN_WEB_URL_EXTRA, webUrl);
        }
        if (!TextUtils.isEmpty(fromWhere)) {
            intent.putExtra(LOGIN_FROM_WHERE_EXTRA, fromWhere);
        }
        // Put even when empty; onBeforSetContentView parses it whenever the extra is present.
        intent.putExtra(LOGIN_WX_INFO_EXTRA, wxInfoStr);
        return intent;
    }

    @Override
    public void sendCaptchaCode(String account) {
        // tryResumeCaptcha runs first, so a live countdown skips both the network check and
        // verification; verifySecurity later reaches sendCaptcha through onVerifyInput.
        if (!tryResumeCaptcha(account) && checkNetwork()) {
            verifySecurity(account);
        }
    }

    /** Lazily creates and displays the bind reminder dialog. */
    public final void showBindReminder() {
        if (bindReminderDialog == null) {
            // Built once and reused, with this activity as the listener for both buttons.
            bindReminderDialog = new AlertDialog(this)
                    .setTitleWithIcon(getString(R.string.login_kindly_reminder),
                            Gravity.CENTER,
                            null,
                            false)
                    .setMessage(getString(R.string.bing_reminder_message))
                    .setPositiveButton(getString(R.string.bing_reminder_btn_positive), this)
                    .setNegativeButton(getString(R.string.bing_reminder_btn_negative), this);
        }
        // Not shown a second time while visible, nor once the activity is finishing.
        if (!bindReminderDialog.isShowing() && !isFinishing()) {
            bindReminderDialog.show();
        }
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        finishWithAnim = false;
        // 第三方登录绑定手机页隐藏密码登录入口。
        loginByPasswordTv.setVisibility(View.GONE);
        //绑定手机样式区分
        titleTv.setText(R.string.bind_phone_title);
        subTitleTv.setText(R.string.bind_phone_title_sub);
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        // 解析wx授权参数
        Intent intent = getIntent();
        if (intent.hasExtra(LOGIN_WX_INFO_EXTRA)) {
            String wxinfo = intent.getStringExtra(LOGIN_WX_INFO_EXTRA);
            Gson gson = new Gson();
            // Parsed before the layout is set, so wxInfoMap is ready by the time the user can
            // submit.
            wxInfoMap = gson.fromJson(wxinfo, new TypeToken<ArrayMap<String, String>>() {
            }.getType());
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_back) {
            finish();
        } else if (v.getId() == R.id.tv_phone_code) {
            showPhoneCodePicker();
        } else if (v.getId() == R.id.iv_delete_phone) {
            phoneEt.setText("");
            // Clearing the number also hides the delete icon that was tapped.
            v.setVisibility(View.GONE);
        } else if (v.getId() == R.id.btn_confirm) {
            submitLogin();
        }
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // Only the Done action submits; returning false leaves other actions to default handling.
        if (actionId == EditorInfo.IME_ACTION_DONE) {
            submitLogin();
            return true;
        }
        return false;
    }

    @Override
    public void sendCaptcha(String riskToken, String sessionId, String account) {
        ArrayMap<String, String> extraParams = new ArrayMap<>();
        // Always sends account_type 4; the openid goes in exclude_open_id only when WeChat info
        // was parsed.
        extraParams.put("account_type", "4");
        if (wxInfoMap != null && !wxInfoMap.isEmpty()) {
            extraParams.put("exclude_open_id", wxInfoMap.get("access_info_openid"));
        }

        requestCaptchaWithParams(riskToken, sessionId, account,
                "41", extraParams, new NetResponseListener2<Response<JsonElement>>() {
            @Override
            public void onStatusCode(int status) {
                // The spinner shown in onRequest is hidden once any status code arrives.
                hideLoadingView();
            }

            @Override
            public void onRequest(Request request, int method) {
                showLoadingView();
            }

            @Override
            public void onSuccess(Response<JsonElement> response) {
                // 60001 opens the agreement dialog, 40001 the bind reminder, any other non-zero
                // code an error, and 0 proceeds to the captcha page.
                if (response.getCode() == 60001) {
                    showAgreementDialog();
                } else if (response.getCode() == 40001) {
                    openBindReminder(BindPhoneActivity.this);
                } else if (response.getCode() != 0) {
                    // Resolves to this listener's own onError, which toasts the server message.
                    onError(response.getMessage(), null);
                } else {
                    // 解析距离下次可发送的秒数 mintime
                    long time = 60;
                    try {
                        JsonElement dataEl = response.getData();
                        if (dataEl != null && dataEl.isJsonObject()) {
                            JsonObject jsonObj = dataEl.getAsJsonObject();
                            time = jsonObj.get("mintime").getAsLong();
                        }
                    } catch (Exception ignore) {
                    }
                    // Hands over the raw WeChat JSON plus this verification's session id and risk
                    // token.
                    Intent intent = SendCaptchaActivity.newWxBindIntent("", BindPhoneActivity.this, loginWebUrl, phoneCode, account,
                            time, getIntent().getStringExtra(LOGIN_WX_INFO_EXTRA), sessionId, riskToken);
                    startActivity(intent);
                }
            }

            @Override
            public void onError(String error, Throwable throwable) {
                ToastUtils.showShort(error);
            }
        });
    }
}
