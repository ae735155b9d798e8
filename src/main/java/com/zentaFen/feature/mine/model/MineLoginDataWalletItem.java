/*
 * Gson model for one wallet entry, with the same title, link, click, arrow, visibility and class
 * fields as the other entry models plus custom_class. Title, link and subtitle have setters, so
 * they can be replaced after parsing. Every other field stays as Gson filled it.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 我的个人中心接口中------钱包子项
 */

@Keep
public class MineLoginDataWalletItem implements Serializable {
    private static final long serialVersionUID = 8357845362652840014L;

    @SerializedName("title")
    private String mTitle;

    @SerializedName("link")
    private String mLink;

    @SerializedName("onclick")
    private String mOnclick;

    @SerializedName("show_arrow")
    private boolean mShowArrow;

    @SerializedName("sub_title")
    private String mSubTitle;

    @SerializedName("arrow_left_text")
    private String mArrowLeftText;

    @SerializedName("arrow_left_text_style")
    private String mArrowLeftTextStyle;

    /**
     * show_arrow and arrow_visible are separate keys, read into separate flags.
     */
    @SerializedName("arrow_visible")
    private boolean mArrowVisible;

    @SerializedName("hidden_item")
    private boolean mHiddenItem;

    /**
     * The key class is reserved in Java, hence the field name mFieldClass.
     */
    @SerializedName("class")
    private String mFieldClass;

    /**
     * 扩展内容
     */
    @SerializedName("custom_class")
    private String mCustomClass;

    public String getTitle() {
        return mTitle;
    }

    public String getLink() {
        return mLink;
    }

    /**
     * Replaces the parsed title in place, and the value that came from the JSON is not kept.
     */
    public void setTitle(String title) {
        this.mTitle = title;
    }

    public void setLink(String link) {
        this.mLink = link;
    }

    public String getOnclick() {
        return mOnclick;
    }

    public boolean isShowArrow() {
        return mShowArrow;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    /**
     * Overwrites the sub_title value in place, like setTitle and setLink.
     */
    public void setSubTitle(String subTitle) {
        this.mSubTitle = subTitle;
    }

    public String getArrowLeftText() {
        return mArrowLeftText;
    }

    public String getArrowLeftTextStyle() {
        return mArrowLeftTextStyle;
    }

    public boolean isArrowVisible() {
        return mArrowVisible;
    }

    public boolean isHiddenItem() {
        return mHiddenItem;
    }

    public String getFieldClass() {
        return mFieldClass;
    }

    public String getCustomClass() {
        return mCustomClass;
    }
}
