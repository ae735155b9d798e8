/*
 * Receives Meizu push callbacks, reports tokens, messages and notification events to MixPush
 * tagged as MEIZU, then passes each callback to a delegate receiver when one could be created. The
 * constructor tries to instantiate cn.jpush.android.service.PluginMeizuPlatformsReceiver by
 * reflection and keeps it only if it is an MzPushMessageReceiver. Any exception leaves the
 * delegate null. In the notification callbacks super runs first, then MixPush, then the delegate.
 * onUpdateNotificationBuilder applies the icon from MixPush's MEIZU notification before the
 * delegate sees the builder.
 */
package com.calneno.push.meizu;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.MzPushMessageReceiver;
import com.meizu.cloud.pushsdk.handler.MzPushMessage;
import com.meizu.cloud.pushsdk.notification.PushNotificationBuilder;
import com.meizu.cloud.pushsdk.platform.message.PushSwitchStatus;
import com.meizu.cloud.pushsdk.platform.message.RegisterStatus;
import com.meizu.cloud.pushsdk.platform.message.SubAliasStatus;
import com.meizu.cloud.pushsdk.platform.message.SubTagsStatus;
import com.meizu.cloud.pushsdk.platform.message.UnRegisterStatus;
import com.calneno.push.MixPush;
import com.calneno.push.PushNotification;
import com.calneno.push.PushProvider;

/**
 * 魅族推送消息接收
 */
public class MZPushMessageReceiver extends MzPushMessageReceiver {

    /**
     * Null when the reflective creation failed; every forwarding call is guarded by a null check.
     */
    private MzPushMessageReceiver delegate;

    public MZPushMessageReceiver(){
        try {
            ClassLoader classLoader = this.getClass().getClassLoader();
            if (classLoader != null){
                Class<?> clazz = classLoader.loadClass("cn.jpush.android.service.PluginMeizuPlatformsReceiver");
                Object obj = clazz.newInstance();
                if (obj instanceof MzPushMessageReceiver){
                    delegate = (MzPushMessageReceiver) obj;
                }
            }
        }catch (Exception e){
        }
    }

    /**
     * The deprecated pushId callback is ignored; the id is taken from onRegisterStatus instead.
     */
    @Override
    @Deprecated
    public void onRegister(Context context, String pushId) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onMessage(Context context, String msg, String platformExtras) {
        // The raw message string is forwarded unchanged, unlike the JPush receiver, which wraps
        // content in JSON.
        MixPush.dispatchMessageReceived(
                PushProvider.Type.MEIZU,
                context,
                msg);
        if (null != delegate){
            delegate.onMessage(context, msg, platformExtras);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onNotificationArrived(Context context, MzPushMessage message) {
        super.onNotificationArrived(context, message);
        // Only getSelfDefineContentString goes to MixPush, while the delegate still gets the whole
        // message object.
        MixPush.dispatchNotificationArrived(
                PushProvider.Type.MEIZU,
                context,
                message.getSelfDefineContentString());

        if (null != delegate){
            delegate.onNotificationArrived(context, message);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onNotificationClicked(Context context, MzPushMessage message) {
        super.onNotificationClicked(context, message);
        MixPush.dispatchNotificationClicked(
                PushProvider.Type.MEIZU,
                context,
                message.getSelfDefineContentString());

        if (null != delegate){
            delegate.onNotificationClicked(context, message);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onNotifyMessageArrived(Context context, String s) {
        super.onNotifyMessageArrived(context, s);
        // The string form of an arrived notification goes to the same MixPush dispatcher as
        // onNotificationArrived.
        MixPush.dispatchNotificationArrived(
                PushProvider.Type.MEIZU,
                context,
                s);

        if (null != delegate){
            delegate.onNotifyMessageArrived(context, s);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onPushStatus(Context context, PushSwitchStatus s) {
        // Switch status is only logged and forwarded, not reported to MixPush.
        DebugLogger.i("MZPushMessageReceiver", "onPushStatus " + s);

        if (null != delegate){
            delegate.onPushStatus(context, s);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onRegisterStatus(Context context, RegisterStatus registerStatus) {
        // Only a status code of exactly "200" counts as success and reports the push id; other
        // codes reach only the delegate.
        if (TextUtils.equals(registerStatus.getCode(), "200")){
            MixPush.onTokenReceived(PushProvider.Type.MEIZU, context, registerStatus.getPushId());
        }

        if (null != delegate){
            delegate.onRegisterStatus(context, registerStatus);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSubAliasStatus(Context context, SubAliasStatus subAliasStatus) {
        if (null != delegate){
            delegate.onSubAliasStatus(context, subAliasStatus);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onSubTagsStatus(Context context, SubTagsStatus subTagsStatus) {
        if (null != delegate){
            delegate.onSubTagsStatus(context, subTagsStatus);
        }
    }

    /**
     * The deprecated unregister callback is ignored and not passed to the delegate; unregister
     * results arrive through onUnRegisterStatus instead.
     */
    @SuppressWarnings("deprecation")
    @Override
    @Deprecated
    public void onUnRegister(Context context, boolean b) {

    }

    @SuppressWarnings("deprecation")
    @Override
    public void onUnRegisterStatus(Context context, UnRegisterStatus unRegisterStatus) {
        if (null != delegate){
            delegate.onUnRegisterStatus(context, unRegisterStatus);
        }
    }

    @SuppressWarnings("deprecation")
    @Override
    public void onUpdateNotificationBuilder(PushNotificationBuilder pushNotificationBuilder) {
        // Without a MEIZU notification in MixPush the builder is left as the SDK built it.
        // Otherwise the same icon is set as both the large icon and the status-bar icon.
        PushNotification pushNotification = MixPush.getNotification(PushProvider.Type.MEIZU);
        if (null != pushNotification){
            pushNotificationBuilder.setLargeIcon(pushNotification.getIcon());
            pushNotificationBuilder.setStatusBarIcon(pushNotification.getIcon());
        }

        if (null != delegate){
            delegate.onUpdateNotificationBuilder(pushNotificationBuilder);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        super.onReceive(context, intent);
    }
}
