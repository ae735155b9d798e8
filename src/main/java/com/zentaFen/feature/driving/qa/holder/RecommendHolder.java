/*
 * Hosts two nested lists under a two-tab header, recommended questions at tab 0 and questions
 * waiting for an answer at tab 1, and pages through each using the activity-scoped QAViewModel.
 * initViews does the one-time set-up: it subscribes to EventBus, builds the tabs and adapters,
 * attaches the LiveData observers and requests page 1 of each list. Outside code drives reloads by
 * posting RecommendEvent or ReadyEvent. Action 1 restarts a list at page 1, and action 2 loads the
 * stored next page of the list on screen. The page, has-more and pending-refresh fields are kept
 * per list and change only in the event handlers and the loaded callbacks.
 */
package com.zentaFen.feature.driving.qa.holder;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.zentaFen.R;
import com.zentaFen.feature.driving.qa.repository.bean.ReadyEvent;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendAnswer;
import com.zentaFen.feature.driving.qa.repository.bean.RecommendEvent;
import com.zentaFen.feature.driving.qa.viewmodel.QAViewModel;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentAdapter;
import com.calneno.common.widget.recyclerview.TalentHolder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@HolderRes(R.layout.item_recommend_container)
public class RecommendHolder extends TalentHolder<RecommendEvent> {

    public TabLayout tabLayout;
    public RecyclerView recommendList;
    public RecyclerView readyList;
    /**
     * Found from the item's context. It scopes the ViewModel and owns the LiveData observers and
     * the destroy hook.
     */
    public FragmentActivity activity;


    public RecommendHolder(View itemView) {
        super(itemView);
    }

    public QAViewModel viewModel;

    /**
     * Next page to request on load-more. It stays 0 until a loaded result sets it.
     */
    public int recommendPage;
    public boolean recommendHasMore;
    /**
     * Set by a refresh event so that the next recommend result replaces the list instead of being
     * appended.
     */
    public boolean recommendRefreshPending;
    public int readyPage;
    public boolean readyHasMore;
    public boolean readyRefreshPending;

    @Override
    public void initViews() {
        // Subscribes immediately, before the attach listener below has run, so events posted
        // before the row reaches a window still arrive.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
        // Registered only while the list this row sits in is in a window, so the row of a list
        // that was made again no longer loads pages; the row itself leaves the window when
        // scrolled away, while its list still sends refreshes.
        itemView.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Only the first callback comes from itemView. The listener then moves to the
                // parent list, which is non-null while the row is attached, and every later
                // callback comes from that list.
                if (v == itemView) {
                    itemView.removeOnAttachStateChangeListener(this);
                    ((View) itemView.getParent()).addOnAttachStateChangeListener(this);
                }
                if (!EventBus.getDefault().isRegistered(RecommendHolder.this)) {
                    EventBus.getDefault().register(RecommendHolder.this);
                }
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
                if (EventBus.getDefault().isRegistered(RecommendHolder.this)) {
                    EventBus.getDefault().unregister(RecommendHolder.this);
                }
            }
        });
        activity = ActivityUtils.getFragmentActivity(itemView.getContext());
        // Also unregisters when the activity is destroyed, independent of any detach callback.
        activity.getLifecycle().addObserver(new LifecycleObserver() {
            @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
            public void onDestroy() {
                if (EventBus.getDefault().isRegistered(RecommendHolder.this)) {
                    EventBus.getDefault().unregister(RecommendHolder.this);
                }
            }
        });
        // Activity-scoped, so every holder and screen in the same activity shares this instance's
        // LiveData and footer state.
        viewModel = ViewModelProviders.of(activity).get(QAViewModel.class);

        tabLayout = findView(R.id.tab_layout);
        // Tabs are cleared first so that the positions are exactly 0 and 1, which showPanel maps
        // to the two lists.
        tabLayout.removeAllTabs();
        TabLayout.Tab tab1 = tabLayout.newTab();
        TabLayout.Tab tab2 = tabLayout.newTab();
        tabLayout.addTab(tab1.setText(itemView.getContext().getString(R.string.zjq_recommend)));
        tabLayout.addTab(tab2.setText(itemView.getContext().getString(R.string.zjq_tobe_answer)));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Sets footer state 1 before switching lists, the same state each loaded callback
                // sets first.
                viewModel.setFooterState(1);
                showPanel(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        recommendList = findView(R.id.recommend_rv_list);
        readyList = findView(R.id.ready_rv_list);
        // The ready list starts hidden, so the recommend list at tab 0 is the one on screen and
        // receives action 2 events.
        readyList.setVisibility(View.GONE);
        recommendList.setFocusableInTouchMode(false);
        readyList.setFocusableInTouchMode(false);
        TalentAdapter recommendAdapter = new TalentAdapter();
        recommendAdapter.registerHolder(RecommendAnswerItemHolder.class);
        recommendList.setAdapter(recommendAdapter);
        // Each observer is attached before its first load is requested. The first result takes the
        // append path, because no refresh is pending yet.
        observeRecommendList();
        loadRecommendList();

        TalentAdapter readyAdapter = new TalentAdapter();
        readyAdapter.registerHolder(ReadyAnswerItemHolder.class);
        readyList.setAdapter(readyAdapter);
        observeReadyList();
        loadReadyList();
    }

    @Override
    public void bindData() {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendEvent(RecommendEvent event){
        // Action 1 marks a refresh as pending and requests page 1 of type "0". Action 2 loads
        // recommendPage only while the recommend list is visible. Other actions are ignored.
        int action = event.action;
        if(action == 1){
            recommendRefreshPending = true;
            viewModel.loadRecommendAnswer("0",1);
        }else if(action == 2){
            if(recommendList.getVisibility() == View.VISIBLE){
                viewModel.loadRecommendAnswer("0",recommendPage);
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReadyEvent(ReadyEvent event){
        // Same handling for the waiting list, using type "1", readyPage and readyRefreshPending.
        int action = event.action;
        if(action == 1){
            readyRefreshPending = true;
            viewModel.loadRecommendAnswer("1",1);
        }else if(action == 2){
            if(readyList.getVisibility() == View.VISIBLE){
                viewModel.loadRecommendAnswer("1",readyPage);
            }
        }
    }

    public final void observeRecommendList(){
        // Called from initViews while recommendHasMore is still false, so the observer is attached
        // there. The ViewModel lookup returns the same activity-scoped instance.
        if(recommendHasMore) return;
        viewModel = ViewModelProviders.of(activity).get(QAViewModel.class);
        viewModel.getAnswerData().observe(activity,(answer -> {
            this.onRecommendListLoaded(answer);
        }));
    }

    public final void observeReadyList(){
        if(readyHasMore) return;
        viewModel = ViewModelProviders.of(activity).get(QAViewModel.class);
        viewModel.getMoreAnswerData().observe(activity,(answer -> {
            this.onReadyListLoaded(answer);
        }));
    }

    public final void loadRecommendList(){
        // First load of type "0" at page 1. It goes through refreshRecommendAnswer, while the
        // event handlers use loadRecommendAnswer.
        viewModel.refreshRecommendAnswer("0",1);
    }

    public final void loadReadyList(){
        viewModel.refreshRecommendAnswer("1",1);
    }

    /**
     * Null results are dropped. An appended page with has_more true and page "2" sets
     * recommendPage to 3. With has_more false, the footer is set to state 3 and the page stays as
     * it was. A non-numeric page makes Integer.parseInt throw NumberFormatException.
     */
    public final void onRecommendListLoaded(RecommendAnswer answer){
        if(answer == null) return;
        viewModel.setFooterState(1);
        // A refresh result replaces the list and returns before the has-more flag is read. The
        // next page follows the refreshed one, and the has-more flag keeps its old value.
        if(recommendRefreshPending){
            recommendRefreshPending = false;
            recommendPage = Integer.parseInt(answer.pagination.page)+1;
            ((TalentAdapter)recommendList.getAdapter()).setData(answer.list);
            return;
        }else {
            ((TalentAdapter)recommendList.getAdapter()).addData(answer.list);
        }
        if(answer.pagination.has_more){
            recommendPage = Integer.parseInt(answer.pagination.page)+1;
        }else {
            viewModel.setFooterState(3);
        }
        recommendHasMore = answer.pagination.has_more;
    }

    /**
     * Follows the same flow as onRecommendListLoaded for the waiting list, using readyPage,
     * readyRefreshPending and readyHasMore.
     */
    public final void onReadyListLoaded(RecommendAnswer answer){
        if(answer == null) return;
        viewModel.setFooterState(1);
        if(readyRefreshPending){
            readyRefreshPending = false;
            readyPage = Integer.parseInt(answer.pagination.page)+1;
            ((TalentAdapter)readyList.getAdapter()).setData(answer.list);
            return;
        }else {
            ((TalentAdapter)readyList.getAdapter()).addData(answer.list);
        }
        if(answer.pagination.has_more){
            readyPage = Integer.parseInt(answer.pagination.page)+1;
        }else {
            viewModel.setFooterState(3);
        }
        readyHasMore = answer.pagination.has_more;
    }

    /**
     * Hides both lists, then shows the one for position. Any position other than 0 or 1 leaves
     * both hidden.
     */
    public final void showPanel(int position){
        recommendList.setVisibility(View.GONE);
        readyList.setVisibility(View.GONE);
        switch (position){
            case 0:
                recommendList.setVisibility(View.VISIBLE);
                break;
            case 1:
                readyList.setVisibility(View.VISIBLE);
                break;
        }
    }
}
