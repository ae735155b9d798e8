/*
 * Shows a single list: initContent binds the view model's home list and rental coupon LiveData,
 * loadData requests both, and each list replaces the adapter contents as it arrives. The adapter
 * is seeded with one empty CharterCarHeaderBean before any data comes. Reloads go through the
 * shouldReload flag and refreshIfPending, which are set by pull-to-refresh, by login or logout,
 * and by a resume after the charter storage changed. Language events only mark a reload and rebind
 * the header.
 */
package com.zentaFen.feature.homenative.chartercar;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRentCarFragment;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;
import com.zentaFen.feature.homenative.chartercar.holder.CharterCarHeaderHolder;
import com.zentaFen.feature.homenative.chartercar.holder.CharterTouristTrackHolder;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.event.RefreshFeedTagEvent;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.ToastUtils;

import java.util.LinkedList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@PageAnalytics
public class CustomizedFragment extends BaseRentCarFragment {
    public CustomizedModel viewModel;
    /**
     * Elapsed-realtime millis of the last coupon-page request; 0 until one is sent.
     */
    public long lastRefreshTime;
    public CharterLocalStorage localStorage;

    public CustomizedFragment() {
        // Required empty public constructor
    }

    public static CustomizedFragment newInstance() {
        return new CustomizedFragment();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home_charter_car;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return "首页-境外包车";
    }

    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page().objModule("unknown").url("carapp://native.example/main/index/chartered").title(getPageTitle(getActivity()).toString()).build();
    }

    @Override
    public void onCollapseChanged(int newStateChar) {
        super.onCollapseChanged(newStateChar);
    }

    @Override
    public void initContent() {
        viewModel = ViewModelProviders.of(this).get(CustomizedModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.homeItems.observe(this, this::applyCustomizedList);
        viewModel.rentalCoupon.observe(this, this::applyRentalCoupon);

        // When offline at first start nothing is loaded here; later loads go through
        // refreshIfPending.
        if (NetworkUtils.isConnected()) {
            loadData(false, false);
        }
    }

    /**
     * A non-null list replaces every item, the seeded header included; a null list only stops the
     * refresh indicators.
     */
    private void applyCustomizedList(List<Object> beanList) {
        if (beanList != null) {
            adapter.setItems(beanList);
        }
        refreshLayout.finishRefresh();
        if (pendingRefreshLayout != null) {
            pendingRefreshLayout.finishRefresh();
        }
    }

    public void onDataLoaded() {

    }

    /**
     * Same coupon flow as the charter tab, except that refresh requests are not filtered by mode.
     * Example: items [header, coupon, interval] give index 1 and only that row is rebound; with no
     * coupon item nothing changes.
     */
    public final void applyRentalCoupon(CrcRentalCoupon rentalCoupon){
        if(rentalCoupon == null) {
            return;
        }
        if(rentalCoupon.isRefresh()) {
            viewModel.loadRentalCoupon();
            return;
        }
        if(rentalCoupon.list == null || rentalCoupon.list.isEmpty()) {
            return;
        }
        List<Object> objectList = adapter.getItems();
        int index = -1;
        for(int i = 0; i < objectList.size(); i++) {
            if(objectList.get(i) instanceof CrcRentalCoupon) {
                index = i;
                break;
            }
        }
        if (index >= 0) {
            adapter.getItems().set(index, rentalCoupon);
            adapter.notifyItemChanged(index);
        }
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    @Override
    public void initRecyclerView() {
        super.initRecyclerView();
        // Used by refreshIfLoggedIn for its hasChanged check.
        localStorage = ZZCLocalStorage.getInstance().getCharterStorage();
        adapter.register(CharterCarHeaderHolder.class);
        adapter.register(IntervalHolder.class);
        adapter.register(CharterTouristTrackHolder.class);
        // Seeds one empty header so that position 0 exists before the first load.
        List<Object> list = new LinkedList<>();
        list.add(new CharterCarHeaderBean());
        adapter.setItems(list);//添加信息
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
    }

    /**
     * On a later resume, reloads only when the adapter exists and the charter storage reports a
     * change.
     */
    public final void refreshIfLoggedIn() {
        if (adapter == null) {
            return;
        }
        if (!localStorage.hasChanged()) {
            return;
        }
        shouldReload = true;
        refreshIfPending();
        onDataLoaded();
    }

    /**
     * Clears the flag first so each pending reload loads once; force follows isTopVisible.
     */
    public void refreshIfPending() {
        if (shouldReload) {
            shouldReload = false;
            loadData(true, isTopVisible());
        }
    }

    /**
     * When offline, force shows the toast and fromLogin returns early; with fromLogin false, the
     * home and coupon requests are still sent.
     */
    public void loadData(boolean fromLogin, boolean force) {
        if (!NetworkUtils.isConnected()) {
            if (force) {
                ToastUtils.showShortRes(R.string.network_no_connected);
            }
            if (fromLogin) {
                return;
            }
        }
        viewModel.loadHome();
        viewModel.loadRentalCoupon();
    }

    @Override
    public boolean onRefreshData(@NonNull RefreshLayout layout) {
        // A reload is forced only when the base class accepts the refresh; the feed tag event and
        // finishRefresh happen either way.
        boolean refresh = super.onRefreshData(layout);
        if(refresh) {
            shouldReload = true;
            refreshIfPending();
        }
        EventBus.getDefault().post(new RefreshFeedTagEvent("chartered"));
        layout.finishRefresh();
        return refresh;
    }

    @Override
    public void onPageResume(boolean firstTime) {
        super.onPageResume(firstTime);
        if (!firstTime) {
            refreshIfLoggedIn();
        }
        openCouponPageIfStale();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves a snapshot of the charter storage on every pause, ahead of the hasChanged check on
        // the next resume.
        ZZCLocalStorage.getInstance().getCharterStorage().saveSnapshot();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * At most one coupon-page request per 60000 ms of elapsed realtime, and none when offline; for
     * example, calls at 90000 and 120000 ms send only the first.
     */
    public void openCouponPageIfStale() {
        if (!NetworkUtils.isConnected()) {
            return;
        }
        long currentTime = SystemClock.elapsedRealtime();
        // at most once a minute
        if (currentTime - lastRefreshTime < 60000L) {
            return;
        }
        lastRefreshTime = currentTime;
        NetServerApi.getInstance().requestUrl("https://oia.carapp.example?link=carapp://native.example/main/index/crc", null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean languageBean) {
        // Types above 2 mark a reload and rebind row 0; the reload waits for the next
        // refreshIfPending.
        if (languageBean.getType() > 2) {
            shouldReload = true;
            adapter.notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        // Login and logout reload at once; back2app sends the coupon page request under its
        // one-minute limit; other strings are ignored.
        switch (event) {
            case "login":
            case "logout":
                shouldReload = true;
                refreshIfPending();
                break;
            case "back2app":
                openCouponPageIfStale();
                break;
        }
    }
}
