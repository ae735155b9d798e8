/*
 * Displays a verification page in a non-cancelable dialog and relays its outcome to an
 * IActivityCallback. initViews, run from onCreate, configures the WebView, exposes a
 * SecurityJSInterface to the page and switches among loading, content and error layouts. A
 * WebViewClient records in pageLoadOk whether the main URL failed, and chooses content or error
 * when loading finishes. The close button reports a cancel, and the WebView is destroyed when the
 * window detaches.
 */
package com.zentaFen.feature.security;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.view.dialog.BaseDialog;

import java.util.Objects;
import java.util.concurrent.atomic.AtomicBoolean;

public class SecurityDialog extends BaseDialog {
    public WebView webView;
    public ImageView closeButton;

    public LinearLayout contentLayout;
    public TextView reloadButton;
    public LinearLayout errorLayout;
    public View loadingLayout;

    /**
     * Set false only when the failed request is this dialog's own url, and reset to true at each
     * page start, so every load or reload is judged afresh.
     */
    public final AtomicBoolean pageLoadOk = new AtomicBoolean(true);

    public final String url;
    public final IActivityCallback callback;

    public SecurityDialog(Context context, String url, IActivityCallback callback) {
        super(context, true);
        this.url = url;
        this.callback = callback;
    }

    private void initViews() {
        webView = findViewById(R.id.security_web_view);
        closeButton = findViewById(R.id.iv_security_close);
        contentLayout = findViewById(R.id.ll_security_content);
        errorLayout = findViewById(R.id.view_error);
        loadingLayout = findViewById(R.id.loadingLayout);
        reloadButton = findViewById(R.id.tv_security_reload);

        showLoading();

        reloadButton.setOnClickListener(this::onReloadClick);

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setAllowFileAccess(true);

        // 开启 DOM storage API 功能
        webView.getSettings().setDomStorageEnabled(true);
        //开启 database storage API 功能
        webView.getSettings().setDatabaseEnabled(true);

        // Page script calls AndroidSecurity.securityResult(json), and the result reaches the same
        // callback this dialog uses for cancel.
        webView.addJavascriptInterface(new SecurityJSInterface(callback), "AndroidSecurity");

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                if (pageLoadOk.get()) {
                    showContent();
                } else {
                    showError();
                }
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                pageLoadOk.set(true);
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);
                // Here url is the dialog's field, since this method has no such parameter, so a
                // failed image or script leaves pageLoadOk true and the page still shows as
                // content.
                if (request != null) {
                    if (request.getUrl() != null) {
                        String tmpUrl = request.getUrl().toString();
                        if (Objects.equals(url, tmpUrl)) {
                            pageLoadOk.set(false);
                        }
                    }
                }
            }
        });
        webView.loadUrl(url);
        closeButton.setOnClickListener(this::onCloseClick);
    }

    /**
     * reload fires onPageStarted, which resets pageLoadOk before onPageFinished chooses the
     * layout.
     */
    private void onReloadClick(View view) {
        showLoading();
        webView.reload();
    }

    /**
     * Cancel is reported before dismiss; SecurityManager's two handlers differ, one ignoring it
     * and one sending onError("").
     */
    private void onCloseClick(View view) {
        callback.onCancel();
        dismiss();
    }

    private void showError() {
        errorLayout.setVisibility(View.VISIBLE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.GONE);
    }

    private void showLoading() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.dialog_security, null);
    }

    public final void showContent() {
        errorLayout.setVisibility(View.GONE);
        contentLayout.setVisibility(View.VISIBLE);
        loadingLayout.setVisibility(View.GONE);
    }

    /**
     * The show* methods dereference views found in initViews, so none may run before onCreate;
     * back and outside taps are disabled so only the close button or a page result ends the
     * dialog.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    @Override
    public void onDetachedFromWindow() {
        if (webView != null) {
            webView.destroy();
            webView = null;
        }
        super.onDetachedFromWindow();
    }
}
