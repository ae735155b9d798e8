package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 当前 IP 的归属地
 */
@Keep
public class IPLocation implements Serializable {
    @SerializedName("is_foreign")
    private boolean mForeign;

    public boolean isForeign() {
        return mForeign;
    }
}
