/*
 * Stand-in for OPPO (Heytap) push (not served): a push service. It keeps the callback the app
 * hands in; there is no OPPO push service on this device, so isSupportPush is false, a
 * registration is answered with an error and no register id is ever assigned.
 */
package com.heytap.msp.push;

import android.content.Context;

import com.heytap.msp.push.callback.ICallBackResultService;

import java.util.List;

public class HeytapPushManager {
    /** Code for "push service unavailable". */
    private static final int UNAVAILABLE = -1;
    private static ICallBackResultService pushCallback;

    public static void init(Context context, boolean debug) {
    }

    public static boolean isSupportPush(Context context) {
        return false;
    }

    public static void register(Context context, String appKey, String appSecret, ICallBackResultService callback) {
        pushCallback = callback;
        if (callback != null) {
            callback.onRegister(UNAVAILABLE, "push service unavailable");
        }
    }

    public static void unRegister() {
        if (pushCallback != null) {
            pushCallback.onUnRegister(UNAVAILABLE);
        }
    }

    public static ICallBackResultService getPushCallback() {
        return pushCallback;
    }

    public static void setPushCallback(ICallBackResultService callback) {
        pushCallback = callback;
    }

    public static String getRegisterID() {
        return null;
    }

    public static void pausePush() {
    }

    public static void resumePush() {
    }

    public static void setPushTime(List<Integer> weekDays, int startHour, int startMinute, int endHour, int endMinute) {
    }
}
