/*
 * Gson model for one list entry with two title strings, a link, an emoji URL and an icon; every
 * field names its JSON key explicitly, so renaming a field keeps parsing intact.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 发现的列表数据
 */
public class MineLoginDataTravels implements Serializable {
    private static final long serialVersionUID = 2724948116481569415L;
    /**
     * 标题
     */
    @SerializedName("title")
    public String title;

    /**
     * 标题修改
     */
    @SerializedName("android_title")
    public String androidTitle;

    /**
     * 标题内容跳转的链接
     */
    @SerializedName("link")
    public String link;

    /**
     * 标题前面的emoji标识的表情
     */
    @SerializedName("emoji_url")
    public String emojiUrl;

    /**
     * 标题前面的图片地址
     */
    @SerializedName("icon")
    public String icon;
}
