/*
 * Decides whether a newly chosen Region counts as a changed place. It also remembers the state and
 * city id of one earlier choice, so that a later pick-up choice of that same place can be
 * recognised. With sync off, checkSelection drops the memory and only validates the region. With
 * sync on, it defers to updateSelection, which compares the region with the caller's current state
 * and city id.
 */
package com.zentaFen.feature.homenative.foreign;

import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.place.model.bean.Region;

final class FrcPlaceSyncPolicy {

    // State and city id remembered from the last synced region.
    public String syncedState;

    public String syncedCityId;

    public FrcPlaceSyncPolicy() {
    }

    public final String nullToEmpty(String str) {
        return str == null ? "" : str;
    }

    public boolean checkSelection(boolean syncEnabled, String state, String cityId, Region region) {
        if (!syncEnabled) {
            reset();
            return (region == null || region.isNoFinish || isReturnCarShop(region) || !hasCityOrPickUp(region)) ? false : true;
        }
        return updateSelection(state, cityId, region);
    }

    public void reset() {
        this.syncedState = null;
        this.syncedCityId = null;
    }

    /**
     * Returns false, and clears the memory, for a missing or unfinished region or one with neither
     * a city id nor pick-up info. Example: current state "A", city "1"; region state "B", city
     * "2", landmark_type "city", not a pick-up choice: this remembers B and 2 and returns true.
     */
    public boolean updateSelection(String state, String cityId, Region region) {
        if (region != null && !region.isNoFinish && hasCityOrPickUp(region)) {
            if (isReturnCarShop(region)) {
                syncReturnShopPlace(state, cityId, region);
                return false;
            }
            if (hasSyncedCity()) {
                // The memory is used once: reset runs whether or not it matched, so a remembered
                // place can match only the next qualifying region.
                boolean matched = isPickUpPlace(region) && matchesSyncedPlace(region);
                reset();
                if (matched) {
                    return true;
                }
            }
            if (!isCityChanged(cityId, region)) {
                return false;
            }
            // nullToEmpty makes null and "" equal, so a region in the current state gives false
            // even when its city changed.
            if (nullToEmpty(region.state_cn).equals(nullToEmpty(state))) {
                return false;
            }
            if (!isPickUpPlace(region) && isCityLevelPlace(region)) {
                this.syncedState = nullToEmpty(region.state_cn);
                this.syncedCityId = region.city_id;
            }
            return true;
        }
        reset();
        return false;
    }

    public final boolean hasCityOrPickUp(Region region) {
        return !isEmpty(region.city_id) || isPickUpPlace(region);
    }

    public final boolean isReturnCarShop(Region region) {
        return region.carShopInfo != null && "Return".equals(region.carShopInfo.clickFrom);
    }

    public final boolean isCityChanged(String cityId, Region region) {
        return !isEmpty(region.city_id) && !region.city_id.equals(cityId);
    }

    public final boolean hasSyncedCity() {
        return !isEmpty(this.syncedCityId);
    }

    public final boolean matchesSyncedPlace(Region region) {
        return (isEmpty(region.state_cn) || region.state_cn.equals(this.syncedState)) && !isEmpty(region.city_id) && region.city_id.equals(this.syncedCityId);
    }

    /**
     * Keeps the memory if it already names this region's place. Otherwise it drops the memory and
     * remembers the region only when both its city and its state differ from the current ones.
     */
    public final void syncReturnShopPlace(String state, String cityId, Region region) {
        if (hasSyncedCity() && matchesSyncedPlace(region)) {
            return;
        }
        reset();
        if (isCityChanged(cityId, region) && !nullToEmpty(region.state_cn).equals(nullToEmpty(state))) {
            this.syncedState = nullToEmpty(region.state_cn);
            this.syncedCityId = region.city_id;
        }
    }

    public final boolean isPickUpPlace(Region region) {
        LandmarkChooseDataLandmarkInfo landmarkChooseDataLandmarkInfo;
        // A region counts as pick-up when it has landmark info, or when its landmark, car-shop or
        // search item was clicked from "PickUp".
        return region.hasLandmarkInfo() || ((landmarkChooseDataLandmarkInfo = region.landmarkInfo) != null && "PickUp".equals(landmarkChooseDataLandmarkInfo.clickFrom)) || ((region.carShopInfo != null && "PickUp".equals(region.carShopInfo.clickFrom)) || (region.searchDataItem != null && "PickUp".equals(region.searchDataItem.clickFrom)));
    }

    public final boolean isCityLevelPlace(Region region) {
        if (region.isNoFinish) {
            return false;
        }
        return "city".equals(region.landmark_type) || (region.isOpenLandmark && isEmpty(region.landmark_type));
    }

    public final boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
