/*
 * Gson model of a car shop shown on the landmark map, with a lazily built display name, a parsed
 * score, an optional marker drawable id, and a total order used to sort shops. The order puts
 * shops with a dealer id first, then sorts by dealer id length, then dealer id text ignoring case,
 * then score, highest first. CarShopComparator adds null handling on top of compareTo.
 */
package com.zentaFen.feature.landmark.model;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.NumberUtils;

import java.util.Comparator;
import java.util.List;

public class LandmarkChooseDataCarShopInfo extends LandmarkLatLng implements Comparable<LandmarkChooseDataCarShopInfo> {

    public String clickFrom;
    /**
     * Stays -1 until setMarkerIconResId stores a drawable id.
     */
    private int shopMarkerIconDrawableResId = -1;

    /**
     * 门店信息
     */
    @SerializedName("dealer_id")
    public String dealerId;
    @SerializedName("shop_name")
    public String name;
    @SerializedName("name")
    public String nameEn;
    @SerializedName("shop_address")
    public String address;
    @SerializedName("shop_location")
    public String location;
    @SerializedName("dealer_en")
    public String dealerEn;
    @SerializedName("open_time")
    public String openTime;
    @SerializedName("shop_score")
    public String score;
    @SerializedName("shop_logo")
    public String logo;
    @SerializedName("shop_comment")
    public String comment;
    /**
     * No SerializedName, so Gson maps these by field name.
     */
    public List<String> labels;
    public String site;

    public LandmarkChooseDataCarShopInfo(String id) {
        super(id);
    }

    public LandmarkChooseDataCarShopInfo(String lat, String lng) {
        super(lat, lng);
    }

    /**
     * Fills nameEn once and keeps it: dealerEn, a space, then address, or address alone when
     * dealerEn is empty. Example: dealerEn D and address Main St give D Main St.
     */
    public String getDisplayName() {
        if (TextUtils.isEmpty(nameEn)) {
            if (TextUtils.isEmpty(dealerEn)) {
                nameEn = address;
            } else {
                nameEn = dealerEn + " " + address;
            }
        }
        return nameEn;
    }

    /**
     * Shops without a dealerId sort after those with one, and two without compare by score.
     * Example: ab against ABC differs in length and returns -1, so ab comes first; ab against AB
     * ties and falls to score, so 4.5 comes before 4.0.
     */
    @Override
    public int compareTo(@NonNull LandmarkChooseDataCarShopInfo onther) {

        if (TextUtils.isEmpty(this.dealerId) && TextUtils.isEmpty(onther.dealerId)) {
            // sort by score desc
            return Float.compare(onther.getScore(), getScore());
        }

        if (TextUtils.isEmpty(this.dealerId)) {
            return 1;
        }

        if (TextUtils.isEmpty(onther.dealerId)) {
            return -1;
        }

        // sort by dealerId len
        if (this.dealerId.length() != onther.dealerId.length()) {
            return this.dealerId.length() - onther.dealerId.length();
        }

        // sort by dealerId ignore case
        int result = this.dealerId.compareToIgnoreCase(onther.dealerId);
        if (result != 0) {
            return result;
        }

        // sort by score desc
        return Float.compare(onther.getScore(), getScore());
    }

    public float getScore() {
        return NumberUtils.parseFloat(score);
    }

    public LandmarkShopData.ScoreUI createScoreUI(Context context) {
        return new LandmarkShopData.ScoreUI(context, getScore());
    }

    public int getMarkerIconResId() {
        return shopMarkerIconDrawableResId;
    }

    /**
     * Falls back to the display name and stores it, which may also fill nameEn.
     */
    public String getName() {
        if (TextUtils.isEmpty(this.name)) {
            this.name = getDisplayName();
        }
        return name;
    }

    public void setMarkerIconResId(int shopMarkerIconDrawableResId) {
        this.shopMarkerIconDrawableResId = shopMarkerIconDrawableResId;
    }

    /**
     * Null shops sort last; two nulls compare equal.
     */
    public static class CarShopComparator implements Comparator<LandmarkChooseDataCarShopInfo> {

        @Override
        public int compare(LandmarkChooseDataCarShopInfo o1, LandmarkChooseDataCarShopInfo o2) {
            if (o1 == null && o2 == null) {
                return 0;
            } else if (o1 == null) {
                return 1;
            } else if (o2 == null) {
                return -1;
            }
            return o1.compareTo(o2);
        }
    }
}
