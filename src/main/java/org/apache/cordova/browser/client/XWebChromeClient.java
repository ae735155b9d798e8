package org.apache.cordova.browser.client;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.apache.cordova.engine.SystemWebChromeClient;
import org.apache.cordova.engine.SystemWebViewEngine;

/**
 * The controller's chrome client: progress, title and file choosing go to the callback; the
 * engine's own chooser is used when the callback declines.
 */
public class XWebChromeClient extends SystemWebChromeClient {
    protected final Activity mActivity;
    protected IWebViewCallback mCallback;

    public XWebChromeClient(Activity activity, SystemWebViewEngine parentEngine) {
        super(parentEngine);
        mActivity = activity;
    }

    public void setCallback(IWebViewCallback callback) {
        mCallback = callback;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        super.onProgressChanged(view, newProgress);
        if (mCallback != null) {
            mCallback.onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        if (mCallback != null) {
            mCallback.onReceivedTitle(view, title);
        }
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        if (mCallback != null && mCallback.onShowFileChooser(webView, filePathCallback)) {
            return true;
        }
        return super.onShowFileChooser(webView, filePathCallback, fileChooserParams);
    }

    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        if (mCallback == null || !mCallback.openFileChooser(uploadMsg, acceptType, capture)) {
            uploadMsg.onReceiveValue(null);
        }
    }
}
