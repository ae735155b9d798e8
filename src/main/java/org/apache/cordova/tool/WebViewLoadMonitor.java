/*
 * Times each WebView page load from start to its end and reports whether it succeeded or failed.
 * Per-view state lives in a concurrent map keyed by the view's hashCode. onPageStarted opens an
 * entry, but only while the network is connected. onReceivedHttpError queues HTTP errors on an
 * open entry. Either onReceivedError or onPageInteractive then removes the entry and closes it
 * out. A success sends a "performance" analytics event with the duration; a failure goes through
 * traceLoadFailed, which reports a white screen and page error for timeouts, a Sentry event
 * otherwise, and a "performance" event with the error code in both cases.
 */
package org.apache.cordova.tool;

import android.net.Uri;
import android.os.SystemClock;
import android.text.TextUtils;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.sensorsdata.analytics.android.sdk.SALog;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.browser.ZZCWebChromeClient;
import com.zentaFen.monitor.trace.PageError;
import com.zentaFen.monitor.trace.TraceRouteService;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.NetworkUtils;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.cordova.browser.ui.XSystemWebView;
import org.json.JSONObject;

public final class WebViewLoadMonitor {

    /**
     * Used both as the "obj_type" property value and as a prefix for logged exceptions.
     */
    private static final String WEBVIEW_REQUEST_MONITOR = "webview_request_monitor";

    /**
     * An entry exists from onPageStarted until onReceivedError or onPageInteractive removes it.
     * Two views with equal hashCodes would share one entry.
     */
    private final ConcurrentHashMap<Integer, Tracker> trackers = new ConcurrentHashMap<>();

    /**
     * Start and end of one load, plus the HTTP errors seen while it runs. The private constructor
     * leaves creation to the monitor.
     */
    public static final class Tracker {

        public String startUrl;
        public long startTime;

        /**
         * Stays null until the first addErrorUrl call creates it.
         */
        public LinkedList<ErrorUrl> errorUrls;

        // end fields
        public String endUrl;
        /**
         * Set just before reporting, either on the success path of onPageInteractive or in
         * traceLoadFailed.
         */
        public long endTime;

        private Tracker() {}

        /**
         * Both times come from SystemClock.elapsedRealtime, so the result is in milliseconds; for
         * example, a start of 1000 and an end of 3500 give 2500. It is meaningful only after
         * endTime has been set.
         */
        public long duration() {
            return endTime - startTime;
        }

        public void addErrorUrl(ErrorUrl errorUrl) {
            if (errorUrls == null) {
                errorUrls = new LinkedList<>();
            }
            errorUrls.addLast(errorUrl);
        }

        public void clearErrorUrls() {
            if (errorUrls != null && errorUrls.size() > 0) {
                errorUrls.clear();
            }
        }

        /**
         * Returns the first queued error whose url equals endUrl and removes every entry either
         * way, so errors on other resources are discarded. For example, [style.css 404, page 500]
         * with endUrl "page" returns page 500 and leaves the list empty.
         */
        public ErrorUrl getErrorUrl() {
            if (errorUrls == null) {
                return null;
            }

            ErrorUrl errorUrl = null;
            for (Iterator<ErrorUrl> it = errorUrls.iterator(); it.hasNext();) {
                ErrorUrl e = it.next();
                if (errorUrl == null && TextUtils.equals(e.url, endUrl)) {
                    errorUrl = e;
                }
                it.remove();
            }
            return errorUrl;
        }
    }

    public static final class ErrorUrl {
        public String url;
        public int code;
        public String message;
        public Map<String, String> header;

        public ErrorUrl(String url, int code, String message) {
            this.url = url;
            this.code = code;
            this.message = message;
        }

        /**
         * True for status codes of 400 and above, so 404 counts; the negative WebView ERROR_*
         * codes, such as -8, do not.
         */
        public boolean isHttpError() {
            return code >= 400;
        }
    }

    /**
     * onPageStarted checks this, so loads that begin offline are never tracked.
     */
    public boolean filter() {
        return NetworkUtils.isConnected();
    }

    /**
     * 接收HTTP状态码错误的时候
     *
     * @param request             The request to load the resource.
     * @param errorResponse       The error information as a WebResourceResponse
     */
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        // Uses get rather than remove, because an HTTP error does not end the load. Views with no
        // open tracker are ignored.
        Tracker tracker = trackers.get(view.hashCode());
        if (tracker == null) {
            return;
        }

        ErrorUrl eUrl = new ErrorUrl(request.getUrl().toString(), errorResponse.getStatusCode(), errorResponse.getReasonPhrase());

        Map<String, String> responseHeaders = errorResponse.getResponseHeaders();
        // Uses the response headers, or the request headers when the response has none or an empty
        // map.
        eUrl.header = (responseHeaders == null || responseHeaders.size() <= 0) ?
                request.getRequestHeaders() : responseHeaders;

        tracker.addErrorUrl(eUrl);
    }

    /**
     * 接收web的错误
     *
     * @param view        The WebView that is initiating the callback.
     * @param errorCode   The error code corresponding to an ERROR_*
     * @param description A String describing the error.
     * @param failingUrl  The url that failed to load.
     */
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        // Removing the entry ends tracking, so later callbacks for the same load find nothing and
        // return.
        Tracker tracker = trackers.remove(view.hashCode());
        if (tracker == null) {
            return;
        }
        tracker.endUrl = failingUrl;
        // Queued HTTP errors are dropped, because this load error is the one reported.
        tracker.clearErrorUrls();
        traceLoadFailed(view, new ErrorUrl(failingUrl, errorCode, description), tracker);
    }

    public void onPageInteractive(WebView view, String currentUrl) {
        Tracker tracker = trackers.remove(view.hashCode());
        if (tracker == null) {
            return;
        }
        tracker.endUrl = currentUrl;
        // Only an error whose URL matches the final URL marks the load as failed; this call also
        // empties the queue.
        ErrorUrl errorUrl = tracker.getErrorUrl();
        if (errorUrl == null) {
            try {
                tracker.endTime = SystemClock.elapsedRealtime();
                JSONObject properties = new JSONObject();
                properties.put("obj_type", WEBVIEW_REQUEST_MONITOR);
                properties.put("url", tracker.startUrl);
                properties.put("event_duration", tracker.duration());

                // 页面加载耗时
                SensorsManager.getInstance().trackEvent("performance", properties);
            } catch (Exception e) {
                // A failure to build or send the event is only logged, never rethrown.
                SALog.i("SA.SensorsDataAPI", WEBVIEW_REQUEST_MONITOR + e);
            }
        } else {
            traceLoadFailed(view, errorUrl, tracker);
        }
    }

    public void onPageStarted(WebView view, String url) {
        // Without a tracker, every later callback for this load returns early.
        if (!filter()) {
            return;
        }
        int key = view.hashCode();
        Tracker tracker = trackers.get(key);
        // An existing tracker is kept, so a repeated start for the same view keeps the first start
        // URL and time.
        if (tracker == null) {
            tracker = new Tracker();
            tracker.startUrl = url;
            tracker.startTime = SystemClock.elapsedRealtime();
            trackers.put(key, tracker);
        }
    }

    /**
     * 页面加载失败逻辑
     */
    private void traceLoadFailed(
            WebView view,
            ErrorUrl errorUrl,
            Tracker tracker
    ) {
        // All reporting runs inside one try block; any exception is logged and swallowed.
        try {
            tracker.endTime = SystemClock.elapsedRealtime();

            JSONObject properties = new JSONObject();
            properties.put("obj_type", WEBVIEW_REQUEST_MONITOR);
            properties.put("url", tracker.startUrl);

            // Stays null unless the view is an XSystemWebView whose chrome client is a
            // ZZCWebChromeClient returning a non-empty list.
            ArrayList<HashMap<String, Object>> filteredConsoleErrors = null;

            if (view instanceof XSystemWebView) {
                XSystemWebView xSystemWebView = (XSystemWebView) view;
                android.webkit.WebChromeClient systemWebChromeClient = xSystemWebView.getWebChromeClient();
                if (systemWebChromeClient instanceof ZZCWebChromeClient) {
                    ZZCWebChromeClient zzcWebChromeClient = (ZZCWebChromeClient) systemWebChromeClient;
                    filteredConsoleErrors = zzcWebChromeClient.getFilteredConsoleErrors(true);
                    if (filteredConsoleErrors != null && filteredConsoleErrors.isEmpty()) {
                        filteredConsoleErrors = null;
                    }
                }
            }

            // -8 即 WebViewClient.ERROR_TIMEOUT
            if (errorUrl.code == -8) {
                // Only the timeout path adds event_duration to the analytics properties.
                properties.put("event_duration", tracker.duration());
                SensorsManager.getInstance().trackWhiteScreen(tracker.startUrl);

                PageError pageError = new PageError();
                pageError.url = tracker.startUrl;
                pageError.event_duration = tracker.duration();
                pageError.error_msg = errorUrl.message;
                pageError.error_code = errorUrl.code;
                if (filteredConsoleErrors != null && !filteredConsoleErrors.isEmpty()) {
                    pageError.errorConsoleMessage = filteredConsoleErrors;
                }
                // The activity is taken from the view's context.
                TraceRouteService.reportPageError(ActivityUtils.getActivity(view.getContext()), pageError);
            } else {
                // Non-timeout failures go to Sentry at ERROR level, with the status, message, URL
                // and any headers as extras.
                Map<String, Object> data = new HashMap<>();

                // 如果需要，加入header信息
                Map<String, String> header = errorUrl.header;
                // Only errors from onReceivedHttpError carry headers; the one built in
                // onReceivedError has none.
                if (header != null) {
                    data.put("header", header);
                }

                data.put("statusCode", errorUrl.code);
                data.put("message", errorUrl.message);
                data.put("url", errorUrl.url);

                if (filteredConsoleErrors != null && !filteredConsoleErrors.isEmpty()) {
                    data.put("web_errors", filteredConsoleErrors);
                }

                SentryEvent event = new SentryEvent();
                event.setLevel(SentryLevel.ERROR);
                event.setExtras(data);
                Message message = new Message();
                message.setMessage("performance.request");
                event.setMessage(message);

                Uri.Builder builder = Uri.parse(errorUrl.url).buildUpon();
                builder.clearQuery();
                builder.fragment(null);
                event.setTag("url", builder.toString());
                event.setTag("scene", "response.error");
                Sentry.captureEvent(event);
            }

            if (!TextUtils.isEmpty(errorUrl.message)) {
                properties.put("error_msg", errorUrl.message);
            }

            // Both failure paths end here with the same "performance" event, which always carries
            // error_code.
            properties.put("error_code", errorUrl.code);
            SensorsManager.getInstance().trackEvent("performance", properties);
        } catch (Exception e) {
            SALog.i("SA.SensorsDataAPI", WEBVIEW_REQUEST_MONITOR + e);
        }
    }
}
