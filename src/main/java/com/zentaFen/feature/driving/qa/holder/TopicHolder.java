/*
 * Shows a two-tab Q&A container as one list item: the first tab's list holds hot questions, ads, a
 * "more answers" title and recommended answers, and the second tab's list holds waiting-answer
 * lists plus the same ads, title and answers. All data comes from the activity-scoped QAViewModel
 * through LiveData observers that initViews registers, and each observer appends to one or both
 * adapters. Paging is driven by EventBus TopicEvent messages: action 1 reloads page 1 and action 2
 * asks for the stored next page. page, refreshing and hasMore are shared between onTopicEvent and
 * showRecommendAnswers, which reads and updates them when each answer page arrives.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.content.Context;
import android.os.Handler;
import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.AdList;
import com.zentaFen.feature.driving.qa.repository.bean.MoreAnswerTitle;
import com.zentaFen.feature.driving.qa.repository.bean.Questions;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendAnswer;
import com.zentaFen.feature.driving.qa.repository.bean.TopicEvent;
import com.zentaFen.feature.driving.qa.repository.bean.WaitAnswerList;
import com.zentaFen.feature.driving.qa.viewmodel.QAViewModel;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@HolderRes(R.layout.item_topic_container)
public class TopicHolder extends TalentHolder<TopicEvent> {

    /**
     * Resolved from the item view's context; it is the lifecycle owner for every observer here and
     * the scope of the shared view model.
     */
    public FragmentActivity activity;
    public TabLayout tabLayout;
    public RecyclerView topicList, readyList;

    /**
     * Next page to request, set to the response's page plus one; a response with page "2" sets it
     * to 3, so the next action-2 event asks for page 3.
     */
    public int page;
    /**
     * Set only by load-more responses to their has_more flag; observeRecommendAnswers skips
     * subscribing when it is true.
     */
    public boolean hasMore;
    /**
     * Set by a refresh event and cleared by the next non-null answer response, which then trims
     * both lists instead of reading has_more.
     */
    public boolean refreshing;

    /**
     * Same instance for every holder in the activity, so loads requested elsewhere reach these
     * observers too.
     */
    public QAViewModel viewModel;

    public TopicHolder(View itemView)
    {
        super(itemView);
    }

    @Override
    public void initViews()
    {
        // The isRegistered check avoids the exception EventBus throws when one subscriber is
        // registered twice.
        if(!EventBus.getDefault().isRegistered(this)) {EventBus.getDefault().register(this);}
        Context context= itemView.getContext();
        activity= ActivityUtils.getFragmentActivity(context);
        // Keeps the EventBus subscription alive until the host activity is destroyed, then drops
        // it so events stop reaching this holder.
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                if (EventBus.getDefault().isRegistered(TopicHolder.this)) {
                    EventBus.getDefault().unregister(TopicHolder.this);
                }
            }
        });
        // Must be set before the observers and the tab listener, which all go through this field.
        viewModel= ViewModelProviders.of(activity).get(QAViewModel.class);

        tabLayout= (TabLayout) findView(R.id.tab_layout);
        // Clearing first leaves exactly two tabs, so positions 0 and 1 match the cases in
        // setTabVisible.
        tabLayout.removeAllTabs();
        TabLayout.Tab tab1=tabLayout.newTab();
        TabLayout.Tab tab2=tabLayout.newTab();
        tabLayout.addTab(tab1.setText(context.getString(R.string.zjq_topic)));
        tabLayout.addTab(tab2.setText(context.getString(R.string.zjq_tobe_answer)));

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                getViewModel(TopicHolder.this).setFooterState(1);
                setTabVisible(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        topicList = (RecyclerView) findView(R.id.topic_rv_list);
        readyList = (RecyclerView) findView(R.id.ready2_rv_list);
        // Only the first list starts visible; the first tab added to an empty TabLayout becomes
        // the selected one, matching this state.
        readyList.setVisibility(View.GONE);

        topicList.setFocusableInTouchMode(false);
        readyList.setFocusableInTouchMode(false);

        // Both adapters register the ad, title and answer holders, so the same answer and ad items
        // render in either list; only the first item type differs per tab.
        TalentAdapter adapter=new TalentAdapter();
        adapter.register(SubTopicHolder.class);
        adapter.register(AdListHolder.class);
        adapter.register(MoreAnswerHolder.class);
        adapter.register(RecommendAnswerItemHolder.class);
        topicList.setAdapter(adapter);

        observeQuestions();

        TalentAdapter adapter2=new TalentAdapter();
        adapter2.register(SubReadyAnswer2Holder.class);
        adapter2.register(AdListHolder.class);
        adapter2.register(MoreAnswerHolder.class);
        adapter2.register(RecommendAnswerItemHolder.class);
        readyList.setAdapter(adapter2);

        observeWaitAnswers();

        // Subscribing to ad data is postponed by 100 ms, after the question and wait-answer
        // observers are registered.
        Handler handler=new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                observeAds();
            }
        },100);

        // The answer observer is registered before the first-page request so that response is not
        // missed; hasMore is still false here, so the subscription happens.
        observeRecommendAnswers();
        loadFirstPage();
    }

    @Override
    public void bindData() {

    }

    /**
     * MAIN delivery lets the handler change view-related state directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTopicEvent(TopicEvent event)
    {
        switch (event.action)
        {
            // Refresh: flags the next response as a refresh so showRecommendAnswers trims the
            // lists before appending.
            case 1:
                refreshing=true;
                viewModel.loadRecommendAnswer(null, 1);
                break;
            // Load more with the stored page; actions other than 1 and 2 are ignored.
            case 2:
                viewModel.loadRecommendAnswer(null, page);
                break;
        }
    }

    /**
     * 监听广告
     */
    public final void observeAdList() {
        viewModel.getAdData().observe(activity,  this::showAds);
    }

    /**
     * 监听热门问题
     */
    public final void observeQuestions() {
        viewModel.getQuestionsData().observe(activity, questions -> showQuestions(questions));
    }

    /**
     * 监听答题数据
     */
    public final void observeRecommendAnswers() {
        if (hasMore) {
            return;
        }
        viewModel.getAnswerData().observe(activity, recommendAnswer -> showRecommendAnswers(recommendAnswer));
    }

    /**
     * 监听待答题数据
     */
    public final void observeWaitAnswers() {
        viewModel= ViewModelProviders.of(activity).get(QAViewModel.class);
        viewModel.getWaitAnswerData().observe(activity, this::showWaitAnswers);
    }

    private void loadFirstPage(){
        QAViewModel viewModel = getViewModel(TopicHolder.this);
        viewModel.refreshRecommendAnswer(null, 1);
    }

    public static QAViewModel getViewModel(TopicHolder targetHolder){
        return targetHolder.viewModel;
    }

    private void setTabVisible(int position)
    {
        switch (position)
        {
            case 0:
                readyList.setVisibility(View.GONE);
                topicList.setVisibility(View.VISIBLE);
                break;
            case 1:
                topicList.setVisibility(View.GONE);
                readyList.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * 广告
     */
    public final void showAds(AdList adList) {
        // Ads go into both lists only when the list is non-empty; the title is appended on every
        // delivery, even for null or empty ad data.
        if (null != adList) {
            if (null != adList.adList && adList.adList.size() > 0) {
                ((TalentAdapter) topicList.getAdapter()).addItem(adList);
                ((TalentAdapter) readyList.getAdapter()).addItem(adList);
            }
        }
        MoreAnswerTitle title = new MoreAnswerTitle(Utils.getContext().getString(R.string.zjq_more_answer));
        ((TalentAdapter) topicList.getAdapter()).addItem(title);
        ((TalentAdapter) readyList.getAdapter()).addItem(title);
    }

    public final void showQuestions(Questions list) {
        if(list!=null) {
            ((TalentAdapter) topicList.getAdapter()).addItem(list);
        }
    }

    /**
     * 刷新时移除旧的回答，加载更多时更新页码
     */
    public final void showRecommendAnswers(RecommendAnswer bean) {
        if(null!=bean) {
            viewModel.setFooterState(1);
            // Both branches end by appending bean.list to both adapters.
            if (refreshing) {
                refreshing = false;
                // Integer.parseInt throws if the page text is not a number; a page of "1" sets the
                // next page to 2.
                page = Integer.parseInt(bean.pagination.page) + 1;

                TalentAdapter hotAdapter = (TalentAdapter) this.topicList.getAdapter();
                // An empty list removes nothing. Each list is cut before
                // the first new item's position so stale answers are replaced. If that item is not
                // found, nothing is removed and the new items follow the old ones.
                int index = bean.list.isEmpty() ? -1 : hotAdapter.indexOf(bean.list.get(0));

                // Example: items [Questions, AdList, title, A, B] and a refreshed list starting
                // with A give index 3, so the first three items stay and the new answers follow
                // them; the match depends on how answer items compare as equal.
                if (index != -1) {
                    hotAdapter.setItems(hotAdapter.getItems().subList(0, index), false);
                }

                TalentAdapter answerAdapter = (TalentAdapter) this.readyList.getAdapter();
                int index2 = bean.list.isEmpty() ? -1 : answerAdapter.indexOf(bean.list.get(0));

                if (index2 != -1) {
                    answerAdapter.setItems(answerAdapter.getItems().subList(0, index2), false);
                }
            }else {
                // Load more: the page advances only when more exist; otherwise the footer goes to
                // state 3 and page keeps its value.
                RecommendAnswer.Pagination pagination = bean.pagination;
                if (pagination.has_more) {
                    page = Integer.parseInt(pagination.page) + 1;
                } else {
                    viewModel.setFooterState(3);
                }
                // Only updated on load more; refreshes leave the previous value.
                this.hasMore = bean.pagination.has_more;
            }

            ((TalentAdapter) topicList.getAdapter()).addAll(bean.list);
            ((TalentAdapter) readyList.getAdapter()).addAll(bean.list);
        }
    }

    public final void showWaitAnswers(WaitAnswerList answerList) {
        if(answerList!=null) {
            ((TalentAdapter) readyList.getAdapter()).addItem(answerList);
        }
    }

    /**
     * Entry point for the delayed runnable in initViews.
     */
    public final void observeAds(){
        observeAdList();
    }
}
