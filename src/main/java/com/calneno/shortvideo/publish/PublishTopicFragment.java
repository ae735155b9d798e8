/*
 * Shows the topics from the presenter as a single list with one row layout, with paging and
 * pull-to-refresh turned off. Tapping a row, or the host activity's no-topic row through
 * onItemClick(-2), goes to selectTopic. selectTopic stores the topic id and title, then
 * finishWithResult sets them as the activity result and finishes. topicId starts at -1 for no
 * pick, and -2 marks the hidden topic.
 */
package com.calneno.shortvideo.publish;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.VideoLauncher;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.presenter.PublishTopicPresenter;
import com.calneno.shortvideo.presenter.contract.PublishTopicContract;
import com.calneno.shortvideo.publish.model.PublishTopicInfo;
import com.calneno.shortvideo.recycle.RecycleMVPFragment;
import com.calneno.shortvideo.recycle.RecyclerDecoration;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.ViewBind;

import java.util.List;

/**
 * Description: 发布话题列表
 */
public class PublishTopicFragment extends RecycleMVPFragment<PublishTopicInfo, PublishTopicPresenter> implements PublishTopicContract.View {
    public static final String TAG = "PublishTopicFragment";

    /**
     * Only read in this class, where it is passed to the row binder and returned to the activity.
     */
    public int selectedIndex = -1;

    /**
     * -1 until a pick, -2 after the hide-topic pick, otherwise the chosen row's topic_id. The
     * activity reads it directly.
     */
    public int topicId = -1;

    public String topicName = "";

    @Override
    public void onTopicsLoaded(boolean refresh, List<PublishTopicInfo> list) {
        // The refresh flag is ignored: every result goes straight to the base onDataLoaded.
        onDataLoaded(list, 0);
    }

    @Override
    public int getLayoutId() {
        return R.layout.pull_recycle_fragment;
    }

    @Override
    public void initView(View rootView) {

    }

    @Override
    public boolean isLoadMoreAllowed() {
        return false;
    }

    @Override
    public boolean isRefreshEnabled() {
        return false;
    }

    @Override
    public void requestData(int state) {
        // Each load, whatever its state, asks for the whole topic list again.
        presenter.loadTopics(getActivity());
    }

    @Override
    public boolean isItemDecorationEnabled() {
        return true;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new RecyclerDecoration(getActivity(), 0, R.drawable.location_divider, DensityUtil.dpToPx(15.0F));
    }

    @Override
    public int[] getItemLayoutIds() {
        return new int[]{R.layout.item_topic};
    }

    @Override
    public RecyclerView.LayoutManager createLayoutManager() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        return linearLayoutManager;
    }

    @Override
    public PublishTopicPresenter createPresenter() {
        return new PublishTopicPresenter();
    }

    @Override
    public void bindItem(View view, PublishTopicInfo info, int position) {
        ViewBind.bindTopicItem(view, position, info, selectedIndex);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick finishes the activity first, and event 10 is reported after that.
                onItemClick(position);
                VideoSDK.getInstance().reportEvent(1, 10);
            }
        });
    }

    public int getSelectedIndex() {
        return selectedIndex;
    }

    public void onItemClick(int position) {
        selectTopic(position);
    }

    private void finishWithResult() {
        Intent intent = new Intent();
        intent.putExtra("key_topic_name", topicName);
        intent.putExtra("key_topic_id", topicId);
        // The request-code constant doubles as the result code, matching the host activity's
        // complete button.
        getActivity().setResult(VideoLauncher.REQUEST_CODE_TOPIC, intent);
        getActivity().finish();
    }

    private void selectTopic(int position) {
        // -2 comes from the activity's no-topic row and sets topicId to -2 with an empty name.
        if (position == -2) {
            // 代表隐藏话题
            topicId = -2;
            topicName = "";
        } else {
            // Any other position must be an existing row, because the item's fields are read with
            // no null check.
            PublishTopicInfo info = getItem(position);
            topicId = info.topic_id;
            topicName = info.topic_title;
        }
        finishWithResult();
    }

}
