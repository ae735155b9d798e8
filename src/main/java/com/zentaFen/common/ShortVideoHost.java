package com.zentaFen.common;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.calneno.shortvideo.base.VideoSDK;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.UMShareHandler;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * What the short video module asks of the app: the signed-in user, the login page, analytics and
 * sharing.
 */
public class ShortVideoHost implements VideoSDK.ShortVideoCallBack {

    /** The module's service values are used as they are. */
    @Override
    public String onResolve(String service) {
        return service;
    }

    /** Empty when nobody is signed in. */
    @Override
    public String getUserId() {
        return ZZCApplication.getInstance().getAccount().getUserId();
    }

    @Override
    public void onLogin(Activity activity) {
        LoginActivity.launchLoginWithFlags(activity, "", true, false, "");
    }

    /** With login asked for and nobody signed in, the login page opens and the action stops. */
    @Override
    public boolean onIntercept(Activity activity, boolean login) {
        if (login && TextUtils.isEmpty(getUserId())) {
            onLogin(activity);
            return true;
        }
        return false;
    }

    @Override
    public void onVideoEvent(int module, int action, boolean success) {
        JSONObject properties = new JSONObject();
        try {
            properties.put("module", module);
            properties.put("action", action);
            properties.put("success", success);
        } catch (JSONException ignored) {
        }
        SensorsManager.getInstance().trackEvent("ShortVideoEvent", properties);
    }

    /** Shares a video page through the app's share panel; thumb is the share icon's URL. */
    @Override
    public void onDispatch(Context context, String title, String text, String url, String thumb) {
        if (!(context instanceof Activity)) {
            return;
        }
        ShareInfo info = new ShareInfo();
        info.setShareTitle(title);
        info.setShareContent(text);
        info.setShareURL(url);
        info.setShareIcon(thumb);
        new UMShareHandler().share((Activity) context, info);
    }
}
