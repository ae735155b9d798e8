/*
 * An OkHttp interceptor that rebuilds each outgoing request with shared headers before passing it
 * down the chain. decorateRequest sets Accept, language, user agent, a random 32-character trace
 * ID, A/B bucket headers when the URL has a bucket, the flattened common API params, and, for
 * account-host requests only, each extra key/value from the account manager's UTM event. intercept
 * sends the undecorated request if decoration throws, and logs then rethrows any IO or runtime
 * failure from the rest of the chain.
 */
package com.zentaFen.network.interceptor;

import android.net.Uri;
import android.text.TextUtils;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.abtest.AbTestHelper;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.monitor.performance.APIMonitorEvent;
import com.zentaFen.network.ApiSignUtils;
import com.zentaFen.network.NetConfig;
import com.calneno.common.util.LanguageUtils;
import com.calneno.common.util.Utils;

import java.io.IOException;
import java.util.Iterator;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.cordova.LOG;
import org.json.JSONObject;

public class HttpHeaderInterceptor implements Interceptor {

    /**
     * 重设Request, 在HEADER中添加通用的请求头
     *
     * @param originRequest 原始的请求
     * @return 重新修饰好的请求
     */
    public final Request decorateRequest(Request originRequest) {

        String apiCommonHeader = ApiSignUtils.getDefaultParams().toString();
        String systemLanguage = LanguageUtils.getSystemLocale(Utils.getContext()).toLanguageTag();
        Request.Builder builder = originRequest.newBuilder();
        // header() replaces any existing value with the same name, so these override headers the
        // caller already set.
        builder.header("Accept", "*/*");
        builder.header("Accept-Language", systemLanguage);
        builder.header("User-Agent", ZZCApplication.getInstance().getUserAgent());
        //添加请求跟踪全局ID
        builder.header("x-trace-id", APIMonitorEvent.randomString(32));
        // A/B Testing
        String bucketTag = AbTestHelper.getBucketForUrl(originRequest.url().url());
        // Both A/B headers are added together, and only when the URL maps to a non-empty bucket.
        if (!TextUtils.isEmpty(bucketTag)) {
            builder.header("barreTag", bucketTag);
            builder.header("ABTestVersion", AbTestHelper.getVersion());
        }
        if (!TextUtils.isEmpty(apiCommonHeader)) {
            // For a toString of the form "{a=1, b=2}" this gives "a=1&b=2"; a value that itself
            // contains ", " is split the same way.
            builder.header("api-common", apiCommonHeader.replaceAll(", ", "&").replace("{", "").replace("}", ""));
        }
        // 账号域名的请求附加额外的请求头
        if (AccountManager.getInstance().utmEvent != null) {
            JSONObject extra = AccountManager.getInstance().utmEvent.getExtras();
            if (extra != null && extra.length() > 0) {
                // The host check is exact apart from case, so subdomains of the account host do
                // not get the UTM extras.
                if (originRequest.url().host().equalsIgnoreCase(Uri.parse(NetConfig.getAccountUrl()).getHost())) {
                    Iterator<String> iterator = extra.keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        // Each extra overwrites any header of the same name set above.
                        builder.header(key, extra.optString(key));
                    }
                }
            }
        }

        return builder.build();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request request = chain.request();
        // If decoration throws, the error is logged and the original request goes out unchanged.
        try {
            // 重设Request
            request = decorateRequest(request);
        } catch (Exception e) {
            LOG.e("HttpHeaderInterceptor", "Exception", e);
        }
        // Failures are logged and rethrown, so callers still get the original exception.
        try {
            return chain.proceed(request);
        } catch (IOException ioe) {
            LOG.e("HttpHeaderInterceptor", "Exception", ioe);
            throw ioe;
        } catch (RuntimeException re) {
            LOG.e("HttpHeaderInterceptor", "Exception", re);
            throw re;
        }
    }

}
