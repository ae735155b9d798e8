/*
 * Huawei push provider that gets and deletes the HMS token for the app id read from the
 * com.huawei.hms.client.appid meta-data entry. init only calls register, which fetches the token
 * on a background thread and passes a non-empty one to MixPush.onTokenReceived. pause, resume and
 * setPushTime do nothing. getPushId returns the field stored through setToken; within this class
 * only unregister writes it, with null.
 */
package com.calneno.push.huawei;

import android.content.Context;
import android.text.TextUtils;

import com.huawei.hms.aaid.HmsInstanceId;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

/**
 * 华为推送提供者
 */
public class HmsPushProvider implements PushProvider {

    private String token;

    @Override
    public void init(Context context, PushConfig config) {
        register(context);
    }

    @Override
    public void pause(Context context) {

    }

    @Override
    public void resume(Context context) {

    }

    @Override
    public void unregister(final Context context) {
        // HmsInstanceId token calls are synchronous, so the work runs on a new thread. If
        // deleteToken throws, the failure is printed and setToken(null) is never reached, so the
        // stored token stays as it was.
        new Thread(){
            @Override
            public void run() {
                try {
                    HmsInstanceId.getInstance(context).deleteToken(getAppId(context));
                    setToken(null);
                } catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void setPushTime(Context context, int startHour, int startMinutes, int endHour, int endMinutes, String currency) {

    }

    @Override
    public void register(final Context context) {
        new Thread(){
            @Override
            public void run() {
                try {
                    // The token is requested for the meta-data app id with scope "HCM". An empty
                    // result is not reported to MixPush.
                    String token = HmsInstanceId.getInstance(context).getToken(getAppId(context), "HCM");
                    if (!TextUtils.isEmpty(token)){
                        MixPush.onTokenReceived(Type.HUAWEI, context, token);
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }.start();
    }

    @Override
    public void setToken(String value) {
        token = value;
    }

    @Override
    public String getPushId(Context context) {
        return token;
    }

    @Override
    public String getName() {
        return Type.HUAWEI.getName();
    }

    public static boolean isAvailable(Context context, PushConfig config){
        // True only for a non-null context with a non-empty app id in meta-data.
        return null != context && !TextUtils.isEmpty(getAppId(context));
    }

    public static String getAppId(Context context){
        return Utils.getMetaString(context, "com.huawei.hms.client.appid");
    }
}
