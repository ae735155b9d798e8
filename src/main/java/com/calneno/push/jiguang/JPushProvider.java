/*
 * JPush provider that registers through JPushUPSManager with the app key from JCoreHelper and
 * hands a non-empty token to MixPush tagged as JPUSH. init stores the context and config before
 * calling register. The registration callback reports with that stored context, not the one passed
 * to register. pause, resume and unregister call the matching UPS methods and only log the result.
 * getPushId asks JPushInterface for the registration id rather than keeping a token here.
 */
package com.calneno.push.jiguang;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.helper.JCoreHelper;
import cn.jpush.android.ups.JPushUPSManager;
import cn.jpush.android.ups.TokenResult;
import cn.jpush.android.ups.UPSRegisterCallBack;
import cn.jpush.android.ups.UPSTurnCallBack;
import cn.jpush.android.ups.UPSUnRegisterCallBack;

import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;

/**
 * 极光推送的实现
 */
public class JPushProvider implements PushProvider {

    public static final String TAG = "JPushProvider";
    private Context context;
    private PushConfig config;

    @Override
    public void init(Context context, PushConfig config) {
        this.context = context;
        this.config = config;
        register(context);
    }

    @Override
    public void register(Context context) {
        // Debug mode follows MixPush.isDebuggable, and JPush's crash handler is stopped on every
        // register call before the token is requested.
        JPushInterface.setDebugMode(MixPush.isDebuggable());
        JPushInterface.stopCrashHandler(context);
        JPushUPSManager.registerToken(context, JCoreHelper.getAppKey(context), null, null, new UPSRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                // An empty token counts as no success, so nothing is reported.
                String token = tokenResult.getToken();
                if (!TextUtils.isEmpty(token)) {
                    //已注册成功
                    MixPush.onTokenReceived(Type.JPUSH, JPushProvider.this.context, token);
                }
            }
        });
    }

    @Override
    public void pause(Context context) {
        // The result of turning push off is only logged and is not passed to MixPush.
        JPushUPSManager.turnOffPush(context, new UPSTurnCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.info(TAG, "pausePush: " + tokenResult.toString());
            }
        });
    }

    @Override
    public void resume(Context context) {
        JPushUPSManager.turnOnPush(context, new UPSTurnCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.info(TAG, "resumePush: " + tokenResult.toString());
            }
        });
    }

    @Override
    public void unregister(Context context) {
        JPushUPSManager.unRegisterToken(context, new UPSUnRegisterCallBack() {
            @Override
            public void onResult(TokenResult tokenResult) {
                Log.info(TAG, "unregisterPush: " + tokenResult.toString());
            }
        });
    }

    @Override
    public void setPushTime(Context context, int startHour, int startMinutes, int endHour, int endMinutes, String currency) {
        // Only the hours reach JPush. Minutes and currency are dropped, and every day of the week
        // is passed as the set of days.
        Set<Integer> days = new HashSet<>();
        for (int day = 0; day < 7; day++) {
            days.add(day);
        }
        // Start and end hours go to JPush as given, with no range check here.
        JPushInterface.setPushTime(context, days, startHour, endHour);
    }

    /**
     * A no-op: getPushId reads JPushInterface.getRegistrationID, so a token set here would never
     * be read.
     */
    @Override
    public void setToken(String value) {

    }

    @Override
    public String getPushId(Context context) {
        return JPushInterface.getRegistrationID(context);
    }

    @Override
    public String getName() {
        return Type.JPUSH.getName();
    }
}
