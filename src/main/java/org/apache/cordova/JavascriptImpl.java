package org.apache.cordova;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import org.apache.cordova.browser.client.H5Status;
import org.apache.cordova.browser.client.IWebViewCallback;
import org.apache.cordova.browser.controller.WebViewController;

/**
 * The native bridge a controller's page calls (named {@link #getName()}): the document's ready
 * state, values sent back from script, and monitoring reports. Calls arrive on a background
 * thread; the page status is kept in the controller's client info and handed to the callback.
 */
public class JavascriptImpl implements IMonitorJsInterface {
    public static final String NAME = "zzcNativeBridge";

    protected final WebViewController mWebViewController;
    protected IWebViewCallback mWebClientCallback;

    public JavascriptImpl(@NonNull WebViewController webViewController) {
        mWebViewController = webViewController;
    }

    public String getName() {
        return NAME;
    }

    public void setWebClientCallback(IWebViewCallback webClientCallback) {
        mWebClientCallback = webClientCallback;
    }

    private WebView webView() {
        return mWebViewController.getWebView();
    }

    @JavascriptInterface
    public void onReadyStateChanged(String url, String readyState) {
        H5Status status = H5Status.fromReadyState(readyState);
        if (status != H5Status.UNKNOWN) {
            mWebViewController.getClientInfo().setWebStatus(status.getCode());
        }
        if (mWebClientCallback != null) {
            mWebClientCallback.onReadyStateChanged(webView(), url, status);
        }
    }

    @JavascriptInterface
    public void onReceiveJavascriptValue(String url, String callbackId, String jsonStr) {
        if (mWebClientCallback != null) {
            mWebClientCallback.onReceiveJavascriptValue(webView(), url, callbackId, jsonStr);
        }
    }

    @Override
    @JavascriptInterface
    public void onMonitorLoadError(String json) {
        if (mWebClientCallback != null) {
            mWebClientCallback.onMonitorLoadError(json);
        }
    }

    @Override
    @JavascriptInterface
    public void onMonitorResourceTiming(String json) {
        if (mWebClientCallback != null) {
            mWebClientCallback.onMonitorResourceTiming(json);
        }
    }
}
