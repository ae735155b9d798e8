/*
 * Base Cordova activity that adds locale-aware resources, edge-to-edge windows, EventBus wiring,
 * back-press compat and screenshot sharing to the activity lifecycle, and exposes native values to
 * page JavaScript through @JavascriptInterface methods. onCreate installs the inflater wrapper
 * before super, then the back callback, then runs onBeforSetContentView; every setContentView
 * overload then runs onAfterSetContentView, which registers with EventBus. onResume and onPause
 * keep onTop and resumeState, which gate the screenshot flow and the work done on later resumes. A
 * screenshot event is cropped, share data is fetched for the current URL, and drawScreenShot
 * composes the image and hands it to shareScreenShot. shareScreenShot opens a share handler that
 * reports completion back to the page's SharePlugin.
 */
package com.zentaFen.common.base;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.ViewStub;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.LayoutRes;
import androidx.annotation.Nullable;

import com.common.lib.umeng.UmengUtils;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.browser.ZZCJavascriptInterface;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.locale.LocaleFactory2Wrapper;
import com.zentaFen.feature.language.locale.LocaleResourcesWrapper;
import com.zentaFen.feature.link.LinkActivity;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.SharePluginInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.zentaFen.model.WebStatus;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.tool.analytics.PageAnalyticsManager;
import com.zentaFen.tool.image.ScreenshotObserver;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.notch.NotchHelper;
import com.calneno.common.util.LanguageUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageUtils;

import java.util.Locale;

import org.apache.cordova.CompatCordovaActivity;
import org.apache.cordova.CordovaWebView;
import org.apache.cordova.LOG;
import org.apache.cordova.engine.SystemWebView;
import org.apache.cordova.plugin.SharePlugin;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.AppUrlUtils;
import org.apache.cordova.util.JSUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Old Cordova compact base.
 */
public abstract class ZZCCordovaActivity extends CompatCordovaActivity implements ZZCJavascriptInterface {

    /**
     * Built on the first getResources call and reused after that.
     */
    public Resources wrappedResources;
    /**
     * Starts at -1 before any resume, becomes 1 on the first onResume and 0 on every one after.
     */
    public int resumeState = -1;
    /**
     * True from onResume until onPause; screenshot events and isVisible both return early while it
     * is false.
     */
    public boolean onTop = true;
    /**
     * Holds the single active share handler: shareScreenShot dismisses and replaces it, and
     * onDestroy dismisses it.
     */
    public UMShareHandler shareHandler;

    public boolean isLogined() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Runs before super.onCreate so the wrapper is in place before the superclass or content
        // setup inflates any view.
        LocaleFactory2Wrapper.install(getLayoutInflater());
        super.onCreate(savedInstanceState);
        LegacyBackPressCompat.installBackCallback(this);
        onBeforSetContentView();
    }

    @Override
    public void attachBaseContext(Context newBase) {
        super.attachBaseContext(LanguageManager.getInstance().applyLocale(newBase));
    }

    @Override
    public Resources getResources() {
        if (this.wrappedResources == null) {
            this.wrappedResources = new LocaleResourcesWrapper(super.getResources());
        }
        return this.wrappedResources;
    }

    /** Subclass hook; false by default. */
    public boolean isBackIntercepted() {
        return false;
    }

    public boolean shouldEnableEdgeToEdge() {
        return true;
    }

    /**
     * Called from onCreate after super and the back callback are set up, so it runs before a
     * subclass's setContentView call.
     */
    public void onBeforSetContentView() {
        if (shouldEnableEdgeToEdge()) {
            SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        }
        LanguageManager.getInstance().applyLocale(this);
    }

    /** Subclass hook; return false to skip EventBus registration. */
    public boolean shouldRegisterEventBus() {
        return true;
    }

    public void onAfterSetContentView() {
        // onDestroy checks the same hook to unregister, so an override must return the same value
        // at both points.
        if (shouldRegisterEventBus()) {
            EventBus.getDefault().register(this);
        }
        // Only outside the online environment; the null check covers layouts that do not include
        // the dev-flag stub.
        if (!NetConfig.isOnlineEnv()) {
            ViewStub viewFlagDev = (ViewStub) findViewById(com.zentaFen.R.id.vs_view_flag_dev);
            if (viewFlagDev != null) {
                viewFlagDev.inflate();
            }
        }
    }

    @Override
    public void setContentView(@LayoutRes int layoutResID) {
        super.setContentView(layoutResID);
        // Runs after the content is set so that findViewById in the hook can see the new layout;
        // each of the three overloads does this.
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view) {
        super.setContentView(view);
        onAfterSetContentView();
    }

    @Override
    public void setContentView(View view, ViewGroup.LayoutParams params) {
        super.setContentView(view, params);
        onAfterSetContentView();
    }

    @Override
    public void onDestroy() {
        if (shouldRegisterEventBus()){
            EventBus.getDefault().unregister(this);
        }
        if (shareHandler != null){
            shareHandler.dismiss();
        }
        super.onDestroy();
        // Share resources are released only after super.onDestroy has run.
        UmengUtils.releaseShare(this);
    }

    public final void dispatchReadyState(String url, String state) {
        // Drops reports for any URL other than the one loaded now, such as a page that finished
        // loading after the WebView had already moved on.
        if (appView == null || !TextUtils.equals(appView.getUrl(), url)) {
            return;
        }
        EventBus.getDefault().post(WebStatus.create(this, appView, state));
    }

    public final void notifyScreenshotShared(SharePluginInfo info) {
        SharePlugin sharePlugin = BasePlugin.getInstance(this.appView, SharePlugin.class);
        if (sharePlugin != null) {
            sharePlugin.onScreenshotShared(info);
        }
    }

    public boolean isVisible(WebView webView) {
        // True only for the exact WebView instance shown by appView, and only while this activity
        // is on top.
        return this.onTop && webView != null && appView != null && appView.getView() != null && appView.getView() == webView;
    }

    // ========================= WebView Lifecycle =========================
    /**
     * Triggers a window.zzc event in the page, with optional data.
     *
     * @param eventName event name
     * @param data      JavaScript expression passed as event data, may be empty
     */
    public void jsTrigger(String eventName, String data) {
        // For example, ("ready", null) runs window.zzc.trigger('ready'); and ("ready", "{a:1}")
        // runs window.zzc.trigger('ready', {a:1}); data goes in as a raw JavaScript expression and
        // the event name goes inside single quotes.
        if (TextUtils.isEmpty(data)) {
            loadJavascript("window.zzc.trigger", "window.zzc.trigger('" + eventName + "');");
        }else {
            loadJavascript("window.zzc.trigger", "window.zzc.trigger('" + eventName + "', " + data + ");");
        }
    }

    public void onPageResume(boolean first) {
        // The first resume skips this; later resumes replay a saved link into the WebView, load
        // the next queued URL and refresh the user message if it is stale.
        if (!first) {
            if (appView != null && appView.getView() != null) {
                LinkActivity.dispatchSavedLink(this, (SystemWebView) appView.getView());
            }
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
            UserMessage.refreshIfStale(this);
        }
    }


    /**
     * 首次 resume 时 resumeState 为 1，之后为 0。
     */
    @Override
    public void onResume() {
        onTop = true;
        // Trace: -1 becomes 1 on the first resume and 0 on each later one; it is set before
        // super.onResume so that onPageResume and isFirstResumed read this resume's value.
        resumeState = resumeState != -1 ? 0 : 1;
        super.onResume();
        onPageResume(isFirstResumed());
        PageAnalyticsManager.getInstance().onResume(this);
    }

    @Override
    public void onPause() {
        this.onTop = false;
        super.onPause();
        PageAnalyticsManager.getInstance().onPause(this);
    }

    /**
     * javascript document.readyState 变化时回调
     */
    @Override
    @JavascriptInterface
    public void onReadyStateChanged(String url, String readyState) {
        LOG.d("onReadyStateChanged", "document.readyState --> " + readyState);
        // JavaScript interface methods are called on a WebView background thread, so the dispatch
        // moves to the UI thread before it reads appView.
        runOnUiThread(() -> dispatchReadyState(url, readyState));
    }

    @Override
    public void displayError(String errorUrl, String description, String title, boolean doRetry) {
    }
    // ========================= WebView Lifecycle =========================

    /**
     * JavaScript to Java callback.
     */
    @Override
    @JavascriptInterface
    public void onReceiveJavascriptValue(final String methodName, final String jsStatement, final String newUrl) {
        LOG.d("onReceiveJavascriptValue", jsStatement + " --> " + newUrl);
    }

    @Override
    @JavascriptInterface
    public int getNotchHeight() {
        return NotchHelper.getNotchHeight(this);
    }

    @Override
    @JavascriptInterface
    public int getNetworkType() {
        int netState = NetworkUtils.getNetworkType().getValue();
        return netState;
    }

    @Override
    @JavascriptInterface
    public boolean networkIsAvailable() {
        return com.zentaFen.util.NetworkUtils.isNetworkReady(getApplicationContext());
    }

    @Override
    @JavascriptInterface
    public String getUserLocation() {
        return null;
    }

    public SmartRefreshLayout getRefreshLayout(WebView v) {
        return null;
    }

    /** 设备系统语言层面的 language + country（例如：zh-CN / en-DE / ja-JP）。 */
    @Override
    @JavascriptInterface
    public String getSystemLanguage() {
        Locale locale = LanguageUtils.getSystemLocale(this);
        // For example, a zh_CN locale gives "zh-CN"; a locale with no country gives a trailing
        // dash, such as "en-".
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    public boolean isOnTop() {
        return onTop;
    }

    public boolean isFirstResumed() {
        return resumeState == 1;
    }

    public final void drawScreenShot(ScreenShotShareData screenShotShareData) {
        ScreenshotObserver screenshotObserver = ZZCApplication.getInstance().getScreenshotObserver();
        // Does nothing unless both the share data and the application's screenshot observer are
        // present.
        if (screenShotShareData != null && screenshotObserver != null) {
            Bitmap source = screenshotObserver.composeShareImage(screenShotShareData);
            // Crops the composed image using a 15dp size converted to pixels.
            Bitmap qrcodeBmp = screenshotObserver.cropScreenshot(source, SizeUtils.dp2px(15.0F));
            // The uncropped bitmap is recycled only when cropping gave back a different instance;
            // otherwise the bitmap about to be shared would be recycled.
            if (source != null && !source.isRecycled() && source != qrcodeBmp) {
                source.recycle();
            }
            // The cropped bitmap is passed as both source and qrcodeBmp, and the original
            // screenshot goes in as merge.
            ZZCCordovaActivity.this.shareScreenShot(qrcodeBmp, qrcodeBmp, screenShotShareData.getBitmap());
        }
    }

    public final void shareScreenShot(Bitmap source, Bitmap qrcodeBmp, Bitmap merge) {
        if (source == null) return;

        // The thumbnail is scaled to a 200dp square, in pixels for this device.
        int right = SizeUtils.dp2px(200.0F);
        Bitmap rightTransPic = ImageUtils.scaleBitmapToSize(source, right, right);
        ShareInfo shareInfo = new TopbarRightMenuInfo();
        shareInfo.setBitmap(source);
        shareInfo.setThumbBitmap(rightTransPic);
        shareInfo.setShareTitle(getString(com.zentaFen.R.string.share_screenshot));

        // Any earlier share dialog is dismissed before a new handler takes its place.
        if (shareHandler != null) {
            shareHandler.dismiss();
        }
        shareHandler = new UMShareHandler();
        // When sharing finishes, the result goes to the page's SharePlugin if one is registered on
        // appView.
        shareHandler.setOnShareListener(this::notifyScreenshotShared);
        shareHandler.shareBitmap(this, shareInfo, qrcodeBmp, merge);
    }

    @SuppressLint({"JavascriptInterface", "AddJavascriptInterface"})
    public void addNativeBridge(WebView webView, Object bridgeObject) {
        LOG.d("MBrowserActivity", "addJavascriptInterface()");
        // Under this name the object becomes a global that page JavaScript can call.
        webView.addJavascriptInterface(bridgeObject, "zzcNativeBridge");
        SensorsManager.getInstance().showUpWebView(webView);
    }

    public void loadJavascript(String... jsStatements) {
        if (appView != null && appView.getView() != null) {
            JSUtils.loadJavascript((SystemWebView) appView.getView(), jsStatements);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotEvent(final ScreenShotShareData screenShotShareData) {
        Bitmap shot = screenShotShareData.getBitmap();
        // Only the activity on top responds, so activities behind it do not also open a share.
        if (!onTop || shot == null) return;

        final int screenHeight = ScreenshotObserver.getRealScreenSize(ZZCCordovaActivity.this).y;
        // Long captures are cut to the real screen height; for example, a 1080x4000 shot on a
        // 2400px-tall screen becomes 1080x2400 from the top.
        if (shot.getHeight() > screenHeight) {
            Bitmap shotCrop = ImageUtils.cropBitmap(shot, 0,0, shot.getWidth(), screenHeight, true);
            shot = shotCrop;
        }

        if (appView != null) {
            String shopPageUrl = appView.getUrl();
            // With no URL loaded, nothing is fetched and no share is shown.
            if (!TextUtils.isEmpty(shopPageUrl)) {
                final Bitmap finalShot = shot;
                // The anchor is stripped from the URL before it is used to fetch share data.
                NetServerApi.getInstance().fetchShareData(AppUrlUtils.stripAnchor(shopPageUrl), new NetResponseListener<ScreenShotShareData>() {
                    @Override
                    public void onSuccess(ScreenShotShareData response) {
                        // The locally cropped screenshot is attached to the server response before
                        // the image is composed.
                        response.setBitmap(finalShot);
                        drawScreenShotOf(ZZCCordovaActivity.this, response);
                    }

                    @Override
                    public void onError(final String code, Throwable e) {
                        // 当接口出错时，也显示分享
                        ScreenShotShareData response = new ScreenShotShareData();
                        response.setBitmap(finalShot);
                        drawScreenShotOf(ZZCCordovaActivity.this, response);
                    }
                });
            }
        }
    }


    public void destroyWebView(CordovaWebView webView, SystemWebView sysWebView) {
        if (webView != null) {
            try {
                // Destroys the Cordova view first, then detaches the system WebView from its
                // parent and clears its children; any exception is logged and not rethrown.
                webView.handleDestroy();
                if (sysWebView != null) {
                    ViewParent parent = sysWebView.getParent();
                    if (parent != null && parent instanceof ViewGroup) {
                        ((ViewGroup) parent).removeView(sysWebView);
                    }
                    sysWebView.removeAllViews();
                }
            } catch (Exception e) {
                LOG.e("CordovaActivity", "Exception", e);
            }
        }
    }

    public static void drawScreenShotOf(ZZCCordovaActivity context, ScreenShotShareData response) {
        context.drawScreenShot(response);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // After super has handled the result, it is also forwarded to the share SDK so share flows
        // started from this activity can complete.
        UmengUtils.handleShareActivityResult(this, requestCode, resultCode, intent);
    }

}
