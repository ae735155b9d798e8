/*
 * Serializable holder pairing a list of CSInfoItem entries with one search tip string.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客服首页头部
 */
public class CSIndexHead implements Serializable {
    public List<CSInfoItem> list;
    /**
     * 购物指南，攻略，评论入口（例：我要购物券）
     */
    public String searchTip;

}
