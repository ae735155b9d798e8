/*
 * Holds the car-search form state for a screen. It converts a RentCarInfo into pick-up and
 * drop-off Region objects, launches the place and landmark pickers, and publishes updated search
 * info. Each open method records in isPickUp which side it opened, while updateSearchInfo takes
 * the side from the info's action. updateSearchInfo fills missing times from FrcLocalStorage
 * (which saveRentTimes writes), stores the info as currentInfo and posts it to the search live
 * data. submitSearch reads currentInfo, so updateSearchInfo must have run first.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcPlaceSwapHelper;
import com.zentaFen.feature.landmark.LandmarkChooseLauncher;
import com.zentaFen.feature.landmark.model.LandmarkChooseRegions;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.view.dialog.PickAgeDialog;
import com.calneno.common.framework.livevw.ActionLiveData;
import com.calneno.common.framework.livevw.LifeViewModel;
import com.calneno.common.util.SPUtils;

import org.greenrobot.eventbus.EventBus;

public class SearchCarViewModel extends LifeViewModel {
    public ActionLiveData<RentCarInfo> searchLiveData;
    /**
     * Last info passed through updateSearchInfo; submitSearch dereferences it without a null
     * check.
     */
    public RentCarInfo currentInfo;
    /**
     * Side targeted by the last picker or update; it starts as pick-up.
     */
    public boolean isPickUp = true;

    /**
     * Shared foreign storage, read for default rent times and written by saveRentTimes.
     */
    public FrcLocalStorage localStorage = ZZCLocalStorage.getInstance().getForeignStorage();

    /**
     * Creates the live data lazily on first access, so the field stays null until then; use this
     * getter rather than the field.
     */
    public ActionLiveData<RentCarInfo> getSearchLiveData () {
        if (searchLiveData == null) {
            searchLiveData = new ActionLiveData<>();
        }
        return searchLiveData;
    }

    /**
     * Copies the pick-up half of the info into a fresh Region. A null info yields an empty Region
     * rather than null, so callers can pass the result straight to the pickers.
     */
    public static Region pickUpRegion(RentCarInfo RentCarInfo) {
        final Region region = new Region();
        if (RentCarInfo == null) {
            return region;
        }
        region.state_cn = RentCarInfo.pickUpState;
        region.region_id = RentCarInfo.pickUpCountryId;
        region.city_id = RentCarInfo.pickUpCityId;
        region.city_cn = RentCarInfo.pickUpCityName;
        region.city_en = RentCarInfo.pickUpCityNameEn;
        region.landmark_id = RentCarInfo.pickUpLandmarkId;
        region.landmark_cn = RentCarInfo.pickUpLandmarkName;
        region.landmark_en = RentCarInfo.pickUpLandmarkNameEn;
        region.landmark_type = RentCarInfo.pickUpLandmarkType;
        region.lat = RentCarInfo.pickUpLandmarkLat;
        region.lng = RentCarInfo.pickUpLandmarkLng;
        // Pick-up passes its own store id first, the drop-off store id second, and false last;
        // dropOffRegion mirrors this with the ids swapped and true.
        region.setPlaceContext(
                RentCarInfo.pickUpAddress,
                RentCarInfo.pickUpStoreId,
                RentCarInfo.dropOffStoreId,
                RentCarInfo.dealerId,
                RentCarInfo.dealerEn,
                RentCarInfo.site,
                false
        );
        region.timezone = RentCarInfo.timezone;
        region.from = RentCarInfo.anchorTag;
        return region;
    }

    /**
     * Drop-off counterpart of pickUpRegion, with the same behavior for a null info.
     */
    public static Region dropOffRegion(RentCarInfo RentCarInfo) {
        final Region region = new Region();
        if (RentCarInfo == null) {
            return region;
        }
        region.state_cn = RentCarInfo.dropOffState;
        region.region_id = RentCarInfo.dropOffCountryId;
        region.city_id = RentCarInfo.dropOffCityId;
        region.city_cn = RentCarInfo.dropOffCityName;
        region.city_en = RentCarInfo.dropOffCityNameEn;
        region.landmark_id = RentCarInfo.dropOffLandmarkId;
        region.landmark_cn = RentCarInfo.dropOffLandmarkName;
        region.landmark_en = RentCarInfo.dropOffLandmarkNameEn;
        region.landmark_type = RentCarInfo.dropOffLandmarkType;
        region.lat = RentCarInfo.dropOffLandmarkLat;
        region.lng = RentCarInfo.dropOffLandmarkLng;
        region.setPlaceContext(
                RentCarInfo.dropOffAddress,
                RentCarInfo.dropOffStoreId,
                RentCarInfo.pickUpStoreId,
                RentCarInfo.dealerId,
                RentCarInfo.dealerEn,
                RentCarInfo.site,
                true
        );
        region.timezone = RentCarInfo.timezone;
        region.from = RentCarInfo.anchorTag;
        return region;
    }

    /**
     * Opens the chooser with both regions at once but records the pick-up side. With a null info,
     * both regions are empty and the diff-place flag is false.
     */
    public void openLandmarkChooser(Context context, RentCarInfo RentCarInfo) {
        isPickUp = true;
        final boolean isDiffPlace = RentCarInfo != null && RentCarInfo.isDiffPlace();
        final LandmarkChooseRegions regions = new LandmarkChooseRegions(
                pickUpRegion(RentCarInfo),
                dropOffRegion(RentCarInfo)
        );
        LandmarkChooseLauncher.launchWithRegions(context, isDiffPlace, regions);
    }

    public void openPickUpPlace(Context context, RentCarInfo RentCarInfo) {
        isPickUp = true;
        boolean isDiffPlace = false;
        String countryId = "";
        String cityId = "";
        String state = "";
        if (RentCarInfo != null) {
            // Here the diffPlace text is compared to "true" ignoring case, while the landmark
            // methods call isDiffPlace(). A null info launches with empty ids and a false flag.
            isDiffPlace = "true".equalsIgnoreCase(RentCarInfo.diffPlace);
            countryId = RentCarInfo.pickUpCountryId;
            cityId = RentCarInfo.pickUpCityId;
            state = RentCarInfo.pickUpState;
        }
        PlaceApi.startHandCityActivity(context, isDiffPlace, countryId, cityId, state);
    }

    public void openPickUpLandmark(Context context, int carType, RentCarInfo RentCarInfo) {
        isPickUp = true;
        Region region = pickUpRegion(RentCarInfo);
        boolean isDiffPlace = RentCarInfo != null && RentCarInfo.isDiffPlace();
        // The third argument is false here and true in openDropOffLandmark; the other arguments
        // are built the same way.
        LandmarkChooseLauncher.launchWithStyle(context, carType, false, isDiffPlace, region);
    }

    public void updateSearchInfo(RentCarInfo rentCarInfo) {
        // The info and its action must be non-null, because switching on a null String throws.
        // Actions other than the two city ones leave isPickUp as it was.
        switch (rentCarInfo.action) {
            case "pickUpCity":
                isPickUp = true;
                break;
            case "dropOffCity":
                isPickUp = false;
                break;
        }
        // When the age-check flag is stored as true, the age saved by PickAgeDialog replaces the
        // incoming driverAge.
        if(SPUtils.getBoolean("driver_age_check", false)){
            rentCarInfo.driverAge = String.valueOf(PickAgeDialog.getSavedAge());
        }

        // Fall back to the stored times when none are set
        rentCarInfo.pickUpMillis = rentCarInfo.pickUpMillis > 0 ? rentCarInfo.pickUpMillis : localStorage.getPickUpTimeMillis();
        // Zero or negative counts as unset. A positive time is kept but not written to storage;
        // only saveRentTimes writes it.
        rentCarInfo.dropOffMillis = rentCarInfo.dropOffMillis > 0 ? rentCarInfo.dropOffMillis : localStorage.getReturnTimeMillis();

        // currentInfo is set before posting, so observers and a later submitSearch see the same
        // object.
        currentInfo = rentCarInfo;
        getSearchLiveData().postAction(rentCarInfo);
    }

    public void openDropOffPlace(Context context, RentCarInfo RentCarInfo) {
        isPickUp = false;
        boolean isDiffPlace = false;
        String countryId = "";
        String cityId = "";
        String state = "";
        if (RentCarInfo != null) {
            isDiffPlace = "true".equalsIgnoreCase(RentCarInfo.diffPlace);
            countryId = RentCarInfo.dropOffCountryId;
            cityId = RentCarInfo.dropOffCityId;
            state = RentCarInfo.dropOffState;
        }
        PlaceApi.startReturnHandCityActivity(context, isDiffPlace, countryId, cityId, state);
    }

    public void openDropOffLandmark(Context context, int carType, RentCarInfo RentCarInfo) {
        isPickUp = false;
        Region region = dropOffRegion(RentCarInfo);
        boolean isDiffPlace = RentCarInfo != null && RentCarInfo.isDiffPlace();
        LandmarkChooseLauncher.launchWithStyle(context, carType, true, isDiffPlace, region);
    }

    /**
     * Always returns true. When diffPlace is set but isDiffPlace() is false, the pick-up fields
     * are copied onto drop-off before the action is handled.
     */
    public boolean submitSearch(View anchorView) {
        currentInfo.anchorView = anchorView;
        if (!TextUtils.isEmpty(currentInfo.diffPlace) && !currentInfo.isDiffPlace()) {
            FrcPlaceSwapHelper.copyPickUpToDropOff(currentInfo);
        }
        // Only the crc_search action posts currentInfo on EventBus; any other action is
        // overwritten with "search" and nothing is posted.
        if ("crc_search".equals(currentInfo.action)) {
            EventBus.getDefault().post(currentInfo);
        } else {
            currentInfo.action = "search";
        }
        return true;
    }

    /**
     * Persists both times; updateSearchInfo uses them as defaults for unset times.
     */
    public void saveRentTimes(long pickUpMillis, long dropOffMillis) {
        localStorage.setPickUpTimeMillis(pickUpMillis);
        localStorage.setReturnTimeMillis(dropOffMillis);
    }

    @Override
    public void onCleared() {
        // Posts an event built with code 2 before the superclass cleanup runs.
        EventBus.getDefault().post(new RentCarInfo.Event(2));
        super.onCleared();
    }
}
