package org.apache.cordova.browser.loader;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.engine.SystemWebView;

/**
 * Loads one page's URL into its controller's web view, at once or in turn through
 * {@link WebViewLoaderQueue} (which waits getWaitTime() ms before a queued first load).
 */
public class WebViewLoader {
    protected final Activity mActivity;
    protected final LCEWebViewController mController;
    protected String mUrl;
    protected boolean urlIsChanged;
    protected int mIndex;
    protected long mWaitTime;
    private boolean neverLoad = true;
    private boolean waiting;

    public WebViewLoader(Activity activity, LCEWebViewController controller) {
        mActivity = activity;
        mController = controller;
    }

    public String getUrl() {
        return mUrl;
    }

    public WebViewLoader setUrl(String url) {
        if (!TextUtils.equals(mUrl, url)) {
            urlIsChanged = true;
        }
        mUrl = url;
        return this;
    }

    public int getIndex() {
        return mIndex;
    }

    public WebViewLoader setIndex(int index) {
        mIndex = index;
        return this;
    }

    public long getWaitTime() {
        return mWaitTime;
    }

    public WebViewLoader setWaitTime(long waitTime) {
        mWaitTime = waitTime;
        return this;
    }

    public CordovaWebView getCordovaWebView() {
        return mController == null ? null : mController.getCordovaWebView();
    }

    public SystemWebView getWebView() {
        return mController == null ? null : mController.getWebView();
    }

    public ViewGroup getRootLayout() {
        View root = mController == null ? null : mController.getRootView();
        return root instanceof ViewGroup ? (ViewGroup) root : null;
    }

    public ViewGroup getLoadingLayout() {
        return null;
    }

    public ViewGroup getRefreshLayout() {
        return null;
    }

    public boolean isNeverLoad() {
        return neverLoad;
    }

    public boolean isWaiting() {
        return waiting;
    }

    public boolean isLoadFinished() {
        return !neverLoad && mController != null && mController.getClientInfo().canInteractive();
    }

    public boolean isLoading() {
        return !neverLoad && !waiting && mController != null && mController.getClientInfo().isLoading();
    }

    /** Loads the page if it was never loaded or its URL changed; first puts it at the queue's head. */
    public boolean load(boolean first) {
        if (neverLoad || urlIsChanged) {
            return loadInQueue(first);
        }
        return false;
    }

    /** Loads the page even when it is loaded: at once when first, else in turn. */
    public boolean loadMust(boolean first) {
        if (first) {
            WebViewLoaderQueue.getInstance().remove(this);
            return loadNow();
        }
        if (!WebViewLoaderQueue.getInstance().contains(this)) {
            return loadInQueue(false);
        }
        return false;
    }

    public boolean loadInQueue(boolean first) {
        waiting = true;
        return WebViewLoaderQueue.getInstance().addLoadingTask(this, first);
    }

    /** Loads the URL the first time or after it changed, else reloads the page. */
    public boolean loadNow() {
        waiting = false;
        if (neverLoad || urlIsChanged) {
            urlIsChanged = false;
            return loadUrl();
        }
        return reload();
    }

    public boolean loadUrl() {
        if (TextUtils.isEmpty(mUrl) || mController == null) {
            return false;
        }
        mController.loadUrl(mUrl);
        neverLoad = false;
        return true;
    }

    public boolean reload() {
        if (mController == null) {
            return false;
        }
        mController.reload();
        return true;
    }
}
