package org.apache.cordova.browser.controller;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentafen.m.model.VisibilityEvent;

import org.apache.cordova.JavascriptImpl;
import org.apache.cordova.XJavascriptImpl;
import org.apache.cordova.plugin.VisibilityChangedPlugin;
import org.apache.cordova.plugin.base.BasePlugin;

/**
 * The usual web page controller: the web view (with the id set by setWebViewId) inside a
 * pull-to-refresh layout, which stays off until the page or the screen turns it on. A new page
 * opens in the same web view unless the screen routes it. The page's native bridge is the app's
 * XJavascriptImpl.
 */
public class BaseWebViewController extends LCEWebViewController {
    @IdRes
    protected int mWebViewId = View.NO_ID;
    protected SmartRefreshLayout mRefreshLayout;

    public BaseWebViewController(@NonNull Activity activity) {
        super(activity);
    }

    public void setWebViewId(@IdRes int webViewId) {
        mWebViewId = webViewId;
    }

    public SmartRefreshLayout getRefreshLayout() {
        return mRefreshLayout;
    }

    @Override
    public View createContentView() {
        mWebView = createDefaultWebView();
        if (mWebViewId != View.NO_ID) {
            mWebView.setId(mWebViewId);
        }
        mRefreshLayout = new SmartRefreshLayout(mActivity);
        mRefreshLayout.addView(mWebView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            reload();
            mRefreshLayout.finishRefresh();
        });
        mRefreshLayout.setEnabled(false);
        return mRefreshLayout;
    }

    @Override
    public JavascriptImpl createJavascriptInterface() {
        JavascriptImpl jsImpl = new XJavascriptImpl(this);
        jsImpl.setWebClientCallback(mWebClientCallback);
        return jsImpl;
    }

    @Override
    public void onNewPage(WebView view, String url) {
        loadUrl(url);
    }

    public void onVisibilityChanged(boolean show) {
        onVisibilityChanged(show ? VisibilityEvent.STATUS_SHOW : VisibilityEvent.STATUS_HIDE);
    }

    /** Tells the page (through VisibilityChangedPlugin) its new visibility status. */
    public void onVisibilityChanged(String visibility) {
        VisibilityChangedPlugin plugin = BasePlugin.getInstance(appView, VisibilityChangedPlugin.class);
        if (plugin != null) {
            plugin.onVisibilityChanged(new VisibilityEvent(visibility, null));
        }
    }
}
