/*
 * Hosts a Cordova web page and adds app services around it: screenshot sharing, a progress dialog,
 * network checks, file choosers, analytics and a shared URL load queue. On a screenshot event it
 * trims the capture to the screen height, fetches share data for the page URL and builds a
 * composed, cropped image for the share sheet. EventBus subscriptions take effect only when a
 * subclass returns true from shouldRegisterEventBus, which drives both registration before the
 * content view is set and unregistration in onDestroy. Page finish, load error and page resume
 * each advance the global WebViewLoaderQueue.
 */
package org.apache.cordova.browser.ui;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.net.Uri;
import android.text.TextUtils;
import android.view.ViewStub;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import com.common.lib.umeng.UmengUtils;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.link.LinkActivity;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.feature.share.ShareInfo;
import com.zentaFen.feature.share.UMShareHandler;
import com.zentaFen.feature.topbar.TopbarRightMenuInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener;
import com.zentaFen.tool.analytics.PageAnalyticsManager;
import com.zentaFen.tool.image.ScreenshotObserver;
import com.zentaFen.util.JSUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.calneno.common.tool.KeyboardHelper;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.image.ImageUtils;

import org.apache.cordova.browser.client.ZZCWebClientCallback;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.tool.WebViewLoaderQueue;
import org.apache.cordova.util.AppUrlUtils;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public abstract class BaseAppWebActivity<C extends BaseWebViewController> extends AppCordovaActivity<C> {
    protected UMShareHandler mShareHandler;
    private KeyboardHelper mKeyboardHelper;
    protected ZZCProgressDialog mProgressDialog;
    protected boolean shouldLoadAgain;
    private ZZCWebClientCallback mCallback;

    /**
     * Static entry used by the anonymous network listener in onScreenShotEvent to reach the
     * private drawing step on the given activity.
     */
    public static void drawScreenShotFor(final BaseAppWebActivity baseAppWebActivity,
                                         final ScreenShotShareData composeShareData) {
        baseAppWebActivity.drawScreenShot(composeShareData);
    }

    /**
     * Does nothing when the data or the application's screenshot observer is missing. The composed
     * image is cropped by 15dp; the uncropped composed bitmap is recycled only when cropping
     * returned a different object, so a crop that hands back the same instance keeps a live
     * bitmap. The cropped image goes out as both compose and share bitmap, and the screen-sized
     * capture as the small bitmap.
     */
    private void drawScreenShot(ScreenShotShareData composeShareData) {
        ZZCApplication zzcApplication = ZZCApplication.getInstance();
        ScreenshotObserver observer = zzcApplication.getScreenshotObserver();
        if (composeShareData == null || observer == null) return;
        Bitmap bitmap = observer.composeShareImage(composeShareData);
        Bitmap cropBitmap = observer.cropScreenshot(bitmap, SizeUtils.dp2px(15));
        if (bitmap != null && !bitmap.isRecycled() && bitmap != cropBitmap) bitmap.recycle();
        Bitmap compressBitmap = composeShareData.getBitmap();
        shareScreenShot(cropBitmap, cropBitmap, compressBitmap);
    }

    /**
     * Created lazily on first file chooser use; the cast requires the controller to be a
     * WebViewController.
     */
    private ZZCWebClientCallback getZZCWebClientCallback() {
        if (mCallback == null) {
            mCallback = new ZZCWebClientCallback((WebViewController) mCordovaController);
        }
        return mCallback;
    }

    /**
     * The thumbnail is scaled to a 200dp square, for example 600px on a 3x density screen. Any
     * earlier share handler is dismissed first so only one share UI is open from this activity.
     */
    private void shareScreenShot(Bitmap composeBitmap, Bitmap shareBitmap, Bitmap smallBitmap) {
        if (composeBitmap == null) return;
        int thumbWidth = SizeUtils.dp2px(200);
        Bitmap thumbBitmap = ImageUtils.scaleBitmapToSize(composeBitmap, thumbWidth, thumbWidth);
        ShareInfo info = new TopbarRightMenuInfo();
        info.setBitmap(composeBitmap);
        info.setThumbBitmap(thumbBitmap);
        info.setImageFilePath(getString(R.string.share_screenshot));
        if (mShareHandler != null) mShareHandler.dismiss();
        mShareHandler = new UMShareHandler();
        mShareHandler.shareBitmap(this, info, shareBitmap, smallBitmap);
    }

    /**
     * 检查是否有网络。没有网络时提示用户
     *
     * @return 是否有网络。false表示没有网络。
     */
    public boolean checkNetwork() {
        if (!NetworkUtils.isConnected()) {
            ToastUtils.showShortRes(R.string.network_no_connected);
            return false;
        }
        return true;
    }

    public ZZCProgressDialog createProgressDialog() {
        return new ZZCProgressDialog(this);
    }

    /**
     * Skips dismissal when the dialog is not showing or the activity is no longer alive.
     */
    public void hideProgressDialog() {
        if (isProgressDialogShowing() && ActivityUtils.isActivityAlive(this)) {
            mProgressDialog.dismiss();
        }
    }

    public boolean isLogined() {
        ZZCApplication zzcApplication = ZZCApplication.getInstance();
        return zzcApplication.getAccount().isLogined();
    }

    public boolean isProgressDialogShowing() {
        return mProgressDialog != null && mProgressDialog.isShowing();
    }

    public void jsTrigger(String eventName, String data) {
        if (mCordovaController != null) {
            JSUtils.triggerJsEvent(((BaseWebViewController) mCordovaController).getWebView(), eventName, data);
        }
    }

    /**
     * When the loader does not exist yet, the request is kept in shouldLoadAgain instead of being
     * lost; a successful hand-off clears the flag.
     */
    public void load(boolean ignoreOpenExplicit) {
        if (mWebViewLoader != null) {
            shouldLoadAgain = false;
            mWebViewLoader.load(ignoreOpenExplicit);
        } else {
            shouldLoadAgain = true;
        }
    }

    /**
     * Same flag handling as load, but goes through the loader's loadMust path.
     */
    public void loadMust(boolean ignoreOpenExplicit) {
        if (mWebViewLoader != null) {
            shouldLoadAgain = false;
            mWebViewLoader.loadMust(ignoreOpenExplicit);
        } else {
            shouldLoadAgain = true;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Lets the share utility consume results from share activities it launched.
        UmengUtils.handleShareActivityResult(this, requestCode, resultCode, intent);
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        // A development marker view is inflated from its stub only outside the online environment.
        if (!NetConfig.isOnlineEnv()) {
            ViewStub vsFlag = (ViewStub) findViewById(R.id.vs_view_flag_dev);
            if (vsFlag != null) vsFlag.inflate();
        }
    }

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        // Edge-to-edge must be applied before the content view exists; subclasses opt out through
        // shouldEnableEdgeToEdge.
        if (shouldEnableEdgeToEdge()) {
            SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        }
        // Must use the same shouldRegisterEventBus answer as onDestroy, or the activity stays
        // registered or is unregistered without having registered.
        if (shouldRegisterEventBus()) EventBus.getDefault().register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBrowserReloadEvent(BrowserReloadEvent event) {
        // Reload events are addressed to one activity by its hashCode; events for other instances
        // are ignored. A reload request wins over a JavaScript request when both are set.
        if (event.hash != hashCode() || mCordovaController == null) return;
        if (event.shouldReloadPage()) {
            ((BaseWebViewController) mCordovaController).reload();
        } else if (event.shouldLoadJs()) {
            org.apache.cordova.util.JSUtils.loadJavascript(((BaseWebViewController) mCordovaController).getWebView(),
                    event.js);
        }
    }

    @Override
    public void onDestroy() {
        // Unregistered first so no event is delivered to a destroyed activity.
        if (shouldRegisterEventBus()) EventBus.getDefault().unregister(this);
        if (mShareHandler != null) mShareHandler.dismiss();
        super.onDestroy();
        UmengUtils.releaseShare(this);

        hideProgressDialog();
        if (mProgressDialog != null) {
            // Drops the dialog reference so a later showProgressDialog builds a new one.
            mProgressDialog = null;
        }
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        // Advances the shared URL queue once this page has finished loading.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    public void onPageResume(boolean isActivityResume) {
        super.onPageResume(isActivityResume);
        // Only page-level resumes continue; an activity resume returns here without dispatching
        // saved links or advancing the queue.
        if (isActivityResume) return;
        if (mCordovaController != null) {
            XSystemWebView webView = ((BaseWebViewController) mCordovaController).getWebView();
            if (webView != null) {
                LinkActivity.dispatchSavedLink(this, webView);
                onVisibilityChanged(true);
            }
        }
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mKeyboardHelper != null) mKeyboardHelper.stopListening();
        PageAnalyticsManager.getInstance().onPause(this);
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        // A failed load also advances the queue, so one broken URL does not hold back the ones
        // after it.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
    }

    @Override
    public void onResume() {
        super.onResume();
        PageAnalyticsManager.getInstance().onResume(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onScreenShotEvent(final ScreenShotShareData composeShareData) {
        if (mCordovaController == null) return;
        WebView webView = ((BaseWebViewController) mCordovaController).getWebView();
        if (webView == null) return;
        String url = webView.getUrl();
        if (TextUtils.isEmpty(url)) return;
        Bitmap bitmap = composeShareData.getBitmap();
        // Screenshots are processed only while this activity is resumed and a captured bitmap is
        // present.
        if (!isResumed || bitmap == null) return;

        Bitmap compressBitmap;
        Point p = ScreenshotObserver.getRealScreenSize(this);
        // Captures taller than the real screen keep only the top screen-height part; for example a
        // 1080x4000 capture on a 1080x2340 screen becomes its top 1080x2340 pixels.
        if (bitmap.getHeight() > p.y) {
            compressBitmap = ImageUtils.cropBitmap(bitmap, 0, 0, bitmap.getWidth(), p.y, true);
        } else {
            compressBitmap = bitmap;
        }

        NetServerApi serverApi = NetServerApi.getInstance();

        final Bitmap finalCompressBitmap = compressBitmap;
        // Share data is requested for the URL with its anchor stripped.
        serverApi.fetchShareData(AppUrlUtils.stripAnchor(url), new NetResponseListener<ScreenShotShareData>() {

            @Override
            public void onError(String msg, Throwable e) {
                // On a fetch error, an empty share data object still carries the capture, so the
                // screenshot is shared without server data.
                ScreenShotShareData data = new ScreenShotShareData();
                data.setBitmap(finalCompressBitmap);
                drawScreenShotFor(BaseAppWebActivity.this, data);
            }

            @Override
            public void onSuccess(ScreenShotShareData data) {
                data.setBitmap(finalCompressBitmap);
                drawScreenShotFor(BaseAppWebActivity.this, data);
            }
        });
    }


    @Override
    @TargetApi(21)
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback) {
        return getZZCWebClientCallback().onShowFileChooser(webView, filePathCallback);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Reports a visibility change to the controller whenever the activity stops.
        onVisibilityChanged(false);
    }

    /**
     * The flag is not read; the application's current appState string is passed to the String
     * overload instead.
     */
    public void onVisibilityChanged(boolean isShow) {
        onVisibilityChanged(ZZCApplication.getInstance().appState);
    }

    @Override
    public boolean openFileChooser(ValueCallback<Uri> filePathCallback, String acceptType, String capture) {
        return getZZCWebClientCallback().openFileChooser(filePathCallback, acceptType, capture);
    }

    public boolean shouldEnableEdgeToEdge() {
        return true;
    }

    /**
     * Default false, so the Subscribe methods above receive nothing unless a subclass overrides
     * this.
     */
    public boolean shouldRegisterEventBus() {
        return false;
    }

    public void showProgressDialog(String text) {
        if (mProgressDialog == null) {
            mProgressDialog = createProgressDialog();
        }
        // The message is updated even when the dialog is already visible; show is called only when
        // it is hidden and the activity is alive.
        mProgressDialog.setMessage(text);
        if (!isProgressDialogShowing()) {
            if (ActivityUtils.isActivityAlive(this)) mProgressDialog.show();
        }
    }

    /**
     * Ignored until a controller exists.
     */
    public void onVisibilityChanged(String visibility) {
        if (mCordovaController == null) return;
        ((BaseWebViewController) mCordovaController).onVisibilityChanged(visibility);
    }

}
