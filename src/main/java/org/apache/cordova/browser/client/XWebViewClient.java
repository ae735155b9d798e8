package org.apache.cordova.browser.client;

import android.app.Activity;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.URLUtil;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebViewClient;
import org.apache.cordova.engine.SystemWebViewEngine;
import org.apache.cordova.util.AppUrlUtils;

/**
 * The controller's web view client: it keeps the page's status in {@link ClientInfo} and tells
 * the callback of the page's events. Once a page can run its script, a link to another web page
 * opens as a new page (callback's onNewPage) unless the URL asks to stay in this one; before
 * that (the first load and its redirects) it loads in place.
 */
public class XWebViewClient extends SystemWebViewClient {
    protected final Activity mActivity;
    protected final ClientInfo mClientInfo;
    protected IWebViewCallback mWebClientCallback;

    public XWebViewClient(Activity activity, SystemWebViewEngine parentEngine, ClientInfo clientInfo) {
        super(parentEngine);
        mActivity = activity;
        mClientInfo = clientInfo;
    }

    public void setWebClientCallback(IWebViewCallback callback) {
        mWebClientCallback = callback;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (TextUtils.isEmpty(url)) {
            return true;
        }
        if (AppUrlUtils.shouldOpenByBrowser(url) && AppUrlUtils.loadUrlByExternalApp(mActivity, url)) {
            return true;
        }
        if (URLUtil.isNetworkUrl(url)) {
            if (mClientInfo.canInteractive() && !AppUrlUtils.shouldOnSelfPage(url) && mWebClientCallback != null) {
                mWebClientCallback.onNewPage(view, url);
                return true;
            }
            return false;
        }
        return super.shouldOverrideUrlLoading(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        mClientInfo.setWebStatus(H5Status.LOADING.getCode());
        if (mWebClientCallback != null) {
            mWebClientCallback.onPageStarted(view, url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        if (!mClientInfo.isError()) {
            mClientInfo.setWebStatus(H5Status.COMPLETE.getCode());
        }
        if (mWebClientCallback != null) {
            mWebClientCallback.onPageFinished(view, url);
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
        super.onReceivedHttpError(view, request, errorResponse);
        if (mWebClientCallback != null) {
            mWebClientCallback.onReceivedHttpError(view, request, errorResponse);
        }
    }
}
