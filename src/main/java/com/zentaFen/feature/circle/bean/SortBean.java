/*
 * Tracks a sort order, either "hot" or "time". The no-argument constructor defaults to hot.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class SortBean implements Serializable {
    public static final String SORT_HOT = "hot";
    public static final String SORT_TIME = "time";

    public String sortBy;
    public SortBean() {
        this(SORT_HOT);
    }

    public SortBean(String sortType) {
        this.sortBy = sortType;
    }

    /**
     * Any value other than "hot", including null and "time", gives hot. For example, sortBy "time"
     * gives "hot" and "hot" gives "time".
     */
    public String getOppositeSort() {
        if (SORT_HOT.equals(sortBy)) {
            return SORT_TIME;
        }
        return SORT_HOT;
    }
}
