/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SAEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAPageEventBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SAViewEventBuilder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The analytics client: events get the super properties (static and dynamic) and wait in a queue;
 * when flushBulkSize of them are waiting, the batch (a JSON array) is posted to the server url.
 */
public class SensorsDataAPI {

    public interface HttpPostHooker {
        String getUserAgent();

        void post(String serverUrl, String data) throws Exception;
    }

    public interface SensorsDataDynamicSuperProperties {
        JSONObject getDynamicSuperProperties();
    }

    public enum DebugMode {DEBUG_OFF, DEBUG_ONLY, DEBUG_AND_TRACK}

    public static volatile SensorsDataAPI instance;
    public static SAConfigOptions configOptions = new SAConfigOptions(null);
    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public final Context context;
    public JSONObject superProperties = new JSONObject();
    public SensorsDataDynamicSuperProperties dynamicSuperProperties;
    public final List<JSONObject> queue = new ArrayList<>();
    public int flushNetworkPolicy;

    public SensorsDataAPI(Context context) {
        this.context = context;
    }

    public static synchronized void startWithConfigOptions(Context context, SAConfigOptions options) {
        configOptions = options;
        SALog.setEnableLog(options.logEnabled);
        if (instance == null || instance instanceof SensorsDataAPIEmptyImplementation) {
            instance = new SensorsDataAPI(context.getApplicationContext());
        }
    }

    public static synchronized SensorsDataAPI sharedInstance(Context context, String serverUrl, String configUrl, DebugMode debugMode, HttpPostHooker hooker) {
        SAConfigOptions options = new SAConfigOptions(serverUrl).setHttpPostHooker(hooker);
        startWithConfigOptions(context, options);
        return instance;
    }

    /** The started client, or an empty one that records nothing before start. */
    public static synchronized SensorsDataAPI sharedInstance(Context context) {
        if (instance == null) {
            return new SensorsDataAPIEmptyImplementation(context);
        }
        return instance;
    }

    public static SensorsDataAPI sharedInstance() {
        return sharedInstance(null);
    }

    public static SAConfigOptions getConfigOptions() {
        return configOptions;
    }

    public synchronized void clearSuperProperties() {
        superProperties = new JSONObject();
    }

    public synchronized void registerSuperProperties(JSONObject properties) {
        merge(superProperties, properties);
    }

    public void registerDynamicSuperProperties(SensorsDataDynamicSuperProperties provider) {
        this.dynamicSuperProperties = provider;
    }

    public void setFlushNetworkPolicy(int policy) {
        this.flushNetworkPolicy = policy;
    }

    public void setFlushBulkSize(int size) {
        configOptions.flushBulkSize = size;
    }

    public void setFlushInterval(int interval) {
        configOptions.flushInterval = interval;
    }

    public void enableLog(boolean enable) {
        SALog.setEnableLog(enable);
    }

    public void showUpWebView(WebView webView, boolean isSupportJellyBean, boolean enableVerify) {
    }

    public static void merge(JSONObject target, JSONObject source) {
        if (source == null) {
            return;
        }
        Iterator<String> keys = source.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            try {
                target.put(key, source.opt(key));
            } catch (Exception ignored) {
            }
        }
    }

    /** Queues an event; returns the full event (name, time and properties). */
    public synchronized JSONObject track(String eventName, JSONObject properties) {
        JSONObject all = new JSONObject();
        merge(all, superProperties);
        if (dynamicSuperProperties != null) {
            merge(all, dynamicSuperProperties.getDynamicSuperProperties());
        }
        merge(all, properties);
        JSONObject event = new JSONObject();
        try {
            event.put("event", eventName);
            event.put("time", System.currentTimeMillis());
            event.put("properties", all);
        } catch (Exception ignored) {
        }
        queue.add(event);
        if (configOptions.flushBulkSize <= 0 || queue.size() >= configOptions.flushBulkSize) {
            flush();
        }
        return event;
    }

    public JSONObject track(SAEventBuilder<?> builder) {
        JSONObject properties = builder.build();
        track(builder.getEventName(), properties);
        return properties;
    }

    public JSONObject trackViewScreen(SAPageEventBuilder builder) {
        return track(builder);
    }

    public void trackViewScreen(Object page) {
        if (page instanceof SubScreenAutoTracker) {
            try {
                track("$AppViewScreen", ((SubScreenAutoTracker) page).getTrackProperties());
                return;
            } catch (Exception e) {
                SALog.printStackTrace(e);
            }
        }
        JSONObject properties = new JSONObject();
        try {
            properties.put("$screen_name", page == null ? null : page.getClass().getCanonicalName());
        } catch (Exception ignored) {
        }
        track("$AppViewScreen", properties);
    }

    public JSONObject trackView(View view, SAViewEventBuilder<?> builder) {
        return track(builder);
    }

    /** Posts the waiting events off the main thread; without a server or hooker they are dropped. */
    public synchronized void flush() {
        if (queue.isEmpty()) {
            return;
        }
        final JSONArray batch = new JSONArray(queue);
        queue.clear();
        final String serverUrl = configOptions.serverUrl;
        final HttpPostHooker hooker = configOptions.httpPostHooker;
        if (serverUrl == null || hooker == null) {
            return;
        }
        EXECUTOR.execute(() -> {
            try {
                hooker.post(serverUrl, batch.toString());
            } catch (Exception e) {
                SALog.printStackTrace(e);
            }
        });
    }
}
