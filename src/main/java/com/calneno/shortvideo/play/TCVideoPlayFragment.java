/*
 * Hosts a vertically paged short-video player in which each page of a VerticalViewPager gets its
 * own TXVodPlayer, and the page the pager settles on becomes mVodPlayer. Pause, resume, rotation
 * and event reports act on mVodPlayer. Video data arrives through the presenter's callbacks into
 * mVideoList, which is replaced on refresh or appended by page cursor, and the next page is
 * preloaded when playback nears the end of the list. Lifecycle hooks, page visibility, network
 * events, headset and system-dialog broadcasts, and phone calls steer the current player through a
 * 50 ms delayed pause task and an immediate resume task. The flags mInForeground, mManualPause,
 * mPlayWhenCreate and mWifiOnly, together with the pause button and warning view states, decide
 * whether playback may start.
 */
package com.calneno.shortvideo.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.like.LikeButton;
import com.tencent.rtmp.ITXVodPlayListener;
import com.tencent.rtmp.TXVodPlayConfig;
import com.tencent.rtmp.TXVodPlayer;
import com.tencent.rtmp.ui.TXCloudVideoView;
import com.calneno.shortvideo.R;
import com.calneno.shortvideo.base.BaseApp;
import com.calneno.shortvideo.base.BaseMVPFragment;
import com.calneno.shortvideo.base.VideoSDK;
import com.calneno.shortvideo.dialog.AppDialog;
import com.calneno.shortvideo.helper.NetWorkChangeEvent;
import com.calneno.shortvideo.helper.NetWorkReceiver;
import com.calneno.shortvideo.log.VideoLogInstance;
import com.calneno.shortvideo.play.banner.BannerView;
import com.calneno.shortvideo.play.model.CartInfo;
import com.calneno.shortvideo.play.model.MediaExternalData;
import com.calneno.shortvideo.play.model.RequestParamData;
import com.calneno.shortvideo.play.model.VideoData;
import com.calneno.shortvideo.presenter.VideoPlayPresenter;
import com.calneno.shortvideo.presenter.contract.VideoPlayContract;
import com.calneno.shortvideo.utils.WK;
import com.calneno.shortvideo.utils.IpUtils;
import com.calneno.shortvideo.utils.JPreferences;
import com.calneno.shortvideo.utils.ScreenRotateUtil;
import com.calneno.shortvideo.utils.TCFileUtil;
import com.calneno.shortvideo.utils.ToastUtil;
import com.calneno.shortvideo.utils.ViewBind;
import com.calneno.shortvideo.view.PlayerLoadingView;
import com.calneno.shortvideo.view.VideoHelpTipsView;
import com.calneno.shortvideo.view.VideoWarnView;

import fr.castorflex.android.verticalviewpager.VSwipeRefreshLayout;
import fr.castorflex.android.verticalviewpager.VerticalViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 短视频播放落地页实现类
 */
public class TCVideoPlayFragment extends BaseMVPFragment<VideoPlayPresenter>
        implements VideoPlayContract.View, ITXVodPlayListener{


    /**
     * Registered by registerReceivers for two actions and unregistered through unregisterReceivers
     * from onDestroy.
     */
    public class HomeReceiver extends BroadcastReceiver {
        private HomeReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {//按Home键
                // The enterBackground report is sent only in multi-video mode, only while
                // mWasPlaying was set by onPageShown, and only when mCurrentIndex is inside the
                // list, so a stale index after a refresh to a shorter list is skipped.
                if (mPageType == PageType.MULTI_VIDEO &&
                        mWasPlaying && !WK.isCollectionEmpty(mVideoList) &&
                        mVideoList.size() > mCurrentIndex) {//多视频时的数据为当前播放Item的上报
                    reportVideoEvent(mVideoList.get(mCurrentIndex).video_info.video_id,
                            "enterBackground", "");
                }
            } else if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {//耳机拨出/音箱声音传到手机上
                // Same mInForeground rule as the network listener. The pause button is shown so a
                // tap can resume playback.
                if (!mInForeground) {
                    setPauseVisibility(true);
                    schedulePause();
                }
            }
        }
    }

    /**
     * Request modes stored in mRequestType; onVideoInfoLoaded clears the list only for
     * REFRESH_MODE and appends for LOAD_MORE_MODE.
     */
    public static final int REFRESH_MODE = 0;//刷新模式
    public static final int LOAD_MORE_MODE = 1;//加载更多模式
    public static String TAG = TCVideoPlayFragment.class.getSimpleName();//页面Tag

    public ScreenRotateUtil mScreenRotateUtil;//全屏播放处理类
    public EventClickHandle mEventClickHandle;//事件处理方法

    public HomeReceiver mHomeReceiver;
    public NetWorkReceiver mNetReceiver;
    public AppDialog mReportDialog;
    public AppDialog mReviewDialog;
    public FrameLayout mRootView;
    public PlayerLoadingView mLoadingBar;
    public VerticalViewPager mViewPager;
    public VideoWarnView mWarnView;
    public VideoHelpTipsView mHelpTipsView;
    public View mLoadingView;
    public TextView mErrorView;
    public TextView mEmptyView;
    /**
     * Backs the pager: getCount returns its size, and mCurrentIndex and each page position index
     * into it.
     */
    public List<VideoData> mVideoList = new ArrayList<>();
    public VSwipeRefreshLayout mRefreshLayout;

    public PageType mPageType;//页面类型，单视频或者多视频，多视频支持上下滑动
    /**
     * Gates onResume and onPause, which resume or pause playback only when it is true. It is read
     * from the arguments, set true by onPageShown and by the warning view's play choice, and set
     * false by onPageHidden.
     */
    public boolean mPlayWhenCreate = false;
    /**
     * Starts true, so on a non-Wi-Fi connection the warning view is shown instead of playing; the
     * warning view's play choice sets it false and nothing here sets it back.
     */
    public boolean mWifiOnly = true;
    public MyPagerAdapter mPagerAdapter;
    public boolean mManualPause = false;//当前视频播放是否为手动停止的，手动停止的时候不会自动播放
    /**
     * Set false by onPageShown and onResume and true by onPageHidden and onPause, so the listeners
     * and page code that check !mInForeground act only while the page is shown.
     */
    public boolean mInForeground = true;
    /**
     * Updated in onPageSelected before transformPage rebinds the page views for it.
     */
    public int mCurrentIndex;//当前播放的第几个视频

    /**
     * Empty string means the first page; loadVideoPage resets it for a refresh, and
     * onVideoInfoLoaded stores the cursor returned with each page.
     */
    public String mPageCursor = "";//视频流游标
    public CartInfo mCartInfo = new CartInfo();//购物车信息
    public ImageView mPauseView;//视频暂停时，在封面上展示的播放按钮
    public ImageView mCoverView;//视频封面图
    public LikeButton mHeartButton;//心动加热按钮
    public TextView mHeartText;//心动加热数
    public TextView mShareText;//分享数
    public TextView mWarnText;// 提示文字
    public TXCloudVideoView mCloudView;//加载视频的View
    /**
     * Set true by onPageShown and false by onPageHidden; HomeReceiver reads it before reporting.
     */
    public boolean mWasPlaying = false;//是否是当前正在播放的才会上报

    public List<MediaExternalData> mExternalDataList = new ArrayList<>();//外部视频预览数据列表
    public String mExternalRequestUrl = "";//多视频预览Url
    public List<RequestParamData> mExternalParams = new ArrayList<>();//外部链接请求参数
    public String mExternalNextPage = "";//下一页
    public String mExternalVideoId = "";//外部链接中定位视频的id值
    public String mExternalKey = "";//外部链接中定位视频的key值
    public ParseResponseEvent mParseResponseEvent;//数据加载处理接口

    public TXVodPlayer mVodPlayer;
    public BannerView mGoodsBanner;// 主商品
    public String mVideoModuleSource = "index";
    public boolean mDataLoaded = false;// 数据是否加载成功

    /**
     * 网络状态监听
     */
    public Object mNetworkListener = new Object() {
        // Registered on the default EventBus in onCreate and unregistered in onDestroy, and it
        // runs on the main thread so it can touch views directly. It acts only while mInForeground
        // is false, which is the shown state.
        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onNetworkChanged(NetWorkChangeEvent event) {
            //切换到后台后不处理
            if (mInForeground) {
                return;
            }
            if (!event.getConnected()) {//断网时提示用户设置网络
                ToastUtil.showResToastCentered(R.string.net_broken_tips, true);
                return;
            }
            //网络恢复后尝试加载更多并恢复播放
            checkLoadMore();
            // After reconnecting, a player flagged by the -2301 event restarts from its URL; a
            // player that was not flagged is left as it is.
            tryResumeCurrentPlayer();
        }
    };

    /**
     * 延迟5s隐藏第一次的帮助tips
     */
    public Runnable mHideHelpTipsTask = new Runnable() {
        // Posted by scheduleHideHelpTips with a 5000 ms delay and removed by cancelHideHelpTips;
        // running it also records that the tips have been seen.
        @Override
        public void run() {
            hideHelpTips();
        }
    };

    /**
     * 恢复视频渲染与播放
     */
    public Runnable mResumePlayTask = new Runnable() {
        // Posted by scheduleResume. Rendering resumes first; then a player flagged for restart
        // starts again from its URL, and otherwise the current player resumes in place.
        @Override
        public void run() {
            if (mCloudView != null) {
                mCloudView.onResume();
            }
            if (!tryResumeCurrentPlayer()) {
                if (mVodPlayer != null) {
                    mVodPlayer.resume();
                }
            }
        }
    };

    /**
     * 暂停视频渲染与播放
     */
    public Runnable mPausePlayTask = new Runnable() {
        // Posted by schedulePause with a 50 ms delay, so a scheduleResume within that window can
        // remove it before it runs; for example, onPause followed quickly by onResume leaves
        // playback running.
        @Override
        public void run() {
            if (mCloudView != null) {
                mCloudView.onPause();
            }
            if (mVodPlayer != null) {
                mVodPlayer.pause();
            }
        }
    };

    /**
     * Created in registerPhoneStateListener and released in onDestroy by listening with
     * LISTEN_NONE.
     */
    public PhoneStateListener mPhoneStateListener = null;
     // 是否正在加载更多
    public AtomicBoolean mLoadingMore = new AtomicBoolean(false);
    // 是否有更多数据
    public boolean mHasMore = false;
    // 页面类型：单视频、多视频、媒资预览、外部链接。多视频支持下拉刷新，
    // 媒资预览直接播放传入的媒资数据，外部链接则是请求外部数据再播放
    public enum PageType {
        /**
         * MULTI_VIDEO is the default when the arguments hold no page type; only MULTI_VIDEO and
         * EXTERNAL_URL can load more pages or show the help tips.
         */
        SINGLE_VIDEO,
        MULTI_VIDEO,
        MEDIA_PREVIEW,
        EXTERNAL_URL
    }

    /**
     * 举报相关回调接口
     */
    public interface VideoEventCallBack {
        void onShowReport();//显示举报弹框
        void onReportSubmit(String reason, String content);//举报提交理由
    }
    /**
     * 事件点击回调接口
     */
    public interface EventClickHandle {
        /**
         * URL跳转
         * @param url 跳转地址
         */
        void onUrlJump(String url);

        /**
         * 标签点击，将点击的tag上报
         * @param tag 事件标签
         */
        void onTagClick(String tag);

        /**
         * 举报事件，由app层处理，结果通过callBack回调
         */
        void onVideoReport(String videoId, String[] reportTags, String appId, String extra, String source,
                           String videoDesc, VideoEventCallBack callBack);
    }

    /**
     * 请求出错时的回调接口
     */
    public interface ParseResponseEvent {
        /**
         * Set through setParseResponseEvent; when it is present, onError hands it the error
         * message instead of showing the error state.
         */
        void onParseResult(String parseResult);
    }

    /**
     * Mutes the player while a call is ringing or active and unmutes it when the line goes idle.
     * It holds the player through a WeakReference, so this listener does not keep a released
     * player reachable; transformPage swaps the reference to each new current player.
     */
    public static class TXPhoneStateListener extends PhoneStateListener {
        public WeakReference<TXVodPlayer> mPlayer;

        public TXPhoneStateListener(TXVodPlayer player) {
            mPlayer = new WeakReference<>(player);
        }

        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);
            // The player may already have been collected, so each branch checks for null.
            TXVodPlayer player = mPlayer.get();
            switch (state) {
                case TelephonyManager.CALL_STATE_IDLE://电话空闲，取消静音
                    if (player != null) {
                        player.setMute(false);
                    }
                    break;
                case TelephonyManager.CALL_STATE_RINGING://电话响铃，静音
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
                case TelephonyManager.CALL_STATE_OFFHOOK://通话中，静音
                    if (player != null) {
                        player.setMute(true);
                    }
                    break;
            }
        }
    }

    /**
     * 注册来电监听
     */
    private void registerPhoneStateListener() {
        // The listener is created once and keeps the player passed at that moment, until
        // transformPage binds it to the new mVodPlayer.
        if (null == mPhoneStateListener) {
            mPhoneStateListener = new TXPhoneStateListener(mVodPlayer);
        }
        // onDestroy undoes this by listening with LISTEN_NONE on the same service.
        TelephonyManager tm = (TelephonyManager)
                BaseApp.application.getSystemService(Context.TELEPHONY_SERVICE);
        tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
    }

    /**
     * Called for event 2006. It continues mVodPlayer, which is not necessarily the player that
     * sent the event.
     */
    private void resumePlayer() {
        if (mVodPlayer != null) {
            mVodPlayer.resume();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_video_play;
    }

    /** 暂停当前视频播放 */
    @Override
    public void onPageHidden() {
        // mWarnView is null until initView has run, so visibility changes that arrive before the
        // view exists are ignored.
        if (mWarnView == null) {
            return;
        }
        // Marks the hidden state; see mInForeground.
        mInForeground = true;
        cancelHideHelpTips();
        // A manual pause or a showing network warning already keeps the player stopped, so in
        // those cases the flags, banner and rotation listener are left untouched.
        if (!mManualPause && !mWarnView.isShowing()) {
            mWasPlaying = false;
            mPlayWhenCreate = false;
            schedulePause();
            setBannerVisible(true);
            mScreenRotateUtil.stop();
        }

    }

    /**
     * 恢复当前视频播放
     */
    @Override
    public void onPageShown() {
        // Same guard as onPageHidden.
        if (mWarnView == null) {
            return;
        }
        mInForeground = false;
        scheduleHideHelpTips();
        // Playback is not restarted after a manual pause or while the warning is up; otherwise
        // play is resumed, the banner carousel restarts and rotation listening begins.
        if (!mManualPause && !mWarnView.isShowing()) {
            mWasPlaying = true;
            mPlayWhenCreate = true;
            scheduleResume();
            setBannerVisible(false);
            mScreenRotateUtil.start();
        }
    }

    /**
     * 获取fragment渲染的root view
     */
    public FrameLayout getRootView() {
        return mRootView;
    }

    /**
     * 网络可用时交由presenter处理，否则提示断网并重置心动按钮
     *
     * @param videoId   视频id
     * @param position  播放的第几个视频
     */
    public void likeVideo(String videoId, int position) {
        // When offline, the like is not sent, and resetToUnliked undoes the heart the user just
        // tapped.
        if (IpUtils.isNetworkConnected(BaseApp.application)) {
            presenter.sendLike(getActivity(), videoId, position);
        } else {//设置断网，网络错误
            ToastUtil.showResToastCentered(R.string.net_broken_tips, true);
            mHeartButton.resetToUnliked();
        }
    }

    /**
     * 链接点击跳转
     *
     * @param videoId 视频id
     * @param url 跳转地址
     */
    public void openJumpUrl(String videoId, String url) {
        // An empty URL gives no jump and no report.
        if (WK.isTextEmpty(url)) {
            return;
        }
        if (mEventClickHandle != null) {
            mEventClickHandle.onUrlJump(url);
        }
        // The jump is reported even when no EventClickHandle is set.
        reportVideoEvent(videoId, "jump", url);
    }

    @Override
    public void onShareResult(boolean result, String videoId, int index) {
        // The result is applied only if the item at index still has the same video id, so a reply
        // that arrives after the list was refreshed does not update a different video.
        if (result) {
            if (mVideoList.size() > index && mVideoList.get(index).video_info.video_id.equals(videoId)) {//为当前的视频
                String shareNum = mVideoList.get(index).video_info.show_share_num;
                // Counts that are not plain digits, such as the text already put in place of a
                // large count, stay as they are. Below 9999 the count grows by one, so "12"
                // becomes "13"; at 9999 or above it is replaced by the like_result_tips text.
                if (WK.isDigits(shareNum)) {
                    int num = Integer.parseInt(shareNum);
                    if (num < 9999) {
                        num += 1;
                        mVideoList.get(index).video_info.show_share_num = String.valueOf(num);
                    } else {
                        mVideoList.get(index).video_info.show_share_num = getString(R.string.like_result_tips);
                    }
                }
                // The stored count changes for any index, but the on-screen text changes only for
                // the page being shown.
                if (index == mCurrentIndex) {
                    mShareText.setText(mVideoList.get(index).video_info.show_share_num);
                }
            }
        }
    }

    @Override
    public void onPraiseResult(boolean result, String videoId, int index) {
        if (result) {//为当前视频
            if (mVideoList.size() > index &&
                    mVideoList.get(index).video_info.video_id.equals(videoId)) {
                // Marks the video as liked, so transformPage shows the heart as liked and disabled
                // when the page is shown again.
                mVideoList.get(index).video_info.is_praise = 1;
                String fansNum = mVideoList.get(index).video_info.show_praise_num;
                // Same counting rule as the share count: below 9999 add one, otherwise use the
                // like_result_tips text.
                if (WK.isDigits(fansNum)) {
                    int num = Integer.parseInt(fansNum);
                    if (num < 9999) {
                        num += 1;
                        mVideoList.get(index).video_info.show_praise_num = String.valueOf(num);
                    } else {
                        mVideoList.get(index).video_info.show_praise_num = getString(R.string.like_result_tips);
                    }
                }
                if (index == mCurrentIndex) {
                    mHeartText.setText(mVideoList.get(index).video_info.show_praise_num);
                    mHeartButton.setEnabled(false);
                }
            }
            // The tag is reported only for a successful like.
            if (mEventClickHandle != null) {
                mEventClickHandle.onTagClick("tutu_likeclick");
            }
        } else {
            // On failure, the heart button is reset only when the failed video is the one
            // on screen.
            if (index == mCurrentIndex && videoId.equals(mVideoList.get(index).video_info.video_id)) {
                mHeartButton.resetToUnliked();
            }
        }
    }

    @Override
    public void onVideoInfoLoaded(boolean success, List<VideoData> dataList, CartInfo cartInfo, String pageCursor) {
        // A reply that lands after the activity is gone or finishing is dropped, and mLoadingMore
        // is left as it was.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        if (success) {
            mDataLoaded = true;
            showFirstUseHelp();//首次使用时显示帮助提示
            if (cartInfo != null) {
                mCartInfo = cartInfo;
            }
            showLoadedState();
            // A refresh replaces the list and a load-more appends to it. While still on the first
            // item after a load-more, the refresh gesture is re-enabled for multi-video pages,
            // because checkLoadMore disabled it.
            if (mRequestType == REFRESH_MODE) {
                mVideoList.clear();
            } else {
                if (mCurrentIndex == 0) {
                    mRefreshLayout.setEnabled(mPageType == PageType.MULTI_VIDEO);
                }
            }
            mVideoList.addAll(dataList);
            // The adapter must learn of the new items before scrollToExternalVideo moves the pager
            // to one of them.
            mPagerAdapter.notifyDataSetChanged();
            scrollToExternalVideo(mRequestType == REFRESH_MODE);
            this.mPageCursor = pageCursor;
            // More pages exist only with a non-empty cursor and only for the two paged types; a
            // media preview, for example, passes an empty cursor and never loads more.
            mHasMore = !WK.isTextEmpty(pageCursor) &&
                    (mPageType == PageType.MULTI_VIDEO || mPageType == PageType.EXTERNAL_URL);
        } else {
            // On failure with data already shown, the list is kept; on the first item the refresh
            // gesture is re-enabled so the user can retry.
            if (WK.isCollectionEmpty(mVideoList)) {
                showErrorState();
            } else if (mCurrentIndex == 0) {
                mRefreshLayout.setEnabled(true);//设置刷新状态可触发
            }
        }
        // Cleared on both outcomes so checkLoadMore can try again.
        mLoadingMore.set(false);
    }

    /**
     * 控制商品Banner自动轮播，true时停止轮播
     * @param visible
     */
    public void setBannerVisible(boolean visible) {
        // The parameter works opposite to the carousel: true stops auto-run and false starts it.
        // Callers pass true when leaving a page or pausing, and false when showing one.
        if (mGoodsBanner != null) {
            if (visible) {
                mGoodsBanner.stopAutoRun();
            } else {
                //轮播可见时才开始自动轮播
                if (mGoodsBanner.getVisibility() == View.VISIBLE) {
                    mGoodsBanner.startAutoRun();
                }
            }
        }
    }

    //封面播放view设置是否显示
    public void setPauseVisibility(boolean visible) {
        if (mPauseView != null) {
            mPauseView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * 当前播放器被标记为需重新播放时从头开始播放，返回是否已重新播放
     */
    public boolean tryResumeCurrentPlayer() {
        // Only the current page's player counts, and only after the pager has made it mVodPlayer.
        // A player flagged by event -2301 starts again from its URL rather than resuming; in every
        // other case this returns false so callers fall back to resume.
        PlayerInfo playerInfo = mPagerAdapter.getPlayerInfoAt(mCurrentIndex);
        if (mVodPlayer != null && playerInfo != null && mVodPlayer == playerInfo.player
                && playerInfo.isPaused) {
            playerInfo.isPaused = false;
            playerInfo.player.startPlay(playerInfo.url);
            setPauseVisibility(false);
            return true;
        }
        return false;
    }

    /**
     * 判断当前播放器是否已开始播放
     */
    public boolean isCurrentPlayerReady() {
        // There is no player before initView creates the adapter.
        if (mPagerAdapter == null) {
            return false;
        }
        PlayerInfo player = mPagerAdapter.getPlayerInfoAt(mCurrentIndex);
        // isPlaying is set by event 2003 in onPlayEvent.
        return player != null && player.isPlaying;
    }

    /**
     * 帮助提示显示时延迟5s隐藏
     */
    public void scheduleHideHelpTips() {
        // Schedules only when the tips are visible; cancelHideHelpTips removes the pending task if
        // the page is hidden first.
        if (mHelpTipsView != null && mHelpTipsView.getVisibility() == View.VISIBLE) {
            BaseApp.postToMainThreadDelayed(mHideHelpTipsTask, 5000);
        }
    }

    public void cancelHideHelpTips() {
        BaseApp.handler.removeCallbacks(mHideHelpTipsTask);
    }

    /**
     * 接近列表末尾时预加载下一页
     */
    public void checkLoadMore() {
        // Preloads when the current item is within the last five: with 20 items, index 15 triggers
        // and index 14 does not. It is skipped while a load or a refresh is running, and the
        // refresh gesture stays disabled until onVideoInfoLoaded answers.
        if ((mPageType == PageType.MULTI_VIDEO || mPageType == PageType.EXTERNAL_URL)
                && mHasMore &&  !WK.isCollectionEmpty(mVideoList) &&//判断是否还有更多数据
                mCurrentIndex >= (mVideoList.size() - 5) &&//播放到倒数第N个Item时预加在数据
                !mLoadingMore.get() && !mRefreshLayout.isRefreshing()) {//判断刷新跟加载更多是否在进行中
            mLoadingMore.set(true);
            mRefreshLayout.setEnabled(false);
            loadVideoPage(LOAD_MORE_MODE);
        }
    }

    /**
     * 判断是否符合自动播放策略
     * 如果是WiFi模式则自动播放，移动网络则手动播放
     */
    public boolean isAutoPlayAllowed() {
        // With mWifiOnly true on a mobile connection this returns false; once the user allows
        // mobile play, it returns true whenever connected.
        return IpUtils.isNetworkConnected(BaseApp.application)
                && (!mWifiOnly || (IpUtils.getNetworkType(BaseApp.application)
                        .equals("wifi")));
    }

    /**
     * Shown when the first load fails or no network exists at start; a tap on mErrorView retries.
     */
    public void showErrorState() {
        mRefreshLayout.setVisibility(View.GONE);
        mErrorView.setVisibility(View.VISIBLE);
        mEmptyView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
    }

    public void showLoadedState() {
        mRefreshLayout.setVisibility(View.VISIBLE);
        mErrorView.setVisibility(View.GONE);
        mLoadingView.setVisibility(View.GONE);
        mEmptyView.setVisibility(View.GONE);
        mRefreshLayout.setRefreshing(false);
        // After a refresh in multi-video mode the gesture is turned back on; after a load-more,
        // onVideoInfoLoaded decides.
        if (mRequestType == REFRESH_MODE && mPageType == PageType.MULTI_VIDEO) {//刷新的时候重新开启刷新
            mRefreshLayout.setEnabled(true);
        }
    }

    //显示第一次使用视频的帮助提示信息
    public void showFirstUseHelp() {
        // The preference defaults to true and hideHelpTips writes false, so the tips appear until
        // they have been hidden once, and only for the paged types.
        if (mHelpTipsView.getVisibility() != View.VISIBLE &&
                JPreferences.getBooleanOrDefault("first_used_video", true)) {
            if (mPageType == PageType.MULTI_VIDEO || mPageType == PageType.EXTERNAL_URL) {
                mHelpTipsView.setVisibility(View.VISIBLE);
                mHelpTipsView.startTips();
            }
        }
    }

    /**
     * Read by onVideoInfoLoaded and showLoadedState to tell a refresh reply from a load-more
     * reply; only loadVideoPage changes it.
     */
    public int mRequestType = REFRESH_MODE;//当前请求类型

    //解析参数并加载第一页数据
    public void loadFromBundle(Bundle arguments) {
        // Null arguments load nothing.
        if (arguments != null) {
            parseArguments(arguments);
            loadVideoPage(REFRESH_MODE);
        }
    }

    //按请求类型加载视频数据，外部链接模式带上外部请求参数
    public void loadVideoPage(int requestType) {
        // A refresh clears the cursor so the first page comes back; a load-more keeps the cursor
        // to fetch the next page.
        if (requestType == LOAD_MORE_MODE) {
            mRefreshLayout.setEnabled(false);
        } else if (requestType == REFRESH_MODE) {
            mPageCursor = "";
        }
        mRequestType = requestType;
        if (mPageType == PageType.EXTERNAL_URL) {
            // The last argument tells the presenter whether this is the first page of an external
            // link request.
            presenter.loadVideoPlayList(getActivity(), mExternalRequestUrl,
                    mExternalParams, mExternalNextPage, mPageCursor,
                    mExternalKey, mExternalVideoId, requestType == REFRESH_MODE);
        } else {//其它模式直接加载视频
            presenter.loadVideoInfo(getActivity(), mPageCursor);
        }
    }

    public void hideHelpTips() {
        JPreferences.applyBoolean("first_used_video", false);
        mHelpTipsView.stopTips();
        mHelpTipsView.setVisibility(View.GONE);
    }

    public void parseArguments(Bundle arguments) {
        // Missing keys fall back to not playing at start, multi-video mode and the "index" source.
        mPlayWhenCreate = arguments.getBoolean("isPlayWhenCreate", false);
        mPageType = (PageType) arguments.getSerializable("videoPageType");
        if (mPageType == null) {
            mPageType = PageType.MULTI_VIDEO;
        }
        mVideoModuleSource = arguments.getString("video_module_source", "index");
        // Only the fields for the chosen page type are read; the others keep their defaults.
        if (mPageType == PageType.MEDIA_PREVIEW) {
            mExternalDataList = arguments.getParcelableArrayList("external_data_video");
        } else if (mPageType == PageType.EXTERNAL_URL) {
            mExternalKey = arguments.getString("external_key_video_id", "");
            mExternalVideoId = arguments.getString("external_value_video_id", "");
            mExternalNextPage = arguments.getString("external_key_next_page", "");
            mExternalRequestUrl = arguments.getString("external_request_url", "");
            mExternalParams = arguments.getParcelableArrayList("external_request_param");
        }
    }

    //外部链接直接定位到具体视频
    public void scrollToExternalVideo(boolean refresh) {
        // Runs only for the first page of an external link. The pager moves to the first item
        // whose id matches mExternalVideoId, and stays where it is if none does.
        if (refresh && mPageType == PageType.EXTERNAL_URL) {
            for (int index = 0; index < mVideoList.size(); index++) {
                if (mExternalVideoId.equals(mVideoList.get(index).video_info.video_id)) {
                    mViewPager.setCurrentItem(index);
                    break;
                }
            }
        }
    }

    @Override
    @NonNull
    public VideoPlayPresenter createPresenter() {
        return new VideoPlayPresenter();
    }

    /**
     * 举报点击处理，reportable不为1时显示待审核提示
     */
    public void onVideoEventClick(int index, String videoId, String[] reportTags, String appId,
                                  String videoDesc, String source, String extra, int reportable) {
        // Without a report option the review tips dialog appears and no event is reported.
        if (reportable != 1) {//如果无Report按钮，则显示待审核Tips
            showReviewTips();
            return;
        }
        if (mEventClickHandle != null) {
            // The app layer decides what to show. The callback lets it open the notice dialog and
            // submit the reason through the presenter for this index.
            mEventClickHandle.onVideoReport(videoId, reportTags, appId, videoDesc, source, extra, new VideoEventCallBack() {
                @Override
                public void onShowReport() {
                    // Built once and reused. Its message names the app by comparing the SDK's app
                    // source with the TRAVEL source.
                    if (mReportDialog == null) {
                        mReportDialog = new AppDialog.Builder(getActivity())
                                .setTitle(R.string.report_dialog_title)
                                .setMessage(Html.fromHtml(getString(R.string.report_dialog_content,
                                        VideoSDK.getInstance().getAppSourceName().equals(VideoSDK.AppSource.TRAVEL.getSource()) ?
                                                getString(R.string.tu_tu_tips) : getString(R.string.zu_zu_che_tips))))
                                .setSureText(R.string.report_dialog_know)
                                .setCancelable(true)
                                .setOnButtonClickListener(new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                })
                                .create(false);
                    }
                    mReportDialog.show();
                }

                @Override
                public void onReportSubmit(String reason, String reportContent) {
                    presenter.sendUnlike(TCVideoPlayFragment.this.getActivity(),
                            reason, reportContent, index);
                }
            });
        }
        // The jump event is reported whether or not a handler is set.
        reportVideoEvent(videoId, "jump", "");
    }

    public void showReviewTips() {
        // Built on first use and reused afterwards.
        if (mReviewDialog == null) {
            mReviewDialog = new AppDialog.Builder(getActivity())
                    .setTitle(R.string.video_review_tips)
                    .setCancelText(R.string.know_tips)
                    .setCancelable(true)
                    .create(true);
        }
        mReviewDialog.show();
    }

    public void setWarnListener() {
        mWarnView.setListener(new VideoWarnView.WarnClickListener() {
            @Override
            public void onWarnClick(int flag) {
                // Choosing play allows mobile data from now on and clears the manual pause; the
                // pause button is hidden first because scheduleResume refuses to run while it is
                // visible. Choosing pause sets mManualPause, so onPlayToggle shows this warning
                // again instead of resuming.
                if (flag == 1) {//播放
                    mWifiOnly = false;
                    mManualPause = false;
                    mPlayWhenCreate = true;
                    setPauseVisibility(false);
                    scheduleResume();
                } else {//暂停
                    mManualPause = true;
                    setPauseVisibility(true);
                    schedulePause();
                }

            }
        });
    }

    @Override
    public void initView(View view) {
        mRootView = view.findViewById(R.id.video_play_root_view);
        mLoadingBar = view.findViewById(R.id.video_loading_bar);
        // mPageType must already be parsed here; if it is still null, the comparison is false and
        // no background line is drawn.
        mLoadingBar.setNeedBackgroundLine(this.mPageType == PageType.MULTI_VIDEO);
        mWarnView = view.findViewById(R.id.video_warn_view);
        setWarnListener();
        mHelpTipsView = view.findViewById(R.id.video_help_view);
        mHelpTipsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelHideHelpTips();
                hideHelpTips();
            }
        });
        mLoadingView = view.findViewById(R.id.video_loading_view);
        mErrorView = view.findViewById(R.id.video_loading_error_view);
        mEmptyView = view.findViewById(R.id.video_loading_empty_view);
        mRefreshLayout = view.findViewById(R.id.video_refresh_view);
        mRefreshLayout.setEnabled(false);//初始状态不可用，数据加载后再开启
        mViewPager = view.findViewById(R.id.video_change_page_view);
        // Two pages are kept on each side, and each page creates and starts its own player in
        // instantiateItem, so up to five players can exist at once.
        mViewPager.setOffscreenPageLimit(2);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // In multi-video mode, pull-to-refresh is allowed only on the first item, and the
                // setting is left alone while a refresh is running.
                if (mPageType == PageType.MULTI_VIDEO && !mRefreshLayout.isRefreshing()) {
                    mRefreshLayout.setEnabled(position == 0);
                }
                mCurrentIndex = position;
                reportVideoEvent(mVideoList.get(position).video_info.video_id,
                        "silde", "");
                // mVodPlayer still points to the page being left here; transformPage switches it
                // to the new page's player afterwards.
                if (mVodPlayer != null) {
                    mVodPlayer.seek(0);//切换页面时旧播放器回到开头并暂停
                    mVodPlayer.pause();
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
        mViewPager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(@NonNull View page, float position) {
                // Position 0 means this page is the one settled in view; the transformer also runs
                // for neighbouring pages with non-zero positions, and those are ignored.
                if (position == 0) {
                    PlayerInfo playerInfo = mPagerAdapter.getPlayerInfoAt(mCurrentIndex);
                    // A mismatch means the current page's player is not yet mVodPlayer, so all
                    // per-page views are rebound. If the player is already bound, only the last
                    // item can trigger loading more.
                    if (mVodPlayer == null || playerInfo == null || mVodPlayer != playerInfo.player) {
                        // 切换到新页面，绑定新页面的控件与播放器

                        mCoverView = page.findViewById(R.id.player_cover_iv);
                        mWarnText = page.findViewById(R.id.player_warn_tv);
                        mHeartButton = page.findViewById(R.id.player_heart_btn);
                        mHeartText = page.findViewById(R.id.player_heart_tv);
                        mShareText = page.findViewById(R.id.player_share_tv);
                        if (mPageType != PageType.MEDIA_PREVIEW) {
                            // Media previews have no like or share counts. For other types, the
                            // heart is unliked and enabled when is_praise is 0, and liked and
                            // disabled otherwise.
                            mHeartText.setText(mVideoList.get(mCurrentIndex).video_info.show_praise_num);
                            mShareText.setText(mVideoList.get(mCurrentIndex).video_info.show_share_num);
                            if (mVideoList.get(mCurrentIndex).video_info.is_praise == 0) {//未心动事件打开
                                if (mHeartButton.isLiked()) {
                                    mHeartButton.setLiked(false);
                                }
                                mHeartButton.setEnabled(true);
                            } else {
                                if (mHeartButton.getEnable()) {
                                    mHeartButton.setEnabled(false);
                                }
                                if (!mHeartButton.isLiked()) {
                                    mHeartButton.setLiked(true);
                                }
                            }
                        }
                        // The first call hides the pause button of the page being left. The second
                        // hides the new page's pause button after mPauseView is rebound.
                        setPauseVisibility(false);
                        mPauseView = page.findViewById(R.id.player_pause_iv);
                        setPauseVisibility(false);

                        mCloudView = page.findViewById(R.id.player_cloud_view);
                        // The loading bar belongs to the fragment, so it is stopped for the old
                        // page before the new player reports its own loading.
                        mLoadingBar.stopLoading();
                        // Stops the old page's carousel before the reference moves, then starts
                        // the new one if it is visible.
                        setBannerVisible(true);
                        mGoodsBanner = page.findViewById(R.id.goods_banner);
                        setBannerVisible(false);

                        // With no player for this index, the views are rebound but mVodPlayer
                        // stays unchanged.
                        if (playerInfo != null) {
                            //没网提示用户没有网络
                            if (!IpUtils.isNetworkConnected(BaseApp.application)) {
                                ToastUtil.showResToastCentered(R.string.net_broken_tips, true);
                                //断网时也手动resume一下
                                playerInfo.player.resume();
                            } else if (mWifiOnly &&
                                    !IpUtils.getNetworkType(BaseApp.application).equals("wifi")) {
                                //非WIFI环境，直接显示对应的状态图
                                mWarnView.show();
                            } else {//适用于WIFI环境 上下滑动时触发播放
                                // A swipe counts as the user's choice to play, so a previous
                                // manual pause is dropped. A flagged player restarts from its URL;
                                // others resume only while the page is shown.
                                mManualPause = false;
                                if (playerInfo.isPaused) {
                                    playerInfo.isPaused = false;
                                    playerInfo.player.startPlay(playerInfo.url);//被标记需重新播放时从头开始播放
                                } else {
                                    if (!mInForeground) {
                                        playerInfo.player.resume();
                                    }
                                }
                            }
                            // The phone listener is pointed at the new player so calls mute the
                            // video on screen.
                            mVodPlayer = playerInfo.player;
                            if (mPhoneStateListener instanceof TXPhoneStateListener) {
                                ((TXPhoneStateListener) mPhoneStateListener).mPlayer =
                                        new WeakReference<>(mVodPlayer);
                            }
                        }
                        // Each newly settled page runs the preload check.
                        checkLoadMore();//预加载数据
                    } else {
                        if (mCurrentIndex == mVideoList.size() - 1) {
                            checkLoadMore();
                        }
                    }
                }
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // When offline, the spinner stops at once and nothing is loaded; when online, the
                // refresh is reported against the first item of the old list.
                if (IpUtils.isNetworkConnected(BaseApp.application)) {
                    loadVideoPage(REFRESH_MODE);
                    if (!mVideoList.isEmpty()) {
                        reportVideoEvent(mVideoList.get(0).video_info.video_id,
                                "refresh", "");
                    }
                } else {
                    mRefreshLayout.setRefreshing(false);
                    ToastUtil.showResToastCentered(R.string.net_broken_tips, true);
                }
            }
        });
        mPagerAdapter = new MyPagerAdapter();
        mViewPager.setAdapter(mPagerAdapter);
        //注册来电监听
        registerPhoneStateListener();
        // Retry shows the loading view and asks for the first page again; when offline it only
        // shows a toast.
        mErrorView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (IpUtils.isNetworkConnected(BaseApp.application)) {
                    mLoadingView.setVisibility(View.VISIBLE);
                    mErrorView.setVisibility(View.GONE);
                    loadVideoPage(REFRESH_MODE);
                } else {
                    ToastUtil.showResToastCentered(R.string.net_broken_tips, true);
                }
            }
        });
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Media previews need no request: the passed data are converted and fed straight into
        // onVideoInfoLoaded with an empty cursor, so no more pages follow.
        if (mPageType == PageType.MEDIA_PREVIEW) {
            List<VideoData> videoDataList = presenter.convertToVideoData(mExternalDataList);
            onVideoInfoLoaded(true, videoDataList, null, "");
        } else {
            if (IpUtils.isNetworkConnected(BaseApp.application)) {
                loadVideoPage(REFRESH_MODE);
            } else {
                showErrorState();
            }
        }
    }

    public void setEventClickHandle(EventClickHandle handle) {
        this.mEventClickHandle = handle;
    }

    public void setParseResponseEvent(ParseResponseEvent event) {
        this.mParseResponseEvent = event;
    }

    /**
     * isNeedClear is passed to stopPlay; onDestroy passes true.
     */
    public void stopPlayer(boolean isNeedClear) {
        if (mVodPlayer != null) {
            mVodPlayer.stopPlay(isNeedClear);
        }
    }

    @Override
    public void onError(String msg) {//未设置回调时按加载失败处理
        if (mParseResponseEvent != null) {
            mParseResponseEvent.onParseResult(msg);
        } else {
            onVideoInfoLoaded(false, new ArrayList<>(), null, "");
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The EventBus listener and both broadcast receivers are registered here and undone in
        // onDestroy.
        EventBus.getDefault().register(mNetworkListener);
        registerReceivers();
        mScreenRotateUtil = new ScreenRotateUtil(BaseApp.application);
        mScreenRotateUtil.setScreenChangeListener(new ScreenRotateUtil.ScreenChangeListener() {
            @Override
            public void onOrientationChanged(int orientation) {
                // Orientation codes map to render rotations: 0 to 0, 1 to 270 and 2 to 90; any
                // other value is ignored.
                switch (orientation) {
                    case 0:
                        rotatePlayer(0);
                        break;
                    case 1:
                        rotatePlayer(270);
                        break;
                    case 2:
                        rotatePlayer(90);
                        break;
                    default:
                        break;
                }
            }
        });
        TCFileUtil.createCacheDir("txvodcache");
        TCFileUtil.createCacheDir("ttVideoTmp");
        TCFileUtil.createCacheDir("ttVideoRecord");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // Arguments are parsed before the base class builds the view, so mPageType is set for the
        // view setup.
        if (getArguments() != null) {
            parseArguments(getArguments());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //防止页面退出时，Runnable未能回收
        BaseApp.handler.removeCallbacks(mPausePlayTask);
        EventBus.getDefault().unregister(mNetworkListener);
        unregisterReceivers();
        if (mCloudView != null) {
            mCloudView.onDestroy();
            mCloudView = null;
        }
        // The current player is stopped before releaseAll, which stops every page's player,
        // including this one, and destroys their views.
        stopPlayer(true);
        mVodPlayer = null;
        if (mPagerAdapter != null) {
            mPagerAdapter.releaseAll();
        }
        if (mPhoneStateListener != null) {
            TelephonyManager tm = (TelephonyManager)
                    BaseApp.application.getSystemService(Context.TELEPHONY_SERVICE);
            // Stops call-state callbacks; the field is then cleared, so a later
            // registerPhoneStateListener would build a new listener.
            tm.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
            mPhoneStateListener = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        cancelHideHelpTips();// 取消隐藏提示
        // Only a page set to play pauses here; mInForeground is set to the hidden state either
        // way.
        if (mPlayWhenCreate) {
            schedulePause();
            setBannerVisible(true);
            mScreenRotateUtil.stop();
        }
        mInForeground = true;
    }

    @Override
    public void onPlayEvent(TXVodPlayer player, int event, Bundle param) {
        // With param1 at least param2, such as 1280 and 720, mode 1 is used; with 720 and 1280,
        // mode 0 is used.
        if (event == 2009) {//根据EVT_PARAM1与EVT_PARAM2切换渲染模式
            if (param.getInt("EVT_PARAM1") >= param.getInt("EVT_PARAM2")) {
                player.setRenderMode(1);
            } else {
                player.setRenderMode(0);
            }
        } else if (event == 2006) {
            resumePlayer();
        } else if (event == 2003) {
            // Any page's player can send this event. That player is marked as playing, but the
            // cover is hidden only for the current player.
            PlayerInfo playerInfo = mPagerAdapter.findPlayerInfo(player);
            if (playerInfo != null) {
                playerInfo.isPlaying = true;
            }
            if (mVodPlayer == player) {
                mCoverView.setVisibility(View.GONE);
            }
        } else if (event == 2013) {
            // Events from off-screen players are only counted. For the current player on a
            // non-Wi-Fi connection with mWifiOnly set, the warning is shown and the report is
            // skipped; otherwise the player resumes only if the page is set to play and is shown.
            if (mVodPlayer == player) {
                if (IpUtils.isNetworkConnected(BaseApp.application) && mWifiOnly
                        && !IpUtils.getNetworkType(BaseApp.application).equals("wifi")) {
                    mWarnView.show();
                    return;
                }
                if (mPlayWhenCreate && !mInForeground) {
                    mVodPlayer.resume();
                }
            }
            VideoSDK.getInstance().reportEvent(4, 18, true);
        } else if (event == 2004) {
            // The cover is hidden by this event only after the same player has sent 2003.
            mLoadingBar.stopLoading();
            PlayerInfo playerInfo = mPagerAdapter.findPlayerInfo(player);
            if (playerInfo != null && playerInfo.isPlaying) {
                mCoverView.setVisibility(View.GONE);
            }
        } else if (event == 2007) {
            // The shared loading bar starts only for the current player.
            PlayerInfo playerInfo = mPagerAdapter.findPlayerInfo(player);
            if (playerInfo != null && playerInfo.player == mVodPlayer) {
                mLoadingBar.startLoading();
            }
        } else if (event == -2301) {//标记为需重新播放
            PlayerInfo playerInfo = mPagerAdapter.findPlayerInfo(player);
            if (playerInfo != null) {
                // Flagged players are started again from their URL by tryResumeCurrentPlayer or
                // transformPage instead of being resumed.
                playerInfo.isPaused = true;
            }
        } else if (event == -2302 || event == -2303 ||
                event == -2304 || event == -2305 ||
                    event == -2306) {
            // All five of these values are reported the same way.
            VideoSDK.getInstance().reportEvent(4, 19, true);
        }
    }

    @Override
    public void onNetStatus(TXVodPlayer txVodPlayer, Bundle bundle) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Mirrors onPause: the tips countdown, resume, banner carousel, shown state and rotation
        // listening start only for a page set to play.
        if (mPlayWhenCreate) {
            scheduleHideHelpTips();
            scheduleResume();
            setBannerVisible(false);
            mInForeground = false;
            mScreenRotateUtil.start();
        }
    }

    /**
     * Tapping the video toggles playback. While stopped, a manual pause brings back the network
     * warning instead of playing; while playing, pausing is allowed only once the current player
     * has started.
     */
    public void onPlayToggle(String videoId) {
        // A visible pause button means playback was stopped.
        boolean isAutoPlayOff = (mPauseView.getVisibility() == View.VISIBLE);
        if (isAutoPlayOff) {
            if (mManualPause) {//手动点击暂停图案的时候将弹出移动网络提示
                mWarnView.show();
            } else {
                setPauseVisibility(false);
                scheduleResume();
            }
        } else {
            if (isCurrentPlayerReady()) {
                setPauseVisibility(true);
                schedulePause();
            }
        }
    }

    /**
     * 视频预览全屏处理
     * @param rotation 渲染旋转角度
     */
    public void rotatePlayer(int rotation) {
        if (mVodPlayer == null) {
            return;
        }
        if (mVodPlayer.getWidth() <= mVodPlayer.getHeight()) {//只处理视频宽度大于高度的情形，即横向视频
            return;
        }
        // A 1920x1080 video at orientation code 1 renders at 270, while a 720x1280 video has
        // already returned above.
        mVodPlayer.setRenderRotation(rotation);
        // The pause button gets the opposite turn: a render rotation of 270 leaves it at 90, and
        // 0 gives 360, the same as none.
        mPauseView.setRotation(360 - rotation);
    }

    public void registerReceivers() {
        mNetReceiver = new NetWorkReceiver();
        getActivity().registerReceiver(mNetReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        mHomeReceiver = new HomeReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        filter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        getActivity().registerReceiver(mHomeReceiver, filter);
    }

    public void unregisterReceivers() {
        // Each receiver is unregistered only if registerReceivers created it.
        if (null != mNetReceiver) {
            getActivity().unregisterReceiver(mNetReceiver);
        }
        if (mHomeReceiver != null) {
            getActivity().unregisterReceiver(mHomeReceiver);
        }
    }

    /**
     * 延迟50ms暂停播放
     */
    public void schedulePause() {
        BaseApp.postToMainThreadDelayed(mPausePlayTask, 50);
    }

    /**
     * 封面暂停按钮或流量提示显示时不恢复，否则取消待执行的暂停并恢复播放
     */
    public void scheduleResume() {
        // While the pause button or the network warning is showing, playback stays stopped.
        // onPlayToggle and the play branch of the warn listener hide the pause button before
        // calling here.
        if ((mPauseView != null && mPauseView.getVisibility() == View.VISIBLE) ||
                (mWarnView != null && mWarnView.isShowing())) {
            return;
        }
        // A pending pause is removed first so it cannot run after this resume.
        BaseApp.handler.removeCallbacks(mPausePlayTask);
        BaseApp.postToMainThread(mResumePlayTask);
    }

    public void reportVideoEvent(@NonNull String videoId, @NonNull String event, String data) {
        // Nothing is recorded without a current player, because the playback time comes from it;
        // the time is cast to int, so 12.7 becomes 12.
        if (mVodPlayer != null) {
            VideoLogInstance.getInstance().recordAndUpload(videoId, (int) mVodPlayer.getCurrentPlaybackTime(), event, data, this.mVideoModuleSource);
        }
    }

    /**
     * Builds one page per item of mVideoList and gives each page its own TXVodPlayer, recorded in
     * mPlayerInfos with its position; the fragment looks players up by position or by instance.
     */
    public class MyPagerAdapter extends PagerAdapter {

        public ArrayList<PlayerInfo> mPlayerInfos = new ArrayList<>();

        @Override
        public int getCount() {
            return mVideoList.size();
        }

        @Override
        public int getItemPosition(@NonNull Object object) {
            // An empty list removes every page.
            if(mVideoList != null && mVideoList.size() == 0){
                return POSITION_NONE;
            }
            // The tag holds the position set in instantiateItem. Pages 0 to 2 are rebuilt on every
            // notifyDataSetChanged, so after a refresh the first pages show the new items; other
            // pages keep their place.
            int tag = (int) ((View)object).getTag();
            //位置0~2的卡片在刷新数据时重新创建
            if (tag == 0 || tag == 1 || tag == 2) {
                return POSITION_NONE;
            }

            return super.getItemPosition(object);
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int position) {
            final VideoData data = mVideoList.get(position);
            View itemView = LayoutInflater.from(container.getContext())
                    .inflate(R.layout.video_play_content, null);
            // The tag is read back by getItemPosition.
            itemView.setId(position);
            itemView.setTag(position);
            ViewBind.bindPlayerView(itemView, position, data, mCartInfo,
                    mPageType == PageType.MEDIA_PREVIEW, TCVideoPlayFragment.this);
            TXCloudVideoView videoView = itemView.findViewById(R.id.player_cloud_view);
            // A new player is created for each page and started at once with the page's URL;
            // createPlayerInfo has turned auto-play off.
            PlayerInfo playerInfo = createPlayerInfo(position);
            playerInfo.view = videoView;
            playerInfo.player.setPlayerView(videoView);
            playerInfo.isPaused = false;
            playerInfo.player.startPlay(playerInfo.url);
            container.addView(itemView);

            return itemView;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Stops and forgets the page's players before its view leaves the container.
            removePlayerAt(position);
            container.removeView((View) object);
        }

        public void removePlayerAt(int position) {
            // Loops until no entry is left for this position, so duplicate entries for one
            // position are all stopped and removed.
            for (PlayerInfo playerInfo = getPlayerInfoAt(position); playerInfo != null;
                 playerInfo = getPlayerInfoAt(position)) {
                playerInfo.player.stopPlay(true);
                mPlayerInfos.remove(playerInfo);
            }
        }

        /**
         * Returns the first entry with this position, or null.
         */
        public PlayerInfo getPlayerInfoAt(int position) {
            for (int i = 0; i < mPlayerInfos.size(); i++) {
                PlayerInfo playerInfo = mPlayerInfos.get(i);
                if (playerInfo.position == position) {
                    return playerInfo;
                }
            }
            return null;
        }

        /**
         * Matches by reference, so only players created by this adapter are found.
         */
        public PlayerInfo findPlayerInfo(TXVodPlayer player) {
            for (int i = 0; i < mPlayerInfos.size(); i++) {
                PlayerInfo playerInfo = mPlayerInfos.get(i);
                if (playerInfo.player == player) {
                    return playerInfo;
                }
            }
            return null;
        }

        /**
         * Each player reports events to the fragment, caches under videoCache on external storage
         * with at most five items, and does not start on its own.
         */
        public PlayerInfo createPlayerInfo(int position) {
            PlayerInfo playerInfo = new PlayerInfo();
            TXVodPlayer playerInstance = new TXVodPlayer(getActivity());
            playerInstance.setRenderRotation(0);
            playerInstance.setRenderMode(0);
            playerInstance.setVodListener(TCVideoPlayFragment.this);
            TXVodPlayConfig config = new TXVodPlayConfig();
            config.setCacheFolderPath(Environment.getExternalStorageDirectory().getPath() + "/videoCache");
            config.setMaxCacheItems(5);
            playerInstance.setConfig(config);
            playerInstance.setAutoPlay(false);
            // The URL is taken from the list now, so the entry keeps it if the list changes later.
            playerInfo.url = mVideoList.get(position).video_info.video_url;
            playerInfo.player = playerInstance;
            playerInfo.position = position;
            mPlayerInfos.add(playerInfo);
            return playerInfo;
        }

        public void releaseAll() {
            // Destroys every page's view and stops every player, then empties the list; called
            // from onDestroy.
            for (PlayerInfo info : mPlayerInfos) {
                if (info.view != null && (info.view instanceof TXCloudVideoView)) {
                    ((TXCloudVideoView) info.view).onDestroy();
                    info.view = null;
                }
                if (info.player != null) {
                    info.player.stopPlay(true);
                }
            }
            mPlayerInfos.clear();
        }
    }
}
