/*
 * Base for feed-style list fragments: it sets up a vertical RecyclerView with a
 * TalentSupportAdapter, auto-plays one inline video through the shared VideoAutoPlayHelper, and
 * slides a floating publisher button aside while the list is dragged. Subclasses must assign
 * recyclerView and refreshLayout before onActivityCreated runs, and must implement reloadData,
 * which the network-error page calls on retry. Playback is checked again when scrolling stops,
 * when the visibility hint changes, and when a network-available event arrives. The helper is
 * released when its item scrolls off screen, when Wi-Fi is off, or when no item qualifies.
 * ViewStubs inflated on demand supply loading and error views, which swap visibility with
 * refreshLayout.
 */
package com.zentaFen.feature.circle;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewStub;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.feature.circle.bean.CircleBean;
import com.zentaFen.feature.circle.holder.CircleHolder;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.model.NetworkEvent;
import com.zentaFen.network.NetErrorPage;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.recyclerview.TalentSupportAdapter;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 一个通用的实现类
 */
public abstract class BaseDrivingHomeFragment extends BaseAppFragment {

    public RecyclerView recyclerView;
    public SmartRefreshLayout refreshLayout;

    public LinearLayoutManager layoutManager;
    public TalentSupportAdapter adapter;

    public View loadingView;
    public NetErrorPage netErrorPage;

    public View publisherView;
    public ObjectAnimator publisherAnimator;

    // 控制视频播放
    public VideoAutoPlayHelper videoAutoPlayHelper;

    public BaseDrivingHomeFragment() {
    }

    @Override
    public boolean isPageVisible() {
        // Both the pager's visibility hint and the base page visibility must hold, so a pager page
        // that is not current never starts playback.
        return getUserVisibleHint() && super.isPageVisible();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Rechecks playback on every hint change; playVisibleVideo returns early while
        // layoutManager is still null or the page is not visible.
        playVisibleVideo();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The guard keeps a second onActivityCreated from registering twice, because EventBus
        // throws on a duplicate registration.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }

        // Found on the host activity and may be absent; the null checks in the scroll listener
        // then skip the slide.
        publisherView = activity.findViewById(R.id.publisherIv);
        if (publisherView != null) {
            // Moves the button 53dp to the right in 200 ms; reverse() animates it back to 0.
            publisherAnimator = ObjectAnimator.ofFloat(publisherView, "translationX", 0, SizeUtils.dp2px(53f));
            publisherAnimator.setDuration(200);
        }

        // 初始化视频播放帮助类
        videoAutoPlayHelper = VideoAutoPlayHelper.getInstance();

        //禁止RecyclerView默认获取焦点
        recyclerView.setFocusableInTouchMode(false);

        // With no item animator, item updates show without animated transitions.
        recyclerView.setItemAnimator(null);

        layoutManager = new LinearLayoutManager(activity);
        //设置布局方向
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        //设置布局管理
        recyclerView.setLayoutManager(layoutManager);

        // 核心adapter
        adapter = new TalentSupportAdapter();
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                switch (newState) {
                    // 停滚，自动播放可见视频
                    case RecyclerView.SCROLL_STATE_IDLE:
                        playVisibleVideo();
                        // On idle, the button slides back only if it is visible, not already
                        // animating and shifted (translationX > 0). The DRAGGING branch mirrors
                        // this and starts only from translationX 0, so one drag followed by idle
                        // moves the button out and back once.
                        if (getPublisherAnimator(BaseDrivingHomeFragment.this) != null
                                && !getPublisherAnimator(BaseDrivingHomeFragment.this).isRunning()
                                && getPublisherView(BaseDrivingHomeFragment.this) != null
                                && getPublisherView(BaseDrivingHomeFragment.this).getVisibility() == View.VISIBLE
                                && getPublisherView(BaseDrivingHomeFragment.this).getTranslationX() > 0) {
                            getPublisherAnimator(BaseDrivingHomeFragment.this).reverse();
                        }
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING: {
                        if (getPublisherAnimator(BaseDrivingHomeFragment.this) != null
                                && !getPublisherAnimator(BaseDrivingHomeFragment.this).isRunning()
                                && getPublisherView(BaseDrivingHomeFragment.this) != null
                                && getPublisherView(BaseDrivingHomeFragment.this).getVisibility() == View.VISIBLE
                                && getPublisherView(BaseDrivingHomeFragment.this).getTranslationX() == 0) {
                            getPublisherAnimator(BaseDrivingHomeFragment.this).start();
                        }
                    }
                    break;
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Runs on every scroll step, so the playing item is released as soon as it leaves
                // the visible range.
                super.onScrolled(recyclerView, dx, dy);

                // 释放不可见视频
                releaseOffscreenVideo();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Called by the network-error page through onNetErrorRetry.
     */
    public abstract void reloadData();

    public final void onNetErrorRetry(View view) {
        reloadData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 网络变化回调
     *
     * @param event event
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onNetworkChanged(NetworkEvent event) {
        // Only a network that has become available triggers a check; a lost network does nothing
        // here.
        if (event.isAvailable()) {
            playVisibleVideo();
        }
    }

    /**
     * 播放可见item视频
     */
    public void playVisibleVideo() {
        // Empty lists, a layout manager that is not yet created, and hidden pages leave the
        // current playback as it is.
        if (layoutManager == null || layoutManager.getChildCount() <= 0 || !isPageVisible()) {
            return;
        }
        try {
            int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            int endVisibleItem = layoutManager.findLastVisibleItemPosition();
            String currentVideoUrl = "";
            int currentPosition = -1;
            boolean findCompletePosition = false;

            // 网络条件不满足时停止播放
            if (!NetworkUtils.isWifiConnected()) {
                videoAutoPlayHelper.release(true);
                return;
            }

            // Walks up from the bottom. Each video item that is at least half visible becomes the
            // candidate until a fully visible one has been taken, after which the candidate is
            // frozen. Example: with 6 half visible and 5 and 4 fully visible, the candidate
            // becomes 6, then 5 (frozen), so 5 plays. With only 6 and 3 half visible, 3 plays.
            for (int i = endVisibleItem; i >= firstVisibleItem; i--) {
                Object object = adapter.getItem(i);
                if (object instanceof CircleBean) {
                    CircleBean circleBean = (CircleBean) object;
                    if (!circleBean.hasVideo()) {
                        continue;
                    }

                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
                    if (holder instanceof CircleHolder) {
                        CircleHolder circleHolder = ((CircleHolder) holder);

                        // 视频初始化
                        circleHolder.refreshNoWifi();

                        // 当前视频能够播放
                        if (circleHolder.isGridHalfVisible()) {
                            if (!findCompletePosition) {
                                currentVideoUrl = circleBean.video.video_url;
                                currentPosition = i;
                            }
                            if (circleHolder.isGridFullyVisible() && !findCompletePosition) {
                                findCompletePosition = true;
                            }
                        }
                    }
                }
            }

            if (currentPosition >= 0) {
                CircleHolder holder = (CircleHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                if (holder != null) {
                    // If the helper already plays this position inside this holder's videoLayout,
                    // playback is only shown again instead of restarted.
                    if (videoAutoPlayHelper.getPosition() == currentPosition
                            && holder.videoLayout == videoAutoPlayHelper.getVideoParent()) {
                        videoAutoPlayHelper.updateVisibility(true);
                        return;
                    }
                    startVideoInHolder(holder, currentPosition, currentVideoUrl);
                    return;
                }
            }

            // No qualifying item, or its holder is gone, so nothing should keep playing.
            videoAutoPlayHelper.release(true);

        } catch (Exception e) {
            // Any exception during the scan releases playback instead of propagating.
            videoAutoPlayHelper.release(true);
        }
    }

    /**
     * 释放屏幕外的视频
     */
    public void releaseOffscreenVideo() {
        if (layoutManager == null || layoutManager.getChildCount() <= 0) {
            return;
        }
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        int endVisibleItem = layoutManager.findLastVisibleItemPosition();
        int currentPosition = videoAutoPlayHelper.getPosition();
        // Releases once the playing position falls outside the first-to-last visible range.
        if (currentPosition < firstVisibleItem || currentPosition > endVisibleItem) {
            videoAutoPlayHelper.release(true);
        }
    }

    /**
     * 开始播放holder视频
     *
     * @param holder   CircleHolder
     * @param position 播放的位置
     */
    public void startVideoInHolder(CircleHolder holder, int position, String videoUrl) {
        // Order matters: the position is stored first so that later checks recognise it, then the
        // player is set up, attached to the holder's view and finally started.
        videoAutoPlayHelper.setPosition(position);
        videoAutoPlayHelper.setupPlayer(getActivity(), true, true);
        holder.addVideoView(videoAutoPlayHelper.getVideoView());
        videoAutoPlayHelper.startPlay(videoUrl);
    }

    /**
     * 显示刷新成功后的半透明文字view
     *
     * @param title title
     */
    public void showRefreshToast(String title) {
        // An empty title shows nothing.
        if (TextUtils.isEmpty(title)) {
            return;
        }
        TextView refreshToast = (TextView) activity.findViewById(R.id.refreshToastTv);
        if (refreshToast != null) {
            refreshToast.setText(title);
            refreshToast.setVisibility(View.VISIBLE);
            // Fades in over 250 ms. After 2000 ms the reverse fades it out, and the reverse end
            // hides the view.
            ObjectAnimator show = ObjectAnimator.ofFloat(refreshToast, "alpha", 0f, 1f);
            show.setDuration(250);
            show.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation, boolean isReverse) {
                    if (isReverse) {
                        refreshToast.setVisibility(View.GONE);
                    }
                }
            });
            show.start();
            refreshToast.postDelayed(() -> show.reverse(), 2000);
        }
    }

    public void scrollToTop() {
        if (recyclerView != null && recyclerView.getVisibility() == View.VISIBLE) {
            recyclerView.scrollToPosition(0);
        }
    }

    /**
     * Static accessors read by the scroll listener.
     */
    public static ObjectAnimator getPublisherAnimator(BaseDrivingHomeFragment fragment) {
        return fragment.publisherAnimator;
    }

    public static View getPublisherView(BaseDrivingHomeFragment fragment) {
        return fragment.publisherView;
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData shareData) {

    }

    /**
     * The error page stays uninflated until the first error, so a hide request before that returns
     * without touching refreshLayout. Once inflated, the error page and the list are never both
     * visible.
     */
    public void setNetErrorVisible(boolean netError) {
        if (netErrorPage == null) {
            if (netError) {
                netErrorPage = (NetErrorPage) ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
                netErrorPage.setOnErrorPageListener(this::onNetErrorRetry);
            } else {
                return;
            }
        }
        netErrorPage.setVisibility(netError ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(netError ? View.GONE : View.VISIBLE);
    }

    /**
     * Same lazy pattern as setNetErrorVisible: the loading view and refreshLayout are shown one at
     * a time.
     */
    public void setLoadingVisible(boolean loading) {
        if (loadingView == null) {
            if (loading) {
                loadingView = ((ViewStub) findViewById(R.id.loadingLayout)).inflate();
            } else {
                return;
            }
        }
        loadingView.setVisibility(loading ? View.VISIBLE : View.GONE);
        refreshLayout.setVisibility(loading ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onPause() {
        super.onPause();
        // The helper is assigned in onActivityCreated, so the guard covers lifecycle calls that
        // come before it.
        if(videoAutoPlayHelper != null){
            videoAutoPlayHelper.updateVisibility(false);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if(videoAutoPlayHelper != null){
            videoAutoPlayHelper.updateVisibility(true);
        }
    }
}
