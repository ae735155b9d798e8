/*
 * Builds and drives the logged-in "mine" screen: it inflates a layout with a pull-to-refresh
 * container, a vertical main list and a horizontal tab strip, then binds activity-scoped view
 * models whose LiveData streams feed those lists. Results arrive through five observers: a status
 * or full-list result, the top bar menus, the tab strip data, appended pages, and one tab's page
 * spliced into the main list. Refresh, visibility changes, resume and EventBus events all lead to
 * reloadData or a direct viewModel.loadMine call. The constructor runs initView, which registers
 * with EventBus and ends by binding the view models, so unregisterEvents must be called to detach
 * both. Loading, error and content states switch lazily inflated ViewStubs against the refresh
 * layout.
 */
package com.zentaFen.feature.mine;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.customservice.repository.CSHotlineCache;
import com.zentaFen.feature.customservice.repository.local.SwitchTabPage;
import com.zentaFen.feature.home.event.HomeTabBarChangeEvent;
import com.zentaFen.feature.homenative.event.RecommendSwitchChangeEvent;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.mine.holder.MineHeaderHolderNew;
import com.zentaFen.feature.mine.holder.MineLoginInfoCardHolder;
import com.zentaFen.feature.mine.holder.MineLoginPOIAllNullHolderNew;
import com.zentaFen.feature.mine.holder.MineLoginPOICityHolderNew;
import com.zentaFen.feature.mine.holder.MineLoginPOIItemBHolderNew;
import com.zentaFen.feature.mine.holder.MineLoginPOIItemHolderNewA;
import com.zentaFen.feature.mine.holder.MineLoginPOITitleHolderNew;
import com.zentaFen.feature.mine.holder.MineLoginPOITitlesHolderNew;
import com.zentaFen.feature.mine.holder.MineLoginServiceCardHolder;
import com.zentaFen.feature.mine.model.MineLoginBubbleDataViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataArticleItem;
import com.zentaFen.feature.mine.model.MineLoginDataCollectViewModel;
import com.zentaFen.feature.mine.model.MineLoginDataGood;
import com.zentaFen.feature.mine.model.MineLoginDataMyOrderList;
import com.zentaFen.feature.mine.model.MineLoginDataPOICity;
import com.zentaFen.feature.mine.model.MineLoginDataPOITabItem;
import com.zentaFen.feature.mine.model.MineLoginDataPOITabs;
import com.zentaFen.feature.mine.model.MineLoginDataTravels;
import com.zentaFen.feature.mine.model.MineLoginHeadData;
import com.zentaFen.feature.mine.model.MineLoginHeadDataNew;
import com.zentaFen.feature.mine.model.MineLoginNullDataPOI;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.zentaFen.feature.mine.model.MineTopbar;
import com.zentaFen.feature.order.OrderEvent;
import com.zentaFen.feature.react.csp.CustomServicePopupLauncher;
import com.zentaFen.feature.topbar.TopbarConfig;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.feature.topbar.TopbarMenuInfo;
import com.zentaFen.feature.topbar.TopbarMenuPresenter;
import com.zentaFen.model.Account;
import com.zentaFen.network.NetConfig;
import com.zentaFen.network.NetErrorPage;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.dialog.ZZCProgressDialog;
import com.zentaFen.view.refresh.LoadMoreHolder;
import com.calneno.common.framework.livevw.ActionEntity;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.widget.recyclerview.OnItemClickListener;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.LoadMore;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MineLoginLayoutNew implements IMineLayout, View.OnClickListener, IProgressDialog {
    /**
     * Root of the inflated screen; every view lookup in this class searches it, and getLayout
     * hands it to the host.
     */
    public ViewGroup rootView;
    public SmartRefreshLayout refreshLayout;

    public RecyclerView listView;
    public ViewGroup topbarLayout;
    public LinearLayout rightLayout;
    public View rightIconsView;
    public ImageView messageBadge;
    public com.zentaFen.feature.language.widget.ImageView logoView;
    public TopbarEvent topbarEvent;
    /**
     * Stays null until showLoading first needs it visible and inflates it from its ViewStub.
     */
    public View loadingView;
    /**
     * Stays null until showNetError first needs it visible; after that it is only shown or hidden.
     */
    public NetErrorPage errorView;
    /**
     * Horizontal tab strip over the list; the scroll listener shows or hides it, and bindPoiTabs
     * hides it when there are no tabs.
     */
    public RecyclerView poiTitleView;
    public MineLoginDataCollectViewModel collectViewModel;
    /**
     * Starts from the stored recommend preference and follows RecommendSwitchChangeEvent; while
     * false, the load-more hook reports no further pages.
     */
    public boolean recommendSwitch = true;

    public final Activity activity;
    public final MineFragment fragment;
    public final MineFragment.ListScrollListener scrollListener;
    public ZZCProgressDialog progressDialog;
    public MineTopbar topbarData;
    /**
     * Set by a tab click so the next page delivered to switchTabObserver scrolls the list to that
     * page; cleared once the scroll happens.
     */
    public boolean tabSwitching;
    public TalentSupportAdapter mainAdapter;
    public TalentSupportAdapter poiTitleAdapter;
    /**
     * True after tab data arrives with no tabs, which stops the scroll listener from showing the
     * tab strip.
     */
    public boolean poiTabsEmpty;
    public MineLoginViewModelNew viewModel;
    public MineLoginBubbleDataViewModel bubbleViewModel;
    /**
     * Lets the first visible call to onVisibilityChanged keep a list that already holds more than
     * three items instead of reloading it.
     */
    public boolean firstLoad = true;

    /**
     * Receives status and full-list results from the view model; onActionResult decides which kind
     * it is.
     */
    public Observer<ActionEntity<List>> actionObserver = new Observer<ActionEntity<List>>() {
        @Override
        public void onChanged(@Nullable ActionEntity<List> action) {
            onActionResult(action);
        }
    };

    public Observer<TopbarConfig> topbarObserver = new Observer<TopbarConfig>() {
        @Override
        public void onChanged(@Nullable TopbarConfig config) {
            applyTopbarMenus(config);
        }
    };

    public Observer<MineLoginDataPOITabs> poiTabsObserver = new Observer<MineLoginDataPOITabs>() {
        @Override
        public void onChanged(@Nullable MineLoginDataPOITabs data) {
            bindPoiTabs(data);
        }
    };

    /**
     * Appends each delivered page to the end of the main list; deliveries before the list and its
     * adapter exist are dropped.
     */
    public Observer<List> talentObserver = new Observer<List>() {
        @Override
        public void onChanged(@Nullable List data) {
            if (listView == null || listView.getAdapter() == null) return;
            TalentSupportAdapter adapter = (TalentSupportAdapter) listView.getAdapter();
            adapter.addData(data);
        }
    };

    /**
     * Puts one tab's page into the main list in place of the old recommendation items, then
     * redraws and may scroll to it.
     */
    public Observer<SwitchTabPage> switchTabObserver = new Observer<SwitchTabPage>() {
        @Override
        public void onChanged(@Nullable SwitchTabPage page) {
            if (listView == null || listView.getAdapter() == null) return;
            TalentSupportAdapter adapter = (TalentSupportAdapter) listView.getAdapter();
            adapter.getLoadMoreHelper().requestLoad();
            if (page != null) {
                // Returns the index where the page was inserted, which the scroll step below uses.
                int startPosition = replaceAdapterData(adapter, page);
                // When the new page carries no empty-placeholder item, any placeholder still in
                // the list is removed; walking from the end keeps the indexes not yet visited
                // valid after each removal.
                boolean containsPoiEmpty = false;
                if (page.list != null) {
                    for (Object item : page.list) {
                        if (item instanceof MineLoginNullDataPOI) {
                            containsPoiEmpty = true;
                            break;
                        }
                    }
                }
                if (!containsPoiEmpty) {
                    List oldData = adapter.getData();
                    if (oldData != null) {
                        for (int index = oldData.size() - 1; index >= 0; index--) {
                            if (oldData.get(index) instanceof MineLoginNullDataPOI) {
                                adapter.removeItems(index, 1, false);
                            }
                        }
                    }
                }
                // One full redraw after the removals and the insertion.
                adapter.notifyDataSetChanged();
                // Scrolls only after a tab click, while the tab strip is showing and the page does
                // not start at the top; e.g. a page inserted at index 4 puts item 4 at the top
                // edge with no offset.
                if (tabSwitching && poiTitleView.getVisibility() == View.VISIBLE
                        && listView.getLayoutManager() != null && startPosition > 0) {
                    tabSwitching = false;
                    ((LinearLayoutManager) listView.getLayoutManager())
                            .scrollToPositionWithOffset(startPosition, 0);
                }
            } else {
                // A null page inserts nothing and only redraws the current data.
                adapter.notifyDataSetChanged();
            }
        }
    };

    /**
     * The activity is taken from the fragment before initView runs, because initView inflates
     * views and looks up view models with it.
     */
    public MineLoginLayoutNew(final MineFragment fragment, MineFragment.ListScrollListener listener) {
        this.fragment = fragment;
        this.activity = fragment.getActivity();
        this.scrollListener = listener;
        initView();
    }

    private ZZCProgressDialog createProgressDialog() {
        return new ZZCProgressDialog(activity);
    }

    /**
     * Reads login state from the application-wide account on each call, so every click and badge
     * check sees the current state.
     */
    private boolean isLoggedIn() {
        return ZZCApplication.getInstance().getAccount().isLogined();
    }

    private boolean isProgressShowing() {
        return progressDialog != null && progressDialog.isShowing();
    }

    /**
     * Sets the loading or content state from the current item count, then loads with the stored
     * recommend switch, which defaults to true when unset.
     */
    private void reloadData() {
        showLoadingState();
        requestRecommend(SPUtils.getBoolean("key_app_zzc_is_recommend_switch", true));
    }

    /**
     * Dismisses only a dialog that is showing, and skips it while the activity is finishing.
     */
    @Override
    public void dismissProgress() {
        if (isProgressShowing()) {
            if (!activity.isFinishing()) {
                progressDialog.dismiss();
            }
        }
    }

    /**
     * The view models belong to the activity, so they outlive this layout; the LiveData streams
     * are observed with the activity as lifecycle owner, which is why unregisterEvents removes
     * each observer by hand. With no activity, or one that is not a FragmentActivity, nothing is
     * bound and viewModel stays null, which the null checks elsewhere handle.
     */
    public final void bindViewModels() {
        if (activity == null || !(activity instanceof FragmentActivity)) return;

        viewModel = ViewModelProviders.of((FragmentActivity) activity)
                .get(MineLoginViewModelNew.class);
        // Lets the view model show and dismiss the progress dialog through this class's
        // IProgressDialog methods.
        viewModel.setProgressDialog(this);
        bubbleViewModel = ViewModelProviders.of((FragmentActivity) activity)
                .get(MineLoginBubbleDataViewModel.class);

        viewModel.getActionLiveData().observe((FragmentActivity) activity, actionObserver);
        viewModel.getTopbarLiveData().observe((FragmentActivity) activity, topbarObserver);
        viewModel.getTabsLiveData().observe((FragmentActivity) activity, poiTabsObserver);
        viewModel.getListLiveData().observe((FragmentActivity) activity, talentObserver);
        viewModel.getPageLiveData().observe((FragmentActivity) activity, switchTabObserver);
    }

    /**
     * Grows the bottom tab background by the navigation bar inset: each inset callback sets its
     * height to the base height plus the bottom inset clamped at zero, so a base of 50 px and an
     * inset of 48 px gives 98 px. Does nothing when the view is missing.
     */
    public final void applyTopbarInsets() {
        final View topBar = rootView.findViewById(R.id.tab_bg);
        if (topBar == null) return;

        final int baseHeight = SystemBarInsetsUtils.getLayoutHeight(topBar,
                activity.getResources().getDimensionPixelSize(R.dimen.app_tabbar_height));
        SystemBarInsetsUtils.setNavigationBarInsetsListener(topBar, (view, insetBottom, insets) ->
                SystemBarInsetsUtils.setHeight(view, baseHeight + Math.max(0, insetBottom)));
        // Posted so that, once the view is attached, the height is also set from the activity's
        // navigation bar height without waiting for an inset callback.
        topBar.post(() -> applyTopbarOffset(topBar, baseHeight));
    }

    /**
     * Without a bound view model nothing can load, so the refresh spinner is stopped right away;
     * otherwise the locating flag is cleared before loading with the given switch.
     */
    public final void requestRecommend(boolean switchValue) {
        if (viewModel == null) {
            finishRefresh();
            return;
        }
        viewModel.locating = false;
        viewModel.loadMine(activity, switchValue);
    }

    /**
     * Returns the index of the first item isDataItem accepts, or -1 for a null list or a list
     * without one; e.g. header, info card, city item gives 2.
     */
    public final int findFirstDataPosition(List currentData) {
        if (currentData == null) return -1;
        for (int index = 0; index < currentData.size(); index++) {
            if (isDataItem(currentData.get(index))) {
                return index;
            }
        }
        return -1;
    }

    public final void finishRefresh() {
        if (refreshLayout == null) return;
        refreshLayout.finishRefresh();
    }

    public final void openLogin() {
        LoginActivity.launchLoginWithFlags(activity, null, false, false, "");
    }

    /**
     * Inflates the icon row once and reuses it on later calls. A reused row is first detached from
     * its old parent, because Android lets a view have only one parent and addView would throw
     * otherwise. Each call appends the row to rightLayout after anything already there and
     * refreshes the badge.
     */
    public final void addRightIcons() {
        if (rightLayout == null || activity == null) return;
        if (rightIconsView == null) {
            rightIconsView = LayoutInflater.from(activity).inflate(
                    R.layout.view_mine_topbar_right_icons, rightLayout, false);
            bindRightIcons(rightIconsView);
        } else if (rightIconsView.getParent() != null) {
            ((ViewGroup) rightIconsView.getParent()).removeView(rightIconsView);
        }
        rightLayout.addView(rightIconsView);
        updateMessageBadge();
    }

    /**
     * Types that make up the recommendation section of the main list; the start-position search,
     * the removal before a page is inserted, and so the splice point all depend on this set.
     */
    public final boolean isDataItem(Object item) {
        return item instanceof MineLoginDataPOICity
                || item instanceof MineLoginDataPOITabs
                || item instanceof MineLoginDataGood
                || item instanceof MineLoginDataArticleItem
                || item instanceof MineLoginNullDataPOI;
    }

    /**
     * Sets the height directly from the activity's navigation bar height, clamped at zero, on top
     * of the base height.
     */
    public final void applyTopbarOffset(View topBar, int baseHeight) {
        SystemBarInsetsUtils.setHeight(topBar,
                baseHeight + Math.max(0, SystemBarInsetsUtils.getNavigationBarHeight(activity)));
    }

    /**
     * A pull-to-refresh reloads the same way as a retry or a resume.
     */
    public final void onRefresh(RefreshLayout refreshLayout) {
        reloadData();
    }

    public final void onCustomServiceClick(View view) {
        openCustomService(view);
    }

    public final void onMessageClick(View view) {
        openMessage(view);
    }

    public final void onSettingClick(View view) {
        openSettings(view);
    }

    public final void onErrorRetry(View view) {
        reloadData();
    }

    /**
     * Each icon may be missing from the inflated row, and a missing one gets no listener; the
     * badge view is kept for updateMessageBadge.
     */
    public final void bindRightIcons(View parent) {
        View cs = parent.findViewById(R.id.iv_cs);
        View message = parent.findViewById(R.id.iv_message);
        View setting = parent.findViewById(R.id.iv_setting);
        messageBadge = parent.findViewById(R.id.iv_message_badge);
        if (cs != null) {
            cs.setOnClickListener(view -> onCustomServiceClick(view));
        }
        if (message != null) {
            message.setOnClickListener(view -> onMessageClick(view));
        }
        if (setting != null) {
            setting.setOnClickListener(view -> onSettingClick(view));
        }
    }

    /**
     * Records the click with a label chosen by login state, then opens the customer service popup
     * with the cached hotline; the view model's hotline reload goes in as the refresh callback, or
     * null when no view model is bound.
     */
    public final void openCustomService(View view) {
        if (isLoggedIn()) {
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType("app://native.example/main/index/mine")
                    .category("app我的页面")
                    .action("click")
                    .label("已登录-客服咨询")
                    .track(view);
        } else {
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType("app://native.example/main/index/mine")
                    .category("app我的页面")
                    .action("click")
                    .label("未登录-客服咨询")
                    .track(view);
        }
        Runnable callback = viewModel == null ? null : viewModel::loadCsHotline;
        CustomServicePopupLauncher.presentWithRefresh(activity, CSHotlineCache.getCurrentHotline(), callback);
    }

    /**
     * Logged-out users are sent to login; logged-in users open the message link from the top bar
     * data, and the click does nothing until that data has been loaded.
     */
    public final void openMessage(View view) {
        if (!isLoggedIn()) {
            openLogin();
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType("app://native.example/main/index/mine")
                    .category("app我的页面")
                    .action("click")
                    .label("未登录-消息")
                    .track(view);
        } else if (topbarData != null && topbarData.message != null) {
            AppUrlUtils.openUrlIfValid(activity, topbarData.message.link, false);
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType("app://native.example/main/index/mine")
                    .category("app我的页面")
                    .action("click")
                    .label("f已登录-消息")
                    .track(view);
        }
    }

    /**
     * Logged-out users get the account settings page built from the network base URL; logged-in
     * users open the settings link from the top bar data, and nothing opens until that data is
     * loaded.
     */
    public final void openSettings(View view) {
        if (!isLoggedIn()) {
            AppUrlUtils.openUrlIfValid(activity, NetConfig.getBaseUrl() + "/v2/?m=account/settings", false);
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType("app://native.example/main/index/mine")
                    .category("app我的页面")
                    .action("click")
                    .label("未登录-设置")
                    .track(view);
        } else if (topbarData != null && topbarData.setting != null) {
            AppUrlUtils.openUrlIfValid(activity, topbarData.setting.link, false);
            SATracker.click()
                    .objModule("zzc_rental")
                    .objType("app://native.example/main/index/mine")
                    .category("app我的页面")
                    .action("click")
                    .label("已登录-设置")
                    .track(view);
        }
    }

    /**
     * Handles status results only: on the error code it sets the empty or content state and shows
     * an error toast; on the accepted code it sets that state, logs the account out and shows a
     * toast asking to log in. Any other code changes nothing.
     */
    public final void handleLoadResult(ActionEntity<List> action) {
        if (action == null) return;
        if (action.action == MineLoginViewModelNew.RESULT_ERROR) {
            showEmptyState();
            showLoadError();
        } else if (action.action == MineLoginViewModelNew.RESULT_ACCEPTED) {
            showEmptyState();
            Account.logout(activity);
            ToastUtils.showRes(R.string.mine_login_load_data_no_login_tips, 1);
        }
    }

    /**
     * Gets the favorites view model from the activity on first use and keeps it, then asks it for
     * the favorites count on each call.
     */
    public final void loadCollectData() {
        if (collectViewModel == null) {
            collectViewModel = ViewModelProviders.of((FragmentActivity) activity)
                    .get(MineLoginDataCollectViewModel.class);
        }
        collectViewModel.loadFavoritesNum();
    }

    /**
     * Needs the bubble view model and the adapter, so it does nothing before bindViewModels and
     * initView finish. Each call refreshes favorites and bubble info. The first visible call keeps
     * a list of more than three items as it is. After that, a list of three or fewer items, or any
     * hide, leads to a full reload with its loading state, and a visible, filled list reloads
     * quietly. E.g. first visible with 10 items returns early; the next visible call with 10 items
     * calls loadMine directly.
     */
    @Override
    public void onVisibilityChanged(boolean visible) {
        if (bubbleViewModel == null || mainAdapter == null) return;
        loadCollectData();
        bubbleViewModel.loadBubbleInfo();
        if (visible && firstLoad) {
            firstLoad = false;
            if (mainAdapter.getItemCount() > 3) return;
        }
        if (mainAdapter.getItemCount() <= 3 || !visible) {
            reloadData();
            return;
        }
        if (viewModel == null) return;
        viewModel.locating = false;
        viewModel.loadMine(activity, SPUtils.getBoolean("key_app_zzc_is_recommend_switch", true));
    }

    /**
     * Removes every item isDataItem accepts, placeholders and real recommendations alike, walking
     * from the end so the indexes still to visit stay valid.
     */
    public final void removeEmptyItems(TalentSupportAdapter adapter) {
        List data = adapter.getData();
        if (data == null) return;
        for (int index = data.size() - 1; index >= 0; index--) {
            if (isDataItem(data.get(index))) {
                adapter.removeItems(index, 1, false);
            }
        }
    }

    /**
     * Every resume reloads the screen data.
     */
    @Override
    public void onResume() {
        reloadData();
    }

    /**
     * @return list start position for recommend data
     */
    public final int replaceAdapterData(TalentSupportAdapter adapter, SwitchTabPage page) {
        List data = adapter.getData();
        int startPosition = findFirstDataPosition(data);
        if (startPosition < 0) {
            int size = data == null ? 0 : data.size();
            startPosition = Math.max(0, Math.min(page.positionStart, size));
        }
        removeEmptyItems(adapter);
        adapter.insertItems(page.list, startPosition, false);
        return startPosition;
    }

    /**
     * Undoes what bindViewModels and initView registered; the EventBus unregister runs even when
     * no view model was bound.
     */
    @Override
    public void unregisterEvents() {
        if (viewModel != null) {
            viewModel.getActionLiveData().removeObserver(actionObserver);
            viewModel.getTopbarLiveData().removeObserver(topbarObserver);
            viewModel.getTabsLiveData().removeObserver(poiTabsObserver);
            viewModel.getListLiveData().removeObserver(talentObserver);
            viewModel.getPageLiveData().removeObserver(switchTabObserver);
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * Order matters: rootView must exist before the inset and view lookups, the adapters before
     * the load-more hook and message subscription, and the list adapter before bindViewModels.
     */
    @Override
    public void initView() {
        EventBus.getDefault().register(this);
        LanguageManager.getInstance().applyLocale(activity);
        rootView = (ViewGroup) LayoutInflater.from(activity)
                .inflate(R.layout.fragment_mine_login, null);

        applyTopbarInsets();
        refreshLayout = rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(layout -> onRefresh(layout));
        recommendSwitch = SPUtils.getBoolean("key_app_zzc_is_recommend_switch", true);
        logoView = rootView.findViewById(R.id.logoIv);
        listView = rootView.findViewById(R.id.rv_mine_login);
        // With no item animator, data swaps and tab changes redraw in place without animations.
        listView.setItemAnimator(null);
        listView.setNestedScrollingEnabled(false);
        poiTitleView = rootView.findViewById(R.id.rv_poi_title_out);
        poiTitleView.setItemAnimator(null);
        // The strip starts hidden; only the scroll listener shows it, and only once tabs have
        // arrived.
        poiTitleView.setVisibility(View.GONE);
        LinearLayoutManager manager2 = new LinearLayoutManager(activity);
        manager2.setOrientation(LinearLayoutManager.HORIZONTAL);
        poiTitleView.setLayoutManager(manager2);

        poiTitleAdapter = new TalentSupportAdapter();
        poiTitleAdapter.register(MineLoginPOITitleHolderNew.class);
        poiTitleView.setAdapter(poiTitleAdapter);

        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(linearLayoutManager);

        topbarLayout = rootView.findViewById(R.id.topbarLayout);
        int topbarBaseHeight = SystemBarInsetsUtils.getLayoutHeight(topbarLayout,
                activity.getResources().getDimensionPixelSize(R.dimen.app_topbar_height));
        // The top bar gets the system bar inset on top of its base height, taken via
        // getLayoutHeight with the top bar dimension as fallback.
        SystemBarInsetsUtils.applyHeightInsetsWithTranslation(topbarLayout, topbarBaseHeight);
        topbarLayout.setOnClickListener(this);
        rightLayout = rootView.findViewById(R.id.rightLayout);
        ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) rightLayout.getLayoutParams();
        // Keeps a 5 dp gap between the icon row and the screen edge.
        lp.rightMargin = SizeUtils.dp2px(5f);
        addRightIcons();
        // Top bar state handed to the fragment on every scroll so it can change the top bar's
        // alpha by scroll offset.
        topbarEvent = new TopbarEvent(String.valueOf(R.string.app_mine_title));
        topbarEvent.setLeftWidth(20f);
        topbarEvent.setHeight(70f);

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            public float scrollOffset;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Passes each scroll state change on to the host's listener.
                scrollListener.onScroll(newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Uses the list's total vertical scroll offset, not the change since the last
                // event, to drive the top bar alpha.
                scrollOffset = recyclerView.computeVerticalScrollOffset();
                fragment.updateTopbarAlpha(scrollOffset, topbarLayout, topbarEvent);
                // Looks at the item just below the first visible one; the size check keeps that
                // index inside the data. When it is header, order list, city or travels content,
                // the strip hides; past those it shows, unless there are no tabs. E.g. 10 items
                // with first visible 8: 10 - 2 = 8 is at least 8, so item 9 is checked.
                if (mainAdapter.getData().size() - 2 >= linearLayoutManager.findFirstVisibleItemPosition()) {
                    Object object = mainAdapter.getItem(linearLayoutManager.findFirstVisibleItemPosition() + 1);
                    if (object instanceof MineLoginHeadData
                            || object instanceof MineLoginDataMyOrderList
                            || object instanceof MineLoginDataPOICity
                            || object instanceof MineLoginDataTravels
                    ) {
                        poiTitleView.setVisibility(View.GONE);
                    } else if (!poiTabsEmpty
                            && poiTitleView.getVisibility() == View.GONE) {
                        poiTitleView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Every item type the main list can show needs its holder registered here, including the
        // load-more footer.
        mainAdapter = new TalentSupportAdapter();
        mainAdapter.register(MineHeaderHolderNew.class);
        mainAdapter.register(MineLoginInfoCardHolder.class);
        mainAdapter.register(MineLoginServiceCardHolder.class);
        mainAdapter.register(MineLoginPOICityHolderNew.class);
        mainAdapter.register(MineLoginPOITitlesHolderNew.class);
        mainAdapter.register(MineLoginPOIItemHolderNewA.class);
        mainAdapter.register(MineLoginPOIItemBHolderNew.class);
        mainAdapter.register(MineLoginPOIAllNullHolderNew.class);
        mainAdapter.register(LoadMoreHolder.class);

        // Next pages are requested only while the recommend switch is on and the view model
        // reports more; a missing view model requests nothing.
        mainAdapter.getLoadMoreHelper().attach(listView, new LoadMore() {
            @Override
            public void loadNext() {
                if (viewModel != null) {
                    viewModel.loadMore();
                }
            }

            @Override
            public int getLoadMode() {
                return 2;
            }

            @Override
            public boolean hasNext() {
                if (viewModel != null && recommendSwitch) {
                    return viewModel.isHasMore();
                }
                return false;
            }
        });
        // When a holder posts an order list with more than five entries, the main list jumps back
        // to its top.
        mainAdapter.getMessageCenter().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage holderMessage) {
                if (holderMessage.getData() instanceof MineLoginDataMyOrderList) {
                    MineLoginDataMyOrderList datas = ((MineLoginDataMyOrderList) holderMessage.getData());
                    List list = datas.list;
                    if (listView != null && list != null) {
                        if (list.size() > 5) {
                            LinearLayoutManager layoutManager = (LinearLayoutManager) listView.getLayoutManager();
                            layoutManager.scrollToPositionWithOffset(0, 0);
                        }
                    }
                }
            }
        });
        listView.setAdapter(mainAdapter);
        // Bound last because LiveData can deliver stored values as soon as it is observed, and
        // those observers write into both adapters.
        bindViewModels();
    }

    public final void showLoadError() {
        ToastUtils.showRes(R.string.mine_login_load_data_error_tips, 1);
    }

    /**
     * Moves the selected flag from one tab to another only when both indexes fall inside the
     * strip, then redraws just those two items, passing false for the old one and true for the new
     * one as change payloads.
     */
    private void swapSelectedTab(int oldIndex, int newIndex) {
        TalentSupportAdapter adapter = (TalentSupportAdapter) poiTitleView.getAdapter();
        if (oldIndex > -1
                && oldIndex < adapter.getItemCount()
                && newIndex > -1
                && newIndex < adapter.getItemCount()) {
            ((MineLoginDataPOITabItem) adapter.getData().get(oldIndex)).selected = 0;
            ((MineLoginDataPOITabItem) adapter.getData().get(newIndex)).selected = 1;
            adapter.notifyItemChanged(oldIndex, false);
            adapter.notifyItemChanged(newIndex, true);
        }
    }

    @Override
    public ViewGroup getLayout() {
        return rootView;
    }

    /**
     * The error stub is inflated only when it must be shown, so hiding before it exists does
     * nothing. Once it exists, the error page and the refresh layout are always shown opposite to
     * each other.
     */
    private void showNetError(boolean needShow) {
        if (errorView == null) {
            if (!needShow) return;
            ViewStub errorStub = rootView.findViewById(R.id.netErrorLayout);
            errorView = (NetErrorPage) errorStub.inflate();
            errorView.setOnErrorPageListener(view -> onErrorRetry(view));
        }
        errorView.setVisibility(needShow ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(needShow ? View.GONE : View.VISIBLE);
    }

    /**
     * A count of one or less counts as empty: e.g. a count of 1 shows the error page, while 5
     * shows the content.
     */
    public final void showEmptyState() {
        if (mainAdapter == null) return;
        if (mainAdapter.getItemCount() - 1 <= 0) {
            showLoading(false);
            showNetError(true);
        } else {
            showContent();
        }
    }

    /**
     * Same count rule as showEmptyState, but an empty list shows the loading view and hides the
     * error page instead.
     */
    public final void showLoadingState() {
        if (mainAdapter == null) return;
        if (mainAdapter.getItemCount() - 1 <= 0) {
            showLoading(true);
            showNetError(false);
        } else {
            showContent();
        }
    }

    /**
     * Like the error page, the loading view is inflated only when it is first shown.
     */
    private void showLoading(boolean showLoading) {
        if (loadingView == null) {
            if (!showLoading) return;
            ViewStub loadingStub = rootView.findViewById(R.id.loadingLayout);
            loadingView = loadingStub.inflate();
        }
        loadingView.setVisibility(showLoading ? View.VISIBLE : View.GONE);
    }

    /**
     * Hides loading and error views and makes sure the refresh layout is visible.
     */
    public final void showContent() {
        showLoading(false);
        showNetError(false);
        refreshLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Stops the refresh spinner for every result, even ones that are then ignored. Type 1 carries
     * a status; type 2 carries a full list that replaces the main adapter's data, after which the
     * first item is read for top bar data and the state is set again from the new count.
     */
    public final void onActionResult(ActionEntity<List> action) {
        finishRefresh();
        if (action == null
                || listView == null
                || listView.getAdapter() == null) {
            return;
        }
        switch (action.type) {
            case 1:
                handleLoadResult(action);
                break;
            case 2:
                ((TalentSupportAdapter) listView.getAdapter()).setData(action.data);
                applyHeadData(action.data);
                showLoadingState();
                break;
        }
    }

    /**
     * With no tabs the strip hides and stays hidden through poiTabsEmpty. Otherwise the strip is
     * filled and a new click listener replaces the old one; it captures this data, so clicks read
     * the selection and city of the latest tabs.
     */
    public final void bindPoiTabs(MineLoginDataPOITabs data) {
        if (data == null
                || data.recommendationTabs == null
                || data.recommendationTabs.isEmpty()) {
            poiTabsEmpty = true;
            poiTitleView.setVisibility(View.GONE);
        } else {
            ((TalentSupportAdapter) poiTitleView.getAdapter()).setData(data.recommendationTabs);
            poiTabsEmpty = false;
            poiTitleAdapter.setOnItemClickListener(new OnItemClickListener() {
                public int selectedIndex;

                @Override
                public void onItemClick(View view, TalentHolderInfo holderInfo) {
                    // Clicks are ignored while the view model does not allow a new request.
                    if (!viewModel.canSubscribe()) return;
                    // Finds the currently marked tab in the data; if none is marked, selectedIndex
                    // keeps its last value, which starts at 0.
                    for (int i = 0; i < data.recommendationTabs.size(); i++) {
                        if (data.recommendationTabs.get(i) != null
                                && data.recommendationTabs.get(i).selected == 1) {
                            selectedIndex = i;
                            break;
                        }
                    }
                    // Clicking the tab that is already selected does nothing.
                    if (selectedIndex == holderInfo.position) return;
                    swapSelectedTab(selectedIndex, holderInfo.position);
                    selectedIndex = holderInfo.position;
                    String catName = ((MineLoginDataPOITabItem) holderInfo.data).catName;
                    String cityId = data.cityId;
                    String tag = "0";
                    // The tab's page comes back through switchTabObserver, which uses tabSwitching
                    // to scroll to it.
                    viewModel.loadPoiPage("showLoading", catName, cityId, tag);
                    tabSwitching = true;
                }
            });
        }
    }

    /**
     * Only a first item of the head data type carries top bar data; a list starting with anything
     * else leaves topbarData as it was.
     */
    public final void applyHeadData(List result) {
        if (result == null || result.isEmpty()) return;
        Object head = result.get(0);
        if (head instanceof MineLoginHeadDataNew) {
            topbarData = ((MineLoginHeadDataNew) head).topbar;
            updateMessageBadge();
        }
    }

    /**
     * Tapping the top bar scrolls the main list back to the top.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.topbarLayout) {
            ViewUtils.scrollToTop(listView);
        }
    }

    /**
     * Event types above 2 reload data, force the loading view on, and pick the logo by whether the
     * current language is simplified Chinese.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean bean) {
        if (bean.getType() > 2) {
            reloadData();
            showLoading(true);
            if (logoView != null) {
                if (LanguageUtils.isSimplifiedChinese()) {
                    logoView.setImageResource(R.drawable.user_logo);
                } else {
                    logoView.setImageResource(R.drawable.user_logo_hk);
                }
            }
        }
    }

    /**
     * Reloads when the account tab is selected, but not while the view model's locating flag is
     * set, and not before a view model is bound.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(HomeTabBarChangeEvent bus) {
        if (bus != null && "account".equals(bus.tabName)
                && viewModel != null
                && !viewModel.locating) {
            viewModel.loadMine(activity, SPUtils.getBoolean("key_app_zzc_is_recommend_switch", true));
        }
    }

    /**
     * Any order event reloads the screen, with the loading state when the list is empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveOrderEvent(OrderEvent orderEvent) {
        reloadData();
    }

    /**
     * Stores the new value, which also gates load-more, then loads again with it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRecommendSwitchChanged(RecommendSwitchChangeEvent event) {
        recommendSwitch = event.enabled;
        requestRecommend(event.enabled);
    }

    /**
     * Shows the badge only for a logged-in user whose top bar data has a message with a badge
     * count above zero; a missing piece hides it.
     */
    public final void updateMessageBadge() {
        if (messageBadge == null) return;
        boolean showBadge = isLoggedIn()
                && topbarData != null
                && topbarData.message != null
                && topbarData.message.badge > 0;
        messageBadge.setVisibility(showBadge ? View.VISIBLE : View.GONE);
    }

    /**
     * With no config or no right menus, only the default icon row is placed. Otherwise a menu
     * presenter gets the menus and rightLayout as its container, with each menu click routed to
     * that menu's URL, and the default icon row is then added after the menus.
     */
    public final void applyTopbarMenus(TopbarConfig config) {
        if (config == null) {
            addRightIcons();
            return;
        }
        if (config.rightMenus == null || config.rightMenus.isEmpty()) {
            addRightIcons();
            return;
        }
        new TopbarMenuPresenter()
                .setActivity(activity)
                .setMenuInfos(config.rightMenus)
                .setDefaultIconRes(0, 0)
                .setItemClickListener(new TopbarMenuPresenter.OnItemEventListener() {
                    @Override
                    public void onItemEvent(View view, TopbarMenuInfo menuInfo, int menuItemType, boolean isRecoverOperation) {
                    }

                    @Override
                    public void onItemClick(View view, TopbarMenuInfo menuInfo, int menuItemType, boolean isRecoverOperation) {
                        AppUrlUtils.routeAndOpen(activity, menuInfo.url);
                    }
                })
                .setMainContainer(rightLayout);
        addRightIcons();
    }

    /**
     * Creates the dialog on first use, always updates its message, and shows it only when it is
     * not already showing and the activity is not finishing.
     */
    @Override
    public void showProgress(String content) {
        if (progressDialog == null) {
            progressDialog = createProgressDialog();
        }
        progressDialog.setMessage(content);
        if (!isProgressShowing() && !activity.isFinishing()) {
            progressDialog.show();
        }
    }
}
