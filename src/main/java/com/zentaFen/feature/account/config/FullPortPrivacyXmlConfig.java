/*
 * Sets up a full-screen portrait one-tap login page on the auth helper and routes its clicks.
 * applyConfig registers the click callback, clears earlier custom view registrations, adds the
 * custom layout, then sets a UI config sized from updateScreenSize. The layout's switch button
 * runs onLoginClick. If the privacy checkbox is checked, login finishes at once; otherwise an
 * agreement dialog opens on the best live activity, and agreeing there finishes login. Finishing
 * closes the auth page and then runs the success callback if one was given, while back actions
 * only close the page.
 */
package com.zentaFen.feature.account.config;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;

import androidx.appcompat.content.res.AppCompatResources;

import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.launch.HomeAgreementDialog;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class FullPortPrivacyXmlConfig extends BaseUIConfig {

    public static final String LOG_TAG = "App_AuthSDK";

    public static final int DARK_TEXT_COLOR = Color.parseColor("#333333");
    public static final int PRIVACY_LINK_COLOR = Color.parseColor("#576CBA");
    public static final int ACCENT_COLOR = Color.parseColor("#2871F7");

    /**
     * Runs after the page is closed on a successful login; when null, onLoginClick only closes the
     * page.
     */
    public final Runnable mOnLoginSuccess;
    /**
     * Reused across showAgreementDialog calls, so at most one of these dialogs, tied to
     * mDialogActivity, stays showing.
     */
    public HomeAgreementDialog mAgreementDialog;

    // 记录最近一次用于创建弹窗的 Activity
    public Activity mDialogActivity;

    public FullPortPrivacyXmlConfig(Activity activity, PhoneNumberAuthHelper authHelper, Runnable onLoginSuccess) {
        super(activity, authHelper);
        mOnLoginSuccess = onLoginSuccess;
    }

    @Override
    public void applyConfig() {
        // Every UI event from the auth page is parsed and dispatched through onAuthUIClick.
        authHelper.setUIClickListener(this::onAuthUIClick);

        // Clearing first means a second applyConfig call starts with no custom layouts or views
        // registered, instead of adding to earlier ones.
        removeAuthViews();
        addCustomLayout();
        setupAuthUI();
    }

    public final void removeAuthViews() {
        authHelper.removeAuthRegisterXmlConfig();
        authHelper.removeAuthRegisterViewConfig();
        authHelper.removePrivacyAuthRegisterViewConfig();
        authHelper.removePrivacyRegisterXmlConfig();
    }

    public final void setupAuthUI() {
        Drawable btnNormal = AppCompatResources.getDrawable(appContext, R.drawable.login_btn_press_new);
        // Android 8.0 (API 26) gets BEHIND rather than a fixed sensor portrait, so
        // updateScreenSize then uses the activity's requested orientation.
        int orientation = Build.VERSION.SDK_INT == Build.VERSION_CODES.O
                ? ActivityInfo.SCREEN_ORIENTATION_BEHIND
                : ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT;

        updateScreenSize(orientation);

        // The dialog size is derived from the dp screen size. On a 360x800 dp portrait screen the
        // height is 800/4+40 = 240 and the width is 360*3/4 = 270, and the dialog button below is
        // 270-80 = 190 wide.
        int privacyHeight = (int) (screenHeight / 4f) + 40;
        int privacyWidth = (int) (screenWidth * 3 / 4f);

        // The checkbox starts unchecked. The built-in nav bar, logo, slogan and account switch are
        // hidden, while the custom layout adds its own back and switch buttons. The privacy alert
        // takes the sizes computed above and the shared colours.
        AuthUIConfig config = new AuthUIConfig.Builder()
                .setPrivacyBefore("我已阅读并同意")
                .setAppPrivacyOne("《用户协议》", "https://app.example/page/article?n=common.clause.user_agreement")
                .setAppPrivacyTwo("《租车规则》", "https://app.example/page/article?n=common.clause.rental_rules")
                .setAppPrivacyThree("《隐私政策》", "https://app.example/page/article?n=common.clause.privacy")
                .setAppPrivacyColor(DARK_TEXT_COLOR, PRIVACY_LINK_COLOR)
                .setVendorPrivacyPrefix("《")
                .setVendorPrivacySuffix("》")
                .setPrivacyState(false)
                .setProtocolAction("com.ali.oneClickLogin.protocolWeb")
                .setNavHidden(true)
                .setLogoHidden(true)
                .setSloganHidden(true)
                .setSwitchAccHidden(true)
                .setLogBtnToastHidden(true)
                .setNumFieldOffsetY(350)
                .setLogBtnOffsetY(400)
                .setCheckBoxMarginTop(0)
                .setLightColor(true)
                .setWebViewStatusBarColor(Color.TRANSPARENT)
                .setStatusBarColor(Color.TRANSPARENT)
                .setStatusBarUIFlag(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN)
                .setScreenOrientation(orientation)
                .setNumberSizeDp(25)
                .setNumberTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setNumberColor(DARK_TEXT_COLOR)
                .setLogBtnText("一键绑定")
                .setLogBtnBackgroundPath("login_btn_bg")
                .setAuthPageActIn("in_activity", "out_activity")
                .setAuthPageActOut("in_activity", "out_activity")
                .setPrivacyAlertIsNeedShow(true)
                .setPrivacyAlertIsNeedAutoLogin(true)
                .setPrivacyAlertMaskAlpha(0.1f)
                .setPrivacyAlertWidth(privacyWidth)
                .setPrivacyAlertHeight(privacyHeight)
                .setPrivacyAlertCornerRadiusArray(new int[]{10, 10, 10, 10})
                .setPrivacyAlertTitleContent("温馨提示")
                .setPrivacyAlertTitleOffsetY(6)
                .setPrivacyAlertTitleTextSize(20)
                .setPrivacyAlertTitleColor(DARK_TEXT_COLOR)
                .setPrivacyAlertTitleTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setPrivacyAlertContentTextSize(14)
                .setPrivacyAlertContentColor(ACCENT_COLOR)
                .setPrivacyAlertContentBaseColor(DARK_TEXT_COLOR)
                .setPrivacyAlertContentHorizontalMargin(20)
                .setPrivacyAlertContentVerticalMargin(30)
                .setPrivacyAlertContentAlignment(Gravity.CENTER)
                .setPrivacyAlertBtnBackgroundImgDrawable(btnNormal)
                .setPrivacyAlertBtnWidth(privacyWidth - 80)
                .setPrivacyAlertBtnHeigth(50)
                .setPrivacyAlertBtnTextColor(Color.WHITE)
                .setPrivacyAlertBtnTextSize(16)
                .setPrivacyAlertBtnTypeface(Typeface.defaultFromStyle(Typeface.BOLD))
                .setPrivacyAlertBtnContent("同意并继续")
                .setPrivacyAlertBtnHorizontalMargin(40)
                .setPrivacyAlertBtnVerticalMargin(10)
                .create();

        authHelper.setAuthUIConfig(config);
    }

    public final void addCustomLayout() {
        AuthRegisterXmlConfig xmlConfig = new AuthRegisterXmlConfig.Builder()
                .setLayout(R.layout.custom_full_port, new AbstractPnsViewDelegate() {
                    @Override
                    public void onViewCreated(View rootView) {
                        findViewById(R.id.btn_back).setOnClickListener(v -> onBackClick(v));
                        // The switch button does not change login method; it takes the
                        // onLoginClick path with its checkbox check and dialog.
                        findViewById(R.id.tv_switch).setOnClickListener(v -> onSwitchClick(v));
                    }

                    public final void onSwitchClick(View view) {
                        FullPortPrivacyXmlConfig.this.onLoginClick(view);
                    }

                    public final void onBackClick(View view) {
                        FullPortPrivacyXmlConfig.this.quitLogin();
                    }
                })
                .build();
        authHelper.addAuthRegisterXmlConfig(xmlConfig);
    }

    public final void onAuthUIClick(String eventCode, Context context, String jsonString) {
        // Empty or malformed JSON becomes an empty object, so the opt lookups return false or
        // empty strings instead of throwing.
        JSONObject json = parseJson(jsonString);
        handleAuthEvent(eventCode, json);
    }

    public final JSONObject parseJson(String jsonString) {
        if (TextUtils.isEmpty(jsonString)) return new JSONObject();
        try {
            return new JSONObject(jsonString);
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    public final void handleAuthEvent(String eventCode, JSONObject json) {
        // Only the three back actions (700000, 700010, 700011, by their log text) close the page.
        // The other listed codes only log, and unlisted codes are ignored.
        switch (eventCode) {
            case "700000":
                LOG.d(LOG_TAG, "点击授权页默认返回按钮");
                quitLogin();
                break;
            case "700001":
                LOG.d(LOG_TAG, "点击授权页默认切换其他登录方式");
                break;
            case "700002":
                LOG.d(LOG_TAG, "点击一键登录按钮, isChecked=%s", json.optBoolean("isChecked"));
                break;
            case "700003":
                LOG.d(LOG_TAG, "checkbox状态变为%s", json.optBoolean("isChecked"));
                break;
            case "700004":
                LOG.d(LOG_TAG, "点击协议，name: %s, url: %s", json.optString("name"), json.optString("url"));
                break;
            case "700006":
                LOG.d(LOG_TAG, "授权页拉起了协议二次弹窗");
                break;
            case "700007":
                LOG.d(LOG_TAG, "授权页协议二次弹窗已关闭");
                break;
            case "700008":
                LOG.d(LOG_TAG, "授权页协议二次弹窗点击同意并继续");
                break;
            case "700009":
                LOG.d(LOG_TAG, "点击二次弹窗的协议，name: %s, url: %s", json.optString("name"), json.optString("url"));
                break;
            case "700010":
                LOG.d(LOG_TAG, "用户使用左上角返回按钮返回");
                quitLogin();
                break;
            case "700011":
                LOG.d(LOG_TAG, "用户使用物理返回键返回");
                quitLogin();
                break;
        }
    }

    public final void onLoginClick(View view) {
        // Without a success callback there is nothing to run after login, so the page just closes.
        if (mOnLoginSuccess == null) {
            quitLogin();
            return;
        }

        // A checked box means the terms were accepted on the page itself, so login finishes
        // without a dialog.
        if (authHelper.queryCheckBoxIsChecked()) {
            completeLogin();
            return;
        }

        Activity targetActivity = resolveActivity(view);
        showAgreementDialog(targetActivity);
    }

    public final void showAgreementDialog(Activity targetActivity) {
        // A finishing or destroyed activity cannot host the dialog, so nothing is shown.
        if (!isActivityAlive(targetActivity)) return;

        // 如果已经有弹窗在显示，并且还是同一个 Activity，就不要重复创建
        if (mAgreementDialog != null && mAgreementDialog.isShowing()) {
            if (targetActivity == mDialogActivity) return;
            // 换了 Activity，先 dismiss 掉旧的
            mAgreementDialog.dismiss();
        }

        mDialogActivity = targetActivity;
        mAgreementDialog = new HomeAgreementDialog(targetActivity, false);
        mAgreementDialog.setClauseInfo("", "", 2);

        // Only agreeing finishes login; refusing does nothing here and leaves the auth page open.
        mAgreementDialog.setAgreementListener(new HomeAgreementDialog.AgreementOnClickListener() {
            @Override
            public void onAgree() {
                completeLogin();
            }

            @Override
            public void onRefuse() {
            }
        });

        mAgreementDialog.show();
    }

    /**
     * Tries, in order, the activity behind the clicked view, then the application's top activity,
     * then the activity given at construction. That last one is returned even if it is no longer
     * alive.
     */
    public final Activity resolveActivity(View view) {
        Context context = (view == null) ? null : view.getContext();
        Activity activity = findActivity(context);
        if (isActivityAlive(activity)) return activity;

        Activity topActivity = ZZCApplication.getInstance().getTopActivity();
        if (isActivityAlive(topActivity)) return topActivity;

        return this.activity;
    }

    public final boolean isActivityAlive(Activity activity) {
        // An activity that is finishing counts as gone too, since isDestroyed turns true only
        // after destruction has completed.
        return activity != null && !activity.isFinishing() && !activity.isDestroyed();
    }

    public final Activity findActivity(Context context) {
        Context ctx = context;
        // Unwraps ContextWrapper layers until an Activity appears. The self-reference check stops
        // a wrapper whose base is itself from looping forever, and a null or non-wrapper base ends
        // with null.
        while (ctx instanceof ContextWrapper) {
            if (ctx instanceof Activity) return (Activity) ctx;
            Context base = ((ContextWrapper) ctx).getBaseContext();
            if (base == ctx) break;
            ctx = base;
        }
        return null;
    }

    public final void quitLogin() {
        authHelper.quitLoginPage();
    }

    public final void completeLogin() {
        // The close request goes to the helper before the callback runs, so the callback never
        // runs while the page is still meant to be open.
        quitLogin();
        if (mOnLoginSuccess != null) {
            mOnLoginSuccess.run();
        }
    }
}
