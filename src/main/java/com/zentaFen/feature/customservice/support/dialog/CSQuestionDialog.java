/*
 * Shows one knowledge-base answer, loaded through a CSQuestionViewModel shared with the hosting
 * activity. The answer's HTML is rendered in a WebView, and two feedback buttons let the user rate
 * it. newInstance stores the question id. onCreate inflates the layout and wires the views, then
 * bindViewModel registers the observers and asks the view model to load that id. Answers arrive in
 * showDetail and feedback results in onFeedbackResult. Dismissal undoes the observer registration.
 */
package com.zentaFen.feature.customservice.support.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;

import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSQuestionDetail;
import com.zentaFen.feature.customservice.support.util.PhoneCallHelper;
import com.zentaFen.feature.customservice.viewmodel.CSQuestionViewModel;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.ToastUtils;

public class CSQuestionDialog extends BaseDialog {
    /**
     * Obtained per activity, not per dialog, so its live values outlive this dialog.
     */
    public CSQuestionViewModel viewModel;

    public LinearLayout webContainer;
    public WebView webView;
    public TextView titleView;
    public TextView btn1Text;
    public FrameLayout btn1Layout;
    public TextView btn2Text;
    public FrameLayout btn2Layout;
    public TextView contentView;
    public TextView linkView;
    public ImageView closeView;

    /**
     * Kept in fields so the dismiss listener can remove exactly these two observers.
     */
    public Observer<CSQuestionDetail> detailObserver;
    private Observer<String> feedbackObserver;
    /**
     * Id passed to loadKnowledge and submitFeedback; newInstance sets it before the dialog is
     * shown.
     */
    public String questionId;

    public CSQuestionDialog(Context context) {
        super(context, true);
    }

    public static CSQuestionDialog newInstance(Context context, String questionId) {
        CSQuestionDialog dialog = new CSQuestionDialog(context);
        dialog.questionId = questionId;
        return dialog;
    }

    @Override
    public View createContentView(ViewGroup container) {
        return View.inflate(getContext(), R.layout.dialog_customservice_question, null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Width comes from getDialogWidth, and height wraps the content.
        int width = getDialogWidth();
        setContentView(createContentView(null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Views must exist before bindViewModel, because live data that already holds a value can
        // deliver it to showDetail as soon as observing starts.
        initViews();

        bindViewModel();
    }

    public void bindViewModel() {
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        viewModel = ViewModelProviders.of(activity).get(CSQuestionViewModel.class);

        // Guards against registering the observers twice if bindViewModel runs again on this
        // dialog; the load request below still repeats.
        if (detailObserver == null) {
            detailObserver = detail -> showDetail(activity, detail);
            viewModel.getDetail().observe(activity, detailObserver);
            feedbackObserver = result -> onFeedbackResult(result);
            viewModel.getFeedbackResult().observe(activity, feedbackObserver);
        }

        viewModel.loadKnowledge(questionId);
    }

    public void initViews() {
        titleView = findViewById(R.id.tv_title);
        btn1Text = findViewById(R.id.tv_btn1);
        btn2Text = findViewById(R.id.tv_btn2);
        btn1Layout = findViewById(R.id.fl_btn1);
        btn2Layout = findViewById(R.id.fl_btn2);
        contentView = findViewById(R.id.tv_content);
        linkView = findViewById(R.id.tv_link);
        closeView = findViewById(R.id.iv_close);

        webContainer = findViewById(R.id.ll_web);

        // The WebView is built in code rather than taken from the layout, and showDetail adds it
        // to webContainer.
        webView = new WebView(getContext());
        WebSettings webSettings = webView.getSettings();
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDisplayZoomControls(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // contentView scrolls its own text and stays visible until the WebView finishes loading a
        // page.
        contentView.setMovementMethod(ScrollingMovementMethod.getInstance());

        setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Removing the observers and clearing both values keeps the shared view model from
                // replaying an old answer or feedback to the next dialog.
                viewModel.getDetail().removeObserver(detailObserver);
                viewModel.getFeedbackResult().removeObserver(feedbackObserver);

                viewModel.getDetail().setValue(null);
                viewModel.getFeedbackResult().setValue(null);
            }
        });

        findViewById(R.id.fl_btn1).setOnClickListener(v -> onBtn1Click(v));
        findViewById(R.id.fl_btn2).setOnClickListener(v -> onBtn2Click(v));
        closeView.setOnClickListener(v -> onCloseClick(v));
    }

    public final void showDetail(FragmentActivity activity, CSQuestionDetail questionDetail) {

        // A null here is the reset value left by an earlier dialog's dismissal, and it is ignored.
        if (questionDetail == null) {
            return;
        }

        titleView.setText(questionDetail.title);

        // Clearing first lets a repeated detail add the same WebView again; adding a view that
        // already has a parent throws IllegalStateException.
        webContainer.removeAllViews();

        // The answer body is HTML text, not a url, so it is loaded with no base url and no history
        // url.
        webView.loadDataWithBaseURL(null, questionDetail.content, "text/html", "utf-8", null);

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                contentView.setVisibility(View.GONE);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every link tapped in the answer goes to PhoneCallHelper with no hot line.
                // Returning true stops the WebView from navigating by itself.
                PhoneCallHelper.startCall(activity, null, url);
                return true;
            }
        });

        webContainer.addView(webView);

        // The extra link appears only when both its text and its url are non-empty; otherwise it
        // is hidden.
        if (!TextUtils.isEmpty(questionDetail.btnText) && !TextUtils.isEmpty(questionDetail.url)) {
            linkView.setText(questionDetail.btnText);
            linkView.setVisibility(View.VISIBLE);
            linkView.setOnClickListener(v -> {
                AppUrlUtils.openUrlIfValid(ActivityUtils.getFragmentActivity(v.getContext()), questionDetail.url, false);
            });
        } else {
            linkView.setVisibility(View.GONE);
        }
    }

    public final void onCloseClick(View v) {
        dismiss();
    }

    private void onBtn1Click(View v) {
        // The tapped button stays disabled; onFeedbackResult re-enables only the other one.
        v.setEnabled(false);

        // The strings "1" and "2" are the feedback values, and onFeedbackResult matches on the
        // same strings.
        viewModel.submitFeedback(questionId, "1");
    }

    private void onBtn2Click(View v) {
        v.setEnabled(false);

        viewModel.submitFeedback(questionId, "2");
    }

    public final void onFeedbackResult(String value) {
        // A null value, as left by the dismiss reset, shows no toast.
        if (value != null) {
            ToastUtils.showShortRes(R.string.customservice_question_feedback_tips);
            // For result 1, the first label is marked selected and the second button enabled, so
            // the user can switch choice; result 2 mirrors this.
            if ("1".equals(value)) {
                btn1Text.setSelected(true);
                btn2Text.setSelected(false);
                btn2Layout.setEnabled(true);
            } else if ("2".equals(value)) {
                btn2Text.setSelected(true);
                btn1Text.setSelected(false);
                btn1Layout.setEnabled(true);
            }
        }
    }
}
