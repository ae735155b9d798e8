/*
 * Cordova actions that turn pull-to-refresh on or off, or end a refresh, for the layout around
 * this web view. The layout is looked up on the UI thread on each call, from the hosting activity
 * keyed by this web view or else from the visible web view controller; if none is found the action
 * does nothing but still reports success. On a pull, the refresh goes to a registered JS listener,
 * else to the script passed with the add call, else to a page reload, and the spinner is stopped
 * right after.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;
import android.webkit.WebView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentaFen.common.base.ZZCCordovaActivity;
import com.zentaFen.feature.browser.BrowserActivity;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.browser.controller.BaseWebViewController;
import org.apache.cordova.browser.controller.LCEWebViewController;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.apache.cordova.util.JSUtils;
import org.json.JSONException;

public class PullToRefreshPlugin extends BasePlugin {

    /**
     * Returns null when neither the hosting activity nor the controller yields a layout; every
     * caller checks for that.
     */
    private SmartRefreshLayout getRefreshLayout() {
        SmartRefreshLayout refreshLayout = null;
        if (cordova.getActivity() instanceof ZZCCordovaActivity) {
            refreshLayout = ((ZZCCordovaActivity) cordova.getActivity()).getRefreshLayout((WebView) webView.getView());
        } else {
            LCEWebViewController visibleWebViewController = getWebViewController();
            if (visibleWebViewController instanceof BaseWebViewController) {
                refreshLayout = ((BaseWebViewController) visibleWebViewController).getRefreshLayout();
            }
        }
        return refreshLayout;
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "base_addPullToRefresh")) {
            // Optional script run on each pull when no listener is registered.
            String handleJS = args.optString(0);

            cordova.getActivity().runOnUiThread(() -> {
                SmartRefreshLayout refreshLayout = getRefreshLayout();
                if (refreshLayout != null) {
                    refreshLayout.setOnRefreshListener(layout -> {
                        // Precedence is registered listener, then handleJS, then a reload.
                        if (callbackContext.hasListener()){
                            listener(action, null);
                        } else if (!TextUtils.isEmpty(handleJS)) {
                            JSUtils.loadJavascript((WebView) webView.getView(), handleJS);
                        } else {
                            // 主页的话就刷新当前可视页
                            if (cordova.getActivity() instanceof BrowserActivity) {
                                ((BrowserActivity)cordova.getActivity()).onReload(webView.getView());
                            } else {
                                LCEWebViewController webViewController = getWebViewController();
                                if (webViewController != null) {
                                    webViewController.reload();
                                } else {
                                    ((WebView)webView.getView()).reload();
                                }
                            }
                        }
                        // The refresh is ended as soon as work is dispatched, without waiting for
                        // the listener, the script or the reload.
                        layout.finishRefresh();
                    });
                    // The gesture is enabled only after the listener is in place.
                    refreshLayout.setEnabled(true);
                }
            });

            // Success is sent before the UI-thread task has run, so it does not confirm that a
            // layout was found; hasListener is passed along with it.
            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        } else if (TextUtils.equals(action, "base_removePullToRefresh")) {
            cordova.getActivity().runOnUiThread(() -> {
                SmartRefreshLayout refreshLayout = getRefreshLayout();
                if (refreshLayout != null) {
                    refreshLayout.finishRefresh();
                    // A refresh in progress is ended before the gesture is disabled.
                    refreshLayout.setEnabled(false);
                }
            });

            success(action, PluginResponse.success().toString());
            return true;
        } else if (TextUtils.equals(action, "base_finishPullToRefresh")) {
            cordova.getActivity().runOnUiThread(() -> {
                SmartRefreshLayout refreshLayout = getRefreshLayout();
                if (refreshLayout != null) refreshLayout.finishRefresh();
            });

            success(action, PluginResponse.success().toString());
            return true;
        }
        // Any other action goes to BasePlugin.
        return super.execute(action, args, callbackContext);
    }
}
