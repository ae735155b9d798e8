package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客服首页
 */
public class CSInfoBusinessType implements Serializable {
    /**
     * 标题，固定：业务分类
     */
    public String title;

    /**
     * 列表
     */
    public List<CSInfoItem> list;

}
