/*
 * Serializable list of Reddot entries, each pairing an integer id with a Badge.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;
import java.util.List;

public class CSIndexReddot implements Serializable {
    /**
     * 首页顶部信息列表
     */
    public List<Reddot> top;

    public static class Reddot implements Serializable {
        /**
         * An int, unlike the String id of CSIndexItem.
         */
        public int id;
        public Badge badge;
    }
}
