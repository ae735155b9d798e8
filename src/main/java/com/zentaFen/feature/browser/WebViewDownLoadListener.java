package com.zentaFen.feature.browser;

import android.content.Context;
import android.webkit.DownloadListener;

import org.apache.cordova.util.AppUrlUtils;

/**
 * A download that a page starts is handed to another app (a browser or download manager).
 */
public class WebViewDownLoadListener implements DownloadListener {
    private final Context context;

    public WebViewDownLoadListener(Context context) {
        this.context = context;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        AppUrlUtils.loadUrlByExternalApp(context, url);
    }
}
