package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.place.model.bean.CityChinaBean;

import java.io.Serializable;
import java.util.List;

/**
 * 当前 IP 的归属地
 */
@Keep
public class IPLocation implements Serializable {
    /** /car/api/basic/ipRegion answers {"status", "data": {province, city, country, "is_in_china"}}. */
    @SerializedName("data")
    private CityChinaBean mData;

    public boolean isForeign() {
        return mData != null && !mData.isInChina;
    }
}
