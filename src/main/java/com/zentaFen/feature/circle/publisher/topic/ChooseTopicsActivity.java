/*
 * Topic picker screen. It shows the TopicBean's list in a RecyclerView and lets the user toggle
 * topics up to TopicBean.MAX_SELECTED, keeping selectTopics and hotTopics in step with each item's
 * isSelected flag. When the bean arrives without a list, the page asks PublisherModel for topics
 * and draws them when topicLiveData delivers; otherwise it shows the given list at once. Confirm
 * returns the edited bean as RESULT_OK. On back, a page that fetched its own list returns the bean
 * with nothing selected.
 */
package com.zentaFen.feature.circle.publisher.topic;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.circle.publisher.PublisherModel;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.util.AppUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.tools.HorizontalDividerItemDecoration;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * @apiNote 话题选择
 */
public class ChooseTopicsActivity extends BaseAppActivity implements OnItemClickListener {

    public static final int REQUEST_CODE = 10001;

    public TextView confirmView;
    public SmartRefreshLayout refreshLayout;
    public View loadingView;
    public NetErrorPage netErrorPage;

    public RecyclerView recyclerView;
    public TalentSupportAdapter adapter;

    public PublisherModel publisherModel;
    public TopicBean topicBean;
    /**
     * Decides both how init loads data and whether onBackPressed resets the selection.
     */
    public boolean emptyInit;
    public final List<TopicItem> initialSelected = new ArrayList<>(); // 进入页面时已选中的话题

    @Override
    public void onBeforSetContentView() {
        super.onBeforSetContentView();
        // Expects the "param_data" extra to hold a TopicBean; createIntent leaves it out for a null
        // bean, and the page then starts from an empty one and fetches the topics itself.
        topicBean = (TopicBean) getIntent().getSerializableExtra("param_data");
        if (topicBean == null) {
            topicBean = new TopicBean();
        }
        if (topicBean.selectTopics != null && topicBean.selectTopics.size() > 0) {
            // Snapshot of the starting selection. Later toggles are compared against it, matching
            // by id through TopicItem.equals.
            initialSelected.addAll(topicBean.selectTopics);
        }
        emptyInit = (topicBean.list == null || topicBean.list.isEmpty());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_topics);
    }

    @Override
    public void onAfterSetContentView() {
        super.onAfterSetContentView();
        init();
    }

    @Override
    public void onBackPressed() {

        // Only a page that loaded its own list resets on back. Every item is unselected, hotTopics
        // is rebuilt from the hot items, and the cleared bean is set as the result.
        if (emptyInit) {
            if (topicBean.list != null && topicBean.list.size() > 0) {
                // 恢复未选中状态
                topicBean.selectTopics.clear();
                topicBean.hotTopics.clear();
                for (int i = 0; i < topicBean.list.size(); i++) {
                    TopicItem item = topicBean.list.get(i);
                    item.isSelected = false;
                    if (item.isHotTopic()) { // 同步热门
                        topicBean.hotTopics.add(item);
                    }
                }
                Intent back = new Intent();
                back.putExtra("param_data", topicBean);
                setResult(RESULT_OK, back);
            }
        }

        // Runs after any result is set, so the result goes out with the closing page.
        super.onBackPressed();
    }

    public static Intent createIntent(Context context, TopicBean topicBean) {
        Intent intent = new Intent(context, ChooseTopicsActivity.class);
        if (topicBean != null) {
            intent.putExtra("param_data", topicBean);
        }
        return intent;
    }

    private void init() {
        AppUtils.setupStatusBar(this);
        findViewById(R.id.tv_back).setOnClickListener(this);
        confirmView = findViewById(R.id.confirmTv);
        confirmView.setOnClickListener(this);

        recyclerView = findViewById(R.id.listRv);
        recyclerView.setFocusableInTouchMode(false);
        HorizontalDividerItemDecoration decor = new HorizontalDividerItemDecoration(this);
        decor.setOffsets(SizeUtils.dp2px(12.f));
        recyclerView.addItemDecoration(decor);

        // 初始化adapter
        adapter = new TalentSupportAdapter();
        adapter.setOnItemClickListener(this);
        // Every list item is drawn with TopicHolder.
        adapter.registerHolder(TopicHolder.class);
        recyclerView.setAdapter(adapter);

        // The model must exist and be observed before the first request below is started.
        initModel();

        if (emptyInit) { // 无数据初始化，需要拉取
            // Confirm stays hidden until onTopicsLoaded receives a non-empty list.
            confirmView.setVisibility(View.GONE);
            showLoading(true);
            publisherModel.loadTopicPage();
        } else { // 直接展示即可
            adapter.setData(topicBean.list);
        }

        refreshLayout = findViewById(R.id.refreshLayout);
        // Pull-to-refresh repeats the same request, and its result also arrives in onTopicsLoaded.
        refreshLayout.setOnRefreshListener(this::onRefresh);
    }

    /**
     * 列表刷新
     */
    public final void onRefresh(RefreshLayout layout) {
        publisherModel.loadTopicPage();
    }

    private void showNetError(boolean show) {
        // The error page is inflated from its ViewStub only the first time it must be shown; a
        // hide request before that does nothing.
        if (netErrorPage == null) {
            if (!show) return;
            netErrorPage = (NetErrorPage) ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
            netErrorPage.setOnErrorPageListener(this::onRetryClick);
        }
        netErrorPage.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * 重试网络请求
     */
    private void onRetryClick(View pageView) {
        // Retries only when the device reports a connection; otherwise the error page stays up.
        if (NetworkUtils.isConnected()) {
            showNetError(false);
            showLoading(true);
            publisherModel.loadTopicPage();
        }
    }

    private void showLoading(boolean show) {
        // Same lazy inflation as the error page: hiding before the first show is a no-op.
        if (loadingView == null) {
            if (!show) return;
            loadingView = ((ViewStub) findViewById(R.id.loadingLayout)).inflate();
        }
        loadingView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    private void initModel() {
        publisherModel = ViewModelProviders.of(this).get(PublisherModel.class);
        // Registers the model as an observer of this activity's lifecycle.
        getLifecycle().addObserver(publisherModel);
        // The model works on the same TopicBean object that this page edits.
        publisherModel.topicData = topicBean;
        // Bound to this activity as LifecycleOwner, so updates arrive only while it is active and
        // stop when it is destroyed.
        publisherModel.topicLiveData.observe(this, this::onTopicsLoaded);
    }

    /**
     * 话题请求回调返回
     */
    public final void onTopicsLoaded(TopicBean topicBean) {
        showLoading(false);
        refreshLayout.finishRefresh();
        // A null bean or an empty list counts as a failed load and shows the error page.
        if (topicBean == null || topicBean.list == null || topicBean.list.isEmpty()) {
            showNetError(true);
        } else {
            confirmView.setVisibility(View.VISIBLE);
            adapter.setData(topicBean.list);
            // Sets the load-more footer to its end state when the response says there is no more
            // data.
            if (topicBean.noMoreData) {
                refreshLayout.finishLoadMoreWithNoMoreData();
            } else {
                refreshLayout.finishLoadMore();
            }
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.tv_back:
                onBackPressed();
                break;
            case R.id.confirmTv: // 数据回传
                // Returns the bean with its current selection to the caller.
                Intent intent = new Intent();
                intent.putExtra("param_data", topicBean);
                setResult(RESULT_OK, intent);
                finish();
                break;
        }
    }

    @Override
    public void onItemClick(View view, TalentHolderInfo info) {
        TopicItem targetTopic = (TopicItem) info.data;
        int maxLimit = TopicBean.MAX_SELECTED;
        // Blocks a new selection once MAX_SELECTED (5) topics are chosen. Unselecting always
        // passes this check.
        if (!targetTopic.isSelected && topicBean.selectTopics.size() == maxLimit) {
            ToastUtils.showShort(String.format(Locale.CHINA, "最多只能参与%d个话题哦", maxLimit));
            return; // 最多添加n个
        }

        boolean selected = targetTopic.isSelected;
        // A topic marked necessary cannot be unselected.
        if (selected && targetTopic.necessary) {
            ToastUtils.showShortRes(R.string.driving_circle_publisher_topic_mandatory);
            return;
        }

        targetTopic.isSelected = !selected;
        // Redraws only the tapped row.
        adapter.notifyItemChanged(info.position);
        if (targetTopic.isSelected) { // 选中
            // New selections go to the front of selectTopics. A hot topic leaves hotTopics while
            // selected and is appended back when unselected.
            topicBean.selectTopics.add(0, targetTopic);
            if (targetTopic.isHotTopic()) { // 同步热门
                topicBean.hotTopics.remove(targetTopic);
            }
        } else { // 取消选中
            // Removal matches by id through TopicItem.equals.
            topicBean.selectTopics.remove(targetTopic);
            if (targetTopic.isHotTopic()) { // 同步热门
                topicBean.hotTopics.add(targetTopic);
            }
        }
        // 判断是否还都是初始回传的选中
        boolean allInitSelected = topicBean.selectTopics.size() == initialSelected.size();
        if (allInitSelected) {
            for (int i = 0; i < topicBean.selectTopics.size(); i++) {
                TopicItem init = topicBean.selectTopics.get(i);
                // With equal sizes and every current topic among the initial ones, the selection
                // matches the start in any order. Example: starting with {A, B}, selecting C gives
                // size 3 and the label "确定(3/5)"; unselecting C gives {A, B} again and disables
                // confirm.
                if (!initialSelected.contains(init)) {
                    allInitSelected = false;
                    break;
                }
            }
        }
        if (allInitSelected) {
            // The selection is unchanged from the start, so confirm shows its plain label and is
            // disabled.
            confirmView.setText(R.string.btn_confirm);
            confirmView.setEnabled(false);
        } else {
            // Shows the current count against the limit, for example 3 of 5.
            confirmView.setText(String.format(Locale.CHINA,
                    "确定(%d/%d)", topicBean.selectTopics.size(), maxLimit));
            confirmView.setEnabled(true);
        }
    }

}
