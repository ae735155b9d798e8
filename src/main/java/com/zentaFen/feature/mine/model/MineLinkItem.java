package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * 我的页面------一个带跳转链接的入口(消息、设置、驾照服务等)
 */
@Keep
public class MineLinkItem implements Serializable {
    public String title;
    public String link;
    /** 角标数，大于 0 时显示 */
    public int badge;
    /** "1" 表示已开通 */
    public String activatedType;
}
