/*
 * Shows one AdBean full screen as a ViewPager2 of its resources, with swiping turned off, and
 * closes itself once: on the close button, on an AdCloseEvent for this ad, or on an
 * AdPlayErrorEvent from its pages, whichever comes first. The fragment registers on the default
 * EventBus in onViewCreated. In onDestroyView it posts AdViewDestroyEvent so video pages stop,
 * then unregisters. A close runs beginClose, then a removal transaction whose commit callback
 * calls finish. finish reports the first non-null recorded reason to the OnFinishedListener at
 * most once. On a page change, the new holder gets onHide and the previous holder gets onClose.
 */
package com.zentaFen.feature.home.ad;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.zentaFen.R;
import com.calneno.common.util.ScreenUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AdHomeFragment extends Fragment {

    private final AdBean ad;
    /**
     * Width divided by height, set in onViewCreated and given to every holder. For example, a
     * 1080×2400 screen gives 0.45.
     */
    private double screenRatio = 1.0;

    /**
     * Starts at -1, so the first page selection has no real previous page to close.
     */
    private int currentPosition = -1;

    private RecyclerView recyclerView;
    private RecyclerView.ViewHolder currentHolder;

    /**
     * Passed to every holder as its clickable argument. When it is true, the holders load local ad
     * files instead of the resource src.
     */
    private boolean autoPlay;

    private ViewPager2 viewPager;
    private AdHomeViewPageAdapter adapter;
    private ImageView closeButton;
    private OnFinishedListener finishedListener;
    /**
     * finishReason keeps the first non-null reason. closeRequested lets only one removal
     * transaction run. finished lets the listener be called only once.
     */
    private FinishReason finishReason;
    private boolean closeRequested;
    private boolean finished;

    public enum FinishReason {
        CLOSED,
        NAVIGATED,
        ERROR;

        public static FinishReason[] allReasons() {
            return new FinishReason[] {
                    CLOSED,
                    NAVIGATED,
                    ERROR,
            };
        }
    }

    public static AdHomeFragment newInstance(AdBean ad, boolean autoPlay) {
        AdHomeFragment fragment = new AdHomeFragment(ad, autoPlay);
        return fragment;
    }

    /**
     * Records the reason even when a close is already under way, so the earliest reason wins.
     * Returns true only on the first call, and callers go on to remove the fragment only then.
     */
    public boolean beginClose(FinishReason reason) {
        recordReason(reason);
        if (closeRequested) {
            return false;
        }
        closeRequested = true;
        return true;
    }

    public AdHomeFragment(AdBean ad, boolean autoPlay) {
        this.ad = ad;
        this.autoPlay = autoPlay;
    }

    /**
     * Used when the system recreates the fragment. The ad and the listener are lost then, and
     * onCreate removes the fragment; the host shows its ads anew.
     */
    public AdHomeFragment() {
        this(null, false);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ad == null) {
            // commitAllowingStateLoss lets the removal go through even after the state has been
            // saved, which is the case during recreation.
            getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_ad_home_vp, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Paired with unregister in onDestroyView, so events reach the fragment only while its
        // view exists.
        EventBus.getDefault().register(this);
        //获取屏幕比例
        DisplayMetrics metrics = ScreenUtils.getDisplayMetrics();
        screenRatio = (double) metrics.widthPixels / metrics.heightPixels;
        viewPager = view.findViewById(R.id.adHomeViewPage);
        closeButton = view.findViewById(R.id.adHomeClose);
        closeButton.setOnClickListener(this::onCloseClicked);
        // Pages change only from code, never from a user swipe.
        viewPager.setUserInputEnabled(false);
        adapter = new AdHomeViewPageAdapter(screenRatio, autoPlay, ad);
        // Child 0 of a ViewPager2 is its internal RecyclerView. It is kept so holders can be
        // looked up by adapter position.
        recyclerView = (RecyclerView) viewPager.getChildAt(0);
        viewPager.setAdapter(adapter);
        viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                int oldPosition = currentPosition;
                currentPosition = position;
                // If the page is not laid out yet, the lookup gives null, the instanceof check
                // fails and no holder call is made.
                currentHolder = recyclerView.findViewHolderForAdapterPosition(position);
                // The newly selected holder gets onHide; for a video page, this sets the path and
                // starts preparing playback. The old holder gets onClose, which pauses a video.
                if (currentHolder instanceof AdBaseViewHolder) {
                    ((AdBaseViewHolder)currentHolder).onHide();
                }
                RecyclerView.ViewHolder oldHolder = recyclerView.findViewHolderForAdapterPosition(oldPosition);
                if (oldHolder instanceof AdBaseViewHolder) {
                    ((AdBaseViewHolder)oldHolder).onClose();
                }
            }
        });
        // Reported once each time the view is created.
        AdManager.getInstance().reportEvent(ad, "view");
    }

    private void onCloseClicked(View v) {
        AdManager.getInstance().reportEvent(ad, "close");
        closeWithReason(FinishReason.CLOSED);
    }

    /**
     * Repeated calls only record their reason and return. Example: an ERROR arrives and then the
     * button is tapped; ERROR is kept, the tap's CLOSED is ignored, and the listener gets ERROR.
     * With no activity, finish runs at once; otherwise it runs after the removal commits.
     */
    public final void closeWithReason(FinishReason reason) {
        if (!beginClose(reason)) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity == null) {
            finish(finishReason);
            return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .remove(this)
                .runOnCommit(this::finishWithCurrentReason)
                .commitAllowingStateLoss();
    }

    /**
     * Reads the field when the commit runs, so it uses whatever reason was recorded first.
     */
    private void finishWithCurrentReason() {
        finish(finishReason);
    }

    public void recordReason(FinishReason reason) {
        if (finishReason == null && reason != null) {
            finishReason = reason;
        }
    }

    /**
     * Only the first call does anything. If both the stored reason and the argument are null, the
     * listener receives null. finished is set even when no listener exists yet, so a listener set
     * later is never called.
     */
    public void finish(FinishReason reason) {
        recordReason(reason);
        if (finished) {
            return;
        }
        finished = true;
        if (finishReason != null) {
            reason = finishReason;
        }
        if (finishedListener != null) {
            finishedListener.onFinished(reason);
        }
    }

    /**
     * 已记录关闭原因时触发完成回调，例如在 onDestroyView 中。
     */
    public void finishIfReasonKnown() {
        // Returns without setting finished, so a later close can still finish with its own reason.
        if (finishReason == null) {
            return;
        }
        finish(finishReason);
    }

    public void setOnFinishedListener(OnFinishedListener finishedListener) {
        this.finishedListener = finishedListener;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        finishIfReasonKnown();
        // Video holders of the same ad receive this and run onShow, which stops playback and
        // unregisters them.
        EventBus.getDefault().post(new AdViewDestroyEvent(ad));
        EventBus.getDefault().unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onReceiveAdCloseEvent(AdCloseEvent event) {
        if (!isForThisAd(event)) {
            return;
        }
        // Acts only once onViewCreated has set the pager.
        if (viewPager != null) {
            closeWithReason(event.getReason());
        }
    }

    /**
     * Holders post this when their content is ready: the image holder on load, the video holder
     * once prepared.
     */
    @Subscribe(threadMode = ThreadMode.MAIN) public void onReceiveAdCloseButtonEvent(AdCloseButtonEvent event) {
        if (!isForThisAdButton(event)) {
            return;
        }
        if (closeButton != null) {
            closeButton.setVisibility(event.isVisible() ? View.VISIBLE : View.GONE);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPlayErrorEvent(AdPlayErrorEvent event) {
        // Compares by identity, so an equal but separate AdBean instance does not match.
        if (event.getAd() == this.ad) {
            closeWithReason(FinishReason.ERROR);
        }
    }

    public boolean isForThisAd(AdCloseEvent event) {
        // A null event counts as not for this ad.
        return event != null && event.isForAd(ad);
    }

    public boolean isForThisAdButton(AdCloseButtonEvent event) {
        return event != null && event.isForAd(ad);
    }

    public interface OnFinishedListener {
        void onFinished(FinishReason reason);
    }
}
