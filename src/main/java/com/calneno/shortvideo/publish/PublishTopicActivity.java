/*
 * Hosts PublishTopicFragment in a single-fragment activity, with a cancel-style title bar and a
 * "no topic" row above the list. Tapping that row asks the fragment to select position -2, which
 * finishes with topic id -2. The right-hand "complete" button starts hidden; when tapped, it
 * returns the fragment's current topicName and topicId directly.
 */
package com.calneno.shortvideo.publish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseSingleFragmentActivity;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.utils.DensityUtil;

/**
 * Description:发布话题
 */
public class PublishTopicActivity extends BaseSingleFragmentActivity<PublishTopicFragment> {

    public TextView emptyTipView;
    public View cancelView;

    @Override
    public int getLayoutId() {
        return R.layout.activity_publish_topic;
    }

    @Override
    public boolean isBackButtonVisible() {
        return false;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.select_current_topic);
    }

    @Override
    public String getBackText() {
        return getString(R.string.cancel_tips);
    }

    @Override
    public int getTitleBarColor() {
        return ContextCompat.getColor(BaseApp.application, R.color.video_title_color);
    }

    @Override
    public int getContainerId() {
        return R.id.publish_topic_container;
    }

    @Override
    public String getFragmentTag() {
        return PublishTopicFragment.TAG;
    }

    @Override
    public PublishTopicFragment createFragment(Intent intent) {
        return new PublishTopicFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // init must run before bindListeners because the listeners are attached to cancelView,
        // which init looks up.
        init();
        bindListeners();
    }

    private void bindListeners() {
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When the fragment already reports -2 the tap does nothing. Otherwise the
                // fragment stores the hide-topic values and finishes this activity itself.
                if (fragment.getSelectedIndex() != -2) {
                    fragment.onItemClick(-2);
                }
            }
        });
        rightText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.putExtra("key_topic_name", fragment.topicName);
                intent.putExtra("key_topic_id", fragment.topicId);
                // Uses the same extras keys and result code as the fragment's own
                // finishWithResult, so the receiver handles both the same way.
                setResult(VideoLauncher.REQUEST_CODE_TOPIC, intent);
                finish();
            }
        });
    }

    private void init() {
        cancelView = findViewById(R.id.topic_hide_fl);
        emptyTipView = (TextView) findViewById(R.id.item_hide_position_tv);
        // Set GONE here, so this screen opens without the complete button.
        rightText.setVisibility(View.GONE);
        rightText.setText(R.string.complete_tips);

        // 缺省图
        emptyTipView.setText(R.string.no_topic_tips);
        // The topic flag icon is placed to the left of the tip text with 5dp padding.
        emptyTipView.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_topic_flag, 0, 0, 0);
        emptyTipView.setCompoundDrawablePadding(DensityUtil.dpToPx(5.0F));
    }

}
