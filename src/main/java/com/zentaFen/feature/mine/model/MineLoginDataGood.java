package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面推荐列表------商品区，list 中是 MineLoginDataGoodItem 和 MineLoginDataISpecialtem
 */
@Keep
public class MineLoginDataGood implements Serializable {
    public List list;
}
