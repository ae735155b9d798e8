/*
 * Recommendation module: uiType holds a style string, the three STYLE_ constants give named style
 * values, and item holds the module's recommendation entries.
 */
package com.zentaFen.feature.mine.model;

import java.io.Serializable;
import java.util.List;

public class MineLoginDataTopTab implements Serializable {
    private static final long serialVersionUID = -9015834024190225117L;

    /**
     * 单列推荐样式
     */
    public static final String STYLE_ONE = "oneStyle";
    /**
     * 阿拉丁推荐样式
     */
    public static final String STYLE_ONE_ONE = "oneOneStyle";
    /**
     * 首页推荐样式横向滚动
     */
    public static final String STYLE_ONE_TWO = "oneTwoStyle";

    /**
     * 类型
     */
    public String uiType;

    /**
     * 样式（模块）数据
     */
    public List<MineRecommend> item;

}
