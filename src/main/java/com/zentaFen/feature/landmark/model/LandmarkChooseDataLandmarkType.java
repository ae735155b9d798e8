/*
 * Gson and Serializable model of one landmark group: a type, a display name and its landmarks.
 */
package com.zentaFen.feature.landmark.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

@Keep
public class LandmarkChooseDataLandmarkType implements Serializable {
    private static final long serialVersionUID = -1717030951330255264L;

    /**
     * transient keeps it out of both Java and Gson serialization; -1 means no item is selected.
     */
    public transient int selectedPosition = -1;

    public String name;
    /**
     * A group typed history is skipped when locating a landmark that has no type.
     */
    public String type;

    @SerializedName("list")
    public List<LandmarkChooseDataLandmarkInfo> list;

    public LandmarkChooseDataLandmarkType() {
    }

    public LandmarkChooseDataLandmarkType(String type, String name, List<LandmarkChooseDataLandmarkInfo> list) {
        this.type = type;
        this.name = name;
        this.list = list;
    }

    public List<LandmarkChooseDataLandmarkInfo> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }
}
