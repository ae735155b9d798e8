package com.zentaFen.common;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.supermap.zzc.ZZCPluginSuperMapEventListenerImpl;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.homenative.event.EditFeedRegionEvent;
import com.zentaFen.model.Account;
import com.zentaFen.util.AppUrlUtils;

import org.apache.cordova.util.CookieUtils;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.util.List;
import java.util.Map;

import io.flutter.plugin.common.MethodChannel;

/**
 * What the map module's pages ask of the app: its login page, the signed-in account, its user
 * agent and cookies, its analytics and its web pages.
 */
public class MapHostEventListener extends ZZCPluginSuperMapEventListenerImpl {

    public MapHostEventListener(FragmentActivity activity) {
        super(activity);
    }

    public static Account account() {
        return ZZCApplication.getInstance().getAccount();
    }

    @Override
    public void onLogin(String from) {
        LoginActivity.launchLoginWithFlags(mFragmentActivity, "", true, false, "");
    }

    @Override
    public void isLogin(MethodChannel.Result result) {
        result.success(account().isLogined());
    }

    /** "" when nobody is signed in. */
    @Override
    public void queryLoginUserId(MethodChannel.Result result) {
        String userId = account().getUserId();
        result.success(userId == null ? "" : userId);
    }

    @Override
    public void getUserAgent(MethodChannel.Result result) {
        result.success(ZZCApplication.getInstance().getUserAgent());
    }

    @Override
    public void queryLoginCookies(MethodChannel.Result result) {
        result.success(CookieUtils.getCookie());
    }

    /** The account as JSON, "" when nobody is signed in. */
    @Override
    public void queryLoginUserInfo(MethodChannel.Result result) {
        result.success(account().isLogined() ? account().toString() : "");
    }

    @Override
    public void eventReport(String event, JSONObject param) {
        SensorsManager.getInstance().trackEvent(event, param);
    }

    @Override
    public void openWebView(String url, Map<String, String> headers, Map<String, Object> options, boolean openExternal) {
        AppUrlUtils.openUrl(mFragmentActivity, url, false);
    }

    /** The feed's region editor answers with the id it was opened with. */
    @Override
    public void returnChooseRegion(String id, List<Map<String, Object>> regions) {
        EventBus.getDefault().post(new EditFeedRegionEvent(id, regions));
    }
}
