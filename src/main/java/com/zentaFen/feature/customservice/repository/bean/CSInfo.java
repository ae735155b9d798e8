package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客服首页
 */
public class CSInfo implements Serializable {
    /**
     * 首页顶部信息列表
     */
    public List<CSInfoItem> top;

    /**
     * 顶部栏入口配置
     */
    public TopbarConfig entrance;

    /**
     * 优惠券，我的订单等
     */
    public CSInfoBusinessType businessType;

    /**
     * 常规问题
     */
    public CSInfoHotKnowledge hotKnowledge;

    /**
     * 快捷工具
     */
    public CSInfoQuickTool quickTool;

    /**
     * 自助反馈
     */
    public CSInfoFeedbackItem feedback;

    /**
     * 公告
     */
    public CSInfoNotice notice;

}
