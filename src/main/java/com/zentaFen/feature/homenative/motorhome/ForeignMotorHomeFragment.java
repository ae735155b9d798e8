/*
 * Hosts the overseas motorhome home feed. A MotorHomeModel's observed list replaces the adapter's
 * list, which holds only a header bean until data arrives. One TXVodPlayer and its view are
 * created once the list lays out more than one child, passed to startVisibleAdVideo, then paused
 * or resumed as the fragment is hidden, paused, resumed or collapsed. EventBus handlers react to
 * language, calendar and ad volume events. On a non-first resume, a changed pick-up or return city
 * triggers a refresh.
 */
package com.zentaFen.feature.homenative.motorhome;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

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
import com.zentaFen.feature.homenative.BaseRentCarFragment;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.event.FMCalendarChangeEvent;
import com.zentaFen.feature.homenative.event.RefreshFeedTagEvent;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.holder.FourBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.HomeAdBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderA;
import com.zentaFen.feature.homenative.foreign.holder.ThreeBannerHolderB;
import com.zentaFen.feature.homenative.foreign.holder.TwoBottomBannerHolder;
import com.zentaFen.feature.homenative.foreign.holder.TwoTopBannerHolder;
import com.zentaFen.feature.homenative.motorhome.bean.MHHeadersBean;
import com.zentaFen.feature.homenative.motorhome.holder.MHCommentListHolder;
import com.zentaFen.feature.homenative.motorhome.holder.MHGuideHolder;
import com.zentaFen.feature.homenative.motorhome.holder.MHHeaderHolder;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ViewUtils;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 首页-境外房车
 */
@PageAnalytics
public class ForeignMotorHomeFragment extends BaseRentCarFragment {

    /**
     * Scoped to this fragment and also registered as a lifecycle observer in initContent.
     */
    public MotorHomeModel viewModel;

    /**
     * vodPlayer and videoView are created together in initVodPlayer and released and nulled in
     * onDestroyView; every playback method checks both for null first.
     */
    public TXVodPlayer vodPlayer;// 视频播放器
    public TXCloudVideoView videoView;// 视频播放的view
    /**
     * Holds the ad banner returned by startVisibleAdVideo; the play listener and the volume
     * handler compare against it.
     */
    public HomeAdBannerHolder adBannerHolder; // banner广告位(支持视频)

    public static ForeignMotorHomeFragment newInstance() {
        ForeignMotorHomeFragment fragment = new ForeignMotorHomeFragment();
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_foreign_motor_home;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return "首页-境外房车";
    }

    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page()
                .objModule("zzc_rental")
                .url("zentafen://native.to/main/index/motorhome")
                .title(getPageTitle(getActivity()).toString())
                .build();
    }

    /**
     * Playback follows the collapse offset only when both player parts exist and the fragment is
     * visible.
     */
    @Override
    public void onCollapseChanged(int offset) {
        super.onCollapseChanged(offset);

        if (videoView != null && vodPlayer != null) {
            if (isVisible()) {
                resumeOrPauseVideo(videoView, vodPlayer);
            }
        }
    }

    @Override
    public void initContent() {
        // Cached data is loaded first only while no network connection exists. The network load
        // always follows, and both results arrive through the observed list.
        viewModel = ViewModelProviders.of(this).get(MotorHomeModel.class);
        getLifecycle().addObserver(viewModel);
        // Every list the model publishes goes to showFeedData, cached or loaded.
        viewModel.getListLiveData().observe(this, feedBeens -> showFeedData(feedBeens));
        if(!NetworkUtils.isConnected()){
            viewModel.loadCachedData();
        }
        viewModel.loadMotorHome();
    }

    @Override
    public void initRecyclerView() {
        super.initRecyclerView();
        // Holder types are registered before setList so that each bean type in the feed has a
        // holder; SingleBanner adds its own set.
        adapter.registerHolder(MHHeaderHolder.class);
        adapter.registerHolder(MHCommentListHolder.class);
        adapter.registerHolder(MHGuideHolder.class);
        adapter.registerHolder(FourBannerHolder.class);
        adapter.registerHolder(ThreeBannerHolderB.class);
        adapter.registerHolder(ThreeBannerHolderA.class);
        adapter.registerHolder(TwoTopBannerHolder.class);
        adapter.registerHolder(TwoBottomBannerHolder.class);
        SingleBanner.registerHolders(adapter);
        adapter.registerHolder(IntervalHolder.class);
        adapter.registerHolder(HomeAdBannerHolder.class);

        // The list starts with just the header bean, so the header shows before any feed data
        // loads.
        List datas = new LinkedList<>();
        // 头部
        datas.add(new MHHeadersBean());
        adapter.setList(datas);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //listener
        ViewUtils.attachGlobalLayoutListener(recyclerView, new ViewUtils.GlobalLayoutListener<RecyclerView>() {
            @Override
            public boolean onLayout(RecyclerView view) {
                // Setup waits until the layout manager has more than one child. The player is
                // created at most once, and true is returned only after the ad video has been
                // started.
                if (layoutManager.getChildCount() > 1) {
                    // 初始化 视频播放器
                    if (videoView == null || vodPlayer == null) {
                        initVodPlayer();
                    }
                    // 初始化 广告位
                    adBannerHolder = startVisibleAdVideo(videoView, vodPlayer);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * 初始化视频播放器
     */
    private void initVodPlayer() {
        // Builds a looping player bound to a new video view and attaches a listener that swaps the
        // banner's cover image for the video.
        videoView = new TXCloudVideoView(getActivity());
        vodPlayer = new TXVodPlayer(getActivity());
        vodPlayer.setLoop(true);
        vodPlayer.setRenderMode(1);
        vodPlayer.setPlayerView(videoView);

        vodPlayer.setVodListener(new ITXVodPlayListener() {
            @Override
            public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
                // Runs on every play event, but only acts while the holder's image is still
                // visible, so the mute setting and hideImage apply once per shown image. Mute is
                // on unless "video_volume_state_key" is stored as true; it defaults to false,
                // which means muted.
                if (adBannerHolder != null && adBannerHolder.getImageView() != null && adBannerHolder.getImageView().getVisibility() == View.VISIBLE) {
                    vodPlayer.setMute(!SPUtils.getBoolean("video_volume_state_key", false));
                    adBannerHolder.hideImage();
                }
            }

            @Override
            public void onNetStatus(TXVodPlayer player, Bundle status) {
            }
        });
    }


    /**
     * A null list keeps the current items, yet both refresh layouts are still finished.
     */
    private void showFeedData(List homeBeanList) {
        if (null != homeBeanList) {
            adapter.setList(homeBeanList);
        }
        refreshLayout.finishRefresh();
        if (null != pendingRefreshLayout) {
            pendingRefreshLayout.finishRefresh();
        }
    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean l) {
        // Only change types above 2 act. The header row is re-rendered, a refresh runs, and
        // loadMotorHome is called again whether or not that refresh started a load.
        if (l.getChangeType() > 2) {
            //通知头部可以更新语言
            if (adapter != null) {
                adapter.notifyItemChanged(0);
            }
            onRefreshData(refreshLayout);

            viewModel.loadMotorHome();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarChanged(FMCalendarChangeEvent event){
        // Dates are saved only for a positive start and an end after it. For example, start 100
        // and end 50 is ignored.
        if (event.startTime > 0 && event.endTime > event.startTime) {
            ZZCLocalStorage.getInstance().getMotorhomeStorage().saveDates(event.startTime, event.endTime);
        }
    }

    @Override
    public boolean onRefreshData(@NonNull RefreshLayout refreshLayout) {
        // A load starts only when the base class accepts the refresh. The feed tag event and
        // finishRefresh happen in either case.
        boolean refresh = super.onRefreshData(refreshLayout);
        if (refresh) {
            viewModel.loadMotorHome();
        }
        EventBus.getDefault().post(new RefreshFeedTagEvent("motorhome"));
        refreshLayout.finishRefresh();
        return refresh;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        controlPlayback(hidden);
    }

    @Override
    public void onPause() {
        super.onPause();
        controlPlayback(true);
    }

    @Override
    public void onPageResume(boolean firstTimeResume) {
        super.onPageResume(firstTimeResume);
        // The first resume is skipped; later resumes re-check the search and resume playback.
        if (!firstTimeResume) {
            //如果筛选条件有改变，刷新列表
            refreshCityData();
            controlPlayback(false);
        }
    }

    private void refreshCityData(){
        MHLocalStorage localStorage = ZZCLocalStorage.getInstance().getMotorhomeStorage();
        // Nothing happens unless the motorhome search changed. The header is then re-rendered, and
        // the base flags are set: keepTopbarVisible from the return city, scrolling from the
        // pick-up city.
        if(localStorage.isSearchChanged()){
            //刷新头部
            if (adapter != null) {
                adapter.notifyItemChanged(0);
            }
            boolean pickChanged;
            boolean returnChanged;
            pickChanged = localStorage.isPickupCityChanged();
            returnChanged = localStorage.isReturnCityChanged();
            keepTopbarVisible = returnChanged;
            scrolling = pickChanged;
            String get_city = MHLocalStorage.readPrefWithDefault("m_get_city", "0");
            // A refresh happens only if either city changed. Saved search params default each
            // value to "0". onHintChanged is called with the pick-up region and then the return
            // region, each defaulting to 10027 when unset.
            if (scrolling || returnChanged) {
                //始发国家、地区 和 返程--> 进行刷新数据
                FeedUtils.saveLastSearchParams(MHLocalStorage.readPrefWithDefault("m_get_city_region", "0"), get_city,//上下车地点
                        MHLocalStorage.readPrefWithDefault("m_return_city_region", "0"), MHLocalStorage.readPrefWithDefault("m_return_city", "0"), "foreign_campground");
                onHintChanged(MHLocalStorage.readPrefWithDefault("m_get_city_region", "10027"));
                onHintChanged(MHLocalStorage.readPrefWithDefault("m_return_city_region", "10027"));
                onRefreshData(refreshLayout);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Takes a snapshot of the motorhome search on every stop.
        ZZCLocalStorage.getInstance().getMotorhomeStorage().snapshotSearch();
    }

    @Override
    public void onDestroy() {
        // onDestroyView normally nulls both parts first, so these calls act only when the view
        // teardown did not run.
        super.onDestroy();
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
        }
        if (videoView != null) {
            videoView.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        // Both parts are stopped and nulled before super so that later playback calls see null and
        // do nothing.
        if (vodPlayer != null) {
            vodPlayer.stopPlay(true);
            vodPlayer = null;
        }
        if (videoView != null) {
            videoView.onDestroy();
            videoView = null;
        }
        super.onDestroyView();
    }

    /**
     * 调控视频的播放或暂停
     */
    private void controlPlayback(boolean isPause) {
        // Pause only acts on a playing player. Resume only acts when the player is not playing and
        // the fragment is visible, so a hidden fragment never restarts the video.
        if (videoView != null && vodPlayer != null) {
            if (isPause) {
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

    //视频音量（开/关）状态变化的事件
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onVolumeStateChange(AdVideoVolumeStateChangeEvent event) {
        // Mute follows the event only when the video is playing, the fragment is visible, and the
        // event's ad bean is the same instance as the current holder's.
        if (vodPlayer != null && vodPlayer.isPlaying() && isVisible()) {
            if (adBannerHolder != null && adBannerHolder.getAdBean() == event.getAdBean()) {
                vodPlayer.setMute(!event.isVolumeOn());
            }
        }
    }
}
