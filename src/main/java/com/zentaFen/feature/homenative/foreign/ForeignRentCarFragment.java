/*
 * Runs the overseas car-rental home page: a RecyclerView feed whose items come from ForeignModel
 * LiveData, plus the pick-up and drop-off place state kept in FrcLocalStorage. The model's feed
 * list replaces the adapter data in refreshFeedList. That method then requests the assistant and
 * banner, whose results overwrite the first placeholder of matching type already in the list.
 * EventBus handlers for city picks, language, order, login and subscription events either write
 * storage or set shouldReload and call loadData, which reloads through the model only while that
 * flag or scrolling is set. onPause caches storage values, and onPageResume asks storage which
 * dates, cities or landmarks changed, to rebind the header, refetch local time or refresh the
 * page. One Tencent VOD player, created after the first layout with more than one child, plays the
 * ad banner video and is paused and resumed with visibility and lifecycle.
 */
package com.zentaFen.feature.homenative.foreign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.home.ad.AdManager;
import com.zentaFen.feature.home.ad.AdVideoVolumeStateChangeEvent;
import com.zentaFen.feature.home.bean.LocalTimeInfo;
import com.zentaFen.feature.home.event.HomeOrderIdChangeEvent;
import com.zentaFen.feature.home.event.HomeTabBarChangeEvent;
import com.zentaFen.feature.homenative.BaseRentCarFragment;
import com.zentaFen.feature.homenative.HelpBanner2Holder;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.crc.holder.CrcGuideHolder;
import com.zentaFen.feature.homenative.event.RefreshFeedTagEvent;
import com.zentaFen.feature.homenative.event.RentCarWindowEvent;
import com.zentaFen.feature.homenative.event.SubscribeEvent;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.feature.homenative.foreign.bean.HeaderItem;
import com.zentaFen.feature.homenative.foreign.bean.SSPBannerBean;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.bean.SubscribeBean;
import com.zentaFen.feature.homenative.foreign.holder.AssistantHolder;
import com.zentaFen.feature.homenative.foreign.holder.BenefitHolder;
import com.zentaFen.feature.homenative.foreign.holder.FiveBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.FourBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.HomeAdBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.HomeHeaderHolder;
import com.zentaFen.feature.homenative.foreign.holder.HomeSSPBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.homenative.foreign.holder.RecommendHolder;
import com.zentaFen.feature.homenative.foreign.holder.SubscribeHolder;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderA;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderB;
import com.zentaFen.feature.homenative.foreign.holder.TwoBottomBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.TwoTopBannerHolder;
import com.zentaFen.feature.homenative.motorhome.holder.MHCommentListHolder;
import com.zentaFen.feature.landmark.LandmarkChooseLauncher;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataCarShopInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.order.OrderEvent;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.rentcar.RentCarWindow;
import com.zentaFen.model.Account;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.tool.net.listener.IProgressDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.ViewUtils;

import java.util.LinkedList;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.plugin.RentCarPlugin;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 境外租车页面
 */
@PageAnalytics
public class ForeignRentCarFragment extends BaseRentCarFragment implements IProgressDialog {

    public static ForeignRentCarFragment newInstance() {
        return new ForeignRentCarFragment();
    }

    public boolean pendingReload;
    public boolean pendingAdRefresh;
    /**
     * Decides whether a pick-up selection should also be copied to the drop-off side; it is reset
     * whenever a forced, located pick is applied to the return side in onCityPicked.
     */
    public final FrcPlaceSyncPolicy placeSyncPolicy = new FrcPlaceSyncPolicy();
    /**
     * Assigned in onActivityCreated, so every method that reads it, including fetchLocalTime,
     * loadData and the resume and pause hooks, must not run before that.
     */
    public FrcLocalStorage localStorage;
    /**
     * Found in onViewCreated; onDestroy detaches it from its parent and destroys it.
     */
    public WebView webView;
    public ForeignModel model;
    /**
     * The ad banner holder whose view currently hosts the video, set from startVisibleAdVideo
     * after the first usable layout and compared by ad bean in the volume handler.
     */
    public HomeAdBannerHolder adBannerHolder;
    /**
     * Created together with vodPlayer in initVideoPlayer; both stay null until the list has laid
     * out more than one child, which is why every playback method checks both first.
     */
    public TXCloudVideoView videoView;
    public TXVodPlayer vodPlayer;
    public HeaderItem headerItem;
    public boolean initialLoad = true;

    @Override
    public int getLayoutId() {
        return R.layout.fragment_foreign_rent_car;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return "首页-境外租车";
    }

    /**
     * Page tracking properties; the title is the same text getPageTitle returns for the current
     * activity.
     */
    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page()
                .objModule("zzc_rental")
                .url("zentafen://native.to/main/index/zzc")
                .title(getPageTitle(getActivity()).toString())
                .build();
    }

    /**
     * Re-evaluates playback when the collapse state changes, but only once the player exists and
     * the fragment is visible; whether to resume or pause is left to resumeOrPauseVideo.
     */
    @Override
    public void onCollapseChanged(int state) {
        super.onCollapseChanged(state);
        if (videoView != null && vodPlayer != null && isVisible()) {
            resumeOrPauseVideo(videoView, vodPlayer);
        }
    }

    @Override
    public void initContent() {
        // The model is registered as a lifecycle observer before anything loads, and the three
        // LiveData observers route results: the feed to refreshFeedList, the assistant and the
        // banner list to the placeholder replacement methods. The cached feed is requested only
        // while the network is connected.
        model = ViewModelProviders.of(this).get(ForeignModel.class);
        getLifecycle().addObserver(model);
        model.homeItemsLiveData.observe(this, this::refreshFeedList);
        model.assistantLiveData.observe(this, assistantBean -> replaceAssistantItem(assistantBean));
        model.adBannerLiveData.observe(this, bannerBeans -> replaceBannerItem(bannerBeans));
        model.loadHomeConfig();
        if (NetworkUtils.isConnected()) {
            model.loadForeignCache(activity);
        }
    }


    @Override
    public void initRecyclerView() {
        super.initRecyclerView();

        // The top bar follows the list's total vertical scroll offset in pixels, recomputed on
        // each scroll event and handed to updateTopbarAlpha; events are ignored while the fragment
        // is hidden.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            private final DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
            private final float screenWidth = (float) this.displayMetrics.widthPixels;
            private float scrollOffset;
            private final float baseOffset = 0.0F;

            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                if (ForeignRentCarFragment.this.isHidden()) return;
                this.scrollOffset = (float) recyclerView.computeVerticalScrollOffset();
                ForeignRentCarFragment.this.updateTopbarAlpha(this.scrollOffset, ForeignRentCarFragment.this.topbar, ForeignRentCarFragment.this.topbarEvent);
            }
        });

        //添加注册Holder
        adapter.registerHolder(HomeHeaderHolder.class);
        adapter.registerHolder(RecommendHolder.class);
        adapter.registerHolder(BenefitHolder.class);
        adapter.registerHolder(IntervalHolder.class);
        adapter.registerHolder(AssistantHolder.class);
        adapter.registerHolder(CrcGuideHolder.class);
        adapter.registerHolder(FiveBannerHolder.class);
        adapter.registerHolder(FourBannerHolder.class);
        adapter.registerHolder(ThreeBannerHolderB.class);
        adapter.registerHolder(ThreeBannerHolderA.class);
        adapter.registerHolder(TwoTopBannerHolder.class);
        adapter.registerHolder(TwoBottomBannerHolder.class);
        // SingleBanner registers its own holder types on the same adapter, alongside the explicit
        // registrations around it.
        SingleBanner.registerHolders(adapter);
        adapter.registerHolder(SubscribeHolder.class);
        adapter.registerHolder(HomeAdBannerHolder.class);
        adapter.registerHolder(HomeSSPBannerHolder.class);
        adapter.registerHolder(MHCommentListHolder.class);
        adapter.registerHolder(HelpBanner2Holder.class);

        //添加头部的holder
        List<IHomeItem> headers = new LinkedList<>();
        // Seeds the list with a single header item so the adapter holds the header before the
        // model's feed arrives; the item is also kept in headerItem.
        HeaderItem header = new HeaderItem();
        headerItem = header;
        header.uiType = "header";
        headers.add(headerItem);
        adapter.setData(headers);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Storage must be assigned before loadData and fetchLocalTime below, since both read it.
        localStorage = ZZCLocalStorage.getInstance().getForeignStorage();

        NetServerApi.getInstance().requestGaData();

        // With loadData(false, false) an offline start neither shows a toast nor returns early, so
        // it still goes on to reloadIfNeeded and the airport check.
        loadData(false, false);

        fetchLocalTime();

        // Waits for a layout with more than one child before touching video: the player is created
        // only if missing, then startVisibleAdVideo binds it to the visible ad banner holder. The
        // callback returns true only in that case and false on every earlier layout.
        ViewUtils.attachGlobalLayoutListener(recyclerView, new ViewUtils.GlobalLayoutListener<RecyclerView>() {
            @Override
            public boolean onLayout(RecyclerView recyclerView) {
                if (layoutManager.getChildCount() > 1) {
                    if (videoView == null || vodPlayer == null) {
                        initVideoPlayer();
                    }
                    adBannerHolder = startVisibleAdVideo(videoView, vodPlayer);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Handles each feed list from the model. The list replaces the adapter data, and only then are
     * the assistant and banner requested, because their results replace placeholder items that
     * must already be in this list. An ad refresh marked by a city change in onPageResume runs
     * once here and is cleared.
     */
    public final void refreshFeedList(List beans) {
        refreshLayout.finishRefresh();
        adapter.setData(beans);
        model.loadAssistant(activity, "irc");
        model.loadBanner();

        if (pendingAdRefresh) {
            AdManager.getInstance().refreshAds(false);
            pendingAdRefresh = false;
        }
    }

    /**
     * Swaps the first AssistantBean in the list for the new bean and rebinds just that row; with
     * no such placeholder, or no adapter data, the list is left as it was.
     */
    public final void replaceAssistantItem(AssistantBean bean) {
        if (adapter != null && adapter.getData() != null) {
            for (int i = 0; i < adapter.getData().size(); i++) {
                if (adapter.getData().get(i) instanceof AssistantBean) {
                    adapter.getData().set(i, bean);
                    adapter.notifyItemChanged(i);
                    return;
                }
            }
        }
    }

    /**
     * A null list is ignored, but an empty list still replaces the banner row with an
     * SSPBannerBean holding no banners. Only the first SSPBannerBean in the list is swapped, for a
     * freshly built bean each time.
     */
    public final void replaceBannerItem(List beans) {
        if (beans == null || adapter == null || adapter.getData() == null) {
            return;
        }
        SSPBannerBean bannerBean = new SSPBannerBean();
        bannerBean.listBanner = beans;
        for (int i = 0; i < adapter.getData().size(); i++) {
            if (adapter.getData().get(i) instanceof SSPBannerBean) {
                adapter.getData().set(i, bannerBean);
                adapter.notifyItemChanged(i);
                return;
            }
        }
    }

    /**
     * Passes the pick-up landmark id to the server's airport check; called at the end of every
     * loadData and when the pick-up landmark changes on resume.
     */
    public final void requestServerData(String landmarkId) {
        NetServerApi.getInstance().checkAtAirport(landmarkId);
    }

    /**
     * Reloads only when shouldReload or scrolling is set. The flag is cleared first, so a second
     * call before anything sets it again does nothing, and load-more is disabled after each
     * reload.
     */
    public void reloadIfNeeded() {
        if (shouldReload || scrolling) {
            shouldReload = false;
            model.loadForeign(getActivity());
            refreshLayout.setEnableLoadMore(false);
        }
    }

    /**
     * Offline handling depends on both flags: refreshAll adds a toast, and showCache makes it stop
     * after disabling pull-to-refresh. For example loadData(true, true) offline toasts, disables
     * refresh and returns with shouldReload still set; online, every flag combination goes on to
     * reloadIfNeeded and the airport check.
     */
    public void loadData(boolean showCache, boolean refreshAll) {
        if (!NetworkUtils.isConnected()) {
            if (refreshAll) {
                ToastUtils.showShortRes(R.string.network_no_connected);
            }
            if (showCache) {
                updateHomeBarState(true, false);
                return;
            }
        }
        reloadIfNeeded();
        requestServerData(localStorage.getPickUpLandmarkId());
    }

    /**
     * Passing false for dismissLaunch casts the host to HomeActivity and dismisses its launch
     * dialog, so it needs that host; true skips the call. enableRefresh is applied to the refresh
     * layout in both cases.
     */
    public void updateHomeBarState(boolean dismissLaunch, boolean enableRefresh) {
        if (!dismissLaunch) {
            ((HomeActivity) activity).dismissLaunchDialogFromSelf();
        }
        refreshLayout.setEnableRefresh(enableRefresh);
    }

    public final void onPageVisible() {

    }

    /**
     * Runs on the main thread for each city pick. While RentCarWindow is showing, the pick is
     * forwarded to it and no storage is written. Otherwise a pick that is both forced and located
     * is applied to the return side, and any other pick to the pick-up side.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCityPicked(PickCityEvent event) {
        if (event.region != null) {
            PickCityEvent evt = event;
            evt.region.resetLandmark();
            if (RentCarWindow.sShowing) {
                RentCarWindowEvent.post(evt.region, evt.isLocated);
            } else {
                boolean byReturnPick = evt.isForced && evt.isLocated;
                if (byReturnPick) {
                    placeSyncPolicy.reset();
                    applyReturnEvent(event);
                } else {
                    // checkSelection runs before applyPickUpEvent, so it sees the pick-up state
                    // and city id stored before this pick; when it returns true, the newly written
                    // pick-up values are then copied to the drop-off side.
                    boolean shouldSync = placeSyncPolicy.checkSelection(evt.isForced, localStorage.getPickUpState(), localStorage.getPickUpCityId(), evt.region);
                    applyPickUpEvent(event);
                    if (shouldSync) {
                        FrcPlaceSwapHelper.copyPickUpStorageToDropOff(localStorage);
                    }
                }
                // Writes the stored place context back onto the region for the side chosen above;
                // on the pick-up path this repeats the call at the end of applyPickUpEvent, now
                // after any copy to drop-off.
                updateRegionInfo(event.region, byReturnPick);
            }
        }

        // An unfinished region stops here without closing the city picker. For an open landmark or
        // a city-typed region, the landmark chooser opens for return when the pick is located and
        // for pick-up otherwise, but only when the type is empty or city, so an open landmark of
        // another type opens nothing.
        if (event.region != null && event.region.isNoFinish) {
            return;
        } else if (event.region != null && (event.region.isOpenLandmark || TextUtils.equals("city", event.region.landmark_type))) {
            if (event.isLocated) {
                if (TextUtils.isEmpty(event.region.landmark_type) || TextUtils.equals("city", event.region.landmark_type)) {
                    LandmarkChooseLauncher.launchReturn(getActivity(), event.isForced, event.region);
                }
            } else {
                if (TextUtils.isEmpty(event.region.landmark_type) || TextUtils.equals("city", event.region.landmark_type)) {
                    LandmarkChooseLauncher.launchPickUp(getActivity(), event.isForced, event.region);
                }
            }
        }
        // Every path that gets past the unfinished-region check closes the city picker screens,
        // including one with a null region.
        PlaceApi.finishPickCityActivities();
    }

    /**
     * Writes a pick-up selection into storage. City fields are written only when isCityRegion
     * finds a city field or an initialized context, and the region's own landmark fields only when
     * it carries none of the three chooser results.
     */
    public final void applyPickUpEvent(PickCityEvent evt) {
        Region region = evt.region;
        if (region == null) return;
        // Write order matters: stores and dealer fields first, then the old pick-up landmark is
        // cleared, then city fields, then landmark fields. Each later write replaces what an
        // earlier one set for the same key.
        saveRegionStores(region);
        region.resetLandmark();
        // isPickUpRegion is checked after resetLandmark; a true result clears the stored pick-up
        // place through FrcPlaceSwapHelper before the new values below are written.
        if (isPickUpRegion(region)) {
            FrcPlaceSwapHelper.clearPickUpStorage(localStorage);
        }
        if (isCityRegion(region)) {
            localStorage.setPickUpState(region.state_cn);
            localStorage.setPickUpCountryId(region.region_id);
            localStorage.setCityId(region.city_id);
            // Local time is requested only for a non-empty city id. If its reply is handled after
            // the timezone write below, the reply's timezone is the one that stays stored.
            if (!TextUtils.isEmpty(region.city_id)) {
                fetchLocalTime();
            }
            localStorage.setPickUpCityName(region.city_cn);
            localStorage.setPickUpCityNameEn(region.city_en);
            localStorage.setCityTimezone(region.timezone);
        }
        if (!hasLandmark(region)) {
            localStorage.setPickUpLandmarkId(region.landmark_id);
            localStorage.setPickUpLandmarkName(region.landmark_cn);
            localStorage.setPickUpLandmarkNameEn(region.landmark_en);
            localStorage.setPickUpLandmarkType(region.landmark_type);
            localStorage.setPickUpLandmarkLat(region.lat);
            localStorage.setPickUpLandmarkLng(region.lng);
            localStorage.setPickUpLandmarkAddress(region.landmark_address);
            localStorage.setPickUpStoreId(region.store_id);
        }
        // Only one source applies: landmarkInfo wins over carShopInfo, which wins over
        // searchDataItem, and a present source whose clickFrom is not PickUp writes nothing even
        // if a lower one would match.
        LandmarkChooseDataLandmarkInfo landmarkInfo = region.landmarkInfo;
        if (landmarkInfo != null) {
            if (TextUtils.equals("PickUp", landmarkInfo.clickFrom)) {
                localStorage.setPickUpLandmarkId(landmarkInfo.getId());
                localStorage.setPickUpLandmarkName(landmarkInfo.getCn());
                localStorage.setPickUpLandmarkNameEn(landmarkInfo.getEn());
                localStorage.setPickUpLandmarkLat(landmarkInfo.getLat());
                localStorage.setPickUpLandmarkLng(landmarkInfo.getLng());
                localStorage.setPickUpLandmarkType(landmarkInfo.type);
            }
        } else {
            LandmarkChooseDataCarShopInfo carShopInfo = region.carShopInfo;
            if (carShopInfo != null) {
                // A car shop choice sets the store id and the shared dealer and site fields
                // instead of a landmark id.
                if (TextUtils.equals("PickUp", carShopInfo.clickFrom)) {
                    localStorage.setPickUpStoreId(carShopInfo.getId());
                    localStorage.setPickUpLandmarkName(carShopInfo.getName());
                    localStorage.setPickUpLandmarkNameEn(carShopInfo.getDisplayName());
                    localStorage.setPickUpLandmarkLat(carShopInfo.lat);
                    localStorage.setPickUpLandmarkLng(carShopInfo.lng);
                    localStorage.setPickUpLandmarkAddress(carShopInfo.address);
                    localStorage.setPickUpLandmarkType(carShopInfo.type);
                    localStorage.setDealerId(carShopInfo.dealerId);
                    localStorage.setDealerEn(carShopInfo.dealerEn);
                    localStorage.setSite(carShopInfo.site);
                }
            } else {
                LandmarkChooseSearchDataItem searchDataItem = region.searchDataItem;
                if (searchDataItem != null) {
                    if (TextUtils.equals("PickUp", searchDataItem.clickFrom)) {
                        localStorage.setPickUpLandmarkId(searchDataItem.getId());
                        localStorage.setPickUpLandmarkName(searchDataItem.getValue());
                        // The search item has one display value, so it fills both the Chinese and
                        // the English name.
                        localStorage.setPickUpLandmarkNameEn(searchDataItem.getValue());
                        localStorage.setPickUpLandmarkLat(searchDataItem.lat);
                        localStorage.setPickUpLandmarkLng(searchDataItem.lng);
                        localStorage.setPickUpLandmarkAddress(searchDataItem.getVicinity());
                        localStorage.setPickUpLandmarkType(searchDataItem.type);
                    }
                }
            }
        }
        // The region then carries the stored pick-up context, which saveRegionStores reads back
        // when this region is applied again.
        updateRegionInfo(region, false);
    }

    /**
     * Mirrors applyPickUpEvent for the drop-off side, matching clickFrom against Return. Unlike
     * the pick-up path it writes no timezone and requests no local time, and the city id goes to
     * the drop-off city field.
     */
    public final void applyReturnEvent(PickCityEvent evt) {
        Region region = evt.region;
        if (region == null) return;
        saveRegionStores(region);
        region.resetLandmark();
        // isReturnRegion accepts the same city and landmark-info checks as isPickUpRegion, so a
        // city-level pick clears the stored drop-off place here.
        if (isReturnRegion(region)) {
            FrcPlaceSwapHelper.clearDropOffStorage(localStorage);
        }
        if (isCityRegion(region)) {
            localStorage.setDropOffState(region.state_cn);
            localStorage.setDropOffCountryId(region.region_id);
            localStorage.setDropOffCityId(region.city_id);
            localStorage.setDropOffCityName(region.city_cn);
            localStorage.setDropOffCityNameEn(region.city_en);
        }
        if (!hasLandmark(region)) {
            localStorage.setDropOffLandmarkId(region.landmark_id);
            localStorage.setDropOffLandmarkName(region.landmark_cn);
            localStorage.setDropOffLandmarkNameEn(region.landmark_en);
            localStorage.setDropOffLandmarkType(region.landmark_type);
            localStorage.setDropOffLandmarkLat(region.lat);
            localStorage.setDropOffLandmarkLng(region.lng);
            localStorage.setDropOffLandmarkAddress(region.landmark_address);
            localStorage.setDropOffStoreId(region.store_id);
        }
        LandmarkChooseDataLandmarkInfo info = region.landmarkInfo;
        if (info != null) {
            if (TextUtils.equals("Return", info.clickFrom)) {
                localStorage.setDropOffLandmarkId(info.getId());
                localStorage.setDropOffLandmarkName(info.getCn());
                localStorage.setDropOffLandmarkNameEn(info.getEn());
                localStorage.setDropOffLandmarkLat(info.getLat());
                localStorage.setDropOffLandmarkLng(info.getLng());
                localStorage.setDropOffLandmarkType(info.type);
            }
        } else {
            LandmarkChooseDataCarShopInfo carShopInfo = region.carShopInfo;
            if (carShopInfo != null) {
                if (TextUtils.equals("Return", carShopInfo.clickFrom)) {
                    localStorage.setDropOffStoreId(carShopInfo.getId());
                    localStorage.setDropOffLandmarkName(carShopInfo.getName());
                    localStorage.setDropOffLandmarkNameEn(carShopInfo.getDisplayName());
                    localStorage.setDropOffLandmarkLat(carShopInfo.lat);
                    localStorage.setDropOffLandmarkLng(carShopInfo.lng);
                    localStorage.setDropOffLandmarkAddress(carShopInfo.address);
                    localStorage.setDropOffLandmarkType(carShopInfo.type);
                    localStorage.setDealerId(carShopInfo.dealerId);
                    localStorage.setDealerEn(carShopInfo.dealerEn);
                    localStorage.setSite(carShopInfo.site);
                }
            } else {
                LandmarkChooseSearchDataItem searchDataItem = region.searchDataItem;
                if (searchDataItem != null) {
                    if (TextUtils.equals("Return", searchDataItem.clickFrom)) {
                        localStorage.setDropOffLandmarkId(searchDataItem.getId());
                        localStorage.setDropOffLandmarkName(searchDataItem.getValue());
                        localStorage.setDropOffLandmarkNameEn(searchDataItem.getValue());
                        localStorage.setDropOffLandmarkLat(searchDataItem.lat);
                        localStorage.setDropOffLandmarkLng(searchDataItem.lng);
                        localStorage.setDropOffLandmarkAddress(searchDataItem.getVicinity());
                        localStorage.setDropOffLandmarkType(searchDataItem.type);
                    }
                }
            }
        }
        updateRegionInfo(region, true);
    }

    /**
     * 获取当前地点的本地时间
     */
    public final void fetchLocalTime() {
        // The request uses whatever pick-up city id storage holds at call time. A null result or a
        // non-positive local time leaves the stored timezone unchanged, and an empty timezone in a
        // valid reply is stored as UTC. Status codes and errors are ignored, and an exception
        // while storing is caught and printed.
        NetServerApi.getInstance().fetchLocalTime(localStorage.getPickUpCityId(), new NetResponseListener2<LocalTimeInfo>() {
            @Override
            public void onStatusCode(int code) {
            }

            @Override
            public void onSuccess(LocalTimeInfo result) {
                try {
                    if (result == null || result.getLocalTimeMillis() <= 0) {
                        return;
                    }
                    if (TextUtils.isEmpty(result.timezone)) {
                        result.timezone = "UTC";
                    }
                    localStorage.setCityTimezone(result.timezone);
                    LOG.d("本地时区", "%s --> %s", result.city_name, result.timezone);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String msg, Throwable e) {
            }
        });
    }

    /**
     * Copies the place context that updateRegionInfo stored on the region back into storage. The
     * store ids swap sides with the context's return flag: for a return context with store_id B
     * and other_store_id A, pick-up gets A and drop-off gets B. A region whose context is not
     * initialized writes nothing.
     */
    public final void saveRegionStores(Region region) {
        if (region == null || !region.isPlaceContextInitialized()) return;
        if (region.isReturnPlaceContext()) {
            localStorage.setPickUpStoreId(region.other_store_id);
            localStorage.setDropOffStoreId(region.store_id);
        } else {
            localStorage.setPickUpStoreId(region.store_id);
            localStorage.setDropOffStoreId(region.other_store_id);
        }
        localStorage.setDealerId(region.dealerId);
        localStorage.setDealerEn(region.dealerEn);
        localStorage.setSite(region.site);
    }

    /**
     * True when the region carries any of the three chooser results; in the apply methods these
     * replace the region's own landmark fields.
     */
    public final boolean hasLandmark(Region region) {
        return region != null && (region.landmarkInfo != null
                || region.carShopInfo != null
                || region.searchDataItem != null);
    }

    /**
     * Null and unfinished regions never count. A city-level region or one with landmark info
     * returns true before any clickFrom is checked, so the PickUp source checks only decide
     * regions with neither.
     */
    public final boolean isPickUpRegion(Region region) {
        if (region == null || region.isNoFinish) return false;
        if (isCityRegion(region) || region.hasLandmarkInfo()) return true;
        LandmarkChooseDataLandmarkInfo info = region.landmarkInfo;
        if (info != null && TextUtils.equals("PickUp", info.clickFrom)) return true;
        LandmarkChooseDataCarShopInfo shop = region.carShopInfo;
        if (shop != null && TextUtils.equals("PickUp", shop.clickFrom)) return true;
        LandmarkChooseSearchDataItem item = region.searchDataItem;
        return item != null && TextUtils.equals("PickUp", item.clickFrom);
    }

    /**
     * isValidRegion is the same hasLandmarkInfo test used in isPickUpRegion, so the two methods
     * differ only in the clickFrom value they match.
     */
    public final boolean isReturnRegion(Region region) {
        if (region == null || region.isNoFinish) return false;
        if (isCityRegion(region) || isValidRegion(region)) return true;
        LandmarkChooseDataLandmarkInfo info = region.landmarkInfo;
        if (info != null && TextUtils.equals("Return", info.clickFrom)) return true;
        LandmarkChooseDataCarShopInfo shop = region.carShopInfo;
        if (shop != null && TextUtils.equals("Return", shop.clickFrom)) return true;
        LandmarkChooseSearchDataItem item = region.searchDataItem;
        return item != null && TextUtils.equals("Return", item.clickFrom);
    }

    public final boolean isValidRegion(Region evt) {
        return evt != null && evt.hasLandmarkInfo();
    }

    /**
     * True if the context is initialized, the landmark type is city, or any of the six city fields
     * is non-null; an empty string still counts, since each field is tested only against null.
     */
    public final boolean isCityRegion(Region region) {
        return region != null && (region.isPlaceContextInitialized() || TextUtils.equals("city", region.landmark_type)
                || region.state_cn != null || region.region_id != null || region.city_id != null
                || region.city_cn != null || region.city_en != null || region.timezone != null);
    }

    /**
     * Stores one side's address and stores on the region: for a return, the drop-off address with
     * the drop-off store first and the pick-up store second; otherwise the pick-up address with
     * the stores reversed. This order matches the swap in saveRegionStores, so the two must change
     * together.
     */
    public final void updateRegionInfo(Region region, boolean isReturnCity) {
        if (region == null) return;
        if (isReturnCity) {
            region.setPlaceContext(localStorage.getDropOffLandmarkAddress(),
                    localStorage.getDropOffStoreId(),
                    localStorage.getPickUpStoreId(),
                    localStorage.getDealerId(),
                    localStorage.getDealerEn(),
                    localStorage.getSite(), true);
        } else {
            region.setPlaceContext(localStorage.getPickUpLandmarkAddress(),
                    localStorage.getPickUpStoreId(),
                    localStorage.getDropOffStoreId(),
                    localStorage.getDealerId(),
                    localStorage.getDealerEn(),
                    localStorage.getSite(), false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean languageBean) {
        // Only language events with a type above 2 act. The header row at position 0 is rebound
        // and the config reloaded before loadData; offline, loadData(true, false) returns early
        // and leaves shouldReload set for the next resume or refresh.
        if (languageBean.getType() > 2) {
            shouldReload = true;
            // 刷新头部
            adapter.notifyItemChanged(0);

            model.loadHomeConfig();
            loadData(true, false);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveOrderEvent(OrderEvent event) {
        // Any order event forces a reload, with the same offline behaviour as the language
        // handler.
        shouldReload = true;
        loadData(true, false);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveHomeOrderIdChangeEvent(HomeOrderIdChangeEvent event) {
        // The model is created in initContent; events that arrive before then are ignored.
        if (model == null) return;
        model.loadAssistant(activity, "irc");
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hiding pauses playback; showing resumes it only if the player is idle and the fragment
        // is visible.
        pauseOrResumeVideo(hidden);
    }

    @Override
    public void onPageResume(boolean isFirstResum) {
        super.onPageResume(isFirstResum);

        if (hiddenChanged && !isHidden()) {
            onPageVisible();
        }

        // The first resume skips every check below.
        if (!isFirstResum) {
            // Location is fetched again when more than 60,000 ms have passed since the stored
            // request time; with no stored time the default 0 makes the gap large, so it fetches.
            long requestTime = SPUtils.getLong("key_app_zzc_request_location", 0L);
            if (DateUtils.currentTimeMillis() - requestTime > 60 * 1000) {
                model.fetchLocation(getActivity());
            }
            boolean dateChanged = localStorage.hasPickUpDatesChanged();
            boolean cityResetted = localStorage.isPickUpChanged();
            boolean hasChange = localStorage.hasPickUpLandmarkChanged();
            boolean returnDateChanged = localStorage.hasReturnDatesChanged();
            boolean returnCityResetted = localStorage.hasDropOffCityChanged();
            boolean returnLandmarkChanged = localStorage.hasDropOffLandmarkChanged();
            // Any of the six change checks rebinds only the header row at position 0.
            if (dateChanged || cityResetted || hasChange || returnDateChanged || returnCityResetted || returnLandmarkChanged) {
                adapter.notifyItemChanged(0);
            }
            if (shouldReload) {
                reloadIfNeeded();
            }
            // A city change on either side refreshes the local time and the whole page, marks an
            // ad refresh that refreshFeedList runs when the new feed arrives, and posts a city
            // event to the rental plugin.
            if (cityResetted || returnCityResetted) {
                fetchLocalTime();
                onRefreshData(refreshLayout);
                pendingAdRefresh = true;
                EventBus.getDefault().post(new RentCarPlugin.CityEvent());
            }
            if (hasChange) {
                requestServerData(localStorage.getPickUpLandmarkId());
            }
            // Resuming here still requires the fragment to be visible, so a hidden fragment keeps
            // the video paused.
            pauseOrResumeVideo(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        localStorage.cacheCurrentValues();
        pauseOrResumeVideo(true);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clears sticky events on the default bus for the whole app, not only those this fragment
        // subscribed to.
        EventBus.getDefault().removeAllStickyEvents();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The WebView is removed from its parent before it is destroyed; any exception during this
        // teardown is swallowed, so the subscription and player cleanup below still runs.
        if (webView != null) {
            try {
                ViewParent parent = webView.getParent();
                if (parent instanceof ViewGroup) {
                    ((ViewGroup) parent).removeView(webView);
                }
                webView.removeAllViews();
                webView.destroy();
            } catch (Exception ignored) {
            }
        }

        if (model != null && model.bannerDisposable != null) {
            model.bannerDisposable.dispose();
        }

        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        webView = view.findViewById(R.id.home_webview);
    }

    @Override
    public boolean onLoadMoreData(@NonNull RefreshLayout refreshLayout) {
        return super.onLoadMoreData(refreshLayout);
    }

    @Override
    public boolean onRefreshData(@NonNull RefreshLayout refreshLayout) {
        // A reload is forced only when the base class accepts the refresh; the feed tag event is
        // posted and the refresh layout finished either way, even when no reload starts.
        boolean shouldRefresh = super.onRefreshData(refreshLayout);
        if (shouldRefresh) {
            shouldReload = true;
            loadData(true, true);
        }
        EventBus.getDefault().post(new RefreshFeedTagEvent("zzc"));
        refreshLayout.finishRefresh();
        return shouldRefresh;
    }

    @Override
    public void onClick(View view) {
        // The go-top button and the top bar both scroll the list back to the top before the base
        // class handles the click.
        boolean isGoTop = view.getId() == R.id.goTop;
        boolean isTopbar = view.getId() == R.id.topbarLayout;
        if (isGoTop || isTopbar) {
            ViewUtils.scrollToTop(recyclerView);
        }
        super.onClick(view);
    }

    @Override
    public void dismissProgress() {
        hideProgressDialog();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        switch (event) {
            case "login":
                // When the login was started from the header search, the header holder is searched
                // for among the first child-count adapter positions and its click is replayed,
                // then the stored login origin is removed so a later login does not replay it
                // again. Both login and logout force a reload.
                if ("frc_home_header_search".equals(SPUtils.getString("login_from_where", ""))) {
                    if (layoutManager != null) {
                        for (int i = 0; i < layoutManager.getChildCount(); i++) {
                            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(i);
                            if (viewHolder instanceof HomeHeaderHolder) {
                                ((HomeHeaderHolder) viewHolder).clickRoot();
                                break;
                            }
                        }
                    }

                    Account.removeLoginFromWhere();
                }
                shouldReload = true;
                loadData(true, false);
                break;

            case "logout":
                shouldReload = true;
                loadData(true, false);
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(HomeTabBarChangeEvent event) {
        // Only a switch to the home tab reloads the assistant, and only once the model exists.
        if (event == null || !"home".equals(event.tabName)) return;
        if (model != null) {
            model.loadAssistant(activity, "irc");
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeStateChange(AdVideoVolumeStateChangeEvent event) {
        // A volume change applies only while the player is playing, the fragment is visible, and
        // the event's ad bean is the same object as the bound holder's; events for other ads are
        // ignored.
        if (vodPlayer != null && vodPlayer.isPlaying() && isVisible()) {
            if (adBannerHolder != null && adBannerHolder.getAdBean() == event.getAdBean()) {
                vodPlayer.setMute(!event.isVolumeOn());
            }
        }
    }

    @Override
    public void showProgress(String s) {
        showProgressDialog(s);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void subscribeStatus(SubscribeEvent event) {
        if (event == null || adapter == null) {
            return;
        }
        // Once subscribed, subscribe rows are removed from the adapter data by index.
        if (event.subscribed) {
            List<Object> items = adapter.getData();
            for (int i = 0; i < items.size(); i++) {
                if (items.get(i) instanceof SubscribeBean) {
                    adapter.removeItem(i);
                }
            }
        }
    }

    /**
     * Pause and resume both require the player and view to exist; a resume additionally needs the
     * player to be idle and the fragment visible.
     */
    public final void pauseOrResumeVideo(boolean pause) {
        if (videoView != null && vodPlayer != null) {
            if (pause) {
                if (vodPlayer.isPlaying()) {
                    vodPlayer.pause();
                }
            } else {
                if (!vodPlayer.isPlaying() && isVisible()) {
                    vodPlayer.resume();
                }
            }
        }
    }

    /**
     * Creates the single player and its view; the player loops and renders with mode 1 into
     * videoView. Playback itself is started by startVisibleAdVideo.
     */
    public final void initVideoPlayer() {
        videoView = new TXCloudVideoView(getActivity());
        vodPlayer = new TXVodPlayer(getActivity());
        vodPlayer.setLoop(true);
        vodPlayer.setRenderMode(1);
        vodPlayer.setPlayerView(videoView);
        vodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer txVodPlayer, int event, Bundle bundle) {
                // On a play event while the bound banner's still image is visible, the saved
                // volume preference is applied, muted when none is saved because the default is
                // false, and the image is hidden so the video shows.
                if (adBannerHolder != null
                        && adBannerHolder.getImageView() != null
                        && adBannerHolder.getImageView().getVisibility() == View.VISIBLE) {
                    vodPlayer.setMute(!SPUtils.getBoolean("video_volume_state_key", false));
                    adBannerHolder.hideImage();
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {
            }
        });
    }

}
