/*
 * Gson model for a single order entry: text, icon, link, click identifier, visibility and arrow
 * flags, and style names. Fields are private and set only by deserialization, and the class has
 * getters but no setters, so app code cannot change an entry once it is parsed. Boolean fields
 * read false when their key is missing, and string fields read null.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 个人中心订单项
 */

@Keep
public class MineLoginDataOrderItem implements Serializable {
    /**
     * Fixed serialization id, so Java-serialized items stay readable after rebuilds that keep the
     * fields compatible.
     */
    private static final long serialVersionUID = 1517853341154935025L;

    /**
     * 订单项标题
     */
    @SerializedName("title")
    private String mTitle;

    /**
     * 入口文字上方的图标
     */
    @SerializedName("icon_url")
    private String mIconUrl;

    /**
     * 点击查看订单项跳转地址
     */
    @SerializedName("link")
    private String mLink;

    /**
     * 代码标识
     */
    @SerializedName("onclick")
    private String mOnclick;

    /**
     * 是否隐藏该项
     */
    @SerializedName("hidden_item")
    private boolean mHiddenItem;

    /**
     * 是否显示文字下方子标题
     */
    @SerializedName("show_arrow")
    private boolean mShowArrow;

    /**
     * 文字下方的子标题
     */
    @SerializedName("sub_title")
    private String mSubTitle;

    /**
     * 右侧的文字描述
     */
    @SerializedName("arrow_left_text")
    private String mArrowLeftText;

    /**
     * 右侧文字描述的样式
     */
    @SerializedName("arrow_left_text_style")
    private String mArrowLeftTextStyle;

    /**
     * 是否显示箭头
     */
    @SerializedName("arrow_visible")
    private boolean mArrowVisible;

    /**
     * 定制内容
     */
    @SerializedName("custom_class")
    private String mCustomClass;

    /**
     * 小部件样式
     */
    @SerializedName("class")
    private String mFieldClass;

    /**
     * 是否订单分割
     */
    @SerializedName("order_cut")
    private boolean mOrderCut;

    public String getTitle() {
        return mTitle;
    }

    public String getIconUrl() {
        return mIconUrl;
    }

    public String getLink() {
        return mLink;
    }

    public String getOnclick() {
        return mOnclick;
    }

    /**
     * Reads hidden_item; Gson leaves it false when the key is absent.
     */
    public boolean isHiddenItem() {
        return mHiddenItem;
    }

    /**
     * Reads show_arrow, a separate key from arrow_visible behind isArrowVisible, so the two flags
     * can differ for one item.
     */
    public boolean isShowArrow() {
        return mShowArrow;
    }

    public boolean isArrowVisible() {
        return mArrowVisible;
    }

    /**
     * Holds the JSON key class, a reserved word in Java, which is why the field is named
     * mFieldClass.
     */
    public String getFieldClass() {
        return mFieldClass;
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

    public String getCustomClass() {
        return mCustomClass;
    }

    /**
     * Reads order_cut and is false when that key is missing.
     */
    public boolean isOrderCut() {
        return mOrderCut;
    }
}
