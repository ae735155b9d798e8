/*
 * Three-part description: a prefix, the content and a suffix, read from pre_text, content and
 * suf_text.
 */
package com.zentaFen.feature.mine.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 个人中心余额下方
 */
public class MineLoginDataPriceDesc implements Serializable {
    private static final long serialVersionUID = -5963559915309193237L;

    @SerializedName("pre_text")
    public String preText;

    public String content;

    @SerializedName("suf_text")
    public String sufText;
}
