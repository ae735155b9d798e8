package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面头部------常旅客计划入口
 */
@Keep
public class MineLoginDataFlp implements Serializable {
    @SerializedName("title")
    private String mTitle;
    @SerializedName("icon_url")
    private String mIconUrl;
    @SerializedName("link")
    private String mLink;

    public String getTitle() {
        return mTitle;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getLink() {
        return mLink;
    }
}
