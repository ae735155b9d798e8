/*
 * Keeps a car-rental place selection consistent when its pick-up or drop-off side is cleared,
 * copied or swapped. It works on two parallel models: the in-memory RentCarInfo, whose fields are
 * set directly and cleared to null, and FrcLocalStorage, which is changed through getters and
 * setters and cleared to empty strings. The side-level clear, copy and swap methods return at once
 * on null input. Each clear or copy then re-checks the dealer fields, which are dropped only once
 * neither side has a store id left. The swap methods exchange each paired field through a
 * temporary holding the pick-up value.
 */
package com.zentaFen.feature.homenative.foreign;

import android.text.TextUtils;

import com.zentaFen.feature.rentcar.RentCarInfo;

/**
 * Holds only static methods and no fields, so all state lives in the objects passed in.
 */
public final class FrcPlaceSwapHelper {

    /**
     * Empties the drop-off landmark, address and store fields but leaves drop-off country, state,
     * continent and city as they were, so only the place inside the city is lost.
     */
    public static void clearDropOffLandmark(RentCarInfo rentCarInfo) {
        if (rentCarInfo == null) {
            return;
        }
        rentCarInfo.dropOffLandmarkId = null;
        rentCarInfo.dropOffLandmarkName = null;
        rentCarInfo.dropOffLandmarkNameEn = null;
        rentCarInfo.dropOffLandmarkLat = null;
        rentCarInfo.dropOffLandmarkLng = null;
        rentCarInfo.dropOffLandmarkType = null;
        rentCarInfo.dropOffAddress = null;
        rentCarInfo.dropOffStoreId = null;
        rentCarInfo.dropOffStore = null;
        // Runs after the drop-off store id is nulled, so the check sees the new state. If pick-up
        // still has a store id, say "S1", the dealer stays; if pick-up has none, dealer id,
        // English dealer name and site are nulled too.
        clearDealerIfNoStore(rentCarInfo);
    }

    /**
     * Storage counterpart of clearPickUpLandmark, also blanking the landmark address. It writes ""
     * rather than null; TextUtils.isEmpty treats both as empty, so the dealer check behaves as it
     * does for the null-based model.
     */
    public static void clearPickUpStorage(FrcLocalStorage frcLocalStorage) {
        if (frcLocalStorage == null) {
            return;
        }
        frcLocalStorage.setPickUpLandmarkId("");
        frcLocalStorage.setPickUpLandmarkName("");
        frcLocalStorage.setPickUpLandmarkNameEn("");
        frcLocalStorage.setPickUpLandmarkLat("");
        frcLocalStorage.setPickUpLandmarkLng("");
        frcLocalStorage.setPickUpLandmarkAddress("");
        frcLocalStorage.setPickUpLandmarkType("");
        frcLocalStorage.setPickUpStoreId("");
        clearStorageDealerIfNoStore(frcLocalStorage);
    }

    /**
     * Pick-up mirror of clearDropOffLandmark: the pick-up store id is nulled first, so a remaining
     * drop-off store id alone decides whether dealer data survives.
     */
    public static void clearPickUpLandmark(RentCarInfo rentCarInfo) {
        if (rentCarInfo == null) {
            return;
        }
        rentCarInfo.pickUpLandmarkId = null;
        rentCarInfo.pickUpLandmarkName = null;
        rentCarInfo.pickUpLandmarkNameEn = null;
        rentCarInfo.pickUpLandmarkLat = null;
        rentCarInfo.pickUpLandmarkLng = null;
        rentCarInfo.pickUpLandmarkType = null;
        rentCarInfo.pickUpAddress = null;
        rentCarInfo.pickUpStoreId = null;
        rentCarInfo.pickUpStore = null;
        clearDealerIfNoStore(rentCarInfo);
    }

    /**
     * Drop-off mirror of clearPickUpStorage; only the store id is written for the store, so that
     * id alone feeds the dealer check.
     */
    public static void clearDropOffStorage(FrcLocalStorage frcLocalStorage) {
        if (frcLocalStorage == null) {
            return;
        }
        frcLocalStorage.setDropOffLandmarkId("");
        frcLocalStorage.setDropOffLandmarkName("");
        frcLocalStorage.setDropOffLandmarkNameEn("");
        frcLocalStorage.setDropOffLandmarkLat("");
        frcLocalStorage.setDropOffLandmarkLng("");
        frcLocalStorage.setDropOffLandmarkAddress("");
        frcLocalStorage.setDropOffLandmarkType("");
        frcLocalStorage.setDropOffStoreId("");
        clearStorageDealerIfNoStore(frcLocalStorage);
    }

    /**
     * Blanks the three dealer fields unconditionally. It has no null check, and callers in this
     * class reach it only after their own null check.
     */
    public static void clearStorageDealer(FrcLocalStorage frcLocalStorage) {
        frcLocalStorage.setDealerId("");
        frcLocalStorage.setDealerEn("");
        frcLocalStorage.setSite("");
    }

    /**
     * In-memory counterpart nulling the same three dealer fields; also unguarded, so a null
     * argument throws NullPointerException.
     */
    public static void clearDealerInfo(RentCarInfo rentCarInfo) {
        rentCarInfo.dealerId = null;
        rentCarInfo.dealerEn = null;
        rentCarInfo.site = null;
    }

    /**
     * Clears the dealer only when both store ids are null or empty. Example: pick-up "" and
     * drop-off "S2" keeps the dealer; both "" clears it. Needs a non-null storage.
     */
    public static void clearStorageDealerIfNoStore(FrcLocalStorage frcLocalStorage) {
        if (TextUtils.isEmpty(frcLocalStorage.getPickUpStoreId()) && TextUtils.isEmpty(frcLocalStorage.getDropOffStoreId())) {
            clearStorageDealer(frcLocalStorage);
        }
    }

    /**
     * Same rule on the in-memory model, reading the fields directly; a null rentCarInfo throws
     * here.
     */
    public static void clearDealerIfNoStore(RentCarInfo rentCarInfo) {
        if (TextUtils.isEmpty(rentCarInfo.pickUpStoreId) && TextUtils.isEmpty(rentCarInfo.dropOffStoreId)) {
            clearDealerInfo(rentCarInfo);
        }
    }

    /**
     * Makes drop-off the same place as pick-up, copying every location field from country down to
     * the store object.
     */
    public static void copyPickUpToDropOff(RentCarInfo rentCarInfo) {
        if (rentCarInfo == null) {
            return;
        }
        rentCarInfo.dropOffCountryId = rentCarInfo.pickUpCountryId;
        rentCarInfo.dropOffState = rentCarInfo.pickUpState;
        rentCarInfo.dropOffContinent = rentCarInfo.pickUpContinent;
        rentCarInfo.dropOffCityId = rentCarInfo.pickUpCityId;
        rentCarInfo.dropOffCityName = rentCarInfo.pickUpCityName;
        rentCarInfo.dropOffCityNameEn = rentCarInfo.pickUpCityNameEn;
        rentCarInfo.dropOffLandmarkId = rentCarInfo.pickUpLandmarkId;
        rentCarInfo.dropOffLandmarkName = rentCarInfo.pickUpLandmarkName;
        rentCarInfo.dropOffLandmarkNameEn = rentCarInfo.pickUpLandmarkNameEn;
        rentCarInfo.dropOffLandmarkLat = rentCarInfo.pickUpLandmarkLat;
        rentCarInfo.dropOffLandmarkLng = rentCarInfo.pickUpLandmarkLng;
        rentCarInfo.dropOffLandmarkType = rentCarInfo.pickUpLandmarkType;
        rentCarInfo.dropOffAddress = rentCarInfo.pickUpAddress;
        rentCarInfo.dropOffStoreId = rentCarInfo.pickUpStoreId;
        rentCarInfo.dropOffStore = rentCarInfo.pickUpStore;
        // Both store ids are now equal, so dealer data is cleared exactly when the pick-up store
        // id was empty.
        clearDealerIfNoStore(rentCarInfo);
    }

    /**
     * Storage version of copyPickUpToDropOff. It copies the landmark address, copies no continent,
     * and copies only the store id, with no store object.
     */
    public static void copyPickUpStorageToDropOff(FrcLocalStorage frcLocalStorage) {
        if (frcLocalStorage == null) {
            return;
        }
        frcLocalStorage.setDropOffCountryId(frcLocalStorage.getPickUpCountryId());
        frcLocalStorage.setDropOffState(frcLocalStorage.getPickUpState());
        frcLocalStorage.setDropOffCityId(frcLocalStorage.getPickUpCityId());
        frcLocalStorage.setDropOffCityName(frcLocalStorage.getPickUpCityName());
        frcLocalStorage.setDropOffCityNameEn(frcLocalStorage.getPickUpCityNameEn());
        frcLocalStorage.setDropOffLandmarkId(frcLocalStorage.getPickUpLandmarkId());
        frcLocalStorage.setDropOffLandmarkName(frcLocalStorage.getPickUpLandmarkName());
        frcLocalStorage.setDropOffLandmarkNameEn(frcLocalStorage.getPickUpLandmarkNameEn());
        frcLocalStorage.setDropOffLandmarkLat(frcLocalStorage.getPickUpLandmarkLat());
        frcLocalStorage.setDropOffLandmarkLng(frcLocalStorage.getPickUpLandmarkLng());
        frcLocalStorage.setDropOffLandmarkAddress(frcLocalStorage.getPickUpLandmarkAddress());
        frcLocalStorage.setDropOffLandmarkType(frcLocalStorage.getPickUpLandmarkType());
        frcLocalStorage.setDropOffStoreId(frcLocalStorage.getPickUpStoreId());
        // The two stored store ids now match, so dealer data is blanked only when the pick-up
        // store id was empty.
        clearStorageDealerIfNoStore(frcLocalStorage);
    }

    /**
     * Exchanges each stored pick-up field with its drop-off partner. Each pair reads the pick-up
     * value into a local first; calling the pick-up setter before saving it would leave both sides
     * holding the drop-off value.
     */
    public static void swapStorageFields(FrcLocalStorage frcLocalStorage) {
        if (frcLocalStorage == null) {
            return;
        }
        String pickUpCountryId = frcLocalStorage.getPickUpCountryId();
        frcLocalStorage.setPickUpCountryId(frcLocalStorage.getDropOffCountryId());
        frcLocalStorage.setDropOffCountryId(pickUpCountryId);
        String pickUpState = frcLocalStorage.getPickUpState();
        frcLocalStorage.setPickUpState(frcLocalStorage.getDropOffState());
        frcLocalStorage.setDropOffState(pickUpState);
        String pickUpCityId = frcLocalStorage.getPickUpCityId();
        frcLocalStorage.setCityId(frcLocalStorage.getDropOffCityId());
        frcLocalStorage.setDropOffCityId(pickUpCityId);
        String pickUpCityName = frcLocalStorage.getPickUpCityName();
        frcLocalStorage.setPickUpCityName(frcLocalStorage.getDropOffCityName());
        frcLocalStorage.setDropOffCityName(pickUpCityName);
        String pickUpCityNameEn = frcLocalStorage.getPickUpCityNameEn();
        frcLocalStorage.setPickUpCityNameEn(frcLocalStorage.getDropOffCityNameEn());
        frcLocalStorage.setDropOffCityNameEn(pickUpCityNameEn);
        String pickUpLandmarkId = frcLocalStorage.getPickUpLandmarkId();
        frcLocalStorage.setPickUpLandmarkId(frcLocalStorage.getDropOffLandmarkId());
        frcLocalStorage.setDropOffLandmarkId(pickUpLandmarkId);
        String pickUpLandmarkName = frcLocalStorage.getPickUpLandmarkName();
        frcLocalStorage.setPickUpLandmarkName(frcLocalStorage.getDropOffLandmarkName());
        frcLocalStorage.setDropOffLandmarkName(pickUpLandmarkName);
        String pickUpLandmarkNameEn = frcLocalStorage.getPickUpLandmarkNameEn();
        frcLocalStorage.setPickUpLandmarkNameEn(frcLocalStorage.getDropOffLandmarkNameEn());
        frcLocalStorage.setDropOffLandmarkNameEn(pickUpLandmarkNameEn);
        String pickUpLandmarkLat = frcLocalStorage.getPickUpLandmarkLat();
        frcLocalStorage.setPickUpLandmarkLat(frcLocalStorage.getDropOffLandmarkLat());
        frcLocalStorage.setDropOffLandmarkLat(pickUpLandmarkLat);
        String pickUpLandmarkLng = frcLocalStorage.getPickUpLandmarkLng();
        frcLocalStorage.setPickUpLandmarkLng(frcLocalStorage.getDropOffLandmarkLng());
        frcLocalStorage.setDropOffLandmarkLng(pickUpLandmarkLng);
        String pickUpLandmarkAddress = frcLocalStorage.getPickUpLandmarkAddress();
        frcLocalStorage.setPickUpLandmarkAddress(frcLocalStorage.getDropOffLandmarkAddress());
        frcLocalStorage.setDropOffLandmarkAddress(pickUpLandmarkAddress);
        String pickUpLandmarkType = frcLocalStorage.getPickUpLandmarkType();
        frcLocalStorage.setPickUpLandmarkType(frcLocalStorage.getDropOffLandmarkType());
        frcLocalStorage.setDropOffLandmarkType(pickUpLandmarkType);
        // Swapping only exchanges the two store ids, so whether both are empty is unchanged and no
        // dealer check follows.
        String pickUpStoreId = frcLocalStorage.getPickUpStoreId();
        frcLocalStorage.setPickUpStoreId(frcLocalStorage.getDropOffStoreId());
        frcLocalStorage.setDropOffStoreId(pickUpStoreId);
    }

    /**
     * In-memory swap that also covers continent, free address and the store object. It uses the
     * same temporary pattern, so calling it twice restores the original order. Example: pick-up
     * city "1" and drop-off "2" become pick-up "2" and drop-off "1".
     */
    public static void swapPickUpAndDropOff(RentCarInfo rentCarInfo) {
        if (rentCarInfo == null) {
            return;
        }
        String pickUpCountryId = rentCarInfo.pickUpCountryId;
        rentCarInfo.pickUpCountryId = rentCarInfo.dropOffCountryId;
        rentCarInfo.dropOffCountryId = pickUpCountryId;

        String pickUpState = rentCarInfo.pickUpState;
        rentCarInfo.pickUpState = rentCarInfo.dropOffState;
        rentCarInfo.dropOffState = pickUpState;

        String pickUpContinent = rentCarInfo.pickUpContinent;
        rentCarInfo.pickUpContinent = rentCarInfo.dropOffContinent;
        rentCarInfo.dropOffContinent = pickUpContinent;

        String pickUpCityId = rentCarInfo.pickUpCityId;
        rentCarInfo.pickUpCityId = rentCarInfo.dropOffCityId;
        rentCarInfo.dropOffCityId = pickUpCityId;

        String pickUpCityName = rentCarInfo.pickUpCityName;
        rentCarInfo.pickUpCityName = rentCarInfo.dropOffCityName;
        rentCarInfo.dropOffCityName = pickUpCityName;

        String pickUpCityNameEn = rentCarInfo.pickUpCityNameEn;
        rentCarInfo.pickUpCityNameEn = rentCarInfo.dropOffCityNameEn;
        rentCarInfo.dropOffCityNameEn = pickUpCityNameEn;

        String pickUpLandmarkId = rentCarInfo.pickUpLandmarkId;
        rentCarInfo.pickUpLandmarkId = rentCarInfo.dropOffLandmarkId;
        rentCarInfo.dropOffLandmarkId = pickUpLandmarkId;

        String pickUpLandmarkName = rentCarInfo.pickUpLandmarkName;
        rentCarInfo.pickUpLandmarkName = rentCarInfo.dropOffLandmarkName;
        rentCarInfo.dropOffLandmarkName = pickUpLandmarkName;

        String pickUpLandmarkNameEn = rentCarInfo.pickUpLandmarkNameEn;
        rentCarInfo.pickUpLandmarkNameEn = rentCarInfo.dropOffLandmarkNameEn;
        rentCarInfo.dropOffLandmarkNameEn = pickUpLandmarkNameEn;

        String pickUpLandmarkLat = rentCarInfo.pickUpLandmarkLat;
        rentCarInfo.pickUpLandmarkLat = rentCarInfo.dropOffLandmarkLat;
        rentCarInfo.dropOffLandmarkLat = pickUpLandmarkLat;

        String pickUpLandmarkLng = rentCarInfo.pickUpLandmarkLng;
        rentCarInfo.pickUpLandmarkLng = rentCarInfo.dropOffLandmarkLng;
        rentCarInfo.dropOffLandmarkLng = pickUpLandmarkLng;

        String pickUpLandmarkType = rentCarInfo.pickUpLandmarkType;
        rentCarInfo.pickUpLandmarkType = rentCarInfo.dropOffLandmarkType;
        rentCarInfo.dropOffLandmarkType = pickUpLandmarkType;

        String pickUpAddress = rentCarInfo.pickUpAddress;
        rentCarInfo.pickUpAddress = rentCarInfo.dropOffAddress;
        rentCarInfo.dropOffAddress = pickUpAddress;

        // Store ids and store objects are swapped together so each side keeps its id paired with
        // its store; dealer fields are left alone.
        String pickUpStoreId = rentCarInfo.pickUpStoreId;
        rentCarInfo.pickUpStoreId = rentCarInfo.dropOffStoreId;
        rentCarInfo.dropOffStoreId = pickUpStoreId;

        String pickUpStore = rentCarInfo.pickUpStore;
        rentCarInfo.pickUpStore = rentCarInfo.dropOffStore;
        rentCarInfo.dropOffStore = pickUpStore;
    }
}
