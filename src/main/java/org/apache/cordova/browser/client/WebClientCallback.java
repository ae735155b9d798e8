package org.apache.cordova.browser.client;

import android.app.Activity;
import android.net.Uri;
import android.webkit.ValueCallback;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.controller.WebViewController;

/**
 * The callback a controller uses when its screen gives none: page events show and hide the
 * controller's loading, content and error views; file choosing is declined.
 */
public class WebClientCallback implements IWebViewCallback {
    protected final WebViewController mController;

    public WebClientCallback(WebViewController controller) {
        mController = controller;
    }

    private LCEWebViewController lce() {
        return mController instanceof LCEWebViewController ? (LCEWebViewController) mController : null;
    }

    @Override
    public void onNewPage(WebView view, String url) {
        mController.onNewPage(view, url);
    }

    @Override
    public void onPageStarted(WebView view, String url) {
        if (lce() != null) {
            lce().showLoadingView();
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (lce() != null) {
            if (mController.getClientInfo().canInteractive()) {
                lce().showContentView();
            }
            lce().hideLoadingView();
        }
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        if (lce() != null) {
            lce().onProgressChanged(view, newProgress);
        }
    }

    @Override
    public void onReadyStateChanged(WebView view, String url, H5Status status) {
        final LCEWebViewController controller = lce();
        Activity activity = mController.getActivity();
        if (controller != null && status != H5Status.LOADING && activity != null) {
            activity.runOnUiThread(() -> {
                controller.showContentView();
                controller.hideLoadingView();
            });
        }
    }

    @Override
    public void onReceiveJavascriptValue(WebView view, String url, String callbackId, String jsonStr) {
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        if (lce() != null) {
            lce().showErrorView();
        }
    }

    @Override
    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        if (lce() != null) {
            lce().hideLoadingView();
        }
    }

    @Override
    public void onResetUI(WebView view, String url) {
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return false;
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> uriValueCallback, String acceptType, String capture) {
        return false;
    }

    @Override
    public void onMonitorLoadError(String json) {
    }

    @Override
    public void onMonitorResourceTiming(String json) {
    }
}
