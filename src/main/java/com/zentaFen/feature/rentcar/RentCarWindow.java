/*
 * Runs the pop-up search editor for car rental: pick-up and return places, dates and times, and an
 * option to return the car somewhere else. Place choices arrive as RentCarWindowEvent through
 * EventBus and are merged into the view model's current RentCarInfo, on the pick-up or return
 * side. The merged data is then written back onto the Region as its place context, the search info
 * is pushed to the view model, and the dates and labels are refreshed. Calendar events update the
 * date handler. A static instance and a showing flag live from getInstance/showAtView until the
 * popup is dismissed.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.home.bean.LocalTimeInfo;
import com.zentaFen.feature.homenative.event.FrcCalendarChangeEvent;
import com.zentaFen.feature.homenative.event.RentCarWindowEvent;
import com.zentaFen.feature.homenative.foreign.FrcPlaceSwapHelper;
import com.zentaFen.feature.homenative.foreign.LandmarkSwapAnimator;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataCarShopInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.network.xapi.NetServerApi;
import com.zentaFen.network.xapi.response.NetResponseListener2;
import com.calneno.common.util.SPUtils;
import com.calneno.common.view.CommonSlideButton;

import org.apache.cordova.LOG;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Receives slide-button callbacks through onSlide, which drives the different-return-place mode;
 * view clicks are routed through onClick.
 */
public final class RentCarWindow extends BaseRentCarDateWindow implements CommonSlideButton.OnSlideListener {

    /**
     * Created lazily by getInstance and reset to null in onPopupDismissed, so the next getInstance
     * after a dismiss builds a new window.
     */
    public static RentCarWindow sInstance;
    /**
     * Set true in showAtView and false in onPopupDismissed.
     */
    public static boolean sShowing;

    /**
     * Reset before every place chooser opens and on dismiss; on a pick-up event its
     * checkPlaceChange result decides whether the pick-up place is then copied to the return side.
     */
    public final RentCarWindowPlaceSyncPolicy placeSyncPolicy = new RentCarWindowPlaceSyncPolicy();

    /**
     * Marked active only while refreshDateHandler drives onSlide in code, so onSlide can tell
     * those calls apart from a user slide when tracking.
     */
    public final IntCarListTracker.DiffPlaceInteractionState diffPlaceState =
            new IntCarListTracker.DiffPlaceInteractionState();
    public ImageView landmarkSwapView;
    public RadioButton pickupAirportDescView;

    public RentCarWindow(Context context) {
        super(context);
    }

    /**
     * Dismisses the live window by calling dismissPopup(false); does nothing when no instance
     * exists.
     */
    public static void refreshCurrentWindow() {
        BaseRentCarDateWindow window = sInstance;
        if (window != null) {
            window.dismissPopup(false);
        }
    }

    private boolean isSpecialRegion(Region region) {
        return region != null && region.hasLandmarkInfo();
    }

    /**
     * When false, the apply methods take landmark fields straight from the Region's own flat
     * fields instead of from a chooser payload.
     */
    private boolean hasPlaceDetail(Region region) {
        return region != null && (region.landmarkInfo != null || region.carShopInfo != null || region.searchDataItem != null);
    }

    public static boolean isDiffPlaceInfo(RentCarInfo info) {
        return info != null && info.isDiffPlace();
    }

    /**
     * After the first call the context argument is ignored and the same window is returned until a
     * dismiss clears sInstance.
     */
    public static RentCarWindow getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new RentCarWindow(context);
        }
        return sInstance;
    }

    /**
     * True if the place context is initialized, the landmark type is "city", or any of the six
     * city fields is non-null. For example, a region with only timezone set counts as having city
     * info.
     */
    private boolean hasCityInfo(Region region) {
        return region != null && (region.isPlaceContextInitialized() || TextUtils.equals("city", region.landmark_type)
                || !(region.state_cn == null && region.region_id == null && region.city_id == null
                && region.city_cn == null && region.city_en == null && region.timezone == null));
    }

    /**
     * Skips regions whose place context is not initialized. For a return context the region's own
     * store_id goes to dropOffStoreId and other_store_id to pickUpStoreId. This is the reverse of
     * the order syncRegionToInfo writes, so a round trip keeps each store on its side.
     */
    public final void copyRegionToInfo(Region region, RentCarInfo info) {
        if (region == null || info == null || !region.isPlaceContextInitialized()) {
            return;
        }
        if (region.isReturnPlaceContext()) {
            info.pickUpStoreId = region.other_store_id;
            info.dropOffStoreId = region.store_id;
        } else {
            info.pickUpStoreId = region.store_id;
            info.dropOffStoreId = region.other_store_id;
        }
        info.dealerId = region.dealerId;
        info.dealerEn = region.dealerEn;
        info.site = region.site;
        info.anchorTag = region.from;
    }

    /**
     * Asynchronous. The result goes onto whatever searchCarViewModel.currentInfo is when the reply
     * arrives, not onto the info that started the call. Status and error callbacks are empty, so
     * on failure the timezone copied from the region stays.
     */
    public final void fetchLocalTimezone(String cityId) {
        NetServerApi.getInstance().fetchLocalTime(cityId, new NetResponseListener2<LocalTimeInfo>() {
            @Override
            public void onStatusCode(int statusCode) {
            }

            @Override
            public void onSuccess(LocalTimeInfo localTimeInfo) {
                try {
                    // Replies with a non-positive local time are ignored. An empty timezone falls
                    // back to "UTC" before it is stored.
                    if (localTimeInfo != null && localTimeInfo.getLocalTimeMillis() > 0) {
                        if (TextUtils.isEmpty(localTimeInfo.timezone)) {
                            localTimeInfo.timezone = "UTC";
                        }
                        RentCarInfo rentCarInfo = searchCarViewModel.currentInfo;
                        if (rentCarInfo != null) {
                            rentCarInfo.timezone = localTimeInfo.timezone;
                            LOG.d("弹窗--本地时区", "%s --> %s", localTimeInfo.city_name, rentCarInfo.timezone);
                        }
                    }
                } catch (Exception e) {
                    // Any exception while applying the reply is printed and swallowed, leaving the
                    // info unchanged from that point.
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(String tag, Throwable throwable) {
            }
        });
    }

    /**
     * An unfinished region is never a match. Any region with city info or landmark info matches
     * whatever the source. Otherwise it matches when a landmark, shop or search payload has
     * clickFrom equal to source.
     */
    public final boolean isFromClickSource(Region region, String source) {
        if (region == null || region.isNoFinish) return false;
        if (hasCityInfo(region) || isSpecialRegion(region)) return true;
        if (region.landmarkInfo != null && TextUtils.equals(source, region.landmarkInfo.clickFrom)) return true;
        if (region.carShopInfo != null && TextUtils.equals(source, region.carShopInfo.clickFrom)) return true;
        return region.searchDataItem != null && TextUtils.equals(source, region.searchDataItem.clickFrom);
    }

    /**
     * Only info with positive pick-up and drop-off times reaches the date handler; otherwise the
     * call does nothing.
     */
    public final void saveRentCarInfo(RentCarInfo info) {
        if (info == null || info.pickUpMillis <= 0 || info.dropOffMillis <= 0) return;
        dateHandler.setTimeInfo(info);
        dateHandler.update();
    }

    /**
     * Steps run in order and later ones overwrite earlier ones. Example: a shop payload marked
     * "PickUp" replaces the store id that copyRegionToInfo first copied from the place context.
     */
    public final void applyPickUpEvent(RentCarWindowEvent event, RentCarInfo info) {
        Region region = event.region;
        if (region == null || info == null) {
            return;
        }
        copyRegionToInfo(region, info);
        region.resetLandmark();

        // Clears the old pick-up landmark first, so fields the new selection does not set do not
        // keep stale values.
        if (isFromClickSource(region, "PickUp")) {
            FrcPlaceSwapHelper.clearPickUpLandmark(info);
        }

        // Only the pick-up side sets the timezone and asks the server for the local timezone of
        // the city.
        if (hasCityInfo(region)) {
            info.timezone = region.timezone;
            info.pickUpState = region.state_cn;
            info.pickUpCountryId = region.region_id;
            info.pickUpCityId = region.city_id;
            // An empty city id skips the network lookup and keeps region.timezone.
            if (!TextUtils.isEmpty(info.pickUpCityId)) {
                fetchLocalTimezone(info.pickUpCityId);
            }
            info.pickUpCityName = region.city_cn;
            info.pickUpCityNameEn = region.city_en;
        }

        // Flat Region fields are used only when no chooser payload is attached.
        if (!hasPlaceDetail(region)) {
            info.pickUpLandmarkId = region.landmark_id;
            info.pickUpLandmarkName = region.landmark_cn;
            info.pickUpLandmarkNameEn = region.landmark_en;
            info.pickUpLandmarkType = region.landmark_type;
            info.pickUpLandmarkLat = region.lat;
            info.pickUpLandmarkLng = region.lng;
            info.pickUpAddress = region.landmark_address;
            info.pickUpStoreId = region.store_id;
        }

        // Only the first non-null payload is consulted, in the order landmark, car shop, search
        // result. A payload whose clickFrom is not "PickUp" changes nothing here.
        if (region.landmarkInfo != null) {
            LandmarkChooseDataLandmarkInfo landmark = region.landmarkInfo;
            if (TextUtils.equals("PickUp", landmark.clickFrom)) {
                info.pickUpLandmarkId = landmark.getId();
                info.pickUpLandmarkName = landmark.getCn();
                info.pickUpLandmarkNameEn = landmark.getEn();
                info.pickUpLandmarkLat = landmark.getLat();
                info.pickUpLandmarkLng = landmark.getLng();
                info.pickUpLandmarkType = landmark.type;
            }
        } else if (region.carShopInfo != null) {
            LandmarkChooseDataCarShopInfo shop = region.carShopInfo;
            if (TextUtils.equals("PickUp", shop.clickFrom)) {
                info.pickUpStoreId = shop.getId();
                info.pickUpLandmarkName = shop.getName();
                info.pickUpLandmarkNameEn = shop.getDisplayName();
                info.pickUpLandmarkLat = shop.lat;
                info.pickUpLandmarkLng = shop.lng;
                info.pickUpAddress = shop.address;
                info.pickUpLandmarkType = shop.type;
                // Dealer and site fields are shared by both sides, so a shop chosen for pick-up
                // also replaces them for the return.
                info.dealerId = shop.dealerId;
                info.dealerEn = shop.dealerEn;
                info.site = shop.site;
            }
        } else if (region.searchDataItem != null) {
            LandmarkChooseSearchDataItem search = region.searchDataItem;
            if (TextUtils.equals("PickUp", search.clickFrom)) {
                info.pickUpLandmarkId = search.getId();
                info.pickUpLandmarkName = search.getValue();
                // The search item has a single value, so it fills both the local and English
                // names.
                info.pickUpLandmarkNameEn = search.getValue();
                info.pickUpLandmarkLat = search.lat;
                info.pickUpLandmarkLng = search.lng;
                info.pickUpAddress = search.getVicinity();
                info.pickUpLandmarkType = search.type;
            }
        }
        // Writes the merged pick-up data back onto the region as a pick-up place context.
        syncRegionToInfo(region, info, false);
    }

    /**
     * Mirrors applyPickUpEvent for the return side with the "Return" click source. Unlike pick-up,
     * it neither sets the timezone nor fetches local time.
     */
    public final void applyDropOffEvent(RentCarWindowEvent event, RentCarInfo info) {
        Region region = event.region;
        if (region == null || info == null) {
            return;
        }
        copyRegionToInfo(region, info);
        region.resetLandmark();

        if (isFromClickSource(region, "Return")) {
            FrcPlaceSwapHelper.clearDropOffLandmark(info);
        }

        if (hasCityInfo(region)) {
            info.dropOffState = region.state_cn;
            info.dropOffCountryId = region.region_id;
            info.dropOffCityId = region.city_id;
            info.dropOffCityName = region.city_cn;
            info.dropOffCityNameEn = region.city_en;
        }

        if (!hasPlaceDetail(region)) {
            info.dropOffLandmarkId = region.landmark_id;
            info.dropOffLandmarkName = region.landmark_cn;
            info.dropOffLandmarkNameEn = region.landmark_en;
            info.dropOffLandmarkType = region.landmark_type;
            info.dropOffLandmarkLat = region.lat;
            info.dropOffLandmarkLng = region.lng;
            info.dropOffAddress = region.landmark_address;
            info.dropOffStoreId = region.store_id;
        }

        if (region.landmarkInfo != null) {
            LandmarkChooseDataLandmarkInfo landmark = region.landmarkInfo;
            if (TextUtils.equals("Return", landmark.clickFrom)) {
                info.dropOffLandmarkId = landmark.getId();
                info.dropOffLandmarkName = landmark.getCn();
                info.dropOffLandmarkNameEn = landmark.getEn();
                info.dropOffLandmarkLat = landmark.getLat();
                info.dropOffLandmarkLng = landmark.getLng();
                info.dropOffLandmarkType = landmark.type;
            }
        } else if (region.carShopInfo != null) {
            LandmarkChooseDataCarShopInfo shop = region.carShopInfo;
            if (TextUtils.equals("Return", shop.clickFrom)) {
                info.dropOffStoreId = shop.getId();
                info.dropOffLandmarkName = shop.getName();
                info.dropOffLandmarkNameEn = shop.getDisplayName();
                info.dropOffLandmarkLat = shop.lat;
                info.dropOffLandmarkLng = shop.lng;
                info.dropOffAddress = shop.address;
                // Dealer and site are shared fields, so a return shop also replaces the pick-up
                // side's values.
                info.dropOffLandmarkType = shop.type;
                info.dealerId = shop.dealerId;
                info.dealerEn = shop.dealerEn;
                info.site = shop.site;
            }
        } else if (region.searchDataItem != null) {
            LandmarkChooseSearchDataItem search = region.searchDataItem;
            if (TextUtils.equals("Return", search.clickFrom)) {
                info.dropOffLandmarkId = search.getId();
                info.dropOffLandmarkName = search.getValue();
                info.dropOffLandmarkNameEn = search.getValue();
                info.dropOffLandmarkLat = search.lat;
                info.dropOffLandmarkLng = search.lng;
                info.dropOffAddress = search.getVicinity();
                info.dropOffLandmarkType = search.type;
            }
        }
        syncRegionToInfo(region, info, true);
    }

    /**
     * Data flows from info into region, despite the name. The side's own address and store id come
     * first and the other side's store id second, with the flag marking a return context. The
     * region's from field receives info.anchorTag, the reverse of copyRegionToInfo.
     */
    public final void syncRegionToInfo(Region region, RentCarInfo info, boolean dropOffSide) {
        if (region == null || info == null) {
            return;
        }
        if (dropOffSide) {
            region.setPlaceContext(info.dropOffAddress, info.dropOffStoreId, info.pickUpStoreId,
                    info.dealerId, info.dealerEn, info.site, true);
        } else {
            region.setPlaceContext(info.pickUpAddress, info.pickUpStoreId, info.dropOffStoreId,
                    info.dealerId, info.dealerEn, info.site, false);
        }
        region.from = info.anchorTag;
    }

    /**
     * Does nothing when there is no view model, no current info, or tracking is off. The label
     * depends on diff-place mode, the side, and whether a city or a landmark was clicked.
     */
    public final void trackPlaceClick(View view, boolean dropOff, boolean city) {
        RentCarInfo info = searchCarViewModel == null ? null : searchCarViewModel.currentInfo;
        if (info != null && shouldTrackSearch()) {
            IntCarListTracker.trackClick(view, IntCarListTracker.searchBoxLabel(info.isDiffPlace(), dropOff, city));
        }
    }

    public final void updateAirportDescVisibility(RentCarInfo info) {
        if (pickupAirportDescView == null) {
            return;
        }
        // Shown only for airport pick-ups while no landmark content is stored
        boolean airportTipRead = TextUtils.isEmpty(SPUtils.getString("key_car_dialog_landmark_content", ""));
        // A null info hides the hint, as does any pick-up landmark type other than "airport".
        pickupAirportDescView.setVisibility(info != null && TextUtils.equals("airport", info.pickUpLandmarkType) && airportTipRead ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onTimeChanged(RentCarTimeInfo timeInfo) {
        super.onTimeChanged(timeInfo);
        updateAirportDescVisibility(timeInfo instanceof RentCarInfo ? (RentCarInfo) timeInfo : null);
    }

    @Override
    public void onSlide(boolean diffPlace) {
        int visibility = diffPlace ? View.VISIBLE : View.GONE;
        returnLayout.setVisibility(visibility);
        pickupTv.setVisibility(visibility);
        dividerLine.setVisibility(visibility);

        if (landmarkSwapView != null) {
            if (!diffPlace) {
                // Turning the mode off resets the swap icon's animation before hiding it.
                LandmarkSwapAnimator.resetAnimation(landmarkSwapView);
            }
            landmarkSwapView.setVisibility(visibility);
        }
        // Exposure is recorded only when updateExposure reports a change for the current swap-view
        // presence and mode.
        if (shouldTrackSearch() && diffPlaceState.updateExposure(landmarkSwapView != null, diffPlace)) {
            IntCarListTracker.trackShow(landmarkSwapView, "app顶部搜索框-异地还车-异地取还置换");
        }

        RentCarInfo info = searchCarViewModel.currentInfo;
        // Stored as the text "true" or "false". updateCityAndLandmark then redraws the places and
        // also saves the dates.
        info.diffPlace = String.valueOf(diffPlace);
        updateCityAndLandmark(info);

        SATracker.click()
                .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                .category("预定流程").label("修改搜索信息")
                .action("异地还车")
                .track(slideButton);
        // Skipped while refreshDateHandler marks the state active, so a slide set from code is not
        // tracked as a user click.
        if (shouldTrackSearch() && diffPlaceState.isInactive()) {
            IntCarListTracker.trackClick(slideButton, "app顶部搜索框-异地取还");
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_city_all_pickup_new;
    }

    @Override
    public void initViews() {
        // The base class must build the views first, because slideButton is used right after.
        super.initViews();
        slideButton.setOnSlideListener(this);
        // The swap icon may be absent from the layout; every later use checks it for null.
        landmarkSwapView = findChildView(R.id.landmarkSwapIv);
        if (landmarkSwapView != null) {
            landmarkSwapView.setOnClickListener(this);
        }
        pickupAirportDescView = findChildView(R.id.pickupAirportDescTv);

        SATracker.show()
                .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                .category("预定流程")
                .action("车型修改展示")
                .label("修改搜索信息")
                .track(slideButton);
    }

    /**
     * Runs on the main thread. The new times are copied in, the handler views are refreshed, and
     * pickupOffset becomes the rental length. Example: pick-up 1,000 and drop-off 86,401,000 give
     * 86,400,000 ms, one day.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarChanged(FrcCalendarChangeEvent event) {
        if (dateHandler != null && dateHandler.timeInfo != null) {
            dateHandler.timeInfo.pickUpMillis = event.pickUpMillis;
            dateHandler.timeInfo.dropOffMillis = event.dropOffMillis;
            dateHandler.updatePickUpViews();
            dateHandler.updateDropOffViews();
            dateHandler.updateDisplay();
            pickupOffset = event.dropOffMillis - event.pickUpMillis;
            if (!TextUtils.isEmpty(dateHandler.pickUpDateTimeText)) {
                // The handler's display text is split on spaces into a date part and a time part.
                // Text without a space leaves from_date_0/1 unchanged, and parts after the second
                // are ignored.
                String[] split = dateHandler.pickUpDateTimeText.split(" ");
                if (split.length > 1) {
                    dateHandler.timeInfo.from_date_0 = split[0];
                    dateHandler.timeInfo.from_date_1 = split[1];
                }
            }
            if (!TextUtils.isEmpty(dateHandler.dropOffDateTimeText)) {
                String[] split2 = dateHandler.dropOffDateTimeText.split(" ");
                if (split2.length > 1) {
                    dateHandler.timeInfo.to_date_0 = split2[0];
                    dateHandler.timeInfo.to_date_1 = split2[1];
                }
            }
        }
        // A "window_search" event then fires the search button, after the dates are already
        // updated.
        if (searchTv != null && TextUtils.equals("window_search", event.locationName)) {
            searchTv.performClick();
        }
    }

    @Override
    public void onClick(View view) {
        // The base class handles its own views first; ids not listed here fall to the default
        // branch and do nothing more.
        super.onClick(view);
        switch (view.getId()) {
            case R.id.landmarkSwapIv:
                // When rotateView returns false, nothing is swapped or tracked.
                if (!LandmarkSwapAnimator.rotateView(landmarkSwapView)) {
                    return;
                }
                if (shouldTrackSearch()) {
                    IntCarListTracker.trackClick(view, "app顶部搜索框-异地还车-异地取还置换");
                }
                if (searchCarViewModel != null && searchCarViewModel.currentInfo != null) {
                    // The sides are swapped in place, then the labels are redrawn from the swapped
                    // info.
                    FrcPlaceSwapHelper.swapPickUpAndDropOff(searchCarViewModel.currentInfo);
                    updateCityAndLandmark(searchCarViewModel.currentInfo);
                    return;
                }
                return;
            case R.id.pickupDateTitleTv:
            case R.id.pickupDateTv:
            case R.id.pickupTimeTv:
                openForeignCalendar(false, "");
                if (shouldTrackSearch()) {
                    IntCarListTracker.trackClick(view, "app顶部搜索框-取车时间");
                }
                SATracker.click()
                        .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                        .category("预定流程").label("修改搜索信息")
                        .action("修改取还车时间")
                        .track(view);
                return;
            case R.id.pickupCityArrow:
            case R.id.pickupCityTv:
                // The sync policy is reset before any place chooser opens, so a later pick-up
                // event is judged afresh.
                placeSyncPolicy.clearSync();
                searchCarViewModel.openPickUpPlace(context, searchCarViewModel.currentInfo);
                trackPlaceClick(view, false, true);
                SATracker.click()
                        .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                        .category("预定流程").label("修改搜索信息")
                        .action("修改取车城市")
                        .track(view);
                return;
            case R.id.pickupLandmarkArrow:
            case R.id.pickupLandmarkTv:
                placeSyncPolicy.clearSync();
                searchCarViewModel.openPickUpLandmark(context, 0, searchCarViewModel.currentInfo);
                trackPlaceClick(view, false, false);
                SATracker.click()
                        .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                        .category("预定流程").label("修改搜索信息")
                        .action("修改取车点")
                        .track(view);
                return;
            case R.id.returnCityArrow:
            case R.id.returnCityTv:
                placeSyncPolicy.clearSync();
                searchCarViewModel.openDropOffPlace(context, searchCarViewModel.currentInfo);
                trackPlaceClick(view, true, true);
                SATracker.click()
                        .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                        .category("预定流程").label("修改搜索信息")
                        .action("修改还车城市")
                        .track(view);
                return;
            case R.id.returnDateTitleTv:
            case R.id.returnDateTv:
            case R.id.returnTimeTv:
                openForeignCalendar(true, "");
                if (shouldTrackSearch()) {
                    IntCarListTracker.trackClick(view, "app顶部搜索框-还车时间");
                }
                SATracker.click()
                        .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                        .category("预定流程").label("修改搜索信息")
                        .action("修改取还车时间")
                        .track(view);
                return;
            case R.id.returnLandmarkArrow:
            case R.id.returnLandmarkTv:
                placeSyncPolicy.clearSync();
                searchCarViewModel.openDropOffLandmark(context, 0, searchCarViewModel.currentInfo);
                trackPlaceClick(view, true, false);
                SATracker.click()
                        .objModule("zzc_rental").objType("rentalapp://native.example/rn/IntCarRental").objId("rentalapp://native.example/rn/IntCarRental")
                        .category("预定流程").label("修改搜索信息")
                        .action("修改还车点")
                        .track(view);
                return;
            default:
                return;
        }
    }

    /**
     * Runs on the main thread for each chosen place.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRentCarWindowEvent(RentCarWindowEvent event) {
        Region region = event.region;
        if (region == null || searchCarViewModel == null) {
            return;
        }
        region.resetLandmark();
        RentCarInfo info = searchCarViewModel.currentInfo;
        // With no current info, a new RentCarInfo is filled and later pushed to the view model
        // through updateSearchInfo.
        if (info == null) {
            info = new RentCarInfo();
        }
        // The event targets the return side only when diff-place mode is on
        boolean dropOffSide = isDiffPlaceInfo(info) && event.visible;
        if (dropOffSide) {
            placeSyncPolicy.clearSync();
            info.action = "dropOffCity";
            applyDropOffEvent(event, info);
        } else {
            info.action = "pickUpCity";
            // Checked before applyPickUpEvent changes the info, so it compares the old pick-up
            // data with the new region. When true, the new pick-up place is copied onto the return
            // side afterwards.
            boolean clearDropOff = placeSyncPolicy.checkPlaceChange(info, event.region);
            applyPickUpEvent(event, info);
            if (clearDropOff) {
                FrcPlaceSwapHelper.copyPickUpToDropOff(info);
            }
        }
        syncRegionToInfo(event.region, info, dropOffSide);
        // The merged info goes to the view model, dates and labels are redrawn, and any open
        // city-picker activities are closed.
        searchCarViewModel.updateSearchInfo(info);
        refreshDateHandler(info);
        PlaceApi.finishPickCityActivities();
    }

    @Override
    public void onPopupDismissed() {
        // Clearing sInstance and sShowing lets the next getInstance build a new window.
        placeSyncPolicy.clearSync();
        super.onPopupDismissed();
        sInstance = null;
        sShowing = false;
    }

    @Override
    public void bindRentCarInfo(RentCarInfo rentCarInfo) {
        super.bindRentCarInfo(rentCarInfo);
        // Requires a non-null info. The offset is the rental length in milliseconds, for example
        // 172,800,000 for two days. In map mode the landmark chooser opens at once.
        pickupOffset = rentCarInfo.dropOffMillis - rentCarInfo.pickUpMillis;
        if (rentCarInfo.isMapMode()) {
            searchCarViewModel.openLandmarkChooser(context, searchCarViewModel.currentInfo);
        }
    }

    @Override
    public void showAtView(View view) {
        super.showAtView(view);
        sShowing = true;
    }

    @Override
    public void updateCityAndLandmark(RentCarInfo rentCarInfo) {
        // After the base redraw, also saves the dates to the handler and updates the airport hint.
        super.updateCityAndLandmark(rentCarInfo);
        saveRentCarInfo(rentCarInfo);
        updateAirportDescVisibility(rentCarInfo);
    }

    @Override
    public void refreshDateHandler(RentCarInfo rentCarInfo) {
        super.refreshDateHandler(rentCarInfo);
        // The slide button is set from the info's own mode and onSlide is replayed with it, so
        // visibility and the stored diffPlace stay in line.
        updateCityAndLandmark(rentCarInfo);
        boolean diffPlace = rentCarInfo.isDiffPlace();
        // Marks this onSlide call as coming from code, not a user slide. The finally block clears
        // the mark even if setOpen or onSlide throws.
        diffPlaceState.setActive(true);
        try {
            slideButton.setOpen(diffPlace);
            slideButton.invalidate();
            onSlide(diffPlace);
        } finally {
            diffPlaceState.setActive(false);
        }
    }
}
