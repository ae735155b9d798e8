/*
 * Plain Activity that creates its own full-screen WebView, configures it, and loads the "test_url"
 * extra or, when that is empty, the URL AppUrlUtils returns for "home". As in WebViewTestActivity,
 * each link the page navigates to opens a new instance of this activity via newIntent, and
 * downloads are passed to an ACTION_VIEW intent. This version never uses the cache, turns on
 * remote debugging of web contents, and detaches and destroys the WebView in onDestroy.
 */
package com.zentaFen.feature.test;

import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.webkit.CookieManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.util.AppUrlUtils;

public class WebViewTestActivity2 extends Activity {

    /**
     * Created in onCreate and released in onDestroy.
     */
    public WebView webView;

    @SuppressLint("SetJavaScriptEnabled")
    public void configureWebView(final WebView wv) {
        // A static setting, so it turns on remote debugging for every WebView in the process, not
        // only this one.
        WebView.setWebContentsDebuggingEnabled(true);

        WebSettings settings = wv.getSettings();
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setUseWideViewPort(true); // 任意比例缩放
        settings.setLoadWithOverviewMode(true);
        settings.setSupportMultipleWindows(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setUserAgentString(ZZCApplication.getInstance().resolveUserAgent(wv));
        // Replaces the LOAD_DEFAULT set above, so every page and resource is fetched from the
        // network.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        // 第三方Cookie
        CookieManager.getInstance().setAcceptThirdPartyCookies(wv, true);

        settings.setJavaScriptEnabled(true);

        wv.setDownloadListener((url, userAgent, contentDisposition, mimeType, contentLength) -> openExternalUrl(url, userAgent, contentDisposition, mimeType, contentLength));

        wv.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                startActivity(WebViewTestActivity2.newIntent(getApplicationContext(), url));
                return true;
            }
        });
    }

    public final void openExternalUrl(String url, String userAgent, String contentDisposition, String mimeType, long contentLength) {
        // If no app can handle the URL, the ActivityNotFoundException is logged and the download
        // is dropped.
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
        // Each call resets the shared Resources to a default Configuration, so values such as font
        // scale are back at their defaults.
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        configuration.setToDefaults();
        resources.updateConfiguration(configuration,resources.getDisplayMetrics());
        return resources;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Built with the application context rather than this activity, and given MATCH_PARENT so
        // it fills the window.
        webView = new WebView(getApplicationContext());
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        setContentView(webView);

        configureWebView(webView);

        String url = getIntent().getStringExtra("test_url");
        // An empty or missing extra falls back to the "home" URL from AppUrlUtils.
        if (TextUtils.isEmpty(url))
            url = AppUrlUtils.getApiUrlForKey("home");

        webView.loadUrl(url);
    }

    @Override
    public void onDestroy() {
        // Runs after super.onDestroy; detaching, clearing and destroying the WebView all happen
        // inside one try, so any exception is only logged.
        super.onDestroy();

        try {
            if(webView != null) {
                ViewParent parent = webView.getParent();

                if (parent != null && parent instanceof ViewGroup) {
                    ViewGroup group = (ViewGroup) parent;
                    group.removeView(webView);
                }

                webView.removeAllViews();
            }

            webView.destroy();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * data 是 url
     */
    public static Intent newIntent(Context context, String url) {
        // The URL is stored under "test_url", the key onCreate reads.
        Intent intent = new Intent(context, WebViewTestActivity2.class);
        intent.putExtra("test_url", url);
        return intent;
    }
}
