/*
 * Builds the animated login prompt for a signed-out user, adapting its buttons to the current
 * language and to whether WeChat is installed. The constructor runs initView, which registers on
 * the default EventBus, points the Lottie background at its asset folder, sends a page-show event
 * and routes every button to onClick. onClick requires the agreement checkbox before it starts
 * WeChat login through an activity-scoped view model or opens QuickLoginActivity, and shows the
 * agreement dialog otherwise. loginCategory and chineseSimplified are set once in initView and
 * label every analytics event, and unregisterEvents releases the bus registration.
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

import com.airbnb.lottie.LottieAnimationView;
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
import com.calneno.common.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LogoutLayout implements  IMineLayout,View.OnClickListener {
    public ViewGroup            layout;
    public final FragmentActivity activity;
    public final String           fromPage;
    public        String           language;
    public        CheckBox         agreementCheck;
    /**
     * Initialized before the constructor body runs, so initView and every login path can use it.
     * The same value becomes the WeChat view model's clientId.
     */
    public        String           accountUrl        = AppUrlUtils.getApiUrlForKey("account");
    /**
     * Written by initView together with loginCategory; onClick reads it to choose the wording of
     * the WeChat and phone labels.
     */
    public boolean                 chineseSimplified = true;
    public        String           loginCategory  = "";

    /**
     * All setup happens through initView, so getLayout returns the inflated root as soon as
     * construction finishes.
     */
    public LogoutLayout(FragmentActivity activity,String fromPage) {
        this.activity = activity;
        this.fromPage = fromPage;
        initView();
    }

    /**
     * true auto-shows the phone entry on the quick-login screen and is used by the phone button
     * and the simplified-Chinese icon; false is the email path. The slide-up transition must
     * follow startActivity to apply to this launch.
     */
    private void startQuickLogin(boolean isAutoShowPhone) {
        Intent intent = QuickLoginActivity.createIntent(fromPage,activity, accountUrl, isAutoShowPhone);
        activity.startActivity(intent);
        activity.overridePendingTransition(R.anim.activity_open_from_bottom_to_top, R.anim.activity_keep_status);
    }

    @Override
    public void  initView(){
        // Registers once per instance; unregisterEvents must be called before the layout is
        // dropped so the default bus stops holding it.
        EventBus.getDefault().register(this);
        // No parent is given, so the XML root's layout params are dropped and the host attaches
        // the view itself.
        layout = (ViewGroup) LayoutInflater.from(activity).inflate(R.layout.fragment_logout_new, null);
        LottieAnimationView lottierUrlView = layout.findViewById(R.id.iv_bg);
        // Lottie looks up images referenced by the background animation under this assets
        // subfolder.
        lottierUrlView.setImageAssetsFolder("lottie_logout/");
        language = LanguageUtils.getCurrentLanguage();
        ImageView ivTextBg = layout.findViewById(R.id.ivTextBg);
        // Decides the analytics category and the text banner once, at build time: simplified
        // Chinese gets login_written, and any other language gets login_written_hk.
        if (LanguageUtils.isSimplifiedChinese()){
            loginCategory = "安卓-简体";
            chineseSimplified = true;
            ivTextBg.setBackgroundResource(R.drawable.login_written);
        } else {
            loginCategory = "安卓-繁体";
            chineseSimplified = false;
            ivTextBg.setBackgroundResource(R.drawable.login_written_hk);
        }
        // Page-show event tied to the root and sent once per instance. Unlike LogoutH5Layout, this
        // class has no fromPage-specific titles or events.
        SAShowEventBuilder showEventBuilder = SATracker.show()
                .objModule("zzc_rental")
                .objType("zentafen://native.to/main/index/login")
                .objId("zentafen://native.to/main/index/login")
                .category(loginCategory)
                .action("show")
                .label("登录页曝光");
        showEventBuilder.track(layout);

        // Each agreement link opens its clause page through AppUrlUtils.routeAndOpen in onClick.
        layout.findViewById(R.id.login_agreement_user).setOnClickListener(this);
        layout.findViewById(R.id.login_agreement_zentafen).setOnClickListener(this);
        layout.findViewById(R.id.login_agreement_privacy).setOnClickListener(this);
        agreementCheck = layout.findViewById(R.id.login_agreement_check);
        View wechatLoginTv = layout.findViewById(R.id.wechatLoginTv);
        TextView phoneLoginTv = layout.findViewById(R.id.phoneLoginTv);
        // Fake bold thickens the glyphs through the paint, so no bold font resource is needed.
        phoneLoginTv.getPaint().setFakeBoldText(true);
        TextView emailLoginTv = layout.findViewById(R.id.emailLoginTv);
        emailLoginTv.getPaint().setFakeBoldText(true);
        ImageView icLoginIv = layout.findViewById(R.id.icLoginIv);
        View otherWayLayout = layout.findViewById(R.id.otherWayLayout);
        // Outcomes by case: simplified Chinese with WeChat installed shows WeChat and the
        // other-ways row but hides phone. Simplified Chinese without WeChat shows only phone and
        // hides the row. Any other language shows phone, email and the row and hides WeChat. Email
        // visibility is not touched in the simplified branch.
        if (LanguageUtils.isSimplifiedChinese()) {
            // Created without an app id and used only for the installed check.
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
            // Simplified Chinese gives the round icon the phone image and other languages give it
            // the WeChat image; the icLoginIv case in onClick follows the same split.
            icLoginIv.setImageResource(R.drawable.ic_login_by_phone);
        } else {
            wechatLoginTv.setVisibility(View.GONE);
            phoneLoginTv.setVisibility(View.VISIBLE);
            emailLoginTv.setVisibility(View.VISIBLE);
            otherWayLayout.setVisibility(View.VISIBLE);
            phoneLoginTv.setText(R.string.login_bt_title_phone);
            emailLoginTv.setText(R.string.login_bt_title_email);
            icLoginIv.setImageResource(R.drawable.ic_login_by_wx);
        }
        // Hidden buttons keep their listeners but cannot be tapped while GONE.
        wechatLoginTv.setOnClickListener(this);
        phoneLoginTv.setOnClickListener(this);
        emailLoginTv.setOnClickListener(this);
        icLoginIv.setOnClickListener(this);
    }

    /**
     * The activity-scoped provider returns the same view model to every caller in this activity,
     * and clientId must be set before startWechatLogin reads it.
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
    public void  onVisibilityChanged(boolean isVisible){
    }

    @Override
    public void  onResume(){
    }

    @Override
    public void unregisterEvents(){
        // Undoes the register call made in initView.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onClick(View view) {
        // Every login case has the same shape. It starts the login when the agreement box is
        // checked, or else hands the tapped view and the checkbox to the agreement dialog. It then
        // records the click either way.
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
                // With the box unchecked no login starts, but the click event below is still
                // recorded.
                if (agreementCheck.isChecked()) {
                    loginWithWechat();
                } else {
                    AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                }
                String wechatLabel = chineseSimplified ? "微信快捷登录" : "微信登入";
                SAClickEventBuilder wechatClickEvent = SATracker.click()
                        .objModule("zzc_rental")
                        .objType("zentafen://native.to/main/index/login")
                        .objId("zentafen://native.to/main/index/login")
                        .category(loginCategory)
                        .action("click")
                        .label(wechatLabel);
                wechatClickEvent.track(view);
                break;
            case R.id.phoneLoginTv:
                if (agreementCheck.isChecked()) {
                    startQuickLogin(true);
                } else {
                    AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                }
                // The label wording comes from chineseSimplified as set in initView, not from the
                // language at tap time.
                String phoneLabel = chineseSimplified ? "手机登录" : "手机登入";
                SAClickEventBuilder phoneClickEvent = SATracker.click()
                        .objModule("zzc_rental")
                        .objType("zentafen://native.to/main/index/login")
                        .objId("zentafen://native.to/main/index/login")
                        .category(loginCategory)
                        .action("click")
                        .label(phoneLabel);
                phoneClickEvent.track(view);
                break;
            case R.id.emailLoginTv:
                // false opens quick login without auto-showing the phone entry, which makes this
                // the email path.
                if (agreementCheck.isChecked()) {
                    startQuickLogin(false);
                } else {
                    AgreementDialogUtils.showAgreementDialog(activity, view, agreementCheck);
                }
                // The label is fixed; initView explicitly shows the email button only in its
                // non-simplified branch.
                SAClickEventBuilder clickEventBuilder3 = SATracker.click()
                        .objModule("zzc_rental")
                        .objType("zentafen://native.to/main/index/login")
                        .objId("zentafen://native.to/main/index/login")
                        .category(loginCategory)
                        .action("click")
                        .label("邮箱登入");
                clickEventBuilder3.track(view);
                break;
            case R.id.icLoginIv:
                // The language is re-read at tap time: simplified Chinese opens phone quick login,
                // and otherwise WeChat login starts, matching the icon image set in initView. No
                // click event is recorded for this icon.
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
