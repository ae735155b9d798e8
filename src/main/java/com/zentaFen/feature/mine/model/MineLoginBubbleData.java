package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 我的页面红点气泡接口的数据：未读消息数、订单入口角标、钱包入口角标
 */
@Keep
public class MineLoginBubbleData implements Serializable {
    private static final long serialVersionUID = -3620935143587731198L;

    @SerializedName("unReadMsg")
    private String mUnReadMsg;

    @SerializedName("order")
    private List<MineLoginBubbleDataOrderItem> mOrder;

    @SerializedName("wallet")
    private List<MineLoginBubbleDataOrderItem> mWallet;

    public String getUnReadMsg() {
        return mUnReadMsg;
    }

    public List<MineLoginBubbleDataOrderItem> getOrder() {
        return mOrder;
    }

    public List<MineLoginBubbleDataOrderItem> getWallet() {
        return mWallet;
    }

    /**
     * The order badges by their entry class; null when the response has no order list.
     */
    public HashMap<String, MineLoginBubbleDataOrderItem> getMineLoginBubbleDataOrderItemHashMap() {
        if (mOrder == null) {
            return null;
        }
        HashMap<String, MineLoginBubbleDataOrderItem> map = new HashMap<>();
        for (MineLoginBubbleDataOrderItem item : mOrder) {
            if (item != null && item.getCustomClass() != null) {
                map.put(item.getCustomClass(), item);
            }
        }
        return map;
    }
}
