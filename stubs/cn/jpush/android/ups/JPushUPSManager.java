/*
 * Stand-in for the JPush SDK (not served): JPush's unified push calls. There is no push server
 * here: each call answers at once with no token and a failure code.
 */
package cn.jpush.android.ups;

import android.content.Context;

public class JPushUPSManager {
    /** Return code for "push service unavailable". */
    private static final int UNAVAILABLE = -1;

    public static void registerToken(Context context, String appKey, String appSecret, String appId,
                                     UPSRegisterCallBack callBack) {
        callBack.onResult(new TokenResult(null, UNAVAILABLE));
    }

    public static void unRegisterToken(Context context, UPSUnRegisterCallBack callBack) {
        callBack.onResult(new TokenResult(null, UNAVAILABLE));
    }

    public static void turnOnPush(Context context, UPSTurnCallBack callBack) {
        callBack.onResult(new TokenResult(null, UNAVAILABLE));
    }

    public static void turnOffPush(Context context, UPSTurnCallBack callBack) {
        callBack.onResult(new TokenResult(null, UNAVAILABLE));
    }
}
