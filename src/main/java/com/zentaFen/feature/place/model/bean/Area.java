/*
 * Shared place-naming fields filled by Gson, which accepts either name_cn or name, and either
 * region_id or region, as keys.
 */
package com.zentaFen.feature.place.model.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Area implements Serializable {
    /**
     * Values compared against type; CityGroup.updateType assigns TYPE_STATE to ordinary groups.
     */
    public static final String TYPE_REGION = "region";
    public static final String TYPE_STATE = "state";

    public String type;
    public String name_en;
    @SerializedName(value = "name_cn", alternate = "name") public String name_cn;
    @SerializedName(value = "region_id", alternate = "region") public String region_id;

    @SerializedName("all") public String lookAllText;
}
