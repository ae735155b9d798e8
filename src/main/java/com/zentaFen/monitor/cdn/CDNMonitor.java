/*
 * Recognises CDN traffic by mark substrings in a URL and sends GET pings, tagged with a mark, to
 * the static and dynamic URLs from H5Monitor's config. Each ping adds the mark as a query
 * parameter whose value is a fresh request id, so the URL of the resulting call passes isCdnUrl
 * and the mark check in CDNEvent.report(). When config or a URL is missing, the ping methods run
 * the caller's Runnable at once; when a ping is sent, onAfter runs it.
 */
package com.zentaFen.monitor.cdn;

import android.text.TextUtils;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.builder.GetBuilder;
import com.zhy.http.okhttp.callback.Callback;
import com.zentaFen.monitor.H5Monitor;

import okhttp3.Call;
import okhttp3.Response;

public final class CDNMonitor {
    public static final String STATIC_MARK = "_ndusk_";
    public static final String DYNAMIC_MARK = "_ndudk_";
    public static final String PING_URL = "https://static.cdn-host.example/static/public/image/logo.png";

    /**
     * The dynamic URL is skipped only if it contains this whole string, comma included; the value
     * is not split into separate keys.
     */
    public static final String EXCLUDED_KEYS = "app,app.common.zzcappconfig";

    /**
     * A plain substring test anywhere in the URL; null or empty gives false.
     */
    public static boolean isDynamicUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(DYNAMIC_MARK);
    }

    public static boolean isStaticUrl(String url) {
        return !TextUtils.isEmpty(url) && url.contains(STATIC_MARK);
    }

    public static boolean isCdnUrl(String url) {
        return isStaticUrl(url) || isDynamicUrl(url);
    }

    private static void request(String url, String key, String value, Runnable runnable) {
        // With Connection: close, OkHttp does not return the socket to its pool, so the next ping
        // opens a fresh connection and its DNS, TCP and SSL phases are timed again.
        GetBuilder builder = IOkHttpUtils.get().url(url).addHeader("Connection", "close");
        // The mark parameter is added only when both key and value are non-empty.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            builder.addParams(key, value);
        }
        // The callback runs off the main thread; the body bytes are read and discarded, and errors
        // are ignored.
        builder.build().setCallbackInMainThread(false).execute(new Callback<byte[]>() {
            @Override
            public byte[] parseNetworkResponse(Response response, int id) throws Exception {
                if (response.body() != null) {
                    return response.body().bytes();
                }
                return null;
            }

            @Override
            public void onResponse(byte[] response, int id) {

            }

            @Override
            public void onAfter(int id) {
                if (runnable != null) {
                    runnable.run();
                }
            }

            @Override
            public void onError(Call call, Exception e, int id) {

            }
        });
    }

    public static void pingDynamic(String url, Runnable runnable) {
        request(url, DYNAMIC_MARK, CDNEvent.generateRequestId(), runnable);
    }

    public static void pingDynamicConfig(Runnable runnable) {
        // Checks the config chain before reading it, and runs the Runnable itself when it skips
        // the ping.
        if (H5Monitor.getInstance().config == null || H5Monitor.getInstance().config.cdn == null) {
            // cdn未正常初始化, 跳过PING
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        String url = H5Monitor.getInstance().config.cdn.dynamic;

        // Example: a dynamic URL containing "app,app.common.zzcappconfig" is not pinged, but one
        // containing only "app.common.zzcappconfig" is.
        if (TextUtils.isEmpty(url) || url.contains(EXCLUDED_KEYS)) {
            // 动态地址未配置或被排除，跳过PING
            if (runnable != null) {
                runnable.run();
            }
            return;
        }

        pingDynamic(url, runnable);
    }

    public static void pingStaticConfig(Runnable runnable) {
        if (H5Monitor.getInstance().config == null || H5Monitor.getInstance().config.cdn == null) {
            // cdn未正常初始化，跳过PING
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        String url = H5Monitor.getInstance().config.cdn.staticFile;
        if (TextUtils.isEmpty(url)) {
            // 静态配置未配置，跳过PING
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Unlike the dynamic ping, the static URL goes through no exclusion check.
        request(url, STATIC_MARK, CDNEvent.generateRequestId(), runnable);
    }

}
