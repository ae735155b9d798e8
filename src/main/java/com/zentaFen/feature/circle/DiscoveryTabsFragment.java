/*
 * Hosts the discovery tabs: it locates the user, loads the tab list for that location through a
 * DiscoveryModel, and builds one DiscoveryFragment page per tab in a ViewPager with a
 * MagicIndicator title bar. Loading has two stages: while locationPending is set, requestTabs asks
 * the model to locate the user, and the location observer clears the flag and then requests the
 * tabs. The tabs observer hides loading, toggles the error page and calls setupTabs. reloadTabs
 * restarts this chain; login or logout, language events, the city screen's result and
 * DiscoveryFragment's location prompt all call it. Each page gets its tab, with the current
 * location attached, through its arguments.
 */
package com.zentaFen.feature.circle;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.viewpager.widget.ViewPager;

import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.common.base.BaseAppFragment;
import com.zentaFen.feature.account.AccountManager;
import com.zentaFen.feature.circle.adapter.AbstractPageAdapter;
import com.zentaFen.feature.circle.bean.DTabsBean;
import com.zentaFen.feature.circle.model.DiscoveryModel;
import com.zentaFen.feature.circle.view.CircleTabTitleView;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.feature.location.LocationResultData;
import com.zentaFen.feature.share.ScreenShotShareData;
import com.zentaFen.network.NetErrorPage;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.widget.OnSingleClickListener;

import io.flutter.MainFlutterActivity;

import java.util.ArrayList;
import java.util.List;

import net.lucode.hackware.magicindicator.MagicIndicator;
import net.lucode.hackware.magicindicator.ViewPagerHelper;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView;
import net.lucode.hackware.magicindicator.buildins.commonnavigator.indicators.LinePagerIndicator;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class DiscoveryTabsFragment extends BaseAppFragment {

    public ViewPager viewPager;
    public MagicIndicator indicator;
    public FrameLayout addTabLayout;
    public NetErrorPage errorPage;
    public View loadingView;

    /**
     * Tab list from the latest load; the navigator and page adapter read it by index, so it is
     * replaced before either is rebuilt.
     */
    public List<DTabsBean.TabItemBean> tabs;
    public AbstractPageAdapter pageAdapter;
    /**
     * Asks the next setupTabs to select the first custom tab; the next tab result clears it either
     * way.
     */
    public boolean selectTabPending;
    public DiscoveryModel viewModel;
    /**
     * Starts true so the first requestTabs locates the user before any tab load.
     */
    public boolean locationPending = true;
    /**
     * Last location reported by the model; it is copied onto each tab when that tab's page
     * arguments are built.
     */
    public LocationResultData location;

    public static DiscoveryTabsFragment newInstance() {
        return new DiscoveryTabsFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_tabs_discovery;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result from the city screen, whatever its result code, reloads the tabs and asks for
        // the custom tab to be selected.
        if (requestCode == REQUEST_CODE_CITY) {
            selectTabPending = true;
            reloadTabs();
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        indicator = (MagicIndicator) findViewById(R.id.discovery_bar_layout);
        addTabLayout = (FrameLayout) findViewById(R.id.layout_add_tab);
        viewPager = (ViewPager) findViewById(R.id.bar_view_pager);
        addTabLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The city screen opens only when loginForView returns false.
                if (!AccountManager.getInstance().loginInterceptor.loginForView(v)) {
                    startActivityForResult(MainFlutterActivity.buildIntent(activity, "https://links.example/zjqCity"), REQUEST_CODE_CITY);
                }
            }
        });
        showLoading(true);
        // The isRegistered check avoids EventBus's double-registration error when the view is
        // recreated, since unregistering happens only in onDestroy.
        if (!EventBus.getDefault().isRegistered(this)) EventBus.getDefault().register(this);
        initViewModel();
    }

    private void initViewModel() {
        viewModel = ViewModelProviders.of(this).get(DiscoveryModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.getTabs().observe(getViewLifecycleOwner(), this::onTabsLoaded);
        viewModel.location.observe(getViewLifecycleOwner(), this::onLocationChanged);
        // The first call runs with locationPending set, so it locates the user rather than loading
        // tabs.
        requestTabs(null);
    }

    private void onErrorRetry(View v) {
        // Once a location has been received, this retry loads tabs with null rather than the
        // stored location.
        requestTabs(null);
    }

    private void requestTabs(LocationResultData dataBean) {
        // While locationPending is set, the argument is ignored and the user is located first; the
        // result comes back through onLocationChanged.
        if (locationPending) {
            viewModel.locateUser(getActivity());
        } else {
            viewModel.loadTabs(dataBean);
        }
    }

    private void showNetError(boolean isVisible) {
        // The error page is inflated only the first time it must show; hiding it before then does
        // nothing.
        if (errorPage == null) {
            if (!isVisible) return;
            errorPage = (NetErrorPage) ((ViewStub) findViewById(R.id.netErrorLayout)).inflate();
            errorPage.setOnErrorPageListener(this::onErrorRetry);
        }
        errorPage.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    private void showLoading(boolean isVisible) {
        // The loading view uses the same lazy inflation as the error page.
        if (loadingView == null) {
            if (!isVisible) return;
            loadingView = ((ViewStub) findViewById(R.id.loadingLayout)).inflate();
        }
        loadingView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {

    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        if ("login".equals(event) || "logout".equals(event)) {
            reloadTabs();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean event) {
        // As in DiscoveryFragment, language events of type 2 or lower are ignored.
        if (event.getType() <= 2) return;
        reloadTabs();
    }

    @Override
    public void onPageResume(boolean notVisibleToUser) {
        super.onPageResume(notVisibleToUser);
        if (!notVisibleToUser) {
            AccountManager.getInstance().loginInterceptor.performPendingClick(getContext());
        }
    }

    public void reloadTabs() {
        // Setting locationPending means every reload locates the user again before fetching tabs.
        locationPending = true;
        requestTabs(null);
    }

    public final void onTabsLoaded(DTabsBean data) {
        showLoading(false);
        // A null result means the load failed: the error page shows and any pending tab selection
        // is dropped.
        showNetError(data == null);
        if (data != null) {
            setupTabs(data.list);
        } else if (selectTabPending) {
            selectTabPending = false;
        }
    }

    public final void onLocationChanged(LocationResultData locationResultData) {
        // With the flag cleared, requestTabs becomes a tab load with this location; a null
        // location is passed on as is.
        if (locationPending) {
            locationPending = false;
        }
        location = locationResultData;
        requestTabs(location);
    }

    public final void setupTabs(List<DTabsBean.TabItemBean> list) {
        tabs = list;
        int index = 0;
        ArrayList<AbstractPageAdapter.PageHolder> pages = new ArrayList<>(tabs.size());
        for (int i = 0; i < tabs.size(); i++) {
            DTabsBean.TabItemBean item = tabs.get(i);
            AbstractPageAdapter.PageHolder page = new AbstractPageAdapter.PageHolder();
            // Page ids come from the hash of the tab id, so the same tab id always yields the same
            // page id.
            page.id = item.tabId.hashCode();
            page.title = item.tabTitle;
            page.fragmentClass = DiscoveryFragment.class;
            pages.add(page);

            // Example: with selectTabPending set and tabs [hot, custom, other], index becomes 1
            // and the flag clears, so later custom tabs are not considered.
            if (!selectTabPending || !item.isCustomTab()) continue;
            selectTabPending = false;
            index = i;
        }

        CommonNavigator commonNavigator = new CommonNavigator(getActivity());
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // This reads the field, so the count follows whichever list setupTabs stored last.
                return tabs.size();
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                CircleTabTitleView simplePagerTitleView = new CircleTabTitleView(context);
                simplePagerTitleView.setNormalColor(ContextCompat.getColor(ZZCApplication.getInstance(), R.color.textColor_ff696e7c));
                simplePagerTitleView.setSelectedColor(ContextCompat.getColor(ZZCApplication.getInstance(), R.color.textColor_33));
                simplePagerTitleView.setText(tabs.get(index).tabTitle);
                // Each title captures its own index, so a click jumps to that page without
                // animation.
                simplePagerTitleView.setOnClickListener(v -> selectPosition(index, v));
                simplePagerTitleView.setNormalTextSizeWithDp(14);     // 设置普通状态下 字号
                simplePagerTitleView.setSelectTextSizeWithDp(20); // 设置选中状态下 字号
                simplePagerTitleView.setIncludeFontPadding(false);
                simplePagerTitleView.setSelectBold(true);

                return simplePagerTitleView;
            }

            private void selectPosition(int index, View view) {
                viewPager.setCurrentItem(index, false);
            }


            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setColors(ContextCompat.getColor(ZZCApplication.getInstance(),R.color.zzc_red_ff5424));
                indicator.setYOffset(SizeUtils.dp2px(2.0F));
                indicator.setLineHeight(SizeUtils.dp2px(4.0F));
                indicator.setMode(1);
                return indicator;
            }
        });

        indicator.setNavigator(commonNavigator);
        addTabLayout.setVisibility(View.VISIBLE);
        // On reload, the existing adapter is reused and the computed index is selected. On first
        // setup, the pager starts at page 0 and the indicator is bound to it once.
        if (pageAdapter != null) {
            pageAdapter.setPages(pages);
            pageAdapter.notifyDataSetChanged();
            // The offscreen limit equals the tab count, so every page is kept alive.
            viewPager.setOffscreenPageLimit(tabs.size());
            viewPager.setCurrentItem(index, false);
            indicator.onPageSelected(index);
        } else {
            pageAdapter = new AbstractPageAdapter(getChildFragmentManager(),getActivity()) {
                @Override
                public Bundle getPageArguments(int position) {
                    Bundle bundle = new Bundle();
                    DTabsBean.TabItemBean item = tabs.get(position);
                    // The location is set on the tab object itself, and the tab is stored under
                    // its simple class name, the key DiscoveryFragment reads in initViewModel.
                    item.location = location;
                    bundle.putSerializable(item.getClass().getSimpleName(), item);
                    return bundle;
                }};

            pageAdapter.setPages(pages);
            viewPager.setAdapter(pageAdapter);
            viewPager.setOffscreenPageLimit(tabs.size());
            viewPager.setCurrentItem(0);
            ViewPagerHelper.bind(indicator, viewPager);
        }

        // Clears a request that no custom tab matched.
        if (selectTabPending) {
            selectTabPending = false;
        }
    }

    @Override
    public void onScreenShotEvent(ScreenShotShareData event) {

    }

    public void refreshCurrentFragment() {
        try {
            // Scrolls the current DiscoveryFragment to the top; any failure, such as no adapter
            // yet, is printed and ignored.
            Fragment fragment = pageAdapter.getPageHolder(viewPager.getCurrentItem()).fragment;
            if (!(fragment instanceof DiscoveryFragment)) return;
            DiscoveryFragment discoveryFragment = (DiscoveryFragment) fragment;
            discoveryFragment.scrollToTop();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only a visible hint is passed on to the current page.
        if (isVisibleToUser) {
            Fragment fragment = getCurrentFragment();
            if (fragment == null) return;
            fragment.setUserVisibleHint(isVisibleToUser);
        }
    }

    public Fragment getCurrentFragment() {
        Fragment result = null;
        try {
            // Returns null when the adapter or page is not ready, because any exception is
            // swallowed.
            result = pageAdapter.getPageHolder(viewPager.getCurrentItem()).fragment;
        } catch (Exception e) {

        }
        return result;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onViewCreated.
        EventBus.getDefault().unregister(this);
    }

    public static final int REQUEST_CODE_CITY = 0x1FE2;
}
