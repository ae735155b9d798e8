/*
 * Shows a modal consent dialog whose clause text turns each 《…》 title into a tappable link and, in
 * forced mode, also bolds key phrases. The caller builds it with an activity and a forceExit flag,
 * and may call setClauseInfo and setAgreementListener before it is shown. onCreate reads those
 * fields to choose the button texts, the template and the styling. Accepting stores a flag through
 * SPUtils that isAgreed reads back. Refusing in forced mode reports the refusal, dismisses the
 * dialog and ends the process.
 */
package com.zentaFen.feature.home.launch;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Process;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.zentaFen.R;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.UmengUtils;
import com.zentaFen.view.dialog.BaseDialog;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.SpanUtils;
import com.calneno.common.util.Utils;

import java.util.Locale;

public class HomeAgreementDialog extends BaseDialog {
    /**
     * These three links are attached in this fixed order to the first three 《》 titles found in the
     * template, so every template must list its titles in the same order.
     */
    public static final String USER_AGREEMENT_URL = "https://docs.example/page/article?n=common.clause.user_agreement";
    public static final String RENTAL_RULES_URL = "https://docs.example/page/article?n=common.clause.rental_rules";
    public static final String PRIVACY_URL = "https://docs.example/page/article?n=common.clause.privacy";

    public final Activity activity;

    /**
     * When true, the dialog uses different button texts and a language-specific template, bolds
     * key phrases, reports the grant result on refusal and ends the process after refusing.
     */
    public final boolean forceExit;
    public String productName;
    public String productLink;
    /**
     * Only compared with 2, which selects the bind wording for the accept button in non-forced
     * mode; any other value, including the default 0, gives the login wording.
     */
    public int loginType;
    public AgreementOnClickListener agreementListener;

    /**
     * The dialog cannot be closed by back press or outside touch, so only the two buttons close
     * it.
     */
    public HomeAgreementDialog(Activity activity, boolean forceExit) {
        super(activity);
        this.activity = activity;
        this.forceExit = forceExit;

        setCancelable(false);
        setCanceledOnTouchOutside(false);
    }

    /**
     * Returns false when the key was never written; only onYesClick writes it in this class, and
     * only ever as true.
     */
    public static boolean isAgreed() {
        return SPUtils.getBoolean("key_agreement_check", false);
    }

    /**
     * The steps run in a fixed order: report (forced mode only), notify the listener, dismiss,
     * then exit, so the listener still runs before the process is killed.
     */
    private void onNoClick(View v) {
        if (forceExit) {
            UmengUtils.submitPolicyGrantResult(false);
        }
        if (agreementListener != null)
            agreementListener.onRefuse();
        dismiss();
        if (forceExit) {
            exitApp();
        }
    }

    private void onYesClick(View v) {
        // The flag is stored before the listener runs, so a listener that calls isAgreed already
        // sees true.
        SPUtils.putBoolean("key_agreement_check", true);
        if (agreementListener != null)
            agreementListener.onAgree();
        dismiss();
    }

    private void exitApp() {
        // The activity is finished and the process killed only while the activity is still alive;
        // otherwise exitApp does nothing and the app keeps running.
        if (ActivityUtils.isActivityAlive(activity)) {
            activity.finish();
            //杀死进程
            Process.killProcess(Process.myPid());
        }
    }

    @Override
    public int getDialogWidth() {
        return SizeUtils.dp2px(300);
    }

    @Override
    public View createContentView(ViewGroup parent) {
        return View.inflate(getContext(), R.layout.dialog_home_agreement, null);
    }

    public void setAgreementListener(AgreementOnClickListener listener) {
        this.agreementListener = listener;
    }

    public void setClauseInfo(String productName, String productLink, int loginType) {
        this.productName = productName;
        this.productLink = productLink;
        this.loginType = loginType;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fields set by setClauseInfo are read only here, so they must be set before the
        // dialog is first shown.
        int dialogWidth = getDialogWidth();
        setContentView(createContentView(null), new ViewGroup.LayoutParams(dialogWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

        TextView noTv = findViewById(R.id.noTv);
        TextView yesTv = findViewById(R.id.yesTv);
        noTv.setOnClickListener(this::onNoClick);
        yesTv.setOnClickListener(this::onYesClick);

        boolean cnFlag = LanguageUtils.isSimplifiedChinese();
        TextView contentTv = findViewById(R.id.contentTv);

        String template;
        if (forceExit) {
            yesTv.setText(activity.getString(R.string.agreement_yes));
            noTv.setText(activity.getString(R.string.agreement_no_exit));
            // cnFlag picks the simplified template; every other language gets the traditional one,
            // which also decides which bold words are searched for below.
            template = activity.getString(cnFlag ? R.string.agreement_lang_cn : R.string.agreement_lang_hk_tw);
        } else {
            yesTv.setText(activity.getString(loginType == 2 ? R.string.agreement_yes_bind : R.string.agreement_yes_login));
            noTv.setText(activity.getString(R.string.agreement_no));

            // With no product name, the connector "以及" and an empty tail fill the placeholders,
            // leaving three titles; otherwise a fourth 《name》 title is appended and gets its own
            // link below.
            if (TextUtils.isEmpty(productName)) {
                template = activity.getString(R.string.login_agree_ask, "以及", "");
            } else {
                String vString = String.format(Locale.CHINA, "以及《%s》", productName);
                template = activity.getString(R.string.login_agree_ask, "、", vString);
            }

            contentTv.setGravity(Gravity.CENTER_HORIZONTAL);
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            contentTv.setLineSpacing(SizeUtils.dp2px(4), 1);

            View scrollView = findViewById(R.id.scrollView);
            ViewGroup.LayoutParams layoutParams = scrollView.getLayoutParams();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        }

        // Each search starts just after the previous title's closing mark, and end is one past 》
        // so the span covers the brackets too. For example, 《 at index 5 and 》 at 9 give a span
        // from 5 to 10. The template must contain each expected title in order.
        SpannableStringBuilder builder = new SpannableStringBuilder(template);
        int startIndex = 0;
        //协议
        int start = template.indexOf('《', startIndex);
        int end = template.indexOf('》', start + 1) + 1;
        ClickableSpan clickableSpan = new ClickableSpan(USER_AGREEMENT_URL);
        builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startIndex = end;
        //租车规则
        start = template.indexOf('《', startIndex);
        end = template.indexOf('》', start + 1) + 1;
        clickableSpan = new ClickableSpan(RENTAL_RULES_URL);
        builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startIndex = end;
        //隐私政策
        start = template.indexOf('《', startIndex);
        end = template.indexOf('》', start + 1) + 1;
        clickableSpan = new ClickableSpan(PRIVACY_URL);
        builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        startIndex = end;

        // The fourth title exists only when productName is non-empty, and its link is productLink
        // exactly as given to setClauseInfo.
        if (!TextUtils.isEmpty(productName)) {
            //商品条款
            start = template.indexOf('《', startIndex);
            end = template.indexOf('》', start + 1) + 1;
            clickableSpan = new ClickableSpan(productLink);
            builder.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = end;
        }

        // Each bold span covers the target word plus the one character after it, because end is
        // start + length + 1. For example, a two-character word found at 40 is bold from 40 to 43.
        // Each search continues after the previous match.
        if (forceExit) {
            String targetText = "定位";
            start = template.indexOf(targetText, startIndex);
            end = start + targetText.length() + 1;
            builder.setSpan(new SpanUtils.BoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex = end;

            targetText = cnFlag ? "设备信息" : "設備信息";
            start = template.indexOf(targetText, startIndex);
            end = start + targetText.length() + 1;
            builder.setSpan(new SpanUtils.BoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            startIndex = end;

            targetText = cnFlag ? "存储空间" : "存儲空間";
            start = template.indexOf(targetText, startIndex);
            end = start + targetText.length() + 1;
            builder.setSpan(new SpanUtils.BoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            // The final line, from the last newline through the end of the template, is bold, and
            // the newline itself is included.
            start = template.lastIndexOf('\n');
            end = template.length();
            builder.setSpan(new SpanUtils.BoldSpan(), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        contentTv.setText(builder);
        // LinkMovementMethod makes the ClickableSpan taps work, and the transparent highlight
        // hides the tap background.
        contentTv.setMovementMethod(LinkMovementMethod.getInstance());
        contentTv.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * A tap opens the stored url through AppUrlUtils.openUrlIfValid with false as its third
     * argument. The link is drawn in a fixed blue with no underline, overriding the default link
     * style.
     */
    public static class ClickableSpan extends android.text.style.ClickableSpan {

        public final String url;

        public ClickableSpan(String url) {
            this.url = url;
        }

        @Override
        public void onClick(@NonNull View widget) {
            AppUrlUtils.openUrlIfValid(widget.getContext(), url, false);
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            ds.setColor(ContextCompat.getColor(Utils.getContext(), R.color.zzc_blue_476bd7));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Both callbacks run before the dialog dismisses itself.
     */
    public interface AgreementOnClickListener {
        void onAgree();

        void onRefuse();
    }
}
