package com.zentaFen.feature.customservice.repository.bean;

import com.zentaFen.feature.topbar.TopbarMenuInfo;

import java.io.Serializable;
import java.util.List;

/**
 * 顶部栏设置
 */
public class TopbarConfig implements Serializable {

    // 标题栏左侧的menu信息数组
    // 没有返回则不显示
    public List<TopbarMenuInfo> left;

    // 标题栏右侧的menu信息数组
    // 没有返回则不显示
    public List<TopbarMenuInfo> right;

}
