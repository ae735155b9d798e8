/*
 * Renders an email subscription card that shows a title and subtitle and prefills a stored email.
 * The user can clear or type an address and submit it to the subscribe API along with the current
 * language. While typing, the delete icon and the submit background switch depending on whether
 * the trimmed text is empty. Both closing the card and a successful submission post
 * SubscribeEvent(true) on the default EventBus. Closing also records the close time in shared
 * preferences.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.event.SubscribeEvent;
import com.zentaFen.feature.homenative.foreign.bean.SubscribeBean;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.zentaFen.view.EmailAutoCompleteTextView;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.HolderRes;

import org.greenrobot.eventbus.EventBus;

/**
 * 订阅框
 */
@HolderRes(value = R.layout.fragment_home_subscribe_item)
public class SubscribeHolder extends BaseRoundCornerHolder<SubscribeBean> {


    public TextView titleView;
    public TextView subtitleView;
    public EmailAutoCompleteTextView emailInput;//editText
    public RelativeLayout subscribeLayout;
    public ImageView closeIcon;
    public ConstraintLayout contentLayout;
    public ImageView thankIcon;
    public TextView subscribeButton;
    public ImageView deleteIcon;

    public SubscribeHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        titleView = findView(R.id.title);
        subtitleView = findView(R.id.subTitle);
        emailInput = findView(R.id.et);
        subscribeLayout = findView(R.id.rlSubscribe);
        closeIcon = findView(R.id.ivClose);
        contentLayout = findView(R.id.content);
        thankIcon = findView(R.id.thank);
        subscribeButton = findView(R.id.subscribe);
        deleteIcon = findView(R.id.iv_delete);
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            StaggeredGridLayoutManager.LayoutParams layoutParams = (StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams();
            layoutParams.setFullSpan(true);
        }

        // A reused holder may still show the thank-you icon from an earlier successful submit, so
        // every bind restores the form first.
        contentLayout.setVisibility(View.VISIBLE);
        thankIcon.setVisibility(View.GONE);

        // An empty title or subtitle leaves whatever text the view already has.
        if (!TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
        }
        if (!TextUtils.isEmpty(data.subtitle)) {
            subtitleView.setText(data.subtitle);
        }

        deleteIcon.setOnClickListener(v -> clearEmail(v));//清空用户输入框内容

        // bt1 marks a filled field and bt2 an empty one, which is the same mapping the text
        // watcher below uses.
        if (!TextUtils.isEmpty(data.email)) {//进入页面时，若用户输了邮箱，则自动填入
            emailInput.setText(data.email);
            subscribeLayout.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.bg_home_subscribe_bt1));
        } else {
            emailInput.setText("");
            subscribeLayout.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.bg_home_subscribe_bt2));
        }

        emailInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Because the text is trimmed, whitespace-only input counts as empty: typing "  "
                // hides the delete icon and selects the bt2 background.
                if (s.toString().trim().length() > 0) {
                    deleteIcon.setVisibility(View.VISIBLE);
                    subscribeLayout.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.bg_home_subscribe_bt1));
                } else {
                    deleteIcon.setVisibility(View.GONE);
                    subscribeLayout.setBackground(itemView.getContext().getResources().getDrawable(R.drawable.bg_home_subscribe_bt2));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        subscribeButton.setText(R.string.subscribe);//订阅

        subscribeLayout.setOnClickListener(view -> submitEmail(view));//提交数据

        // The close time is stored as a string of milliseconds under key_subscribe_close_time. The
        // event posted is the same SubscribeEvent(true) sent after a successful submit.
        closeIcon.setOnClickListener(v -> {
            EventBus.getDefault().post(new SubscribeEvent(true));
            //存一下关闭时间
            SPUtils.put("key_subscribe_close_time", String.valueOf(DateUtils.currentTimeMillis()));
        });
    }

    /**
     * Clearing goes through setText, so the registered text watcher itself hides the delete icon
     * and switches to the bt2 background.
     */
    private void clearEmail(View v) {
        emailInput.setText("");
    }

    /**
     * Sends the trimmed email. An empty field returns at once, with no request and no message
     * shown. The observer receives null as its constructor argument.
     */
    public final void submitEmail(View v) {
        final String email = emailInput.getText().toString().trim();
        if (TextUtils.isEmpty(email)) {
            return;
        }
        String language = LanguageUtils.getCurrentLanguage();
        ApiService.getBookApi().addSubscribe(language, email)
                .subscribe(new ZResponseDataObserver<Object>(null) {
                    @Override
                    public void onSuccess(Object data) {
                        // On success the form is swapped for the thank-you icon. After 3000 ms the
                        // same event that closing posts is sent.
                        contentLayout.setVisibility(View.GONE);
                        thankIcon.setVisibility(View.VISIBLE);
                        new Handler().postDelayed(() ->
                                EventBus.getDefault().post(new SubscribeEvent(true)), 3000L);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // super.onError runs first. Then the error's own message is shown if it
                        // has one, otherwise the generic subscribe_email_error string.
                        super.onError(e);
                        if (!TextUtils.isEmpty(e.getMessage())) {
                            ToastUtils.showShort(e.getMessage());
                        } else {
                            ToastUtils.showShortRes(R.string.subscribe_email_error);
                        }
                    }
                });
    }
}
