/*
 * Drives the domestic car-rental home tab: a RecyclerView feed of header, banner, assistant,
 * coupon, comment and ad-video cards whose data arrives through LiveData on CrcModel. loadData
 * either locates the user (a full reload) or loads cached data, and refreshIfDirty gates reloads
 * on the inherited shouldReload flag, which language, login, pull-to-refresh and permission events
 * set before calling it. An ad video player is created lazily once the list has laid out more than
 * one child. It is then paused and resumed with hide, pause, resume and collapse changes, and
 * released in onDestroy. Location-permission and GPS prompts are anchored to views sent by
 * holders.
 */
package com.zentaFen.feature.homenative.crc;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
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
import com.zentaFen.feature.home.ad.AdVideoVolumeStateChangeEvent;
import com.zentaFen.feature.home.event.HomeOrderIdChangeEvent;
import com.zentaFen.feature.home.event.HomeTabBarChangeEvent;
import com.zentaFen.feature.homenative.BaseRentCarFragment;
import com.zentaFen.feature.homenative.HelpBanner2Holder;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.SearchFeaturedBean;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.holder.CrcGuideHolder;
import com.zentaFen.feature.homenative.crc.holder.CrcHeaderHolder;
import com.zentaFen.feature.homenative.crc.holder.CrcRentalCouponHolder;
import com.zentaFen.feature.homenative.event.CrcCalendarChangeEvent;
import com.zentaFen.feature.homenative.event.RefreshFeedTagEvent;
import com.zentaFen.feature.homenative.foreign.bean.AssistantBean;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.holder.BenefitHolder;
import com.zentaFen.feature.homenative.foreign.holder.CRCAssistantHolder;
import com.zentaFen.feature.homenative.foreign.holder.FourBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.HomeAdBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderA;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderB;
import com.zentaFen.feature.homenative.foreign.holder.TwoBottomBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.TwoTopBannerHolder;
import com.zentaFen.feature.homenative.motorhome.holder.MHCommentListHolder;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.location.LocationUtils;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.feature.swtich.ReactConfig;
import com.zentaFen.model.ZZCConfigInfo;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@PageAnalytics
public class CrcRentCarFragment extends BaseRentCarFragment {
    public static final String TAG = "CrcRentCarFragment";
    public static final String WINDOW_NAME = "CrcRentCarWindow";
    public static final String TAG_SEARCH = "CrcRentCarFragment_search";
    public static final String WINDOW_SEARCH_NAME = "CrcRentCarWindow_search";
    /**
     * Static, so shared by every instance; written only by refreshReactConfig and only when the
     * config's crc activeTime is above zero.
     */
    public static long activeTime;
    public static boolean reuseSwitch;
    
    /**
     * Assigned in onCreate; onActivityCreated, onPause and the event handlers dereference it
     * without a null check, so they rely on onCreate having run.
     */
    public CrcLocalStorage localStorage;
    public CrcModel model;
    /**
     * Registered in onCreate because AndroidX requires registerForActivityResult before the
     * fragment is started; its result goes to onGpsSettingResult.
     */
    public ActivityResultLauncher<Intent> activityLauncher;
    /**
     * elapsedRealtime milliseconds of the last report in refreshIfStale; starting at 0 means the
     * first call reports as soon as uptime is past a minute.
     */
    public long lastRefreshTime;
    /**
     * videoView and vodPlayer are created together in initVideoPlayer and cleared together in
     * onDestroy; every user checks both for null, so before the first qualifying layout all video
     * calls are no-ops.
     */
    public TXCloudVideoView videoView;
    public TXVodPlayer vodPlayer;
    /*当前播放广告视频的 holder*/
    public HomeAdBannerHolder adBannerHolder;
    
    public static CrcRentCarFragment newInstance() {
        return new CrcRentCarFragment();
    }
    
    @Override public int getLayoutId() {
        return R.layout.fragment_crc_rent_car;
    }
    
    @Override public CharSequence getPageTitle(Context context) {
        return "首页-境内租车";
    }
    
    @Override public JSONObject getTrackProperties() {
        return SATracker.page()
                        .objModule("cn_rental")
                        .url("rentapp://native.to/main/index/crc")
                        .title(getPageTitle(getActivity()).toString())
                        .build();
    }
    
    /**
     * Both player objects and visibility are required, so collapse changes before the player
     * exists, or while hidden, leave playback untouched.
     */
    @Override public void onCollapseChanged(int state) {
        super.onCollapseChanged(state);
        // 折叠状态改变时，需要判断视频播放状态
        if (videoView != null && vodPlayer != null && isVisible()) {
            resumeOrPauseVideo(videoView, vodPlayer);
        }
    }
    
    @Override public void initContent() {
        // The model is scoped to this fragment and added as a lifecycle observer; the three
        // observers use the fragment as owner, so they stop delivering once it is destroyed.
        model = ViewModelProviders.of(this).get(CrcModel.class);
        getLifecycle().addObserver(model);
        model.homeItems.observe(this, homeItems -> handleFeedList(homeItems));
        model.assistantLiveData.observe(this, assistantBean -> replaceAssistantBean(assistantBean));
        model.couponData.observe(this, coupon -> handleRentalCoupon(coupon));
        
        // Offline, the initial cached load is skipped; refreshIfDirty still runs but only loads if
        // shouldReload is already set.
        if (NetworkUtils.isConnected()) {
            loadData(false, false);
        }
        refreshIfDirty();
    }
    
    @Override public void initRecyclerView() {
        super.initRecyclerView();
        adapter.register(CrcHeaderHolder.class);
        adapter.register(BenefitHolder.class);
        adapter.register(CrcGuideHolder.class);

        adapter.register(IntervalHolder.class);
        adapter.register(FourBannerHolder.class);
        adapter.register(ThreeBannerHolderB.class);
        adapter.register(ThreeBannerHolderA.class);
        adapter.register(TwoTopBannerHolder.class);
        adapter.register(TwoBottomBannerHolder.class);

        SingleBanner.registerHolders(adapter);

        adapter.register(CRCAssistantHolder.class);
        adapter.register(CrcRentalCouponHolder.class);
        adapter.register(HomeAdBannerHolder.class);
        adapter.register(MHCommentListHolder.class);
        adapter.register(HelpBanner2Holder.class);

        // Holders talk back through the adapter messenger: the refresh string reloads the
        // assistant card, while a View extra becomes the anchor for the permission prompt. show is
        // true when either the saved pickup city name or landmark name is empty.
        adapter.getMessenger().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage message) {
                Object extra = message.getExtra();
                //刷新助手卡
                if ("CRCAssistantHolder_refresh".equals(extra)) {
                    model.loadAssistant(activity, "crc");
                    return;
                }
                if (extra instanceof View) {
                    View view = (View) extra;
                    checkLocationPermission(view,
                            TextUtils.isEmpty(CrcLocalStorage.getPref("m_zzc_crc_get_city_name", null)) ||
                            TextUtils.isEmpty(CrcLocalStorage.getPref("m_zzc_crc_get_landmark_name", null)));
                }
            }
        });
        
        // The list starts with only the header bean at position 0 until handleFeedList swaps in
        // the feed; refreshHeaderHolder, bindHeaderSubhead and notifyItemChanged(0) all assume the
        // header stays at position 0.
        List<Object> headerList = new LinkedList<>();
        headerList.add(new CrcHeadersBean());
        adapter.setItems(headerList);
    }
    
    /**
     * The player loops and renders into videoView. The listener runs on every play event, but it
     * only acts while the current holder's cover image is visible. It then sets mute from the
     * saved volume flag, which defaults to false and therefore means muted, and hides the cover,
     * so this effectively runs once per cover shown.
     */
    private void initVideoPlayer() {
        videoView = new TXCloudVideoView(getActivity());
        vodPlayer = new TXVodPlayer(getActivity());
        vodPlayer.setLoop(true);
        vodPlayer.setRenderMode(1);
        vodPlayer.setPlayerView(videoView);
        // 设置播放器事件监听
        vodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // 封面可见时按保存的音量状态设置静音，并隐藏封面
                if (adBannerHolder != null) {
                    if (adBannerHolder.getImageView() != null
                            && adBannerHolder.getImageView().getVisibility() == View.VISIBLE) {

                        // Muted when the saved volume state is false, audible when it is true.
                        vodPlayer.setMute(!SPUtils.getBoolean("video_volume_state_key", false));

                        adBannerHolder.hideImage();
                    }
                }
            }
        
            @Override public void onNetStatus(TXVodPlayer player, Bundle status) {
            }
        });
    
    }
    
    /**
     * A pickup time earlier than the allowed minimum is replaced by the default pickup, with
     * drop-off at ten the next morning derived from that pickup. The duration is recomputed either
     * way.
     */
    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (localStorage.isPickTimeBeforeMin("")) {
            long pickTime = localStorage.getDefaultTime(true);
            localStorage.saveTimes(pickTime, localStorage.getNextDayTenAm(pickTime));
        }
        localStorage.updateDuration();
        
        ViewUtils.attachGlobalLayoutListener(recyclerView, new ViewUtils.GlobalLayoutListener<RecyclerView>() {
            @Override public boolean onLayout(RecyclerView view) {
                // More than one child means the header plus at least one feed card is laid out;
                // until then the listener returns false and no player is created. The holder
                // returned by startVisibleAdVideo is kept for the cover and volume handling.
                if (layoutManager.getChildCount() > 1) {
                    // 初始化视频播放器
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
    
    @Override public void onClick(View view) {
        super.onClick(view);
    }
    
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        localStorage = ZZCLocalStorage.getInstance().getCrcStorage();
        localStorage.getPickTime();
        localStorage.getDropTime();
        activityLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> onGpsSettingResult(result));
    }
    
    /**
     * After returning from the GPS settings screen, the check reruns with show true against the
     * list, so it can dismiss the notice and reload.
     */
    public final void onGpsSettingResult(ActivityResult result) {
        checkLocationPermission(recyclerView, true);
    }
    
    @Override public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Hidden pauses the video; shown resumes it only if the fragment is visible.
        toggleVideoPlayback(hidden);
    }

    @Subscribe(threadMode = ThreadMode.MAIN) public void onLanguageEvent(LanguageBean languageBean) {
        // Only language event types above 2 count: the header is redrawn now, but the data reload
        // waits for the next non-first onPageResume or another refreshIfDirty call.
        if (languageBean.getType() > 2) {
            shouldReload = true;
            adapter.notifyItemChanged(0);
        }
    }

    @Override public void onPageResume(boolean firstResume) {
        super.onPageResume(firstResume);
        // A first resume only runs the staleness check. Later resumes re-read the config, reload
        // if flagged and resume the video.
        if (!firstResume) {
            refreshReactConfig();
            if (shouldReload) {
                refreshIfDirty();
            }
            toggleVideoPlayback(false);
        }
        refreshIfStale();
    }
    
    @Override public void onPause() {
        super.onPause();
        // The snapshot is taken on every pause, before the video is paused.
        localStorage.takeSnapshot();
        toggleVideoPlayback(true);
    }
    
    @Override public void onStop() {
        super.onStop();
    }
    
    @Override public void onDestroy() {
        // The listener is detached before nulling so a late play event cannot reach the holder;
        // the player is stopped before the view is destroyed, and all of this precedes
        // super.onDestroy.
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer.setVodListener(null);
            vodPlayer = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        adBannerHolder = null;
        super.onDestroy();
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN) public void onVolumeStateChange(AdVideoVolumeStateChangeEvent event) {
        if (vodPlayer != null && vodPlayer.isPlaying() && isVisible()) {
            // Only the holder whose ad bean is the event's is affected, and only while the
            // video is playing and the fragment is visible.
            if (adBannerHolder != null && adBannerHolder.getAdBean() == event.getAdBean()) {
                vodPlayer.setMute(!event.isVolumeOn());
            }
        }
    }
    
    private void refreshReactConfig() {
        // Nothing happens unless the local storage reports a changed search state. In that case
        // the stored clid is cleared, the header is redrawn and the config is consulted. If
        // location and time both changed and both switches are on, createCrcSearch is called
        // twice.
        boolean switchChanged = localStorage.isSearchStateChanged();
        if (switchChanged) {
            SPUtils.putString("key_crc_clid", "");
    
            ReactConfig reactConfig = AppSwitch.getReactConfig();
    
            if (reactConfig != null && reactConfig.crc != null && reactConfig.crc.activeTime > 0) {
                activeTime = reactConfig.crc.activeTime;
                reuseSwitch = reactConfig.crc.switchReuse;
        
                if (localStorage.isLocationChanged() && reactConfig.crc.switchCl) {
                    NetServerApi.getInstance().createCrcSearch();
                }
        
                if (localStorage.isTimeChanged() && reactConfig.crc.switchDt) {
                    NetServerApi.getInstance().createCrcSearch();
                }
            }
    
            if (adapter != null) {
                adapter.notifyItemChanged(0);
            }
    
            // A changed city stores the last search params, with the return city defaulting to "0"
            // when unset, and then starts a pull-to-refresh pass through onRefreshData.
            if (scrolling = localStorage.isCityChanged()) {
                FeedUtils.saveLastSearchParams("10027",
                        CrcLocalStorage.getWCityId(),
                        "10027",
                        CrcLocalStorage.getPref("m_zzc_crc_return_w_city_id", "0"),
                        "domestic_car_rental"
                );
                onRefreshData(refreshLayout);
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN) public void onMainEvent(String event) {
        // back2app only reports staleness; login and logout force a full reload. Any other string
        // is ignored.
        switch (event) {
            case "back2app":
                refreshIfStale();
                break;
            case "login":
            case "logout":
                shouldReload = true;
                refreshIfDirty();
                break;
        }
    }
    
    public void refreshHeaderHolder() {
        // A no-op until more than one child is laid out and position 0 is bound to a
        // CrcHeaderHolder.
        if (recyclerView != null && layoutManager != null && layoutManager.getChildCount() > 1) {
            RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
            if (viewHolder instanceof CrcHeaderHolder) {
                ((CrcHeaderHolder) viewHolder).clickSearch();
            }
        }
    }
    
    @Override public boolean onRefreshData(@NonNull RefreshLayout refreshLayout) {
        // finishRefresh runs whether or not the base class allowed the refresh, so the spinner
        // always stops. Only an allowed refresh forces a reload and posts the feed-tag event.
        boolean refreshable = super.onRefreshData(refreshLayout);
        if (refreshable) {
            shouldReload = true;
            refreshIfDirty();
            EventBus.getDefault().post(new RefreshFeedTagEvent("crc"));
        }
        refreshLayout.finishRefresh();
        return refreshable;
    }
    
    //更新banner标题
    public void bindHeaderSubhead(ZZCConfigInfo configInfo) {
        // The subhead is applied after layout, as in onActivityCreated, by copying
        // configInfo.crcSubhead into a fresh SearchFeaturedBean. The listener returns true once
        // more than one child exists, even if position 0 is not the header.
        ViewUtils.attachGlobalLayoutListener(recyclerView, new ViewUtils.GlobalLayoutListener<RecyclerView>() {
            @Override public boolean onLayout(RecyclerView view) {
                if (layoutManager.getChildCount() > 1) {
                    RecyclerView.ViewHolder viewHolder = recyclerView.findViewHolderForAdapterPosition(0);
                    if (viewHolder instanceof CrcHeaderHolder) {
                        SearchFeaturedBean searchFeaturedBean = new SearchFeaturedBean();
                        searchFeaturedBean.img = configInfo.crcSubhead.img;
                        searchFeaturedBean.subImg = configInfo.crcSubhead.subImg;
                        searchFeaturedBean.zzcConfigUrl = configInfo.crcSubhead.url;
                        ((CrcHeaderHolder) viewHolder).setSearchFeatured(searchFeaturedBean);
                    }
                    return true;
                }
                return false;
            }
        });
    }
    
    @Subscribe(threadMode = ThreadMode.MAIN) public void onCalendarChanged(CrcCalendarChangeEvent event) {
        // Times are saved only for this fragment's two sources and only when pickup is positive
        // and drop-off is strictly later; for example, pickup 1000 with drop-off 1000 is ignored.
        if (TAG.equals(event.source) || TAG_SEARCH.equals(event.source)) {
            if (event.pickUpMillis > 0 && event.dropOffMillis > event.pickUpMillis) {
                localStorage.saveTimes(event.pickUpMillis, event.dropOffMillis);
            }
        }
        if (TAG_SEARCH.equals(event.source)) {
            // The search source clicks search on the header even when the times were rejected.
            refreshHeaderHolder();
        }
        
    }
    
    // 刷新助手卡
    @Subscribe(threadMode = ThreadMode.MAIN) public void onMainEvent(HomeOrderIdChangeEvent event) {
        // model is null until initContent runs, so early events are dropped.
        if (model == null) {
            return;
        }
        model.loadAssistant(activity, "crc");
    }
    
    // 切换到首页 tab 时刷新助手卡
    @Subscribe(threadMode = ThreadMode.MAIN) public void onMainEvent(HomeTabBarChangeEvent event) {
        if (event != null && "home".equals(event.tabName) && model != null) {
            model.loadAssistant(activity, "crc");
        }
    }
    
    public final void checkLocationPermission(View anchor, boolean show) {
        // && short-circuits: the GPS button is set up only after the permission button setup
        // returns true, and the notice is dismissed only if both return true and show is set.
        if (LocationUtils.setupOpenPermissionButton(activity, anchor, locations ->
                        onLocationResult(anchor, locations)) &&
                LocationUtils.setupGpsButton(activity, anchor, activityLauncher) &&
                show) {
            dismissPermissionNotification();
        }
    }
    
    // 定位权限申请
    public final void onLocationResult(View anchor, List locations) {
        // Unlike checkLocationPermission there is no show flag here: a non-null result plus a
        // passing GPS check always dismisses the notice and reloads.
        if (locations != null && LocationUtils.setupGpsButton(activity, anchor, activityLauncher)) {
            dismissPermissionNotification();
        }
    }
    
    public void refreshIfDirty() {
        if (shouldReload) {
            // The flag is cleared before loading, so a request raised during the load sets it
            // again instead of being lost.
            shouldReload = false;
            loadData(true, isTopVisible());
        }
    }
    
    /**
     * Offline with reload: optional toast, then return. Offline without reload: still loads the
     * cache. Online: reload locates, otherwise loads the cache. Every path that does not return
     * also syncs local time.
     */
    public void loadData(boolean reload, boolean showEmptyToast) {
        if (!NetworkUtils.isConnected()) {
            if (showEmptyToast) {
                ToastUtils.showShortRes(R.string.network_no_connected);
            }
            if (reload) {
                return;
            }
        }
        if (reload) {
            model.locate(activity);
        }
        else {
            model.loadCachedData();
        }
        NetServerApi.getInstance().syncLocalTime();
    }
    
    public void dismissPermissionNotification() {
        View view = findViewById(R.id.permissionNotificationLayout);
        // The view is hidden only if it resolves to a ViewGroup, but saveMode and the forced
        // reload apply regardless.
        if (view instanceof ViewGroup) {
            view.setVisibility(View.GONE);
        }
        localStorage.saveMode = 1;
        shouldReload = true;
        refreshIfDirty();
    }
    
    public void refreshIfStale() {
        if (NetworkUtils.isConnected()) {
            long now = SystemClock.elapsedRealtime();
            // Throttles reports to one per 60,000 ms. For example, with the last report at
            // 100,000, a call at 150,000 is skipped and one at 160,000 reports. Offline calls
            // leave the timestamp unchanged.
            if (now - lastRefreshTime >= 60 * 1000L) {
                lastRefreshTime = now;
                NetServerApi.getInstance().reportTrackUrl("https://oia.rentals.example?link=rentapp://native.to/main/index/crc",
                        null);
            }
        }
    }

    public final void replaceAssistantBean(AssistantBean bean) {
        // 遍历适配器列表中的Assistant对象，并更新数据源和UI显示
        if (adapter != null && adapter.getItems() != null) {
            // Only the first AssistantBean is replaced; if the feed holds none, the new bean is
            // dropped, so the card must already be in the list.
            for (int i = 0; i < adapter.getItems().size(); i++) {
                if (adapter.getItems().get(i) instanceof AssistantBean) {
                    adapter.getItems().set(i, bean);
                    adapter.notifyItemChanged(i);
                    break;
                }
            }
        }
    }
    
    private void handleFeedList(List items) {
        // Null items keep the current list but still finish both refresh layouts; every non-null
        // list also triggers an assistant reload.
        if (items != null) {
            adapter.setItems(items);
            model.loadAssistant(activity, "crc");
        }
        refreshLayout.finishRefresh();
        if (pendingRefreshLayout != null) {
            pendingRefreshLayout.finishRefresh();
        }
    }
    
    // 处理租赁优惠券数据
    public final void handleRentalCoupon(CrcRentalCoupon coupon) {
        if (coupon != null) {
            // 需要刷新时重新获取优惠卷数据
            if (coupon.isRefresh()) {
                model.fetchRentalCoupon();
                return;
            }
            // 如果优惠卷列表为空，直接返回
            if (coupon.list == null || coupon.list.isEmpty()) {
                return;
            }
            // 遍历适配器列表，找到已存在的 CrcRentalCoupon 位置
            int modelPos = -1;
            List templates = adapter.getItems();
            for (int i = 0; i < templates.size(); i++) {
                if (templates.get(i) instanceof CrcRentalCoupon) {
                    modelPos = i;
                    break;
                }
            }
            // 更新到适配器
            if (modelPos >= 0) {
                adapter.getItems().set(modelPos, coupon);
                adapter.notifyItemChanged(modelPos);
            }
        }
    }
        
    private void toggleVideoPlayback(boolean shouldPause) {
        // Before the player exists, both pause and resume are skipped; resume also needs the
        // fragment visible and the player not already playing.
        if (videoView == null || vodPlayer == null) {
            return;
        }
        if (shouldPause) {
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
