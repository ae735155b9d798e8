/*
 * Binds a WheelView to a list of text items and tracks the selection by its text. setListener must
 * run before setupWheel, because setupWheel calls the listener when the stored selection is not in
 * items.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;

import com.zentaFen.view.customWheelView.views.WheelView;

import java.util.ArrayList;

/**
 * 日历助手
 */
public class CalendarHelper {
    /**
     * 滚轮显示的选项数目
     */
    public static final int VISIBLE_ITEMS = 5;

    public final Context context;
    public final CalendarRentCarHandler handler;
    public final WheelView wheelView;
    //wheel视图item text
    public final ArrayList<String> items = new ArrayList<>();

    public CalendarListener listener;
    public String selectedItem;
    public String unitLabel;

    /**
     * wheel视图适配器
     */
    public CalendarTextAdapter adapter;

    public CalendarHelper(Context context, CalendarRentCarHandler handler, WheelView wheelView) {
        this.context = context;
        this.handler = handler;
        this.wheelView = wheelView;
    }

    /**
     * 获取滚轮选中项的索引
     *
     * @return 滚轮选中项索引
     */
    public int getSelectedIndex() {
        // indexOf compares with equals, so the result is -1 whenever selectedItem matches no
        // element of items.
        return items.indexOf(selectedItem);
    }

    /**
     * 设置滚轮控件滚动状态监听
     *
     * @param listener 滚轮选中项发生改变的监听器
     */
    public void setListener(CalendarListener listener) {
        // Without detaching the previous listener from both event lists, it would keep firing
        // alongside the new one.
        if (this.listener != null) {
            wheelView.removeChangingListener(this.listener);
            wheelView.removeScrollingListener(this.listener);
        }
        this.listener = listener;
        wheelView.addChangingListener(listener);
        wheelView.addScrollingListener(listener);
        //设置上下阴影的相对高度
        wheelView.setShadowsHeightMult(0.5714286f);
    }

    /**
     * 设置滚轮
     *
     * @param selectedIndex 选中项索引
     */
    public void setupWheel(int selectedIndex) {
        adapter = new CalendarTextAdapter(context, items, selectedIndex,
                15, 15);
        adapter.setSelectedValue(unitLabel);
        wheelView.setVisibleItems(VISIBLE_ITEMS);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(selectedIndex);
        //如果当前选中值不在列表中，则按滚轮当前位置更新选中项
        int index = getSelectedIndex();
        if (index == -1) {
            // onChanged ignores the -1 and reads the wheel's current item, which was just set to
            // selectedIndex. For example, an absent selectedItem with selectedIndex 2 makes item 2
            // the selection.
            listener.onChanged(wheelView, index, selectedIndex);
        }
    }
}
