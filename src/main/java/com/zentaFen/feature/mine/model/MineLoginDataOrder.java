/*
 * Order section of the personal-centre response: a my_order string plus a list of order entries,
 * filled by Gson into private fields and read only through getters.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的个人中心接口中的订单数据
 */

@Keep
public class MineLoginDataOrder implements Serializable {
    /**
     * Fixed serialization id, so Java-serialized copies stay readable after rebuilds that keep the
     * fields compatible.
     */
    private static final long serialVersionUID = 4096973443453813507L;

    @SerializedName("my_order")
    private String mMyOrder;

    @SerializedName("list")
    private List<MineLoginDataOrderItem> mList;

    public String getMyOrder() {
        return mMyOrder;
    }

    /**
     * Returns the list exactly as parsed, or null when the JSON has no list key.
     */
    public List<MineLoginDataOrderItem> getList() {
        return mList;
    }
}
