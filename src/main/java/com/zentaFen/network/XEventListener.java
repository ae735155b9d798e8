/*
 * Records the status of each OkHttp call and, when API monitoring is on, reports failed requests
 * to internal hosts as Sentry error events. callStart creates a Tracker keyed by the call's
 * hashCode, responseHeadersEnd fills in its status code and message, and callEnd or callFailed
 * removes the entry and passes it to reportFailure. The map is shared across threads, and trackers
 * are only created when monitoring is enabled at call start; later hooks that find no tracker do
 * nothing. reportFailure drops canceled calls, 2xx/3xx codes, the logger host and non-internal
 * hosts before building the event.
 */
package com.zentaFen.network;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.calneno.common.util.NetworkUtils;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.io.IOException;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;
import okhttp3.EventListener;
import okhttp3.HttpUrl;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * api响应监控
 */
public final class XEventListener extends EventListener {

    /**
     * An entry lives from callStart until callEnd or callFailed removes it.
     */
    public final ConcurrentHashMap<Integer, Tracker> trackers = new ConcurrentHashMap<>();
    public static final String API_MONITOR_TAG = "api_request_monitor";

    /**
     * Matches the bare domain or any subdomain: "api.zentafen.com" passes, but "xzentafen.com"
     * fails because the suffix check needs the leading dot.
     */
    public static boolean isInternalHost(String host) {
        return host.equals("zentafen.com") || host.endsWith(".zentafen.com")
                || host.equals("dralabex.com") || host.endsWith(".dralabex.com");
    }

    //是否上报响应数据
    public boolean isMonitorEnabled() {
        return NetworkUtils.isApiMonitorEnabled();
    }

    @Override
    public void callStart(Call call) {
        if (isMonitorEnabled()) {
            Tracker tracker = new Tracker();
            //获取基础路径
            HttpUrl url = call.request().url();
            tracker.url = url.scheme() + "://" + url.host() + url.encodedPath();
            // Trackers are only created while monitoring is on, so the later hooks find null and
            // skip.
            trackers.put(call.hashCode(), tracker);
        }

        super.callStart(call);
    }

    @Override
    public void responseHeadersEnd(Call call, Response response) {
        super.responseHeadersEnd(call, response);

        Tracker tracker = trackers.get(call.hashCode());
        if (tracker != null) {
            // If this hook never runs, code keeps its initial -1.
            tracker.code = response.code();
            tracker.message = response.message();
        }
    }

    @Override
    public void callEnd(Call call) {
        super.callEnd(call);

        // A normal end is reported only when the code is outside 200–399, including the initial
        // -1.
        Tracker tracker = trackers.remove(call.hashCode());
        if (tracker != null && !tracker.isSuccess()) {
            reportFailure(call, null, tracker);
        }
    }

    @Override
    public void callFailed(Call call, IOException ioe) {
        super.callFailed(call, ioe);

        // A failure is passed on whatever the code, but reportFailure still drops it if the
        // recorded code is 2xx/3xx, such as a failure after a 200 header.
        Tracker tracker = trackers.remove(call.hashCode());
        if (tracker != null) {
            reportFailure(call, ioe, tracker);
        }
    }

    /**
     * Any exception while reporting is logged rather than thrown back into OkHttp's event
     * callbacks.
     */
    public final void reportFailure(Call call, IOException exception, Tracker tracker) {
        try {
            // 取消的请求不上报
            if (call.isCanceled()) {
                return;
            }
            // 只上报非logger的接口 && 只上报http request失败的数据
            if (tracker.code >= 200 && tracker.code < 400) {
                return;
            }

            HttpUrl httpUrl = call.request().url();
            String host = httpUrl.host();
            // Skips the logger host by substring match, and any host outside the internal domains.
            if (host.contains("logger2.zentafen.com") || !isInternalHost(host)) {
                return;
            }

            String fullUrl = httpUrl.toString();
            SentryEvent event = new SentryEvent();
            event.setLevel(SentryLevel.ERROR);
            Message message = new Message();
            message.setMessage("http.api.error");
            event.setMessage(message);
            // With an exception its toString is the error text; otherwise the tracker's JSON of
            // code, message and url is used.
            event.setExtra("http.error", exception != null ? exception.toString() : tracker.toString());
            event.setExtra("http.fullpath", fullUrl);
            if (exception != null) {
                event.setThrowable(exception);
                event.setTag("http.error.class", exception.getClass().getName());
            }
            // The same code goes under two tag names; -1 means no response headers were recorded.
            event.setTag("http.code", String.valueOf(tracker.code));
            event.setTag("http.response.status_code", String.valueOf(tracker.code));
            event.setTag("http.url", String.valueOf(tracker.url));
            Sentry.captureEvent(event);
        } catch (Exception e) {
            SALog.i("SA.SensorsDataAPI", API_MONITOR_TAG + e);
        }
    }

    /**
     * Mutable per-call record. code starts at -1 and is set once response headers arrive.
     */
    public static final class Tracker {
        public int code = -1;
        public String message;
        //基础路径
        public String url;

        public boolean isFailed() {
            return code < 0 || !isSuccess();
        }

        public boolean isSuccess() {
            return code >= 200 && code < 400;
        }

        @Override
        public String toString() {
            try {
                return new JSONObject()
                        .put("code", code)
                        .put("message", message)
                        .put("url", url)
                        .toString();
            } catch (Exception e) {
                // Falls back to Object.toString if building the JSON throws.
                return super.toString();
            }
        }
    }
}
