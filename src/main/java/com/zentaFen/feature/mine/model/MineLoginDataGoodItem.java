package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面推荐列表------商品
 */
@Keep
public class MineLoginDataGoodItem implements Serializable {
    public String productId;
    public String goodsId;
    /** "goodSpecial" 表示以竖图展示的特殊商品 */
    public String type;
    public String title;
    public String desc;
    public String img;
    public String verticalImg;
    public String imgTag;
    public String link;
    /** Index among the loaded recommendation items, set by MineLoginViewModelNew. */
    public int position;
    public MineLoginDataPriceDesc priceDesc;
    public String timeDesc;
    public List<GoodTag> goodTags;

    @Keep
    public static class GoodTag implements Serializable {
        /** "red_color" 表示红色标签 */
        public String type;
        public String title;
    }
}
