package com.zentaFen.feature.link;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.URLUtil;

import androidx.appcompat.app.AppCompatActivity;

import com.calneno.common.util.SPUtils;
import com.zentaFen.util.AppUrlUtils;

import org.apache.cordova.engine.SystemWebView;

/**
 * Entry of outside links (zentafen://native.to/..., app links, shortcuts): hands the link to
 * {@link AppUrlUtils#handleIncomingUri} and closes. A link that must wait for a web page to come
 * back to the front is kept under "link_url" and opened by {@link #dispatchSavedLink}. An
 * AppCompatActivity, as the router starts some screens from the calling FragmentActivity.
 */
public class LinkActivity extends AppCompatActivity {

    public static final String EXTRA_URL = "url";
    public static final String EXTRA_FROM = "from";
    public static final String KEY_SAVED_LINK = "link_url";

    /** A link to open through this screen; from names where it came from (e.g. a shortcut). */
    public static Intent createIntent(Context context, String url, String from) {
        Intent intent = new Intent(context, LinkActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.putExtra(EXTRA_URL, url);
        intent.putExtra(EXTRA_FROM, from);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        if (uri == null) {
            String url = getIntent().getStringExtra(EXTRA_URL);
            if (!TextUtils.isEmpty(url)) uri = Uri.parse(url);
        }
        AppUrlUtils.handleIncomingUri(this, uri);
        finish();
    }

    /**
     * Opens the kept link, if any, once: a web link meant for the page itself loads in webView,
     * any other link is routed.
     */
    public static void dispatchSavedLink(Activity activity, SystemWebView webView) {
        String url = SPUtils.getString(KEY_SAVED_LINK, null);
        if (TextUtils.isEmpty(url)) return;
        clearSavedLink();
        if (webView != null && URLUtil.isNetworkUrl(url)
                && (AppUrlUtils.shouldOnSelfPage(url) || AppUrlUtils.shouldOnWholeSelfPage(url))) {
            webView.loadUrl(url);
        } else {
            AppUrlUtils.routeAndOpen(activity, url);
        }
    }

    public static void clearSavedLink() {
        SPUtils.remove(KEY_SAVED_LINK);
    }
}
