package org.apache.cordova.tool;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

/**
 * WeChat pay from a web page: the page goes to WeChat's checkout page, which opens the WeChat
 * app (weixin://wap/pay) and then returns to the page's redirect_url.
 */
public class WXH5PayHandler {
    private static final String PAY_HOST = "wx.tenpay.com";
    private static final String PAY_PATH = "/cgi-bin/mmpayweb-bin/checkmweb";
    private static final String LAUNCH_PREFIX = "weixin://wap/pay";

    private String redirectUrl;

    /** True for WeChat's checkout page. */
    public static boolean isWXH5Pay(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        Uri uri = Uri.parse(url);
        return PAY_HOST.equalsIgnoreCase(uri.getHost()) && uri.getPath() != null && uri.getPath().startsWith(PAY_PATH);
    }

    /** Remembers where the checkout returns to; false lets the web view load the checkout page. */
    public boolean pay(String url) {
        Uri uri = Uri.parse(url);
        redirectUrl = uri.isHierarchical() ? uri.getQueryParameter("redirect_url") : null;
        return false;
    }

    public boolean isRedirectUrl(String url) {
        return !TextUtils.isEmpty(redirectUrl) && !TextUtils.isEmpty(url) && url.startsWith(redirectUrl);
    }

    /** False lets the web view load the page the checkout returned to. */
    public boolean redirect() {
        return false;
    }

    public boolean isWXLaunchUrl(String url) {
        return url != null && url.startsWith(LAUNCH_PREFIX);
    }

    /** Opens the WeChat app; false when it is not installed. */
    public boolean launchWX(WebView view, String url) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            view.getContext().startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            return false;
        }
    }
}
