/*
 * Feature-section block of the personal-centre response: an optional shared link and a list of
 * entry items, filled by Gson and exposed only through getters.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的个人中心接口中的功能模块数据
 */

@Keep
public class MineLoginDataSectionClass implements Serializable {
    private static final long serialVersionUID = -3886429820265293788L;

    /**
     * 更多功能是否公用链接，公用链接和列表链接，取其一
     */
    @SerializedName("common-link")
    private String mCommonLink;

    /**
     * 功能块入口列表
     */
    @SerializedName("list")
    private List<MineLoginDataSectionClassItem> mList;

    public String getCommonLink() {
        return mCommonLink;
    }

    /**
     * Returns the parsed list, or null when the list key is missing.
     */
    public List<MineLoginDataSectionClassItem> getList() {
        return mList;
    }
}
