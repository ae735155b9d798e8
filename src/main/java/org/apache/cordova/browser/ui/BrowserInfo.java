package org.apache.cordova.browser.ui;

import android.text.TextUtils;

import org.apache.cordova.util.AppUrlUtils;

/**
 * What a page's URL asks of its screen: a page whose ZZCAppArg carries pageappearrefresh is
 * reloaded each time it is shown again.
 */
public class BrowserInfo {
    private final String url;
    private final boolean refreshOnResume;

    public BrowserInfo(String url) {
        this.url = url;
        this.refreshOnResume = readRefreshOnResume(url);
    }

    private static boolean readRefreshOnResume(String url) {
        return !TextUtils.isEmpty(url) && AppUrlUtils.shouldRefreshOnResume(url);
    }

    public String getUrl() {
        return url;
    }

    public boolean shouldRefreshOnResume() {
        return refreshOnResume;
    }
}
