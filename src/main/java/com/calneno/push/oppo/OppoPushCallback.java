/*
 * Wraps a HeyTap push result callback so that each push event is logged under the provider's tag
 * and then passed to an optional inner callback. A successful registration (code 0) also hands the
 * register id to MixPush as an OPPO token before forwarding. The token therefore reaches MixPush
 * whether or not an inner callback exists. OppoPushProvider installs this wrapper either at
 * registration or around a callback already set on the manager.
 */
package com.calneno.push.oppo;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.heytap.msp.push.callback.ICallBackResultService;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;

public class OppoPushCallback implements ICallBackResultService {

    private final Context context;
    /**
     * Inner callback that receives each forwarded event after logging; when it is null, events are
     * only logged.
     */
    private final ICallBackResultService callback;

    public OppoPushCallback(@NonNull Context context, @Nullable ICallBackResultService callback) {
        this.context = context;
        this.callback = callback;
    }

    /**
     * Shared entry point, used here and by OppoPushProvider, that passes a register id to MixPush
     * tagged with the OPPO provider type.
     */
    static void reportRegisterId(Context context, String registerId) {
        MixPush.onTokenReceived(PushProvider.Type.OPPO, context, registerId);
    }

    @Override
    public void onError(int code, String msg) {
        // Errors are only logged; unlike the other events, they are not forwarded to the inner
        // callback.
        Log.info(OppoPushProvider.TAG, "onError code=" + code + ",msg=" + msg);

    }

    @Override
    public void onGetNotificationStatus(int code, int status) {
        // Both code and status must be 0 for the normal branch; any other pair is logged as an
        // error, but forwarding happens either way.
        if (code == 0 && status == 0) {
            Log.info(OppoPushProvider.TAG, "通知状态正常 code=" + code + ",status=" + status);
        } else {
            Log.info(OppoPushProvider.TAG, "通知状态错误 code=" + code + ",status=" + status);
        }
        if (callback != null) {
            callback.onGetNotificationStatus(code, status);
        }
    }

    @Override
    public void onGetPushStatus(int code, int status) {
        if (code == 0 && status == 0) {
            Log.info(OppoPushProvider.TAG, "Push状态正常 code=" + code + ",status=" + status);
        } else {
            Log.info(OppoPushProvider.TAG, "Push状态错误 code=" + code + ",status=" + status);
        }
        if (callback != null) {
            callback.onGetPushStatus(code, status);
        }
    }

    @Override
    public void onRegister(int code, String s) {
        // Only code 0 reports the token; on failure s is logged as a message, not as an id.
        if (code == 0) {
            Log.info(OppoPushProvider.TAG, "注册成功 registerId:" + s);
            OppoPushCallback.reportRegisterId(context, s);
        } else {
            Log.info(OppoPushProvider.TAG, "注册失败code=" + code + ",msg=" + s);
        }
        if (callback != null) {
            callback.onRegister(code, s);
        }
    }

    @Override
    public void onSetPushTime(int code, String s) {
        Log.info(OppoPushProvider.TAG, "SetPushTime code=" + code + ",result:" + s);
        if (callback != null) {
            callback.onSetPushTime(code, s);
        }
    }

    @Override
    public void onUnRegister(int code) {
        if (code == 0) {
            Log.info(OppoPushProvider.TAG, "注销成功 code=" + code);
        } else {
            Log.info(OppoPushProvider.TAG, "注销失败 code=" + code);
        }
        if (callback != null) {
            callback.onUnRegister(code);
        }
    }
}
