package com.zentaFen.monitor;

import android.text.TextUtils;
import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import io.sentry.Breadcrumb;
import io.sentry.Sentry;
import io.sentry.SentryLevel;

/**
 * Monitoring of the app's web pages. A script injected into each loaded page reports load errors
 * and slow resources back through the page's native bridge (zzcNativeBridge); the reports become
 * Sentry breadcrumbs.
 */
public class H5Monitor {

    public static final String BRIDGE = "zzcNativeBridge";
    /** Resources that took longer than this (ms) are reported. */
    public static final long SLOW_RESOURCE_MS = 3000;

    public static volatile H5Monitor instance;

    /** The current settings; null until set, and then the same object as config. */
    public MonitorBean monitorBean;
    public MonitorBean config;

    public static H5Monitor getInstance() {
        if (instance == null) {
            synchronized (H5Monitor.class) {
                if (instance == null) {
                    instance = new H5Monitor();
                }
            }
        }
        return instance;
    }

    public void setConfig(MonitorBean config) {
        this.config = config;
        this.monitorBean = config;
    }

    public static String monitorScript() {
        return "(function(){if(window.__zzcMonitor||!window." + BRIDGE + ")return;window.__zzcMonitor=1;"
                + "var b=window." + BRIDGE + ";"
                + "window.addEventListener('error',function(e){var t=e.target||{};"
                + "b.onMonitorLoadError(JSON.stringify({url:location.href,message:e.message||'',"
                + "source:t.src||t.href||e.filename||'',line:e.lineno||0}));},true);"
                + "if(window.performance&&performance.getEntriesByType){"
                + "var r=performance.getEntriesByType('resource').map(function(x){"
                + "return {name:x.name,type:x.initiatorType,duration:Math.round(x.duration)};});"
                + "b.onMonitorResourceTiming(JSON.stringify({url:location.href,resources:r}));}})();";
    }

    /** Puts the monitoring script into a page that finished loading (not into blank pages). */
    public void injectMonitorScript(WebView view, String url) {
        if (view == null || TextUtils.isEmpty(url) || !url.startsWith("http")) {
            return;
        }
        view.evaluateJavascript(monitorScript(), null);
    }

    /** A load error that a page reported; returns false when the report can't be read. */
    public boolean onPageFinished(String json) {
        try {
            JSONObject report = new JSONObject(json);
            Breadcrumb breadcrumb = new Breadcrumb("H5 load error: " + report.optString("source"));
            breadcrumb.setCategory("h5.error");
            breadcrumb.setLevel(SentryLevel.ERROR);
            breadcrumb.setData("url", report.optString("url"));
            breadcrumb.setData("message", report.optString("message"));
            Sentry.addBreadcrumb(breadcrumb);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** A page's resource timings; the slow ones are recorded. Returns how many were slow. */
    public int reportWebPerformance(String json, WebView webView) {
        int slow = 0;
        try {
            JSONObject report = new JSONObject(json);
            JSONArray resources = report.optJSONArray("resources");
            for (int i = 0; resources != null && i < resources.length(); i++) {
                JSONObject resource = resources.optJSONObject(i);
                if (resource == null || resource.optLong("duration") < SLOW_RESOURCE_MS) {
                    continue;
                }
                slow++;
                Breadcrumb breadcrumb = new Breadcrumb("H5 slow resource: " + resource.optString("name"));
                breadcrumb.setCategory("h5.performance");
                breadcrumb.setLevel(SentryLevel.WARNING);
                breadcrumb.setData("page", report.optString("url"));
                breadcrumb.setData("duration", resource.optLong("duration"));
                Sentry.addBreadcrumb(breadcrumb);
            }
        } catch (Exception ignored) {
        }
        return slow;
    }
}
