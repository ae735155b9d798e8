/*
 * Wraps the Sensors analytics SDK in a singleton that starts the SDK only on the main thread and
 * only after the privacy agreement is accepted. initInternal configures the SDK, registers fixed
 * and dynamic properties, and records its progress in initState. getSensorsApi hands the instance
 * to the track methods, which skip sending the event while it is null. Errors raised while
 * tracking are logged and swallowed.
 */
package com.zentaFen.analytics;

import android.app.Activity;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.HttpPostHooker;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SALog;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPIEmptyImplementation;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAPageEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAViewEventBuilder;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.ZZCInitializer;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.util.LogUtils;
import com.zentaFen.util.MUIDUtils;
import com.zentaFen.util.UmengUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SensorsManager {

    public static class SensorManagerHolder {
        public static final SensorsManager INSTANCE = new SensorsManager();

        public static SensorsManager get() {
            return INSTANCE;
        }
    }

    public static SensorsManager getInstance() {
        return SensorManagerHolder.get();
    }

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * 0 means not started or blocked, 1 means initialization is running, and 2 means the SDK is
     * configured. The field is volatile so worker threads that call the tracking methods see the
     * main thread's writes.
     */
    public volatile int initState;
    public volatile SensorsDataAPI sensorsApi;

    public SensorsManager() {}

    /**
     * Returns the configured API, or null when initialization is blocked, deferred to the main
     * thread or not finished. Once the state reaches 1, later calls only return the current field.
     */
    public SensorsDataAPI initInternal() {
        if (initState >= 1) return sensorsApi;
        // Off the main thread the work is posted to the main thread and the current field is
        // returned, which is null on a first call, so null here does not mean a permanent failure.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            mainHandler.post(this::initInternal);
            return sensorsApi;
        }
        // Without the agreement the state stays 0, so a call after acceptance can still
        // initialize.
        if (!ZZCInitializer.isAgreementAccepted()) {
            SALog.i("SA.SensorsDataAPI", "Sensors SDK init blocked before privacy agreement");
            initState = 0;
            sensorsApi = null;
            return null;
        }

        // The state is set to busy before the SDK calls, so any later call returns early instead
        // of configuring the SDK a second time.
        initState = 1;
        ZZCApplication app = ZZCApplication.getInstance();

        // 初始化
        // 数据接收服务器地址
        String serverUrl = NetConfig.isOnlineEnv() ? "https://za.analytics.example/za" : "https://za-test.analytics.example/za";
        SAConfigOptions sensorsConfig = new SAConfigOptions(serverUrl)
                // 配置自动采集事件类型
                .setAutoTrackEventType(3)
                // 设置数据传输类型
                .setNetworkTypePolicy(28)
                // 设置自定义 HttpPostHooker
                .setHttpPostHooker(new HttpPostHooker(app.getOkHttpClient()))
                // 当累计事件条数 5条 时尝试触发一次 flush
                .setFlushBulkSize(5)
                // 设置 JSON 被刷新到本地缓存的最大时间间隔 30 秒
                .setFlushInterval(30 * 1000)
                // 日志输出开关
                .enableLog(LogUtils.isDebugEnabled())
                // 开启 JavaScript Bridge
                .enableJavaScriptBridge(true)
                // 开启保存 DeepLink 信息
                .enableSaveDeepLinkInfo(true);
        // The SDK is started first so that sharedInstance below returns the configured instance.
        SensorsDataAPI.startWithConfigOptions(app, sensorsConfig);

        final SensorsDataAPI api = SensorsDataAPI.sharedInstance(app);

        // 注册设置每个事件通用属性
        api.clearSuperProperties();
        // Earlier fixed properties are cleared first, so only this set is attached to events, and
        // the same MUID fills both distinct_uid and muid. A JSON error is only logged and leaves
        // events without these properties.
        try {
            api.registerSuperProperties(new JSONObject()
                    .putOpt("$product", "rentalapp")
                    .putOpt("$project", "zzcapp")
                    .putOpt("distinct_uid", MUIDUtils.getMuid())
                    .putOpt("muid", MUIDUtils.getMuid())
                    .putOpt("channel", "Android_Wap")
                    .putOpt("install_channel", UmengUtils.getChannel()));
        } catch (JSONException ex) {
            SALog.printStackTrace(ex);
        }

        // 动态公共属性设置
        api.registerDynamicSuperProperties(() -> {
            // The SDK reads this supplier rather than a stored copy, so later changes to the
            // language or account show up without registering it again. A JSON error yields null,
            // which means no dynamic properties.
            try {
                return new JSONObject()
                        .putOpt("lang", LanguageUtils.getCurrentLanguage())
                        .putOpt("login_id", ZZCApplication.getInstance().getAccount().getUserId())
                        .putOpt("service_code", ZZCApplication.getInstance().getAccount().getUserActionId());
            } catch (JSONException e) {
                SALog.printStackTrace(e);
            }
            return null;
        });
        // The state becomes 2 just before the field is set. A caller on another thread in between
        // sees state 2 with a null field, and getSensorsApi then fetches sharedInstance itself.
        initState = 2;
        sensorsApi = api;

        return api;
    }

    public boolean isInitialized() {
        return initState >= 2;
    }

    /**
     * Never starts initialization: while the state is below 2 and the field is null, it returns
     * null.
     */
    public final SensorsDataAPI getSensorsApi() {
        if (sensorsApi != null) {
            return sensorsApi;
        }
        if (!isInitialized()) {
            return null;
        }
        // Falls back to the SDK's shared instance. If that is the SDK's empty implementation, the
        // state is reset to 0 and initInternal runs again, and its result can be null off the main
        // thread or before the agreement is accepted.
        sensorsApi = SensorsDataAPI.sharedInstance(ZZCApplication.getInstance());
        if (sensorsApi instanceof SensorsDataAPIEmptyImplementation) {
            initState = 0;
            sensorsApi = getInstance().initInternal();
        }
        return sensorsApi;
    }

    /**
     * 开启 WebView 数据打通
     *
     * @param webView webView
     */
    public void showUpWebView(WebView webView) {
        SensorsDataAPI api = getSensorsApi();
        if (api == null) {
            return;
        }
        api.showUpWebView(webView, false, true);
    }

    /**
     * Returns the event JSON the SDK tracked. With no API it still builds and returns the JSON
     * without sending it, and any exception yields null.
     */
    public JSONObject trackBuilder(SAEventBuilder<? extends SAEventBuilder<?>> builder) {
        if (builder == null) {
            return null;
        }
        try {
            SensorsDataAPI api = getSensorsApi();
            if (api == null) {
                return builder.build();
            }
            return api.track(builder);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        return null;
    }

    /**
     * An empty or null properties string tracks the event with no properties; malformed JSON is
     * logged and the event is dropped.
     */
    public void trackEventJson(String eventName, String properties) {
        try {
            trackEvent(eventName, TextUtils.isEmpty(properties) ? null : new JSONObject(properties));
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    public void trackEvent(String eventName, JSONObject properties) {
        if (TextUtils.isEmpty(eventName)) {
            return;
        }
        SensorsDataAPI api = getSensorsApi();
        if (api != null) {
            api.track(eventName, properties);
        }
    }

    /**
     * With no API the page JSON is only built. With a null activity the builder goes through the
     * SDK's view-screen tracking; otherwise the builder tracks itself against the activity.
     */
    public JSONObject trackPage(SAPageEventBuilder builder, Activity activity) {
        if (builder == null) {
            return null;
        }
        try {
            SensorsDataAPI api = getSensorsApi();
            if (api == null) {
                return builder.build();
            }
            if (activity == null) {
                return api.trackViewScreen(builder);
            }
            return builder.track(activity);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        return null;
    }

    public void trackScreen(Object object) {
        try {
            SensorsDataAPI api = getSensorsApi();
            if (api == null) {
                return;
            }
            api.trackViewScreen(object);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    public void trackScreenWithName(String screenName, Object object) {
        trackScreen(object);
    }

    public JSONObject trackView(View view, SAViewEventBuilder<? extends SAViewEventBuilder<?>> builder) {
        if (builder == null) {
            return null;
        }
        try {
            SensorsDataAPI api = getSensorsApi();
            if (api == null) {
                return builder.build();
            }
            return api.trackView(view, builder);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
        return null;
    }

    /**
     * 上报白屏异常：objId 为原 URL，objType 为去掉 query 和 fragment 后的 URL。
     *
     * @param urlString 页面 URL
     */
    public void trackWhiteScreen(String urlString) {
        String objId = urlString;
        // objType 去掉 query 和 fragment
        String objType;
        // Example: /order/list?id=7#top keeps that full string as objId and gets /order/list as
        // objType. Any exception from parsing or tracking is logged, and then nothing is reported.
        try {
            Uri uri = Uri.parse(urlString);
            Uri.Builder builder = uri.buildUpon()
                    .clearQuery()
                    .fragment(null);
            objType = builder.toString();
            trackWhiteScreenException(objId, objType);
        } catch (Exception e) {
            SALog.printStackTrace(e);
        }
    }

    /**
     * Sends the white-screen view event on the eagleeye channel under the zzc_rental module
     * through trackBuilder, so the event is only built, not sent, when the SDK is unavailable.
     */
    public void trackWhiteScreenException(String objId, String objType) {
        trackBuilder(SATracker.view(SensorsConstants.EAGLEEYE_CHANNEL)
                .objModule(SensorsConstants.ObjModule.RENTAL_MODULE)
                .objId(objId)
                .objType(objType)
                .category("page")
                .action("exception")
                .label("white_screen"));
    }
}
