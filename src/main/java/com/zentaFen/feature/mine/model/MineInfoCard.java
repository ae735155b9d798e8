package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面------信息卡片：常用旅客、优惠券
 */
@Keep
public class MineInfoCard implements Serializable {
    public MineLinkItem traveler;
    public MineLinkItem voucher;
}
