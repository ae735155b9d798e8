/*
 * Rule, read from the JSON keys cityId and landMarkId, that decides whether a located city or
 * landmark qualifies. matches holds all of the logic.
 */
package com.zentaFen.feature.homenative.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

//在easy区域显示规则
public class EasyCityAndLandmark implements Serializable {

    //默认开关需要开启的城市id
    public List<String> autoCheckCityId;

    @SerializedName("cityId")
    public List<String> cityIds;
    @SerializedName("landMarkId")
    public List<String> landmarkIds;

    /**
     * Returns false unless both arguments are non-empty, even when only the city would match.
     * Otherwise it returns true if cityId is in cityIds or the landmark id is in landmarkIds, and
     * a null or empty list counts as no match. For example, ("10", "") gives false even if "10" is
     * listed.
     */
    public boolean matches(String cityId, String locateLandmarkId) {
        if (!TextUtils.isEmpty(cityId) && !TextUtils.isEmpty(locateLandmarkId)) {
            if (this.cityIds != null && this.cityIds.size() > 0) {
                for (String id : this.cityIds) {
                    if (cityId.equals(id)) return true;
                }
            }

            if (landmarkIds != null && landmarkIds.size() > 0) {
                for (String id : landmarkIds) {
                    if (locateLandmarkId.equals(id)) return true;
                }
            }
        }
        return false;
    }
}
