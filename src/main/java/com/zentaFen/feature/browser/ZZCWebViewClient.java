/*
 * Web view client that decides, for each navigation, whether the URL is loaded in place, handed to
 * a new app page, sent to an external app or consumed. It also wires page lifecycle events to a
 * CordovaWebViewClientCallback. Requests are served first from Cordova assets, then from the H5
 * cache interceptor, then by the base client. onPageStarted pushes UTM campaign values into
 * window._appStorage and records firstUrl, while onPageFinished injects the Cordova, monitor and
 * article-mention scripts and records lastFinishedUrl. Flags such as redirected,
 * usingCordovaResponse and wholeSelfPage carry state between these callbacks, so the order in
 * which they are set and reset matters.
 */
package com.zentaFen.feature.browser;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import com.sensorsdata.analytics.android.sdk.advert.utils.ChannelUtils;
import com.ralsavex.h5cache.H5CacheClient;
import com.ralsavex.h5cache.WebViewRequestInterceptor;
import com.dralabex.supermap.article_mention.ArticleMentionPlugin;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.monitor.H5Monitor;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.LogUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.Utils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.util.CordovaUtils;
import org.apache.cordova.util.JSUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class ZZCWebViewClient extends SystemWebViewClient {

    public static final String TAG = "ZZCWebViewClient";

    public final Context context;

    /**
     * First non-blank URL started in this client. Together with lastFinishedUrl, it makes a
     * navigation to an already loaded page count as an in-place reload.
     */
    public String firstUrl;
    public String lastFinishedUrl;
    /**
     * Set when a request was answered from Cordova assets. onPageFinished then skips injecting the
     * Cordova script and clears the flag.
     */
    public boolean usingCordovaResponse;
    /**
     * Once any started URL qualifies, this stays true, and navigations not flagged for a new page
     * then load in this web view.
     */
    public boolean wholeSelfPage;
    /**
     * Sticky redirect flag for the legacy string callback. It is cleared 1 s after a finished
     * redirect or by a request-based navigation.
     */
    public boolean redirected;
    /**
     * When true, the hit-test heuristic never reports a redirect, and with no callback a new-page
     * URL is consumed rather than loaded.
     */
    public boolean newPageAllowed;
    public WXH5PayHandler wxPayHandler;
    public CordovaWebViewClientCallback pageCallback;
    /**
     * While true, each main-frame request clears its cached copy before the cache interceptor
     * answers.
     */
    public boolean shouldReload;
    public final WebViewRequestInterceptor requestInterceptor;

    public void setCallback(CordovaWebViewClientCallback callback) {
        this.pageCallback = callback;
    }

    public void setShouldReload(boolean shouldReload) {
        this.shouldReload = shouldReload;
    }

    public ZZCWebViewClient(Context context, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        this.context = context;
        requestInterceptor = H5CacheClient.createWebViewRequestInterceptor((WebView) parentEngine.getView());
    }

    /**
     * 重定向页面
     */
    public boolean isRedirected(WebView view) {
        // Without a request object there is no redirect bit. A load therefore counts as a redirect
        // when new pages are not allowed and the hit test is missing or of unknown type, meaning
        // no tapped element started it. Once true, the flag stays true until reset.
        return redirected = redirected || (!newPageAllowed && (view.getHitTestResult() == null || view.getHitTestResult().getType() == WebView.HitTestResult.UNKNOWN_TYPE));
    }

    public void setNewPageAllowed(boolean newPageAllowed) {
        this.newPageAllowed = newPageAllowed;
    }

    public final boolean handleCustomScheme(String url) {
        if (AppUrlUtils.isMapShareUrl(url)) {
            AppUrlUtils.routeAndOpen(context,  url);
            return true;
        }
        return false;
    }

    public final void resetRedirected() {
        redirected = false;
    }

    public final void closePageCallback() {
        pageCallback.closePage();
    }

    /**
     * With a callback and an empty back list, the page is closed 100 ms later and true is
     * returned. The posted close runs after the current callback returns.
     */
    public final boolean closeIfNoHistory(WebView view) {
        if (pageCallback != null) {
            WebBackForwardList history = view.copyBackForwardList();
            boolean isEmptyHistory = (history == null || history.getSize() == 0);
            if (isEmptyHistory) {
                view.postDelayed(this::closePageCallback, 100);
                return true;
            }
        }
        return false;
    }

    /**
     * A URL taken by the login interceptor is consumed, and the page is closed if it has no
     * history; otherwise the base client decides.
     */
    public boolean loadUrlIntoCurrentWebView(WebView view, String urlString) {
        boolean intercept = AccountManager.getInstance().loginInterceptor.interceptUrl(context, urlString);
        if (intercept) {
            closeIfNoHistory(view);
            return true;
        }
        return super.shouldOverrideUrlLoading(view, urlString);
    }

    @Override
    public void onPageFinished(final WebView view, String url) {
        super.onPageFinished(view, url);
        // about:blank and a redirect that has not reached 100 percent are ignored, so the
        // intermediate hop does not count as a finished page.
        if (TextUtils.equals(url, "about:blank")
                || (redirected && view.getProgress() < 100)) {
            return;
        }

        lastFinishedUrl = url;

        if (pageCallback != null) {
            pageCallback.setLoadFinished(view, true);
            pageCallback.hideLoadingView(view);
            // Cordova JS is injected only when the page did not already get it from an intercepted
            // Cordova response and the load is not a redirect.
            if (!usingCordovaResponse && !redirected) {
                String cordovaJsString = CordovaUtils.getCordovaJsString(context);
                if (!TextUtils.isEmpty(cordovaJsString)) {
                    JSUtils.loadJavascript(view, cordovaJsString);
                }
            }
            usingCordovaResponse = false;
            if (redirected) {
                view.postDelayed(this::resetRedirected, 1000);
            }
            pageCallback.onPageFinished(view, url);
        }

        // The monitor script goes in only once loading is complete.
        if (view.getProgress() == 100) {
            H5Monitor.getInstance().injectMonitorScript(view, url);
        }

        // The timestamp query gives each finish a fresh script URL.
        String javascriptFile = "https://static.example/js/article-mention-dev-min.js?a=" + DateUtils.getTimestamp();
        ArticleMentionPlugin.setJsUrl(context, javascriptFile);
        String articleMentionJS = ArticleMentionPlugin.getJsString(context);
        if (!TextUtils.isEmpty(articleMentionJS)) {
            String jsCode = "javascript:" + articleMentionJS;
            view.evaluateJavascript(jsCode, null);
        }
    }

    /**
     * Renames the latest-touch UTM keys from the analytics SDK to the plain utm_ names that pages
     * read.
     */
    public final Map<String ,String> utmKeyMap = new HashMap<String ,String>(){
        {
            put("$latest_utm_source", "utm_source");
            put("$latest_utm_medium", "utm_medium");
            put("$latest_utm_term", "utm_term");
            put("$latest_utm_content", "utm_content");
            put("$latest_utm_campaign", "utm_campaign");
        }
    };

    @Override
    public void onPageStarted(WebView view, String url, Bitmap icon) {
        super.onPageStarted(view, url, icon);
        // Blank, about:blank and javascript: URLs carry no page, so none of the UTM or title work
        // runs for them.
        if (TextUtils.isEmpty(url) || TextUtils.equals("about:blank", url) || URLUtil.isJavaScriptUrl(url)) {
            return;
        }

        JSONObject utmArgs1 = new JSONObject();
        Uri uri = Uri.parse(url);
        Set<String> keys = uri.getQueryParameterNames();
        // A URL with its own UTM parameters wins. Each query key starting with utm is copied, with
        // null values stored as empty strings; for example, ?utm_source=a&id=3 yields
        // {"utm_source":"a"}.
        if (keys != null && !keys.isEmpty() && ChannelUtils.hasLinkUtmProperties(keys)) {
            try {
                for (String key : keys) {
                    LOG.d("WebView_UTM_MAP", "%s --> %s", key, uri.getQueryParameter(key));
                    if (key.startsWith("utm")) {
                        String value = uri.getQueryParameter(key);
                        value = value == null ? "" : value;
                        utmArgs1.put(key, value);
                    }
                }
            } catch (Exception e) {
                LogUtils.error(e.getMessage());
            }
            LOG.d("WebView_UTM_MAP", "utmArgs1: " + utmArgs1);

        } else {
            try {
                // Otherwise the stored latest UTM properties are used. utmArgs1 is the same
                // object, so renaming $latest_utm_source:x to utm_source:x in place is what gets
                // injected.
                JSONObject utmProperties = ChannelUtils.getLatestUtmProperties();
                utmArgs1 = utmProperties;
                Set<Map.Entry<String, String>> entrySet = utmKeyMap.entrySet();
                for (Map.Entry<String, String> entry : entrySet) {
                    if (entry != null && utmProperties.has(entry.getKey())) {
                        Object utmArgValue = utmProperties.get(entry.getKey());
                        utmProperties.put(entry.getValue(), utmArgValue);
                        utmProperties.remove(entry.getKey());
                    }
                }
            } catch (JSONException e) {
                LogUtils.error(e.getMessage());
            }
            LOG.d("WebView_UTM_MAP", "utmArgs2: " + utmArgs1);
        }

        // The chosen values become window._appStorage on the page being started.
        String jsCode = String.format("javascript:window._appStorage=%s", utmArgs1.toString());
        LOG.d("WebView_UTM_MAP", "jsCode: " + jsCode);
        view.evaluateJavascript(jsCode, new ValueCallback<String>() {
            @Override public void onReceiveValue(String value) {
                LOG.d("WebView_UTM_MAP", "执行的返回结果: " + value);
            }
        });

        if (org.apache.cordova.util.AppUrlUtils.shouldOnWholeSelfPage(url)) {
            wholeSelfPage = true;
        }
        // Only the first started URL is kept.
        if (TextUtils.isEmpty(firstUrl)) {
            firstUrl = url;
        }
        // Titles are looked up by the URL without its query, so a/b?x=1 is looked up as a/b. A ?
        // at index 0 leaves the URL whole.
        int beginIndex = url.indexOf('?');
        String keyUrl = beginIndex > 0 ? url.substring(0, beginIndex) : url;
        String browserTitle = ZZCApplication.getInstance().getBrowserTitleValue(keyUrl);
        if (pageCallback != null) {
            pageCallback.onPageStarted(view, url, browserTitle);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        // Hides the web view and stops the loading view before forwarding the error.
        view.setVisibility(View.GONE);
        if (pageCallback != null) {
            pageCallback.hideLoadingView(view);
            pageCallback.onReceivedError(view, errorCode, description, failingUrl);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (pageCallback != null) {
            pageCallback.onReceivedHttpError(view, request, errorResponse);
        }
    }

    @Override
    public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
        // Outside the dev environment every SSL error cancels the load. In dev the user chooses,
        // and dismissing the dialog also cancels.
        if (!AppUtils.isDevEnv()) {
            handler.cancel();
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setMessage("是否访问https SSL证书网页");
        builder.setPositiveButton(context.getString(R.string.btn_confirm), (dialog, which) -> handler.proceed());
        builder.setNegativeButton("取消", (dialog, which) -> handler.cancel());
        builder.setOnCancelListener(dialog -> handler.cancel());
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
        Uri url = request.getUrl();
        String urlString = url.toString();
        // Cordova assets come first and also set usingCordovaResponse, which onPageFinished reads.
        if (CordovaUtils.isCordovaNeed(urlString)) {
            Context context = Utils.getContext();
            WebResourceResponse cordovaResponse = CordovaUtils.getCordovaResponse(context, urlString);
            if (cordovaResponse != null) {
                usingCordovaResponse = true;
                return cordovaResponse;
            } else {
                usingCordovaResponse = false;
            }
        }

        // With web cache on, reload mode first clears the cached main-frame resource, then the
        // interceptor may serve the request. A null answer falls through to the base client's
        // string-based intercept.
        boolean enableCache = AppUtils.isWebCacheEnabled(context);
        if (enableCache) {
            if (shouldReload && request.isForMainFrame()) {
                requestInterceptor.clearCache(urlString);
            }
            WebResourceResponse cauResponse = requestInterceptor.shouldInterceptRequest(request);
            if (cauResponse != null) {
                return cauResponse;
            }
        }
        return super.shouldInterceptRequest(view, urlString);
    }

    /**
     * Both the legacy and the request-based callbacks funnel into one method; request is null only
     * on the legacy path.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String urlString) {
        return shouldOverrideUrlLoading(view, urlString, null);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString(), request);
    }

    /**
     * Returning true consumes the URL; false lets the web view load it. Checks run in this order:
     * empty URL, mini program, forced external browser, URI parse, then network or non-network
     * handling.
     */
    public boolean shouldOverrideUrlLoading(WebView view, String urlString, @Nullable WebResourceRequest request) {
        LOG.v("shouldOverrideUrlLoading.url", urlString);
        if (TextUtils.isEmpty(urlString)) {
            return true;
        }

        if (AppUrlUtils.tryOpenMiniProgram(urlString)) {
            return true;
        }
        // If no external app opens the URL, handling continues as for any other URL.
        if (org.apache.cordova.util.AppUrlUtils.shouldOpenByBrowser(urlString)) {
            boolean openedByBrowser = org.apache.cordova.util.AppUrlUtils.loadUrlByExternalApp(context, urlString);
            if (openedByBrowser) {
                return true;
            }
        }

        Uri uri = request != null ? request.getUrl() : null;
        try {
            if (request == null) {
                uri = Uri.parse(urlString);
            }
        } catch (Exception ignored) {
        }
        // A URL that cannot be parsed is consumed rather than loaded.
        if (uri == null) {
            return true;
        }

        boolean isNetworkUrl = URLUtil.isNetworkUrl(urlString);
        if (isNetworkUrl) {
            // A payment URL starts a new handler, kept in wxPayHandler so the following redirect
            // or app-launch URL can be recognized. Any other network URL drops the handler.
            if (WXH5PayHandler.isWXH5Pay(urlString)) {
                wxPayHandler = new WXH5PayHandler();
                return wxPayHandler.pay(urlString);
            }

            if (wxPayHandler != null) {
                if (wxPayHandler.isRedirectUrl(urlString)) {
                    boolean redirect = wxPayHandler.redirect();
                    wxPayHandler = null;
                    return redirect;
                }
                wxPayHandler = null;
            }

            // Navigating to the last finished URL or the first URL counts as reloading this page.
            // The loading state is marked unfinished and the URL goes through
            // loadUrlIntoCurrentWebView.
            boolean hasFinished = org.apache.cordova.util.AppUrlUtils.equalsUrl(lastFinishedUrl, urlString)
                    || org.apache.cordova.util.AppUrlUtils.equalsUrl(firstUrl, urlString);
            if (hasFinished) {
                if (pageCallback != null) {
                    pageCallback.setLoadFinished(view, false);
                }
                return loadUrlIntoCurrentWebView(view, urlString);
            }

            //重定向
            boolean isRedirect;
            // The request carries a real redirect bit, so the sticky heuristic flag is cleared
            // here.
            if (request != null) {
                isRedirect = request.isRedirect();
                this.redirected = false;
            } else {
                isRedirect = isRedirected(view);
            }
            if (isRedirect) {
                boolean handled = handleCustomScheme(urlString);
                if (handled) {
                    closeIfNoHistory(view);
                    return true;
                }
                return loadUrlIntoCurrentWebView(view, urlString);
            }
            boolean handled = handleCustomScheme(urlString);
            if (handled) return true;

            // For other network URLs, new-page URLs go to the callback, or with no callback are
            // consumed only if newPageAllowed. Self-page URLs load here. Everything else is sent
            // to the callback as a new page and consumed.
            boolean handledByPage = false;
            boolean shouldOpenNewPage = org.apache.cordova.util.AppUrlUtils.shouldOpenNewPage(urlString);
            if (shouldOpenNewPage) {
                if (pageCallback == null) {
                    handledByPage = newPageAllowed;
                } else {
                    pageCallback.onNewPage(urlString);
                    handledByPage = true;
                }

            } else if (wholeSelfPage || org.apache.cordova.util.AppUrlUtils.shouldOnSelfPage(urlString)) {
                if (pageCallback != null) {
                    pageCallback.setLoadFinished(view, false);
                }

            } else {
                if (pageCallback != null) {
                    pageCallback.onNewPage(urlString);
                }
                handledByPage = true;
            }

            if (handledByPage) {
                return true;
            }
            return super.shouldOverrideUrlLoading(view, urlString);
        }

        // For non-network schemes, the app scheme opens a new page. weixin or wechat schemes go to
        // the pay handler or an external app, with a toast on failure. Other schemes go to the
        // base client.
        boolean handled = false;
        boolean isZZC = "zentafen".equalsIgnoreCase(uri.getScheme());
        if (isZZC) {
            if (pageCallback != null) {
                pageCallback.onNewPage(urlString);
            }
            handled = true;

        } else if (TextUtils.equals(uri.getScheme(), "weixin")
                || TextUtils.equals(uri.getScheme(), "wechat")) {
            if (wxPayHandler != null && wxPayHandler.isWXLaunchUrl(urlString)) {
                boolean result = wxPayHandler.launchWX(view, urlString);
                if (!result) {
                    Toast.makeText(context.getApplicationContext(), R.string.please_install_wechat, Toast.LENGTH_SHORT).show();
                }

            } else {
                boolean openedByBrowser = org.apache.cordova.util.AppUrlUtils.loadUrlByExternalApp(context, urlString);
                if (!openedByBrowser) {
                    Toast.makeText(context.getApplicationContext(), R.string.please_install_wechat, Toast.LENGTH_SHORT).show();
                }
            }
            handled = true;

        } else {
            boolean defaultHandled = super.shouldOverrideUrlLoading(view, urlString);
            if (defaultHandled) {
                handled = true;
            }
        }

        // A consumed link may leave a page that never loaded anything, and closeIfNoHistory closes
        // it in that case.
        if (handled) {
            closeIfNoHistory(view);
        }
        return handled;
    }

    /**
     * Legacy intercept path: the same Cordova check runs, then the anchor is stripped before the
     * base client looks up the URL.
     */
    @Override
    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
        if (CordovaUtils.isCordovaNeed(url)) {
            Context context = Utils.getContext();
            WebResourceResponse cordovaResponse = CordovaUtils.getCordovaResponse(context, url);
            if (cordovaResponse != null) {
                usingCordovaResponse = true;
                return cordovaResponse;
            } else {
                usingCordovaResponse = false;
            }
        }
        url = org.apache.cordova.util.AppUrlUtils.stripAnchor(url);
        return super.shouldInterceptRequest(view, url);
    }

    /**
     * Implemented by the hosting page to receive navigation, loading and error events. This client
     * may run without one and checks for null before most calls.
     */
    public interface CordovaWebViewClientCallback {
        void onNewPage(String urlString);
        void closePage();
        void setLoadFinished(WebView view, boolean loadFinished);
        void hideLoadingView(WebView view);
        void onPageStarted(WebView webView, String url, String browserTitle);
        void onPageFinished(WebView webView, String url);
        void onReceivedHttpError(WebView webView, WebResourceRequest request, WebResourceResponse errorResponse);
        void onReceivedError(WebView view, int errorCode, String description, String failingUrl);
    }
}
