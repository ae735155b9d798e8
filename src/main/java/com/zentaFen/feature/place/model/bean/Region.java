/*
 * Place model extending the base Region with landmark detail objects, store and dealer data, and
 * display flags, filled by Gson or by CityItem.toRegion. hasLandmarkInfo reports plain landmark
 * fields only when no detail object is attached and the place is not a city. resetLandmark wipes
 * the landmark side only when landmark_type is city. setPlaceContext is the only writer of the two
 * private context flags.
 */
package com.zentaFen.feature.place.model.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataCarShopInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseDataLandmarkInfo;
import com.zentaFen.feature.landmark.model.LandmarkChooseSearchDataItem;

/**
 * Region holds the information of a place, like city, state, landmark etc.,
 * including the detail objects {@link LandmarkChooseDataLandmarkInfo},
 * {@link LandmarkChooseDataCarShopInfo}, and {@link LandmarkChooseSearchDataItem}.
 */
public class Region extends com.zentaFen.model.Region {


    private static final long serialVersionUID = 3505298564226270415L;

    public LandmarkChooseDataLandmarkInfo landmarkInfo;

    public LandmarkChooseDataCarShopInfo carShopInfo;

    public LandmarkChooseSearchDataItem searchDataItem;

    public String keyword;
    public boolean easy;
    public String letter;
    @SerializedName(value = "is_hot") public boolean isHot;
    public boolean isNoFinish;
    public String pinyin;

    /**
     * Gson reads state_cn, falling back to the state or continent keys; state_en likewise accepts
     * continent_en.
     */
    @SerializedName(alternate = {"state", "continent"}, value = "state_cn")
    public String state_cn;

    @SerializedName(alternate = "continent_en", value = "state_en")
    public String state_en;
    public String from;
    public String landmark_address;
    public String site;
    public String store_id;
    public String other_store_id;
    @SerializedName("dealer_id") public String dealerId;
    @SerializedName("dealer_en") public String dealerEn;
    public boolean isOpenLandmark;
    /**
     * Both flags change only in setPlaceContext; placeContextInitialized lets callers tell context
     * never set from context set to nulls.
     */
    private boolean returnPlaceContext;
    private boolean placeContextInitialized;

    public String showLocation;

    public boolean hasCityCn() {
        return !TextUtils.isEmpty(city_cn);
    }

    public Region() {
    }

    /*
     * True when no landmark detail object is set, the place is not a city,
     * and at least one plain landmark field is filled.
     */
    public boolean hasLandmarkInfo() {
        // Any attached detail object short-circuits to false, even when plain landmark fields are
        // filled.
        if (landmarkInfo != null || carShopInfo != null || searchDataItem != null) {
            return false;
        }
        // The city test comes first, so a city with lat and lng still gives false; landmark_type
        // itself counts, so any non-empty non-city type alone gives true.
        return !TextUtils.equals("city", landmark_type)
                && (isNonEmpty(landmark_id)
                || isNonEmpty(landmark_cn)
                || isNonEmpty(landmark_en)
                || isNonEmpty(landmark_type)
                || isNonEmpty(lat)
                || isNonEmpty(lng)
                || isNonEmpty(landmark_address)
                || isNonEmpty(store_id));
    }

    /**
     * Null and zero-length strings count as empty; a whitespace-only string counts as filled.
     */
    public final boolean isNonEmpty(String value) {
        return value != null && value.length() > 0;
    }

    public boolean isReturnPlaceContext() {
        return returnPlaceContext;
    }

    public boolean isPlaceContextInitialized() {
        return placeContextInitialized;
    }

    public void resetLandmark() {
        // Places of any other landmark type keep their landmark data untouched.
        if (TextUtils.equals("city", landmark_type) == false) {
            return;
        }

        landmark_type = "city";

        // Clears ids, names, coordinates, address and store id, the fields hasLandmarkInfo scans,
        // plus the three detail objects; other_store_id and dealer fields survive.
        landmark_id = null;
        landmark_cn = null;
        landmark_en = null;

        lat = null;
        lng = null;

        landmark_address = null;
        store_id = null;

        landmarkInfo = null;
        carShopInfo = null;
        searchDataItem = null;
    }

    public void setPlaceContext(
            String landmark_address,
            String store_id,
            String other_store_id,
            String dealer_id,
            String dealer_en,
            String site,
            boolean returnPlaceContext) {

        this.landmark_address = landmark_address;
        this.store_id = store_id;
        this.other_store_id = other_store_id;
        this.dealerId = dealer_id;
        this.dealerEn = dealer_en;
        this.site = site;
        // Set on every call whatever values are passed, so even all-null arguments count as
        // initialized.
        this.placeContextInitialized = true;
        this.returnPlaceContext = returnPlaceContext;
    }

}
