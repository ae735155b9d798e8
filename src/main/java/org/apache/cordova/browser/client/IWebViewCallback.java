package org.apache.cordova.browser.client;

import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.IMonitorJsInterface;

/**
 * What a web page's host hears from its web view clients and its native bridge. The bridge
 * calls (ready state, values, monitoring) arrive on a background thread.
 */
public interface IWebViewCallback extends IMonitorJsInterface {

    void onNewPage(WebView view, String url);

    void onPageStarted(WebView view, String url);

    void onPageFinished(WebView view, String url);

    void onProgressChanged(WebView view, int newProgress);

    void onReadyStateChanged(WebView view, String url, H5Status status);

    void onReceiveJavascriptValue(WebView view, String url, String callbackId, String jsonStr);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse);

    void onReceivedTitle(WebView view, String title);

    void onResetUI(WebView view, String url);

    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback);

    boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture);
}
