/*
 * Serializable search response: a flat list of keyword strings plus grouped results, each
 * SearchBigItem holding a header, its CSSearchItem entries and a more link.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 客服搜索界面
 */
public class CSSearchList implements Serializable {

    public List<String> keywords;
    public List<SearchBigItem> list;

    public static class SearchBigItem implements Serializable {
        public String header;

        /**
         * 分类结果中的字段:*
         */
        public List<CSSearchItem> list;

        /**
         * 查看更多*
         */
        public CSSearchMore more;
    }

}
