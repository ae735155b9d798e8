/*
 * Builds and maintains the home screen's bottom tab bar from a tab configuration that comes from
 * shared preferences, a bundled raw JSON resource, or the server. One shared presenter is attached
 * to the home activity, and initTabs then inflates one BadgeTabView per configured tab, stores the
 * tab object in the view tag, pairs the view with a native or web fragment, and draws badges or
 * large icons into a separate overlay layout. fetchTabs keeps newer remote data as pending, and
 * the next initTabs rebuilds the bar from it. Static helpers find tabs by name, URL or id through
 * the view tags, and onTabChecked records clicks so badges and highlight icons stay cleared across
 * launches.
 */
package com.zentaFen.feature.home;

import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Base64;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.collection.ArrayMap;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.gson.Gson;
import com.mutou.badgetab.BadgeTabLayout;
import com.mutou.badgetab.BadgeTabView;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.analytics.SensorsManager;
import com.zentaFen.feature.circle.DrivingSubHomeFragment;
import com.zentaFen.feature.homenative.MainFragment;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.feature.mine.MineFragment;
import com.zentaFen.model.TabsBean;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.calneno.common.util.AppUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.ResourceUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ViewUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.cordova.LOG;
import org.apache.cordova.util.AppUrlUtils;

public class TabsPresenter implements View.OnClickListener {

    /**
     * Set by attach and cleared by detach; loadDefaultTabs, initTabs and the badge code read
     * resources and views through it, so they need an attached activity.
     */
    public HomeActivity activity;
    /**
     * Holds one BadgeTabView per shown tab, with view ids i + 1, where i is the tab's index in the
     * list chosen by initTabs.
     */
    public BadgeTabLayout tabLayout;
    /**
     * Overlay layout for large icons and image badges; their view ids are derived from the tab
     * view ids, so onTabChecked can find them again.
     */
    public ConstraintLayout badgeLayout;
    /**
     * Configuration the bar is currently built from; loaded lazily by getTabsBean and replaced by
     * pendingTabsBean in initTabs.
     */
    public TabsBean tabsBean;
    /**
     * Assigned only in loadTabs, so any method that writes click state or caches tabs needs
     * loadTabs to have run first.
     */
    public SharedPreferences prefs;
    /**
     * Process-wide presenter created by getInstance and dropped by reset.
     */
    public static TabsPresenter instance;

    public static final String TAG = "ZZCTabs";
    /**
     * Remote configuration accepted by fetchTabs but not shown yet; initTabs moves it into
     * tabsBean and clears it.
     */
    public TabsBean pendingTabsBean;
    /**
     * Time of the last successful response, used by needRefresh to limit fetches to one per 30
     * seconds.
     */
    public long lastFetchTime;
    /**
     * Badge type drawn as a plain dot; setupBadge also handles types 2 (text) and 4 (image).
     */
    public static final int TYPE_DOT = 1;
    public static final String TABS_JSON_RESOURCE = "home_bottom_tabs_data_json";
    /**
     * Version of the bundled JSON; loadTabs uses the bundled data when this is newer than the
     * cached version.
     */
    public static final String TABS_VERSION = "2.0.15";
    /**
     * Tab data version read from prefs, or the default bean's version after a fallback.
     */
    public String currentVersion;
    /**
     * True when the app version name changed since the last launch; it makes fetchTabs accept
     * remote tabs whatever their version.
     */
    public boolean versionChanged;
    /**
     * Maps page tags to the fragments created for them during one initTabs pass; clearTabs empties
     * it.
     */
    public ArrayMap<String,Fragment> fragmentCache = new ArrayMap<>();

    /**
     * Double-checked lazy creation, so every caller gets the same presenter and the static helpers
     * below can read its views.
     */
    public static TabsPresenter getInstance() {
        if (instance == null) {
            synchronized (TabsPresenter.class) {
                if (instance == null) {
                    instance = new TabsPresenter();
                }
            }
        }
        return instance;
    }

    /**
     * Must run before initTabs because the bar, the badge overlay and the activity are all read
     * from here; returns this so calls can be chained.
     */
    public TabsPresenter attach(HomeActivity activity) {
        this.activity = activity;
        this.tabLayout = activity.findViewById(R.id.home_tab_layout);
        this.badgeLayout = activity.findViewById(R.id.home_tab_badge_layout);

        return this;
    }

    /**
     * Drops the presenter with its cached tabs, so the next home screen loads them anew.
     */
    public static void reset() {
        // Detaching first empties the bar and badge layouts, so no views stay tied to a presenter
        // that is being dropped.
        if (instance != null) {
            instance.detach();
        }
        instance = null;
    }

    /** Position of the tab of this name in the bar, or -1. */
    public static int getTabIndex(String tabName) {
        BadgeTabView tabView = findTabByName(tabName);
        if (tabView == null) return -1;
        return getInstance().tabLayout.indexOfChild(tabView);
    }

    /**
     * Returns the view id, which is the tab's index in its list plus one, or -1 when no tab has
     * that name.
     */
    public static int getTabId(String tabName) {
        BadgeTabView tabView = findTabByName(tabName);
        if (tabView == null) return -1;
        return tabView.getId();
    }

    /**
     * Reapplies titles after a language change with the same rule initTabs uses: the traditional
     * title when the locale is not simplified Chinese and one is given, otherwise the plain title.
     */
    public static void refreshTabTitles() {
        if (getInstance() == null || getInstance().tabLayout == null) return;
        BadgeTabLayout tabLayout = getInstance().tabLayout;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            BadgeTabView child = (BadgeTabView) tabLayout.getChildAt(i);
            TabsBean.Tab tab = getTab(child);
            if (tab != null)
                child.getTextView().setText(!LanguageUtils.isSimplifiedChinese() && !TextUtils.isEmpty(tab.traditionalTitle) ? tab.traditionalTitle : tab.title);
        }
    }

    /**
     * Applies one color list to every tab's text and icon, replacing per-tab colors set by
     * initTabs; SRC_IN keeps the icon shape and replaces its colors with the tint.
     */
    public static void setTabTint(ColorStateList colorStateList) {
        if (getInstance() == null || getInstance().tabLayout == null) return;
        BadgeTabLayout tabLayout = getInstance().tabLayout;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            BadgeTabView child = (BadgeTabView) tabLayout.getChildAt(i);
            ImageView mIconIV = child.getIconView();
            TextView mTextTV = child.getTextView();

            mTextTV.setTextColor(colorStateList);
            ImageViewCompat.setImageTintList(mIconIV, colorStateList);
            ImageViewCompat.setImageTintMode(mIconIV, PorterDuff.Mode.SRC_IN);
        }
    }

    /**
     * Linear scan over the bar's children, matching the name held in each view tag; returns null
     * for an empty name or when no tab is found.
     */
    @Nullable
    public static BadgeTabView findTabByName(String tabName) {
        if (TextUtils.isEmpty(tabName)) return null;
        if (getInstance() == null || getInstance().tabLayout == null) return null;
        BadgeTabLayout tabLayout = getInstance().tabLayout;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            BadgeTabView chileView = (BadgeTabView) tabLayout.getChildAt(i);
            if (tabName.equals(getTabName(chileView))) {
                return chileView;
            }
        }
        return null;
    }

    /**
     * Returns an empty string, not null, when no tab has that name.
     */
    @Nullable
    public static String getPageTag(String tabName) {
        TabsBean.Tab tab = getTab(findTabByName(tabName));
        if (tab == null) return "";
        return tab.getPageTag();
    }

    @Nullable
    public static String getTabUrl(String tabName) {
        TabsBean.Tab tab = getTab(findTabByName(tabName));
        return tab != null ? tab.url : null;
    }

    /**
     * Matches through AppUrlUtils.equalsUrl rather than plain string equality, and returns the
     * first matching tab or null.
     */
    @Nullable
    public static BadgeTabView findTabByUrl(String tabUrl) {
        if (TextUtils.isEmpty(tabUrl)) return null;
        if (getInstance() == null || getInstance().tabLayout == null) return null;
        BadgeTabLayout tabLayout = getInstance().tabLayout;
        for (int i = 0; i < tabLayout.getChildCount(); i++) {
            BadgeTabView chileView = (BadgeTabView) tabLayout.getChildAt(i);
            TabsBean.Tab tab = getTab(chileView);
            if (tab != null && AppUrlUtils.equalsUrl(tabUrl, tab.url))
                return chileView;
        }
        return null;
    }

    /**
     * Clears the same preferences file that loadTabs reads (named by TAG), so the next loadTabs
     * finds no cache and uses the bundled defaults.
     */
    public static void clearCache() {
        SPUtils.getPrefs("ZZCTabs").edit().clear().apply();
    }

    /**
     * initTabs puts the tab object in each view tag; any other tag, or a null view, gives null.
     */
    public static TabsBean.Tab getTab(BadgeTabView tabView) {
        if (tabView == null) return null;
        Object tag = tabView.getTag();
        return tag instanceof TabsBean.Tab ? (TabsBean.Tab) tag : null;
    }

    public static String getTabName(@NonNull BadgeTabView tabView) {
        TabsBean.Tab tab = getTab(tabView);
        return tab != null ? tab.name : null;
    }

    public static String buildNativeUrl(String str) {
        return new Uri.Builder()
                .scheme("carrental")
                .authority("native.to")
                .path("/main/")
                .appendPath(str)
                .build().toString();
    }

    /**
     * Exceptions are swallowed so this can run when the layouts are null, for example after
     * detach; the fragment cache is emptied along with the views.
     */
    public void clearTabs() {
        try {
            this.tabLayout.clearCheck();
            this.tabLayout.removeAllViews();
            this.badgeLayout.removeAllViews();
            this.fragmentCache.clear();
        } catch (Exception e) {

        }
    }

    /**
     * True after fetchTabs accepted a newer remote configuration that initTabs has not applied
     * yet.
     */
    public boolean hasPendingTabs() {
        return this.pendingTabsBean != null;
    }

    // 版本比较逻辑
    public final boolean isNewerVersion(String current, String other) {
        // other 比 current 新时返回 true
        String[] c = current.split("\\.");
        // Example: current "2.0.9" and other "2.0.15" are equal in the first two parts, then 9
        // versus 15 returns true. Only as many parts as current has are compared, so "2.0" against
        // "2.0.1" returns false, and a part missing from other counts as 0.
        String[] o = other.split("\\.");
        for (int i = 0; i < c.length; i++) {
            int cNum = NumberUtils.parseInt(c[i]);
            int oNum = i < o.length ? NumberUtils.parseInt(o[i]) : 0;
            if (cNum != oNum) {
                return oNum > cNum;
            }
        }
        // 相等或更旧
        return false;
    }

    /**
     * The bean passed to the server is loaded first, which also makes sure prefs and tabsBean are
     * set before onSuccess reads them.
     */
    public void fetchTabs(@Nullable Runnable callback) {
        TabsBean oldTabsBean = getTabsBean(false);
        NetServerApi.getInstance().fetchHomeTabs(oldTabsBean, new NetResponseListener2<TabsBean>() {
            @Override
            public void onFinish(int errorCode) {
                // The callback runs on every outcome, whether success, rejection or error.
                super.onFinish(errorCode);
                if (callback != null) callback.run();
            }

            @Override
            public void onSuccess(TabsBean tabsBean) {
                lastFetchTime = DateUtils.now();
                // The fetch time is recorded before the availability check, so a response with no
                // usable tabs still holds off refetching for 30 seconds.
                if (tabsBean == null || !tabsBean.isAvailable()) return;
                String newVersion = tabsBean.version;
                String currentVersion = TabsPresenter.this.tabsBean.version;

                // Remote data replaces the current data when there is no current version, when the
                // app was updated, or when the remote version is newer; in any other case the
                // response is dropped.
                if (TextUtils.isEmpty(currentVersion)
                        || versionChanged
                        || isNewerVersion(currentVersion, newVersion)) {

                    List<TabsBean.Tab> currentTabs = TabsPresenter.this.tabsBean.data.tabs;
                    List<TabsBean.Tab> remoteTabs = tabsBean.data.tabs;

                    // If either list is empty the remote data is not stored at all, so the current
                    // bar stays unchanged.
                    if (currentTabs == null || currentTabs.isEmpty() || remoteTabs == null || remoteTabs.isEmpty()) {
                        return;
                    }

                    // 遍历当前底部栏所有tab
                    for (TabsBean.Tab oTab : currentTabs) {
                        // 遍历远程数据中所有type一致的tab，逐个覆盖
                        for (TabsBean.Tab nTab : remoteTabs) {
                            // Each remote tab takes the click state of a current tab with the same
                            // type and version, so a badge the user already dismissed stays
                            // dismissed until the server changes that tab's version.
                            if (oTab.type != nTab.type) continue;
                            if (oTab.version != null && nTab.version != null && oTab.version.equals(nTab.version)) {
                                nTab.isClicked = oTab.isClicked;
                            }
                        }
                    }
                    // Stored at once so the next launch starts from it, while the visible bar only
                    // changes at the next initTabs.
                    prefs.edit()
                            .putString("key_tabs", GsonUtils.toJson(tabsBean))
                            .putString("key_tabs_version", newVersion)
                            .apply();
                    pendingTabsBean = tabsBean;
                }
            }

            @Override
            public void onError(String msg, @Nullable Throwable throwable) {
                LOG.e(TAG, msg, throwable);
            }
        });
    }

    /**
     * Refetch when nothing is loaded yet or more than 30,000 ms have passed since the last
     * successful response.
     */
    public boolean needRefresh() {
        return tabsBean == null || DateUtils.now() - lastFetchTime > 30_000;
    }

    public BadgeTabView getCheckedTabView() {
        if (tabLayout != null) {
            int checkedTabId = tabLayout.getCheckedBadgeTabViewId();
            // With nothing checked it falls back to id 1, the first entry of the tab list; this
            // returns null when that entry was skipped in initTabs.
            if (checkedTabId < 1) checkedTabId = 1;
            return tabLayout.findViewById(checkedTabId);
        }
        return null;
    }

    /**
     * Loads from prefs or defaults only once; passing true, or a loaded bean, returns the current
     * field as it is, possibly null.
     */
    public TabsBean getTabsBean(boolean refresh) {
        if (tabsBean == null && !refresh) {
            tabsBean = loadTabs();
        }
        return tabsBean;
    }

    /**
     * Reads the cached version and tabs, then checks the app version; checkAppVersionChanged
     * records the new app version, so it reports a change only on the first call after an update.
     */
    public final TabsBean loadTabs() {
        prefs = SPUtils.getPrefs(TAG);
        this.currentVersion = readCachedVersion();
        tabsBean = readCachedTabs();
        versionChanged = checkAppVersionChanged();
        // 新安装或有更新或缓存无更新则使用默认数据
        if (currentVersion == null ||
                tabsBean == null ||
                tabsBean.version == null ||
                tabsBean.data == null ||
                versionChanged || isNewerVersion(currentVersion, TABS_VERSION)) {
            // Fallback path: bundled JSON, or the hard-coded list when that fails. Its version is
            // written as key_tabs_version; when it is null, SharedPreferences treats putString of
            // null as a removal, so the next load falls back again.
            tabsBean = loadDefaultTabs();
            currentVersion = tabsBean.version;
            prefs.edit()
                    .putString("key_tabs", GsonUtils.toJson(tabsBean))
                    .putString("key_tabs_version", this.tabsBean.version)
                    .apply();
        }
        return tabsBean;
    }

    @NonNull
    public final TabsBean loadDefaultTabs() {
        // The bundled JSON is parsed with a plain Gson; any parse failure is swallowed and leads
        // to the hard-coded list below.
        String defaultTabsJson = ResourceUtils.readRawString(TABS_JSON_RESOURCE);
        TabsBean defaultBean = null;
        if (!TextUtils.isEmpty(defaultTabsJson)) {
            try {
                defaultBean = new Gson().fromJson(defaultTabsJson, TabsBean.class);
                // Copies remembered click flags onto the bundled tabs before they are cached; an
                // exception here is caught below while defaultBean stays parsed.
                restoreClickedState(defaultBean);
            } catch (Exception e) {
            }
        }

        // Hard-coded five-tab bar used when the bundled JSON is missing or unreadable. Only member
        // gets a title and URL here, and the others get their titles and native URLs from the name
        // switch in initTabs.
        if (defaultBean == null) {
            List<TabsBean.Tab> defaultTabs = new ArrayList<>();
            {
                TabsBean.Tab tab = new TabsBean.Tab();
                tab.name = "home";
                defaultTabs.add(tab);
            }

            {
                TabsBean.Tab tab = new TabsBean.Tab();
                tab.name = "member";
                tab.title = activity.getResources().getString(R.string.app_member);
                tab.url = com.zentaFen.util.AppUrlUtils.getApiUrlForKey("member");
                defaultTabs.add(tab);
            }

            {
                TabsBean.Tab tab = new TabsBean.Tab();
                tab.name = "store";
                tab.url = "https://store.example/cdf_li";
                defaultTabs.add(tab);
            }

            {
                TabsBean.Tab tab = new TabsBean.Tab();
                tab.name = "chat";
                defaultTabs.add(tab);
            }
            {
                TabsBean.Tab tab = new TabsBean.Tab();
                tab.name = "account";
                defaultTabs.add(tab);
            }

            TabsBean.Data barTabsData = new TabsBean.Data();
            barTabsData.tabs = defaultTabs;

            defaultBean = new TabsBean();
            // A null version makes loadTabs treat this bean as having no cached version the next
            // time it loads.
            defaultBean.version = null;
            defaultBean.data = barTabsData;
        }
        return defaultBean;
    }

    @Nullable
    public final TabsBean readCachedTabs() {
        // An absent or empty entry gives null, which makes loadTabs fall back to default tabs.
        String tabsToString = prefs.getString("key_tabs", null);
        return !TextUtils.isEmpty(tabsToString) ? GsonUtils.fromJson(tabsToString, TabsBean.class) : null;
    }

    @Nullable
    public final String readCachedVersion() {
        return prefs.getString("key_tabs_version", null);
    }

    /**
     * Compares the stored app version name with the running one and stores the running one when
     * they differ or nothing was stored, so it returns true on a first launch and on the first
     * launch after an update, and false afterwards.
     */
    public final boolean checkAppVersionChanged() {
        String oldVersion = SPUtils.getString("lastVersion", "");
        String newVersion = AppUtils.getAppVersionName();
        if (TextUtils.isEmpty(oldVersion)) {
            SPUtils.getDefaultPrefs().edit()
                    .putString("lastVersion", newVersion)
                    .apply();
            return true;
        } else {
            if (!newVersion.equals(oldVersion)) {
                SPUtils.getDefaultPrefs()
                        .edit()
                        .putString("lastVersion", newVersion)
                        .apply();
                return true;
            }
        }
        return false;
    }

    /**
     * Needs prefs to be set, which loadTabs does before it calls loadDefaultTabs. Nothing is
     * restored unless a versioned cached configuration exists.
     */
    public final void restoreClickedState(@NonNull TabsBean defaultBean) {
        TabsBean dataLocal = readCachedTabs();
        if (dataLocal == null || dataLocal.data == null || dataLocal.version == null)
            return;

        List<TabsBean.Tab> tabsLocal = dataLocal.data.tabs;
        List<TabsBean.Tab> tabsDefault = defaultBean.data.tabs;
        if (tabsLocal == null || tabsLocal.isEmpty() || tabsDefault == null || tabsDefault.isEmpty())
            return;

        for (TabsBean.Tab oTab : tabsLocal) {
            for (TabsBean.Tab nTab : tabsDefault) {
                // Pairs cached and default tabs by type, then reads a boolean flag stored under
                // the default tab's name.
                if (oTab.type != nTab.type) continue;

                boolean hasClicked = prefs.getBoolean(nTab.name, false);
                if (prefs.getBoolean(nTab.name, false)) {
                    nTab.isClicked = hasClicked;
                    // The flag is removed once applied, so it is carried over only once; later
                    // pairs of the same type read false and leave isClicked unchanged.
                    prefs.edit().remove(nTab.name).apply();
                }
            }
        }
    }

    /**
     * Clears the views before dropping the references, because clearTabs needs the layouts.
     */
    public void detach() {
        clearTabs();
        this.activity = null;
        this.tabLayout = null;
        this.badgeLayout = null;
    }

    /**
     * Rebuilds the whole bar; run after attach, and again whenever new tabs are pending.
     */
    public void initTabs() {
        clearTabs();
        if (hasPendingTabs()) {
            // Pending remote data takes effect here, so getTabsBean below returns it instead of
            // reloading the cache.
            tabsBean = this.pendingTabsBean;
            pendingTabsBean = null;
        }
        TabsBean tabsBean = getTabsBean(false);
        TabsBean.Data tabsData = tabsBean.data;
        if (tabsData == null || tabsData.tabs == null || tabsData.tabs.isEmpty()) {
            return;
        }
        List<TabsBean.Tab> tabs = tabsData.tabs;
        List<TabsBean.Tab> barTabsHK = tabsData.tabsHK;
        List<TabsBean.Tab> barTabsTW = tabsData.tabsTW;
        // Hong Kong and Taiwan locales use their own lists when they are not empty; every other
        // locale uses the default list.
        if (LanguageUtils.isHongKong() && barTabsHK != null && barTabsHK.size() > 0) {
            tabs = barTabsHK;
        } else if (LanguageUtils.isTaiwan() && barTabsTW != null && barTabsTW.size() > 0) {
            tabs = barTabsTW;
        } else if (LanguageUtils.isSimplifiedChinese()) {
            tabs = tabsData.tabs;
        }

        View goTop = activity.findViewById(R.id.goTop);
        ConstraintLayout.LayoutParams goTopLayoutParams = (ConstraintLayout.LayoutParams) goTop.getLayoutParams();
        // The go-top view gets the width of one tab slot; with 4 tabs it takes 25% of the parent.
        // The count includes entries that the loop below may skip.
        goTopLayoutParams.matchConstraintPercentWidth = 1.0f / tabs.size();
        goTop.setLayoutParams(goTopLayoutParams);

        if (!TextUtils.isEmpty(tabsData.barBackgroundColor)) {
            try {
                // An unparsable color is logged and the layout's own background stays.
                tabLayout.setBackgroundColor(Color.parseColor(tabsData.barBackgroundColor));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // All fragments for the bar go into one transaction, committed after the loop.
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        FragmentTransaction tabsFt = fragmentManager.beginTransaction();
        BadgeTabView initialTab = null;

        for (int i = 0; i < tabs.size(); i++) {
            Fragment fragment;
            TabsBean.Tab tab = tabs.get(i);
            if (tab == null || TextUtils.isEmpty(tab.name)) continue;
            BadgeTabView tabView = (BadgeTabView) LayoutInflater.from(activity)
                    .inflate(R.layout.item_home_bottom_tabview, tabLayout, false);
            // The id is the index in the chosen list plus one, so ids start at 1 and skipped
            // entries leave gaps; onTabChecked, getCheckedTabView and the badge ids all depend on
            // this numbering.
            tabView.setId(i + 1);
            // The tag carries the tab object, which every static lookup and onTabChecked read
            // back.
            tabView.setTag(tab);

            RelativeLayout.LayoutParams iconLP = (RelativeLayout.LayoutParams) tabView.getIconView().getLayoutParams();
            iconLP.width = SizeUtils.dp2px(22);
            iconLP.height = SizeUtils.dp2px(22);
            tabView.getIconView().setLayoutParams(iconLP);

            String title = null;
            String url = null;
            int webViewId = R.id.wv_home;
            int icon = 0;
            // Known names supply a fallback icon, web view id, title and native URL. The member
            // tab gets no fallback URL, and unknown names keep the wv_home web view and no
            // defaults.
            switch (tab.name) {
                case "home":
                    icon = R.drawable.selector_icon_home;
                    webViewId = R.id.home_webview;
                    title = activity.getString(R.string.app_home);
                    url = buildNativeUrl(tab.name);
                    break;
                case "member":
                    icon = R.drawable.selector_icon_member;
                    webViewId = R.id.member_webview;
                    title = activity.getResources().getString(R.string.app_member);
                    break;
                case "chat":
                    icon = R.drawable.selector_icon_driving;
                    webViewId = R.id.group_webview;
                    title = activity.getString(R.string.app_chat);
                    url = buildNativeUrl(tab.name);
                    ViewUtils.setMultiClickListener(tabView, 300L, (v, c) -> onChatTabClicked(v, c));
                    break;
                case "account":
                    icon = R.drawable.selector_icon_mine;
                    webViewId = R.id.mine_webview;
                    title = activity.getString(R.string.app_mine);
                    url = buildNativeUrl(tab.name);
                    break;
            }

            if (TextUtils.isEmpty(tab.title)) {
                tab.title = title;
            }

            if (TextUtils.isEmpty(tab.url)) {
                tab.url = url;
            } else {
                // URLs from the configuration are passed through rewriteHostForEnv, while fallback
                // native URLs are used as built.
                tab.url = com.zentaFen.util.AppUrlUtils.rewriteHostForEnv(tab.url);
            }

            // With urlOpen "1" the tab is never checked by a click; onClick opens its URL instead,
            // and no web fragment is created for it below.
            if ("1".equals(tab.urlOpen)) {
                tabView.setCheckedOnClick(false);
                tabView.setOnClickListener(this);
            }

            TextView mTextTV = tabView.getTextView();
            mTextTV.setText(!LanguageUtils.isSimplifiedChinese() && !TextUtils.isEmpty(tab.traditionalTitle) ? tab.traditionalTitle : tab.title);

            try {
                if (!TextUtils.isEmpty(tab.barTintColor)) {
                    int defaultColor = ContextCompat.getColor(activity, R.color.textColor_ff696e7c);
                    int tintColor = Color.parseColor(tab.barTintColor);
                    // Pressed and selected states show the configured tint, and every other state
                    // uses the default text color; the empty state set goes last because a
                    // ColorStateList takes the first matching entry.
                    int[] colors = new int[]{tintColor, tintColor, defaultColor};
                    int[][] states = new int[][]{new int[]{android.R.attr.state_pressed}, new int[]{android.R.attr.state_selected}, new int[]{}};
                    ColorStateList colorStateList = new ColorStateList(states, colors);
                    mTextTV.setTextColor(colorStateList);
                }
            } catch (Exception e) {
                // A color that cannot be parsed falls back to the standard tab color selector.
                mTextTV.setTextColor(ContextCompat.getColorStateList(activity, R.color.selector_color_home_tab));
            }

            setTabIcon(tabView.getIconView(), tab, icon);

            String fragmentTag = tab.getPageTag();

            // Lookup order is this pass's cache, then a fragment already added under the same tag
            // in the FragmentManager, then a new one. Since clearTabs empties the cache at the
            // start, the FragmentManager is where fragments from an earlier pass are found.
            if ((fragment = fragmentCache.get(fragmentTag)) == null) {
                fragment = fragmentManager.findFragmentByTag(fragmentTag);
                if (fragment == null) {
                    fragment = createFragment(tab);
                    if (fragment == null) {
                        // A tab whose URL neither maps to a native page nor is an http(s) URL is
                        // skipped and never added to the bar.
                        if (!URLUtil.isNetworkUrl(tab.url)) {
                            continue;
                        }
                        if (tabView.isCheckedOnClick()) {
                            boolean isTabCheck = tabView.isChecked();
                            fragment = OtherHomeWebFragment.newInstance(tab.url, webViewId, tab.name, tab.title, isTabCheck);
                        }
                    }
                    if (fragment != null) {
                        tabsFt.add(R.id.home_content_layout, fragment, fragmentTag);
                        if (!tabView.isChecked()) {
                            // Newly added fragments start hidden unless their tab is already
                            // checked; the click at the end shows the right one.
                            tabsFt.hide(fragment);
                        }
                    }
                } else if (fragment.isVisible()) {
                    // A fragment that is already visible marks its tab as the one to check again,
                    // so the page shown before a rebuild stays selected.
                    initialTab = tabView;
                }
                if (fragment != null) fragmentCache.put(fragmentTag, fragment);
            } else if (fragment.isVisible()) {
                initialTab = tabView;
            }

            setupBadge(tab, i, tabs.size(), tabView);

            tabLayout.addView(tabView);
        }
        // Committed synchronously so every fragment is added before the initial tab is clicked
        // below.
        tabsFt.commitNowAllowingStateLoss();

        // The activity receives checked changes from here on, including the one fired by
        // performClick below.
        tabLayout.setOnCheckedChangeListener(activity);

        // Falls back to id 1 and then to the first child when no visible fragment chose a tab.
        if (initialTab == null) {
            initialTab = tabLayout.findViewById(1);
        }

        if (initialTab == null && tabLayout.getChildCount() > 0) {
            initialTab = (BadgeTabView) tabLayout.getChildAt(0);
        }

        if (initialTab != null) {
            initialTab.performClick();
        }
    }

    /**
     * Network URLs get null here and become web fragments in initTabs. Other URLs map by their
     * first two path segments: main/account, main/chat and main/home give native fragments, and
     * anything else, including a null URL that makes parsing throw, gives null.
     */
    @Nullable
    public final Fragment createFragment(TabsBean.Tab tab) {
        if (URLUtil.isNetworkUrl(tab.url)) return null;
        try {
            List<String> pathSegments = Uri.parse(tab.url).getPathSegments();
            if (pathSegments.size() >= 2) {
                String module = pathSegments.get(0);
                String page = pathSegments.get(1);
                if (TextUtils.equals(module, "main")) {
                    switch (page) {
                        case "account":
                            return MineFragment.newInstance(tab.title);
                        case "chat":
                            return DrivingSubHomeFragment.newInstance(tab.title);
                        case "home":
                            return MainFragment.newInstance();
                    }
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    /**
     * The highlight icon, when set, replaces the normal icon for the unselected state. If it
     * cannot be decoded the default drawable is used; a default id of 0 leaves the current image
     * in place.
     */
    public final void setTabIcon(ImageView mIconIV, TabsBean.Tab tab, int defaultDrawableId) {
        String uncheckedIcon = !TextUtils.isEmpty(tab.highlightIcon) ? tab.highlightIcon : tab.icon;
        Bitmap uncheckedBitmap = decodeBase64Bitmap(uncheckedIcon);
        if (uncheckedBitmap != null) {
            setStateIcon(mIconIV, uncheckedBitmap, decodeBase64Bitmap(tab.selectedIcon));
            return;
        }
        if (defaultDrawableId != 0) {
            mIconIV.setImageResource(defaultDrawableId);
        }
    }

    /**
     * Expects a data-URI style string and decodes only the part after the first comma. A missing
     * comma, a null string or bad Base64 throws and returns null, and decodeByteArray also returns
     * null for bytes that are not an image.
     */
    public final Bitmap decodeBase64Bitmap(String base64) {
        try {
            byte[] decode = Base64.decode(base64.split(",")[1], Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(decode, 0, decode.length);
        } catch (Exception e1) {
            e1.printStackTrace();
            return null;
        }
    }

    /**
     * Without a checked bitmap the same image shows in every state. The empty state set is added
     * last because StateListDrawable uses the first entry that matches.
     */
    public final void setStateIcon(ImageView mIconIV, @NonNull Bitmap uncheckedBitmap, @Nullable Bitmap checkedBitmap) {
        BitmapDrawable uncheckedDrawable;
        StateListDrawable stateListDrawable = new StateListDrawable();
        if (checkedBitmap != null) {
            BitmapDrawable checkedDrawable = new BitmapDrawable(activity.getResources(), checkedBitmap);
            stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, checkedDrawable);
            stateListDrawable.addState(new int[]{android.R.attr.state_selected}, checkedDrawable);
        }
        uncheckedDrawable = new BitmapDrawable(activity.getResources(), uncheckedBitmap);
        stateListDrawable.addState(new int[]{}, uncheckedDrawable);
        mIconIV.setImageDrawable(stateListDrawable);
    }

    /**
     * Draws at most one kind of decoration per tab: a large icon in the overlay (with an optional
     * image badge), or else a dot, text or image badge chosen by type. checkedTab is the tab view
     * being set up.
     */
    public final void setupBadge(TabsBean.Tab tab, int itemIndex, int total, BadgeTabView checkedTab) {
        Bitmap mBitmap;
        if (!TextUtils.isEmpty(tab.largeIcon)) {
            mBitmap = decodeBase64Bitmap(tab.largeIcon);
            if (mBitmap != null) {
                ConstraintLayout.LayoutParams horizontal_G = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                horizontal_G.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                Guideline horizontal_guideline = new Guideline(activity);
                // Example: for itemIndex 1 the id is 200 * 2 / 2 = 200, and for itemIndex 0 it is
                // 100.
                horizontal_guideline.setId(200 * (itemIndex + 1) / 2);
                badgeLayout.addView(horizontal_guideline, horizontal_G);
                // The vertical guideline marks the centre of the tab slot: index 1 of 5 gives (1 +
                // 0.5) / 5 = 0.3 of the width.
                horizontal_guideline.setGuidelinePercent((itemIndex + 0.5f) / total);

                // The bitmap's pixel size divided by 3 is used as dp, so a 132 by 99 pixel image
                // becomes 44 by 33 dp.
                int width = SizeUtils.dp2px(mBitmap.getWidth() / 3f);
                int height = SizeUtils.dp2px(mBitmap.getHeight() / 3f);
                ConstraintLayout.LayoutParams iconParam = new ConstraintLayout.LayoutParams(width, height);
                iconParam.leftToLeft = horizontal_guideline.getId();
                iconParam.rightToRight = horizontal_guideline.getId();
                iconParam.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;

                ImageView iconImage = new ImageView(activity);
                // Sharing the tab view's id lets onTabChecked find this image and switch it to its
                // selected state.
                iconImage.setId(checkedTab.getId());
                iconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                // Inserted at index 0 so it draws beneath views added later to the overlay.
                badgeLayout.addView(iconImage, 0, iconParam);
                setStateIcon(iconImage, mBitmap, decodeBase64Bitmap(tab.largeSelectedIcon));

                if (tab.showBadge() && !TextUtils.isEmpty(tab.badgeIcon)) {
                    mBitmap = decodeBase64Bitmap(tab.badgeIcon);
                    if (mBitmap != null) {
                        int badgeW = SizeUtils.dp2px(mBitmap.getWidth() / 3f);
                        int badgeH = SizeUtils.dp2px(mBitmap.getHeight() / 3f);
                        ConstraintLayout.LayoutParams badgeIconLayoutParams = new ConstraintLayout.LayoutParams(badgeW, badgeH);
                        badgeIconLayoutParams.leftToLeft = horizontal_guideline.getId();
                        badgeIconLayoutParams.rightToRight = horizontal_guideline.getId();
                        badgeIconLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        // Raises the badge so that two fifths of its height overlaps the top of
                        // the large icon: an icon 99 px high with a 30 px badge gives 99 - 12 = 87
                        // px.
                        badgeIconLayoutParams.bottomMargin = height - badgeH * 2 / 5;
                        ImageView badgeIconImage = new ImageView(activity);
                        // The id is the tab id times 200, the id onTabChecked looks up to hide the
                        // badge after a click.
                        badgeIconImage.setId(checkedTab.getId() * 200);
                        badgeIconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        badgeLayout.addView(badgeIconImage, badgeIconLayoutParams);
                        badgeIconImage.setImageBitmap(mBitmap);
                    }
                }
                // A decoded large icon ends the method, so dot and text badges are not drawn for
                // such a tab.
                return;
            }
        }

        if (tab.showBadge()) {
            switch (tab.type) {
                case TYPE_DOT:
                    checkedTab.showDot();
                    View dotCV = checkedTab.getBadgeView();
                    try {
                        if (!TextUtils.isEmpty(tab.badgeBackgroundColor)) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(18f);
                            drawable.setShape(GradientDrawable.RECTANGLE);
                            drawable.setColor(Color.parseColor(tab.badgeBackgroundColor));
                            dotCV.setBackground(drawable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Text badge, skipped when no text is given; lengths come from getTextLength.
                case 2:
                    TextView label;
                    if (!TextUtils.isEmpty(tab.badgeText)) {
                        checkedTab.showText(tab.badgeText);
                    } else {
                        break;
                    }
                    label = checkedTab.getBadgeView();
                    RelativeLayout.LayoutParams layoutParamsLabel = (RelativeLayout.LayoutParams) label.getLayoutParams();
                    layoutParamsLabel.setMargins(0, -SizeUtils.dp2px(2), 0, 0);

                    int length = getTextLength(tab.badgeText);
                    int fontSize;
                    // Up to 4 units uses a 10 dp font, so "HOT" (3) keeps the normal size, while
                    // "SALE!" (5) gets a fixed 15 dp height, wrapped width and a 5 dp font.
                    if (length <= 4) {
                        fontSize = SizeUtils.dp2px(10);
                    } else {
                        layoutParamsLabel.height = SizeUtils.dp2px(15);
                        layoutParamsLabel.width = ViewGroup.LayoutParams.WRAP_CONTENT;
                        fontSize = SizeUtils.dp2px(5);
                    }
                    label.setLayoutParams(layoutParamsLabel);
                    // The size was converted to pixels with dp2px, so it is set in pixel units to
                    // avoid scaling it a second time.
                    label.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
                    label.setText(tab.badgeText);

                    if (!TextUtils.isEmpty(tab.badgeTextColor)) {
                        try {
                            label.setTextColor(Color.parseColor(tab.badgeTextColor));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    try {
                        if (!TextUtils.isEmpty(tab.badgeBackgroundColor)) {
                            GradientDrawable drawable = new GradientDrawable();
                            drawable.setCornerRadius(18f);
                            drawable.setShape(GradientDrawable.RECTANGLE);
                            drawable.setColor(Color.parseColor(tab.badgeBackgroundColor));
                            label.setBackground(drawable);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // Image badge anchored to the right of the slot centre, 23 dp above the bottom,
                // and hidden after a click through the same id rule as the large icon badge.
                case 4:
                    if (!TextUtils.isEmpty(tab.badgeIcon)) {
                        mBitmap = decodeBase64Bitmap(tab.badgeIcon);
                    } else {
                        break;
                    }
                    if (mBitmap != null) {
                        ConstraintLayout.LayoutParams horizontal_G = new ConstraintLayout.LayoutParams(ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
                        horizontal_G.orientation = ConstraintLayout.LayoutParams.VERTICAL;
                        Guideline horizontal_guideline = new Guideline(activity);
                        horizontal_guideline.setId(200 * (itemIndex + 1) / 2);
                        badgeLayout.addView(horizontal_guideline, horizontal_G);
                        horizontal_guideline.setGuidelinePercent((itemIndex + 0.5f) / total);

                        float dpi = activity.getResources().getDisplayMetrics().density;
                        float scaleRadio = dpi * 400f;
                        float screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
                        float width_scale = 1f;
                        // Shrinks the badge on screens narrower than 400 dp. At density 3 and 1080
                        // px width the limit is 1200 px, so the scale is 0.9, and a 90 px wide
                        // bitmap becomes 90 * 0.9 / 3 * 3 = 81 px.
                        if (screenWidth < scaleRadio) width_scale = screenWidth / scaleRadio;
                        int width = (int) (mBitmap.getWidth() * width_scale / 3f * dpi);
                        int height = (int) (mBitmap.getHeight() * width_scale / 3f * dpi);

                        ConstraintLayout.LayoutParams badgeIconLayoutParams = new ConstraintLayout.LayoutParams(width, height);
                        badgeIconLayoutParams.leftToRight = horizontal_guideline.getId();
                        badgeIconLayoutParams.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
                        badgeIconLayoutParams.bottomMargin = SizeUtils.dp2px(23);

                        ImageView badgeIconImage = new ImageView(activity);
                        badgeIconImage.setId(checkedTab.getId() * 200);
                        badgeIconImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        badgeLayout.addView(badgeIconImage, badgeIconLayoutParams);
                        badgeIconImage.setImageBitmap(mBitmap);

                    }
                    break;
            }
        }
    }

    // 中文等宽字符按 2 计，其余按 1 计
    public final int getTextLength(String text) {
        // Example: "会员VIP" counts 2 + 2 + 1 + 1 + 1 = 7, which makes setupBadge use the small
        // font.
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            String temp = text.substring(i, i + 1);
            if (temp.matches("[\u0391-\uFFe5]")) {
                length += 2;
            } else {
                length += 1;
            }
        }
        return length;
    }

    /**
     * Reaches the activity only when the chat tab is already checked and the multi-click listener
     * reports a count of 2.
     */
    public final void onChatTabClicked(View view, int count) {
        if (((BadgeTabView) view).isChecked() && count == 2) {
            activity.onChatTabDoubleClick();
        }
    }

    @Override
    public void onClick(View v) {
        // Set only on urlOpen tabs, which are never checked by a click, so a click opens the tab's
        // URL in place of switching pages.
        if (v instanceof BadgeTabView && !((BadgeTabView) v).isChecked()) {
            TabsBean.Tab tab = getTab((BadgeTabView) v);
            if (tab != null) {
                com.zentaFen.util.AppUrlUtils.openUrl(v.getContext(), tab.url, false);
            }
        }
    }

    /**
     * Each child is paired with the tab in its view tag. For the newly
     * checked tab this reports the click, clears highlightIcon once, hides badges when
     * hideOnClicked is set, and stores isClicked.
     */
    public void onTabChecked(BadgeTabLayout tabLayout, int checkId) {
        // A checkId of -1 means nothing is checked, and every tab view is skipped while no tab
        // list is loaded.
        if (checkId != -1 && this.tabsBean != null
                && this.tabsBean.data != null
                && this.tabsBean.data.tabs != null
                && !this.tabsBean.data.tabs.isEmpty()) {

            for (int i = 0; i < tabLayout.getChildCount(); i++) {

                BadgeTabView badgeTabView = (BadgeTabView) tabLayout.getChildAt(i);
                TabsBean.Tab tab = getTab(badgeTabView);
                if (tab == null) continue;

                int viewId = badgeTabView.getId();
                boolean isCurrentTab = checkId == viewId;
                // Finds the large icon that setupBadge gave the same id as this tab view, so its
                // state drawable follows the selection.
                View badgeView = badgeLayout.findViewById(viewId);

                if (badgeView != null) {
                    badgeView.setSelected(isCurrentTab);
                }

                if (isCurrentTab) {
                    SensorsManager.getInstance().trackView(badgeTabView, SATracker.click()
                                    .objModule("zzc_rental")
                                    .objType("carrental://native.to/main/index/zzc")
                                    .objId("carrental://native.to/main/index/zzc")
                                    .category("底部Tab菜单栏")
                                    .action("")
                            .label(tab.title));

                    if (!TextUtils.isEmpty(tab.highlightIcon)) {
                        // Clearing the field redraws the icon from the normal or selected images;
                        // the change stays in memory for this run.
                        tab.highlightIcon = null;
                        setTabIcon(badgeTabView.getIconView(), tab, 0);
                    }

                    if (tab.hideOnClicked()) {
                        // needShow keeps the tab's own badge visible after the click, while the
                        // overlay image badge (id times 200) is still hidden.
                        if (!tab.needShow) {
                            badgeTabView.hideBadge();
                        }
                        View dotCV = badgeLayout.findViewById(viewId * 200);
                        if (dotCV != null && dotCV.getVisibility() == View.VISIBLE) {
                            dotCV.setVisibility(View.GONE);
                        }
                    }
                    if (!tab.isClicked) {
                        tab.isClicked = true;
                        // The click is also written to the cached JSON so it survives a restart.
                        // viewId - 1 gives the tab's index in the list it was built from, and the
                        // cached entry at that index is updated only when its version matches this
                        // tab's.
                        TabsBean localTabsBean = readCachedTabs();
                        if (localTabsBean != null && localTabsBean.data != null && localTabsBean.data.tabs != null
                                && viewId - 1 < localTabsBean.data.tabs.size()) {
                            TabsBean.Tab localTab = localTabsBean.data.tabs.get(viewId - 1);
                            if (localTab != null && tab.version != null && tab.version.equals(localTab.version)) {
                                localTab.isClicked = true;
                                prefs.edit()
                                        .putString("key_tabs", GsonUtils.toJson(localTabsBean))
                                        .apply();
                            }
                        }
                    }
                }
            }
        }
    }
}
