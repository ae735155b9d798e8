/*
 * Callbacks for a paged list: setup finished, a page released, and a centred page selected.
 */
package com.calneno.shortvideo.recycle;

public interface OnViewPagerListener {

    /**
     * 初始化完成
     */
    void onInitComplete();


    /**
     * 释放的时候
     * @param isNext  是否是下一页
     */
    void onPageRelease(boolean isNext, int position);

    /**
     * 最中间显示的
     */
    void onPageSelected(int position, boolean isBottom);

}
