/*
 * Hosts the personal-center tab. After the activity is created it finds its views, registers on
 * EventBus, observes the coupon entrance from its view model, and then builds a logged-in or
 * logged-out content layout inside the root FrameLayout. refreshLayout is the shared decision
 * point for tab visibility changes, page resume and login/logout string events: it keeps the
 * current layout while it still matches the login state and otherwise rebuilds it through
 * setupLayout. The logged-in layout reports list scrolling through a shared listener that slides
 * the coupon badge aside. On the second logged-in showing of the tab, a rate-the-app dialog may be
 * offered.
 */
package com.zentaFen.feature.mine;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProviders;

import com.bumptech.glide.request.RequestOptions;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.home.HomeActivity;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.feature.home.coupon.CouponBean;
import com.zentaFen.feature.mine.cache.MineCacheManager;
import com.zentaFen.feature.mine.dialog.CommentDialog;
import com.zentaFen.feature.mine.model.MineLoginViewModelNew;
import com.zentaFen.feature.mine.model.MineModel;
import com.zentaFen.feature.mine.model.WechatLoginViewModel;
import com.zentaFen.feature.update.UpdateManager;
import com.zentaFen.model.TabbarEvent;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 个人中心页
 */
@PageAnalytics
public class MineFragment extends SubHomeNativeFragment implements SubScreenAutoTracker {

    /**
     * Bundle key under which newInstance stores the title; onCreate reads it back because fragment
     * arguments are restored when the fragment is re-created.
     */
    public static final String titleArgKey = "mine_title";

    public static final String pageName = "app我的页面";
    public static final String userPageId = "mine_user_page";
    public static final String loginPageId = "mine_login_page";

    public static final String mineSchemeUrl = "zentafen://native.to/main/index/mine";

    /**
     * Callback handed to the logged-in layout; the value is only tested against zero, where zero
     * brings the coupon badge back and any other value slides it away.
     */
    public interface ListScrollListener {
        void onScroll(int dy);
    }

    public String title; // 标题
    public FrameLayout container; // 外层容器
    public IMineLayout layout; // 当前内容布局

    /**
     * Host activity, captured in onActivityCreated and null before then. resetLoginViewModel
     * guards against that null, and the coupon observer uses it as lifecycle owner.
     */
    public FragmentActivity activity3;

    /**
     * Assigned only while null, so every later layout of this fragment reuses the listener created
     * the first time setupLayout ran.
     */
    public ListScrollListener scrollListener; // 内容列表滑动监听器

    public RelativeLayout couponLayout;
    public ImageView couponImage;
    public ImageView couponCloseImage;

    /**
     * Counts how often the tab became visible while logged in. checkCommentDialog acts only when
     * it equals 2, and it is reset to 1 when an update prompt takes that turn, so the next showing
     * reaches 2 again.
     */
    public int showCount;
    public MineModel model;

    /**
     * Must run after activity3 is set, because the coupon LiveData is observed with the activity
     * as owner; the model is also added as an observer of this fragment's lifecycle.
     */
    private void initViewModel() {
        model = ViewModelProviders.of(this).get(MineModel.class);
        getLifecycle().addObserver(model);
        // 优惠券
        model.activityEntrance.observe(activity3, this::updateCoupon);
    }

    public MineFragment() {
    }

    /**
     * Sets the title both in the arguments and directly in the field, so getPageTitle has a value
     * even before onCreate runs.
     */
    public static MineFragment newInstance(final String title) {
        MineFragment fragment = new MineFragment();
        Bundle args = new Bundle();
        args.putString(titleArgKey, title);
        fragment.setArguments(args);
        fragment.title = title;
        return fragment;
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_mine;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return title;
    }

    /**
     * The page URL comes from the tab registered under the "account" category and the title from
     * getPageTitle, which must therefore be non-null here.
     */
    @Override
    public JSONObject getTrackProperties() {
        String category = "account";
        String url = TabsPresenter.getTabUrl(category);
        return SATracker.page()
                .objModule("zzc_rental")
                .url(url)
                .title(getPageTitle(getActivity()).toString())
                .build();
    }

    /**
     * The badge is shown only when both an icon URL and a target page URL are present; a click
     * opens that page URL.
     */
    public final void updateCoupon(CouponBean.ActivityEntrance model) {
        if (model == null || TextUtils.isEmpty(model.iconUrl) || TextUtils.isEmpty(model.pageUrl)) {
            // 无数据或者无图片隐藏
            couponImage.setVisibility(View.GONE);
            return;
        }

        couponLayout.setVisibility(View.VISIBLE);

        // 优惠券展示和点击事件
        int width = SizeUtils.dp2px(60.0F);
        // The override is in pixels, e.g. 60dp is 180px at density 3, so the icon decodes at badge
        // size and without a fade animation.
        RequestOptions option = RequestOptions.overrideOf(width).dontAnimate();
        ImageLoader.buildRequestWithOptions(getActivity(), model.iconUrl, option).into(couponImage);
        couponImage.setOnClickListener(v -> onCouponClick(model, v));
    }

    public final void onCouponClick(CouponBean.ActivityEntrance model, View v) {
        AppUrlUtils.openUrl(getActivity(), model.pageUrl, false);
    }

    /**
     * Visible only when the inherited hiddenChanged flag is set and the base visibility check also
     * passes.
     */
    @Override
    public boolean isPageVisible() {
        return hiddenChanged && super.isPageVisible();
    }

    /**
     * Order matters: activity3 must be assigned before initViewModel observes with it, and the
     * coupon views must be found before the observer can call updateCoupon.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Paired with unregister in onDestroy, so onMainEvent receives login and logout strings
        // for the fragment's lifetime.
        EventBus.getDefault().register(this);

        activity3 = getActivity();

        // Layout fields
        container = (FrameLayout) findViewById(R.id.root);
        // Taken from the activity scope, so one instance is shared across the activity and bound
        // to its lifecycle rather than to this fragment's.
        WechatLoginViewModel wechatLoginViewModel = ViewModelProviders.of(activity3).get(WechatLoginViewModel.class);
        activity3.getLifecycle().addObserver(wechatLoginViewModel);

        // 优惠券
        couponLayout = (RelativeLayout) findViewById(R.id.rl_coupon);
        couponImage = (ImageView) findViewById(R.id.iv_coupon);
        couponCloseImage = (ImageView) findViewById(R.id.coupon_close);
        initViewModel();
    }

    @Override
    public void onClick(View view) {
        view.getId();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Restores the title after re-creation, when the direct field assignment made in
        // newInstance has been lost.
        Bundle args = getArguments();
        if (args != null) {
            title = args.getString(titleArgKey);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        // Lets the current layout drop its own event registrations before the reference is
        // cleared.
        releaseLayout();
    }

    /**
     * On becoming visible, the layout is refreshed first so that the type checks below see the
     * layout matching the current login state. The show counter grows only for logged-in visits.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            refreshLayout();
            if (isLogined()) {
                showCount++;
            }
        }

        // The logged-in layout may offer the comment dialog, while the logged-out layout is only
        // told its panel visibility.
        if (layout instanceof MineLoginLayoutNew) {
            checkCommentDialog(hidden);
        } else if (layout instanceof MineLogoutLayoutNew) {
            ((MineLogoutLayoutNew) layout).onPanelVisibilityChanged(!hidden);
        }
    }

    @Override
    public void onPageResume(boolean isTarget) {
        super.onPageResume(isTarget);

        // refresh page contents
        if (isTarget) {
            refreshLayout();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Runs on the main thread. "logout" first clears the disk cache asynchronously and resets the
     * shared login view model; both "login" and "logout" then rebuild the layout, and any other
     * string is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        if (TextUtils.equals("logout", event)) {
            MineCacheManager.getInstance().clearDiskCacheAsync(activity3);
            resetLoginViewModel();
        }
        if (TextUtils.equals("login", event) || TextUtils.equals("logout", event)) {
            refreshLayout();
        }
    }

    public void onTabbarEvent(TabbarEvent event) {
        if (layout == null) {
            return;
        }

        if (event == null) {
            return;
        }

        final String reloadId = event.getReloadId();
        // Reloads only for the "account" tab, and not when the event's source is 1.
        if (!TextUtils.isEmpty(reloadId) && event.getFrom() != 1 && TextUtils.equals(reloadId, "account")) {
            layout.onResume();
        }
    }

    public final void resetLoginViewModel() {
        if (activity3 != null) {
            MineLoginViewModelNew viewModel = ViewModelProviders.of(activity3).get(MineLoginViewModelNew.class);
            viewModel.reset();
        }
    }

    /**
     * Unregisters events before dropping the reference so a replaced layout stops receiving them;
     * a second call does nothing.
     */
    public final void releaseLayout() {
        if (layout == null) {
            return;
        }

        layout.unregisterEvents();
        layout = null;
    }

    /**
     * A cached update prompt gets a chance first. Then, e.g., a logged-in user still on the
     * logged-out layout gets a new MineLoginLayoutNew, while a matching layout is only told it is
     * visible.
     */
    public final void refreshLayout() {
        if (activity3 instanceof HomeActivity) {
            UpdateManager updateManager = ((HomeActivity) activity3).updateManager;
            if (null != updateManager) {
                updateManager.tryShowCachedUpdate();
            }
        }

        if (container == null) {
            return;
        }

        if (layout == null) {
            // First build: create whichever layout matches the login state, passing false for
            // visibility.
            setupLayout(false);
            return;
        }

        if (isLogined()) {
            if (layout instanceof MineLoginLayoutNew) {
                layout.onVisibilityChanged(true);
            } else {
                setupLayout(false);
            }
        } else {
            if (layout instanceof MineLoginLayoutNew) {
                setupLayout(false);
            } else {
                layout.onVisibilityChanged(true);
            }
        }
    }

    /**
     * Unless the container is missing, this discards the current layout, creates the one matching
     * the login state, swaps its view into the container and passes isPageVisible on to it.
     */
    public final void setupLayout(boolean isPageVisible) {
        if (container == null) {
            return;
        }

        if (scrollListener == null) {
            scrollListener = position -> animateCoupon(position);
        }

        releaseLayout();

        // Only the logged-in layout receives the scroll listener, so only its list moves the
        // coupon badge.
        if (isLogined()) {
            layout = new MineLoginLayoutNew(this, scrollListener);
        } else {
            layout = new MineLogoutLayoutNew(this);
        }

        container.removeAllViews();
        View v = layout.getLayout();
        container.addView(v);
        layout.onVisibilityChanged(isPageVisible);
    }

    /**
     * Slides the badge over 200 ms, leaving 20dp on screen: with a screen 1080px wide, left edge
     * at 900px and 20dp = 60px, distance is 120px and the left edge moves to 1020px. Does nothing
     * while the badge is hidden or not yet found.
     */
    public final void animateCoupon(int position) {
        if (couponLayout == null || couponLayout.getVisibility() != View.VISIBLE) {
            return;
        }

        float distance = (float) getResources().getDisplayMetrics().widthPixels - couponLayout.getLeft() - SizeUtils.dp2px(20.0F);
        if (position == 0) {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(couponLayout, "translationX", 0f);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        } else {
            ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(couponLayout, "translationX", distance);
            AnimatorSet animatorSet = new AnimatorSet();
            animatorSet.play(objectAnimator);
            animatorSet.setDuration(200);
            animatorSet.start();
        }

    }

    /**
     * Returns early when the user opted out with the stored "hide" flag, when the tab is hidden,
     * or when this is not the second logged-in showing.
     */
    public final void checkCommentDialog(boolean isHidden) {
        if ("hide".equals(SPUtils.getString("app_comment_hide", ""))) {
            return;
        }
        if (isHidden || showCount != 2) {
            return;
        }
        long lastShowTime = SPUtils.getLong("app_comment_time", 0L);
        // A stored time of 0 means the dialog was never shown, so the seven-day check is skipped;
        // if reading the time throws, the dialog still proceeds.
        if (lastShowTime > 0) {
            try {
                long time = DateUtils.getCurrentTime();
                // Integer division truncates, so 6.9 days counts as 6 and still returns early,
                // while 7 days passes.
                long days = (time - lastShowTime) / (1000 * 3600 * 24);
                if (days < 7) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // 打开评论弹窗
        if (activity3 instanceof HomeActivity) {
            // Uses a fresh UpdateManager rather than the activity's field. If an update shows, the
            // dialog waits and showCount drops to 1 so the next logged-in showing tries again.
            boolean isShowing = new UpdateManager((HomeActivity) activity3).tryShowCachedUpdate();
            if (!isShowing) {
                CommentDialog.recreate(activity3).show();
            } else {
                showCount = 1;
            }
        }
    }
}
