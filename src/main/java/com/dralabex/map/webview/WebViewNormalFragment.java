package com.dralabex.map.webview;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.dralabex.module.common.network.UrlConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * A page of the map module showing a web address: arguments "url", "title" and
 * "additional_header" (a HashMap of request headers).
 */
public class WebViewNormalFragment extends Fragment {
    protected WebView webView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        webView = new WebView(requireContext());
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        if (UrlConstants.Config.webUserAgent != null) {
            settings.setUserAgentString(UrlConstants.Config.webUserAgent);
        }
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return interceptorUrl(view, request.getUrl().toString());
            }
        });
        return webView;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments();
        String url = args != null ? args.getString("url") : null;
        if (url == null) {
            return;
        }
        Map<String, String> headers = args.getSerializable("additional_header") instanceof HashMap
                ? (HashMap<String, String>) args.getSerializable("additional_header") : new HashMap<>();
        webView.loadUrl(url, headers);
    }

    /**
     * Whether the page handles the address itself instead of the web view: http(s) loads in the
     * view; any other scheme is handed to the app that opens it.
     */
    public boolean interceptorUrl(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return false;
        }
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException ignored) {
        }
        return true;
    }

    @Override
    public void onDestroyView() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDestroyView();
    }
}
