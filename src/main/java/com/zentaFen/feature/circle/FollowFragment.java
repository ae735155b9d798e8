/*
 * Shows a pull-to-refresh list of chats, recommendations and followed circles for a logged-in
 * user, fed by observed fields of FollowModel. A load starts with loadGroupChats: the chats result
 * replaces all rows and appends a spacer, the recommends result appends rows and turns load-more
 * off, and the follows and followsMore results append pages and decide whether load-more stays on.
 * onViewCreated finds the refresh layout and list that onActivityCreated then wires up, and
 * followModel exists only after initViewModel. The model's dropDown flag marks a user pull so only
 * that refresh shows a tip toast.
 */
package com.zentaFen.feature.circle;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.circle.bean.CircleListBean;
import com.zentaFen.feature.circle.holder.CircleHolder;
import com.zentaFen.feature.circle.holder.CircleHolder2;
import com.zentaFen.feature.circle.holder.FollowChatHolder;
import com.zentaFen.feature.circle.holder.FollowHeaderHolder;
import com.zentaFen.feature.circle.holder.FollowRecommendHolder;
import com.zentaFen.feature.circle.holder.GroupChatHeaderHolder;
import com.zentaFen.feature.circle.model.FollowModel;
import com.zentaFen.feature.circle.publisher.circle.SubmitResult;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.language.LanguageBean;
import com.calneno.common.util.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 关注列表（圈）
 */
public class FollowFragment extends BaseDrivingHomeFragment {

    /**
     * Assigned in initViewModel and null until onActivityCreated has run, so every load path
     * depends on that call.
     */
    public FollowModel followModel;

    private void initViewModel() {
        // 绑定 ViewModel
        followModel = ViewModelProviders.of(this).get(FollowModel.class);
        // Registering the model as a lifecycle observer lets it receive this fragment's lifecycle
        // events.
        getLifecycle().addObserver(followModel);
        // 监听结果
        followModel.chats.observe(getViewLifecycleOwner(), this::onFollowListLoaded);
        followModel.recommends.observe(getViewLifecycleOwner(), this::onMoreListLoaded);
        followModel.follows.observe(getViewLifecycleOwner(), this::onRefreshResult);
        followModel.followsMore.observe(getViewLifecycleOwner(), this::onLoadMoreResult);
        followModel.deletedCircle.observe(getViewLifecycleOwner(), this::onBeanRemoved);
    }

    public static FollowFragment newInstance() {
        return new FollowFragment();
    }

    /**
     * Replaces every row with the loaded list and appends an IntervalBean spacer; a null list
     * leaves the rows alone and shows the network-error view.
     */
    private void onFollowListLoaded(List list) {
        setLoadingVisible(false);
        if (list != null) {
            adapter.setItems(list);
            adapter.addItem(new IntervalBean("6"));
        } else {
            setNetErrorVisible(true);
        }
    }

    /**
     * Ends the refresh spinner, appends any recommended rows, then turns load-more off whatever
     * arrived, including an empty or null list.
     */
    private void onMoreListLoaded(List list) {
        refreshLayout.finishRefresh();
        if (list != null && list.size() > 0) {
            adapter.addItems(list);
        }
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void reloadData() {
        // Without login no request is made and only a toast appears.
        if (isLogined()) {
            setNetErrorVisible(false);
            setLoadingVisible(true);
            followModel.loadGroupChats();
        } else {
            ToastUtils.showShortRes(R.string.follow_request_no_login);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_driving_follow;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshLayout) {
                followModel.loadMoreFollowCircles();
            }

            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                // Setting dropDown before loading lets onRefreshResult tell that this refresh came
                // from a pull; when logged out the spinner has to be finished here or it would
                // keep spinning.
                if (isLogined()) {
                    followModel.dropDown = true;
                    followModel.loadGroupChats();
                } else {
                    refreshLayout.finishRefresh();
                    ToastUtils.showShortRes(R.string.follow_request_no_login);
                }
            }
        });
        adapter.registerHolder(GroupChatHeaderHolder.class);
        adapter.registerHolder(FollowChatHolder.class);
        adapter.registerHolder(FollowHeaderHolder.class);
        adapter.registerHolder(FollowRecommendHolder.class);
        adapter.registerHolder(CircleHolder.class);
        // CircleHolder2 is registered with the explicit type 3 rather than the adapter's default
        // type.
        adapter.registerHolderWithType(CircleHolder2.class, 3);
        // 间隔
        adapter.registerHolder(IntervalHolder.class);
        initViewModel();
        // The first load runs only when logged in; otherwise the list stays empty until reloadData
        // or a pull.
        if (isLogined()) {
            setLoadingVisible(true);
            followModel.loadGroupChats();
        }
    }

    // 语言改变
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean bean) {
        // Only language events whose type is above 2 trigger a reload, and only when logged in.
        if (bean.getType() > 2 && isLogined()) {
            followModel.loadGroupChats();
        }
    }

    // 圈子发布
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublisherSubmitted(SubmitResult result) {
        // Inserts the published circle just before the first CircleBean row and scrolls to it;
        // rows [header, chat, spacer, circleA] put it at index 3, and with no CircleBean row
        // nothing is inserted.
        List list = adapter.getItems();
        if (list != null && list.size() > 0) {
            for (int i = 0; i < list.size(); i ++) {
                if (list.get(i) instanceof CircleBean) {
                    list.add(i, result.toCircleBean());
                    adapter.notifyItemInserted(i);
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    public final void onRefreshResult(CircleListBean beanList) {
        refreshLayout.finishRefresh();
        // Clearing dropDown here means later results from non-pull loads show no toast.
        if (followModel.dropDown) {
            followModel.dropDown = false;
            if (beanList != null) {
                showRefreshToast(beanList.tips);
            }
        }
        // hasMore stays true for a non-empty page and for a null bean, and is false for a non-null
        // bean with a null or empty list; a bean with zero items disables load-more, while a null
        // result leaves it enabled.
        boolean hasMore = true;
        if (beanList != null && beanList.list != null && beanList.list.size() > 0) {
            adapter.addItems(beanList.list);
            // 自动静音播放视频
            playVisibleVideo();
        } else {
            hasMore = beanList == null;
        }
        refreshLayout.setEnableLoadMore(hasMore);
    }

    /**
     * Same paging rule as onRefreshResult, but ends the load-more footer instead of the refresh
     * header.
     */
    public final void onLoadMoreResult(CircleListBean beanList) {
        refreshLayout.finishLoadMore();
        boolean hasMore = true;
        if (beanList != null && beanList.list != null && beanList.list.size() > 0) {
            adapter.addItems(beanList.list);
            // 自动静音播放视频
            playVisibleVideo();
        } else {
            hasMore = beanList == null;
        }
        refreshLayout.setEnableLoadMore(hasMore);
    }

    /* 从列表中移除对应的圈子项 */
    public final void onBeanRemoved(CircleBean bean) {
        if (bean == null) {
            return;
        }
        // The lookup uses the list's indexOf, so matching follows CircleBean's equals; an absent
        // bean leaves the list unchanged.
        int index = adapter.getItems().indexOf(bean);
        if (index >= 0) {
            adapter.removeItem(index);
        }
    }

    public void reloadIfViewAttached() {
        // Skips the reload when the fragment has no view, such as before onViewCreated or after
        // the view is destroyed.
        if (getView() == null) {
            return;
        }
        setNetErrorVisible(false);
        setLoadingVisible(true);
        followModel.loadGroupChats();
    }
}
