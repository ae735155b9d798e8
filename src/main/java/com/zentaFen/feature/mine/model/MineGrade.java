package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面------会员等级
 */
@Keep
public class MineGrade implements Serializable {
    /** 等级代码，决定等级图标 */
    public String level;
    /** 等级名称，为空时不显示等级 */
    public String levelStr;
    /** 会员特权页链接 */
    public String link;
}
