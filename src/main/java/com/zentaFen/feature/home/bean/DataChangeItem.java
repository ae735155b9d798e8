/*
 * Base class with a changed flag that starts true, so new items count as changed until cleared.
 */
package com.zentaFen.feature.home.bean;

/**
 * 数据是否变化
 */
public abstract class DataChangeItem {
    protected boolean isDataChanged = true;

    public boolean isDataChanged() {
        return isDataChanged;
    }

    public void setDataChanged(boolean dataChanged) {
        isDataChanged = dataChanged;
    }
}
