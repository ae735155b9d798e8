/*
 * Bridges page JavaScript to native code: register wraps a delegate and adds the wrapper to the
 * web view, and each annotated method passes its call unchanged to the delegate.
 */
package com.zentaFen.feature.browser;

import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

public class BrowserJavascriptImpl implements BrowserJavascriptInterface {

    @NonNull
    public final BrowserJavascriptInterface delegate;

    public BrowserJavascriptImpl(@NonNull BrowserJavascriptInterface delegate) {
        this.delegate = delegate;
    }

    public static void register(WebView webView, BrowserJavascriptInterface delegate) {
        // Pages can call only the methods this wrapper marks with JavascriptInterface; any other
        // public methods of the delegate stay out of reach.
        BrowserJavascriptImpl impl = new BrowserJavascriptImpl(delegate);
        // Pages reach this object under the name "zentafen".
        webView.addJavascriptInterface(impl, "zentafen");
    }

    @Override
    @JavascriptInterface
    public void saveOrderPicture() {
        delegate.saveOrderPicture();
    }

    @Override
    @JavascriptInterface
    public void LogOff() {
        delegate.LogOff();
    }

    @Override
    @JavascriptInterface
    public void showMessageDialog(String title, String message) {
        delegate.showMessageDialog(title, message);
    }

    @Override
    @JavascriptInterface
    public void setMBrowserTitle(String title) {
        delegate.setMBrowserTitle(title);
    }
}
