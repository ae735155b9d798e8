/*
 * Bound data of the load-more footer, holding one of four status codes. LoadMoreHolder maps each
 * code to its text.
 */
package com.calneno.common.widget.recyclerview.support;

import java.io.Serializable;

public class LoadMoreBean implements Serializable {
    public static final int STATUS_MORE = 1;
    public static final int STATUS_LOADING = 2;
    public static final int STATUS_END = 3;
    /**
     * Initial status. LoadMoreHolder shows the empty text for it, and for any code it does not
     * recognize.
     */
    public static final int STATUS_IDLE = 4;
    public static final String TEXT_STATUS_MORE = "加载更多";
    public static final String TEXT_STATUS_LOADING = "正在加载";
    public static final String TEXT_STATUS_END = "被你看光啦";
    public static final String TEXT_STATUS_EMPTY = "";

    /**
     * Written by LoadMoreSupport.updateStatus and resetToLoadMore.
     */
    private int status = STATUS_IDLE;

    public int getStatus() {
        return this.status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
