/*
 * Cordova activity that loads one URL in the Cordova system WebView and opens every link the page
 * navigates to in a new instance of itself. onCreate lets CordovaActivity set up, replaces
 * launchUrl with the "test_url" extra when one is given, and loads it; createViews configures the
 * WebView once the base class has created it. Downloads are handed to an ACTION_VIEW intent,
 * getResources resets the configuration to defaults on each call, and onDestroy detaches the
 * WebView before the base class tears down.
 */
package com.zentaFen.feature.test;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.SslErrorHandler;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.Nullable;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.browser.ZZCWebViewClient;
import com.zentaFen.util.NetworkUtils;
import com.calneno.common.util.Utils;

import org.apache.cordova.CordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.util.CookieUtils;

public class WebViewTestActivity extends CordovaActivity {

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(final SystemWebView wv) {
        WebSettings settings = wv.getSettings();
        // This mode is replaced a few lines below by the network check, so it only holds until
        // then.
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true); // 任意比例缩放
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // The user agent string comes from the application object and is worked out for this
        // WebView.
        settings.setUserAgentString(ZZCApplication.getInstance().resolveUserAgent(wv));

        // Network state is read once at setup: when offline, cached pages are used even if stale,
        // otherwise normal caching applies.
        if (NetworkUtils.isNetworkReady(Utils.getContext())) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        // HTTPS pages may not load any HTTP subresources.
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 第三方Cookie
        CookieUtils.setAcceptThirdPartyCookies(wv, true);

        // 运行JavaScript
        settings.setJavaScriptEnabled(true);

        // Every download is passed on; openExternalUrl uses only the URL from these arguments.
        wv.setDownloadListener((String url, String userAgent, String contentDisposition, String mimeType, long contentLength) -> {
            openExternalUrl(url, userAgent, contentDisposition, mimeType, contentLength);
        });

        // A one-time snapshot of connectivity; it is not updated later here.
        wv.setNetworkAvailable(NetworkUtils.isNetworkReady(Utils.getContext()));

        // Needs appView and its engine to exist, which is why configureWebView is called only
        // after super.createViews.
        wv.setWebViewClient(new ZZCWebViewClient(this, (SystemWebViewEngine) appView.getEngine()) {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url, @Nullable WebResourceRequest request) {
                // Every navigation starts a new WebViewTestActivity instead of loading in place,
                // e.g. tapping a link on page A opens a second screen with the link while A stays
                // unchanged underneath.
                startActivity(WebViewTestActivity.newIntent(getApplicationContext(), url));

                return true;
            }
        });
    }

    @Override
    public void createViews() {
        super.createViews();

        // The Cordova view is assumed to be the system engine's SystemWebView.
        final SystemWebView wv = (SystemWebView) appView.getView();

        configureWebView(wv);
    }

    public final void openExternalUrl(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // If no installed app can open the URL, the exception is logged and nothing else happens.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    @Override
    public Resources getResources() {
        // Each call applies a default Configuration to the shared Resources, so values such as
        // font scale are reset to their defaults every time resources are read.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    /**
     * data 是 url
     */
    public static Intent newIntent(Context context, String url) {
        // The URL travels in the "test_url" extra, the key onCreate reads.
        Intent intent = new Intent(context, WebViewTestActivity.class);
        intent.putExtra("test_url", url);
        return intent;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Without a "test_url" extra, launchUrl keeps the value the Cordova base class set up.
        super.onCreate(savedInstanceState);

        // 处理URL
        String url = getIntent().getStringExtra("test_url");
        if (!TextUtils.isEmpty(url))
            launchUrl = url;

        // CordovaActivity builds its views on first load if needed, which runs createViews and so
        // configureWebView before the page loads.
        loadUrl(launchUrl);
    }

    @Override
    public void onDestroy() {
        // Detaches the WebView from its parent and clears its children before super.onDestroy,
        // with any exception only logged.
        if (appView != null) {
            WebView webView = (WebView) appView.getView();

            if (webView != null) {
                try {
                    ViewParent parent = webView.getParent();

                    if (parent != null && parent instanceof ViewGroup) {
                        ViewGroup group = (ViewGroup) parent;
                        group.removeView(webView);
                    }

                    webView.removeAllViews();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        super.onDestroy();
    }

}
