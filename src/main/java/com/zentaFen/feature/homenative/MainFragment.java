/*
 * Hosts the native home page: on view creation it picks one of eight refresh backgrounds, adds the
 * "zzc" feed child, then shows the tab restored from TopNavigationTabConfig if it names a known
 * feed, and keeps the visible child in currentFragment. Feeds for "zzc", "crc" and "chartered" are
 * created lazily and cached. Switching hides the current feed and shows the target in one child
 * transaction, then saves the tab. EventBus subscribers, registered in onViewCreated and
 * unregistered in onDestroy, drive the coupon/sub-icon overlay and the page's alpha. A value
 * parked in ZZCLocalStorage.pendingUrl is applied as a tab switch when the page becomes visible.
 */
package com.zentaFen.feature.homenative;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonElement;
import com.dralabex.supermap.utils.FlutterUtil;
import com.zentaFen.R;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.home.ad.AdManager;
import com.zentaFen.feature.home.ad.AdSubIconEvent;
import com.zentaFen.feature.home.bean.TopNavigationTabConfig;
import com.zentaFen.feature.homenative.feed.FeedWrapperFragment;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.model.ActivityEntranceEvent;
import com.zentaFen.model.TabbarEvent;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainFragment extends SubHomeNativeFragment {

    /**
     * Optional callback told of every hidden-state change in onHiddenChanged; when null, no one is
     * notified.
     */
    public PageHiddenChangeListener pageHiddenChangeListener;

    public interface PageHiddenChangeListener {
        void onPageHiddenChanged(boolean hidden);
    }

    public View couponCloseView;
    public ImageView couponIconView;
    public FeedWrapperFragment crcFragment;
    public FeedWrapperFragment zzcFragment;
    public FeedWrapperFragment charteredFragment;
    /**
     * The feed child now shown. showFeedTab returns 0 when asked for this same child, and
     * otherwise hides it before showing the new one.
     */
    public SubHomeNativeFragment currentFragment;
    public View couponView;
    /**
     * Alpha last applied to the page and the shared tab and badge layouts. It is only ever 0 or 1,
     * and onAppSwitchUpdated uses it to skip re-applying an unchanged value.
     */
    public float homeTabAlpha = 1f;

    /**
     * Drawable chosen by pickRandomBackground and handed to every FeedWrapperFragment created in
     * this class.
     */
    public int refreshBgResId;
    public final ArrayList<Integer> refreshBgResIds = new ArrayList<>();

    /**
     * 请在 {@link #onViewCreated(View, Bundle)} 之后调用
     */
    private void handlePendingUrl() {
        // Cleared after the switch whatever switchToTab returns, so an unknown name (result -1) is
        // dropped rather than retried on the next show.
        if (ZZCLocalStorage.getInstance().pendingUrl != null && !TextUtils.isEmpty(ZZCLocalStorage.getInstance().pendingUrl)) {
            switchToTab(ZZCLocalStorage.getInstance().pendingUrl);
            ZZCLocalStorage.getInstance().pendingUrl = null;
        }
    }

    private void pickRandomBackground() {
        // Clearing first keeps the list at exactly eight entries when the view is created again.
        // nextInt(8) then gives an index from 0 to 7, so each drawable is equally likely.
        refreshBgResIds.clear();
        Random random = new Random();
        refreshBgResIds.add(R.drawable.home_refresh_bg_1);
        refreshBgResIds.add(R.drawable.home_refresh_bg_2);
        refreshBgResIds.add(R.drawable.home_refresh_bg_3);
        refreshBgResIds.add(R.drawable.home_refresh_bg_4);
        refreshBgResIds.add(R.drawable.home_refresh_bg_5);
        refreshBgResIds.add(R.drawable.home_refresh_bg_6);
        refreshBgResIds.add(R.drawable.home_refresh_bg_7);
        refreshBgResIds.add(R.drawable.home_refresh_bg_8);
        refreshBgResId = refreshBgResIds.get(random.nextInt(refreshBgResIds.size()));
    }

    public static MainFragment newInstance() {
        return new MainFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_main;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return context.getString(R.string.app_home);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Acts only when the inherited hiddenChanged flag is true and the page is not hidden; a
        // change from hidden to visible while resumed is handled in onHiddenChanged.
        if (hiddenChanged && !isHidden()) {
            handlePendingUrl();
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        couponView = view.findViewById(R.id.rl_coupon);
        couponIconView = couponView.findViewById(R.id.iv_coupon);
        couponCloseView = couponView.findViewById(R.id.coupon_close);

        // The coupon views are looked up before registering because sticky subscribers can be
        // invoked at once with events already posted, and those subscribers touch couponView and
        // couponIconView.
        EventBus.getDefault().register(this);

        // Must run before addFeedFragments, which passes refreshBgResId to the new feeds.
        pickRandomBackground();
        addFeedFragments();
    }


    /**
     * 添加默认的 zzc feed 页面
     */
    public final void addFeedFragments() {
        // One transaction is shared. zzc is always added first, and showFeedTab may then hide it
        // and show the saved tab in the same commit, so zzc stays in the container even when
        // another tab is shown.
        final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        zzcFragment = FeedWrapperFragment.newInstance("zzc", refreshBgResId);
        currentFragment = zzcFragment;
        fragmentTransaction.add(R.id.common_framelayout_container, zzcFragment, "zzc");
        //判断是否保存了有效tab
        String tab = TopNavigationTabConfig.load();
        if (!TextUtils.isEmpty(tab)) {
            // A saved "zzc" returns 0 because zzcFragment is already current, and an unknown name
            // returns -1. In both cases the code falls through and commits zzc itself.
            int i = showFeedTab(tab, fragmentTransaction);
            //大于等于1说明以及显示了保存的tab
            if (i >= 1) {
                return;
            }
        }
        //没有保存的tab,或着保存的tab不在范围内显示 zzc feed
        fragmentTransaction.show(zzcFragment).commitNowAllowingStateLoss();
    }

    public void showCouponIcon(ActivityEntranceEvent activityEntranceEvent) {
        if (getActivity() == null) {
            return;
        }
        // An empty icon hides the coupon overlay entirely.
        if (!TextUtils.isEmpty(activityEntranceEvent.icon)) {
            RequestOptions options = RequestOptions.overrideOf(SizeUtils.dp2px(60f)).dontAnimate();
            ImageLoader.buildRequestWithOptions(getActivity(), activityEntranceEvent.icon, options)
                    .into(couponIconView);
            // The close time is stored by onClick; 0 means the overlay was never closed. Only a
            // close on the current calendar day keeps it hidden: closed yesterday means it is
            // shown again today.
            long couponCloseTime = SPUtils.getLong("key_HOME_little_coupon_close_time", 0L);
            boolean sameDay = false;
            if (couponCloseTime != 0L) {
                sameDay = isSameDay(couponCloseTime);
            }
            if (sameDay) {
                couponView.setVisibility(View.GONE);
            } else {
                couponView.setVisibility(View.VISIBLE);
            }
            couponIconView.setOnClickListener(activityEntranceEvent.onClickListener);

        } else {
            couponView.setVisibility(View.GONE);
        }
    }

    public void onTabbarEvent(TabbarEvent evt) {
        // Reacts only to reload requests for "home" whose from is not 1, and asks the zzc feed to
        // check the network.
        if (evt != null && "home".equals(evt.getReloadId()) && evt.getFrom() != 1) {
            if (zzcFragment != null) {
                zzcFragment.checkNetworkAndToast(true, false);
            }
        }
    }

    /**
     * 移动优惠券到指定位置
     *
     * @param screenWidth offset 为 0 时用来计算偏移量
     * @param offset      移动的偏移量
     * @param state       0 时复位，否则移动到 offset
     */
    public void animateCouponIcon(float screenWidth, float offset, int state) {
        if (couponView != null && couponView.getVisibility() == View.VISIBLE) {
            // With offset 0, the shift puts the view's left edge 20dp from the screen's right
            // edge. Example: width 1080px, left 900px, 20dp = 60px gives a shift of 120px.
            if (offset == 0f) {
                offset = screenWidth - couponView.getLeft() - SizeUtils.dp2px(20f);
            }

            // State 0 animates back to no translation and any other value animates to offset, both
            // over 200 ms. Nothing happens while the overlay is not visible.
            if (state == 0) {
                ObjectAnimator objectAnimation = ObjectAnimator.ofFloat(couponView, "translationX", 0);
                AnimatorSet set = new AnimatorSet();
                set.play(objectAnimation);
                set.setDuration(200);
                set.start();
            } else {
                ObjectAnimator objectAnimation = ObjectAnimator.ofFloat(couponView, "translationX", offset);
                AnimatorSet set = new AnimatorSet();
                set.play(objectAnimation);
                set.setDuration(200);
                set.start();
            }
        }

    }


    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        //如果从隐藏到显示
        if (!hidden) {
            handlePendingUrl();
        }
        if (pageHiddenChangeListener != null) {
            pageHiddenChangeListener.onPageHiddenChanged(hidden);
        }

    }

    public void setPageHiddenChangeListener(PageHiddenChangeListener listener) {
        this.pageHiddenChangeListener = listener;
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onAppSwitchUpdated(AppSwitch appSwitch) {
        // The switch state is read by key; the event itself supplies only the Flutter configs
        // below. Alpha flips only when the open state disagrees with the current alpha: alpha 1
        // with the switch open sets 0 on the page, badge and tab layouts.
        boolean open = AppSwitch.isOpen("20221201001", false);
        // 开关打开时透明度为 0，关闭时恢复为 1
        if ((homeTabAlpha == 0f) != open) {
            homeTabAlpha = open ? 0f : 1f;
            ViewUtils.setAlpha(getView(), homeTabAlpha);
            ViewUtils.setAlpha(TabsPresenter.getInstance().badgeLayout, homeTabAlpha);
            ViewUtils.setAlpha(TabsPresenter.getInstance().tabLayout, homeTabAlpha);
        }
        JsonElement flutterCommonConfigs = appSwitch.getFlutterCommonConfigs();
        // Stored as JSON text, and apply() writes asynchronously. Missing configs leave any stored
        // value unchanged.
        if (flutterCommonConfigs != null) {
            FlutterUtil.getFlutterSharedPreferences(getContext()).edit()
                    .putString("flutter.flutter_common_configs", flutterCommonConfigs.toString()).apply();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onReceiveAdSubIconEvent(final AdSubIconEvent event) {
        // Removing the sticky event right away means it is handled once and is not redelivered on
        // a later registration.
        EventBus.getDefault().removeStickyEvent(event);
        final AdBean adBean = event.getAd();
        // Needs an ad with a sub-icon URL; otherwise the overlay is hidden. Unlike showCouponIcon,
        // the stored close time is not checked. The close button's listener is replaced with
        // onSubIconClose, which hides the overlay and reports the ad instead of saving a close
        // time.
        if (adBean != null && adBean.getSubIcon() != null && !TextUtils.isEmpty(adBean.getSubIcon().getUrl())) {
            String subIconUrl = adBean.getSubIcon().getUrl();
            RequestOptions options = RequestOptions.overrideOf(SizeUtils.dp2px(60f)).dontAnimate();
            ImageLoader.buildRequestWithOptions(getActivity(), subIconUrl, options)
                    .into(couponIconView);
            couponView.setVisibility(View.VISIBLE);

            couponIconView.setOnClickListener(view -> onSubIconClick(adBean, view));
            couponCloseView.setOnClickListener(view -> onSubIconClose(adBean, view));

        } else {
            couponView.setVisibility(View.GONE);
        }
    }

    public final void onSubIconClick(AdBean adBean, View view) {
        // Opens the ad's resolved link, then reports a "sub-click" event for that ad.
        AppUrlUtils.openUrl(getActivity(), adBean.getSsp().getResolvedLink(), false);
        AdManager.getInstance().reportEvent(adBean, "sub-click");
    }

    public final void onSubIconClose(AdBean adBean, View view) {
        couponView.setVisibility(View.GONE);
        AdManager.getInstance().reportEvent(adBean, "sub-close");
    }


    /**
     * True when otherDay has the same calendar year and day-of-year as DateUtils' current time, in
     * the default time zone. For example, 23:59 and 00:01 the next morning differ by one
     * day-of-year and give false.
     */
    public final boolean isSameDay(long otherDay) {

        Calendar calendarNow = Calendar.getInstance();
        calendarNow.setTimeInMillis(DateUtils.getCurrentTime());
        Calendar calendarOther = Calendar.getInstance();
        calendarOther.setTimeInMillis(otherDay);
        boolean sameDay = calendarOther.get(Calendar.YEAR) == calendarNow.get(Calendar.YEAR);
        return sameDay && calendarOther.get(Calendar.DAY_OF_YEAR) - calendarNow.get(Calendar.DAY_OF_YEAR) == 0;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Records the close time so showCouponIcon keeps the overlay hidden for the rest of
            // that calendar day.
            case R.id.coupon_close:
                couponView.setVisibility(View.GONE);
                SPUtils.putLong("key_HOME_little_coupon_close_time", DateUtils.getCurrentTime());
                break;
            default:
                break;

        }
    }

    /**
     * 切换到指定的feed流
     *
     * @param tab
     * @return
     * -1 显示失败
     * 0  已经显示
     * 1  显示成功
     */
    public int switchToTab(String tab) {
        return showFeedTab(tab, null);
    }

    /**
     * 切换到指定的feed流
     * 这里没有判空
     *
     * @return
     * -1 显示失败
     * 0  已经显示
     * 1  显示成功
     */
    public int showFeedTab(String tab, @Nullable FragmentTransaction transaction) {
        FeedWrapperFragment feedWrapperFragment;
        // Each known name maps to one cached feed instance that is kept across switches. Any other
        // name returns -1 without touching fragments.
        switch (tab) {
            case "zzc":
                if (zzcFragment == null) {
                    zzcFragment = FeedWrapperFragment.newInstance("zzc", refreshBgResId);
                }
                feedWrapperFragment = zzcFragment;
                break;
            case "crc":
                if (crcFragment == null) {
                    crcFragment = FeedWrapperFragment.newInstance("crc", refreshBgResId);
                }
                feedWrapperFragment = crcFragment;
                break;
            case "chartered":
                if (charteredFragment == null) {
                    charteredFragment = FeedWrapperFragment.newInstance("chartered", refreshBgResId);
                }
                feedWrapperFragment = charteredFragment;
                break;
            default:
                return -1;
        }
        if (feedWrapperFragment == currentFragment) {
            return 0;
        }
        // switchToTab passes null, so a new transaction is started here. addFeedFragments passes
        // its own, and that one is committed here as well.
        if (transaction == null) {
            transaction = getChildFragmentManager().beginTransaction();
        }
        if (currentFragment != null) {
            transaction.hide(currentFragment);
        }
        // The feed is added once, tagged with the tab name; later switches only hide and show it.
        if (!feedWrapperFragment.isAdded()) {
            transaction.add(R.id.common_framelayout_container, feedWrapperFragment, tab);
        }
        transaction.show(feedWrapperFragment);
        transaction.commitNowAllowingStateLoss();

        // currentFragment and the saved tab are updated only after the commit, so a repeat call
        // for the same tab returns 0.
        currentFragment = feedWrapperFragment;
        //保存tab
        TopNavigationTabConfig.save(tab);
        return 1;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData shareData) {
    }
}
