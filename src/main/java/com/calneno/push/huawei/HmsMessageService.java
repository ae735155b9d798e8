/*
 * Receives Huawei HMS push callbacks, reports tokens and message data to MixPush tagged as HUAWEI,
 * then hands each callback on to a delegate service when one could be created. The constructor
 * tries to instantiate cn.jpush.android.service.PluginHuaweiPlatformsService by reflection. On any
 * failure the delegate stays null and every forwarding step is skipped. Both onNewToken overloads
 * funnel into handleToken, so MixPush is told before the delegate.
 */
package com.calneno.push.huawei;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.huawei.hms.push.RemoteMessage;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;

/**
 * Hms推送服务，转发令牌与消息，并委托给极光的华为插件服务（如存在）
 */
public final class HmsMessageService extends com.huawei.hms.push.HmsMessageService {

    private static final String TAG = "HmsMessageService";

    /**
     * Null unless the reflective load in the constructor succeeded and produced an
     * HmsMessageService subclass; each callback checks it before forwarding.
     */
    private com.huawei.hms.push.HmsMessageService delegate;

    public HmsMessageService(){
        try {
            ClassLoader classLoader = HmsMessageService.class.getClassLoader();
            if (classLoader != null){
                Class<?> clazz = classLoader.loadClass("cn.jpush.android.service.PluginHuaweiPlatformsService");
                Object obj = clazz.newInstance();
                if (obj instanceof com.huawei.hms.push.HmsMessageService){
                    delegate = (com.huawei.hms.push.HmsMessageService) obj;
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * A null or empty token is logged and dropped, so neither MixPush nor the delegate sees it.
     */
    private void handleToken(String token){
        if (TextUtils.isEmpty(token)){
            Log.e(TAG, "Received token is null or empty!");
            return;
        }

        MixPush.onTokenReceived(
                PushProvider.Type.HUAWEI,
                getApplicationContext(),
                token);

        if (null != delegate){
            delegate.onNewToken(token);
        }
    }

    @Override
    public void onDeletedMessages() {
        if (null != delegate){
            delegate.onDeletedMessages();
        }
    }

    @Override
    public void onMessageReceived(RemoteMessage message) {
        // super runs before the null check, so the base class sees even a null message. A null
        // message then stops before MixPush or the delegate.
        super.onMessageReceived(message);

        if (message == null){
            Log.e(TAG, "Received message entity is null!");
            return;
        }

        MixPush.dispatchMessageReceived(
                PushProvider.Type.HUAWEI,
                getApplicationContext(),
                message.getData());

        if (null != delegate){
            delegate.onMessageReceived(message);
        }
    }

    @Override
    public void onMessageSent(String s) {
        if (null != delegate){
            delegate.onMessageSent(s);
        }
    }

    @Override
    public void onNewToken(String token) {
        super.onNewToken(token);
        handleToken(token);
    }

    @Override
    public void onSendError(String s, Exception e) {
        if (null != delegate){
            delegate.onSendError(s, e);
        }
    }

    @Override
    public void onNewToken(String token, Bundle bundle) {
        // handleToken gives the delegate the single-argument onNewToken, so this bundle is not
        // passed on.
        super.onNewToken(token, bundle);
        handleToken(token);
    }
}
