/*
 * Shows one discovery tab as a paged feed. It picks its DiscoveryModel tab from the fragment
 * arguments, and LiveData observers push labels and circle pages into the shared recycler adapter.
 * requestFirstPage resets paging and asks the model for label details, and the label result
 * replaces the list. Each non-empty circle list result appends a page and advances pageIndex, and
 * load-more requests that pageIndex. The needsRefresh flag gates every first-page reload, so
 * pull-to-refresh, sort changes, login or logout, language events and resume refreshes set it
 * first. On the hot tab it can show a prompt that opens location settings and rechecks the prompt
 * when the user comes back.
 */
package com.zentaFen.feature.circle;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.view.ViewStub;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.binioter.guideview.GuideBuilder;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;
import com.zentaFen.R;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.circle.bean.CircleListBean;
import com.zentaFen.feature.circle.bean.DTabsBean;
import com.zentaFen.feature.circle.bean.SortBean;
import com.zentaFen.feature.circle.event.DiscoveryGuideEvent;
import com.zentaFen.feature.circle.holder.CircleHolder;
import com.zentaFen.feature.circle.holder.CircleHolder2;
import com.zentaFen.feature.circle.holder.DBannerHolder;
import com.zentaFen.feature.circle.holder.DLabelHeadHolder;
import com.zentaFen.feature.circle.holder.DiscoveryFeedHolder;
import com.zentaFen.feature.circle.holder.DiscoveryRecommendHolder;
import com.zentaFen.feature.circle.holder.SortHolder;
import com.zentaFen.feature.circle.model.DiscoveryModel;
import com.zentaFen.feature.circle.publisher.circle.SubmitResult;
import com.zentaFen.feature.circle.view.DiscoveryCircleComponent;
import com.zentaFen.feature.homenative.foreign.bean.IntervalBean;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.location.GPSUtils;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.view.dialog.NotifySwitchDialog2;
import com.calneno.common.util.SPUtils;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoveryFragment extends BaseDrivingHomeFragment {

    public ConstraintLayout guideAnchor;

    /**
     * Created in initViewModel; it holds the tab, sort order, dropDown flag and the LiveData this
     * fragment observes.
     */
    public DiscoveryModel viewModel;
    /**
     * Inflated from a ViewStub the first time the prompt must show, and null until then.
     */
    public View openLocationView;
    /**
     * Set when a settings screen is opened from the prompt, so the next visible resume
     * re-evaluates the prompt once.
     */
    public boolean awaitingLocationSettings;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_driving_discovery;
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        // These fields are not declared in this class; they must be bound here because
        // onActivityCreated attaches listeners to them.
        refreshLayout = (SmartRefreshLayout) findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading stays visible until the first circle list result arrives in onCircleListLoaded.
        setLoadingVisible(true);
        // Pull-to-refresh sets needsRefresh so that requestFirstPage passes its guard.
        // dropDown makes the next list result show the tips toast.
        refreshLayout.setOnRefreshLoadMoreListener(new OnRefreshLoadMoreListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshlayout) {
                needsRefresh = true;
                viewModel.dropDown = true;
                requestFirstPage();
            }

            @Override
            public void onLoadMore(@NonNull RefreshLayout refreshlayout) {
                // Load-more asks for the page number that onCircleListLoaded advanced after the
                // last non-empty page.
                viewModel.loadCircles(pageIndex);
            }
        });

        adapter.addHolder(DLabelHeadHolder.class);
        adapter.addHolder(DBannerHolder.class);
        adapter.addHolder(DiscoveryRecommendHolder.class);
        adapter.addHolder(DiscoveryFeedHolder.class);
        adapter.addHolder(CircleHolder.class);
        adapter.addHolderWithType(CircleHolder2.class, 3);
        adapter.addHolder(SortHolder.class);
        adapter.addHolder(IntervalHolder.class);

        // initViewModel must run before updateLocationPrompt and requestFirstPage, because both
        // read viewModel.
        initViewModel();
        updateLocationPrompt();
        requestFirstPage();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(DiscoveryModel.class);
        Bundle bundle = getArguments();
        // Precondition: the arguments must carry the tab under its simple class name, as
        // DiscoveryTabsFragment's page adapter supplies it; a null bundle throws here.
        viewModel.tab = (DTabsBean.TabItemBean) bundle.getSerializable(DTabsBean.TabItemBean.class.getSimpleName());
        getLifecycle().addObserver(viewModel);
        viewModel.labelItems.observe(getViewLifecycleOwner(), labels -> {
            onListLoaded(labels);
        });
        viewModel.circleList.observe(getViewLifecycleOwner(), this::onCircleListLoaded);
        viewModel.deletedCircle.observe(getViewLifecycleOwner(), this::onCircleRemoved);
        // A holder message carrying a SortBean switches the order to its opposite and forces a
        // first-page reload; other messages are ignored.
        adapter.getMessenger().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage message) {
                if (message == null || !(message.getData() instanceof SortBean))
                    return;
                SortBean sortBean = (SortBean) message.getData();
                viewModel.order = sortBean.getOppositeSort();
                needsRefresh = true;
                requestFirstPage();
            }
        });
    }

    private void onListLoaded(List<Object> labels) {
        // setItems receives the label list as is, null included; only a non-empty result gets the
        // trailing spacer item and hides the error page.
        adapter.setItems(labels);
        if (labels != null && !labels.isEmpty()) {
            adapter.addItem(new IntervalBean("6"));
            setNetErrorVisible(false);
        }
    }

    public final void onCircleListLoaded(CircleListBean listBean) {

        // Load-more is turned back on here because requestFirstPage disables it while a first page
        // is in flight.
        refreshLayout.setEnableLoadMore(true);
        refreshLayout.finishRefresh();
        setLoadingVisible(false);
        List<Object> items = adapter.getItems();
        // Emptiness is measured before this result is appended, so the error page shows only when
        // nothing is on screen.
        boolean isListEmpty = items == null || items.isEmpty();

        // dropDown is consumed once, so only the result that follows a pull-to-refresh shows the
        // toast, even when that result is null.
        if (viewModel.dropDown) {
            viewModel.dropDown = false;
            showRefreshToast(listBean == null ? null : listBean.tips);
        }

        // A null result or a null list counts as a failed load: load-more finishes normally, so it
        // can be tried again.
        if (listBean == null || listBean.list == null) {
            refreshLayout.finishLoadMore();
            if (isListEmpty) {
                setNetErrorVisible(true);
            }
            return;
        }

        // An empty page tells the refresh layout there is no more data.
        if (listBean.list.isEmpty()) {
            refreshLayout.finishLoadMoreWithNoMoreData();
            if (isListEmpty) {
                setNetErrorVisible(true);
            }
            return;
        }

        refreshLayout.finishLoadMore();

        // On page 1 of a non-hot tab, the sort bar goes after the labels and before the first
        // circle item.
        if (pageIndex == 1) {
            if (!viewModel.tab.isHotTab()) {
                adapter.addItem(new SortBean(viewModel.order));
            }
        }

        // Example: after the first page, pageIndex goes from 1 to 2, so the next load-more
        // requests page 2.
        pageIndex++;
        adapter.addItems(listBean.list);
        playVisibleVideo();
    }

    public final void onCircleRemoved(CircleBean circleBean) {
        if (circleBean == null) return;
        // Removal matches by equals; an item that is not in the list is ignored.
        int index = adapter.getItems().indexOf(circleBean);
        if (index >= 0) {
            adapter.removeItem(index);
        }
    }

    public final void onOpenLocationClick(View v) {
        awaitingLocationSettings = true;
        // With GPS off, the location source screen opens and app settings is the fallback. With
        // GPS on, the app details screen opens, where location permission can be granted.
        if (!GPSUtils.isGpsEnabled()) {
            try {
                Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            } catch (Exception e) {
                openAppSettings();
            }
        } else {
            openAppSettings();
        }
    }

    public final void openAppSettings() {
        try {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Uri uri = Uri.fromParts("package", getContext().getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(android.provider.Settings.ACTION_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }

    public final void updateLocationPrompt() {
        DTabsBean.TabItemBean tab = viewModel.tab;
        // The prompt is needed only on the hot tab with no location attached, and only when GPS is
        // off or location permission is missing.
        boolean needsOpenLocation = tab.location == null && tab.isHotTab() && (!GPSUtils.isGpsEnabled() || !LocationUtils.hasLocationPermission(getContext()));
        if (openLocationView == null) {
            if (!needsOpenLocation) return;
            openLocationView = ((ViewStub) findViewById(R.id.openLocationLayout)).inflate();
            openLocationView.setOnClickListener(this::onOpenLocationClick);
        }
        openLocationView.setVisibility(needsOpenLocation ? View.VISIBLE : View.GONE);
        // While the prompt is visible the tabs are left alone; once it is not needed, the parent
        // reloads its tabs, which locates the user again.
        if (needsOpenLocation) {
            return;
        }

        Fragment parent = getParentFragment();
        if (parent instanceof DiscoveryTabsFragment) {
            ((DiscoveryTabsFragment) parent).reloadTabs();
        }

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPublisherSubmitted(SubmitResult event) {
        // Only the hot tab reacts to a submitted post; the model or tab may not be set yet when
        // the event arrives.
        if (viewModel == null || viewModel.tab == null || !viewModel.tab.isHotTab())
            return;
        List<Object> items = adapter.getItems();
        if (items != null && items.size() > 0) {
            // The new item is inserted ahead of the first CircleBean and the list scrolls to it.
            // If there is no CircleBean, nothing is inserted, but the dialog is still offered.
            for (int i = 0; i < items.size(); i++) {
                Object course = items.get(i);
                if (course instanceof CircleBean) {
                    CircleBean newItem = event.toCircleBean();
                    newItem.showFollow = true;
                    items.add(i, newItem);
                    adapter.notifyDataSetChanged();
                    recyclerView.scrollToPosition(i);
                    break;
                }
            }
        }
        NotifySwitchDialog2.showIfNeeded(activity);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean event) {
        // Language events of type 2 or lower are ignored; higher types reload the first page.
        if (event.getType() <= 2) return;
        needsRefresh = true;
        requestFirstPage();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        if ("login".equals(event) || "logout".equals(event)) {
            needsRefresh = true;
            requestFirstPage();
            return;
        }
    }

    /**
     * When set, the next visible resume forces one first-page reload and then clears it.
     */
    public boolean resumeRefresh;

    @Override
    public void onPageResume(boolean notVisibleToUser) {
        // Nothing runs while the page is hidden, so both flags wait for a visible resume.
        if (notVisibleToUser) return;
        if (resumeRefresh) {
            resumeRefresh = false;
            needsRefresh = true;
            requestFirstPage();
        }
        if (awaitingLocationSettings) {
            awaitingLocationSettings = false;
            updateLocationPrompt();
        }
    }

    public void showGuide() {
        GuideBuilder builder = new GuideBuilder();
        builder.setTargetView(guideAnchor).setAlpha(150);
        builder.setOnVisibilityChangedListener(new GuideBuilder.OnVisibilityChangedListener() {
            @Override
            public void onShown() {
                // Records that the guide has been shown; dismissing it posts DiscoveryGuideEvent.
                SPUtils.put("key_zjq_guide", "show");
            }

            @Override
            public void onDismiss() {
                DiscoveryGuideEvent.post();
            }
        });
        builder.addComponent(new DiscoveryCircleComponent());
        builder.createGuide().show(getActivity());
    }

    public static DiscoveryFragment newInstance() {
        return new DiscoveryFragment();
    }

    /**
     * Gate for requestFirstPage; it starts true so the first call in onActivityCreated goes
     * through.
     */
    public boolean needsRefresh = true;
    /**
     * 1-based page number for the next circle list request.
     */
    public int pageIndex = 1;

    /**
     * 拉取第一页
     */
    public void requestFirstPage() {
        // Without needsRefresh set this call does nothing, so repeated triggers don't stack
        // requests; the flag is cleared before the request goes out.
        if (!needsRefresh) return;
        needsRefresh = false;
        pageIndex = 1;
        // Only label details are requested here; circle pages arrive through the circleList
        // observer.
        viewModel.loadLabelDetail();
        // Load-more stays off until a circle list result turns it back on, so a page-2 request
        // cannot overlap the first page.
        refreshLayout.setEnableLoadMore(false);
    }

    @Override
    public void reloadData() {
        needsRefresh = true;
        requestFirstPage();
    }

}
