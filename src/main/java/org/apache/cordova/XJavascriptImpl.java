/*
 * Extends the base bridge with native functions that JavaScript in the web view can call through
 * @JavascriptInterface. The WebView invokes these on its own background thread. Methods that touch
 * views or dialogs therefore post their work to the activity's UI thread with runOnUiThread.
 * Read-only queries such as network state, notch height and locale return their values directly.
 * Title updates are routed by the type of the hosting activity or controller view.
 */
package org.apache.cordova;

import android.app.Activity;
import android.text.Html;
import android.webkit.JavascriptInterface;

import androidx.annotation.NonNull;

import com.zentaFen.feature.browser.BrowserActivity;
import com.zentaFen.feature.browser.BrowserJavascriptInterface;
import com.zentaFen.model.Account;
import com.zentaFen.view.dialog.AlertDialog;
import com.calneno.common.notch.NotchHelper;
import com.calneno.common.util.LanguageUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.image.ImageUtils;

import java.util.Locale;

import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.browser.ui.AppCordovaActivity;
import org.apache.cordova.browser.ui.AppCordovaFragment;
import org.apache.cordova.browser.ui.IControllerView;

/**
 * Native methods exposed to JavaScript running in the web view.
 */
public class XJavascriptImpl extends JavascriptImpl implements BrowserJavascriptInterface {
    /**
     * The controller supplies the activity and web view used by the methods below.
     */
    public XJavascriptImpl(@NonNull WebViewController webViewController) {
        super(webViewController);
    }

    @Override
    @JavascriptInterface
    public void showMessageDialog(String titleStr, String message) {
        // The dialog is built on the UI thread. The message is parsed as HTML, so markup sent by
        // the page renders as formatted text.
        mWebViewController.getActivity().runOnUiThread(() -> {
            AlertDialog alertDialog = new AlertDialog(mWebViewController.getActivity());
            alertDialog.setTitle(titleStr);
            alertDialog.setMessage(Html.fromHtml(message));
            alertDialog.setPositiveButton(Utils.getApp().getString(com.zentaFen.R.string.btn_known), view -> alertDialog.dismiss());
            alertDialog.show();
        });
    }

    @JavascriptInterface
    public boolean networkIsAvailable() {
        return NetworkUtils.isNetworkAvailable();
    }

    @JavascriptInterface
    public int getNetworkType() {
        // Returns the integer value of the network-type enum rather than its name, so JavaScript
        // receives a number.
        return NetworkUtils.getNetworkType().getValue();
    }

    @JavascriptInterface
    public int getNotchHeight() {
        // Returns the raw notch height in pixels from the activity, unlike the dp value sent to
        // Flutter pages.
        return NotchHelper.getNotchHeight(mWebViewController.getActivity());
    }

    @Override
    @JavascriptInterface
    public void saveOrderPicture() {
        // The snapshot and the toast both run on the UI thread. The toast text depends on whether
        // saving the web view image succeeded.
        mWebViewController.getActivity().runOnUiThread(() -> {
            boolean isSuccess = ImageUtils.saveWebViewSnapshot(mWebViewController.getWebView(), "易行提车单");
            ToastUtils.showLong(isSuccess ? "提车单已保存到系统图库" : "保存提车单失败, 请重试");
        });
    }

    @JavascriptInterface
    public String getSystemLanguage() {
        Locale locale = LanguageUtils.getLocale(Utils.getApp());
        // Joins the language and country codes, so a Chinese-China locale gives "zh-CN". A locale
        // with an empty country yields "zh-" with a trailing dash.
        return locale.getLanguage() + "-" + locale.getCountry();
    }

    @JavascriptInterface
    public String getUserLocation() {
        return null;
    }

    @Override
    @JavascriptInterface
    public void setMBrowserTitle(String title) {
        Activity mActivity = mWebViewController.getActivity();
        // A BrowserActivity takes the title directly on the calling thread. The next two cases
        // post to the UI thread. Any other host ignores the title.
        if (mActivity instanceof BrowserActivity) {
            ((BrowserActivity) mActivity).onReceivedTitle(title);
            return;
        }
        // The controller view is checked only when the activity is not a BrowserActivity.
        IControllerView controllerView = mWebViewController.getControllerView();
        if (controllerView instanceof AppCordovaActivity) {
            mWebViewController.getActivity().runOnUiThread(() -> {
                ((AppCordovaActivity) controllerView).onReceivedTitle(mWebViewController.getWebView(), title);
            });
            return;
        }
        if (controllerView instanceof AppCordovaFragment) {
            mWebViewController.getActivity().runOnUiThread(() -> {
                ((AppCordovaFragment) controllerView).onReceivedTitle(mWebViewController.getWebView(), title);
            });
        }
    }

    @Override
    @JavascriptInterface
    public void LogOff() {
        // Shows the logout tip first, then logs the account out with the current activity and a
        // true flag.
        ToastUtils.showShortRes(com.zentaFen.R.string.logout_tip);
        // 登出账号
        Account.logout(mWebViewController.getActivity(), true);
    }
}
