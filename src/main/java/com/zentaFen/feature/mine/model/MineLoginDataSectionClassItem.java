/*
 * Gson model for one entry in a feature section: click identifier, link, title, subtitle, arrow
 * text and its style, arrow and visibility flags, and a style class name. Private fields are
 * filled only by deserialization and read through getters, so an entry cannot be altered after
 * parsing. Missing booleans read false and missing strings read null.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@Keep
public class MineLoginDataSectionClassItem implements Serializable {
    private static final long serialVersionUID = -5652560173625180420L;

    /**
     * 事件标识
     */
    @SerializedName("onclick")
    private String mOnclick;

    /**
     * 点击后跳转的界面地址
     */
    @SerializedName("link")
    private String mLink;

    /**
     * 入口标题
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * 是否显示副节点
     */
    @SerializedName("show_arrow")
    private boolean mShowArrow;

    /**
     * 副标题
     */
    @SerializedName("sub_title")
    private String mSubTitle;

    /**
     * 不现实箭头左侧的文字描述
     */
    @SerializedName("arrow_left_text")
    private String mArrowLeftText;

    /**
     * 文字描述样式名称
     */
    @SerializedName("arrow_left_text_style")
    private String mArrowLeftTextStyle;

    /**
     * 是否显示箭头
     */
    @SerializedName("arrow_visible")
    private boolean mArrowVisible;

    /**
     * 是否隐藏该项
     */
    @SerializedName("hidden_item")
    private boolean mHiddenItem;

    /**
     * 小部件样式
     */
    @SerializedName("class")
    private String mFieldClass;

    public String getOnclick() {
        return mOnclick;
    }

    public String getLink() {
        return mLink;
    }

    public String getTitle() {
        return mTitle;
    }

    /**
     * Comes from show_arrow and is independent of isArrowVisible, which reads arrow_visible.
     */
    public boolean isShowArrow() {
        return mShowArrow;
    }

    public String getSubTitle() {
        return mSubTitle;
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

    /**
     * False whenever hidden_item is absent from the JSON.
     */
    public boolean isHiddenItem() {
        return mHiddenItem;
    }

    /**
     * Maps the JSON key class, which Java cannot use as a field name.
     */
    public String getFieldClass() {
        return mFieldClass;
    }
}
