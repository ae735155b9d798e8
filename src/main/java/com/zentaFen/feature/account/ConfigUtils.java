/*
 * Builds the UI configuration for the one-key login screen and wires its extra views: a link to
 * switch login method and, for login type 1 only, a weixin login entry. Two preferences are kept:
 * a privacy-consent flag and a retry time in milliseconds stored under the simple name of
 * OneKeyLoginManager. Each click handler checks the consent flag; when it is off,
 * showAgreementDialog opens, and accepting it sets the flag and replays the click on the same
 * view, so the second pass takes the consent path. Retry times are written by saveLoginRetryTime
 * and read back as an hour by getSavedLoginHour.
 */
package com.zentaFen.feature.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelProviders;

import com.chuanglan.shanyan_sdk.OneKeyLoginManager;
import com.chuanglan.shanyan_sdk.tool.ShanYanUIConfig;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.home.launch.HomeAgreementDialog;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;

import java.util.Calendar;

//ShanYanUIConfig 配置类
public class ConfigUtils {

    /**
     * The next retry is one hour after the stored one: a stored hour of 14 is read back, becomes
     * 15, and the calendar from DateUtils.a() is saved with hour 15. With nothing valid stored the
     * read gives 0, so hour 1 is saved.
     */
    public static void saveLoginRetryTime() {
        int hour = getSavedLoginHour();
        hour += 1;

        Calendar today5 = DateUtils.a();
        today5.set(Calendar.HOUR_OF_DAY, hour);
        long time = today5.getTimeInMillis();
        SPUtils.q(OneKeyLoginManager.class.getSimpleName(), time);
    }

    /**
     * loginType 2 labels the button and switch link for binding and switching to phone; any other
     * value uses the login and switch-account texts, and only 1 adds the weixin view. A non-null
     * runnable replaces the default switch-link behaviour. Each build resets the saved consent
     * flag to false.
     */
    public static ShanYanUIConfig buildAuthUiConfig(final Context context, int loginType, Runnable runnable) {
        Drawable img1 = ContextCompat.getDrawable(context, R.drawable.shanyan_logo);
        Drawable img2 = ContextCompat.getDrawable(context, R.drawable.selector_bg_calendar_button);
        Drawable finishImg = ContextCompat.getDrawable(context, R.drawable.login_close_black);
        int blueTextColor = ContextCompat.getColor(context, R.color.zzc_blue_576cba);
        int grayTextColor = ContextCompat.getColor(context, R.color.zzc_gray_9ea1b0);
        int blackTextColor = ContextCompat.getColor(context, R.color.textColor_33);
        ConstraintLayout nullView = (ConstraintLayout) LayoutInflater.from(context).inflate(R.layout.view_null, null);
        nullView.setLayoutParams(new ConstraintLayout.LayoutParams(0, 0));
        //自定义控件
        RelativeLayout customView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.sy_go_item_view, null);
        TextView otherWayBtn = customView.findViewById(R.id.otherWayTv);
        otherWayBtn.setText(loginType == 2 ? R.string.sy_switch_phone : R.string.sy_switch_account);
        RelativeLayout.LayoutParams couponLayoutParams = new RelativeLayout.LayoutParams(-2, -2);
        couponLayoutParams.setMargins(0, SizeUtils.b(330), 0, 0);
        couponLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        customView.setLayoutParams(couponLayoutParams);
        bindOtherWayClick(context, customView, loginType, runnable);
        // 默认不勾选
        setPrivacyChecked(false);
        ShanYanUIConfig.Builder builder = new ShanYanUIConfig.Builder()
                //状态栏配置
                .A2(Color.WHITE).K2(0xff080808)
                //导航栏返回按钮
                .I2("")
                .H2(finishImg).B2(20).F2(20).C2(10)
                //logo配置
                .v2(img1).z2(130).t2(121).y2(50).u2(false).q2(Color.WHITE)
                //Number配置
                .S2(blackTextColor).T2(25).P2(180)
                //登录按钮配置

                .o2(context.getString(loginType == 2 ? R.string.sy_bind : R.string.sy_login))
                .k2(img2).n2(250).r2(Gravity.CENTER).j2(50)
                .s2(SizeUtils.j(ScreenUtils.a().widthPixels) - 40)
                //自定义控件
                .i2(nullView)
                // 切换登录方式
                .K1(customView,
                        false, false,
                        null)
                //协议配置
                .r3(false)
                .U2(true)
                .a2(true)
                .v3(context.getString(R.string.sy_login_agree), "、", "、", "以及", "")
                .P1(context.getString(R.string.sy_user_agreement), "https://open.carrental.example/page/article?n=common.clause.user_agreement")
                .R1(context.getString(R.string.sy_rent_agreement), "https://open.carrental.example/page/article?n=common.clause.rental_rules")
                .Q1(context.getString(R.string.sy_private_agreement), "https://open.carrental.example/page/article?n=common.clause.privacy")
                .O1(grayTextColor, blueTextColor)
                .n3(40).y3(12)
                .Z2(false)
                .Y1(false)
                .s3(false)
                // 协议未勾选选择框
                .U3(ContextCompat.getDrawable(context, R.drawable.ic_agreement_gou))
                .c2(ContextCompat.getDrawable(context, R.drawable.ic_agreement_gou_h))
                .Z1(15, 3, 3, 20)
                .X3(15, 3)
                .p3(20).Q3(12)
                .P3(grayTextColor)
                .L3(15)
                .K3(false);
        // This second view is anchored to the bottom, centred, with a bottom margin of
        // SizeUtils.b(100), and goes through the same K1 call as the switch link.
        if (loginType == 1) {
            RelativeLayout weixinLayout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.sy_relative_item_view, null);
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(-2, -2);
            layoutParams.setMargins(0, 0, 0, SizeUtils.b(100));
            layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            weixinLayout.setLayoutParams(layoutParams);
            bindWeixinClick(context, weixinLayout, loginType);
            builder.K1(weixinLayout,
                    false, false,
                    null);
        }
        return builder.M1();
    }

    /**
     * Returns 0 when nothing is stored, or when the stored time is at or before the DateUtils.a()
     * calendar with its hour set to 0, or at or after that bound plus one day; otherwise it
     * returns the stored time's hour. A stored time at 15:20 within that window yields 15.
     */
    public static int getSavedLoginHour() {
        long savedLoginTimeMillis = SPUtils.j(OneKeyLoginManager.class.getSimpleName(), 0L);
        if (savedLoginTimeMillis <= 0L) return 0;
        // 保存的时间不能是今天之前
        Calendar today5 = DateUtils.a();
        today5.set(Calendar.HOUR_OF_DAY, 0);
        long today5TimeMillis = today5.getTimeInMillis();
        if (savedLoginTimeMillis <= today5TimeMillis) return 0;
        // 保存的时间不能是明天之后
        today5.add(Calendar.DAY_OF_YEAR, 1);
        long tomorrow5TimeMillis = today5.getTimeInMillis();
        if (savedLoginTimeMillis >= tomorrow5TimeMillis) return 0;
        today5.setTimeInMillis(savedLoginTimeMillis);
        return today5.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * Defaults to false when the flag was never written.
     */
    public static boolean isPrivacyChecked() {
        return SPUtils.d("ShanYanUIConfig_PrivacyChecked", false);
    }

    /**
     * A caller-supplied runnable always wins. Without one, consent leads to the quick-login
     * screen, started from the activity that ActivityUtils.c finds for the context; no consent
     * opens the agreement dialog with the clicked view so that accepting replays this click.
     */
    private static void onOtherWayClick(Runnable runnable, Context context, int loginType, View view) {
        if (runnable != null) {
            runnable.run();
        } else {
            if (isPrivacyChecked()) {
                Intent intent = QuickLoginActivity.s1("", context, "", false);
                ActivityUtils.c(context).startActivity(intent);
            } else {
                showAgreementDialog(null, view, null, loginType);
            }
        }
    }

    private static void bindOtherWayClick(Context context, RelativeLayout customView, int loginType,
                                          Runnable runnable) {
        View otherWayBtn = customView.findViewById(R.id.otherWayTv);
        otherWayBtn.setOnClickListener(v -> {
            onOtherWayClick(runnable, context, loginType, v);
        });
    }

    /**
     * With consent, the view model is taken from the activity scope, given the context as
     * lifecycle owner when it is one, given the "account" URL from AppUrlUtils.g, and L("") is
     * called; without consent the agreement dialog opens with this view for a replay.
     */
    private static void onWeixinLoginClick(Context context, int loginType, View v) {
        if (isPrivacyChecked()) {
            WechatLoginViewModel viewModel = ViewModelProviders.of(ActivityUtils.c(context))
                    .get(WechatLoginViewModel.class);
            if (context instanceof LifecycleOwner) {
                viewModel.c = ((LifecycleOwner) context);
            }
            viewModel.d = AppUrlUtils.g("account");
            viewModel.L("");
        } else {
            showAgreementDialog(null, v, null, loginType);
        }
    }

    private static void bindWeixinClick(Context context, RelativeLayout customView, int loginType) {
        View weixinView = customView.findViewById(R.id.weixin);
        weixinView.setOnClickListener(v -> {
            onWeixinLoginClick(context, loginType, v);
        });
    }

    /**
     * Removes the key the retry-time methods share, after which getSavedLoginHour falls back to
     * its 0L default and returns 0.
     */
    public static void clearSavedLoginHour() {
        SPUtils.w(OneKeyLoginManager.class.getSimpleName());
    }

    public static void setPrivacyChecked(boolean checked) {
        SPUtils.t("ShanYanUIConfig_PrivacyChecked", checked);
    }

    /**
     * 一键登录协议弹窗
     *
     * @param activity    activity
     * @param loginView   login view
     * @param cbAgree     是否同意checkbox
     * @param loginType   登录类型，大于0时附带运营商协议
     */
    public static void showAgreementDialog(Activity activity, View loginView, CheckBox cbAgree, int loginType) {
        // With no activity passed, the top activity is used; if there is none, no dialog is shown.
        if (activity == null) {
            activity = ZZCApplication.getInstance().getTopActivity();
            if (activity == null) {
                return;
            }
        }
        String url = null;
        String name = null;
        HomeAgreementDialog customerDialog = new HomeAgreementDialog(activity, false);
        // For login types above 0 the operator code is fetched first; an empty code ends the call
        // without a dialog. A code matching none of the three cases leaves name and url null, and
        // they are still passed to k.
        if (loginType > 0) {
            String operatorType = OneKeyLoginManager.f().i(activity);
            if (TextUtils.isEmpty(operatorType)) return;
            switch (operatorType) {
                case "CMCC":
                    name = "中国移动认证服务条款";
                    url = "https://wap.cmpassport.com/resources/html/contract.html";
                    break;
                case "CUCC":
                    name = "中国联通认证服务协议";
                    url = "https://auth.wosms.cn/html/oauth/protocol2.html";
                    break;
                case "CTCC":
                    name = "天翼服务及隐私协议";
                    url = "https://e.189.cn/sdk/agreement/detail.do?hidetop=true";
                    break;
            }
            customerDialog.k(name, url, loginType);
        }
        customerDialog.j(new HomeAgreementDialog.AgreementOnClickListener() {
            @Override
            public void e() {
                // The consent flag is saved and OneKeyLoginManager.f().x(true) called only for
                // login types above 0; performClick then reruns the original click, which now
                // finds the flag set.
                if (cbAgree != null) cbAgree.setChecked(true);
                if (loginType > 0) {
                    setPrivacyChecked(true);
                    OneKeyLoginManager.f().x(true);
                }
                if (loginView != null) loginView.performClick();
            }

            @Override
            public void n() {

            }
        });
        customerDialog.show();
    }
}
