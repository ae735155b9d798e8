/*
 * Connects the HeyTap push SDK to MixPush's PushProvider interface. isSupported and init both
 * initialise the SDK lazily, once per process, through the static initState flag, and init then
 * registers. Registration has three routes. If the manager already holds a callback, it is wrapped
 * in OppoPushCallback. Otherwise, if a JPush OPPO callback class can be loaded, the wrap is
 * retried after a delay. Otherwise the app registers directly with the key and secret read through
 * Utils.getConfigString. Pause, resume, unregister and push-time calls go straight to the manager.
 */
package com.calneno.push.oppo;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import com.heytap.msp.push.HeytapPushManager;
import com.heytap.msp.push.callback.ICallBackResultService;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;
import com.calneno.push.utils.Utils;

import java.util.Arrays;
import java.util.List;

public class OppoPushProvider implements PushProvider {
    static final String TAG = "OppoPushProvider";
    /**
     * -1 means the SDK is not initialised, 0 means initialised, and 1 means init has also run
     * register; it is static, so all instances and isSupported share it.
     */
    private static int initState = -1;
    private List<Integer> weekDays;
    private Context context;
    private PushConfig config;

    public static boolean isSupported(Context context, PushConfig config) {
        // Both key and secret must resolve to non-empty config strings before the SDK is touched;
        // otherwise false is returned with no initialisation.
        if (context != null && !TextUtils.isEmpty(getAppKey(context)) && !TextUtils.isEmpty(getAppSecret(context))) {
            if (initState == -1) {
                HeytapPushManager.init(context, MixPush.isDebuggable());
                initState = 0;
            }
            return HeytapPushManager.isSupportPush(context);
        }
        return false;
    }

    public static String getAppKey(Context context) {
        return Utils.getConfigString(context, "com.heytap.msp.push.app_key");
    }

    public static String getAppSecret(Context context) {
        return Utils.getConfigString(context, "com.heytap.msp.push.app_secret");
    }

    @Override
    public void init(Context context, PushConfig config) {
        this.context = context;
        this.config = config;
        // All seven day values, so setPushTime applies its hours to every day of the week.
        weekDays = Arrays.asList(0, 1, 2, 3, 4, 5, 6);
        if (initState == -1) {
            HeytapPushManager.init(context, MixPush.isDebuggable());
            initState = 0;
        }
        register(context);
        initState = 1;
    }

    public void setAlias(String type) {
    }

    @Override
    public String getPushId(Context context) {
        return HeytapPushManager.getRegisterID();
    }

    @Override
    public void register(Context context) {

        //如果依赖了JPUSH SDK 则默认用用JPUSH的OPPO回调
        if (registerCallback(context, null)) {
            return;
        }
        // This point is reached only when the manager had no callback; with a null class,
        // registerCallback registers nothing.
        try {
            ClassLoader classLoader = context.getClassLoader();
            if (classLoader != null) {
                // If the JPush class loads, the wrap is retried after 2000 ms on a Handler tied to
                // the calling thread's Looper, and the direct registration below is skipped.
                Class<?> clazz = classLoader.loadClass("cn.jpush.android.service.OPushCallback");
                if (clazz != null) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            registerCallback(context, clazz);
                        }
                    }, 2000);
                    return;
                }
            }
        } catch (Exception e) {
        }
        // This is the fallback when the JPush class cannot be loaded: it registers with a fresh
        // wrapper that has no inner callback.
        try {
            HeytapPushManager.register(context, getAppKey(context), getAppSecret(context), new OppoPushCallback(context, null));
        } catch (Exception e) {
            Log.info(TAG, "registerPush error");
        }

    }

    /**
     * Returns true only when the manager already holds a callback. That callback is wrapped once,
     * with an existing OppoPushCallback kept as is, and then re-installed. A known register id is
     * sent straight to MixPush for JPush, or otherwise through the wrapper's onRegister, so the
     * inner callback sees it too. With no callback and a JPush class, registration proceeds with a
     * reflectively created JPush instance and the method returns false. Any exception is logged
     * and also gives false.
     */
    private boolean registerCallback(Context context, Class<?> jpushCls) {
        try {
            boolean isJPush = jpushCls != null;
            ICallBackResultService callback = HeytapPushManager.getPushCallback();
            if (callback != null) {
                if (!(callback instanceof OppoPushCallback)) {
                    callback = new OppoPushCallback(context, callback);
                    HeytapPushManager.setPushCallback(callback);
                }
                String registerId = getPushId(context);
                if (!TextUtils.isEmpty(registerId)) {
                    if (isJPush) {
                        OppoPushCallback.reportRegisterId(context, registerId);
                    } else {
                        callback.onRegister(0, registerId);
                    }
                }
                return true;
            } else {
                if (isJPush) {
                    ICallBackResultService realCallback = null;
                    try {
                        // If creation fails or the object is not an ICallBackResultService, the
                        // wrapper is registered with a null inner callback.
                        Object instance = jpushCls.newInstance();
                        if (instance instanceof ICallBackResultService) {
                            realCallback = (ICallBackResultService) instance;
                        }
                    } catch (Exception e) {
                    }

                    HeytapPushManager.register(context, getAppKey(context), getAppSecret(context), new OppoPushCallback(context, realCallback));
                }
            }

        } catch (Exception e) {
            Log.error(TAG, "registerPush error", e);
        }
        return false;
    }

    @Override
    public void pause(Context context) {
        HeytapPushManager.pausePush();
    }

    @Override
    public void resume(Context context) {
        HeytapPushManager.resumePush();
    }

    @Override
    public void unregister(Context context) {
        HeytapPushManager.unRegister();
    }

    @Override
    public void setPushTime(Context context, int startHour, int startMin, int endHour, int endMin, String range) {
        // Only the four time fields are passed and range is unused; weekDays is set in init, so
        // init must run first.
        HeytapPushManager.setPushTime(weekDays, startHour, startMin, endHour, endMin);
    }

    
    @Override
    public String getName() {
        return Type.OPPO.getName();
    }
}
