/*
 * Web view fragment that reads its URL, optional headers, share parameters and title from its
 * arguments bundle and hands certain custom-scheme links to other apps. The static factories fill
 * that bundle. interceptorUrl decides per link whether another app receives it or the parent
 * fragment's handling applies.
 */
package com.dralabex.supermap.base.widget;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;

import com.dralabex.map.webview.WebViewNormalFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class WebViewBaseFragment extends WebViewNormalFragment {

    /**
     * Only the first title is stored; extra titles are ignored and a missing one leaves the
     * "title" key unset.
     */
    public static WebViewBaseFragment getFlutterWebView(String url, HashMap<String, String> addHeaders, ArrayList<Map<String, String>> flutterCustomShareParam, String... title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        bundle.putSerializable("additional_header", addHeaders);
        bundle.putSerializable("flutter_custom_share_param", flutterCustomShareParam);
        if (title != null && title.length > 0) {
            bundle.putString("title", title[0]);
        }
        WebViewBaseFragment webViewBaseFragment = new WebViewBaseFragment();
        webViewBaseFragment.setArguments(bundle);
        return webViewBaseFragment;
    }

    @Deprecated
    public static WebViewBaseFragment getWebView(String url, String... title) {
        Bundle bundle = new Bundle();
        bundle.putString("url", url);
        if (title != null && title.length > 0) {
            bundle.putString("title", title[0]);
        }
        WebViewBaseFragment webViewBaseFragment = new WebViewBaseFragment();
        webViewBaseFragment.setArguments(bundle);
        return webViewBaseFragment;
    }

    @Override
    public boolean interceptorUrl(WebView view, String url) {
        // The first scheme string matches anywhere in the URL, including inside a query parameter,
        // while the second must be the prefix.
        if (url.contains("tantumap://map") || url.startsWith("alipays://")) {
            if (getContext() != null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(url));
                PackageManager packageManager = getContext().getPackageManager();
                // 通过PackageManager查询与Intent匹配的应用程序
                ComponentName componentName = intent.resolveActivity(packageManager);
                // Started only if some installed activity resolves the intent, which avoids
                // ActivityNotFoundException when no app handles the scheme.
                if (componentName != null) {
                    startActivity(intent);
                }
            }
            // True is returned even when nothing was launched or the fragment has no context, so
            // the web view never loads these links itself.
            return true;
        } else {
            // All other URLs keep the parent fragment's handling.
            return super.interceptorUrl(view, url);
        }
    }
}
