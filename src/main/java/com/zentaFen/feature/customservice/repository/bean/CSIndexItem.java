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
public class CSIndexItem implements Serializable {
    /**
     * id is a String here, while CSInfoItem.id is an int. The two classes are not interchangeable.
     */
    public String id;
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
    /**
     * typeId ties an item to a category, as in CSCatelogDetail.typeId.
     */
    public String typeId;
    /**
     * 详细分类（例：YTX）
     */
    public String category;

}
