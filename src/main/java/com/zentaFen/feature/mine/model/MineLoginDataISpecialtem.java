package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面推荐列表------特殊商品(竖图)，position 为原商品在已加载列表中的位置
 */
@Keep
public class MineLoginDataISpecialtem implements Serializable {
    public String img;
    public String link;
    public String type;
    public int position;
}
