/*
 * Serializable holder of a title and a list of CSInfoItem entries, with no logic.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客服首页
 */
public class CSInfoHotKnowledge implements Serializable {
    /**
     * 标题，固定：热门知识
     */
    public String title;

    public List<CSInfoItem> list;

}
