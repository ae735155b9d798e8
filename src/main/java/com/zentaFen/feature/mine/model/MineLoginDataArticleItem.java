package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面推荐列表------文章
 */
@Keep
public class MineLoginDataArticleItem implements Serializable {
    public String title;
    public String img;
    public String link;
    /** Index among the loaded recommendation items, set by MineLoginViewModelNew. */
    public int position;
}
