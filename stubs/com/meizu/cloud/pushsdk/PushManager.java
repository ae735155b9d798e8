/*
 * Stand-in for Meizu push (not served): a push service. There is no Meizu server here, so
 * registration never yields a push id (getPushId stays null) and the other calls reach nothing.
 */
package com.meizu.cloud.pushsdk;

import android.content.Context;

public class PushManager {

    public static void register(Context context, String appId, String appKey) {
    }

    public static void unRegister(Context context, String appId, String appKey) {
    }

    public static String getPushId(Context context) {
        return null;
    }

    public static void switchPush(Context context, String appId, String appKey, String pushId, boolean on) {
    }

    public static void checkPush(Context context, String appId, String appKey, String pushId) {
    }
}
