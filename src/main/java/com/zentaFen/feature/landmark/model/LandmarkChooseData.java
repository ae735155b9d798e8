/*
 * Gson model of the landmark choice response: landmark groups from list, a cache version, and city
 * info, plus the inherited shop data. calculateLandmarkPosition finds where a landmark sits in the
 * grouped list.
 */
package com.zentaFen.feature.landmark.model;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.util.List;

@Keep
public class LandmarkChooseData extends LandmarkShopData {

    @SerializedName("list")
    public List<LandmarkChooseDataLandmarkType> groupedLandmarkList;

    @SerializedName("cache_version")
    public String cacheVersion;
    @SerializedName("info")
    public LandmarkChooseDataCityInfo cityInfo;

    /**
     * transient, so it is not serialized; -1 means nothing is selected.
     */
    public transient int selectedPosition = -1;

    /**
     * Returns {groupIndex, itemIndex} for the first matching group whose list contains the
     * landmark by equals, else {-1, -1}; null groups are skipped.
     */
    public static int[] calculateLandmarkPosition(List<LandmarkChooseDataLandmarkType> groupedLandmarkList, LandmarkChooseDataLandmarkInfo landmarkInfo) {

        for (int typePosition = 0; typePosition < groupedLandmarkList.size(); typePosition++) {
            LandmarkChooseDataLandmarkType item = groupedLandmarkList.get(typePosition);
            if (item == null) {
                continue;
            }
            // A landmark with no type can match any group except history, e.g. with groups
            // [history, airport] both holding it the result is group 1; a typed landmark matches
            // only groups of its type.
            if (TextUtils.isEmpty(landmarkInfo.type) ?
                    !TextUtils.equals(item.type, "history") :
                    TextUtils.equals(item.type, landmarkInfo.type)) {
                if (item.list != null && item.list.size() > 0) {
                    int listPosition = item.list.indexOf(landmarkInfo);
                    if (listPosition >= 0) {
                        return new int[]{typePosition, listPosition};
                    }
                }
            }
        }
        return new int[]{-1, -1};
    }
}
