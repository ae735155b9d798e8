/*
 * Holds a web view, its optional Cordova wrapper, its clients and its layouts, and tracks the
 * page's load state with the flags neverLoad, isWaiting, loadFinished and isError. These flags
 * drive the shared WebViewLoaderQueue. loadMust and loadNow decide whether to load now, reload or
 * queue, and loadUrl and reload do the actual loading. setLoadFinished and setError pass their
 * values on to the web view client, so setWebViewClient must be called before either of them.
 * injectTranslateJs adds a translation script to the current page.
 */
package org.apache.cordova.tool;

import android.text.TextUtils;
import android.view.ViewGroup;

import androidx.annotation.NonNull;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentaFen.feature.browser.ZZCWebChromeClient;
import com.zentaFen.feature.browser.ZZCWebViewClient;
import com.zentaFen.model.WebStatus;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.apache.cordova.CompatCordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.browser.loader.WebViewLoader;
import org.apache.cordova.browser.loader.WebViewLoaderQueue;
import org.apache.cordova.engine.SystemWebView;

@SuppressWarnings("unused")
public class WebViewHelper extends WebViewLoader {
    private static final String LOCAL_TRANSLATE_JS_PATH = "translate/translateV2.js";

    private static volatile String sLocalTranslateJs = null;

    private static String getLocalTranslateJs() throws IOException {
        if (sLocalTranslateJs != null) {
            return sLocalTranslateJs;
        }
        synchronized (WebViewHelper.class) {
            if (sLocalTranslateJs == null) {
                try (InputStream is = Utils.getContext().getAssets().open(LOCAL_TRANSLATE_JS_PATH);
                     ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
                    byte[] buf = new byte[8192];
                    int len;
                    while ((len = is.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }
                    sLocalTranslateJs = bos.toString(StandardCharsets.UTF_8.name());
                }
            }
            return sLocalTranslateJs;
        }
    }

    protected SmartRefreshLayout refreshLayout;
    protected ViewGroup mRootLayout;
    protected ViewGroup mLoadingLayout;
    protected SystemWebView mWebView;
    protected ZZCWebViewClient mWebViewClient;
    protected ZZCWebChromeClient mWebChromeClient;
    protected CordovaWebView mCordovaWebView;
    /**
     * Stays true until loadUrl succeeds for the first time.
     */
    private boolean neverLoad = true;
    private boolean loadFinished;

    private boolean isError;

    /**
     * Set when the helper is queued and cleared when loadNow starts a load.
     */
    private boolean isWaiting;

    /**
     * 构造函数创建的时候，默认不会加载链接
     */
    public WebViewHelper(@NonNull CompatCordovaActivity activity, @NonNull LCEWebViewController controller) {
        super(activity, controller);
    }

    /**
     * Uses the given web view directly and passes no controller to the superclass.
     */
    public WebViewHelper(@NonNull CompatCordovaActivity activity, @NonNull SystemWebView webView) {
        super(activity, null);
        this.mWebView = webView;
    }

    public WebStatus webStatus;

    /**
     * 向 webView 注入脚本
     */
    private void injectCdnTranslateJs() {
        // Appends a script element to head so the page fetches the script itself. The current time
        // in the query string makes each URL distinct, so a cached copy is not reused.
        String jsCode = "var head= document.getElementsByTagName('head')[0];  " +
                "var script= document.createElement('script');  " +
                "script.type= 'text/javascript';  " +
                "script.src= 'https://cdn.example/assets/translate/translateV2.min.js?a=" + DateUtils.currentTimeMillis() + "';  " +
                "head.appendChild(script);";

        // The callback is null, so the script's result is discarded.
        mWebView.evaluateJavascript("javascript:" + jsCode, null);
    }

    private void injectLocalTranslateJs() {
        injectCdnTranslateJs();
    }

    @Override
    public CordovaWebView getCordovaWebView() {
        return mCordovaWebView;
    }

    public ZZCWebChromeClient getWebChromeClient() {
        return mWebChromeClient;
    }

    @Override
    public SystemWebView getWebView() {
        return mWebView;
    }

    public ZZCWebViewClient getWebViewClient() {
        return mWebViewClient;
    }

    public void injectTranslateJs() {
        injectCdnTranslateJs();
    }

    /**
     * 是否加载错误
     */
    public boolean isError() {
        return isError;
    }

    /**
     * 网页是否已经加载完成(可使用 JS)
     *
     * @return 是否加载完成
     */
    @Override
    public boolean isLoadFinished() {
        return loadFinished;
    }

    /**
     * 网页是否在加载中
     *
     * @return 加载中
     */
    @Override
    public boolean isLoading() {
        // Right after loadUrl, neverLoad and isWaiting are both false and loadFinished is false,
        // so this returns true. Once the helper is queued, isWaiting makes it return false.
        return !neverLoad && !isWaiting && !isLoadFinished();
    }

    /**
     * 是否没有加载过任务
     */
    @Override
    public boolean isNeverLoad() {
        return neverLoad;
    }

    /**
     * 加载是否等待中
     *
     * @return 等待加载中
     */
    @Override
    public boolean isWaiting() {
        return isWaiting;
    }

    /**
     * 在队列中加载
     */
    @Override
    public boolean loadInQueue(boolean isTitle) {
        WebViewLoaderQueue queue = WebViewLoaderQueue.getInstance();
        // Marked as waiting before it is enqueued. The queue's own return value is passed back to
        // the caller.
        isWaiting = true;
        return queue.addLoadingTask(this, isTitle);
    }

    @Override
    public boolean loadMust(boolean isTitle) {
        if (isLoading()) {
            loadInQueue(true);
            if (isTitle) {
                mController.getWebView().stopLoading();
            }
            return true;
        }
        if (isTitle) {
            WebViewLoaderQueue.getInstance().remove(this);
            loadNow();
            return true;
        }
        if (!WebViewLoaderQueue.getInstance().contains(this)) {
            return loadInQueue(true);
        }
        return false;
    }

    @Override
    public boolean loadNow() {
        // The first load, or a URL change flagged by the superclass, goes through loadUrl.
        // Otherwise the page is reloaded unless a load is still running, in which case this
        // returns false.
        if (neverLoad || urlIsChanged) {
            isWaiting = false;
            urlIsChanged = false;
            return loadUrl();
        } else {
            if (!isLoading()) {
                isWaiting = false;
                return reload();
            }
            return false;
        }
    }

    @Override
    public boolean loadUrl() {
        // A null or empty URL returns false and leaves every flag untouched, so neverLoad stays
        // true.
        if (TextUtils.isEmpty(mUrl)) {
            return false;
        }
        // The Cordova web view is preferred when one has been set.
        if (mCordovaWebView != null) {
            mCordovaWebView.loadUrl(mUrl);
        } else {
            mWebView.loadUrl(mUrl);
        }
        neverLoad = false;
        setLoadFinished(false);
        return true;
    }

    @Override
    public boolean reload() {
        // A reload that starts while another load is running is refused.
        if (!isLoading()) {
            setLoadFinished(false);
            mWebView.reload();
            return true;
        }
        return false;
    }

    public void setCordovaWebView(CordovaWebView cordovaWebView) {
        mCordovaWebView = cordovaWebView;
    }

    /**
     * 设置加载错误
     */
    public void setError(boolean error) {
        isError = error;
        // The error flag is mirrored into the client's reload setting.
        mWebViewClient.setShouldReload(error);
    }

    /**
     * 设置网页是否加载完成
     *
     * @param loadFinished 是否加载完成
     */
    public void setLoadFinished(boolean loadFinished) {
        this.loadFinished = loadFinished;
        // The client is allowed to open new pages only once the current load has finished.
        mWebViewClient.setNewPageAllowed(loadFinished);
    }

    /**
     * 设置加载中布局
     *
     * @param loadingLayout 加载中布局
     */
    public void setLoadingLayout(ViewGroup loadingLayout) {
        mLoadingLayout = loadingLayout;
    }

    public void setRefreshLayout(SmartRefreshLayout refreshLayout) {
        this.refreshLayout = refreshLayout;
    }

    /**
     * 设置根布局
     *
     * @param rootLayout 根布局
     */
    public void setRootLayout(ViewGroup rootLayout) {
        mRootLayout = rootLayout;
    }

    /**
     * 加载中布局
     *
     * @return 加载中布局
     */
    @Override
    public ViewGroup getLoadingLayout() {
        return mLoadingLayout;
    }

    @Override
    public SmartRefreshLayout getRefreshLayout() {
        return refreshLayout;
    }

    /**
     * 根布局
     *
     * @return 根布局
     */
    @Override
    public ViewGroup getRootLayout() {
        return mRootLayout;
    }

    public void setWebChromeClient(ZZCWebChromeClient webChromeClient) {
        mWebChromeClient = webChromeClient;
    }

    public void setWebViewClient(ZZCWebViewClient webViewClient) {
        mWebViewClient = webViewClient;
    }
}
