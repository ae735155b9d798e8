/*
 * Base controller that owns a Cordova engine around an XSystemWebView and sets up how the view
 * loads, talks to script and handles back. createViews applies a background colour preference and
 * calls initWebViewSettings, which sets up the view's settings, creates the shared callback if
 * none is set, registers the script interface, a download listener and both clients, and picks a
 * cache mode from network state. One mWebClientCallback is handed to the script interface and both
 * clients, so a custom one has to be set with setWebClientCallback before createViews. The lazily
 * created ClientInfo is shared with the view client, and its flags drive script checks, pause,
 * refresh on resume and error handling. Subclasses supply onCreateView and onNewPage, and
 * inflateView runs onCreateView and then onViewCreated.
 */
package org.apache.cordova.browser.controller;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.WebBackForwardList;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.collection.ArrayMap;

import org.apache.cordova.CordovaWebViewEngine;
import org.apache.cordova.JavascriptImpl;
import org.apache.cordova.LOG;
import org.apache.cordova.browser.client.ClientInfo;
import org.apache.cordova.browser.client.IWebViewCallback;
import org.apache.cordova.browser.client.WebClientCallback;
import org.apache.cordova.browser.client.XWebChromeClient;
import org.apache.cordova.browser.client.XWebViewClient;
import org.apache.cordova.browser.ui.XSystemWebView;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.ex.CordovaEx;
import org.apache.cordova.model.GoPageEvent;
import org.apache.cordova.tool.WXH5PayHandler;
import org.apache.cordova.util.AppUrlUtils;
import org.apache.cordova.util.CookieUtils;

public abstract class WebViewController extends CordovaController {

    protected static final String TAG = "WebViewController";

    protected XSystemWebView mWebView;

    /**
     * May still be null; read it through getClientInfo, which creates it on first use.
     */
    protected ClientInfo mClientInfo;

    protected View mRootView;

    /**
     * One callback shared by the script interface, the view client and the chrome client; each
     * gets the reference current when it is created.
     */
    protected IWebViewCallback mWebClientCallback;

    /**
     * Back-button listeners keyed by page URL; a later registration for the same URL replaces the
     * earlier one.
     */
    protected ArrayMap<String, GoPageEvent> mGoPageEvents;

    public WebViewController(@NonNull Activity activity) {
        super(activity);
    }

    private IWebViewCallback createWebClientCallback() {
        return new WebClientCallback(this);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addJavascriptInterface(WebView webView, Object jsInterface, String name) {
        LOG.d(TAG, "addJavascriptInterface()");
        webView.addJavascriptInterface(jsInterface, name);
    }

    public boolean checkLoadJavaScript() {
        // Script may run only when a web view exists and ClientInfo reports the page as
        // interactive.
        return mWebView != null && getClientInfo().canInteractive();
    }

    public XSystemWebView createDefaultWebView() {
        return new XSystemWebView(getActivity().getApplicationContext());
    }

    public JavascriptImpl createJavascriptInterface() {
        JavascriptImpl jsImpl = new JavascriptImpl(this);
        jsImpl.setWebClientCallback(mWebClientCallback);
        return jsImpl;
    }

    @Override
    public void createViews() {
        if (preferences.contains("BackgroundColor")) {
            try {
                // A BackgroundColor value that fails to parse is printed and ignored, leaving the
                // default background; the settings below are applied either way.
                int bgColor = preferences.getInteger("BackgroundColor", Color.BLACK);
                // Background of activity:
                appView.getView().setBackgroundColor(bgColor);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }

        appView.getView().requestFocusFromTouch();

        initWebViewSettings(mWebView);
    }

    public XWebChromeClient createWebChromeClient() {
        // The cast needs appView to use a SystemWebViewEngine, which makeWebViewEngine supplies.
        XWebChromeClient chromeClient = new XWebChromeClient(mActivity, (SystemWebViewEngine) appView.getEngine());
        chromeClient.setCallback(mWebClientCallback);
        return chromeClient;
    }

    public XWebViewClient createWebViewClient() {
        XWebViewClient client = new XWebViewClient(mActivity, (SystemWebViewEngine) appView.getEngine(), getClientInfo());
        client.setWebClientCallback(mWebClientCallback);
        return client;
    }


    public ClientInfo getClientInfo() {
        if (mClientInfo == null) {
            mClientInfo = new ClientInfo();
        }

        return mClientInfo;
    }

    public View getRootView() {
        return mRootView;
    }

    public XSystemWebView getWebView() {
        return mWebView;
    }

    /**
     * 加载View
     *
     * @param container
     */
    @UiThread
    public final void inflateView(ViewGroup container, Bundle savedInstanceState) {
        // onCreateView's result becomes mRootView before onViewCreated runs, so subclasses can
        // look up child views there.
        mRootView = onCreateView(LayoutInflater.from(mActivity), container, savedInstanceState);
        onViewCreated(mRootView, savedInstanceState);
    }

    @SuppressLint("SetJavaScriptEnabled")
    public void initWebViewSettings(SystemWebView webView) {
        WebSettings webSettings = webView.getSettings();
        // Provisional; replaced at the end of this method once network state is known.
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setDomStorageEnabled(true);
        webSettings.setDatabaseEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setTextZoom(100);//防止系统字体对页面的影响
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportMultipleWindows(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        // File URLs may read neither other file URLs nor content from any other origin.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setUserAgentString(CordovaEx.getInstance().getUserAgent());
        // HTTPS pages never load HTTP subresources.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        CookieUtils.setAcceptThirdPartyCookies(webView, true);

        // Created only if none was set earlier, so a callback set through setWebClientCallback
        // before this call is kept and passed to the interface and clients below.
        if (mWebClientCallback == null) {
            mWebClientCallback = createWebClientCallback();
        }


        webSettings.setJavaScriptEnabled(true);
        JavascriptImpl jsImpl = createJavascriptInterface();
        // Exposed to page script under the name the interface reports about itself.
        addJavascriptInterface(webView, jsImpl, jsImpl.getName());


        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled inside the web view; the URL is passed to AppUrlUtils
                // to be opened by an external app.
                AppUrlUtils.loadUrlByExternalApp(mActivity, url);
            }
        });

        webView.setWebViewClient(createWebViewClient());
        webView.setWebChromeClient(createWebChromeClient());

        // Offline, the view prefers cached copies even when stale; online, normal HTTP caching
        // applies. setNetworkAvailable also sets the page's navigator.onLine.
        boolean isNetworkAvailable = false;
        ConnectivityManager cm = (ConnectivityManager) webView.getContext().getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo networkInfo = cm.getActiveNetworkInfo();
            if (networkInfo != null && networkInfo.isConnected()) {
                isNetworkAvailable = true;
            }
        }
        webView.setNetworkAvailable(isNetworkAvailable);
        if (isNetworkAvailable) {
            webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }


    }

    @Override
    public CordovaWebViewEngine makeWebViewEngine() {
        return new SystemWebViewEngine(mWebView, preferences);
    }

    /**
     * 返回true表示当前url已经有拦截消费掉了当前的后退事件,不需要再做后面处理
     * 比如覆盖了back按钮
     *
     * @return
     */
    public boolean onBackPressed() {
        if (mWebView != null) {
            // A plugin registered for the exact current URL gets back first; if it returns false,
            // history is used as usual.
            if (mGoPageEvents != null && !mGoPageEvents.isEmpty()) {
                GoPageEvent event = mGoPageEvents.get(mWebView.getUrl());
                if (event != null) {
                    if (event.getPlugin().onBackPressed()) {
                        return true;
                    }
                }
            }

            // Walk back one step at a time and go to the first entry with an http or https URL for
            // which WXH5PayHandler.isWXH5Pay is false. With history [A, pay page, B] at B, step -1
            // hits the pay page and is skipped, and step -2 goes to A. If none qualifies, false
            // lets the caller handle back.
            WebBackForwardList backForwardList = mWebView.copyBackForwardList();
            // 判断上一个页面是否可以直接返回,不需要再进行跳转了
            int step = -1;
            while (mWebView.canGoBackOrForward(step)) {
                int index = backForwardList.getCurrentIndex() + step;
                String url = backForwardList.getItemAtIndex(index).getUrl();
                if (URLUtil.isNetworkUrl(url) && !WXH5PayHandler.isWXH5Pay(url)) {
                    mWebView.goBackOrForward(step);
                    return true;
                }
                step -= 1;
            }
        }
        return false;
    }

    @Override
    public void onDestroy() {
        LOG.d(TAG, "CordovaActivity.onDestroy()");
        if (appView != null) {
            try {
                // The engine is torn down first, then the view is detached from its parent and
                // emptied; any exception is logged, so destroy never throws.
                appView.handleDestroy();
                if (mWebView != null) {
                    ViewParent parent = mWebView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(mWebView);
                    }

                    mWebView.removeAllViews();
                }

            } catch (Exception e) {
                LOG.e(TAG, "Exception", e);
            }
        }
    }

    @Override
    public void onPageResume(boolean keyguardEnabled) {
        super.onPageResume(keyguardEnabled);
        // Reloads once when the previous page asked for a refresh, but not while the keyguard is
        // on, which keeps the flag for a later resume; the flag is cleared before reloading.
        if (!keyguardEnabled && getClientInfo().shouldRefreshPreviousPage()) {
            getClientInfo().setShouldRefreshPreviousPage(false);
            reload();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // The web view is paused only once ClientInfo reports the page complete, so a page still
        // loading keeps running.
        if (mWebView != null && getClientInfo().isComplete()) {
            mWebView.onPause();
        }

    }

    @Override
    public void onResume() {
        super.onResume();

        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    public abstract void onNewPage(WebView view, String url);

    /**
     * 视图创建完成
     *
     * @param view
     * @param savedInstanceState
     */
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {

    }

    public void setWebClientCallback(IWebViewCallback webClientCallback) {
        mWebClientCallback = webClientCallback;
    }

    public void registerBackButtonListener(GoPageEvent event) {
        // Only non-null events whose action is listen_backbutton are stored; all others are
        // ignored.
        if (event != null && TextUtils.equals(event.getAction(), "listen_backbutton")) {
            if (mGoPageEvents == null) {
                mGoPageEvents = new ArrayMap<>();
            }
            mGoPageEvents.put(event.getUrl(), event);
        }
    }

    @NonNull
    public abstract View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @Nullable Bundle savedInstanceState);
}
