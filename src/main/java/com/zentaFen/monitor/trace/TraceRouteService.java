package com.zentaFen.monitor.trace;

import android.app.Activity;
import android.net.Uri;
import android.text.TextUtils;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import io.sentry.Sentry;
import io.sentry.SentryEvent;
import io.sentry.SentryLevel;
import io.sentry.protocol.Message;

/**
 * Reports a page that failed to load, with where its host resolved to (the first step of the
 * route), off the main thread, as a Sentry event.
 */
public class TraceRouteService {

    public static final ExecutorService EXECUTOR = Executors.newSingleThreadExecutor();

    public static void reportPageError(Activity activity, PageError pageError) {
        if (pageError == null || TextUtils.isEmpty(pageError.url)) {
            return;
        }
        EXECUTOR.execute(() -> Sentry.captureEvent(buildEvent(pageError, resolve(pageError.url))));
    }

    /** The host's addresses, or the failure to resolve it. */
    public static String resolve(String url) {
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return "no host";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (InetAddress address : InetAddress.getAllByName(host)) {
                if (sb.length() > 0) {
                    sb.append(',');
                }
                sb.append(address.getHostAddress());
            }
            return sb.toString();
        } catch (Exception e) {
            return "unresolved: " + e.getMessage();
        }
    }

    public static SentryEvent buildEvent(PageError pageError, String route) {
        SentryEvent event = new SentryEvent();
        event.setLevel(SentryLevel.ERROR);
        Message message = new Message();
        message.setMessage("H5 page error " + pageError.error_code + ": " + pageError.error_msg);
        event.setMessage(message);
        event.setTag("category", "page_error");
        HashMap<String, Object> extra = new HashMap<>();
        extra.put("url", pageError.url);
        extra.put("event_duration", pageError.event_duration);
        extra.put("route", route);
        if (pageError.errorConsoleMessage != null) {
            extra.put("console", pageError.errorConsoleMessage);
        }
        event.setExtras(extra);
        return event;
    }
}
