package com.zentaFen.feature.home;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.mutou.badgetab.BadgeTabLayout;
import com.mutou.badgetab.BadgeTabView;
import com.zentaFen.R;
import com.zentaFen.analytics.UTMEvent;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.browser.alert.AlertCache;
import com.zentaFen.feature.browser.alert.AlertWebHandler;
import com.zentaFen.feature.browser.alert.HomeAlertWebHandler;
import com.zentaFen.feature.circle.DrivingSubHomeFragment;
import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.home.ad.AdHomeFragment;
import com.zentaFen.feature.home.ad.AdManager;
import com.zentaFen.feature.home.ad.AdViewPageFragment;
import com.zentaFen.feature.home.coupon.CouponBean;
import com.zentaFen.feature.home.event.HomeTabBarChangeEvent;
import com.zentaFen.feature.home.launch.LaunchDialog;
import com.zentaFen.feature.home.launch.shortcuts.ShortcutsManager;
import com.zentaFen.feature.home.notification.HomeNotificationPermissionRequester;
import com.zentaFen.feature.home.popup.HomePopupCoordinator;
import com.zentaFen.feature.home.popup.HomePopupDeferredActions;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.language.MultiLanguageDialog;
import com.zentaFen.feature.link.LinkActivity;
import com.zentaFen.feature.mine.MineFragment;
import com.zentaFen.feature.update.UpdateManager;
import com.zentaFen.model.ActivityEntranceEvent;
import com.zentaFen.model.CouponEvent;
import com.zentaFen.model.TabbarEvent;
import com.zentaFen.model.TabsBean;
import com.zentaFen.util.AppUrlUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * The home screen: the bottom tabs (built by {@link TabsPresenter}) over their pages, the red
 * points, the cold-start popups in order ({@link HomePopupCoordinator}), and the url it was
 * opened with, which is opened once the force-update check has passed.
 */
public class HomeActivity extends BaseAppActivity implements BadgeTabLayout.OnCheckedChangeListener,
        HomePopupCoordinator.Host {

    public static final String PARAM_URL = "param_url";
    public static final String EXTRA_TAB_INDEX = "home_tab_index";
    public static final String EXTRA_TAB_TAG = "home_tab_tag";
    public static final String EXTRA_TAB_URL = "home_tab_url";
    public static final String EXTRA_CHAT_CHILD = "home_chat_child";
    public static final String EXTRA_EXIT = "home_exit";
    public static final String COUPON_TAG = "home_coupon";
    public static final String SPLASH_AD_TAG = "home_splash_ad";
    public static final String HOME_AD_TAG = "home_pop_ad";

    /** Set by the home feed while its "back to top" button may show. */
    public static boolean goTopEnabled;

    public UpdateManager updateManager;
    public TabsPresenter tabsPresenter;
    public RedPointInfoPresenter redPointInfoPresenter;
    public HomePopupCoordinator popupCoordinator;
    public final HomePopupDeferredActions deferredActions = new HomePopupDeferredActions();
    public final HomeAlertWebHandler homeAlertHandler = new HomeAlertWebHandler();
    public final HandleDialogHelper dialogHelper = new HandleDialogHelper();
    public String coldStartUrl;
    public Fragment currentFragment;
    public LaunchDialog launchDialog;

    public static Intent createIntent(Context c) {
        Intent intent = new Intent(c, HomeActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if (!(c instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }

    /** Opens the tab at this position (0 is the first). */
    public static Intent createTabIntent(Context c, int index) {
        return createIntent(c).putExtra(EXTRA_TAB_INDEX, index);
    }

    /** Opens the tab of this name ("home", "chat", "account", ...). */
    public static Intent createTabIntentByTag(Context c, String tag) {
        return createIntent(c).putExtra(EXTRA_TAB_TAG, tag);
    }

    /** Opens the tab whose page is this url. */
    public static Intent createTabIntentByName(Context c, String url) {
        return createIntent(c).putExtra(EXTRA_TAB_URL, url);
    }

    public static Intent createChatTabIntent(Context c) {
        return createTabIntentByTag(c, "chat");
    }

    /** Opens the chat tab; childUrlKey names its page ("group", "discover", "wenda"). */
    public static Intent createChatChildIntent(Context c, String childUrlKey) {
        return createChatTabIntent(c).putExtra(EXTRA_CHAT_CHILD, childUrlKey);
    }

    /** Back to home; with finishAppIfHome the home screen then closes too, leaving the app. */
    public static Intent createExitIntent(Context c, boolean finishAppIfHome) {
        return createIntent(c).putExtra(EXTRA_EXIT, finishAppIfHome);
    }

    /** A new task with a fresh home screen, e.g. after the server environment changed. */
    public static Intent createRestartIntent(Context c) {
        return new Intent(c, HomeActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
    }

    @Override
    public boolean onCreateCommonAppBar() {
        return false;
    }

    @Override
    public boolean shouldRegisterEventBus() {
        return true;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        updateManager = new UpdateManager(this);
        redPointInfoPresenter = new RedPointInfoPresenter(this);
        tabsPresenter = TabsPresenter.getInstance().attach(this);
        tabsPresenter.initTabs();
        if (handleIntent(getIntent())) return;
        // The search box's hot word and the launcher shortcuts come from the server.
        new ViewModelProvider(this).get(HomeModel.class).loadHomeSearch();
        new ShortcutsManager(this).refreshShortcuts();
        popupCoordinator = new HomePopupCoordinator(this);
        popupCoordinator.start();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if (handleIntent(intent)) return;
        // A url that arrives before the update check has passed waits for it like the first.
        if (popupCoordinator != null && popupCoordinator.isAtOrPast(HomePopupCoordinator.Step.DEVICE_SECURITY)) {
            openColdStartUrl();
        }
    }

    /**
     * Selects the tab the intent names and keeps its url for later. Returns true when the intent
     * closes the home screen.
     */
    public final boolean handleIntent(Intent intent) {
        if (intent == null) return false;
        if (intent.getBooleanExtra(EXTRA_EXIT, false)) {
            finish();
            return true;
        }
        BadgeTabView tab = null;
        if (intent.hasExtra(EXTRA_TAB_TAG)) {
            tab = TabsPresenter.findTabByName(intent.getStringExtra(EXTRA_TAB_TAG));
        } else if (intent.hasExtra(EXTRA_TAB_URL)) {
            tab = TabsPresenter.findTabByUrl(intent.getStringExtra(EXTRA_TAB_URL));
        } else if (intent.hasExtra(EXTRA_TAB_INDEX) && tabsPresenter.tabLayout != null) {
            View child = tabsPresenter.tabLayout.getChildAt(intent.getIntExtra(EXTRA_TAB_INDEX, 0));
            tab = child instanceof BadgeTabView ? (BadgeTabView) child : null;
        }
        if (tab != null && !tab.isChecked()) {
            tab.performClick();
        }
        String url = intent.getStringExtra(PARAM_URL);
        intent.removeExtra(PARAM_URL);
        if (!TextUtils.isEmpty(url)) {
            coldStartUrl = url;
            deferredActions.markColdStart();
            // The same link may also wait in the saved-link slot; it is opened here only.
            LinkActivity.clearSavedLink();
        }
        return false;
    }

    public final void openColdStartUrl() {
        if (deferredActions.consumeColdStart() && !TextUtils.isEmpty(coldStartUrl)) {
            String url = coldStartUrl;
            coldStartUrl = null;
            AppUrlUtils.routeAndOpen(this, url);
        }
    }

    // ---------- tabs ----------

    @Override
    public void onCheckedChanged(BadgeTabLayout group, int checkedId) {
        tabsPresenter.onTabChecked(group, checkedId);
        TabsBean.Tab tab = TabsPresenter.getTab(group.findViewById(checkedId));
        Fragment checked = tab == null ? null : tabsPresenter.fragmentCache.get(tab.getPageTag());
        if (checked == null) return;
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        for (Fragment fragment : tabsPresenter.fragmentCache.values()) {
            if (fragment != checked && fragment.isAdded()) ft.hide(fragment);
        }
        ft.show(checked);
        ft.commitNowAllowingStateLoss();
        currentFragment = checked;
        HomeTabBarChangeEvent.post(tab.name);
        View goTop = findViewById(R.id.goTop);
        goTop.setVisibility(goTopEnabled && "home".equals(tab.name) ? View.VISIBLE : View.GONE);
        if (popupCoordinator != null && HomePopupDeferredActions.isFlowComplete(popupCoordinator.getCurrentStep())) {
            showHomeAlert(tab.name, false);
        }
    }

    /** The tab pages, in the order of the tabs. */
    public List<Fragment> getTabFragments() {
        List<Fragment> fragments = new ArrayList<>();
        BadgeTabLayout tabLayout = tabsPresenter.tabLayout;
        for (int i = 0; tabLayout != null && i < tabLayout.getChildCount(); i++) {
            TabsBean.Tab tab = TabsPresenter.getTab((BadgeTabView) tabLayout.getChildAt(i));
            fragments.add(tab == null ? null : tabsPresenter.fragmentCache.get(tab.getPageTag()));
        }
        return fragments;
    }

    @Nullable
    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /** A second tap on the checked chat tab refreshes the chat page. */
    public void onChatTabDoubleClick() {
        if (currentFragment instanceof DrivingSubHomeFragment) {
            ((DrivingSubHomeFragment) currentFragment).refreshCurrentTab();
        }
    }

    public void dismissLaunchDialogFromSelf() {
        if (launchDialog != null) {
            launchDialog.releaseAndDismiss(true);
            launchDialog = null;
        }
    }

    // ---------- cold-start popups ----------

    @Override
    public void showStep(HomePopupCoordinator.Step step, HomePopupCoordinator.Completion completion) {
        switch (step) {
            case SPLASH_AD:
                showSplashAd(completion);
                break;
            case FORCE_UPDATE:
                updateManager.checkForceUpdate(new UpdateManager.ForceUpdateCallback() {
                    @Override
                    public void onNoForce() {
                        openDeferredLink();
                        completion.onDone();
                    }

                    @Override
                    public void onForceShown() {
                        completion.terminate();
                    }
                });
                break;
            case LANGUAGE:
                showLanguageChoice(completion);
                break;
            case HOME_AD:
                showHomeAd(completion);
                break;
            case NOTIFICATION_PERMISSION:
                // Every path of the request runs the action once.
                HomeNotificationPermissionRequester.requestPermissionThen(this, completion::onDone);
                break;
            default:
                completion.onDone();
                break;
        }
    }

    /** The launch ad over the home screen; a link it was left through opens after the update check. */
    public final void showSplashAd(HomePopupCoordinator.Completion completion) {
        List<AdBean> ads = AdManager.getInstance().getAdsForKey(AdManager.AdIdKey.SPLASH_AD, true, false);
        if (ads == null || ads.isEmpty()) {
            completion.onDone();
            return;
        }
        AdViewPageFragment adFragment = AdViewPageFragment.newInstance(ads.get(0), true, message -> {
            Fragment shown = getSupportFragmentManager().findFragmentByTag(SPLASH_AD_TAG);
            if (shown != null) {
                getSupportFragmentManager().beginTransaction().remove(shown).commitAllowingStateLoss();
            }
            deferredActions.setSplashLink(message);
            completion.onDone();
        });
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, adFragment, SPLASH_AD_TAG).commitAllowingStateLoss();
    }

    @Override
    public void onFlowEnded(HomePopupCoordinator.Step endedStep) {
        if (HomePopupDeferredActions.isFlowComplete(endedStep)) {
            BadgeTabView checked = tabsPresenter.getCheckedTabView();
            showHomeAlert(checked == null ? null : TabsPresenter.getTabName(checked), true);
        }
    }

    /**
     * The app's language choice, where HandleDialogHelper says the user should be asked; the flow
     * goes on when it closes.
     */
    public final void showLanguageChoice(HomePopupCoordinator.Completion completion) {
        if (!dialogHelper.shouldShowDialog()) {
            completion.onDone();
            return;
        }
        new MultiLanguageDialog(this).show().setOnDismissListener(dialog -> completion.onDone());
    }

    /**
     * The home pop-up ad; it removes itself when closed. The home entrance is checked alongside;
     * its panel may pop up only where no ad shows, and then the flow goes on with the answer.
     */
    public final void showHomeAd(HomePopupCoordinator.Completion completion) {
        List<AdBean> ads = AdManager.getInstance().getAdsForKey(AdManager.AdIdKey.INDEX_POP, true, false);
        boolean noAd = ads == null || ads.isEmpty();
        dialogHelper.setResultListener((dialogType, checkShowing, tag) -> {
            showEntrance(dialogType == HandleDialogHelper.DIALOG_TYPE_ACTIVITY_ENTRANCE
                    ? ((CouponBean) tag).activityEntrance : null, checkShowing);
            if (checkShowing) completion.onDone();
            return true;
        });
        dialogHelper.checkDialog(null, noAd);
        if (noAd) {
            return;
        }
        AdHomeFragment adFragment = AdHomeFragment.newInstance(ads.get(0), true);
        adFragment.setOnFinishedListener(reason -> completion.onDone());
        getSupportFragmentManager().beginTransaction()
                .add(android.R.id.content, adFragment, HOME_AD_TAG).commitAllowingStateLoss();
    }

    /** After the update check: the launch ad's link, else the url home was opened with. */
    public final void openDeferredLink() {
        switch (deferredActions.nextAction()) {
            case OPEN_SPLASH_LINK:
                String link = deferredActions.consumeSplashLink();
                coldStartUrl = null;
                AppUrlUtils.routeAndOpen(this, link);
                break;
            case OPEN_COLD_START_LINK:
                openColdStartUrl();
                break;
            default:
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        updateManager.refreshForceUpdate();
    }

    @Override
    public void onBackPressed() {
        // A web popup over home takes the back key first: the coupon panel, then a web alert.
        Fragment coupon = getSupportFragmentManager().findFragmentByTag(COUPON_TAG);
        if (coupon instanceof CouponFragment && ((CouponFragment) coupon).onBackPressed()) return;
        if (AlertWebHandler.handleBackPress(this)) return;
        super.onBackPressed();
    }

    // ---------- web alert and activity entrance ----------

    /**
     * The alert a web page stored (AlertCache), shown over the tab its show_on names. needSureShow
     * is true once the start-up popups are through, so an "every" alert shows on each start.
     */
    public final void showHomeAlert(String tabName, boolean needSureShow) {
        AlertCache cache = HomeAlertWebHandler.getCachedAlert();
        if (cache != null && TextUtils.equals(cache.show_on, tabName) && cache.shouldShow(needSureShow)) {
            homeAlertHandler.bindCache(cache, () -> homeAlertHandler.showCurrentAlert(this));
        }
    }

    /**
     * The server's activity entrance (null: none) for the home tab's icon and the mine tab; with
     * popup its panel opens at once where the entrance asks for it.
     */
    public final void showEntrance(@Nullable CouponBean.ActivityEntrance entrance, boolean popup) {
        ActivityEntranceEvent event = new ActivityEntranceEvent();
        if (entrance != null) {
            event.icon = entrance.iconUrl;
            event.onClickListener = v -> openCouponPanel(entrance, true);
        }
        for (Fragment fragment : tabsPresenter.fragmentCache.values()) {
            if (fragment instanceof MainFragment) {
                ((MainFragment) fragment).showCouponIcon(event);
            } else if (fragment instanceof MineFragment && ((MineFragment) fragment).model != null) {
                ((MineFragment) fragment).model.activityEntrance.setValue(entrance);
            }
        }
        if (popup && entrance != null && entrance.showPopup) {
            openCouponPanel(entrance, false);
        }
    }

    /** The entrance's panel over home: popped up it waits for its page, tapped it shows at once. */
    public final void openCouponPanel(CouponBean.ActivityEntrance entrance, boolean showImmediately) {
        if (TextUtils.isEmpty(entrance.url)) return;
        CouponEvent event = new CouponEvent();
        event.show = true;
        event.url = entrance.url;
        event.showImmediately = showImmediately;
        event.tab_page_id = "home";
        event.appActivityToken = entrance.appActivityToken;
        event.historyData = entrance.historyData;
        EventBus.getDefault().post(event);
    }

    // ---------- coupon popup ----------

    /** Shows the coupon page over the home screen, or closes it. */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCouponEvent(CouponEvent event) {
        Fragment shown = getSupportFragmentManager().findFragmentByTag(COUPON_TAG);
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        if (shown != null) ft.remove(shown);
        if (event.show && !TextUtils.isEmpty(event.url)) {
            ft.add(android.R.id.content, CouponFragment.newInstance(event.url, event.showImmediately,
                    event.tab_page_id, event.appActivityToken, event.historyData), COUPON_TAG);
        }
        ft.commitAllowingStateLoss();
    }

    // ---------- tab reloads and badges ----------

    /**
     * Tab reloads and a tab's badge that a page or the sign-in asks for: each named tab's page
     * is handed one reload id at a time, and the named tab shows its badge (its text, else a dot)
     * or hides it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabbarEvent(TabbarEvent event) {
        TabbarEvent.Badge badge = event.getBadge();
        BadgeTabView badgeTab = badge == null ? null : TabsPresenter.findTabByName(badge.id);
        if (badgeTab != null && !badge.visible) badgeTab.hideBadge();
        else if (badgeTab != null && TextUtils.isEmpty(badge.text)) badgeTab.showDot();
        else if (badgeTab != null) badgeTab.showText(badge.text);
        List<String> reloadIds = new ArrayList<>();
        if (event.getReloadIds() != null) reloadIds.addAll(event.getReloadIds());
        if (event.getReloadId() != null) reloadIds.add(event.getReloadId());
        for (String reloadId : reloadIds) {
            event.setReloadId(reloadId);
            for (Fragment fragment : tabsPresenter.fragmentCache.values()) {
                if (fragment instanceof MainFragment) {
                    ((MainFragment) fragment).onTabbarEvent(event);
                } else if (fragment instanceof MineFragment) {
                    ((MineFragment) fragment).onTabbarEvent(event);
                } else if (fragment instanceof SubHomeWebFragment) {
                    ((SubHomeWebFragment) fragment).onTabbarReload(event);
                }
            }
        }
    }

    /** The utm parameters of an outside link: reported once, from here (see UTMEvent.openLink). */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUtmEvent(UTMEvent event) {
        event.openLink(this);
    }

    @Override
    public void onDestroy() {
        if (popupCoordinator != null) popupCoordinator.stop();
        if (tabsPresenter != null && tabsPresenter.activity == this) tabsPresenter.detach();
        getApplication().unregisterActivityLifecycleCallbacks(redPointInfoPresenter);
        super.onDestroy();
    }
}
