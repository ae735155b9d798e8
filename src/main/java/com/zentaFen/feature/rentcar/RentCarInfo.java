/*
 * Search parameters for a car rental: places, stores, landmarks, driver age and display options,
 * on top of the times held in RentCarTimeInfo. Gson fills each @SerializedName field from its
 * value name or any alternate spelling, and writes only the value name. The two transient fields
 * hold view state that neither Gson nor Java serialization keeps. clone() first copies the
 * computed pick-up and drop-off times into the string timestamps, so a serialized copy can rebuild
 * its transient millis.
 */
package com.zentaFen.feature.rentcar;

import android.view.View;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RentCarInfo extends RentCarTimeInfo implements Cloneable{

    public static final String ACTION_SEARCH = "search";
    public static final String ACTION_CRC_SEARCH = "crc_search";
    public static final String ACTION_CANCEL = "cancel";


    public static final String KEY_PICK_UP_CITY = "pickUpCity";
    public static final String KEY_DROP_OFF_CITY = "dropOffCity";
    public static final String KEY_PICK_UP_ADDRESS = "pickUpAddress";
    public static final String KEY_DROP_OFF_ADDRESS = "dropOffAddress";


    @SerializedName(value = "dealer_en")
    public String dealerEn;

    @SerializedName(value = "dealer_id")
    public String dealerId;

    public String timezone;

    public String securityResult;

    public String actionType;

    @SerializedName(value = "map_mode")
    public String mapMode;

    @SerializedName(value = "site", alternate = {"os"})
    public String site;

    @SerializedName(value = "pickup_continent")
    public String pickUpContinent;

    @SerializedName(value = "dropoff_continent")
    public String dropOffContinent;

    @SerializedName(value = "pickup_state")
    public String pickUpState;

    @SerializedName(value = "dropoff_state")
    public String dropOffState;

    @SerializedName(value = "pickUpStoreId", alternate = "pickup_store_id")
    public String pickUpStoreId;

    public String pickUpStore;

    @SerializedName(value = "dropOffStoreId", alternate = "dropoff_store_id")
    public String dropOffStoreId;

    public String dropOffStore;

    @SerializedName(value = "pickUpCityName", alternate = "pickup_city_name")
    public String pickUpCityName;

    @SerializedName(value = "pickUpCityId", alternate = "pickup_city")
    public String pickUpCityId;

    public String pickUpCountryId;

    public String dropOffCountryId;

    @SerializedName(value = "pickUpAddress", alternate = "pickup_address")
    public String pickUpAddress;

    @SerializedName(value = "pickUpLandmarkId", alternate = "pickup_landmark")
    public String pickUpLandmarkId;

    @SerializedName(value = "dropOffLandmarkId", alternate = "dropoff_landmark")
    public String dropOffLandmarkId;

    @SerializedName(value = "pickUpLandmarkName", alternate = "pickup_name")
    public String pickUpLandmarkName;

    public String pickUpLandmarkNameEn;

    @SerializedName(value = "pickUpLandmarkLat", alternate = "pickup_lat")
    public String pickUpLandmarkLat;

    @SerializedName(value = "pickUpLandmarkLng", alternate = "pickup_lng")
    public String pickUpLandmarkLng;

    public String pickUpCityNameEn;

    @SerializedName(value = "dropOffCityName", alternate = "dropoff_city_name")
    public String dropOffCityName;

    public String dropOffCityNameEn;

    @SerializedName(value = "dropOffCityId", alternate = "dropoff_city")
    public String dropOffCityId;

    @SerializedName(alternate = "dropoff_address", value = "dropOffAddress")
    public String dropOffAddress;

    @SerializedName(alternate = "dropoff_name", value = "dropOffLandmarkName")
    public String dropOffLandmarkName;

    public String dropOffLandmarkNameEn;

    @SerializedName(alternate = "dropoff_lat", value = "dropOffLandmarkLat")
    public String dropOffLandmarkLat;

    @SerializedName(alternate = "dropoff_lng", value = "dropOffLandmarkLng")
    public String dropOffLandmarkLng;

    public String action;

    @SerializedName(alternate = "diff_place", value = "diffPlace")
    public String diffPlace;

    @SerializedName(alternate = "driver_age", value = "driverAge")
    public String driverAge;

    /**
     * Compared with "airport" by RentCarDateHandler.updateDisplay to decide whether the stored
     * landmark tip text is shown.
     */
    public String pickUpLandmarkType;

    public String dropOffLandmarkType;

    /**
     * Set at run time only. Serialization skips both, and clone() shares them rather than copying
     * them.
     */
    public transient View anchorView;

    public transient String anchorTag;


    public RentCarInfo() {

    }

    public RentCarInfo(String action) {
        this.action = action;
    }

    /**
     * Changes this object before copying: pickUpTimeStamp and dropOffTimeStamp take the values of
     * getPickUpMillis and getDropOffMillis, which may themselves parse and cache millis from the
     * date strings. super.clone() is a shallow field copy, so the clone starts with the same
     * cached millis and strings. Returns null if cloning throws.
     */
    @Override
    public RentCarInfo clone() {
        try {
            this.pickUpTimeStamp = String.valueOf(getPickUpMillis());
            this.dropOffTimeStamp = String.valueOf(getDropOffMillis());
            return (RentCarInfo) super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * True when no web or RN page anchored the window (the native home search box opened it), so
     * the stored search settings are read and written.
     */
    public boolean useLocalStorage() {
        return anchorTag == null || anchorTag.isEmpty();
    }

    /**
     * Accepts "1", or "true" in any letter case; null or any other value is false. isMapMode uses
     * the same rule.
     */
    public boolean isDiffPlace() {
        return "1".equals(diffPlace) || "true".equalsIgnoreCase(diffPlace);
    }

    public boolean isMapMode() {
        return "1".equals(mapMode) || "true".equalsIgnoreCase(mapMode);
    }

    /**
     * Serializable message carrying one of the two action codes below, 1 for pick-up date and 2
     * for drop-off date.
     */
    public static class Event implements Serializable {
        public static final int ACTION_PICK_UP_DATE = 1;
        public static final int ACTION_DROP_OFF_DATE = 2;

        public int action;

        public Event(int action) {
            this.action = action;
        }
    }

}
