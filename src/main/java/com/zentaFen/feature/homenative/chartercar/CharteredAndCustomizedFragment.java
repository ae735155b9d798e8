/*
 * Shows one of three lists in a single RecyclerView, chosen by selectedMode: a customized list, an
 * ATS list, or the charter list for any other value. initContent binds the view model's LiveData
 * to the apply methods. loadData requests all three lists plus rental coupons at once. Each list
 * that arrives is cached in a static field but only put into the adapter when its mode is active,
 * so onCustomizedEvent can switch modes from the cache. The adapter is seeded with a
 * CharterCarHeaderBean at position 0, which ATS config and distance results patch in place while
 * it is still there. Resume, login, logout, language and pull-to-refresh events trigger reloads
 * through the shouldReload flag and refreshIfPending.
 */
package com.zentaFen.feature.homenative.chartercar;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRentCarFragment;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.ats.ATSLocalStorage;
import com.zentaFen.feature.homenative.chartercar.bean.ATSHomeConfigBean;
import com.zentaFen.feature.homenative.chartercar.bean.ATSHomeDistanceBean;
import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;
import com.zentaFen.feature.homenative.chartercar.holder.CharterAdvantageHolder;
import com.zentaFen.feature.homenative.chartercar.holder.CharterCarHeaderHolder;
import com.zentaFen.feature.homenative.chartercar.holder.CharterMoreCarsHolder;
import com.zentaFen.feature.homenative.chartercar.holder.CharterTouristTrackHolder;
import com.zentaFen.feature.homenative.chartercar.holder.CustomizedAdvantageHolder;
import com.zentaFen.feature.homenative.chartercar.holder.CustomizedHotTopHolder;
import com.zentaFen.feature.homenative.crc.bean.CrcRentalCoupon;
import com.zentaFen.feature.homenative.crc.holder.CrcRentalCouponHolder;
import com.zentaFen.feature.homenative.event.CustomizedEvent;
import com.zentaFen.feature.homenative.event.RefreshFeedTagEvent;
import com.zentaFen.feature.homenative.foreign.bean.SingleBanner;
import com.zentaFen.feature.homenative.foreign.holder.IntervalHolder;
import com.zentaFen.feature.language.LanguageBean;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NetworkUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.widget.recyclerview.support.HolderMessage;
import com.calneno.common.widget.recyclerview.support.Subscriber;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@PageAnalytics
public class CharteredAndCustomizedFragment extends BaseRentCarFragment {
    public CharterCarModel viewModel;
    /**
     * One-shot flags: each is cleared by the first holder message for its ATS layout, so the ATS
     * home and distance load only once per layout for each fragment instance.
     */
    public boolean showDropOffLayout = true;
    public boolean showPickupLayout = true;
    /**
     * True until the page is resumed or shown; it gates the distance error toast so that toast
     * only appears while the page is visible.
     */
    public boolean hidden = true;
    /**
     * Read from SPUtils in onActivityCreated and replaced by onCustomizedEvent; the two exact
     * strings compared below select the customized or ATS list, and any other value, including the
     * empty default, means the charter list.
     */
    public String selectedMode;
    /**
     * Elapsed-realtime millis of the last coupon-page request; 0 until the first one is sent.
     */
    public long lastRefreshTime;
    public CharterLocalStorage localStorage;
    /**
     * These are static, so the last list of each mode outlives this instance and is shared by
     * every instance; onCustomizedEvent shows them without a new request when they are non-null.
     */
    public static List<Object> customizedList;
    public static List<Object> charterList;
    public static List<Object> atsList;

    public CharteredAndCustomizedFragment() {
        // Required empty public constructor
    }

    public static CharteredAndCustomizedFragment newInstance() {
        return new CharteredAndCustomizedFragment();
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
        return SATracker.page().objModule("zzc_rental").url("carapp://native.example/main/index/chartered").title(getPageTitle(getActivity()).toString()).build();
    }

    @Override
    public void onCollapseChanged(int newStateChar) {
        super.onCollapseChanged(newStateChar);
    }

    @Override
    public void initContent() {
        viewModel = ViewModelProviders.of(this).get(CharterCarModel.class);
        getLifecycle().addObserver(viewModel);
        viewModel.charterHomeData.observe(this, this::applyCharterList);
        viewModel.atsHomeList.observe(this, this::applyAtsList);
        viewModel.atsConfig.observe(this, this::applyAtsHomeConfig);
        viewModel.atsDistance.observe(this, this::applyAtsDistance);

        viewModel.customizedHomeList.observe(this, this::applyCustomizedList);
        viewModel.rentalCoupon.observe(this, this::applyRentalCoupon);

        // When offline at first start nothing is loaded here; later loads go through
        // refreshIfPending.
        if (NetworkUtils.isConnected()) {
            loadData(false, false);
        }
    }

    /**
     * Always caches a non-null list but only puts it on screen in charter mode; in the other two
     * modes it returns before the refresh indicators are finished. A null list changes nothing and
     * just stops the indicators.
     */
    private void applyCharterList(List<Object> beanList) {
        if (beanList != null) {
            charterList = beanList;
            if ("ZZCCustomizedAppLocalStorage".equals(selectedMode) || "ZZCATSAppLocalStorage".equals(selectedMode)) {
                return;
            }
            adapter.setItems(beanList);
        }
        refreshLayout.finishRefresh();
        if (pendingRefreshLayout != null) {
            pendingRefreshLayout.finishRefresh();
        }
    }

    /**
     * Same caching rule as applyCharterList, for the ATS list. When the list is shown, or is null,
     * a distance request follows if both a drop-off landmark id and a drop-off airport id are
     * stored.
     */
    public final void applyAtsList(List<Object> beanList) {
        if (beanList != null) {
            atsList = beanList;
            if (!"ZZCATSAppLocalStorage".equals(selectedMode)) {
                return;
            }
            adapter.setItems(beanList);
        }
        refreshLayout.finishRefresh();
        if (pendingRefreshLayout != null) {
            pendingRefreshLayout.finishRefresh();
        }
        //服务列表加载完成后加载距离
        if (!TextUtils.isEmpty(ATSLocalStorage.getDropOffLandmarkId()) && !TextUtils.isEmpty(ATSLocalStorage.getDropOffAirportId())) {
            viewModel.loadAtsDistance();
        }
    }

    /**
     * Applies ATS config to the header at position 0 and clamps the stored drop-off time. Nothing
     * happens when the adapter is empty or its first item is not a header, for example after a
     * list from another mode has replaced it.
     */
    public final void applyAtsHomeConfig(ATSHomeConfigBean bean) {
        if (bean == null) return;
        if (adapter.getItems().isEmpty() || !(adapter.getItems().get(0) instanceof CharterCarHeaderBean)) {
            return;
        }
        // The stored string is parsed as yyyy-MM-dd HH:mm in the config's pick-up time zone, so it
        // is compared with minTimestamp in absolute millis. Example: if it parses to 1000 and
        // minTimestamp is 5000, both the long and the string form are rewritten to 5000, with the
        // string formatted in that same zone.
        String startDate = ATSLocalStorage.getDropOffDateString();
        if(!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(bean.pickUpTimeZone)) {
            long startDateMillis = DateUtils.parseToMillis(startDate, "yyyy-MM-dd HH:mm",
                    TimeZone.getTimeZone(bean.pickUpTimeZone));
            //用户选择时间小于配置的时间，用配置的
            if(startDateMillis < bean.minTimestamp) {
                ATSLocalStorage.setDropOffDateLong(String.valueOf(bean.minTimestamp));
                SimpleDateFormat atsFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                atsFormat.setTimeZone(TimeZone.getTimeZone(bean.pickUpTimeZone));
                ATSLocalStorage.setDropOffDateString(atsFormat.format(new Date(bean.minTimestamp)));
            }
        }
        // The time zone is stored even when no date is stored or nothing was clamped.
        ATSLocalStorage.setDropOffTimezone(bean.pickUpTimeZone);
        CharterCarHeaderBean ATSBean =
                (CharterCarHeaderBean) adapter.getItems().get(0);
        // Copies the bookable time window, calendar period and airport list into the header's
        // departure service, then rebinds that item.
        if (ATSBean != null && ATSBean.searchBox != null && ATSBean.searchBox.departureService != null) {
            ATSBean.searchBox.departureService.airportList = bean.dropOffCityAirportList;
            ATSBean.searchBox.departureService.calendarPeriodMinute = bean.calendarPeriodMinute;
            ATSBean.searchBox.departureService.minTimestamp = bean.minTimestamp;
            ATSBean.searchBox.departureService.maxTimestamp = bean.maxTimestamp;
            ATSBean.searchBox.departureService.timeZone = bean.pickUpTimeZone;
            adapter.updateItem(ATSBean);
        }
    }

    /**
     * Writes distance, travel seconds and error text into the header's departure service; a null
     * result stores a fixed error string instead.
     */
    public final void applyAtsDistance(ATSHomeDistanceBean distanceBean) {

        if (adapter.getItems().isEmpty() || !(adapter.getItems().get(0) instanceof CharterCarHeaderBean)) {
            return;
        }
        CharterCarHeaderBean ATSBean =
                (CharterCarHeaderBean) adapter.getItems().get(0);
        if (ATSBean != null && ATSBean.searchBox != null && ATSBean.searchBox.departureService != null) {
            if (distanceBean != null) {
                ATSBean.searchBox.departureService.distance = distanceBean.distance;
                ATSBean.searchBox.departureService.takeSecs = distanceBean.takeSecs;
                ATSBean.searchBox.departureService.DistanceErrorStr = distanceBean.errorMsg;
            } else {
                ATSBean.searchBox.departureService.DistanceErrorStr = "路线规划失败，请确认地点信息";
            }
            // The header is rebound only when the stored pick-up-or-drop-off value is "1";
            // otherwise the fields change but are not redrawn until the next bind.
            if("1".equals(ATSLocalStorage.getPickupOrDropOff())) {
                adapter.updateItem(ATSBean);
            }
            // A server error message is toasted only in ATS mode and while the page is not hidden;
            // the fixed null-result message is never toasted.
            if(distanceBean != null && !TextUtils.isEmpty(distanceBean.errorMsg)){
                if("ZZCATSAppLocalStorage".equals(selectedMode)){
                    if(!hidden){
                        ToastUtils.showShort(distanceBean.errorMsg);
                    }
                }
            }
        }
    }

    /**
     * Customized-mode counterpart of applyCharterList: it always caches the list and shows it only
     * in customized mode.
     */
    public final void applyCustomizedList(List<Object> beanList) {
        if (beanList != null) {
            customizedList = beanList;
            if (!"ZZCCustomizedAppLocalStorage".equals(selectedMode)) {
                return;
            }
            adapter.setItems(beanList);
        }
        refreshLayout.finishRefresh();
        if (pendingRefreshLayout != null) {
            pendingRefreshLayout.finishRefresh();
        }
    }

    /**
     * Replaces the first CrcRentalCoupon item, if any, and rebinds just that row. A null coupon or
     * an empty coupon list is ignored, and a coupon flagged for refresh triggers a new request
     * instead of being shown. Example: items [header, interval, coupon] give index 2; a list with
     * no coupon item is left unchanged.
     */
    public final void applyRentalCoupon(CrcRentalCoupon rentalCoupon){
        if(rentalCoupon == null) {
            return;
        }
        if(rentalCoupon.isRefresh()) {
            loadRentalCoupons();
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

    /**
     * Registers every holder type the three lists use, then seeds a single empty header so that
     * position 0 exists before any data arrives.
     */
    @Override
    public void initRecyclerView() {
        super.initRecyclerView();
        // Kept for refreshCharterHeader, which checks hasChanged on it.
        localStorage = ZZCLocalStorage.getInstance().getCharterStorage();
        adapter.register(CharterCarHeaderHolder.class);
        adapter.register(CrcRentalCouponHolder.class);
        adapter.register(IntervalHolder.class);
        adapter.register(CharterAdvantageHolder.class);
        adapter.register(CharterMoreCarsHolder.class);
        adapter.register(CharterTouristTrackHolder.class);
        SingleBanner.registerHolders(adapter);

        adapter.register(CustomizedAdvantageHolder.class);
        adapter.register(CustomizedHotTopHolder.class);
        List<Object> list = new LinkedList<>();
        list.add(new CharterCarHeaderBean());
        adapter.setItems(list);//添加信息
        // Holder messages are matched on their extra string; null messages and unknown extras are
        // ignored.
        adapter.getPublisher().subscribe(new Subscriber() {
            @Override
            public void onMessage(HolderMessage m) {
                if (m == null) {
                    return;
                }
                // A changed drop-off airport recomputes the route distance on every message,
                // unlike the one-shot layout messages below.
                if ("updateDropOffAirport".equals(m.getExtra())) {//送机修改送机点
                    viewModel.loadAtsDistance();
                } else if ("ats_showDropOffLayout".equals(m.getExtra())) {
                    if (showDropOffLayout) {
                        showDropOffLayout = false;
                        viewModel.loadAtsHome();
                        viewModel.loadAtsDistance();//调用计算路线
                    }
                } else if ("ats_showPickupLayout".equals(m.getExtra())) {
                    if (showPickupLayout) {//接机
                        showPickupLayout = false;
                        viewModel.loadAtsHome();
                        viewModel.loadAtsDistance();//调用计算路线
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        selectedMode = SPUtils.getString("m_zzc_user_selected", "");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Mirrors visibility for the distance toast check.
        this.hidden = hidden;
        super.onHiddenChanged(hidden);
    }

    /**
     * Runs on later resumes and does nothing before the adapter exists or when the charter storage
     * reports no change. Otherwise it reloads the charter home, marks a full reload as pending and
     * asks the visible header holder to restore its search box.
     */
    public final void refreshCharterHeader() {
        if (adapter == null) {
            return;
        }
        if (!localStorage.hasChanged()) {
            return;
        }
        shouldReload = true;
        viewModel.loadCharterCarHome();
        refreshHeaderHolder();
    }

    /**
     * ATS counterpart: on a change it marks a reload, reloads the config, and requests the
     * distance when either the drop-off pair or the pick-up pair of ids is stored.
     */
    public final void reloadAtsSession() {
        if (adapter == null) {
            return;
        }
        if (!ATSLocalStorage.hasChanged()) {
            return;
        }
        shouldReload = true;
        viewModel.loadAtsConfig();
        // Because && binds tighter than ||, this reads as (drop-off landmark and airport) or
        // (pick-up arrival landmark and pick-up landmark).
        if ((!TextUtils.isEmpty(ATSLocalStorage.getDropOffLandmarkId()) && !TextUtils.isEmpty(ATSLocalStorage.getDropOffAirportId())
                ||
                (! TextUtils.isEmpty(ATSLocalStorage.getPickupArrivalLandmarkId()) && !TextUtils.isEmpty(ATSLocalStorage.getPickupLandmarkId())
                ))) {
            viewModel.loadAtsDistance();
        }
    }

    /**
     * The flag is cleared before loading, so each pending reload causes one load; force is true
     * when the top of the page is visible, which allows the offline toast.
     */
    public void refreshIfPending() {
        if (shouldReload) {
            shouldReload = false;
            loadData(true, isTopVisible());
        }
    }

    /**
     * When offline, force controls only the toast and fromLogin only the early return. So
     * loadData(false, true) while offline shows the toast and still sends the requests, while
     * loadData(true, false) returns silently.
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
        // All three lists are requested whatever the mode, which fills the static caches for later
        // mode switches.
        viewModel.loadCharterCarHome();
        viewModel.loadAtsHome();
        viewModel.loadCustomizedHome();
        loadRentalCoupons();
    }

    /**
     * Customized mode never asks for coupons; the other modes pass the mode string to the request.
     */
    public void loadRentalCoupons() {
        if(!"ZZCCustomizedAppLocalStorage".equals(selectedMode)){
            viewModel.loadRentalCoupon(selectedMode);
        }
    }

    @Override
    public boolean onRefreshData(@NonNull RefreshLayout layout) {
        // A reload is forced only when the base class accepts the refresh; the feed tag event is
        // posted and the layout finished either way.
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
        // Cleared before super, so anything the base resume triggers already sees the page as
        // visible.
        hidden = false;
        super.onPageResume(firstTime);
        // Later resumes reload only what changed in storage. The first resume fetches just the ATS
        // distance, and only when ATS mode is active and a location pair is stored, because
        // initContent already requested the lists.
        if (!firstTime) {
            refreshCharterHeader();
            reloadAtsSession();
        } else {
            if ("ZZCATSAppLocalStorage".equals(selectedMode) && (!TextUtils.isEmpty(ATSLocalStorage.getDropOffLandmarkId()) && !TextUtils.isEmpty(ATSLocalStorage.getDropOffAirportId())
                    ||
                    (!TextUtils.isEmpty(ATSLocalStorage.getPickupArrivalLandmarkId()) && !TextUtils.isEmpty(ATSLocalStorage.getPickupLandmarkId())
                    ))) {
                viewModel.loadAtsDistance();
            }
        }
        // Runs on every resume, limited by its own one-minute check.
        openCouponPageIfStale();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Both storages save a snapshot on every pause, ahead of the hasChanged checks on the next
        // resume.
        ZZCLocalStorage.getInstance().getCharterStorage().saveSnapshot();
        ATSLocalStorage.saveSnapshot();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Sends the coupon page request at most once per 60000 ms of elapsed realtime and never when
     * offline; the timestamp is updated only when a request is sent. Example: calls at 100000 and
     * 130000 ms send only the first, and a call at 160000 sends again.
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

    public void refreshHeaderHolder() {
        // Scans adapter positions from 0 up to the number of attached child views and restores the
        // first header holder found; positions with no attached holder give null and are skipped.
        if (recyclerView == null || layoutManager == null) {
            return;
        }
        for (int i = 0; i < layoutManager.getChildCount(); i++) {
            RecyclerView.ViewHolder holder = recyclerView.findViewHolderForAdapterPosition(i);
            if (holder instanceof CharterCarHeaderHolder) {
                ((CharterCarHeaderHolder) holder).restoreCharterSearchBox();
                break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLanguageEvent(LanguageBean languageBean) {
        // Only language event types above 2 mark a reload and rebind the header row; the reload
        // itself waits for the next refreshIfPending.
        if (languageBean.getType() > 2) {
            shouldReload = true;
            adapter.notifyItemChanged(0);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        // Login and logout reload at once; back2app only sends the coupon page request, still
        // under its one-minute limit; other strings are ignored.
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

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCustomizedEvent(CustomizedEvent event) {
        // The mode is stored before the adapter check, so a switch made before the view exists
        // still applies to the apply methods later.
        selectedMode = event.text;
        if (adapter == null) {
            return;
        }
        // Shows the cached list for the new mode, or requests it when nothing is cached yet; the
        // apply method then puts it on screen because the mode now matches.
        if ("ZZCCustomizedAppLocalStorage".equals(selectedMode)) {
            if (customizedList != null) {
                adapter.setItems(customizedList);
            } else {
                viewModel.loadCustomizedHome();
            }
        } else if ("ZZCATSAppLocalStorage".equals(selectedMode)) {
            if (atsList != null) {
                adapter.setItems(atsList);
            } else {
                viewModel.loadAtsHome();
            }
        }
        else {
            if (charterList != null) {
                adapter.setItems(charterList);
            } else {
                viewModel.loadCharterCarHome();
            }
        }
    }
}
