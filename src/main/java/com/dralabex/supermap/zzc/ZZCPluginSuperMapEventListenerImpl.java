/*
 * Abstract layer over SuperMapEventListenerImpl that declares eight hooks again as abstract. So a
 * concrete subclass must supply login, login-state, user id, user agent, cookies, user info, event
 * reporting and web-view opening. The methods that take a MethodChannel.Result send their answer
 * back to Flutter through it.
 */
package com.dralabex.supermap.zzc;

import androidx.fragment.app.FragmentActivity;

import com.dralabex.supermap.base.listener.SuperMapEventListenerImpl;

import io.flutter.plugin.common.MethodChannel;

import java.util.Map;

import org.json.JSONObject;

public abstract class ZZCPluginSuperMapEventListenerImpl extends SuperMapEventListenerImpl {
    /**
     * The activity goes straight to the base listener.
     */
    public ZZCPluginSuperMapEventListenerImpl(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public abstract void onLogin(String from);

    @Override
    public abstract void isLogin(MethodChannel.Result result);

    @Override
    public abstract void queryLoginUserId(MethodChannel.Result result);

    @Override
    public abstract void getUserAgent(MethodChannel.Result result);

    @Override
    public abstract void queryLoginCookies(MethodChannel.Result result);

    @Override
    public abstract void queryLoginUserInfo(MethodChannel.Result result);

    @Override
    public abstract void eventReport(String event, JSONObject param);

    @Override
    public abstract void openWebView(String url, Map<String, String> headers, Map<String, Object> options, boolean openExternal);
}
