package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的页面红点气泡------某个入口(订单状态或钱包项)的角标，按入口的 class 对应
 */
@Keep
public class MineLoginBubbleDataOrderItem implements Serializable {
    private static final long serialVersionUID = 4419823571920385301L;

    @SerializedName("class")
    private String mCustomClass;

    /**
     * 角标内容，"0" 表示不显示
     */
    @SerializedName("sub_title")
    private String mSubTitle;

    public String getCustomClass() {
        return mCustomClass;
    }

    public String getSubTitle() {
        return mSubTitle;
    }
}
