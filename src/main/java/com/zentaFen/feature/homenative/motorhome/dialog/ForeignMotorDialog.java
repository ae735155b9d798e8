/*
 * Full-width dialog that renders an HTML string in a WebView and offers two buttons; back presses
 * and outside touches do not close it. The uri field is loaded as text/html data rather than
 * fetched as a URL, and show does nothing when uri is empty. onCreate inflates the layout, wires
 * both buttons to onClick, and builds a fresh WebView inside the ll_web container. dismiss tears
 * that WebView down and clears uri, so a dismissed instance will not show again. Each button
 * dismisses the dialog first and then notifies the listener.
 */
package com.zentaFen.feature.homenative.motorhome.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.zentaFen.R;
import com.zentaFen.view.dialog.BaseDialog;

public class ForeignMotorDialog extends BaseDialog implements View.OnClickListener {

    public WebView webView;
    public LinearLayout webContainer;

    /**
     * Holds the HTML markup rendered by loadDataWithBaseURL; dismiss sets it to null.
     */
    public String uri;

    public interface OnClickListener {
        void onConfirm();
        void onCancel();
    }

    public OnClickListener clickListener;

    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public ForeignMotorDialog(Context context, String uri) {
        super(context, R.style.ZDialog_FullScreen_NonFloating);
        this.uri = uri;

        // Sets a transparent window background. With both cancel flags off, only the two buttons,
        // or a direct dismiss call, close the dialog.
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setCanceledOnTouchOutside(false);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCancelable(false);
    }

    @Override
    public int getDialogWidth() {
        // Full screen width in pixels, used as the content width in onCreate.
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        return metrics.widthPixels;
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_foreign_motor, null);
    }

    @Override
    public void dismiss() {
        super.dismiss();

        // There is nothing to release if onCreate never ran or an earlier dismiss already cleared
        // the view.
        if (webView == null) {
            return;
        }

        // A failure during teardown is printed, and the finally block still nulls both references.
        try {
            webView.destroy();
            webContainer.removeView(webView);
            webView.removeAllViews();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            webView = null;
            uri = null;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // fl_btn1 triggers onCancel and fl_btn2 triggers onConfirm. The dialog closes before
            // the callback runs, and the listener may be null.
            case R.id.fl_btn1:
                dismiss();
                if (clickListener != null) {
                    clickListener.onCancel();
                }
                break;
            case R.id.fl_btn2:
                dismiss();
                if (clickListener != null) {
                    clickListener.onConfirm();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        int screenWidth = getDialogWidth();
        setContentView(createContentView(null), new ViewGroup.LayoutParams(screenWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        webContainer = findViewById(R.id.ll_web);

        findViewById(R.id.fl_btn1).setOnClickListener(this);
        findViewById(R.id.fl_btn2).setOnClickListener(this);

        // Created with the application context rather than the dialog's own context.
        webView = new WebView(getContext().getApplicationContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(linearParams);
        // With a null base URL and the text/html mime type, the string is rendered as markup.
        webView.loadDataWithBaseURL(null, uri, "text/html", "utf-8", null);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning true stops the WebView from navigating when a link in the content is
                // followed.
                return true;
            }
        });

        // Clears the container before adding, so it holds only this WebView.
        webContainer.removeAllViews();
        webContainer.addView(webView);
    }

    @Override
    public void show() {
        // Null or empty content, including content cleared by dismiss, skips showing.
        if (TextUtils.isEmpty(uri)) {
            return;
        }

        super.show();
    }
}
