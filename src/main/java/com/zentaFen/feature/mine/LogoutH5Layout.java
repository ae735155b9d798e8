/*
 * Builds the login prompt for a signed-out user from one inflated layout, adapting it to the
 * current language, to whether WeChat is installed and to the page that opened it. The constructor
 * runs initView, which registers on the default EventBus, sends a page-show analytics event and
 * routes every button to onClick. onClick gates each login path behind the agreement checkbox: it
 * starts WeChat login through an activity-scoped view model or opens QuickLoginActivity, and
 * otherwise shows the agreement dialog. initView sets loginCategory and chineseSimplified, which
 * onClick reads for analytics labels, and unregisterEvents undoes the bus registration.
 */
package com.zentaFen.feature.mine;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAClickEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAShowEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zentaFen.R;
import com.zentaFen.feature.account.AgreementDialogUtils;
import com.zentaFen.feature.account.QuickLoginActivity;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogoutH5Layout implements IMineLayout, View.OnClickListener {
    public ViewGroup            layout;
    public ImageView            crcIcon;
    public final FragmentActivity activity;
    public final String           fromPage;
    public        String                 language;
    public        CheckBox               agreementCheck;
    /**
     * Field initializers run before the constructor body, so this is already set when initView
     * runs from the constructor. It is passed both as the quick-login account URL and as the
     * WeChat view model's clientId.
     */
    public        String                 accountUrl     = AppUrlUtils.getApiUrlForKey("account");
    /**
     * Empty until initView picks the simplified or traditional category; every show and click
     * event in this class uses it as its category.
     */
    public        String                 loginCategory  = "";
    /**
     * Set alongside loginCategory in initView and read by onClick to choose label wording, so it
     * reflects the language at build time; the icLoginIv case instead re-checks the language at
     * tap time.
     */
    public        boolean                chineseSimplified = true;

    /**
     * initView runs here, so the layout, the checkbox and the bus registration all exist once
     * construction returns, and getLayout is non-null from then on.
     */
    public LogoutH5Layout(FragmentActivity activity, String fromPage) {
        this.activity = activity;
        this.fromPage = fromPage;
        initView();
    }

    @Override
    public void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void unregisterEvents() {
        // Pairs with the register call in initView; the default bus keeps a reference to
        // registered subscribers, so the host should call this once it stops using the layout.
        EventBus.getDefault().unregister(this);
    }

    /**
     * isAutoShowPhone is true for the phone button and the simplified-Chinese icon, and false for
     * the email button. QuickLoginActivity.createIntent packs the flag and fromPage into the
     * intent.
     */
    public final void startQuickLogin(boolean isAutoShowPhone) {
        Intent intent = QuickLoginActivity.createIntent(fromPage, activity, accountUrl, isAutoShowPhone);
        activity.startActivity(intent);
        // The transition override must come right after startActivity to apply to that launch: the
        // new screen slides up from the bottom while this one is kept in place.
        activity.overridePendingTransition(R.anim.activity_open_from_bottom_to_top, R.anim.activity_keep_status);
    }

    @Override
    public void  initView(){
        // Registered before any view work, and the matching unregister lives in unregisterEvents;
        // calling initView again on the same instance would register it a second time.
        EventBus.getDefault().register(this);
        // Inflated with no parent, so the XML root's layout_ attributes are not applied here; the
        // host decides how to attach the view returned by getLayout.
        layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_logout_h5_new, null);
        language = LanguageUtils.getCurrentLanguage();
        ImageView ivLogo = layout.findViewById(R.id.iv_logo);
        TextView titleTv = layout.findViewById(R.id.titleTv);
        ImageView titleSubIv = layout.findViewById(R.id.titleSubIv);
        TextView titleSubTv = layout.findViewById(R.id.titleSubTv);
        TextView titleH5Tv = layout.findViewById(R.id.titleH5Tv);
        crcIcon =layout.findViewById(R.id.iv_crc);
        // Chooses the analytics category and the logo once. Simplified Chinese gets the simplified
        // category and h5_logout_logo; any other language gets the traditional category and
        // h5_logout_logo_hk.
        if (LanguageUtils.isSimplifiedChinese()){
            loginCategory = "安卓-简体";
            chineseSimplified = true;
            ivLogo.setBackgroundResource(R.drawable.h5_logout_logo);
        } else {
            loginCategory = "安卓-繁体";
            chineseSimplified = false;
            ivLogo.setBackgroundResource(R.drawable.h5_logout_logo_hk);
        }
        // Page-show event bound to the root view, sent once per construction with the category
        // chosen just above.
        SAShowEventBuilder showEventBuilder = SATracker.show()
                .objModule("zzc_rental")
                .objType("zentafen://native.to/main/index/login")
                .objId("zentafen://native.to/main/index/login")
                .category(loginCategory)
                .action("show")
                .label("登录页曝光");
        showEventBuilder.track(layout);

        // Sets the default state first: every title is hidden except the H5 title. The fromPage
        // checks below only switch specific views back on, so an unknown or null fromPage keeps
        // these defaults.
        crcIcon.setVisibility(View.GONE);
        titleTv.setVisibility(View.GONE);
        titleSubIv.setVisibility(View.GONE);
        titleSubTv.setVisibility(View.GONE);
        titleH5Tv.setVisibility(View.VISIBLE);

        // CRC
        if ("crcDiscount".equals(fromPage)) {
            // Coming from "crcDiscount" reveals the CRC icon and stores that source string under
            // key_crc_login_state through SPUtils.
            crcIcon.setVisibility(View.VISIBLE);
            SPUtils.putString("key_crc_login_state", "crcDiscount");
        } else if ("frc_home_header_search".equals(fromPage)) {
            // Coming from the home search header swaps the H5 title for the three-part title and
            // sends a separate show event tagged for the search login page, tracked on titleTv.
            titleTv.setVisibility(View.VISIBLE);
            titleSubIv.setVisibility(View.VISIBLE);
            titleSubTv.setVisibility(View.VISIBLE);
            titleH5Tv.setVisibility(View.GONE);
            SATracker.show().category("搜索登录页").action("show").label("APP搜索登录页").track(titleTv);
        }

        // The three agreement links share this listener; onClick opens each clause page through
        // AppUrlUtils.routeAndOpen.
        layout.findViewById(R.id.login_agreement_user).setOnClickListener(this);
        layout.findViewById(R.id.login_agreement_zentafen).setOnClickListener(this);
        layout.findViewById(R.id.login_agreement_privacy).setOnClickListener(this);
        agreementCheck = layout.findViewById(R.id.login_agreement_check);
        View wechatLoginTv = layout.findViewById(R.id.wechatLoginTv);
        TextView phoneLoginTv = layout.findViewById(R.id.phoneLoginTv);
        // Fake bold makes the paint draw heavier strokes, so no bold typeface is needed.
        phoneLoginTv.getPaint().setFakeBoldText(true);
        TextView emailLoginTv = layout.findViewById(R.id.emailLoginTv);
        emailLoginTv.getPaint().setFakeBoldText(true);
        ImageView icLoginIv = layout.findViewById(R.id.icLoginIv);
        View otherWayLayout = layout.findViewById(R.id.otherWayLayout);
        // Button visibility depends on language and WeChat. Simplified Chinese with WeChat
        // installed shows the WeChat button and the other-ways row and hides phone. Simplified
        // Chinese without WeChat shows only phone. Any other language hides WeChat and shows phone
        // and email. The simplified branch leaves email visibility as inflated.
        if (LanguageUtils.isSimplifiedChinese()) {
            // A WeChat API handle created with no app id, used here only to ask whether the WeChat
            // app is installed.
            IWXAPI api = WXAPIFactory.createWXAPI(Utils.getContext(), null);
            if (api.isWXAppInstalled()) {
                wechatLoginTv.setVisibility(View.VISIBLE);
                otherWayLayout.setVisibility(View.VISIBLE);
                phoneLoginTv.setVisibility(View.GONE);
            } else {
                wechatLoginTv.setVisibility(View.GONE);
                otherWayLayout.setVisibility(View.GONE);
                phoneLoginTv.setVisibility(View.VISIBLE);
            }
            // In simplified Chinese the round icon carries the phone image; other languages give
            // it the WeChat image. The icLoginIv case in onClick follows the same split.
            icLoginIv.setImageResource(R.drawable.ic_login_by_phone);
        } else {
            // For traditional Chinese or any other language, the phone and email texts come from
            // string resources.
            wechatLoginTv.setVisibility(View.GONE);
            phoneLoginTv.setVisibility(View.VISIBLE);
            emailLoginTv.setVisibility(View.VISIBLE);
            otherWayLayout.setVisibility(View.VISIBLE);
            phoneLoginTv.setText(R.string.login_bt_title_phone);
            emailLoginTv.setText(R.string.login_bt_title_email);
            icLoginIv.setImageResource(R.drawable.ic_login_by_wx);
        }
        // Listeners are attached even to hidden buttons; a GONE view cannot be tapped, so only the
        // visible set reaches onClick.
        phoneLoginTv.setOnClickListener(this);
        emailLoginTv.setOnClickListener(this);
        wechatLoginTv.setOnClickListener(this);
        icLoginIv.setOnClickListener(this);
    }

    /**
     * The view model comes from the activity's provider, so every caller in the same activity
     * shares one instance. clientId is written before startWechatLogin so the login uses this
     * account URL.
     */
    public void loginWithWechat() {
        WechatLoginViewModel loginViewModel = ViewModelProviders.of(activity).get(WechatLoginViewModel.class);
        loginViewModel.clientId = accountUrl;
        loginViewModel.startWechatLogin(fromPage);
    }

    @Override
    public  ViewGroup  getLayout(){
        return  layout;
    }

    @Override
    public void onClick(View view) {
        // Each login case follows one pattern. If the agreement box is checked the login starts;
        // otherwise the tapped view and the checkbox go to the agreement dialog. The click event
        // is then tracked either way.
        switch (view.getId()) {
            case R.id.login_agreement_user:{
                AppUrlUtils.routeAndOpen(activity, "https://open.rental.example/page/article?n=common.clause.user_agreement");
                break;
            }
            case R.id.login_agreement_zentafen:{
                AppUrlUtils.routeAndOpen(activity, "https://open.rental.example/page/article?n=common.clause.rental_rules");
                break;
            }
            case R.id.login_agreement_privacy:{
                AppUrlUtils.routeAndOpen(activity, "https://open.rental.example/page/article?n=common.clause.privacy");
                break;
            }
            case R.id.wechatLoginTv:
                // Only a checked agreement lets WeChat login start, and the extra search-page
                // click event is sent only when the login actually starts.
                if (agreementCheck.isChecked()) {
                    loginWithWechat();
                    if ("frc_home_header_search".equals(fromPage)) {
                        SATracker.click().category("搜索登录页").action("click").label("APP搜索登录页-微信登录").track(view);
                    }
                } else {
                    AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                }
                // Tracked after the if/else, so a tap with the box unchecked is still recorded;
                // the label wording follows chineseSimplified from initView.
                String event1 = chineseSimplified ? "微信快捷登录" : "微信登入";
                SAClickEventBuilder clickEventBuilder1 = SATracker.click()
                        .objModule("zzc_rental")
                        .objType("zentafen://native.to/main/index/login")
                        .objId("zentafen://native.to/main/index/login")
                        .category(loginCategory)
                        .action("click")
                        .label(event1);
                clickEventBuilder1.track(view);
                break;
            // Phone login opens quick login with the phone entry auto-shown (true). Its
            // search-page click label is the same one the email case sends.
            case R.id.phoneLoginTv:
                if (agreementCheck.isChecked()) {
                    startQuickLogin(true);
                    if ("frc_home_header_search".equals(fromPage)) {
                        SATracker.click().category("搜索登录页").action("click").label("APP搜索登录页-其它登录方式").track(view);
                    }
                } else {
                    AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                }
                String event2 = chineseSimplified ? "手机登录" : "手机登入";
                SAClickEventBuilder clickEventBuilder2 = SATracker.click()
                        .objModule("zzc_rental")
                        .objType("zentafen://native.to/main/index/login")
                        .objId("zentafen://native.to/main/index/login")
                        .category(loginCategory)
                        .action("click")
                        .label(event2);
                clickEventBuilder2.track(view);
                break;
            // Email login reuses the quick-login screen with false, so the phone entry is not
            // auto-shown.
            case R.id.emailLoginTv:
                if (agreementCheck.isChecked()) {
                    startQuickLogin(false);
                    if ("frc_home_header_search".equals(fromPage)) {
                        SATracker.click().category("搜索登录页").action("click").label("APP搜索登录页-其它登录方式").track(view);
                    }
                } else {
                    AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                }
                // The email label is a fixed string; initView explicitly shows the email button
                // only in its non-simplified branch.
                SAClickEventBuilder clickEventBuilder3 = SATracker.click()
                        .objModule("zzc_rental")
                        .objType("zentafen://native.to/main/index/login")
                        .objId("zentafen://native.to/main/index/login")
                        .category(loginCategory)
                        .action("click")
                        .label("邮箱登入");
                clickEventBuilder3.track(view);
                break;
            // The icon's action reads the language at tap time: simplified Chinese starts phone
            // quick login, and any other language starts WeChat login, matching the image set in
            // initView. This case sends no click event.
            case R.id.icLoginIv:
                if (LanguageUtils.isSimplifiedChinese()) {
                    if (agreementCheck.isChecked()) {
                        startQuickLogin(true);
                    } else {
                        AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                    }
                } else {
                    if (agreementCheck.isChecked()) {
                        loginWithWechat();
                    } else {
                        AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                    }
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean bean) {
        bean.getLanguage();
    }

}
