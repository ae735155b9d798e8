/*
 * Wraps the JPush SDK behind one process-wide instance. init applies privacy consent, checks an
 * AppSwitch, starts the SDK, creates notification channels and a default notification builder,
 * then reports the device's registration id to a push server over HTTP GET. The receiver in this
 * package calls back into it for registration results, vendor tokens, badge updates and
 * notification clicks. Click reports go to a callback URL taken from the payload or to a fixed
 * default. The same switch id gates init, badge changes and registration id lookup, and privacy
 * consent gates init and badge changes.
 */
package com.zentaFen.feature.push;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import cn.jiguang.api.utils.JCollectionAuth;
import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.ZZCInitializer;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.model.PushMessage;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.XOkHttpUtils;
import com.zentaFen.network.xapi.response.Response;
import com.zentaFen.network.xapi.response.ResponseCallback;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.MUIDUtils;
import com.zentaFen.util.UmengUtils;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NotifyUtils;

import java.net.URLEncoder;

import okhttp3.Call;

import org.apache.cordova.LOG;

public class PushClient {

    public static final String TAG = "JPush";
    public static final String PUSH_VENDOR_NAME = "jpush";

    /**
     * Holder idiom: the JVM initializes InstanceHolder, and so builds INSTANCE, once, on the first
     * getInstance call.
     */
    public static class InstanceHolder {
        public static final PushClient INSTANCE = new PushClient();

        public static PushClient getInstance() {
            return INSTANCE;
        }
    }

    /**
     * Written by onVendorTokenReceived from receiver callbacks and read elsewhere; volatile makes
     * the latest write visible across threads, and the getters still map null to empty.
     */
    public volatile String vendorToken = "";
    public volatile String vendorName = "";

    /**
     * Set only after a full init, so a call that stops at the consent or switch check leaves it
     * false and a later init can try again.
     */
    public boolean initialized;

    public static PushClient getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getVendorName() {
        return vendorName != null ? vendorName : "";
    }

    public String getVendorToken() {
        return vendorToken != null ? vendorToken : "";
    }

    public void init(Context context) {
        if (context == null) {
            return;
        }
        Context appContext = context.getApplicationContext();
        // Consent is applied before the initialized check, so every init call re-applies the
        // current consent state to the SDK, even after startup.
        if (!applyPrivacyAuth(appContext) || initialized) {
            return;
        }
        if (!AppSwitch.isOpen("20210720001")) {
            LOG.d(TAG, "JPush switch is closed");
            return;
        }
        JPushInterface.setDebugMode(false);
        JPushInterface.stopCrashHandler(appContext);
        JPushInterface.init(appContext);
        createNotificationChannels(appContext);
        configureNotificationBuilder(appContext);
        initialized = true;
        // reportDevice runs last, after the flag is set; its network failure is only logged, so it
        // never undoes initialization.
        reportDevice(appContext);
    }

    /**
     * 通知栏配置：设置通知栏小图标，点击后自动取消通知。
     */
    public final void configureNotificationBuilder(Context context) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.zzc_icon_white_small;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
    /**
     * 创建通知渠道
     * Android 8.0 (O) 引入了 Notification Channel，用于管理通知的重要性、显示方式等
     * 会创建两个 Channel：ORDER 通知、CONTENT 通知
     */
    public final void createNotificationChannels(Context context) {
        // Notification channels exist only from API 26; older devices get no channels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }

        try {
            NotificationManager manager = context.getSystemService(NotificationManager.class);
            if (manager == null) {
                return;
            }

            // Channels are created only when missing, so an existing channel and the user's
            // changes to it are left alone.
            if (manager.getNotificationChannel("ORDER") == null) {
                NotificationChannel channel =
                        new NotificationChannel(
                                "ORDER",
                                "订单信息",
                                NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("预订产品及服务后的重要通知，请务必查看。");
                channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                channel.enableVibration(true);
                channel.enableLights(true);
                // 订单信息 设置分组到“预订产品及服务”
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    // getNotificationChannelGroup needs API 28, so on API 26 and 27 the ORDER
                    // channel is created without a group.
                    if (manager.getNotificationChannelGroup("SERVICES") == null) {
                        manager.createNotificationChannelGroup(
                                new NotificationChannelGroup("SERVICES", "预订产品及服务"));
                    }
                    channel.setGroup("SERVICES");
                }

                manager.createNotificationChannel(channel);
            }

            if (manager.getNotificationChannel("CONTENT") == null) {
                NotificationChannel channel =
                        new NotificationChannel(
                                "CONTENT",
                                "内容推荐",
                                NotificationManager.IMPORTANCE_HIGH);
                channel.setDescription("推荐内容，帮您发现自驾游的乐趣。");
                channel.enableVibration(true);
                manager.createNotificationChannel(channel);
            }
        } catch (Exception ignore) {
        }
    }
    public void resetBadge(Context context) {
        setBadge(context, JPushBadgePolicy.getResetBadgeValue());
    }

    public void incrementBadge(Context context) {
        setBadge(context, JPushBadgePolicy.getIncrementBadgeValue());
    }

    /**
     * The badge is cleared before the empty check, so it resets even for an empty payload. A null
     * PushMessage passes a null URL to handlePushUrl and makes reportClick send its default
     * report.
     */
    public void onNotificationClicked(Context context, String message) {
        resetBadge(context);
        if (TextUtils.isEmpty(message)) {
            return;
        }
        LOG.e(TAG, "onNotificationMessageClicked : " + message);

        PushMessage pushMessage = GsonUtils.fromJson(message, PushMessage.class);
        AppUrlUtils.handlePushUrl(context, pushMessage == null ? null : pushMessage.getUrl());

        reportClick(pushMessage != null ? pushMessage.getClick_callback_url() : null);
    }

    public void onRegisterResult(Context context, String registerResult) {
        LOG.e(TAG, "onReceiveRegisterResult : " + registerResult);
        reportRegistration(context, registerResult);
    }

    /**
     * A null token is stored as an empty string, and the name is resolved from the platform code
     * at once.
     */
    public void onVendorTokenReceived(int platform, String token) {
        this.vendorName = vendorNameOf(platform);
        this.vendorToken = token != null ? token : "";
        LOG.e(TAG, "厂商通道 token 回调 platform:" + platform + "(" + vendorName + "), token:" + token);
    }

    /**
     * Codes 1 to 6 and 8 have names; 7, 0 and any other value return the unknown label.
     */
    public static String vendorNameOf(int platform) {
        switch (platform) {
            case 1:
                return "小米";
            case 2:
                return "华为";
            case 3:
                return "魅族";
            case 4:
                return "OPPO";
            case 5:
                return "VIVO";
            case 6:
                return "ASUS";
            case 8:
                return "FCM";
            default:
                return "未知";
        }
    }

    /**
     * Re-applies the current consent state to the SDK without running the rest of init.
     */
    public void refreshCollectionAuth(Context context) {
        if (context == null) {
            return;
        }
        applyPrivacyAuth(context.getApplicationContext());
    }

    /**
     * Without consent, the SDK's collection auth is turned off and false is returned. With
     * consent, auto-wakeup, smart push, link merge and data insights are switched off first, then
     * auth is granted and true is returned.
     */
    public final boolean applyPrivacyAuth(Context context) {
        boolean granted = ZZCInitializer.isPrivacyAgreed();
        if (!granted) {
            JCollectionAuth.setAuth(context, false);
            return false;
        }

        JCollectionAuth.enableAutoWakeup(context, false);
        JPushInterface.setSmartPushEnable(context, false);
        JPushInterface.setLinkMergeEnable(context, false);
        JPushInterface.setDataInsightsEnable(context, false);
        JCollectionAuth.setAuth(context, true);
        return true;
    }

    /**
     * JPush reports 1 for enabled; any Throwable from the SDK call falls back to NotifyUtils.
     */
    public final boolean isNotificationEnabled(Context context) {
        try {
            return JPushInterface.isNotificationEnabled(context.getApplicationContext()) == 1;
        } catch (Throwable ignore) {
            return NotifyUtils.areNotificationsEnabled();
        }
    }

    /**
     * Returns an empty string when context is null or the switch is closed, and reportRegistration
     * then sends nothing.
     */
    public String getRegistrationId(Context context) {
        return context == null ? "" : (AppSwitch.isOpen("20210720001")
                ? JPushInterface.getRegistrationID(context.getApplicationContext())
                : "");
    }

    public void reportDevice(Context context) {
        // 使用设备ID + 用户ID 注册的方式
        reportRegistration(context, getRegistrationId(context));
    }

    public void reportRegistration(Context context, String registrationID) {
        if (context == null || TextUtils.isEmpty(registrationID)) {
            return;
        }

        // The encoded id goes in mobile_token and the raw id in jpush_token; if encoding throws,
        // both carry the raw value.
        String token = registrationID;
        // URL 编码 token，失败时使用原值
        try {
            String tmpStr = URLEncoder.encode(token, "UTF-8");
            token = tmpStr;
        } catch (Exception e) {
            e.printStackTrace();
        }

        // 是否是线上环境
        boolean onlineEnv = NetConfig.isOnlineEnv();
        // is_dev is the inverse of onlineEnv, and the host also differs between environments.
        String sendUrl = onlineEnv ? "https://push.example/v2/reportDevice" : "https://push-test.example/v2/reportDevice";
        RequestCall mRequestCall = IOkHttpUtils
                .get()
                .url(sendUrl)
                .addParams("app_type", "zzc")
                .addParams("userid", ZZCApplication.getInstance().getAccount().getUserId())
                .addParams("device_brand", Build.BRAND)
                .addParams("mobile_type", "android")
                .addParams("mobile_brand", PUSH_VENDOR_NAME)
                .addParams("mobile_token", token)
                .addParams("jpush_token", registrationID)
                .addParams("open_push", isNotificationEnabled(context) ? "1" : "0")
                .addParams("muid", MUIDUtils.getMuid())
                .addParams("is_login", ZZCApplication.getInstance().getAccount().isLogined() ? "1" : "0")
                .addParams("is_dev", onlineEnv ? "0" : "1")
                .addParams("source", UmengUtils.getChannel())
                .addParams("app_version", AppUtils.getAppVersionName())
                .addParams("sys_version", Build.VERSION.RELEASE)
                .build();

        // Callbacks run off the main thread. The response is typed as RegisterResult, but only its
        // raw body is logged; errors are only logged, with no retry.
        XOkHttpUtils.getInstance().execute(
                mRequestCall.setCallbackInMainThread(false),
                new ResponseCallback<RegisterResult>() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LOG.e(TAG, "register Push failed", e);
                    }

                    @Override
                    public void onResponse(Response<RegisterResult> response, int id) {
                        super.onResponse(response, id);

                        if (response != null && !TextUtils.isEmpty(response.getOriginalData())) {
                            LOG.d(TAG, "register Push onResponse %s", response.getOriginalData());
                        }
                    }
                });
    }

    /**
     * 上报 uri 中 click_callback_url 参数对应的点击
     * @param clickOutUrl url
     * @return uri 为空时返回 false，否则返回 true
     */
    public boolean handleClickUri(Uri clickOutUrl) {
        if (clickOutUrl == null) {
            return false;
        }

        // A URI without click_callback_url gives null here, and reportClick then sends the fixed
        // default report, still returning true.
        String url = clickOutUrl.getQueryParameter("click_callback_url");
        return reportClick(url);
    }

    /**
     * Fire-and-forget GET: returns true right after handing the request to XOkHttpUtils, whatever
     * the outcome. A null or empty url falls back to the fixed report address.
     */
    public final boolean reportClick(String url) {

        String sendUrl = url;
        if (TextUtils.isEmpty(url)) {
            sendUrl = "https://report.example/v2/report?is_open=1&app_type=zzc";
        }

        RequestCall requestCall = IOkHttpUtils.get().url(sendUrl).build().setCallbackInMainThread(false);
        XOkHttpUtils.getInstance().execute(
                requestCall,
                new ResponseCallback<String>() {

                    @Override
                    public void onError(Call call, Exception e, int id) {
                        LOG.e(TAG, "click Notification error", e);
                    }

                    @Override
                    public void onResponse(Response<String> response, int id) {
                        LOG.d(TAG, "click Notification response", response);
                    }
                });

        return true;
    }

    /**
     * Does nothing without a context, consent or an open switch. Negative counts are clamped to 0,
     * and any SDK Throwable is logged rather than thrown, so badge failures never reach the
     * receiver.
     */
    public void setBadge(Context context, int i) {
        if (context == null) {
            return;
        }
        if (!ZZCInitializer.isPrivacyAgreed()) {
            return;
        }
        if (!AppSwitch.isOpen("20210720001")) {
            return;
        }

        try {
            JPushInterface.setBadgeNumber(context.getApplicationContext(), JPushBadgePolicy.clampBadgeCount(i));
        } catch (Throwable th) {
            LOG.e(TAG, "set badge failed", th);
        }
    }
}
