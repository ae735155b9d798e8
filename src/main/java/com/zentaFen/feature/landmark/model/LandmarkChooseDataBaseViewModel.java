/*
 * Holds the state of a pick-up or return landmark choice and turns a picked landmark, car shop or
 * search result into a selection event. The mode field selects the side; the region field, once
 * set, is the source for every getter, and when it is null the getters read the matching pick-up
 * or drop-off values from the foreign local storage. Clicks dispatch by mode to the select
 * methods, which copy the id and names into the region, tag the item with the side it was picked
 * for, and call applySelection to post the result. setModeAndRegion sets the side and region and
 * clears any coordinate overrides.
 */
package com.zentaFen.feature.landmark.model;

import android.text.TextUtils;

import androidx.lifecycle.ViewModel;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.event.RentCarWindowEvent;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.place.event.PickCityEvent;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.rentcar.RentCarWindow;
import com.calneno.common.util.NumberUtils;

import org.greenrobot.eventbus.EventBus;
import org.maplibre.android.geometry.LatLng;

public class LandmarkChooseDataBaseViewModel extends ViewModel {
    /**
     * The only valid modes; isValidMode rejects anything else, and the mode-based getters return
     * an empty string for other values.
     */
    public static final int PICK_UP_MODE = 0;
    public static final int RETURN_MODE = 1;

    /**
     * Passed unchanged in PickCityEvent when the rent car window is not showing.
     */
    public boolean pickCityFlag;

    public int mode;
    /**
     * Coordinate overrides that getLatLng uses only when both are non-empty; setModeAndRegion
     * clears them.
     */
    public String overrideLat;
    public String overrideLng;
    public String overrideValue;
    /**
     * When non-null, getters read from it and selections write into it; when null, getters fall
     * back to local storage for the current mode.
     */
    public Region region;
    public boolean isDiffPlace;
    /** Title of the group that holds the searched landmark (insertSearchLandmark). */
    public String searchGroupTitle;

    public static boolean isValidMode(int mode) {
        return mode == PICK_UP_MODE || mode == RETURN_MODE;
    }

    /**
     * Backing store for the static getters below: pick-up getters read its pick-up keys, return
     * getters its drop-off keys.
     */
    public static FrcLocalStorage getLocalStorage() {
        return ZZCLocalStorage.getInstance().getForeignStorage();
    }

    public static String getPickUpCityId() {
        return getLocalStorage().getPickUpCityId();
    }

    public static String getPickUpLandmarkAddress() {
        return getLocalStorage().getPickUpLandmarkAddress();
    }

    public static String getPickUpLandmarkId() {
        return getLocalStorage().getPickUpLandmarkId();
    }

    public static String getPickUpLat() {
        return getLocalStorage().getPickUpLandmarkLat();
    }

    public static String getPickUpLng() {
        return getLocalStorage().getPickUpLandmarkLng();
    }

    public static String getPickUpLandmarkCn() {
        return getLocalStorage().getPickUpLandmarkName();

    }

    public static String getPickUpLandmarkEn() {
        return getLocalStorage().getPickUpLandmarkNameEn();
    }

    public static String getReturnCityId() {
        return getLocalStorage().getDropOffCityId();
    }

    public static String getReturnLandmarkAddress() {
        return getLocalStorage().getDropOffLandmarkAddress();
    }

    public static String getReturnLandmarkId() {
        return getLocalStorage().getDropOffLandmarkId();
    }

    public static String getReturnLat() {
        return getLocalStorage().getDropOffLandmarkLat();
    }

    public static String getReturnLng() {
        return getLocalStorage().getDropOffLandmarkLng();
    }

    public static String getReturnLandmarkCn() {
        return getLocalStorage().getDropOffLandmarkName();
    }

    public static String getReturnLandmarkEn() {
        return getLocalStorage().getDropOffLandmarkNameEn();
    }

    public String getOverrideLat() {
        return overrideLat;
    }

    public String getOverrideLng() {
        return overrideLng;
    }

    /**
     * A region with an empty landmark id still yields that empty id, because getLandmarkId also
     * reads the region first; storage is consulted only when region is null.
     */
    public String getSelectedLandmarkId() {
        if (region != null && !TextUtils.isEmpty(region.landmark_id)) {
            return region.landmark_id;
        }
        return getLandmarkId();
    }

    /**
     * Both overrides must be set; with only a latitude override, both values come from getLat and
     * getLng instead.
     */
    public LatLng getLatLng(LandmarkChooseData data) {
        String lat = getOverrideLat();
        String lng = getOverrideLng();
        if (TextUtils.isEmpty(lat) || TextUtils.isEmpty(lng)) {
            lat = getLat();
            lng = getLng();
        }
        return new LatLng(NumberUtils.parseDouble(lat),
                NumberUtils.parseDouble(lng));
    }

    /**
     * A null region counts as the same region; otherwise region_id and city_cn must equal the
     * data's region and cityCn, and null data or city info compares against empty strings.
     */
    public boolean isSameRegion(LandmarkChooseData data) {
        String cityCn = "";
        String regionId = "";
        if (data != null && data.cityInfo != null) {
            cityCn = data.cityInfo.cityCn;
            regionId = data.cityInfo.region;
        }
        return region == null || (TextUtils.equals(region.region_id, regionId) &&
                TextUtils.equals(region.city_cn, cityCn));
    }

    public boolean isPickUpMode() {
        return mode == PICK_UP_MODE;
    }

    /**
     * Dispatches by mode, like the two click handlers below; null input or any other mode does
     * nothing.
     */
    public void onCarShopClicked(LandmarkChooseDataCarShopInfo carShopInfo) {
        if (carShopInfo == null) {
            return;
        }
        if (mode == PICK_UP_MODE) {
            selectCarShopForPickUp(carShopInfo);
        } else if (mode == RETURN_MODE) {
            selectCarShopForReturn(carShopInfo);
        }
    }

    public void onLandmarkClicked(LandmarkChooseDataLandmarkInfo landmarkInfo) {
        if (landmarkInfo == null) {
            return;
        }

        if (mode == PICK_UP_MODE) {
            selectLandmarkForPickUp(landmarkInfo);
        } else if (mode == RETURN_MODE) {
            selectLandmarkForReturn(landmarkInfo);
        }
    }

    public void onSearchItemClicked(LandmarkChooseSearchDataItem searchDataItem) {
        if (searchDataItem == null) {
            return;
        }
        if (mode == PICK_UP_MODE) {
            selectSearchItemForPickUp(searchDataItem);
        } else if (mode == RETURN_MODE) {
            selectSearchItemForReturn(searchDataItem);
        }
    }

    /**
     * With an existing region, clears isOpenLandmark and copies the type of the first non-null
     * argument; a null region is replaced by a fresh Region without those steps. All three
     * selection fields are then overwritten, so the null arguments clear any earlier selection.
     */
    public final void applySelection(LandmarkChooseDataLandmarkInfo landmarkInfo,
                                     LandmarkChooseDataCarShopInfo carShopInfo,
                                     LandmarkChooseSearchDataItem searchDataItem) {
        if (region != null) {
            region.isOpenLandmark = false;

            if (landmarkInfo != null) {
                region.landmark_type = landmarkInfo.type;
            } else if (carShopInfo != null) {
                region.landmark_type = carShopInfo.type;
            } else if (searchDataItem != null) {
                region.landmark_type = searchDataItem.type;
            }
        } else {
            region = new Region();
        }
        region.landmarkInfo = landmarkInfo;
        region.carShopInfo = carShopInfo;
        region.searchDataItem = searchDataItem;
        // While the rent car window shows, the region goes to it through RentCarWindowEvent;
        // otherwise a PickCityEvent is posted on the default EventBus. The boolean is true in
        // return mode.
        if (RentCarWindow.sShowing) {
            RentCarWindowEvent.post(region, !isPickUpMode());
        } else {
            EventBus.getDefault().post(new PickCityEvent(region, !isPickUpMode(), pickCityFlag));
        }
    }

    public final void selectCarShopForPickUp(LandmarkChooseDataCarShopInfo carShopInfo) {
        if (carShopInfo == null) {
            return;
        }

        // Car shops carry no landmark id, so the id is set empty; nothing is written when region
        // is null.
        setRegionLandmark("", carShopInfo.getName(), carShopInfo.getDisplayName());

        String pickUpStoreId;
        String dropOffStoreId;
        // Store ids come from the region when present, else from local storage.
        if (region != null) {
            pickUpStoreId = region.store_id;
            dropOffStoreId = region.other_store_id;
        } else {
            pickUpStoreId = getLocalStorage().getPickUpStoreId();
            dropOffStoreId = getLocalStorage().getDropOffStoreId();
        }
        // Different pick-up and drop-off stores: the clicked shop also becomes the return shop
        if (!TextUtils.isEmpty(dropOffStoreId) &&
                !TextUtils.isEmpty(pickUpStoreId) &&
                !TextUtils.equals(dropOffStoreId, pickUpStoreId)) {
            // The nested call posts its event using isPickUpMode, so mode is switched to return
            // for it and restored in finally even if it throws. Example: store A with other store
            // B posts a return event, then the pick-up event below.
            int savedMode = mode;
            mode = RETURN_MODE;
            try {
                selectCarShopForReturn(carShopInfo);
            } finally {
                mode = savedMode;
            }
        }

        // Runs after the nested return selection, so the shared shop object ends with clickFrom
        // PickUp.
        carShopInfo.clickFrom = "PickUp";
        // If the branch above ran with a null region, the nested applySelection already created
        // one, and this call reuses it.
        applySelection(null, carShopInfo, null);
    }

    public final void selectLandmarkForPickUp(LandmarkChooseDataLandmarkInfo landmarkInfo) {
        if (landmarkInfo == null) {
            return;
        }

        setRegionLandmark(landmarkInfo.getId(), landmarkInfo.getCn(), landmarkInfo.getEn());

        landmarkInfo.clickFrom = "PickUp";
        applySelection(landmarkInfo, null, null);
    }

    public final void selectSearchItemForPickUp(LandmarkChooseSearchDataItem searchDataItem) {
        if (searchDataItem == null) {
            return;
        }

        // Search items have a single display value, used for both names.
        setRegionLandmark(searchDataItem.getId(), searchDataItem.getValue(), searchDataItem.getValue());

        searchDataItem.clickFrom = "PickUp";
        applySelection(null, null, searchDataItem);
    }

    public final void selectCarShopForReturn(LandmarkChooseDataCarShopInfo carShopInfo) {
        if (carShopInfo == null) {
            return;
        }
        setRegionLandmark("", carShopInfo.getName(), carShopInfo.getDisplayName());

        carShopInfo.clickFrom = "Return";
        applySelection(null, carShopInfo, null);
    }

    public final void selectLandmarkForReturn(LandmarkChooseDataLandmarkInfo landmarkInfo) {
        if (landmarkInfo == null) {
            return;
        }
        setRegionLandmark(landmarkInfo.getId(), landmarkInfo.getCn(), landmarkInfo.getEn());

        landmarkInfo.clickFrom = "Return";
        applySelection(landmarkInfo, null, null);
    }

    public final void selectSearchItemForReturn(LandmarkChooseSearchDataItem searchDataItem) {
        if (searchDataItem == null) {
            return;
        }
        setRegionLandmark(searchDataItem.getId(), searchDataItem.getValue(), searchDataItem.getValue());

        searchDataItem.clickFrom = "Return";
        applySelection(null, null, searchDataItem);
    }

    public void setOverrideLat(String overrideLat) {
        this.overrideLat = overrideLat;
    }

    public void setOverrideLng(String overrideLng) {
        this.overrideLng = overrideLng;
    }

    public void setSearchLandmarkText(String searchGroupTitle) {
        this.searchGroupTitle = searchGroupTitle;
    }

    public void setOverrideValue(String overrideValue) {
        this.overrideValue = overrideValue;
    }

    /**
     * An invalid mode leaves mode, region and overrides untouched; a valid one also accepts a null
     * region, which sends the getters to local storage.
     */
    public void setModeAndRegion(int mode, Region region) {
        if (!isValidMode(mode)) {
            return;
        }
        this.mode = mode;
        this.region = region;
        setOverrideLat(null);
        setOverrideLng(null);
    }

    /**
     * Without a region nothing is stored, and a region that applySelection creates afterwards
     * starts without these values.
     */
    public final void setRegionLandmark(String id, String cn, String en) {
        if (region == null) {
            return;
        }
        region.landmark_id = id;
        region.landmark_cn = cn;
        region.landmark_en = en;
    }

    /**
     * This and the getters below share one order: the region's value if region is non-null, even
     * when that value is null; else the stored pick-up or drop-off value for the mode; else an
     * empty string.
     */
    public String getCityId() {
        if (region != null) {
            return region.city_id;
        }
        if (mode == PICK_UP_MODE) {
            return getPickUpCityId();
        } else if (mode == RETURN_MODE) {
            return getReturnCityId();
        }
        return "";
    }

    public String getLandmarkAddress() {
        if (region != null) {
            return region.landmark_address;
        }
        if (mode == PICK_UP_MODE) {
            return getPickUpLandmarkAddress();
        } else if (mode == RETURN_MODE) {
            return getReturnLandmarkAddress();
        }
        return "";
    }

    public String getLandmarkId() {
        if (region != null) {
            return region.landmark_id;
        }
        if (mode == PICK_UP_MODE) {
            return getPickUpLandmarkId();
        } else if (mode == RETURN_MODE) {
            return getReturnLandmarkId();
        }
        return "";
    }

    public String getLat() {
        if (region != null) {
            return region.lat;
        }
        if (mode == PICK_UP_MODE) {
            return getPickUpLat();
        } else if (mode == RETURN_MODE) {
            return getReturnLat();
        }
        return "";
    }

    public String getLng() {
        if (region != null) {
            return region.lng;
        }
        if (mode == PICK_UP_MODE) {
            return getPickUpLng();
        } else if (mode == RETURN_MODE) {
            return getReturnLng();
        }
        return "";
    }

    public String getLandmarkCn() {
        if (region != null) {
            return region.landmark_cn;
        }
        if (mode == PICK_UP_MODE) {
            return getPickUpLandmarkCn();
        } else if (mode == RETURN_MODE) {
            return getReturnLandmarkCn();
        }
        return "";
    }

    public String getLandmarkEn() {
        if (region != null) {
            return region.landmark_en;
        }
        if (mode == PICK_UP_MODE) {
            return getPickUpLandmarkEn();
        } else if (mode == RETURN_MODE) {
            return getReturnLandmarkEn();
        }
        return "";
    }

    /**
     * The region's type is the one applySelection copied from the last selected item.
     */
    public String getLandmarkType() {
        if (region != null) {
            return region.landmark_type;
        }
        if (mode == PICK_UP_MODE) {
            return getLocalStorage().getPickUpLandmarkType();
        } else if (mode == RETURN_MODE) {
            return getLocalStorage().getDropOffLandmarkType();
        }
        return "";
    }

    /**
     * With a region this is store_id, which selectCarShopForPickUp compares with other_store_id.
     */
    public String getStoreId() {
        if (region != null) {
            return region.store_id;
        }
        if (mode == PICK_UP_MODE) {
            return getLocalStorage().getPickUpStoreId();
        } else if (mode == RETURN_MODE) {
            return getLocalStorage().getDropOffStoreId();
        }
        return "";
    }
}
