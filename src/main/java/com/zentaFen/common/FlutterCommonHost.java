package com.zentaFen.common;

import android.app.Activity;
import android.content.Context;

import com.calneno.flutter.common.utils.zzc_common_utils.ZzcCommonUtilsEventListener;
import com.dralabex.supermap.article_mention.ArticleMentionPlugin;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.MUIDUtils;

import org.apache.cordova.util.CookieUtils;

/**
 * What the app's Flutter pages ask of it over the "zzc_common_utils" and "article_mention"
 * channels: device id, the signed-in account, its login page, user agent and cookies, and links
 * opened through the app's router.
 */
public class FlutterCommonHost extends ArticleMentionPlugin.OnMethodCallHandler implements ZzcCommonUtilsEventListener {

    /** The screen on top (the Flutter page), else the application. */
    public static Context context() {
        Activity top = ZZCApplication.getInstance().getTopActivity();
        return top != null ? top : ZZCApplication.getInstance();
    }

    @Override
    public String getMUID() {
        return MUIDUtils.getMuid();
    }

    @Override
    public void login() {
        LoginActivity.launchLoginWithFlags(context(), "", true, false, "");
    }

    @Override
    public boolean isLogin() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }

    @Override
    public String queryLoginUserId() {
        return ZZCApplication.getInstance().getAccount().getUserId();
    }

    @Override
    public String queryLoginCookies() {
        return CookieUtils.getCookie();
    }

    @Override
    public String getUserAgent() {
        return ZZCApplication.getInstance().getUserAgent();
    }

    @Override
    public void openUrl(String url) {
        AppUrlUtils.routeAndOpen(context(), url);
    }
}
