package org.apache.cordova.browser.ui;

import android.net.Uri;
import android.text.TextUtils;

/**
 * What a page's URL asks of its screen: a page whose URL carries refreshOnResume=1 (or true) is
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
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            if (!uri.isHierarchical()) {
                return false;
            }
            String value = uri.getQueryParameter("refreshOnResume");
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        } catch (RuntimeException e) {
            return false;
        }
    }

    public String getUrl() {
        return url;
    }

    public boolean shouldRefreshOnResume() {
        return refreshOnResume;
    }
}
