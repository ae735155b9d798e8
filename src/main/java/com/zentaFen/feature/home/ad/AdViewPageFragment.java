/*
 * Shows one ad as a ViewPager2 of its resources that users cannot swipe, and ends it through
 * finish, which notifies the listener. onViewCreated wires the views and builds the adapter. With
 * more than one resource it starts a timer that steps the pages and fills one progress bar per
 * page, and it posts skipTicker, which counts the skip button down each second and finishes the ad
 * at zero. The page callback starts the selected holder and pauses the previous one. Volume
 * toggles and a destroy notice go out to the video holders over EventBus, and playback errors come
 * back the same way.
 */
package com.zentaFen.feature.home.ad;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentaFen.R;
import com.calneno.common.tool.ThreadManager;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 展示广告的Fragment
 */
public class AdViewPageFragment extends Fragment {
    public final AdListener listener;
    public final AdBean adBean;
    public ViewPager2 viewPager;
    public RecyclerView recyclerView;
    public LinearLayout progressGroup;
    public AdViewPageAdapter adapter;
    public boolean autoPlay = true;
    public int currentPosition = -1;
    public double aspectRatio = 1.0d;
    public LinearLayout goLayout;
    public TextView goText;
    public TextView skipButton;
    public ImageView volumeButton;
    public boolean volumeOn;

    public AdViewPageFragment(AdBean adBean, boolean autoPlay, AdListener listener) {
        this.listener = listener;
        this.adBean = adBean;
        this.autoPlay = autoPlay;
    }

    /**
     * Used when the system recreates the fragment. The ad and the listener are lost then, and
     * onCreate removes the fragment; the host shows its ads anew.
     */
    public AdViewPageFragment() {
        this(null, true, null);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (adBean == null) {
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    public List<ProgressBar> progressBars = new ArrayList<>();

    public boolean finished;
    public int pageDuration = 2000;
    public int duration;
    public CountDownTimer countDownTimer;

    /**
     * Stops both clocks, the page timer and the pending skipTicker; a RuntimeException from the
     * handler lookup is swallowed so teardown goes on.
     */
    public final void cancelTimers() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        try {
            if (ThreadManager.getHandler() != null) {
                ThreadManager.getHandler().removeCallbacks(skipTicker);
            }
        } catch (RuntimeException ignored) {

        }
    }

    /**
     * 广告视图播放结束，调用此方法
     * 此方法可能被多次调用，只有第一次调用会生效
     *
     * @param message 附带消息
     */
    public void finish(String message) {
        if (finished) {
            return;
        }
        // The flag is set before the listener runs, so a finish called again from inside the
        // listener returns at once.
        finished = true;
        cancelTimers();
        if (listener != null) {
            listener.onAdFinished(message);
        }
    }

    /**
     * With one resource or none, no timer or bars are made and skipTicker alone ends the ad.
     * Otherwise each page gets duration / count ms, for example 6000 over 3 gives 2000, and the
     * timer ticks every 50 ms.
     */
    public final void startCountdown(int count) {
        if (count <= 1) {
            return;
        }
        pageDuration = duration / count;
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        countDownTimer = new CountDownTimer(duration, 50) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Each bar gets the elapsed time minus its page's start, and ProgressBar clamps
                // the value to 0..max. At 3000 ms with 2000 ms pages, bar 0 gets 3000 and shows
                // full, bar 1 gets 1000 and shows half, and bar 2 gets -1000 and shows empty.
                int current = (int) (duration - millisUntilFinished);
                for (int i = 0; i < progressBars.size(); i++) {
                    int v = current - pageDuration * i;
                    progressBars.get(i).setProgress(v);
                }
                // Page index from elapsed time: 3000 / 2000 gives page 1. The page changes only
                // when the index differs, and the change fires onPageSelected.
                int i = current / pageDuration;
                if (viewPager.getCurrentItem() != i) {
                    viewPager.setCurrentItem(i, true);
                }
            }

            @Override
            public void onFinish() {
                // Fills every bar in case the last tick fell short; the ad itself is ended by
                // skipTicker, not here.
                for (int i = 0; i < progressBars.size(); i++) {
                    progressBars.get(i).setProgress(pageDuration);
                }
            }
        };
        // The bars are created before start, so the first tick finds them all; max equals
        // pageDuration to match the values set in onTick.
        for (int i = 0; i < count; i++) {
            ProgressBar layout = (ProgressBar) inflater.inflate(R.layout.ad_progress, progressGroup, false);
            layout.setMax(pageDuration);
            progressBars.add(layout);
            progressGroup.addView(layout);
        }
        countDownTimer.start();
    }

    public final void onGoClick(View view) {
        // The listener gets the resolved link as the finish message, and the click is reported
        // afterwards.
        finish(adBean.getSsp().getResolvedLink());
        AdManager.getInstance().reportEvent(adBean, "click");
    }

    private void onSkipClick(View view) {
        // Skips and playback errors both end the ad with an empty message.
        finish("");
        AdManager.getInstance().reportEvent(adBean, "skip");
    }

    private void onVolumeClick(View view) {
        // Only flips the local flag and broadcasts it; the holders of this ad change the player
        // volume.
        volumeOn = !volumeOn;
        volumeButton.setImageResource(volumeOn ? R.drawable.ad_volume_on : R.drawable.ad_volume_off);
        EventBus.getDefault().post(new AdVideoVolumeStateChangeEvent(volumeOn, adBean));
    }

    public static AdViewPageFragment newInstance(AdBean adBean, boolean autoPlay, AdListener listener) {
        return new AdViewPageFragment(adBean, autoPlay, listener);
    }

    public AlphaAnimation fadeAnimation;

    /**
     * Keeps the remaining ms in the button's tag. Each run while resumed shows whole seconds,
     * lowers the tag by 1000 and reposts after 1000 ms; while not resumed it retries every 500 ms
     * without counting. With showTime 5 the tag starts at 4000, shows 4, 3, 2 and 1, and at 0 the
     * ad finishes with null.
     */
    public final Runnable skipTicker = new Runnable() {
        @Override
        public void run() {
            skipButton.setVisibility(View.VISIBLE);
            if (!isResumed()) {
                ThreadManager.getHandler().postDelayed(skipTicker, 500);
                return;
            }
            // Without a tag the runnable returns without reposting.
            if (skipButton.getTag() != null) {
                int time = (int) skipButton.getTag();
                if (time > 0) {
                    fadeInSkipButton();
                    skipButton.setText(getString(R.string.skip_time_format, String.valueOf(time / 1000)));
                    skipButton.setTag(time - 1000);
                    ThreadManager.getHandler().postDelayed(skipTicker, 1000);
                } else {
                    skipButton.setText(getString(R.string.common_skip));
                    finish(null);
                }
            }
        }
    };

    public final void fadeInSkipButton() {
        // Runs only once because the field stays set; setFillAfter keeps the button fully opaque
        // afterwards.
        if (fadeAnimation == null) {
            fadeAnimation = new AlphaAnimation(0f, 1f);
            fadeAnimation.setFillAfter(true);
            fadeAnimation.setDuration(200);
            fadeAnimation.start();
            skipButton.startAnimation(fadeAnimation);
        }
    }

    public final void cancelFade() {
        if (fadeAnimation != null) {
            fadeAnimation.cancel();
            skipButton.clearAnimation();
        }
    }

    /**
     * 此接口用来监听广告视图中相应事件
     */
    public interface AdListener {
        void onAdFinished(String message);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_ad_view_page, container, false);
        // A clickable root consumes touches so they do not reach views beneath the ad.
        view.setClickable(true);
        return view;
    }

    @Override
    public void onDestroyView() {
        // Teardown counts as the end of the ad: finish(null) notifies the listener if nothing has
        // yet. The destroy event then stops this ad's video holders, and the fragment leaves
        // EventBus.
        cancelTimers();
        finish(null);
        cancelFade();
        super.onDestroyView();
        EventBus.getDefault().post(new AdViewDestroyEvent(adBean));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayErrorEvent(AdPlayErrorEvent event) {
        // Matches by reference, so only errors from this ad's holders end it.
        if (event.getAd() == adBean) {
            finish("");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventBus.getDefault().register(this);
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics();
        // Screen width over height is the ratio the holders use to choose a resource size; 1080 by
        // 2340 gives about 0.46.
        aspectRatio = (double) metrics.widthPixels / metrics.heightPixels;
        viewPager = view.findViewById(R.id.viewPage);
        goLayout = view.findViewById(R.id.ll_ad_go);
        goText = view.findViewById(R.id.tv_ad_go);
        skipButton = view.findViewById(R.id.tv_ad_pass);
        volumeButton = view.findViewById(R.id.bt_ad_volume);
        progressGroup = view.findViewById(R.id.ad_splash_progress_bar_group);

        goText.setText(adBean.getSsp().getLeadText());
        volumeOn = SPUtils.getBoolean("video_volume_state_key", false);
        volumeButton.setImageResource(volumeOn ? R.drawable.ad_volume_on : R.drawable.ad_volume_off);
        volumeButton.setOnClickListener(this::onVolumeClick);
        skipButton.setOnClickListener(this::onSkipClick);
        goLayout.setOnClickListener(this::onGoClick);

        // Swiping is off, so only the timer changes pages.
        viewPager.setUserInputEnabled(false);
        adapter = new AdViewPageAdapter(aspectRatio, autoPlay, adBean);
        // ViewPager2's first child is its internal RecyclerView, which is used to find holders by
        // position.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // cur keeps the previous position; -1 on the first selection means there is no
                // page to close.
                int cur = currentPosition;
                currentPosition = position;
                // 显示当前
                RecyclerView.ViewHolder currentHolder = recyclerView.findViewHolderForAdapterPosition(currentPosition);
                // The selected holder starts through onHide, and the volume button shows only for
                // video pages.
                if (currentHolder instanceof AdBaseViewHolder) {
                    ((AdBaseViewHolder) currentHolder).onHide();
                    volumeButton.setVisibility(currentHolder instanceof AdVideoViewHolder ? View.VISIBLE : View.GONE);
                }
                if (cur >= 0) {
                    RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(cur);
                    if (holder instanceof AdBaseViewHolder) {
                        ((AdBaseViewHolder) holder).onClose();
                    }
                }
            }
        });
        // showTime is whole seconds given as text; parseInt throws on text that is not a number.
        duration = Integer.parseInt(adBean.getSsp().getShowTime()) * 1000;
        // A null resource list counts as zero and skips the timer.
        startCountdown(adBean.getResources() == null ? 0 : adBean.getResources().size());
        // The tag starts one second below duration because the first tick is already posted one
        // second out.
        skipButton.setTag(duration - 1000);
        ThreadManager.getHandler().postDelayed(skipTicker, 1000);
        AdManager.getInstance().reportEvent(adBean, "view");
    }
}
