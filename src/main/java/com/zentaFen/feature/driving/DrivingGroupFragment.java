/*
 * Builds a tabbed page whose tabs come from the activity-scoped ZjqViewModel. When the tab
 * LiveData emits, setupTabs creates one child fragment per tab (web page, Q&A, group chat or
 * explore) inside a non-swipeable ViewPager tied to a TabLayout with custom title views. Ordinary
 * web loads are held back until the `loaded` flag is set, which happens the first time the page is
 * shown or resumed visible. Tab selection drives title styling, a chat-group bubble controlled by
 * `bubbleWanted` and `bubbleBlocked`, and read-marking through the red-point presenter. EventBus
 * registration spans onCreate to onDestroy, so a "chat" reload event can force web tabs to reload.
 */
package com.zentaFen.feature.driving;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zentaFen.R;
import com.zentaFen.common.base.XPagerAdapter;
import com.zentaFen.feature.driving.chat.DrivingGroupChatFragment;
import com.zentaFen.feature.driving.qa.QAFragment;
import com.zentaFen.feature.driving.repository.bean.ZjqTabInfo;
import com.zentaFen.feature.driving.support.DrivingBadgeHelper;
import com.zentaFen.feature.driving.viewmodel.ZjqViewModel;
import com.zentaFen.feature.home.RedPointInfoPresenter;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.model.RedPointInfo;
import com.zentaFen.model.TabbarEvent;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.tool.rx.RxTask;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.view.ScrollViewPager;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.tool.WebViewLoaderQueue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DrivingGroupFragment extends SubHomeNativeFragment implements RedPointInfoPresenter.IChatRedPoint, SubHomeNativeFragment.ITab {

    public static final String TAG = "DrivingGroupFragment";

    public static final String TAG_VIDEO_PAGE = "selfdriving_video_page";
    public static final String TAG_CHAT_PAGE = "selfdriving_chat_page";
    public static final String TAG_QA_PAGE = "selfdriving_qa_page";

    public ScrollViewPager viewPager;
    public TabLayout tabLayout;

    /**
     * Set by loadWebFragments, even when there are no pages yet; markLoaded and
     * popAndLoadWebFragments read it so that tabs built before the page is first shown do not load
     * their web pages.
     */
    public boolean loaded;
    /**
     * Last colour scheme applied by updateTabStyle, so repeated calls with the same `dark` value
     * skip the restyling work.
     */
    public boolean tabsDark;
    /**
     * True when the pager has fewer than two pages; in that case updateTabStyle also fades the tab
     * strip with the given alpha.
     */
    public boolean singleTab;
    /**
     * Updated from the pager's page-selected callback and read to route hide, show and screenshot
     * events to the right child.
     */
    public Fragment currentFragment;
    /**
     * Null until the first tab list arrives; once set, setupTabs returns early, so later LiveData
     * emissions never rebuild the pages.
     */
    public List<Fragment> fragments;
    public FrameLayout badgeLayout;
    public RedPointInfoPresenter redPointPresenter;
    public ConstraintLayout bubbleLayout;
    public ImageButton closeButton;
    public TextView bubbleText;
    public boolean bubbleWanted; // 是否想弹出bubble提示
    public boolean hasGroupTab; // 是否有出行群tab
    public ZjqViewModel viewModel;

    /**
     * Set when the group or Q&A tab is selected and cleared when Discover is selected; while set,
     * bubble updates from the presenter are ignored.
     */
    public boolean bubbleBlocked;

    public static DrivingGroupFragment newInstance() {
        return new DrivingGroupFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_driving;
    }


    private void bindViews(View v) {
        bubbleLayout = v.findViewById(R.id.layout_bubble);
        bubbleText = v.findViewById(R.id.tv_chat_tip);
        closeButton = v.findViewById(R.id.ibtn_close);
        closeButton.setOnClickListener(this::onBubbleCloseClick);
    }


    /**
     * Acts only when the text is non-empty and the bubble is currently hidden, so an already
     * visible bubble keeps its text; with canShow false the bubble stays hidden, but its text is
     * still updated.
     */
    private void showBubble(String bubbleText, boolean canShow) {
        if (!TextUtils.isEmpty(bubbleText) && bubbleLayout.getVisibility() == View.GONE) {
            bubbleLayout.setVisibility(canShow ? View.VISIBLE : View.GONE);
            this.bubbleText.setText(bubbleText);
        }
    }


    @Override
    public void onClick(View view) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscription follows the
        // fragment's lifetime rather than its view's lifetime.
        org.greenrobot.eventbus.EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // updateBubbleForTab and onBubbleCloseClick check this for null before using it.
        redPointPresenter = null;
        super.onDestroy();
    }

    @Override
    public boolean isPageVisible() {
        // Visible only when both the pager's user-visible hint and the base class check agree.
        return getUserVisibleHint() && super.isPageVisible();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // The first time the page is shown, markLoaded starts the web loads; if tabs have not
        // arrived yet, a tab fetch is requested instead.
        if (!hidden) {
            markLoaded();
            if (fragments == null) {
                // 如果还没获取tab信息, 可以在需要的时候触发一次获取
                viewModel.publishTabs();
            }
            // A web tab that is current is told it was selected again; explore pages are left
            // alone here.
            if (currentFragment != null && !(currentFragment instanceof DrivingExploreFragment)) {
                if (currentFragment instanceof DrivingHomeWebFragment) {
                    ((DrivingHomeWebFragment) currentFragment).notifyTabSelected();
                }
            }
        } else {
            // Only an explore page gets an explicit hidden notice when this page is hidden.
            if (currentFragment != null && currentFragment instanceof DrivingExploreFragment) {
                ((DrivingExploreFragment) currentFragment).onPageHidden();
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // A resume counts as the first showing only when the fragment is both the visible pager
        // page and not hidden.
        if (getUserVisibleHint() && !isHidden()) {
            markLoaded();
        }
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData screenShotShareDate) {
        // Screenshot sharing is passed to the base class only while the explore page is current;
        // otherwise the event is dropped.
        if (currentFragment != null && currentFragment instanceof DrivingExploreFragment) {
            super.onScreenShotEvent(screenShotShareDate);
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        viewPager = view.findViewById(R.id.common_viewpager);
        // Swiping is disabled, so pages change only through tab taps or code.
        viewPager.setScrollable(false);
        tabLayout = view.findViewById(R.id.tablayout_driving);
        badgeLayout = view.findViewById(R.id.fl_badge);
        // Pushes the tab strip below the status bar by the top inset.
        SystemBarInsetsUtils.setStatusBarInsetsListener(tabLayout, (v, topInset, insets) -> SystemBarInsetsUtils.setTopMargin(v, topInset));
        bindViews(view);
        // Runs after the view lookups because setupTabs, reached from the LiveData callback, uses
        // viewPager, tabLayout, badgeLayout and bubbleLayout.
        observeViewModel();
    }


    /**
     * Sets `loaded` before checking the list, so a call made before tabs exist still lets
     * setupTabs load the pages later; returns false when there are no pages, otherwise asks each
     * web page to load.
     */
    public boolean loadWebFragments(boolean reload) {
        loaded = true;
        if (fragments == null || fragments.isEmpty()) return false;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DrivingHomeWebFragment) {
                ((DrivingHomeWebFragment) fragment).load(reload);
            }
        }
        return true;
    }

    /**
     * Same walk as loadWebFragments but calls loadMust and leaves the `loaded` flag untouched.
     */
    public boolean loadMustWebFragments(boolean reload) {
        if (fragments == null || fragments.isEmpty()) return false;
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DrivingHomeWebFragment) {
                ((DrivingHomeWebFragment) fragment).loadMust(reload);
            }
        }
        return true;
    }

    public final void observeViewModel() {
        // Scoped to the activity, so the tab list and the tab-id lookups are shared with other
        // fragments of the same activity.
        viewModel = ViewModelProviders.of(getActivity()).get(ZjqViewModel.class);
        viewModel.getTabsLiveData().observe(this, this::onTabsChanged);

    }

    public final void setupTabs(final List<ZjqTabInfo.TabInfoItem> tabs) {
        if (fragments != null) {
            return;
        }
        // Titles come straight from the tab entries; String.valueOf turns a null name into the
        // text "null".
        XPagerAdapter<Fragment> tabsAdapter = new XPagerAdapter<Fragment>(getChildFragmentManager(), activity) {
            @Override
            public CharSequence getPageTitle(int position) {
                return String.valueOf(tabs.get(position).name);
            }
        };

        fragments = new ArrayList<>();
        int index = 0;

        // Stops at the first null entry, so no tab after it gets a page.
        for (int i = 0, size = tabs.size(); i < size; i++) {
            ZjqTabInfo.TabInfoItem tab = tabs.get(i);
            if (tab == null) {
                break;
            }
            // The last tab with active == 1 becomes the initial selection; if none is marked,
            // index 0 is used.
            if (tab.active == 1) {
                index = i;
            }
            // Page type is chosen by URL: an "http" prefix gives a web page, otherwise the path
            // suffix picks Q&A, group chat or explore, and a URL matching none of these adds no
            // page (a null url becomes "null").
            if (String.valueOf(tab.url).startsWith("http")) {
                DrivingHomeWebFragment webFragment = DrivingHomeWebFragment.newInstance(
                        tab.url, R.id.home_webview, tab.tabId, tab.name, false);
                webFragment.setBarColor(ContextCompat.getColor(Utils.getContext(), R.color.bg_top_bar));
                webFragment.setTopbarConfig(tab.entrance);
                fragments.add(webFragment);
            } else if (String.valueOf(tab.url).endsWith("/wenda")) {
                QAFragment qaFragment = QAFragment.newInstance(getString(R.string.app_chat_qa));
                qaFragment.setTopbarBackgroundColor(Color.WHITE);
                fragments.add(qaFragment);
            } else if (String.valueOf(tab.url).endsWith("/group")) {
                DrivingGroupChatFragment groupChatFragment = DrivingGroupChatFragment.newInstance(getString(R.string.app_chat_group));
                groupChatFragment.setTopbarColor(ContextCompat.getColor(Utils.getContext(), R.color.bg_top_bar));
                fragments.add(groupChatFragment);
            } else if (String.valueOf(tab.url).endsWith("/discover")) {
                fragments.add(DrivingExploreFragment.newInstance());
            }
        }
        tabsAdapter.setFragments(fragments);
        viewPager.setAdapter(tabsAdapter);
        // Keeps pages up to two positions away from the current one attached, so switching tabs
        // does not recreate their views.
        viewPager.setOffscreenPageLimit(2);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Guards against a position past the end of the list before updating
                // currentFragment.
                if (fragments != null && position < fragments.size()) {
                    currentFragment = fragments.get(position);
                }
            }
        });
        setupTabLayout();
        // Sizes the badge overlay to one slot per tab.
        DrivingBadgeHelper.setBadgeCount(badgeLayout, tabLayout.getTabCount());
        // findTabIndex returns -1 when there is no group tab, which disables bubble handling
        // through hasGroupTab.
        int groupIndex = viewModel.findTabIndex("chatGroup");
        hasGroupTab = groupIndex > -1;
        DrivingBadgeHelper.alignFakeView(tabLayout, groupIndex, bubbleLayout);
        // Skips highlighting when the chosen index has no tab, for example when pages were
        // dropped.
        if (tabLayout.getTabCount() > index) {
            highlightTab(index);
        }

        // Loads web pages now only if the page has already been shown; otherwise markLoaded does
        // it later.
        popAndLoadWebFragments(false);
    }

    private void popAndLoadWebFragments(boolean reload) {
        if (loaded) {
            WebViewLoaderQueue.getInstance().popAndLoadUrl();
            loadWebFragments(reload);
        }
    }


    public final void onTabsChanged(List<ZjqTabInfo.TabInfoItem> tabInfoItems) {
        if (tabInfoItems != null) {
            setupTabs(tabInfoItems);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabbarEvent(TabbarEvent event) {
        if (event !=null && "chat".equals(event.getReloadId())){
            // Forces a reload only when the page is really on screen (visible hint, not hidden,
            // resumed); otherwise loadMust runs with reload false.
            loadMustWebFragments(getUserVisibleHint() && !isHidden() && isResumed());
        }
    }

    /**
     * Sets the flag and loads the web pages the first time it runs.
     */
    private void markLoaded() {
        if (!loaded) {
            loadWebFragments(false);
        }
    }

    public void highlightTab(int position) {
        // The selected title grows from 16 to 17 dip and turns bold, while onTabUnselected reverts
        // both; this relies on setupTabLayout having set a TextView as the custom view.
        TextView tabTitleView = (TextView) tabLayout.getTabAt(position).getCustomView();
        tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        tabTitleView.setTypeface(Typeface.DEFAULT_BOLD);
        viewPager.setCurrentItem(position);
    }


    @Override
    public void onTabSelected2(String tabId) {
        onChatSelected(tabId);
    }

    @Override
    public void onChatGroupDotUpdated(RedPointInfo.NoticeListBean.MessageBean.ChatGroupDotBean dotBean) {
        // Routes the dot to the badge slot found by the bean's tab id.
        DrivingBadgeHelper.updateTabBadge(badgeLayout, tabLayout, dotBean, viewModel.findTabIndex(dotBean.getTabId()));
    }

    @Override
    public void onChatBubbleUpdated(RedPointInfo.NoticeListBean.MessageBean.ChatGroupBubbleBean bubbleBean) {
        // 出行群bubble, 如果当前有群tab
        if (hasGroupTab && !bubbleBlocked) {
            // Status 0 hides the bubble and forgets the request, status 1 shows it, and any other
            // status is ignored.
            switch (bubbleBean.getStatus()) {
                case 0:
                    bubbleWanted = false;
                    bubbleLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    bubbleWanted = true;
                    showBubble(bubbleBean.getText(), true);
                    break;
            }
        }
    }

    public void setupTabLayout() {
        // The TabLayout's first child is the strip that holds the tab views, so dividers set on it
        // are drawn between tabs.
        LinearLayout tabLayoutGroup = (LinearLayout) tabLayout.getChildAt(0);
        tabLayoutGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabLayoutGroup.setDividerDrawable(ContextCompat.getDrawable(Utils.getContext(), R.drawable.level_divider_tablayout_01));
        tabLayoutGroup.setDividerPadding(SizeUtils.dp2px(18));
        // setupWithViewPager recreates the tabs from the adapter, so custom title views must be
        // attached after this call.
        tabLayout.setupWithViewPager(viewPager);
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                TextView tv = (TextView) View.inflate(getContext(), R.layout.item_tablayout_tv, null);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tv.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_color_tabbar_white));
                tv.setText(viewPager.getAdapter().getPageTitle(i));
                tabAt.setCustomView(tv);
            }
        }
        // Removes the selection listener added by setupWithViewPager and replaces it with a
        // ViewPagerOnTabSelectedListener subclass, so tab taps still move the pager while adding
        // the styling and bubble logic.
        tabLayout.clearOnTabSelectedListeners();
        TabLayout.OnTabSelectedListener onTabSelectedListener = new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                highlightTab(tab.getPosition());
                // Any tab other than Q&A resets the strip to light text at full alpha.
                if (!"chatQuest".equals(viewModel.getTabId(tab.getPosition()))) {
                    updateTabStyle(false, 1);
                }
                updateBubbleForTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabTitleView = (TextView) tab.getCustomView();
                tabTitleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tabTitleView.setTypeface(Typeface.DEFAULT);
            }
        };
        tabLayout.addOnTabSelectedListener(onTabSelectedListener);
        // With one page, the strip is treated as a single tab and made fully transparent; since
        // tabsDark starts false, updateTabStyle only sets the alpha here.
        if (viewPager.getAdapter().getCount() < 2) {
            singleTab = true;
            updateTabStyle(false, 0);
        }
    }

    @Override
    public void onChatSelected(String pageId) {
        // Maps outside page ids to tab ids and selects the matching tab if it exists; an unknown
        // id does nothing.
        switch (pageId) {
            case "chat":
                int groupIndex = viewModel.findTabIndex("chatGroup");
                if (groupIndex > -1 && tabLayout != null && tabLayout.getTabAt(groupIndex) != null) {
                    tabLayout.getTabAt(groupIndex).select();
                }
                break;
            case "wenda":
                int qaIndex = viewModel.findTabIndex("chatQuest");
                if (qaIndex > -1 && tabLayout != null && tabLayout.getTabAt(qaIndex) != null) {
                    tabLayout.getTabAt(qaIndex).select();
                }
                break;
            case "discover":
                int dIndex = viewModel.findTabIndex("chatDiscover");
                if (dIndex > -1 && tabLayout != null && tabLayout.getTabAt(dIndex) != null) {
                    tabLayout.getTabAt(dIndex).select();
                }
                break;
        }
    }


    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return context.getString(R.string.app_chat);
    }

    /**
     * Alpha applies only in single-tab mode, and colours are swapped only when `dark` changes; for
     * example, two calls with (true, 0.8) restyle the titles only on the first call.
     */
    public void updateTabStyle(boolean dark, float alpha) {
        if (singleTab) {
            tabLayout.setAlpha(alpha);
        }
        if (tabsDark == dark) return;
        tabsDark = dark;
        for (int i = 0, count = tabLayout.getTabCount(); i < count; i++) {
            TabLayout.Tab tabAt = tabLayout.getTabAt(i);
            if (tabAt != null) {
                TextView tabTitleView = (TextView) tabAt.getCustomView();
                if (tabTitleView != null) {
                    tabTitleView.setTextColor(dark ? ContextCompat.getColorStateList(Utils.getContext(), R.color.selector_color_tabbar_black)
                            : ContextCompat.getColorStateList(Utils.getContext(), R.color.selector_color_tabbar_white));
                }
            }
        }
        LinearLayout tabLayoutGroup = (LinearLayout) tabLayout.getChildAt(0);
        tabLayoutGroup.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        Drawable divider = ContextCompat.getDrawable(Utils.getContext(), R.drawable.level_divider_tablayout_01);
        // Level 1 selects the dark divider variant and level 0 the light one.
        divider.setLevel(dark ? 1 : 0);
        tabLayoutGroup.setDividerDrawable(divider);
        tabLayoutGroup.setDividerPadding(SizeUtils.dp2px(18));
    }

    public final void onBubbleCloseClick(View view) {
        // Hides the bubble and reports the close through the presenter when one is present.
        bubbleLayout.setVisibility(View.GONE);
        if (redPointPresenter != null) {
            redPointPresenter.recordChatGroupClick("chatGroupBubble");
        }
    }

    private void updateBubbleForTab(TabLayout.Tab tab) {
        // Without a presenter, nothing changes, including the bubble state and read marking.
        if (redPointPresenter == null) {
            return;
        }
        String tabId = viewModel.getTabId(tab.getPosition());
        // 选中"发现", 恢复气泡提示
        if ("chatDiscover".equals(tabId)) {
            // Lifts the block and restores the bubble only if a status-1 update asked for it.
            bubbleBlocked = false;
            bubbleLayout.setVisibility(bubbleWanted ? View.VISIBLE : View.GONE);
        } else if ("chatGroup".equals(tabId)) {
            // 如果选中出行群, 那就点击两次接口, 把数据读完, 并且禁用链式继续弹气泡.
            redPointPresenter.recordChatGroupClick("chatGroupBubble");
            // Reporting both the bubble and the dot marks the group's notices as read.
            redPointPresenter.recordChatGroupClick("chatGroupDot");
            bubbleWanted = false;
            bubbleBlocked = true;
            bubbleLayout.setVisibility(View.GONE);
        } else if ("chatQuest".equals(tabId)) {
            // 选中问答, 只要禁用链式继续就好了
            bubbleBlocked = true;
            bubbleLayout.setVisibility(View.GONE);
        } else {
            // 选中其他的, 不管了, 隐藏就好了
            bubbleLayout.setVisibility(View.GONE);
        }
        // Records the tab selection on an IO thread rather than the main thread.
        RxTask.onIo().execute(context -> markTabRead(tab, context));
    }

    /**
     * Runs on the IO thread started by updateBubbleForTab.
     */
    public final void markTabRead(TabLayout.Tab tab, Context context) throws Exception {
        redPointPresenter.recordChatTabSelect(tab.getPosition());
    }


}
