/*
 * Meizu push provider whose app id and key come from Utils.getConfigString under the
 * com.meizu.cloud.pushsdk keys. Registration, switching and unregistering go straight to
 * PushManager with that id and key. The push id is read back from PushManager rather than kept
 * here. It reaches MixPush through MZPushMessageReceiver.onRegisterStatus, or from init when it is
 * already known.
 */
package com.calneno.push.meizu;

import android.content.Context;
import android.text.TextUtils;

import com.meizu.cloud.pushinternal.DebugLogger;
import com.meizu.cloud.pushsdk.PushManager;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

/**
 * 魅族推送实现
 */
public class MZPushProvider implements PushProvider {

    public static final String TAG = "MZPushProvider";
    private PushConfig config;

    @Override
    public void init(Context context, PushConfig config) {
        this.config = config;
        // When PushManager already holds a push id, init skips registering and reports that id at
        // once. DebugLogger.switchDebug is called only on the registration branch.
        if (TextUtils.isEmpty(getPushId(context))){
            PushManager.register(context, getAppId(context), getAppKey(context));
            DebugLogger.switchDebug(MixPush.isDebuggable());
            DebugLogger.d(TAG, "meizu push init...");
        } else {
            MixPush.onTokenReceived(Type.MEIZU, context, getPushId(context));
        }
    }

    @Override
    public void register(Context context) {
        // Does nothing when a push id already exists, so repeated calls do not re-register.
        if (TextUtils.isEmpty(getPushId(context))){
            DebugLogger.d(TAG, "meizu push register...");
            PushManager.register(context, getAppId(context), getAppKey(context));
        }
    }

    @Override
    public void pause(Context context) {
        DebugLogger.d(TAG, "meizu push pause...");
        // false turns push off for the current push id; resume passes true to turn it back on.
        PushManager.switchPush(context, getAppId(context), getAppKey(context), PushManager.getPushId(context), false);
    }

    @Override
    public void resume(Context context) {
        DebugLogger.d(TAG, "meizu push resume...");
        PushManager.switchPush(context, getAppId(context), getAppKey(context), PushManager.getPushId(context), true);
    }

    @Override
    public void unregister(Context context) {
        DebugLogger.d(TAG, "meizu push unregister...");
        PushManager.unRegister(context, getAppId(context), getAppKey(context));
    }

    @Override
    public void setPushTime(Context context, int startHour, int startMinutes, int endHour, int endMinutes, String currency) {


    }

    @Override
    public void setToken(String value) {

    }

    @Override
    public String getPushId(Context context){
        return PushManager.getPushId(context);
    }

    @Override
    public String getName() {
        return Type.MEIZU.getName();
    }

    public void checkPush(Context context){
        PushManager.checkPush(context, getAppId(context), getAppKey(context),PushManager.getPushId(context));
    }

    public static String getAppId(Context context){
        return Utils.getConfigString(context, "com.meizu.cloud.pushsdk.appid");
    }

    public static String getAppKey(Context context){
        return Utils.getConfigString(context, "com.meizu.cloud.pushsdk.appkey");
    }

    public static boolean isAvailable(Context context, PushConfig config){
        // Meizu counts as available only when both the app id and the app key are non-empty.
        return null != context && !TextUtils.isEmpty(getAppId(context)) && !TextUtils.isEmpty(getAppKey(context));
    }
}
