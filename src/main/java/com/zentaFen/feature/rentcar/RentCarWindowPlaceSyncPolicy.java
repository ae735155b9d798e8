/*
 * Decides whether a newly chosen pick-up Region counts as a place change for a RentCarInfo, and
 * remembers a pending state and city between calls. checkPlaceChange is the entry point. It either
 * clears the remembered pair, hands car-shop picks made from the return side to syncPlace, or
 * records a new pair when a city-level landmark moves pick-up to a city in another state. A later
 * pick-up selection in that same recorded city is accepted once, and that consumes the pair. The
 * remaining helpers are null-tolerant string checks and tests on the Region's click-source fields.
 */
package com.zentaFen.feature.rentcar;

import com.zentaFen.feature.landmark.model.LandmarkChooseDataCarShopInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;
import com.zentaFen.feature.place.model.bean.Region;

final class RentCarWindowPlaceSyncPolicy {
    /**
     * State remembered from the last cross-state city change; matchesSyncPlace compares later
     * picks against it.
     */
    public String syncState;
    /**
     * Recorded city id; hasSyncCity treats any non-empty value as a pending pair.
     */
    public String syncCityId;

    public RentCarWindowPlaceSyncPolicy() {
    }

    public void clearSync() {
        this.syncState = null;
        this.syncCityId = null;
    }

    /**
     * Returns true when the pick-up change should be kept. Example: info city A and a pick-up from
     * a city landmark in city B with a different state records (that state, B) and returns true.
     * The next pick with click source PickUp in city B, with an empty or equal state, clears the
     * pair and returns true.
     */
    public boolean checkPlaceChange(RentCarInfo info, Region pickUp) {
        if (info == null) {
            clearSync();
            return false;
        }
        if (pickUp == null) {
            clearSync();
            return false;
        }
        if (pickUp.isNoFinish || !isCityOrPickUpSelected(pickUp)) {
            clearSync();
            return false;
        }
        // Return-side car-shop picks may update the remembered pair, but they never count as a
        // pick-up change.
        if (isReturnFromCarShop(pickUp)) {
            syncPlace(info, pickUp);
            return false;
        }
        // When pick-up and drop-off are the same place, every valid pick counts as a change and
        // nothing is remembered.
        if (!info.isDiffPlace()) {
            clearSync();
            return true;
        }
        // The pair is cleared whether or not it matches, so it can satisfy at most one later pick.
        if (hasSyncCity()) {
            boolean shouldKeepChange = isPickUpSelected(pickUp) && matchesSyncPlace(pickUp);
            clearSync();
            if (shouldKeepChange) {
                return true;
            }
        }
        if (!isCityChanged(info.pickUpCityId, pickUp)) {
            return false;
        }
        // Null and empty states compare equal here, so a pick that moves from a null state to an
        // empty state is not a change.
        if (emptyIfNull(pickUp.state_cn).equals(emptyIfNull(info.pickUpState))) {
            return false;
        }
        if (!isPickUpSelected(pickUp) && isCityLandmark(pickUp)) {
            this.syncState = emptyIfNull(pickUp.state_cn);
            this.syncCityId = pickUp.city_id;
        }
        return true;
    }

    /**
     * Keeps an existing pair that already matches the region. Otherwise it replaces the pair with
     * the region's state and city, but only when both differ from the pick-up side of info.
     */
    public final void syncPlace(RentCarInfo info, Region pickUp) {
        if (!info.isDiffPlace()) {
            clearSync();
            return;
        }
        if (hasSyncCity() && matchesSyncPlace(pickUp)) {
            return;
        }
        clearSync();
        if (isCityChanged(info.pickUpCityId, pickUp)
                && !emptyIfNull(pickUp.state_cn).equals(emptyIfNull(info.pickUpState))) {
            this.syncState = emptyIfNull(pickUp.state_cn);
            this.syncCityId = pickUp.city_id;
        }
    }

    public final boolean isCityOrPickUpSelected(Region region) {
        return !isEmptyText(region.city_id) || isPickUpSelected(region);
    }

    public final boolean hasSyncCity() {
        return !isEmptyText(this.syncCityId);
    }

    public final boolean matchesSyncPlace(Region region) {
        // An empty region state matches any recorded state, while the city must be non-empty and
        // equal.
        boolean stateMatched = isEmptyText(region.state_cn) || region.state_cn.equals(this.syncState);
        boolean cityMatched = !isEmptyText(region.city_id) && region.city_id.equals(this.syncCityId);
        return stateMatched && cityMatched;
    }

    public final boolean isCityChanged(String cityId, Region region) {
        // A region with no city id never counts as changed, even when cityId is set.
        return !isEmptyText(region.city_id) && !region.city_id.equals(cityId);
    }

    public final boolean isReturnFromCarShop(Region region) {
        LandmarkChooseDataCarShopInfo carShopInfo = region.carShopInfo;
        return carShopInfo != null
                && "Return".equals(carShopInfo.clickFrom);
    }

    public final boolean isPickUpSelected(Region region) {
        LandmarkChooseDataLandmarkInfo landmarkInfo = region.landmarkInfo;
        LandmarkChooseDataCarShopInfo carShopInfo = region.carShopInfo;
        LandmarkChooseSearchDataItem searchDataItem = region.searchDataItem;
        // True if hasLandmarkInfo reports landmark data, or if any of the three attached click
        // sources came from the PickUp side.
        return region.hasLandmarkInfo()
                || (landmarkInfo != null && "PickUp".equals(landmarkInfo.clickFrom))
                || (carShopInfo != null && "PickUp".equals(carShopInfo.clickFrom))
                || (searchDataItem != null && "PickUp".equals(searchDataItem.clickFrom));
    }

    public final boolean isCityLandmark(Region region) {
        if (region.isNoFinish) {
            return false;
        }
        return "city".equals(region.landmark_type)
                || (region.isOpenLandmark && isEmptyText(region.landmark_type));
    }

    public final boolean isEmptyText(String value) {
        return value == null || value.length() == 0;
    }

    public final String emptyIfNull(String value) {
        return value == null ? "" : value;
    }
}
