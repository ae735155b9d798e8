package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面推荐列表------城市筛选项
 */
@Keep
public class MineLoginDataCityItem implements Serializable {
    public String id;
    public String name;
    /** 1 表示当前选中 */
    public int selected;
}
