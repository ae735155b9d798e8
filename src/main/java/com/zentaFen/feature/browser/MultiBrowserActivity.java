/*
 * Hosts one or more BrowserFragment pages in a single container and keeps the top bar, status bar
 * strip and tabs in step with them. onCreate reads the URL from the intent, binds the views,
 * applies top bar, back button and icon settings parsed from that URL, and then init adds the
 * first fragment and subscribes to BrowserModel. The LiveData streams from BrowserModel drive
 * title color, top bar events and tab lists. When a tab list has two or more entries, setupTabs
 * builds one tab per entry and reuses fragments tagged by their index, and showFragment shows the
 * chosen position and hides the others. Shared state ties this together: topbarStyle colors, the
 * alpha blend between the opaque and transparent bars, and a loading-back-style mode that hides
 * bar controls until the first fragment reports it has loaded.
 */
package com.zentaFen.feature.browser;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.collection.SparseArrayCompat;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProviders;

import cn.dreamtobe.kpswitch.util.KeyboardUtil;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayout.OnTabSelectedListener;
import com.google.android.material.tabs.TabLayout.Tab;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.homenative.search.bean.UserMessage;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.feature.topbar.TopbarEvent;
import com.zentaFen.feature.topbar.TopbarMenuIconViewResolver;
import com.zentaFen.model.MoreTabsEvent;
import com.zentaFen.model.MoreTabsEvent.DataEntity;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.AppUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.ClipboardUtils;
import com.calneno.common.util.DisplayAnimUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ViewUtils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.List;

import org.apache.cordova.browser.controller.WebViewController;
import org.apache.cordova.browser.ui.BaseAppWebFragment;
import org.apache.cordova.browser.ui.BrowserInfo;
import org.apache.cordova.browser.ui.LoadingBackStyle;
import org.apache.cordova.browser.ui.TopbarCombination;
import org.apache.cordova.plugin.CarListPageTitlePlugin;

/**
 * The activity passes itself as the click listener for the back views and right icons, and onClick
 * handles only the back ids.
 */
public class MultiBrowserActivity extends BaseAppActivity {
    /**
     * 顶部 - 返回按钮
     */
    public ImageView backButton;
    /**
     * Text back control; a click on it is treated the same as a click on the back icons.
     */
    public TextView backTextView;
    /**
     * 顶部 - 右侧 icon 按钮
     */
    public ImageView topbarRightIcon;
    /**
     * Its children are tinted by tintTopbarRightIcons, and its visibility is saved and restored
     * around loading mode.
     */
    public ViewGroup topbarRightContainer;

    /**
     * 顶部标题 tv,网页title
     */
    public TextView titleView;

    /**
     * Shown only when the title is custom and the subtitle has text, and colored with the style's
     * pressedColor.
     */
    public TextView subtitleView;

    /**
     * Hidden while tabs or the rent car title are showing; holding it for 2000 ms copies the URL.
     */
    public ViewGroup titleLayout;

    /**
     * 顶部 - 透明按钮
     */
    public ImageView backButtonTransparent;
    /**
     * 顶部 - icon
     */
    public ImageView topbarRightIconTransparent;
    /**
     * fragment 容器
     */
    public FrameLayout fragmentContainer;

    /**
     * 顶部 - 背景样式
     */
    public ViewGroup topbarLayout;
    /**
     * 顶部透明背景 -可能没有
     */
    public ViewGroup topbarLayoutTransparent;

    /**
     * Becomes true in applyStatusBarInsets; from then on applyTopbarStyle stops setting the window
     * status bar color, and statusBarView paints that area instead.
     */
    public boolean statusBarInsetApplied;
    /**
     * Strip sized to the status bar inset; its background copies the top bar and its alpha follows
     * the top bar ratio.
     */
    public View statusBarView;
    /**
     * Last inset height received from the insets listener; used as the last fallback in
     * getStatusBarInsetHeight.
     */
    public int statusBarHeight;
    /**
     * Snapshot taken by hideTopbarViews before it hides the right container; VISIBLE is used when
     * the view is absent.
     */
    public int savedTopbarRightVisibility = View.VISIBLE;
    public int savedTransparentVisibility = View.VISIBLE;
    /**
     * Keeps repeated hides from overwriting the snapshot with GONE; restoreTopbarVisibility clears
     * it.
     */
    public boolean topbarStateSaved;

    /**
     * Read from the "param_url" extra; it is non-empty once readIntentUrl succeeds, and every
     * URL-based setting is derived from it.
     */
    public String url;
    /**
     * Parsed from the URL; null means the URL asks for no loading back style.
     */
    public LoadingBackStyle loadingBackStyle;
    /**
     * When true, back icons use their close variants.
     */
    public boolean oneClickClose;
    /**
     * Result of AppUtils.setupStatusBar; when true, updateTopbarBackground copies the top bar
     * background unchanged.
     */
    public boolean isDarkTheme;
    public BrowserInfo browserInfo;

    /**
     * fragment 切换管理
     */
    public SparseArrayCompat<BrowserFragment> fragments = new SparseArrayCompat<>();
    /**
     * Position in fragments, read with valueAt rather than by key; starts at 0 and is changed only
     * by showFragment.
     */
    public int currentTabIndex;
    /**
     * tab 管理
     */
    public TabLayout tabLayout;
    /**
     * Alternative title view driven by CarListPageTitlePlugin; a tag stored under its own id
     * records whether the bar is colored.
     */
    public ViewGroup rentCarTitleLayout;
    /**
     * Null until the URL gives a color or BrowserModel posts one; holds the parsed color and the
     * tints derived from it.
     */
    public TopbarStyle topbarStyle;
    /**
     * From the URL. webViewStart picks the content layout in configureFromUrl, and visibility 1 or
     * 2 picks the hiding behavior in applyTopbarVisibility.
     */
    public TopbarCombination topbarCombination;
    /**
     * True while loading-back-style mode is active; onFragmentLoaded clears it once the first
     * fragment has loaded.
     */
    public boolean hasLoadingBackStyle;
    public boolean webViewLayoutAdjusted;
    /**
     * When true, a back click finishes the activity without giving the fragment a chance to go
     * back in its history.
     */
    public boolean backToPreviousIgnoringHistory;
    public BrowserModel browserModel;

    /**
     * Puts the URL under "param_url", the key readIntentUrl reads; an empty URL makes onCreate
     * finish right away.
     */
    public static Intent getIntent(Context context, String url) {
        Intent intent = new Intent(context, MultiBrowserActivity.class);
        intent.putExtra("param_url", url);
        return intent;
    }

    /**
     * Static accessors used from anonymous listeners to reach this activity's views.
     */
    public static TabLayout getTabLayout(MultiBrowserActivity activity) {
        return activity.tabLayout;
    }

    public static ViewGroup getTitleContainer(MultiBrowserActivity activity) {
        return activity.titleLayout;
    }

    /**
     * Called by the tab listener; it delegates to showFragment with the tab position.
     */
    public static void switchFragment(MultiBrowserActivity activity, int newTabIndex) {
        activity.showFragment(newTabIndex);
    }

    /**
     * Reuses the fragment tagged "0" when the FragmentManager restored one after recreation;
     * otherwise it creates one for url with the second argument true. The transaction commits
     * synchronously, so the fragment is attached before the observers in initViewModels can
     * deliver values.
     */
    private void init() {
        FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();

        // Tag "0" matches the index tags used by setupTabs, so tab 0 reuses this fragment.
        String findFragmentTag = String.valueOf(0);

        BrowserFragment findFragment = (BrowserFragment) supportFragmentManager.findFragmentByTag(findFragmentTag);
        if (findFragment == null) {
            findFragment = BrowserFragment.newInstance(url, true);
            beginTransaction.add(R.id.common_framelayout_container, findFragment, findFragmentTag);
        }

        // Registers the fragment under key 0 only if it is not already stored, so a restored
        // instance is not duplicated.
        if (fragments.indexOfValue(findFragment) < 0) {
            fragments.put(0, findFragment);
        }

        beginTransaction.commitNowAllowingStateLoss();

        initViewModels();
    }


    /**
     * The model is scoped to this activity. The observers are tied to its lifecycle, so values
     * arrive only while the activity is at least started.
     */
    private void initViewModels() {
        browserModel = ViewModelProviders.of(this).get(BrowserModel.class);
        browserModel.getTitleLiveData().observe(this, this::onTopbarStyleChanged);
        browserModel.getTopbarLiveData().observe(this, this::onTopbarEvent);
        browserModel.getMoreTabsLiveData().observe(this, this::setupTabs);
    }


    /**
     * Reads all URL flags before any call that depends on them. For example, hideTopbar further
     * down reads topbarCombination and hasLoadingBackStyle.
     */
    private void configureFromUrl() {
        loadingBackStyle = org.apache.cordova.util.AppUrlUtils.resolveLoadingBackStyle(url);
        hasLoadingBackStyle = loadingBackStyle != null;
        backToPreviousIgnoringHistory = org.apache.cordova.util.AppUrlUtils.backToPreviousPageIgnoreHistory(url);
        oneClickClose = org.apache.cordova.util.AppUrlUtils.isOneClickClose(url);

        topbarCombination = org.apache.cordova.util.AppUrlUtils.topbarCombination(url);
        // webViewStart 0 applies status bar insets and also lays out the container; 1 only lays
        // out the container; other values leave the layout as it is.
        switch (topbarCombination.webViewStart) {
            case 0:
                enterTransparentTopbarMode();
                break;
            case 1:
                layoutWebViewBelowTopbar();
                break;
        }

        // INVISIBLE keeps the button's layout space; updateBackButtonVisibility later uses GONE.
        if (org.apache.cordova.util.AppUrlUtils.shouldHideBackBtn(url)) {
            backButton.setVisibility(View.INVISIBLE);
        }
        // Only a positive value updates the rent car title text; 0 or less keeps the default.
        int topbarText = AppUrlUtils.getTopbarStyle(url);
        if (topbarText > 0) {
            CarListPageTitlePlugin.updateText(rentCarTitleLayout, topbarText, null);
        }

        // A URL color is stored as its decimal string in the same field that the BrowserModel
        // title values write, and is then applied everywhere.
        Integer color = AppUrlUtils.getTopbarBackgroundColor(url);
        if (color != null) {
            topbarStyle = new TopbarStyle();
            topbarStyle.colorValue = String.valueOf(color);
            applyTopbarStyle();
        } else {
            // Without a color, only the rent car title is refreshed, and its colored flag is
            // false.
            updateRentCarTitleColor();
        }

        // Style 1 sets the white back icon and 2 sets the default back icon. Any positive style,
        // including values other than 1 and 2, then hides the top bar.
        int iconStyle = AppUrlUtils.getIconStyle(url);
        if (iconStyle > 0) {
            switch (iconStyle) {
                case 1:
                    backButtonTransparent.setImageResource(R.drawable.selector_icon_back_white);
                    break;
                case 2:
                    backButtonTransparent.setImageResource(R.drawable.selector_icon_back);
                    break;
            }
            hideTopbar();
        }

        // Runs last so the loading-mode back icon overrides any icon set above.
        updateLoadingBackIcon();
    }

    /**
     * Does nothing outside loading mode. HIDDEN hides every bar control; any other style shows the
     * transparent back button with an icon chosen from the style and oneClickClose.
     */
    private void updateLoadingBackIcon() {
        if (!hasLoadingBackStyle || loadingBackStyle == null) {
            return;
        }
        if (loadingBackStyle == LoadingBackStyle.HIDDEN) {
            hideTopbarViews();
            return;
        }
        backButtonTransparent.setVisibility(View.VISIBLE);
        backButtonTransparent.setImageResource(BrowserBackButtonPresentation.iconForStyle(loadingBackStyle, oneClickClose));
    }

    /**
     * Used once loading ends. It hides both back buttons with GONE when the URL asks for that;
     * otherwise it shows them, picks the transparent icon from the URL icon style, and swaps the
     * opaque icon to a close icon for oneClickClose.
     */
    private void updateBackButtonVisibility() {
        if (org.apache.cordova.util.AppUrlUtils.shouldHideBackBtn(url)) {
            backButton.setVisibility(View.GONE);
            backButtonTransparent.setVisibility(View.GONE);
        } else {
            backButton.setVisibility(View.VISIBLE);
            backButtonTransparent.setVisibility(View.VISIBLE);
            backButtonTransparent.setImageResource(
                    BrowserBackButtonPresentation.iconForLevel(AppUrlUtils.getIconStyle(url), oneClickClose));
            if (oneClickClose) {
                backButton.setImageResource(R.drawable.browser_black_closed);
            }
        }
    }

    /**
     * A value equal to the string form of the right container's id is a signal to re-tint the
     * right icons with the existing color only. Any other value is a color: the style is created
     * if needed and fully reapplied.
     */
    private void onTopbarStyleChanged(String value) {
        if (String.valueOf(R.id.vg_topbar_right).equalsIgnoreCase(value)) {
            if (topbarStyle != null && !topbarStyle.isColorEmpty()) {
                tintTopbarRightIcons(topbarStyle.colorStateList);
            }
            return;
        }

        if (topbarStyle == null) {
            topbarStyle = new TopbarStyle();
        }
        topbarStyle.colorValue = value;
        applyTopbarStyle();
    }

    /**
     * Ignores events that carry no web view, and events arriving while the current fragment has no
     * controller or web view. The event's view must be a WebView, because it is cast to one.
     */
    private void onTopbarEvent(TopbarEvent topbarEvent) {
        if (topbarEvent == null || topbarEvent.getWebView() == null) {
            return;
        }
        View webView = topbarEvent.getWebView().getView();
        if (webView == null) {
            return;
        }
        BrowserFragment browserFragment = fragments.valueAt(currentTabIndex);
        WebViewController webViewController = browserFragment.getCordovaController();
        if (webViewController == null || webViewController.getWebView() == null) {
            return;
        }
        onReceivedTitle((WebView) webView, topbarEvent.getTitle());
        // After the title is set, the page switches to transparent mode: status bar insets are
        // applied and the container is laid out again.
        enterTransparentTopbarMode();
    }

    /**
     * Image children are tinted with SRC_IN, and text children get the color list. The main right
     * icon is not tinted; its field references are refreshed and its drawable level is recomputed
     * by updateBackIconLevel instead.
     */
    private void tintTopbarRightIcons(ColorStateList colorStateList) {
        if (topbarRightContainer.getChildCount() <= 0) {
            return;
        }
        for (int i = 0; i < topbarRightContainer.getChildCount(); i++) {
            View child = topbarRightContainer.getChildAt(i);
            ImageView imageView = TopbarMenuIconViewResolver.resolveIconView(child);
            if (imageView != null) {
                if (imageView.getId() == R.id.iv_topbar_right) {
                    topbarRightIcon = imageView;
                    topbarRightIconTransparent = findViewById(R.id.iv_topbar_right_transparent);
                    updateBackIconLevel();
                    continue;
                }
                ImageViewCompat.setImageTintMode(imageView, PorterDuff.Mode.SRC_IN);
                ImageViewCompat.setImageTintList(imageView, colorStateList);
            } else if (child instanceof TextView) {
                ((TextView) child).setTextColor(colorStateList);
            }
        }
    }


    /**
     * In a non-dark theme, a solid top bar color that fails isLightColor at 60 is replaced by
     * calculateStatusColor with 70. Dark themes and non-color backgrounds are copied as they are.
     */
    private void updateTopbarBackground() {
        Drawable background = topbarLayout.getBackground();
        if (!(isDarkTheme) && background instanceof ColorDrawable) {
            ColorDrawable colorDrawable = (ColorDrawable) background;
            int parsedColor = colorDrawable.getColor();
            if (!StatusBarUtils.isLightColor(parsedColor, 60)) {
                background = new ColorDrawable(StatusBarUtils.calculateStatusColor(parsedColor, 70));
            }
        }
        statusBarView.setBackground(background);
    }

    /**
     * Always shows the plain title and hides the rent car title first, so a list with fewer than
     * two entries leaves a single page with a normal title.
     */
    private void setupTabs(MoreTabsEvent moreTabs) {
        showTitleLayout();
        rentCarTitleLayout.setVisibility(View.GONE);

        if (moreTabs == null || moreTabs.getData() == null || moreTabs.getData().size() < 2) {
            return;
        }

        titleLayout.setVisibility(View.GONE);
        tabLayout.setVisibility(View.VISIBLE);

        // The last entry marked active wins; 0 is used when no entry is marked.
        int selectedTabIndex = 0;
        List<DataEntity> tabDataEntities = moreTabs.getData();
        // Tabs are rebuilt from scratch on every call, while fragments are reused through their
        // index tags.
        tabLayout.removeAllTabs();
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();

        for (int i = 0; i < tabDataEntities.size(); i++) {
            DataEntity tabDataEntity = tabDataEntities.get(i);
            Tab tab = tabLayout.newTab();

            TextView tabItemView = (TextView) View.inflate(this, R.layout.item_tablayout_tv, null);
            tabItemView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            tabItemView.setTextColor(ContextCompat.getColorStateList(this, R.color.selector_color_tabbar_blue));
            tabItemView.setText(tabDataEntity.getTitle());

            if (tabDataEntity.isActive()) {
                selectedTabIndex = i;
            }

            tab.setCustomView(tabItemView);
            tabLayout.addTab(tab);

            // An existing fragment under tag i is given the new URL instead of being recreated.
            String findFragmentTag = String.valueOf(i);
            BrowserFragment findFragment = (BrowserFragment) supportFragmentManager.findFragmentByTag(findFragmentTag);
            if (findFragment == null) {
                findFragment = BrowserFragment.newInstance(tabDataEntity.getUrl(), false);
                beginTransaction.add(R.id.common_framelayout_container, findFragment, findFragmentTag);
            } else {
                findFragment.setUrl(tabDataEntity.getUrl());
            }

            // Example: with currentTabIndex 0 and entry 2 active, fragments 0 and 2 stay shown
            // here, and the block below then hides 0 and shows 2.
            if (i != currentTabIndex && !tabDataEntity.isActive()) {
                beginTransaction.hide(findFragment);
            }
            if (fragments.indexOfValue(findFragment) < 0) {
                fragments.put(i, findFragment);
            }
        }

        // Swaps visibility from the old position to the active entry when they differ.
        if (selectedTabIndex != currentTabIndex) {
            BrowserFragment fragmentUnselected = fragments.valueAt(currentTabIndex);
            if (fragmentUnselected != null) {
                beginTransaction.hide(fragmentUnselected);
            }
            BrowserFragment fragmentSelected = fragments.valueAt(selectedTabIndex);
            if (fragmentSelected != null) {
                beginTransaction.show(fragmentSelected);
            }
        }

        // Drops fragments beyond the new list. Example: 4 stored and 3 entries, so tag "3" is
        // removed and removeAtRange(3, 1) trims the array.
        if (tabDataEntities.size() < fragments.size()) {
            for (int i = tabDataEntities.size(); i < fragments.size(); i++) {
                String findFragmentTag = String.valueOf(i);
                BrowserFragment findFragment = (BrowserFragment) supportFragmentManager.findFragmentByTag(findFragmentTag);
                if (findFragment != null) {
                    beginTransaction.remove(findFragment);
                }
            }
            fragments.removeAtRange(tabDataEntities.size(), fragments.size() - tabDataEntities.size());
        }

        // A selected tab gets 16dp bold text and an unselected tab goes back to 14dp regular. The
        // tab position becomes the fragment position.
        tabLayout.addOnTabSelectedListener(new OnTabSelectedListener() {
            @Override
            public void onTabSelected(Tab tab) {
                KeyboardUtil.hideKeyboard(tabLayout);
                if (tab.getCustomView() instanceof TextView) {
                    TextView tv = (TextView) tab.getCustomView();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                    tv.setTypeface(Typeface.DEFAULT_BOLD);
                }
                int position = tab.getPosition();
                if (position < 0) {
                    return;
                }
                switchFragment(MultiBrowserActivity.this, position);
            }

            @Override
            public void onTabUnselected(Tab tab) {
                if (tab.getCustomView() instanceof TextView) {
                    TextView tv = (TextView) tab.getCustomView();
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    tv.setTypeface(Typeface.DEFAULT);
                }
            }

            @Override
            public void onTabReselected(Tab tab) {
            }
        });

        // Commits synchronously before the fade, so the fragments exist when the tab is selected
        // at the end of the animation.
        beginTransaction.commitNowAllowingStateLoss();
        // Cross-fades over 1000 ms: the tabs fade in while the title fades out.
        tabLayout.setAlpha(0f);

        tabLayout.animate().alpha(1f).setDuration(1000).setListener(null);
        titleLayout.setAlpha(1f);
        // Effectively final copy so the anonymous listener can capture it.
        int _tabIndex = selectedTabIndex;
        titleLayout.animate().alpha(0f).setDuration(1000).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {

                // Bolds the text here because the listener was added after the tabs, so
                // TabLayout's automatic selection of the first tab never reached it. Calling
                // select() on a tab that is already selected only fires onTabReselected.
                Tab tabAt = getTabLayout(MultiBrowserActivity.this).getTabAt(_tabIndex);
                if (tabAt != null) {
                    if (tabAt.getCustomView() instanceof TextView) {
                        TextView tv = (TextView) tabAt.getCustomView();
                        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
                        tv.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                    tabAt.select();
                }
                getTitleContainer(MultiBrowserActivity.this).setVisibility(View.GONE);
            }
        });

        // Re-tints the new tabs when a style already exists.
        if (topbarStyle != null) {
            updateTabTextColors();
        }
    }

    /**
     * On a colored bar, the indicator and text are white; otherwise the default color and the blue
     * selector are used. Custom tab views get the colors directly as well.
     */
    private void updateTabTextColors() {
        if (topbarStyle == null) {
            return;
        }
        ColorStateList colorStateList;
        if (topbarStyle.parseColor()) {
            tabLayout.setSelectedTabIndicatorColor(Color.WHITE);
            colorStateList = ColorStateList.valueOf(Color.WHITE);
        } else {
            tabLayout.setSelectedTabIndicatorColor(TopbarStyle.getDefaultColor());
            colorStateList = ContextCompat.getColorStateList(this, R.color.selector_color_tabbar_blue);
        }

        tabLayout.setTabTextColors(colorStateList);
        if (tabLayout.getTabCount() <= 0) {
            return;
        }
        for (int i = 0; i < tabLayout.getTabCount(); i++) {
            Tab tab = tabLayout.getTabAt(i);
            if (tab != null && tab.getCustomView() != null && tab.getCustomView() instanceof TextView) {
                ((TextView) tab.getCustomView()).setTextColor(colorStateList);
            }
        }
    }


    /**
     * Needs topbarStyle to be non-null. A colored bar gets white icons and text with dark status
     * bar icons; a plain bar gets black selectors and light-mode status bar icons. The colors are
     * then pushed to the back button, titles, right icons, tabs and rent car title.
     */
    private void applyTopbarStyle() {
        if (topbarStyle.parseColor()) {
            topbarStyle.normalColor = topbarStyle.pressedColor = Color.WHITE;
            topbarStyle.colorStateList = ContextCompat.getColorStateList(this, R.color.selector_color_icon_white);
            StatusBarUtils.setStatusBarLightMode(this, false);
            if (!statusBarInsetApplied) {
                StatusBarUtils.setStatusBarColor(this, topbarStyle.parsedColor, 0);
            }
        } else {
            topbarStyle.normalColor = ContextCompat.getColor(this, R.color.textColor_28);
            topbarStyle.pressedColor = ContextCompat.getColor(this, R.color.textColor_84);
            topbarStyle.colorStateList = ContextCompat.getColorStateList(this, R.color.selector_color_icon_black);
            // If light mode could not be applied, the plain-bar status color is white passed with
            // 70 instead of plain white.
            boolean isLight = StatusBarUtils.setStatusBarLightMode(this, true);
            if (!statusBarInsetApplied) {
                if (isLight) {
                    StatusBarUtils.setStatusBarColor(this, Color.WHITE, 0);
                } else {
                    StatusBarUtils.setStatusBarColor(this, ContextCompat.getColor(this, R.color.white), 70);
                }
            }
        }

        topbarLayout.setBackgroundColor(topbarStyle.parsedColor);
        updateTopbarBackground();

        ImageViewCompat.setImageTintMode(backButton, PorterDuff.Mode.SRC_IN);
        ImageViewCompat.setImageTintList(backButton, topbarStyle.colorStateList);
        backTextView.setTextColor(topbarStyle.colorStateList);
        titleView.setTextColor(topbarStyle.normalColor);
        subtitleView.setTextColor(topbarStyle.pressedColor);

        tintTopbarRightIcons(topbarStyle.colorStateList);
        updateTabTextColors();
        updateRentCarTitleColor();
    }

    /**
     * Stores the colored flag under the layout's own id before CarListPageTitlePlugin updates its
     * colors.
     */
    private void updateRentCarTitleColor() {
        boolean isColor = topbarStyle != null && topbarStyle.parseColor();
        rentCarTitleLayout.setTag(rentCarTitleLayout.getId(), isColor);
        CarListPageTitlePlugin.updateColor(rentCarTitleLayout);
    }

    /**
     * Level encoding: +2 selects the light variant for a colored bar, and +1 selects the unread
     * badge. Example: level 0 on a colored bar with unread messages becomes 2 and then 3; level 3
     * on a plain bar with none becomes 1 and then 0.
     */
    private void updateBackIconLevel() {
        if (isInitialLoadingBackStyleHidden()) {
            hideTopbarViews();
            return;
        }
        // Returns early when the icon is detached or has no drawable.
        if (topbarRightIcon == null || topbarRightIcon.getParent() == null) {
            return;
        }
        Drawable drawable = topbarRightIcon.getDrawable();
        if (drawable == null) {
            return;
        }
        int mLevel = drawable.getLevel();
        boolean isDark = topbarStyle != null && topbarStyle.parseColor();
        boolean isIconLightMode = mLevel >= 2;
        // 图标亮暗模式
        if (isIconLightMode && !isDark) {
            mLevel = mLevel - 2;
        } else if (!isIconLightMode && isDark) {
            mLevel = mLevel + 2;
        }


        boolean hasMessage = UserMessage.hasUnreadMessages();
        boolean isIconNotice = mLevel % 2 == 1;
        if (isIconNotice && !hasMessage) {
            // 有消息通知，设置为无的
            mLevel = mLevel - 1;
        } else if (!isIconNotice && hasMessage) {
            // 没消息通知，设置为有的
            mLevel = mLevel + 1;
        }
        drawable.setLevel(mLevel);

        if (topbarRightIconTransparent != null) {
            Drawable topbarRightIconDrawable = topbarRightIconTransparent.getDrawable();
            if (topbarRightIconDrawable != null) {
                // The transparent icon uses iconStyle * 2 plus 1 for unread messages; for example,
                // style 1 with messages gives level 3.
                int level = AppUrlUtils.getIconStyle(url) * 2;
                level = hasMessage ? level + 1 : level;
                topbarRightIconDrawable.setLevel(level);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With no usable URL, the activity finishes before any layout is set.
        if (!readIntentUrl()) {
            finish();
            return;
        }

        setContentView(R.layout.activity_browser_multi);
        isDarkTheme = AppUtils.setupStatusBar(this);
        // Edge-to-edge is enabled before the insets listener is bound, so the inset height
        // reflects the real status bar.
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);

        fragmentContainer = findViewById(R.id.common_framelayout_container);
        applyContainerPadding();
        topbarLayout = findViewById(R.id.topbarLayout);
        statusBarView = findViewById(R.id.statusBarV);
        bindStatusBarInsets();

        titleLayout = findViewById(R.id.titleLayout);
        titleView = findViewById(R.id.topbarTitleTv);
        subtitleView = findViewById(R.id.tv_topbar_subtitle);
        backButton = findViewById(R.id.iv_back);
        backButton.setOnClickListener(this);
        backTextView = findViewById(R.id.tv_back);
        backTextView.setOnClickListener(this);
        topbarRightIcon = findViewById(R.id.iv_topbar_right);
        topbarRightIcon.setOnClickListener(this);
        topbarRightContainer = findViewById(R.id.vg_topbar_right);

        rentCarTitleLayout = findViewById(R.id.view_topabar_rent_car);

        tabLayout = findViewById(R.id.tabLayout);

        topbarLayoutTransparent = findViewById(R.id.topbarLayoutTransparent);
        backButtonTransparent = findViewById(R.id.iv_back_transparent);
        backButtonTransparent.setOnClickListener(this);
        topbarRightIconTransparent = findViewById(R.id.iv_topbar_right_transparent);
        topbarRightIconTransparent.setOnClickListener(this);

        // Every view is bound before this call because configureFromUrl touches most of them.
        configureFromUrl();
        // Hiding the bar removes it entirely; the transparent option swaps in the transparent bar
        // and applies insets.
        if (org.apache.cordova.util.AppUrlUtils.shouldHideTopBar(url)) {
            topbarLayout.setVisibility(View.GONE);
        } else if (org.apache.cordova.util.AppUrlUtils.shouldTransparentTopBar(url)) {
            topbarLayout.setVisibility(View.GONE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
            enterTransparentTopbarMode();
        }

        if (org.apache.cordova.util.AppUrlUtils.shouldHideBackBtn(url)) {
            backButton.setVisibility(View.INVISIBLE);
        }

        // Runs again after the visibility changes above, so loading mode still wins over them.
        updateLoadingBackIcon();
        updateBackIconLevel();
        ViewUtils.setLongClickWithDuration(titleLayout, 2000, this::onTitleLongClick);
        AppUtils.attachFunTestEntrance(titleLayout);
        // Runs last, so the first fragment and the observers start after the top bar is
        // configured.
        init();
    }

    /**
     * Adds the bottom system inset on top of the container's existing bottom padding.
     */
    private void applyContainerPadding() {
        if (fragmentContainer == null) {
            return;
        }
        SystemBarInsetsUtils.applyBottomPaddingInsets(fragmentContainer, fragmentContainer.getPaddingBottom());
    }

    /**
     * Called from onCreate with the flag false and again from applyStatusBarInsets with it true;
     * the tag records the flag's current value.
     */
    private void bindStatusBarInsets() {
        if (statusBarView == null) {
            return;
        }
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setTag(R.id.statusBarV, statusBarInsetApplied);
        SystemBarInsetsUtils.setStatusBarInsetsListener(statusBarView, this::onInsetsApplied);
    }

    /**
     * Sizes the strip to the inset, then recolors it and reapplies the current top bar alpha so
     * the strip matches the bar.
     */
    private void onInsetsApplied(View root, int statusBarInsetH, WindowInsetsCompat insets) {
        statusBarHeight = statusBarInsetH;
        SystemBarInsetsUtils.setHeight(root, statusBarHeight);
        updateTopbarBackground();
        setTopbarAlpha(topbarLayout.getAlpha());
    }

    /**
     * Prefers the strip's positive laid-out height, then the activity query, then the last inset;
     * gives 0 when none is known.
     */
    private int getStatusBarInsetHeight() {
        if (statusBarView != null && statusBarView.getLayoutParams() != null
                && statusBarView.getLayoutParams().height > 0) {
            return statusBarView.getLayoutParams().height;
        }
        int statusBarHeightCompat = SystemBarInsetsUtils.getStatusBarHeightOfActivity(this);
        return statusBarHeightCompat > 0 ? statusBarHeightCompat : statusBarHeight;
    }

    /**
     * Example: a 132 px bar dimension plus a 72 px status inset gives 204.
     */
    public int getTopbarTotalHeight() {
        return getResources().getDimensionPixelSize(R.dimen.app_topbar_height) + getStatusBarInsetHeight();
    }

    /**
     * Only the first call takes the snapshot, so restoring after several hides brings back the
     * original states.
     */
    private void hideTopbarViews() {
        if (!topbarStateSaved) {
            savedTopbarRightVisibility = topbarRightContainer == null
                    ? View.VISIBLE : topbarRightContainer.getVisibility();
            View transparentRight = findViewById(R.id.vg_topbar_right_transparent);
            savedTransparentVisibility = transparentRight == null
                    ? View.VISIBLE : transparentRight.getVisibility();
            topbarStateSaved = true;
        }
        if (backButton != null) {
            backButton.setVisibility(View.GONE);
        }
        if (backButtonTransparent != null) {
            backButtonTransparent.setVisibility(View.GONE);
        }
        if (topbarRightContainer != null) {
            topbarRightContainer.setVisibility(View.GONE);
        }
        View transparentRight = findViewById(R.id.vg_topbar_right_transparent);
        if (transparentRight != null) {
            transparentRight.setVisibility(View.GONE);
        }
    }

    /**
     * For combination visibility 1, the snapshot is discarded and the bar controls stay hidden.
     * Otherwise only views still GONE are restored.
     */
    private void restoreTopbarVisibility() {
        if (!topbarStateSaved) {
            return;
        }
        if (topbarCombination != null && topbarCombination.visibility == 1) {
            topbarStateSaved = false;
            return;
        }
        if (topbarRightContainer != null && topbarRightContainer.getVisibility() == View.GONE) {
            topbarRightContainer.setVisibility(savedTopbarRightVisibility);
        }
        View transparentRight = findViewById(R.id.vg_topbar_right_transparent);
        if (transparentRight != null && transparentRight.getVisibility() == View.GONE) {
            transparentRight.setVisibility(savedTransparentVisibility);
        }
        topbarStateSaved = false;
    }

    /**
     * Sets the flag before bindStatusBarInsets so the tag records true. Inset delivery is
     * requested on attach so the listener still runs if insets were already dispatched.
     */
    private void applyStatusBarInsets() {
        SystemBarInsetsUtils.makeWindowEdgeToEdge(this);
        statusBarInsetApplied = true;
        bindStatusBarInsets();
        statusBarView.setVisibility(View.VISIBLE);
        statusBarView.setTag(R.id.statusBarV, statusBarInsetApplied);
        SystemBarInsetsUtils.requestInsetsWhenAttached(statusBarView);
        updateTopbarBackground();
        setTopbarAlpha(topbarLayout.getAlpha());
    }

    public final boolean onTitleLongClick(View v) {
        ClipboardUtils.copyTextWithMessage(url, "链接已拷贝");
        return false;
    }

    /**
     * Returns false for missing extras or an empty URL; browserInfo is built only when it
     * succeeds.
     */
    public boolean readIntentUrl() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            url = bundle.getString("param_url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            browserInfo = new BrowserInfo(url);
            return true;
        }
        return false;
    }

    @Override
    public boolean shouldRegisterEventBus() {
        return true;
    }

    /**
     * Clears the topToBottom constraint (-1 unsets it) and pins the container's top to the parent,
     * so content starts under the bars. The layout request runs 100 ms later.
     */
    public final void layoutWebViewBelowTopbar() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) fragmentContainer.getLayoutParams();
        layoutParams.topToBottom = -1;
        layoutParams.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
        fragmentContainer.postDelayed(() -> requestContainerLayout(), 100);
        webViewLayoutAdjusted = true;
    }

    public final void requestContainerLayout() {
        fragmentContainer.requestLayout();
    }

    /**
     * If the array is empty, it is rebuilt from the FragmentManager with list positions as keys.
     * An out-of-range index hides every fragment and leaves currentTabIndex unchanged.
     */
    public final void showFragment(int newTabIndex) {
        final FragmentManager supportFragmentManager = getSupportFragmentManager();
        FragmentTransaction beginTransaction = supportFragmentManager.beginTransaction();

        BrowserFragment activeFragment = null;
        if (fragments.size() < 1) {
            List<Fragment> allFragments = supportFragmentManager.getFragments();
            for (int i = 0; i < allFragments.size(); i++) {
                Fragment tmpFragment = allFragments.get(i);
                if (tmpFragment instanceof BrowserFragment) {
                    fragments.put(i, (BrowserFragment) tmpFragment);
                }
            }
        }

        for (int i = 0; i < fragments.size(); i++) {
            BrowserFragment tmpFragment = fragments.valueAt(i);
            if (newTabIndex == i) {
                currentTabIndex = newTabIndex;
                beginTransaction.show(tmpFragment);
                activeFragment = tmpFragment;
            } else {
                beginTransaction.hide(tmpFragment);
            }
        }
        // The shown fragment is told to load if needed, and the bar alpha takes that fragment's
        // own scroll ratio.
        if (activeFragment != null) {
            activeFragment.needsLoad();
            setTopbarAlpha(activeFragment.getTopbarRatio());
        }
        beginTransaction.commitNowAllowingStateLoss();
    }

    /**
     * A true tag under titleView's id marks a custom title: the current text is kept and the
     * subtitle shows only when it has text. An empty title never overwrites the view.
     */
    public void onReceivedTitle(WebView view, String title) {
        showTitleLayout();

        Boolean customTitle = (Boolean) titleView.getTag(titleView.getId());
        if (customTitle != null && customTitle) {
            title = titleView.getText().toString();
            subtitleView.setVisibility(TextUtils.isEmpty(subtitleView.getText()) ? View.GONE : View.VISIBLE);
        } else {
            subtitleView.setVisibility(View.GONE);
            subtitleView.setText("");
        }

        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }
    }

    /**
     * Both methods do nothing while tabs or the rent car title are visible, so the plain title
     * cannot cover them.
     */
    public void showTitleLayout() {
        if (tabLayout.getVisibility() == View.VISIBLE || rentCarTitleLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        titleLayout.setVisibility(View.VISIBLE);
    }

    public void showLoadingView() {
        if (tabLayout.getVisibility() == View.VISIBLE || rentCarTitleLayout.getVisibility() == View.VISIBLE) {
            return;
        }
        titleLayout.setVisibility(View.GONE);
    }

    public final void enterTransparentTopbarMode() {
        applyStatusBarInsets();
        layoutWebViewBelowTopbar();
    }

    /**
     * The ratio runs from 0 (transparent bar) to 1 (opaque bar). Example: 0.4 gives the opaque bar
     * alpha 0.4 and the transparent bar 0.6, with both visible. In loading mode with combination
     * 1, the transparent bar is pinned fully visible instead.
     */
    public void setTopbarAlpha(float currentRatio) {
        if (isInitialLoadingBackStyleHidden()) {
            hideTopbarViews();
        }
        if (hasLoadingBackStyle && topbarCombination != null
                && topbarCombination.visibility == 1) {
            topbarLayout.setVisibility(View.GONE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
            topbarLayoutTransparent.setAlpha(1f);
            statusBarView.setVisibility(View.VISIBLE);
            return;
        }
        statusBarView.setAlpha(currentRatio);
        statusBarView.setVisibility(View.VISIBLE);
        topbarLayout.setAlpha(currentRatio);
        topbarLayoutTransparent.setAlpha(1f - currentRatio);
        if (currentRatio == 0f) {
            topbarLayout.setVisibility(View.GONE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
        } else if (currentRatio == 1f) {
            topbarLayout.setVisibility(View.VISIBLE);
            topbarLayoutTransparent.setVisibility(View.GONE);
        } else {
            topbarLayout.setVisibility(View.VISIBLE);
            topbarLayoutTransparent.setVisibility(View.VISIBLE);
        }
    }

    public final void hideTopbar() {
        applyTopbarVisibility(true);
    }

    /**
     * Combination 1 without animation fades to ratio 0. With animation, loading mode keeps only
     * the transparent bar; otherwise both bars and the strip are removed. Combination 2 always
     * fades to 0, and other values do nothing.
     */
    public final void applyTopbarVisibility(boolean animated) {
        switch (topbarCombination.visibility) {
            case 1:
                if (!animated) {
                    setTopbarAlpha(0f);
                } else if (hasLoadingBackStyle) {
                    topbarLayout.setVisibility(View.GONE);
                    topbarLayoutTransparent.setVisibility(View.VISIBLE);
                    topbarLayoutTransparent.setAlpha(1f);
                } else {
                    topbarLayout.setVisibility(View.GONE);
                    statusBarView.setVisibility(View.GONE);
                    topbarLayoutTransparent.setVisibility(View.GONE);
                }
                break;
            case 2:
                setTopbarAlpha(0f);
                break;
        }
    }

    public void enforceInitialLoadingTopbarVisibility() {
        if (isInitialLoadingBackStyleHidden()) {
            hideTopbarViews();
        }
    }

    public boolean isInitialLoadingBackStyleHidden() {
        return hasLoadingBackStyle && loadingBackStyle == LoadingBackStyle.HIDDEN;
    }

    /**
     * A null event gives full opacity. Example at 3x density: leftWidth 20dp and height 120dp give
     * 60 and 360 px, so a scroll of 210 yields (210-60)/300 = 0.5. A scroll of 500 is clamped to
     * 360, which yields 1, and the result is then capped by the event opacity.
     */
    public float computeTopbarAlpha(float contentScrollY, TopbarEvent topbarEvent) {
        if (topbarEvent == null) {
            return 1;
        }
        float left = SizeUtils.dp2px(topbarEvent.getLeftWidth());
        float size = SizeUtils.dp2px(topbarEvent.getHeight());
        float range = size - left;
        if (contentScrollY <= left) {
            return 0f;
        }
        if (contentScrollY > size) {
            contentScrollY = size;
        }
        float acitveRatio = (contentScrollY - left) / range;
        if (acitveRatio > topbarEvent.getOpacity()) {
            acitveRatio = topbarEvent.getOpacity();
        }
        return acitveRatio;
    }

    /**
     * Only the fragment at position 0 ends loading mode, and only once. The flag is cleared first
     * so the calls below take their non-loading branches.
     */
    public void onFragmentLoaded(BrowserFragment fragment, WebView webView) {
        if (!hasLoadingBackStyle || fragments.size() == 0) {
            return;
        }
        BrowserFragment firstFragment = fragments.valueAt(0);
        if (firstFragment != fragment) {
            return;
        }
        hasLoadingBackStyle = false;
        restoreTopbarVisibility();
        updateBackButtonVisibility();
        applyTopbarVisibility(true);
        updateBackIconLevel();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.iv_back:
            case R.id.iv_back_transparent:
            case R.id.tv_back:
                KeyboardUtil.hideKeyboard(v);
                // Finishes directly when the URL asks to ignore history; otherwise it goes through
                // onBackPressed.
                if (backToPreviousIgnoringHistory) {
                    finish();
                    return;
                }
                onBackPressed();
                break;
        }
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData event) {
    }

    /**
     * The current fragment handles back first. Failing that, a later tab returns to tab 0, and
     * only the first tab falls through to closing the activity.
     */
    @Override
    public void onBackPressed() {
        if (currentTabIndex < fragments.size()) {
            BrowserFragment fragment = fragments.valueAt(currentTabIndex);
            if (fragment != null && fragment.onBackPressed()) {
                return;
            }
            if (currentTabIndex > 0) {
                if (tabLayout.getTabCount() > 0) {
                    Tab tab = tabLayout.getTabAt(0);
                    if (tab != null) {
                        tab.select();
                        return;
                    }
                }
            }
        }
        super.onBackPressed();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (1010 == requestCode && 1011 == resultCode) {
            if (fragments.size() > 0) {
                for (int i = 0; i < fragments.size(); i++) {
                    BaseAppWebFragment fragment = fragments.valueAt(i);
                    if (fragment != null) {
                        fragment.onActivityResult(requestCode, resultCode, data);
                    }
                }
            }
        }
    }

    /**
     * Result 1011 is set on every finish, including when the intent had no URL.
     */
    @Override
    public void finish() {
        setResult(1011);
        super.finish();
        DisplayAnimUtils.applyExitTransition(this);
    }

}
