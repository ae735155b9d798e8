/*
 * Builds the home screen's row of up to four top tabs from a HomeConfig and handles taps on them.
 * Configs arrive as a sticky EventBus event while the view is attached, and once from the
 * constructor, using the saved config or a two-tab default. onUpdateTabConfig compares each
 * position with the last applied config, rebinds changed holders, restyles the highlighted tab and
 * may switch the home page to a preferred tab. The applied config is kept in the config field and
 * persisted, and onClick reads it to either switch the home fragment's tab or open the tab's link.
 * A persisted flag records that a tap once switched tabs successfully.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.RequestBuilder;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.home.TabsPresenter;
import com.zentaFen.feature.home.bean.TopNavigationTabConfig;
import com.zentaFen.feature.homenative.bean.HomeConfig;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 首页 - 顶部导航栏
 */
public class HomeTabsView extends ConstraintLayout implements View.OnClickListener {
    /**
     * Preference key for the persisted flag; onClick sets it after a tap switches tabs, and
     * onUpdateTabConfig removes it when the stored tag no longer appears among the tabs.
     */
    public static final String TAB_CLICKED_KEY = "HomeTabsView_onTabClicked";
    /**
     * In-memory counterpart of the persisted flag for this view instance; once true,
     * onUpdateTabConfig stops auto-switching and stops reporting the first tab.
     */
    public boolean hasTabClicked;
    public static boolean wasTabClicked() {
        return SPUtils.getBoolean(TAB_CLICKED_KEY, false);
    }

    public TabViewHolder tab1Holder;
    public TabViewHolder tab2Holder;
    public TabViewHolder tab3Holder;
    public TabViewHolder tab4Holder;
    /**
     * Holders in position order; index i here lines up with index i of config.tabs and with the
     * tab1..tab4 cases in onClick.
     */
    public List<TabViewHolder> tabHolders = new ArrayList<>();
    /**
     * Stays null until a holder's tag equals this view's tag; updateSelectedTabLayout does nothing
     * while it is null.
     */
    public TabViewHolder selectedTab;
    /**
     * Last applied config, used as the baseline for change detection and as the source of links in
     * onClick.
     */
    public HomeConfig config = new HomeConfig();
    public View centerBg;
    public View leftBg;
    public View rightBg;

    public HomeTabsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Inflating into this view with attachToRoot makes the layout's ids findable through
        // findViewById below.
        LayoutInflater.from(context).inflate(R.layout.layout_home_top_navigation_bar_v2, this);
        initViews();
    }

    private void initViews() {
        tabHolders.clear();
        centerBg = findViewById(R.id.bgSelectedCenter);
        leftBg = findViewById(R.id.bgSelectedLeft);
        rightBg = findViewById(R.id.bgSelectedRight);

        // The holders must exist before onUpdateTabConfig runs at the end of this method, because
        // it iterates tabHolders.
        tab1Holder = new TabViewHolder(findViewById(R.id.tab1));
        tab1Holder.container.setOnClickListener(this);
        tab1Holder.titleView.setText(R.string.home_tab_zuche);

        tab2Holder = new TabViewHolder(findViewById(R.id.tab2));
        tab2Holder.container.setOnClickListener(this);
        tab2Holder.titleView.setText(R.string.home_tab_crc);

        tab3Holder = new TabViewHolder(findViewById(R.id.tab3));
        tab3Holder.container.setOnClickListener(this);

        tab4Holder = new TabViewHolder(findViewById(R.id.tab4));
        tab4Holder.container.setOnClickListener(this);

        tabHolders.add(tab1Holder);
        tabHolders.add(tab2Holder);
        tabHolders.add(tab3Holder);
        tabHolders.add(tab4Holder);

        HomeConfig tempConfig = HomeConfig.load();
        // Fewer than two saved tabs is treated as no config, so a two-tab default is built
        // instead.
        if (tempConfig == null || tempConfig.tabs == null || tempConfig.tabs.size() < 2) {
            tempConfig = new HomeConfig();

            tempConfig.slogan = new HomeConfig.Slogan();
            tempConfig.slogan.company = getContext().getString(R.string.app_name_no_tail);
            tempConfig.slogan.companyDesc = "200个国家、20万门店、800万台好车";

            tempConfig.tabs = new ArrayList<>();

            TopNavigationTabConfig tab1 = new TopNavigationTabConfig();
            tab1.tabTitle = getContext().getString(R.string.home_tab_zuche);
            tab1.link = "/main/index/zzc";
            // Tags are set on the holders directly here, but onUpdateTabConfig overwrites them
            // from each tab's getTag().
            tab1Holder.tag = "zzc";
            tempConfig.tabs.add(tab1);

            TopNavigationTabConfig tab2 = new TopNavigationTabConfig();
            tab2.tabTitle = getContext().getString(R.string.home_tab_crc);
            tab2.link = "/main/index/crc";
            tab2Holder.tag = "crc";
            tempConfig.tabs.add(tab2);
        }

        // Applied directly rather than through EventBus, since the view is not yet registered at
        // construction time.
        onUpdateTabConfig(tempConfig);
    }

    public final void bindTab(TopNavigationTabConfig tab, TabViewHolder holder) {
        // Both tip views are hidden first so that a label from an earlier binding does not survive
        // the early returns below.
        holder.tipTextView.setVisibility(GONE);
        holder.tipImageView.setVisibility(GONE);

        if (tab == null || holder.container.getVisibility() == GONE)
            return;

        // An empty title keeps whatever text the title view already has, such as the string
        // resource set in initViews.
        if (!TextUtils.isEmpty(tab.tabTitle)) {
            holder.titleView.setText(tab.tabTitle);
        }

        if (TextUtils.isEmpty(tab.tabLabel))
            return;

        // A label is shown either as an image loaded from the label value or as plain text, never
        // both.
        if (tab.isImageLabel()) {
            holder.tipImageView.setVisibility(VISIBLE);
            RequestBuilder<Drawable> builder = ImageLoader.loadForContext(getContext(), tab.tabLabel);
            if (builder != null) {
                builder.into(holder.tipImageView);
            }
        } else {
            holder.tipTextView.setVisibility(VISIBLE);
            holder.tipTextView.setText(tab.tabLabel);
        }
    }

    @Nullable
    public final TopNavigationTabConfig findTabConfig(List<TopNavigationTabConfig> tabConfigs, int index) {
        // Starts at index and skips null entries, removing each one from the list it was given, so
        // later indexes shift. Example: [A, null, B] with index 1 removes the null and returns B,
        // leaving [A, B]; a call with index 2 then returns null. Both config lists passed by
        // onUpdateTabConfig are changed this way.
        if (tabConfigs != null && tabConfigs.size() > index) {
            ListIterator<TopNavigationTabConfig> it = tabConfigs.listIterator(index);
            while(it.hasNext()) {
                TopNavigationTabConfig config = it.next();
                if (config != null) {
                    return config;
                }

                it.remove();
            }
        }

        return null;
    }

    public final boolean hasTabTitle(TopNavigationTabConfig config) {
        return config != null && !TextUtils.isEmpty(config.tabTitle);
    }

    /**
     * Returns the position reported by the home fragment's switchToTab, or -1 when there is no
     * FragmentActivity or the home page fragment is not a MainFragment. The click is reported for
     * analytics only when the switch was attempted.
     */
    public final int trackTabClick(String tag, View view) {
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        if (activity != null) {
            Fragment fragment = activity.getSupportFragmentManager().findFragmentByTag(TabsPresenter.getPageTag("home"));
            if (fragment instanceof MainFragment) {
                int index = ((MainFragment) fragment).switchToTab(tag);
                reportTabClick(tag, view);
                return index;
            }
        }

        return -1;
    }

    /**
     * Two nulls count as unchanged and a single null as changed; otherwise only title and label
     * are compared, so a change to the link alone does not trigger a rebind.
     */
    public final boolean isTabChanged(TopNavigationTabConfig oldTab, TopNavigationTabConfig newTab) {
        if (oldTab == null || newTab == null)
            return oldTab != newTab;

        if (!TextUtils.equals(oldTab.tabTitle, newTab.tabTitle))
            return true;

        return !TextUtils.equals(oldTab.tabLabel, newTab.tabLabel);
    }

    /**
     * Returns true only when the visibility actually flipped.
     */
    public final boolean updateTabVisibility(TabViewHolder tab, boolean visible) {
        boolean wasVisible = tab.container.getVisibility() == VISIBLE;
        if (visible) {
            if (!wasVisible) {
                tab.container.setVisibility(VISIBLE);
                return true;
            }
        } else {
            if (wasVisible) {
                tab.container.setVisibility(GONE);
                return true;
            }
        }

        return false;
    }

    /**
     * An unrecognised tag is reported with an empty action and the default label.
     */
    public final void reportTabClick(String tag, View view) {
        String category = "预定流程/首页";
        String action = "";
        String label = "业务";

        if ("zzc".equals(tag)) {
            action = "境外租车";
        } else if ("crc".equals(tag)) {
            action = "境内租车";
        } else if ("chartered".equals(tag)) {
            action = "点击";
            label = "包车·定制游";
        }

        SATracker.click()
                .category(category)
                .action(action)
                .label(label)
                .track(view);
    }

    /**
     * Restyles every non-selected tab as unselected, then anchors the highlight background to the
     * selected tab among the visible ones. The first, last and middle positions each get their own
     * background shape and margins.
     */
    public final void updateSelectedTabLayout() {
        if (selectedTab == null)
            return;

        List<TabViewHolder> visibleTabs = new ArrayList<>();
        for (int i = 0; i < tabHolders.size(); i++) {
            TabViewHolder tab = tabHolders.get(i);
            if (tab != selectedTab) {
                tab.titleView.setTextColor(ContextCompat.getColor(getContext(), R.color.textColor_33));
                tab.titleView.setTypeface(Typeface.DEFAULT);
                tab.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);
            }
            if (tab.container.getVisibility() == VISIBLE) {
                visibleTabs.add(tab);
            }
        }

        int index = visibleTabs.indexOf(selectedTab);
        // When the selected tab is hidden, the other tabs have already been restyled, but the
        // highlight is left where it was.
        if (index < 0)
            return;

        int endMargin = SizeUtils.dp2px(12.0F);
        ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) centerBg.getLayoutParams();
        params.leftToLeft = selectedTab.container.getId();
        params.rightToRight = selectedTab.container.getId();
        int selectedTextColor = ContextCompat.getColor(getContext(), R.color.zzc_blue_2871f7);
        selectedTab.titleView.setTextColor(selectedTextColor);
        selectedTab.titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        selectedTab.titleView.setTypeface(Typeface.DEFAULT_BOLD);

        // A single visible tab has index 0 and takes this first-position branch.
        if (index == 0) {
            leftBg.setVisibility(GONE);
            rightBg.setVisibility(VISIBLE);
            centerBg.setBackgroundResource(R.drawable.shape_bg_rent_left);
            params.rightMargin = endMargin;
        } else if (index == visibleTabs.size() - 1) {
            leftBg.setVisibility(VISIBLE);
            rightBg.setVisibility(GONE);
            centerBg.setBackgroundResource(R.drawable.shape_bg_poi_right);
            params.leftMargin = endMargin;
            params.rightMargin = 0;
        } else {
            leftBg.setVisibility(VISIBLE);
            rightBg.setVisibility(VISIBLE);
            centerBg.setBackgroundColor(Color.WHITE);
            params.rightMargin = endMargin;
            params.leftMargin = endMargin;
        }

        // Divider rule: the last visible tab never shows a divider, and neither the selected tab
        // nor the tab before it does, so no divider touches the highlight. Example: visible [t1,
        // t2, t3] with t2 selected hides t3's divider, makes t2's visible and then hides it, and
        // hides t1's.
        TabViewHolder last = visibleTabs.get(visibleTabs.size() - 1);
        last.divider.setVisibility(GONE);
        if (visibleTabs.size() > 2) {
            TabViewHolder second = visibleTabs.get(1);
            if (second.divider.getVisibility() == GONE) {
                second.divider.setVisibility(VISIBLE);
            }
        }

        selectedTab.divider.setVisibility(GONE);

        index--;
        if (index >= 0) {
            visibleTabs.get(index).divider.setVisibility(GONE);
        }
    }

    /**
     * Matches holders against this view's own tag; the last match wins, and selectedTab is
     * unchanged when none match.
     */
    public final void findSelectedTab() {
        for (int i = 0; i < tabHolders.size(); i++) {
            TabViewHolder tab = tabHolders.get(i);
            if (TextUtils.equals(tab.tag, (String) getTag())) {
                selectedTab = tab;
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The check avoids registering twice when the view is attached again. Registering also
        // delivers the latest sticky HomeConfig to onUpdateTabConfig.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onClick(View view) {
        int index = 0;
        // The ids are those of the tab containers, which are the views given this listener in
        // initViews.
        switch (view.getId()) {
            case R.id.tab1:
                index = 0;
                break;

            case R.id.tab2:
                index = 1;
                break;

            case R.id.tab3:
                index = 2;
                break;

            case R.id.tab4:
                index = 3;
                break;

            default:
                return;
        }

        TopNavigationTabConfig config = null;
        if (this.config.tabs != null && this.config.tabs.size() > index) {
            config = this.config.tabs.get(index);
        }

        // A tap on a position with no config or no link does nothing, and the divider is left
        // alone.
        if (config == null || TextUtils.isEmpty(config.link))
            return;

        // Web links are opened directly and never switch the home page's tab.
        if (URLUtil.isNetworkUrl(config.link)) {
            AppUrlUtils.routeAndOpen(getContext(), config.link);
            return;
        }

        String tabTag = config.getTag();
        if (TextUtils.isEmpty(tabTag)) {
            // The link is also the fallback when the tab has no tag or the home fragment cannot be
            // reached.
            AppUrlUtils.routeAndOpen(getContext(), config.link);
        } else if (trackTabClick(tabTag, view) < 0) {
            AppUrlUtils.routeAndOpen(getContext(), config.link);
        } else if (!hasTabClicked) {
            hasTabClicked = true;
            SPUtils.put(TAB_CLICKED_KEY, true);
        }

        if (selectedTab != null) {
            selectedTab.divider.setVisibility(GONE);
        }
    }

    /**
     * Sticky delivery on the main thread means a newly registered view immediately receives the
     * most recent config.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onUpdateTabConfig(HomeConfig config) {
        if (config == null || config.tabs == null || config.tabs.size() <= 0)
            return;

        // 记录保存之前的值
        String previousFirstTag = TopNavigationTabConfig.load();
        boolean previousFirstMatched = false;
        String firstTag = null;
        int firstTabClickCount = 0;
        TabViewHolder firstTab = null;
        for (int i = 0; i < tabHolders.size(); i++) {
            TabViewHolder holder = tabHolders.get(i);
            TopNavigationTabConfig newTab = findTabConfig(config.tabs, i);
            TopNavigationTabConfig oldTab = findTabConfig(this.config.tabs, i);
            if (newTab != null) {
                holder.tag = newTab.getTag();
                if (!previousFirstMatched
                        && !TextUtils.isEmpty(previousFirstTag)
                        && previousFirstTag.equals(holder.tag))
                {
                    previousFirstMatched = true;
                }

                // The tab with the highest getSelectedIndex value above zero becomes the
                // auto-switch candidate. Ties keep the earlier position, and values of zero never
                // qualify.
                int clickCount = newTab.getSelectedIndex();
                if (clickCount > firstTabClickCount) {
                    firstTag = holder.tag;
                    firstTab = holder;
                    firstTabClickCount = clickCount;
                }
            } else {
                holder.tag = null;
            }

            // Only positions whose title or label changed are rebound, except when there is no
            // previous tab list, in which case every holder is rebound.
            if (this.config.tabs == null || isTabChanged(oldTab, newTab)) {
                // tab 可能会改变，根据 tag 刷新一下选中的tab
                if (TextUtils.equals(holder.tag, (String) getTag())) {
                    selectedTab = holder;
                }
                updateTabVisibility(holder, hasTabTitle(newTab));
                bindTab(newTab, holder);
            }
        }

        updateSelectedTabLayout();

        // 用户未点击过 tab 时，按优先级切换，否则只上报第一个 tab
        if (!hasTabClicked) {
            // With no tap in this instance, value 2 always switches to the candidate, and value 1
            // switches only when the stored tag is absent from the new tabs or no tap was ever
            // persisted. Example: values [0, 1, 0, 0], with the stored tag present and the flag
            // saved, reports tab1 instead; with no saved flag it switches to tab 2. A non-empty
            // firstTag implies that firstTab was set.
            if (!TextUtils.isEmpty(firstTag)
                    && (firstTabClickCount == 2
                        || (firstTabClickCount == 1
                            && (!previousFirstMatched || !wasTabClicked()))))
            {
                trackTabClick(firstTag, firstTab.container);
            } else {
                reportTabClick(tab1Holder.tag, tab1Holder.container);
            }
        }

        // A copy is kept and persisted, so later changes to the event's object do not alter the
        // baseline; null entries were already removed from config.tabs by findTabConfig.
        this.config = config.clone();
        HomeConfig.save(this.config);

        if (!previousFirstMatched
            && !TextUtils.isEmpty(previousFirstTag))
        {
            SPUtils.remove(TAB_CLICKED_KEY);
        }
    }

    /**
     * Views of one tab plus the tag of the config bound to it; the tag is null when no config
     * exists for that position.
     */
    public static class TabViewHolder {
        public String tag;
        public ViewGroup container;
        public TextView titleView;
        public TextView tipTextView;
        public ImageView tipImageView;
        public View divider;

        public TabViewHolder(ConstraintLayout container) {
            this.container = container;

            titleView = container.findViewById(R.id.titleTv);
            // Applies the same unselected style that updateSelectedTabLayout uses, so tabs look
            // unselected until a selection is laid out.
            int color = ContextCompat.getColor(titleView.getContext(), R.color.textColor_33);
            titleView.setTextColor(color);
            titleView.setTypeface(Typeface.DEFAULT);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 17);

            tipTextView = container.findViewById(R.id.tipTv);
            tipImageView = container.findViewById(R.id.tipIv);
            divider = container.findViewById(R.id.line);
        }
    }
}
