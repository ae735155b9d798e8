/*
 * LinearLayoutManager whose vertical scrolling can be switched off at runtime.
 */
package com.zentaFen.feature.orderphoto.v2.camera;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * 客制化 LayoutManager - 禁止 RecyclerView 滾動
 */
public class MenuListViewLayoutManager extends LinearLayoutManager {

    public boolean scrollEnabled = true;

    public MenuListViewLayoutManager(Context context) {
        super(context);
    }

    @Override
    public boolean canScrollVertically() {
        // Both the flag and the base orientation check must allow scrolling.
        return scrollEnabled && super.canScrollVertically();
    }

    public boolean isScrollEnabled() {
        return scrollEnabled;
    }

    public void setScrollEnabled(boolean flag) {
        this.scrollEnabled = flag;
    }
}
