package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

/**
 * 订单
 * 联系我们
 * 操作指南
 * 快捷工具
 * 在线驾驶证转换
 * 公告
 * <p>
 * 这是客服的大部分item类型，只有部分属性不会用到
 */
public class CSInfoItem implements Serializable {
    /**
     * int id, unlike the String id in CSIndexItem.
     */
    public int id;
    /**
     * 页面标题
     */
    public String title;
    /**
     * 标题下面的文本
     */
    public String text;
    /**
     * 标签（例：仅限会员使用）
     */
    public String label;
    /**
     * 跳转页面
     */
    public String url;
    /**
     * 图片地址
     */
    public String icon;
    /**
     * 客服电话
     */
    public String tag_name;

    //右上角显示的标签,用来显示 认证保/我要吐槽等
    public Badge badge;

    //这个字段表示同一属性值text+title有2种展示形式,暂时定义在业务分类上面
    //1:标题+内容展示
    //2:图标展示
    public String show;

    /**
     * Used alongside badge and show when the item is displayed. Null when the response leaves it
     * out.
     */
    public String labelText;

    // 客服反馈-常规问题used
    public String toolName;

    // 客服反馈-常规问题used
    public String routeUrl;

    // 订单分类的类型
    public String typeName;
}
