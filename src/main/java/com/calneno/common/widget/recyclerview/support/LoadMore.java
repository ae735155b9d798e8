/*
 * Contract for a paged data source: fetch the next page, report whether more exist, and choose how
 * loading is triggered.
 */
package com.calneno.common.widget.recyclerview.support;

public interface LoadMore {

    /**
     * Mode in which a click on the load-more item, delivered through Publisher, triggers loading.
     */
    int TYPE_EVENT = 1;
    /**
     * Mode in which scrolling to the last item triggers loading.
     */
    int TYPE_SCROLL = 2;

    void loadNext(); //读取下一页
    boolean hasNext(); //判断是否还有下一页
    int getLoadMode();
}
