/*
 * Shows a three-page pager of explore, group chat and Q&A under a TabLayout whose tabs use custom
 * text views, and picks the group chat and Q&A pages by two AppSwitch keys. Red-point callbacks
 * drive a tab badge and a chat bubble, and tab selection updates the bubble state and reports
 * clicks to the presenter. Web-backed pages load only once loadEnabled is set, which happens the
 * first time the fragment is shown or resumed while shown. EventBus tab bar events with reload id
 * "chat" force those pages to reload, and the subscription lasts from onCreate to onDestroy.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.zentaFen.R;
import com.zentaFen.common.base.XPagerAdapter;
import com.zentaFen.feature.driving.chat.DrivingGroupChatFragment;
import com.zentaFen.feature.driving.qa.QAFragment;
import com.zentaFen.feature.home.RedPointInfoPresenter;
import com.zentaFen.feature.home.SubHomeNativeFragment;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.model.RedPointInfo;
import com.zentaFen.model.TabbarEvent;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.Utils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.tool.WebViewLoaderQueue;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 车友tab分为三部分
 * 1.探索模块
 * 2.畅聊模块
 * 3.问答模块
 */

@Deprecated
public class DrivingFragment extends SubHomeNativeFragment implements RedPointInfoPresenter.IChatRedPoint,
        SubHomeNativeFragment.ITab {
    public static final String TAG = "DrivingFragment";
    public TabLayout tabLayout;
    public ViewPager viewPager;
    public List<Fragment> fragments;
    public Fragment currentFragment;
    public FrameLayout bubbleLayout;
    public TextView badgeView;
    public TextView tipText;
    public ImageButton closeButton;
    /**
     * Holds the colour set the tabs use now, so setTabTextDark can skip a repeat call; false
     * matches the white selector set in initTabs.
     */
    public boolean tabTextDark;

    /**
     * Every use is null-checked, and onDestroy clears it, so bubble and badge reporting does
     * nothing while it is unset.
     */
    public RedPointInfoPresenter redPointPresenter;
    /**
     * True while the chat or Q&A tab is selected; onChatBubbleUpdated then ignores incoming
     * bubbles.
     */
    public boolean bubbleSuppressed;
    /**
     * Remembers that the last bubble status was 1, so reselecting tab 0 can show the bubble again.
     */
    public boolean bubblePending;
    /**
     * Gates loadPendingWeb; it is set by markLoadEnabled or loadWebFragments and is not reset
     * anywhere in this class.
     */
    public boolean loadEnabled;

    public static DrivingFragment newInstance() {
        return new DrivingFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_driving;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return context.getString(R.string.app_chat);
    }

    /**
     * Page order must stay explore, chat, Q&A, because titles, the tab-2 colour rule,
     * onChatSelected and updateBubbleForTab all work by position.
     */
    private void initTabs() {
        // Titles come from position alone: 0 is explore, 1 is group chat, and any other position
        // gets the Q&A title.
        XPagerAdapter<Fragment> adapter = new XPagerAdapter<Fragment>(getChildFragmentManager(), activity) {
            @Override
            public CharSequence getPageTitle(int position) {
                return DrivingFragment.this.getString(position == 0 ? R.string.app_chat_explore
                        : position == 1 ? R.string.app_chat_group : R.string.app_chat_qa);
            }
        };
        fragments = new ArrayList<Fragment>();
        fragments.add(DrivingExploreFragment.newInstance());
        // With the switch open the native group chat page is used; otherwise a web page built by
        // DrivingChatFragment with the same title and bar colour.
        if (AppSwitch.isOpen("20180912017")) {
            DrivingGroupChatFragment drivingGroupChatFragment = DrivingGroupChatFragment.newInstance(getString(R.string.app_chat_group));
            drivingGroupChatFragment.setTopbarColor(ContextCompat.getColor(Utils.getContext(), R.color.bg_top_bar));
            fragments.add(drivingGroupChatFragment);
        } else {
            DrivingHomeWebFragment f = DrivingChatFragment.newChatInstance(getString(R.string.app_chat_group));
            f.setBarColor(ContextCompat.getColor(Utils.getContext(), R.color.bg_top_bar));
            fragments.add(f);
        }

        // Same choice for Q&A: native QAFragment when open, otherwise a web page, both with a
        // white bar.
        if (AppSwitch.isOpen("20181030022")) {
            QAFragment qaFragment = QAFragment.newInstance(getString(R.string.app_chat_qa));
            qaFragment.setTopbarBackgroundColor(Color.WHITE);
            fragments.add(qaFragment);
        } else {
            DrivingHomeWebFragment f = DrivingQAFragment.newQAInstance(getString(R.string.app_chat_qa));
            f.setBarColor(Color.WHITE);
            fragments.add(f);
        }
        adapter.setFragments(fragments);
        viewPager.setAdapter(adapter);
        // A limit of 2 keeps both neighbours of any page alive, so all three pages stay created.
        viewPager.setOffscreenPageLimit(2);
        // Keeps currentFragment in step with the pager; the bounds check covers positions outside
        // the list.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                if (fragments != null && position < fragments.size()) {
                    currentFragment = fragments.get(position);
                }
            }
        });

        // 关联viewPager和tabLayout
        tabLayout.setupWithViewPager(viewPager);
        // Custom text views let the selected tab be styled (17dp bold) differently from the others
        // (16dp regular).
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabView = (TextView) View.inflate(getContext(), R.layout.item_tablayout_tv, null);
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tabView.setTextColor(ContextCompat.getColorStateList(getContext(), R.color.selector_color_tabbar_white));
                tabView.setText(viewPager.getAdapter().getPageTitle(i));
                tab.setCustomView(tabView);
            }
        }
        // Tab 0 is styled by hand because it is already selected when the listener is added;
        // select() at the end then reaches onTabReselected, not onTabSelected.
        TextView firstTabView = (TextView) tabLayout.getTabAt(0).getCustomView();
        firstTabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
        firstTabView.setTypeface(Typeface.DEFAULT_BOLD);

        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                TextView tabView = (TextView) tab.getCustomView();
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
                tabView.setTypeface(Typeface.DEFAULT_BOLD);
                // Any tab except Q&A switches the tabs back to the light colours; selecting Q&A
                // leaves the colours as they are.
                if (tab.getPosition() != 2) {
                    setTabTextDark(false);
                }
                updateBubbleForTab(tab);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                TextView tabView = (TextView) tab.getCustomView();
                tabView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                tabView.setTypeface(Typeface.DEFAULT);
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Takes the TabLayout's first child as its tab strip and draws a divider between tabs,
        // inset 18dp at top and bottom.
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        tabStrip.setDividerDrawable(ContextCompat.getDrawable(Utils.getContext(), R.drawable.level_divider_tablayout_01));
        tabStrip.setDividerPadding(SizeUtils.dp2px(18));
        tabLayout.getTabAt(0).select();
        // Set directly because the pager listener does not fire for the initial page.
        currentFragment = fragments.get(0);

        // Does nothing until loadEnabled is true, so on a fresh fragment the web pages wait for
        // the first show.
        loadPendingWeb(false);
    }

    public Fragment getCurrentFragment() {
        return currentFragment;
    }

    /**
     * Runs after initTabs in onViewCreated; the close button hides the bubble and reports the
     * click, leaving bubblePending unchanged.
     */
    public final void bindViews(View view) {
        bubbleLayout = view.findViewById(R.id.layout_bubble);
        tipText = view.findViewById(R.id.tv_chat_tip);
        closeButton = view.findViewById(R.id.ibtn_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bubbleLayout.setVisibility(View.GONE);
                if (redPointPresenter != null) {
                    redPointPresenter.recordChatGroupClick("chatGroupBubble");
                }
            }
        });
    }

    /**
     * Counts as visible only when the inherited hiddenChanged flag is true as well as the base
     * check.
     */
    @Override
    public boolean isPageVisible() {
        return hiddenChanged && super.isPageVisible();
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is needed for onTabbarEvent to receive events; onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        EventBus.getDefault().unregister(this);
        // Dropping the presenter makes later tab selections skip updateBubbleForTab's work.
        redPointPresenter = null;
        super.onDestroy();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            // The first call sets the flag and loads the pending web pages through loadPendingWeb.
            markLoadEnabled();
            // Of the pages, only web pages are told they were selected when the fragment is shown
            // again.
            if (currentFragment != null && !(currentFragment instanceof DrivingExploreFragment)) {
                if (currentFragment instanceof DrivingHomeWebFragment) {
                    ((DrivingHomeWebFragment) currentFragment).notifyTabSelected();
                }
            }
        } else {
            // On hide, only the explore page is notified.
            if (currentFragment != null && currentFragment instanceof DrivingExploreFragment) {
                DrivingExploreFragment fragment = (DrivingExploreFragment) currentFragment;
                fragment.onPageHidden();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers a resume while the fragment is already shown, when onHiddenChanged does not fire.
        if (hiddenChanged && !isHidden()) {
            markLoadEnabled();
        }
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData data) {
        // Screenshot sharing goes to the base class only while the explore page is current; on
        // other pages the event is dropped.
        if (currentFragment != null && currentFragment instanceof DrivingExploreFragment) {
            super.onScreenShotEvent(data);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        badgeView = view.findViewById(R.id.tv_badge);
        viewPager = view.findViewById(R.id.common_viewpager);
        tabLayout = view.findViewById(R.id.tablayout_driving);
        // Pushes the tab bar below the status bar by setting its top margin from the insets.
        SystemBarInsetsUtils.setStatusBarInsetsListener(tabLayout, (v1, insets, paddingState) -> {
            SystemBarInsetsUtils.setTopMargin(v1, insets);
        });

        // initTabs needs viewPager and tabLayout, so they are found first; bubble views are bound
        // afterwards.
        initTabs();
        bindViews(view);
    }

    @Override
    public void onChatBubbleUpdated(RedPointInfo.NoticeListBean.MessageBean.ChatGroupBubbleBean bubbleBean) {
        if (!bubbleSuppressed) {
            // Status 1 marks the bubble pending and shows its text; status 0 clears pending, but
            // showBubble ignores empty text, so a visible bubble stays as it is. Other status
            // values are ignored.
            switch (bubbleBean.getStatus()) {
                case 1:
                    bubblePending = true;
                    showBubble(bubbleBean.getText(), true);
                    break;

                case 0:
                    bubblePending = false;
                    showBubble("", false);
                    break;
            }
        }
    }

    @Override
    public void onChatGroupDotUpdated(RedPointInfo.NoticeListBean.MessageBean.ChatGroupDotBean bean) {
        // Status 1 shows the badge and 0 hides it, both with the given text; other values change
        // nothing.
        switch (bean.getStatus()) {
            case 1:
                updateBadge(bean.getText(), true);
                break;

            case 0:
                updateBadge(bean.getText(), false);
                break;
        }
    }

    @Override
    public void onChatSelected(String chat) {
        // Maps "discover", "chat" and "wenda" to tabs 0, 1 and 2; selecting a different tab runs
        // the tab listener, including updateBubbleForTab. Unknown names are ignored.
        switch (chat) {
            case "discover":
                if (tabLayout != null && tabLayout.getTabAt(0) != null) {
                    tabLayout.getTabAt(0).select();
                }
                break;

            case "chat":
                if (tabLayout != null && tabLayout.getTabAt(1) != null) {
                    tabLayout.getTabAt(1).select();
                }
                break;

            case "wenda":
                if (tabLayout != null && tabLayout.getTabAt(2) != null) {
                    tabLayout.getTabAt(2).select();
                }
                break;
        }
    }

    @Override
    public void onTabSelected2(String type) {
        onChatSelected(type);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onTabbarEvent(TabbarEvent event) {
        if (event == null) {
            return;
        }

        if ("chat".equals(event.getReloadId())) {
            // Visible means shown, not hidden and on top; it is passed on as toTopWhenCold to each
            // web page's loadMust.
            final boolean visible = hiddenChanged && !isHidden() && onTop;
            forceLoadWebFragments(visible);
        }
    }

    public final void updateBadge(String text, boolean isShow) {
        // Empty text gives an 8dp dot at 10dp left and top margins; text such as "3" wraps its
        // content at 10dp left and 5dp top.
        if (TextUtils.isEmpty(text)) {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            int size = SizeUtils.dp2px(8);
            int margin = SizeUtils.dp2px(10);
            params.width = size;
            params.height = size;
            params.leftMargin = margin;
            params.topMargin = margin;
            badgeView.setLayoutParams(params);
        } else {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) badgeView.getLayoutParams();
            params.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.height = RelativeLayout.LayoutParams.WRAP_CONTENT;
            params.leftMargin = SizeUtils.dp2px(10);
            params.topMargin = SizeUtils.dp2px(5);
            badgeView.setLayoutParams(params);
        }
        badgeView.setText(text);
        badgeView.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    /**
     * Tab 0 lifts suppression and restores a pending bubble; tab 1 reports the bubble and dot as
     * clicked and clears both flags' effect; tab 2 only suppresses, so a pending bubble comes back
     * on returning to tab 0.
     */
    public final void updateBubbleForTab(TabLayout.Tab tab) {
        if (redPointPresenter == null) {
            return;
        }

        if (tab.getPosition() == 0) {
            bubbleSuppressed = false; //允许小窗再次显示
            bubbleLayout.setVisibility(bubblePending ? View.VISIBLE : View.GONE);
        } else if (tab.getPosition() == 1) {
            redPointPresenter.recordChatGroupClick("chatGroupBubble"); //关闭小窗
            redPointPresenter.recordChatGroupClick("chatGroupDot"); //移除红点
            bubblePending = false;
            bubbleSuppressed = true;
            bubbleLayout.setVisibility(View.GONE);
        } else if (tab.getPosition() == 2) {
            bubbleSuppressed = true; //抑制小窗
            bubbleLayout.setVisibility(View.GONE);
        }
        // Every selection is reported by position, whichever branch ran.
        redPointPresenter.recordChatTabSelect(tab.getPosition());
    }

    public final void showBubble(String text, boolean isShow) {
        // Acts only on non-empty text while the bubble is gone, so a bubble already showing keeps
        // its old text, and isShow false leaves it gone.
        if (!TextUtils.isEmpty(text)) {
            if (bubbleLayout.getVisibility() == View.GONE) {
                bubbleLayout.setVisibility(isShow ? View.VISIBLE : View.GONE);
                tipText.setText(text);
            }
        }
    }

    public void setTabTextDark(boolean isDarkMode) {
        // Repeated calls with the same mode return early without touching the views.
        if (this.tabTextDark == isDarkMode) {
            return;
        }

        this.tabTextDark = isDarkMode;
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            TabLayout.Tab tab = tabLayout.getTabAt(i);
            if (tab != null) {
                TextView tabView = (TextView) tab.getCustomView();
                if (tabView != null) {
                    // Views without a custom view are skipped, so this also works before the tabs
                    // are styled.
                    tabView.setTextColor(isDarkMode ? ContextCompat.getColorStateList(Utils.getContext(), R.color.selector_color_tabbar_black)
                            : ContextCompat.getColorStateList(Utils.getContext(), R.color.selector_color_tabbar_white));
                }
            }
        }
        LinearLayout tabStrip = (LinearLayout) tabLayout.getChildAt(0);
        tabStrip.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);

        Drawable dividerDrawable = ContextCompat.getDrawable(Utils.getContext(), R.drawable.level_divider_tablayout_01);
        // The divider drawable is switched by level: 1 for dark, 0 for light.
        dividerDrawable.setLevel(isDarkMode ? 1 : 0);
        tabStrip.setDividerDrawable(dividerDrawable);
        tabStrip.setDividerPadding(SizeUtils.dp2px(18));
    }

    /**
     * Only the first call loads anything; later calls find the flag already set.
     */
    private void markLoadEnabled() {
        if (!loadEnabled) {
            loadEnabled = true;
            loadPendingWeb(false);
        }
    }

    public boolean loadWebFragments(boolean toTopWhenCold) {
        // The flag is set even when there are no pages, so later loadPendingWeb calls go ahead.
        loadEnabled = true;
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }

        // Only web pages are loaded; the explore page and native chat or Q&A pages are skipped.
        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DrivingHomeWebFragment) {
                ((DrivingHomeWebFragment) fragment).load(toTopWhenCold);
            }
        }
        return true;
    }

    /**
     * Uses loadMust instead of load, and leaves loadEnabled untouched, so it works even before the
     * first show.
     */
    public boolean forceLoadWebFragments(boolean toTopWhenCold) {
        if (fragments == null || fragments.isEmpty()) {
            return false;
        }

        for (int i = 0; i < fragments.size(); i++) {
            Fragment fragment = fragments.get(i);
            if (fragment instanceof DrivingHomeWebFragment) {
                ((DrivingHomeWebFragment) fragment).loadMust(toTopWhenCold);
            }
        }
        return true;
    }

    public final void loadPendingWeb(boolean toTopWhenCold) {
        if (!loadEnabled) {
            return;
        }

        // The next queued URL is popped before the pages are asked to load, and only once loading
        // is enabled.
        WebViewLoaderQueue.getInstance().popAndLoadUrl();
        loadWebFragments(toTopWhenCold);
    }
}
