/*
 * Hosts one home tab, chosen by the tag argument, that wraps a rent-car child fragment in a
 * collapsing app bar with a pull-to-refresh header, an optional two-level image header, a region
 * tab row, a sub-tab row and a ViewPager of feed pages. onViewCreated reads the arguments, builds
 * the headers, wires the views, registers on EventBus and asks FeedTabViewModel to load tabs. The
 * view model's regionTitles LiveData then fills both tab rows and the pager adapter. Region
 * clicks, sub-tab clicks, pager swipes and TabChangeSelectEvent all lead to selectSubTab, which
 * keeps the adapter's selected flags, selectedSubTabIndex and the pager position in step. While
 * the app bar is away from offset 0, a Choreographer frame loop fades and slides the top bar
 * against the region row, using the status-bar height that setStatusBarHeight also applies to
 * padding and margins.
 */
package com.zentaFen.feature.homenative.feed;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Choreographer;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.header.TwoLevelHeader;
import com.scwang.smartrefresh.layout.listener.SimpleMultiPurposeListener;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.dralabex.module.common.thread.UiThread;
import com.dralabex.supermap.zzc.event.UserLoginSuccessEvent;
import com.dralabex.supermap.zzc.event.UserLogoutSuccessEvent;
import com.zentaFen.R;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.homenative.BaseRentCarFragment;
import com.zentaFen.feature.homenative.HomeTopbarViewNew;
import com.zentaFen.feature.homenative.chartercar.CharteredAndCustomizedFragment;
import com.zentaFen.feature.homenative.crc.CrcRentCarFragment;
import com.zentaFen.feature.homenative.event.EditFeedRegionEvent;
import com.zentaFen.feature.homenative.event.RefreshBgChangeEvent;
import com.zentaFen.feature.homenative.event.RefreshFeedTagEvent;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.zentaFen.feature.homenative.foreign.ForeignRentCarFragment;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.zentaFen.feature.homenative.foreign.event.TabChangeSelectEvent;
import com.zentaFen.feature.homenative.foreign.holder.FeedTabsRegionTitleItemHolder;
import com.zentaFen.feature.homenative.foreign.holder.FeedTabsTitleItemHolder;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.model.ZZCConfigInfo;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.zentaFen.view.refresh.ClassicsHeader;
import com.zentaFen.view.refresh.ZZCHomeHeader;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ScreenUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class FeedWrapperFragment extends SubHomeNativeFragment implements SubScreenAutoTracker {
    /**
     * Argument keys written by newInstance and read back in onViewCreated.
     */
    public static final String ARG_TAG = "key_tag";
    public static final String ARG_RAND = "key_rand";

    /**
     * Chooses the child fragment, page name, tracking module and URL, and which entry of the
     * refresh config drives the two-level header ("zzc", "crc" or "chartered").
     */
    public String tag = "";
    /**
     * Passed straight to setBackgroundResource in applyHomeBackground, so it must be a valid
     * drawable resource id.
     */
    public int randomKey;

    public FeedViewPageAdapter feedPagerAdapter;
    public CollapsingToolbarLayout collapsingToolbar;
    public ViewPager feedViewPager;
    public SmartRefreshLayout refreshLayout;
    public AppBarLayout appBarLayout;
    public ZZCHomeHeader homeHeader;
    public HomeTopbarViewNew topBar;
    public ClassicsHeader classicsHeader;
    public ZZCConfigInfo.Refresh refreshConfig;
    public TwoLevelHeader twoLevelHeader;
    public ImageView topBgImage;
    public ImageView secondFloorImage;
    public RecyclerView subTabRecyclerView;
    public TalentSupportAdapter subTabAdapter;
    public View regionTabView;
    public RecyclerView regionTabRecyclerView;
    public TalentSupportAdapter regionTabAdapter;
    public ImageView addRegionButton;
    /**
     * Index of the selected region row; selectRegionTab reads it as the old index and updates it
     * only when both indexes are in range.
     */
    public int selectedRegionIndex;
    public int selectedSubTabIndex;
    /**
     * Region id, name, tab type and city are copied from the first region in onRegionTitlesLoaded
     * and handed to the pager adapter.
     */
    public int regionId;
    public String tabType;
    public String regionName;
    public int city;
    public BaseRentCarFragment rentCarFragment;
    public String pageName;
    public FeedTabViewModel tabViewModel;
    public CoordinatorLayout contentLayout;
    public View statusBarView;
    /**
     * Fresh UUID made on each add-region click; onEditRegionEvent acts only on events whose tag
     * equals it, so edits requested elsewhere are ignored.
     */
    public String requestId;

    /**
     * URL last opened from the two-level header, sent as referrer_url by trackPullDownClick.
     */
    public String referrerUrl = "";

    /**
     * The offset listener acts only when the offset differs from this. Starting at -1 lets the
     * first reported offset of 0 still run the listener body.
     */
    public int lastAppBarOffset = -1;
    /**
     * Last screen Y of the region row seen by updateTopBarTransition; an equal Y on the next call
     * returns early, so unchanged frames cost no view updates.
     */
    public int lastTabY = -2147483647;
    public int statusBarHeight;
    /**
     * 90dp plus the status-bar height, recomputed on every setStatusBarHeight call and applied by
     * updateToolbarMinHeight.
     */
    public int minToolbarHeight;
    /**
     * Guards registerEventBus and unregisterEventBus so repeated calls never register or
     * unregister twice.
     */
    public boolean eventBusRegistered;

    /**
     * Arguments are stored in a Bundle so the framework can restore them when it recreates the
     * fragment.
     */
    public static FeedWrapperFragment newInstance(String tag, int randomKey) {
        FeedWrapperFragment fragment = new FeedWrapperFragment();
        Bundle args = new Bundle();
        args.putString(ARG_TAG, tag);
        args.putInt(ARG_RAND, randomKey);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_feed_wrapper;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on the arguments set by newInstance.
        tag = getArguments().getString(ARG_TAG);
        randomKey = getArguments().getInt(ARG_RAND);

        // Must exist before initViews, which installs it as the refresh header.
        homeHeader = new ZZCHomeHeader(getActivity());
        // Runs before initViews because initViews gives classicsHeader to the two-level header.
        initRefreshHeader();
        initViews();
        // Needs topBgImage, which initViews looks up.
        applyHomeBackground();

        registerEventBus();

        // Runs after registration so results and sticky events meet a fully wired fragment.
        loadTabData();
    }

    /**
     * Re-posts itself every frame while frameLoopActive is true; setFrameLoopActive starts and
     * stops it.
     */
    public Choreographer.FrameCallback frameCallback;
    public boolean frameLoopActive = false;
    public ViewTreeObserver.OnWindowFocusChangeListener windowFocusListener;

    private void initViews() {
        // No views are found yet, so this only fills statusBarHeight and minToolbarHeight with at
        // least the activity's status-bar height. updateTopBarTransition returns early because
        // regionTabView is still null.
        setStatusBarHeight(clampStatusBarHeight(0));

        tabViewModel = new ViewModelProvider(this).get(FeedTabViewModel.class);
        // Sets pageName and rentCarFragment, and the next line reads pageName, so this call must
        // come first.
        attachTabFragment();

        tabViewModel.feedTabId = pageName;

        topBgImage = findViewById(R.id.homeTopBg);

        twoLevelHeader = findViewById(R.id.mTwoLevelHeader);
        // The two-level mode starts off. The floor and max rates are multiples of the header
        // height that govern how far the header can be pulled.
        twoLevelHeader.setEnableTwoLevel(false);
        twoLevelHeader.setFloorRate(3.0f);
        twoLevelHeader.setMaxRate(5.0f);
        twoLevelHeader.setRefreshHeader(classicsHeader);
        collapsingToolbar = findViewById(R.id.collapsingToolBar);
        secondFloorImage = findViewById(R.id.second_floor);
        // On two-level release, opens the configured URL for the current tag when it is non-empty
        // and records it as referrerUrl for the later pull-down tracking event. It does nothing
        // when refreshConfig has not yet arrived through onRefreshBgChangeEvent.
        twoLevelHeader.setOnTwoLevelListener(refreshLayout -> {
            if (refreshConfig != null) {
                if ("zzc".equals(tag) && refreshConfig.zzc != null && !TextUtils.isEmpty(refreshConfig.zzc.url)) {
                    referrerUrl = refreshConfig.zzc.url;
                    AppUrlUtils.routeAndOpen(getActivity(), refreshConfig.zzc.url);
                } else if ("crc".equals(tag) && refreshConfig.crc != null && !TextUtils.isEmpty(refreshConfig.crc.url)) {
                    referrerUrl = refreshConfig.crc.url;
                    AppUrlUtils.routeAndOpen(getActivity(), refreshConfig.crc.url);
                } else if ("chartered".equals(tag) && refreshConfig.charterCar != null && !TextUtils.isEmpty(refreshConfig.charterCar.url)) {
                    referrerUrl = refreshConfig.charterCar.url;
                    AppUrlUtils.routeAndOpen(getActivity(), refreshConfig.charterCar.url);
                }
            }
            return false;
        });
        contentLayout = findViewById(R.id.clContent);

        topBar = findViewById(R.id.topBar);
        statusBarView = findViewById(R.id.wrapperStatusBar);
        // Runs again now that statusBarView and contentLayout exist, so their height and padding
        // are applied. appBarLayout is still null here.
        setStatusBarHeight(clampStatusBarHeight(statusBarHeight));

        View root = getView();
        // Window insets can report a taller status bar than the activity default. The clamp keeps
        // the larger of the two.
        SystemBarInsetsUtils.setStatusBarInsetsListener(root, (v, inset, insets) -> {
            setStatusBarHeight(clampStatusBarHeight(inset));
        });

        if (root != null) {
            // Runs once more after the first layout pass, when every view, including appBarLayout,
            // is found and measured.
            root.post(() -> {
                setStatusBarHeight(clampStatusBarHeight(statusBarHeight));
            });
        }

        frameCallback = new Choreographer.FrameCallback() {
            @Override
            public void doFrame(long frameTimeNanos) {
                if (frameLoopActive) {
                    updateTopBarTransition();
                    Choreographer.getInstance().postFrameCallback(this);
                }
            }
        };

        appBarLayout = (AppBarLayout) findViewById(R.id.appBarLayout);
        refreshLayout = findViewById(R.id.mainRefreshLayout);
        // homeHeader is the default header. loadHeaderBackground swaps in twoLevelHeader once a
        // two-level image loads.
        refreshLayout.setRefreshHeader(homeHeader);
        refreshLayout.setDragRate(0.66f);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setHeaderHeight(50.0f);
        refreshLayout.setHeaderMaxDragRate(1.05f);
        refreshLayout.setHeaderTriggerRate(0.6f);
        refreshLayout.setOnMultiPurposeListener(new SimpleMultiPurposeListener() {
            @Override
            public void onHeaderMoving(RefreshHeader header, boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {
                // Makes the background visible whenever the header moves; onPageResume hides it
                // again.
                topBgImage.setVisibility(View.VISIBLE);
                RefreshState state = refreshLayout.getState();
                if (topBar != null) {
                    topBar.onRefreshStateChanged(state, isDragging, offset);
                }
                if (homeHeader != null) {
                    homeHeader.onHeaderMoving(state, isDragging, percent);
                }
                // Keeps the image's bottom edge at the header offset, capped by the layout height.
                // For example, offset 100, image height 300 and layout height 800 give min(-200,
                // 500) = -200.
                secondFloorImage.setTranslationY(Math.min(offset - secondFloorImage.getHeight(),
                        refreshLayout.getLayout().getHeight() - secondFloorImage.getHeight()));
            }

            @Override
            public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
                // Tracks only on the return to None: one label after a normal refresh finishes,
                // another after a two-level release.
                if (newState == RefreshState.None) {
                    if (oldState == RefreshState.RefreshFinish) {
                        trackPullDownClick("页面刷新");
                    } else {
                        if (oldState == RefreshState.TwoLevelReleased) {
                            trackPullDownClick("跳转二楼");
                        }
                    }
                }
            }
        });

        feedViewPager = findViewById(R.id.vpFeed);
        subTabRecyclerView = findViewById(R.id.rvSubTab);
        regionTabView = findViewById(R.id.clRegionTab);
        regionTabRecyclerView = findViewById(R.id.rvRegionTab);
        addRegionButton = findViewById(R.id.ivAddRegion);
        addRegionButton.setOnClickListener(this);

        // Starts at the full screen height. updateToolbarMinHeight can later lower it to
        // minToolbarHeight.
        collapsingToolbar.setMinimumHeight(ScreenUtils.getDisplayMetrics().heightPixels);
        setStatusBarHeight(clampStatusBarHeight(statusBarHeight));
        topBar.setHeaderConfig(true, null, true);

        // Reacts only to changed offsets. Pull-to-refresh is allowed only at offset 0 (fully
        // expanded), and the frame loop runs at any other offset so the top bar keeps tracking the
        // region row during fling animations.
        appBarLayout.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            if (verticalOffset != lastAppBarOffset) {
                topBar.onScrollOffset(verticalOffset);
                refreshLayout.setEnableRefresh(verticalOffset == 0);
                updateTopBarTransition();
                setFrameLoopActive(verticalOffset != 0);
                rentCarFragment.onCollapseChanged(verticalOffset);
            }
            lastAppBarOffset = verticalOffset;
        });

        // Any window focus change, gained or lost, stops the frame loop. The next offset change
        // restarts it.
        windowFocusListener = hasFocus -> {
            setFrameLoopActive(false);
        };
        getView().getViewTreeObserver().addOnWindowFocusChangeListener(windowFocusListener);

        // 10dp gaps between sub-tabs and 17dp between region tabs, via SpacesItemDecoration. Item
        // animators are turned off so selection payload updates do not animate.
        subTabRecyclerView.addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(10f)));
        subTabRecyclerView.setItemAnimator(null);
        subTabRecyclerView.setNestedScrollingEnabled(false);
        subTabAdapter = new TalentSupportAdapter();
        subTabAdapter.registerHolder(FeedTabsTitleItemHolder.class);
        // A tapped sub-tab goes through the same selection path as a pager swipe.
        subTabAdapter.setOnItemClickListener((view, info) -> selectSubTab(info.position));
        subTabRecyclerView.setAdapter(subTabAdapter);

        regionTabRecyclerView.addItemDecoration(new SpacesItemDecoration(SizeUtils.dp2px(17f)));
        regionTabRecyclerView.setItemAnimator(null);
        regionTabRecyclerView.setNestedScrollingEnabled(false);
        regionTabAdapter = new TalentSupportAdapter();
        regionTabAdapter.registerHolder(FeedTabsRegionTitleItemHolder.class);
        regionTabRecyclerView.setAdapter(regionTabAdapter);
        regionTabAdapter.setOnItemClickListener(this::onRegionTitleClick);

        // Up to two pages on each side of the current page are kept alive.
        feedPagerAdapter = new FeedViewPageAdapter(getChildFragmentManager(), tag);
        feedViewPager.setOffscreenPageLimit(2);
        feedViewPager.setAdapter(feedPagerAdapter);
        feedViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // A swipe marks the matching sub-tab as selected. When the swipe was started by
                // switchSubTab, the tab is already selected and selectSubTab returns early.
                selectSubTab(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        // Tied to the view lifecycle so updates stop after onDestroyView.
        tabViewModel.regionTitles.observe(getViewLifecycleOwner(), this::onRegionTitlesLoaded);

        // Lets the child fragment refresh its own data first, then reloads the tab list;
        // loadTabData skips the tab list for "chartered".
        refreshLayout.setOnRefreshListener(refreshLayout -> {
            if (rentCarFragment != null) {
                rentCarFragment.onRefreshData(refreshLayout);
            }
            loadTabData();
        });
    }

    /**
     * Maps the tag to a page name and a new child fragment and places it in flContent under the
     * tag. Any other tag leaves both fields as they were before the switch.
     */
    public final void attachTabFragment() {
        switch (tag) {
            case "crc":
                pageName = "domestic_car_rental";
                rentCarFragment = CrcRentCarFragment.newInstance();
                break;
            case "zzc":
                pageName = "foreign_car_rental";
                rentCarFragment = ForeignRentCarFragment.newInstance();
                break;
            case "chartered":
                pageName = "foreign_chartered_car";
                rentCarFragment = CharteredAndCustomizedFragment.newInstance();
                break;
            default:
                break;
        }
        getChildFragmentManager().beginTransaction().replace(R.id.flContent, rentCarFragment, tag).commit();
    }

    /**
     * An empty URL does nothing. Otherwise Glide loads a bitmap. When it is ready and
     * secondFloorImage exists, the two-level header is installed at once, and 500 ms later the
     * bitmap is set and the header and image are made visible.
     */
    public final void loadHeaderBackground(String imgUrl) {
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(this)
                    .asBitmap()
                    .load(imgUrl)
                    .into(new CustomTarget<Bitmap>() {
                        @Override
                        public void onLoadCleared(@Nullable Drawable placeholder) {
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                            if (secondFloorImage != null) {
                                refreshLayout.setRefreshHeader(twoLevelHeader);
                                secondFloorImage.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        secondFloorImage.setImageBitmap(bitmap);
                                        twoLevelHeader.setVisibility(View.VISIBLE);
                                        secondFloorImage.setVisibility(View.VISIBLE);
                                    }
                                }, 500);
                            }
                        }
                    });
        }
    }

    /**
     * Writes static fields of the library header class, so the new strings apply to every header
     * of that class in the process, not only this one.
     */
    public final void initRefreshHeader() {
        com.scwang.smartrefresh.layout.header.ClassicsHeader.REFRESH_HEADER_PULLING = getResources().getString(R.string.zzc_srl_header_pulling);
        com.scwang.smartrefresh.layout.header.ClassicsHeader.REFRESH_HEADER_REFRESHING = getResources().getString(R.string.zzc_srl_header_refreshing);
        com.scwang.smartrefresh.layout.header.ClassicsHeader.REFRESH_HEADER_FINISH = getResources().getString(R.string.zzc_srl_header_finish);
        com.scwang.smartrefresh.layout.header.ClassicsHeader.REFRESH_HEADER_SECONDARY = getResources().getString(R.string.zzc_srl_header_secondary_release);
        com.scwang.smartrefresh.layout.header.ClassicsHeader.REFRESH_HEADER_RELEASE = getResources().getString(R.string.zzc_srl_header_secondary);

        // Placed inside twoLevelHeader by initViews, so it must be built first. Arrow and progress
        // drawables are removed, leaving only text in the accent color.
        classicsHeader = new ClassicsHeader(getActivity());
        classicsHeader.setPadding(0, 0, 0, 10);
        classicsHeader.setTextTimeMarginTop(0F);
        classicsHeader.setTitleSize(11F);
        classicsHeader.setArrowDrawable(null);
        classicsHeader.setProgressDrawable(null);
        classicsHeader.setAccentColor(ContextCompat.getColor(requireContext(), R.color.white));
    }

    /**
     * Does nothing while topBar is null. Starting is guarded by frameLoopActive so the callback is
     * never posted twice, which would double the per-frame work; stopping always clears the flag
     * and removes any pending callback.
     */
    public final void setFrameLoopActive(boolean active) {
        if (topBar != null) {
            if (active) {
                if (!frameLoopActive) {
                    frameLoopActive = true;
                    if (frameCallback != null) {
                        Choreographer.getInstance().postFrameCallback(frameCallback);
                    }
                }
            } else {
                frameLoopActive = false;
                if (frameCallback != null) {
                    Choreographer.getInstance().removeFrameCallback(frameCallback);
                }
            }
        }
    }

    public final void registerEventBus() {
        if (eventBusRegistered) {
            return;
        }
        EventBus.getDefault().register(this);
        eventBusRegistered = true;
    }

    public final void unregisterEventBus() {
        if (!eventBusRegistered) {
            return;
        }
        EventBus.getDefault().unregister(this);
        eventBusRegistered = false;
    }

    public final void applyHomeBackground() {
        topBgImage.setBackgroundResource(randomKey);
    }

    /**
     * Prefers the child fragment's properties. When they are empty or throw JSONException, it
     * builds page properties from getTrackModule and getTrackUrl instead.
     */
    public final JSONObject buildTrackProperties() {
        try {
            JSONObject tp = getTrackProperties();
            if (tp == null || tp.length() <= 0) {
                tp = SATracker.page().objModule(getTrackModule()).url(getTrackUrl()).build();
            }
            return tp;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return SATracker.page().objModule(getTrackModule()).url(getTrackUrl()).build();
    }

    public void expandAppBar() {
        appBarLayout.setExpanded(true, true);
    }

    public void checkNetworkAndToast(boolean isEmptyData, boolean isRefresh) {
        // Shows the toast only when the call is a refresh and there is no connection.
        if (!NetworkUtils.isConnected() && isRefresh) {
            ToastUtils.showShortRes(R.string.network_no_connected);
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Runs the frame loop while shown and stops it while hidden.
        setFrameLoopActive(!hidden);
    }

    /**
     * Adds spacing to the left of every item except the one at layout position 0, so items are
     * separated without a leading gap.
     */
    public static class SpacesItemDecoration extends RecyclerView.ItemDecoration {
        public final int spacing;

        public SpacesItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                @NonNull RecyclerView.State state) {
            if (parent.getChildLayoutPosition(view) != 0) {
                outRect.left = spacing;
            }
        }
    }

    /**
     * Attaches referrerUrl, which stays the empty string until a two-level jump has happened, and
     * reports the event against twoLevelHeader.
     */
    public final void trackPullDownClick(String label) {
        JSONObject extProperties = new JSONObject();
        try {
            extProperties.put("referrer_url", referrerUrl);
            SATracker.click().properties(buildTrackProperties()).category("首页行为").action("下拉页面").label(label)
                    .extProperties(extProperties).track(twoLevelHeader);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Ignores clicks on the region that is already selected. Otherwise it moves the region
     * selection, selects the new region's first sub-tab and resets selectedSubTabIndex to 0. It
     * then clears the pager's titles, sets the region parameters, re-sets the adapter so pages are
     * rebuilt, and only then supplies the new sub-tab titles.
     */
    public final void onRegionTitleClick(View holderView, TalentHolderInfo info) {
        FeedTabs.FeedTabRegionTitle title = (FeedTabs.FeedTabRegionTitle) info.data;
        if (title != null && !title.selected) {
            SATracker.click().properties(buildTrackProperties()).category("信息流").action("")
                    .label(title.regionName).track(holderView);
            selectRegionTab(selectedRegionIndex, info.position);
            if (title.subTabs != null && !title.subTabs.isEmpty()) {
                for (FeedTabs.FeedTabSubTitle subTitle : title.subTabs) {
                    subTitle.selected = false;
                }
                title.subTabs.get(0).selected = true;
            }
            selectedSubTabIndex = 0;
            subTabAdapter.setData(title.subTabs);
            subTabRecyclerView.scrollToPosition(0);
            feedPagerAdapter.clearSubTitles();
            feedPagerAdapter.setFeedCategory(title.regionId);
            feedPagerAdapter.setExtraParam(title.tabType);
            feedPagerAdapter.setDestType(title.regionName);
            feedPagerAdapter.setSubType(title.city);
            feedViewPager.setAdapter(feedPagerAdapter);
            feedPagerAdapter.setSubTitles(title.subTabs);
            if (title.subTabs != null && title.subTabs.size() > 0) {
                // Skipped for a region without sub-tabs, since there is no page 0.
                feedViewPager.setCurrentItem(selectedSubTabIndex);
            }
        }
    }

    /**
     * Each new list resets the selection to the first region and its first sub-tab, whatever was
     * selected before. hideProgressDialog runs even for a null or empty list, closing the dialog
     * opened by onEditRegionEvent.
     */
    public final void onRegionTitlesLoaded(List<FeedTabs.FeedTabRegionTitle> titles) {
        if (titles != null && !titles.isEmpty()) {
            selectedRegionIndex = 0;
            FeedTabs.FeedTabRegionTitle firstRegion = titles.get(0);
            firstRegion.selected = true;
            regionId = firstRegion.regionId;
            regionName = firstRegion.regionName;
            tabType = firstRegion.tabType;
            city = firstRegion.city;
            selectedSubTabIndex = 0;
            if (firstRegion.subTabs != null && !firstRegion.subTabs.isEmpty()) {
                for (FeedTabs.FeedTabSubTitle subTitle : firstRegion.subTabs) {
                    subTitle.selected = false;
                }
                firstRegion.subTabs.get(0).selected = true;
            }
            regionTabAdapter.setData(titles);
            subTabAdapter.setData(firstRegion.subTabs);
            feedPagerAdapter.setSubType(city);
            feedPagerAdapter.setFeedCategory(regionId);
            feedPagerAdapter.setExtraParam(tabType);
            feedPagerAdapter.setDestType(regionName);
            feedPagerAdapter.clearSubTitles();
            // Drop the sub-feed fragments left over from the previous region
            List<Fragment> oldFragments = getChildFragmentManager().getFragments();
            FragmentTransaction ft = getChildFragmentManager().beginTransaction();
            for (Fragment fragment : oldFragments) {
                // This local tag shadows the field and is the child fragment's own tag. Only tags
                // starting with "feed_sub_" are removed, so the rent-car fragment stays.
                String tag = fragment.getTag();
                if (!TextUtils.isEmpty(tag) && tag.startsWith("feed_sub_")) {
                    ft.remove(fragment);
                }
            }
            // Commits synchronously so the old pages are gone before the adapter is re-set below.
            // Allowing state loss lets the commit run even after state has been saved.
            ft.commitNowAllowingStateLoss();

            feedViewPager.setAdapter(feedPagerAdapter);
            feedPagerAdapter.setSubTitles(firstRegion.subTabs);
            if (firstRegion.subTabs != null && !firstRegion.subTabs.isEmpty()) {
                feedViewPager.setCurrentItem(0);
            }
            subTabRecyclerView.setVisibility(View.VISIBLE);
            subTabRecyclerView.scrollToPosition(0);
            regionTabRecyclerView.scrollToPosition(0);
            regionTabView.setVisibility(View.VISIBLE);
        }
        hideProgressDialog();
    }

    public final void loadTabData() {
        // The chartered tab has no feed tabs, so neither the network check nor the load runs for
        // it.
        if ("chartered".equals(tag)) {
            return;
        }

        checkNetwork();
        tabViewModel.loadTabs(activity);
    }

    /**
     * Sets the value only when it differs, to avoid a needless relayout.
     */
    public void updateToolbarMinHeight() {
        if (collapsingToolbar.getMinimumHeight() != minToolbarHeight) {
            collapsingToolbar.setMinimumHeight(minToolbarHeight);
        }
    }

    /**
     * Never returns less than the activity's status-bar height; for example, an inset of 0 with a
     * default of 72px yields 72.
     */
    public final int clampStatusBarHeight(int height) {
        int defaultStatusBarHeight = SystemBarInsetsUtils.getStatusBarHeightOfActivity(activity);
        return Math.max(height, defaultStatusBarHeight);
    }

    // Slides and fades the top bar as the region tab row scrolls under it
    public final void updateTopBarTransition() {
        // Returns early until the views exist and the region row is visible and measured, since
        // its screen position would be meaningless otherwise.
        if (regionTabView == null || topBar == null || statusBarView == null) {
            return;
        }
        if (regionTabView.getVisibility() != View.VISIBLE || regionTabView.getWidth() == 0 || regionTabView.getHeight() == 0) {
            return;
        }

        int topBarHeight = topBar.getHeight();
        int[] rvLoc = new int[2];
        regionTabView.getLocationOnScreen(rvLoc);
        int currentY = rvLoc[1];

        if (currentY == lastTabY) {
            return;
        }
        lastTabY = currentY;

        // Worked case: topBarHeight 200, statusBarHeight 60, row at Y 100 gives transY -100,
        // fadeRange 140 and alpha 40/140 ≈ 0.286, then 0.336 after the nudge. The bar moves up 100
        // and the status-bar strip gets alpha ≈ 0.664.
        float alpha = 1.0f;
        float transY = currentY - topBarHeight;
        // Outside this band, for example Y 300 (transY 100) or Y -50 (transY -250), alpha stays 1
        // and the bar's translation is reset below.
        if (transY <= 0 && transY >= -topBarHeight) {
            int fadeRange = topBarHeight - statusBarHeight;
            if (fadeRange > 0) {
                alpha = (fadeRange - Math.abs(transY)) / (float) fadeRange;
            }
            topBar.setTranslationY(transY);
        }
        // The 0.05 nudge makes the bar reach full opacity, and its translation reset, a little
        // before transY reaches 0.
        alpha += 0.05f;
        if (alpha < 0f) {
            alpha = 0f;
        } else if (alpha >= 1f) {
            alpha = 1f;
            topBar.setTranslationY(0f);
        }
        topBar.setAlpha(alpha);
        // The status-bar strip fades in as the top bar fades out, so their alphas always add up to
        // 1.
        statusBarView.setAlpha(1f - alpha);
    }

    /**
     * Height is applied to the status-bar view and as the content's top padding. The app bar gets
     * a matching negative top margin so it extends up under that padding, and its layout params
     * are rewritten only on change.
     */
    public final void setStatusBarHeight(int height) {
        statusBarHeight = height;
        minToolbarHeight = SizeUtils.dp2px(90.0f) + statusBarHeight;
        if (statusBarView != null) {
            SystemBarInsetsUtils.setHeight(statusBarView, statusBarHeight);
        }
        if (contentLayout != null) {
            contentLayout.setPadding(contentLayout.getPaddingLeft(), statusBarHeight,
                    contentLayout.getPaddingRight(), contentLayout.getPaddingBottom());
        }

        if (appBarLayout != null && appBarLayout.getLayoutParams() instanceof CoordinatorLayout.LayoutParams) {
            CoordinatorLayout.LayoutParams abLp = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            if (abLp.topMargin != -statusBarHeight) {
                abLp.topMargin = -statusBarHeight;
                appBarLayout.setLayoutParams(abLp);
            }
        }

        updateTopBarTransition();
    }

    /**
     * Reads the current selection from the adapter data's selected flags rather than from
     * selectedSubTabIndex. Out-of-range positions and a missing adapter are ignored.
     */
    public final void selectSubTab(int position) {
        TalentSupportAdapter adapter = (TalentSupportAdapter) subTabRecyclerView.getAdapter();
        if (adapter != null) {
            if (position >= 0 && position < adapter.getItemCount()) {
                int index = findSelectedSubTabIndex(adapter);
                // Already selected, which includes the repeat call from onPageSelected after
                // switchSubTab moves the pager, so only the scroll and index are refreshed.
                if (index == position) {
                    selectedSubTabIndex = position;
                    subTabRecyclerView.scrollToPosition(position);
                    return;
                }
                switchSubTab(index, position);
                subTabRecyclerView.scrollToPosition(position);
                selectedSubTabIndex = position;
            }
        }
    }

    /**
     * oldSubIndex is -1 when no tab was selected; then only the new tab is flagged. The boolean
     * payloads let the holders rebind just the selection state.
     */
    private void switchSubTab(int oldSubIndex, int newSubIndex) {
        TalentSupportAdapter adapter = (TalentSupportAdapter) subTabRecyclerView.getAdapter();
        if (adapter != null) {
            if (newSubIndex < 0 || newSubIndex >= adapter.getItemCount()) {
                return;
            }
            if (oldSubIndex > -1 && oldSubIndex < adapter.getItemCount()) {
                ((FeedTabs.FeedTabSubTitle) adapter.getData().get(oldSubIndex)).selected = false;
                adapter.notifyItemChanged(oldSubIndex, false);
            }
            ((FeedTabs.FeedTabSubTitle) adapter.getData().get(newSubIndex)).selected = true;
            adapter.notifyItemChanged(newSubIndex, true);

            // Triggers onPageSelected, which calls selectSubTab again; that call finds the tab
            // already selected and returns early.
            feedViewPager.setCurrentItem(newSubIndex);
        }
    }

    /**
     * Returns the first sub-title whose selected flag is set, or -1 when the data is null, empty
     * or has no selected item.
     */
    public final int findSelectedSubTabIndex(TalentSupportAdapter adapter) {
        List items = adapter.getData();
        int length = items == null ? 0 : items.size();
        int index = -1;
        Object item;
        for (int i = 0; i < length; ++i) {
            item = items.get(i);
            if (item instanceof FeedTabs.FeedTabSubTitle && ((FeedTabs.FeedTabSubTitle) item).selected) {
                index = i;
                break;
            }
        }
        return index;
    }

    /**
     * Changes nothing unless both indexes are within the adapter's item count. This also means
     * that when the stored old index is out of range, the new region is never marked.
     */
    public final void selectRegionTab(int oldRegionIndex, int newRegionIndex) {
        TalentSupportAdapter region_adapter = (TalentSupportAdapter) regionTabRecyclerView.getAdapter();
        if (oldRegionIndex > -1 && oldRegionIndex < region_adapter.getItemCount()) {
            if (newRegionIndex > -1 && newRegionIndex < region_adapter.getItemCount()) {
                selectedRegionIndex = newRegionIndex;
                ((FeedTabs.FeedTabRegionTitle) region_adapter.getData().get(oldRegionIndex)).selected = false;
                ((FeedTabs.FeedTabRegionTitle) region_adapter.getData().get(newRegionIndex)).selected = true;
                region_adapter.notifyItemChanged(oldRegionIndex, false);
                region_adapter.notifyItemChanged(newRegionIndex, true);
            }
        }
    }

    /**
     * POSTING delivers on the thread that posted the event, so the work is moved to the UI thread.
     * Events are dropped while this page is not visible.
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onFeedTagSelectChangeEvent(TabChangeSelectEvent event) {
        if (!isPageVisible()) {
            return;
        }
        UiThread.post(() -> onTabSelected(event));
    }

    /**
     * Finds the sub-tab whose titleId equals the event name. With a count of 1 or more it only
     * scrolls the row to that tab; otherwise it fully selects it. An empty name is ignored.
     */
    public final void onTabSelected(TabChangeSelectEvent event) {
        if (!TextUtils.isEmpty(event.name)) {
            List items = subTabAdapter.getData();
            for (int i = 0, count = items.size(); i < count; i++) {
                FeedTabs.FeedTabSubTitle feedTabSubTitle = (FeedTabs.FeedTabSubTitle) items.get(i);
                if (TextUtils.equals(event.name, feedTabSubTitle.titleId)) {
                    if (event.getCount() >= 1) {
                        subTabRecyclerView.scrollToPosition(i);
                    } else {
                        selectSubTab(i);
                    }
                    break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.ivAddRegion) {
            // The id is embedded in the regions URL so the EditFeedRegionEvent coming back can be
            // matched in onEditRegionEvent.
            requestId = UUID.randomUUID().toString();
            AppUrlUtils.routeAndOpen(getActivity(), tabViewModel.buildRegionsUrl(requestId));
        }
    }

    /**
     * canDrag is null until the first call, so that call always installs a callback; later calls
     * with the same value return early. Each install replaces the callback with one fixed to the
     * given value.
     */
    public void setDragEnabled(boolean enable) {
        if (canDrag != null && canDrag == enable) {
            return;
        }
        canDrag = enable;

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
        AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();

        if (behavior != null) {
            behavior.setDragCallback(new AppBarLayout.Behavior.DragCallback() {
                @Override
                public boolean canDrag(@NonNull AppBarLayout layout) {
                    return enable;
                }
            });
        }
    }

    public Boolean canDrag = null;

    /**
     * Only negative deltas move the app bar. The offset becomes current minus delta, and any
     * result at or above minOffset is set to minOffset. For example, range 600, top bar 150 and
     * status bar 60 give minOffset -510, so current -520 with delta -20 gives -500, which becomes
     * -510.
     */
    public void scrollAppBarBy(int deltaY) {
        if (deltaY < 0) {
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appBarLayout.getLayoutParams();
            AppBarLayout.Behavior behavior = (AppBarLayout.Behavior) params.getBehavior();
            if (behavior != null) {
                int currentOffset = behavior.getTopAndBottomOffset();
                int scrollRange = appBarLayout.getTotalScrollRange();
                int collapsedHeight = topBar.getHeight();

                int newOffset = currentOffset - deltaY;

                int minOffset = -(scrollRange - collapsedHeight + statusBarHeight);

                if (newOffset >= minOffset) {
                    newOffset = minOffset;
                }

                if (currentOffset != newOffset) {
                    behavior.setTopAndBottomOffset(newOffset);
                }
            }
            return;
        }
        // Non-negative deltas leave the offset alone and only refresh the top-bar transition.
        updateTopBarTransition();
    }

    @Override
    public JSONObject getTrackProperties() throws JSONException {
        if (rentCarFragment == null) {
            return new JSONObject();
        }
        return rentCarFragment.getTrackProperties();
    }

    /**
     * "crc" maps to the domestic module and every other tag to the foreign one.
     */
    public final String getTrackModule() {
        if ("crc".equals(tag)) {
            return "cn_rental";
        } else {
            return "zzc_rental";
        }
    }

    /**
     * Any unlisted tag gets the "zzc" URL.
     */
    public final String getTrackUrl() {
        switch (tag) {
            case "zzc":
                return "zentafen://native.to/main/index/zzc";
            case "crc":
                return "zentafen://native.to/main/index/crc";
            case "motorhome":
                return "zentafen://native.to/main/index/motorhome";
            case "chartered":
                return "zentafen://native.to/main/index/chartered";
            default:
                return "zentafen://native.to/main/index/zzc";
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String name) {
        if (TextUtils.equals("back2app", name)) {
            if (isVisible()) {
                tabViewModel.resolveCoordinates(getActivity());
            }
        }
    }

    @Override
    public void onPageResume(boolean isChange) {
        super.onPageResume(isChange);
        // Hidden on each resume; the header-moving callback shows it again once a pull starts.
        topBgImage.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData event) {
    }

    /**
     * Sticky, so the last posted event is delivered as soon as registerEventBus runs, after
     * initViews has found every view. Each event first restores homeHeader, and
     * loadHeaderBackground switches to the two-level header only if the tag's image loads.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onRefreshBgChangeEvent(RefreshBgChangeEvent event) {
        if (event.config != null) {
            if (event.config.refresh != null && secondFloorImage != null) {
                refreshConfig = event.config.refresh;
                refreshLayout.setRefreshHeader(homeHeader);
                if ("zzc".equals(tag) && refreshConfig.zzc != null) {
                    loadHeaderBackground(refreshConfig.zzc.img);
                } else if ("crc".equals(tag) && refreshConfig.crc != null) {
                    loadHeaderBackground(refreshConfig.crc.img);
                } else if ("chartered".equals(tag)) {
                    if (refreshConfig.charterCar != null) {
                        loadHeaderBackground(refreshConfig.charterCar.img);
                    }
                }
            }

            // The subhead is applied only when its image is non-empty and the child is a
            // CrcRentCarFragment.
            if (event.config.crcSubhead != null) {
                if (!TextUtils.isEmpty(event.config.crcSubhead.img)) {
                    if (rentCarFragment != null) {
                        if (rentCarFragment instanceof CrcRentCarFragment) {
                            CrcRentCarFragment crcRentCarFragment = (CrcRentCarFragment) rentCarFragment;
                            crcRentCarFragment.bindHeaderSubhead(event.config);
                        }
                    }
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEditRegionEvent(EditFeedRegionEvent event) {
        // Builds an "id,type," signature of the current regions, skipping ids of 0 or less and id
        // 10027, and one of the edited list; for example, regions 3/1 and 5/2 give "3,1,5,2,". A
        // server edit is sent only when the two differ, behind a progress dialog that
        // onRegionTitlesLoaded hides.
        if (TextUtils.equals(event.tag, requestId)) {
            StringBuilder before = new StringBuilder();
            for (FeedTabs.FeedTabRegionTitle region : tabViewModel.regionTitles.getValue()) {
                if (region.regionId > 0 && region.regionId != 10027) {
                    before.append(region.regionId).append(",").append(region.regionType).append(",");
                }
            }
            StringBuilder after = new StringBuilder();
            for (Map<String, Object> map : event.regions) {
                after.append(map.get("region_id")).append(",").append(map.get("region_type")).append(",");
            }
            if (!TextUtils.equals(before.toString(), after.toString())) {
                showProgressDialog("");
                tabViewModel.editRecommendRegion(activity, GsonUtils.toJson(event.regions));
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshTagEvent(RefreshFeedTagEvent event) {
        // Compares tags case-insensitively, so an event for "ZZC" reloads the "zzc" tab.
        if (tag.equalsIgnoreCase(event.tag)) {
            loadTabData();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLoginEvent(UserLoginSuccessEvent event) {
        loadTabData();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onUserLogoutEvent(UserLogoutSuccessEvent event) {
        loadTabData();
    }

    @Override
    public void onDestroyView() {
        frameLoopActive = false;
        if (frameCallback != null) {
            Choreographer.getInstance().removeFrameCallback(frameCallback);
        }
        if (windowFocusListener != null && getView() != null) {
            getView().getViewTreeObserver().removeOnWindowFocusChangeListener(windowFocusListener);
        }
        unregisterEventBus();
        super.onDestroyView();
    }
}
