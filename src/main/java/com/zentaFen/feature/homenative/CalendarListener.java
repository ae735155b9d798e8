/*
 * Follows one wheel's scroll cycle and keeps the helper's selected item and the handler in step
 * with it; ready is passed unchanged to every handler call.
 */
package com.zentaFen.feature.homenative;

import com.zentaFen.view.customWheelView.views.OnWheelChangedListener;
import com.zentaFen.view.customWheelView.views.OnWheelScrollListener;
import com.zentaFen.view.customWheelView.views.WheelView;

/**
 * 日历滚轮状态监听类
 */
public class CalendarListener implements OnWheelChangedListener
        , OnWheelScrollListener {
    public final boolean ready;
    public final CalendarRentCarHandler handler;
    public final CalendarHelper helper;
    //是否正在滚动
    public boolean isScrolling;
    //滚轮中选中的数值是否改变
    public boolean valueChanged;

    public CalendarListener(CalendarRentCarHandler handler, CalendarHelper helper, boolean ready) {
        this.handler = handler;
        this.helper = helper;
        this.ready = ready;
    }

    @Override
    public void onScrollingFinished(WheelView wheelView) {
        // A scroll that settles without any change event still syncs the selection from the
        // wheel's position.
        if (!valueChanged) {
            updateSelectedItem(wheelView);
        }
        isScrolling = false;
        handler.onWheelChanged(helper, ready);
    }

    @Override
    public void onScrollingStarted(WheelView wheelView) {
        // Reset at every start so onScrollingFinished can tell whether onChanged fired during this
        // scroll.
        valueChanged = false;
        isScrolling = true;
        handler.scrolling = true;
        handler.notifyScroll(ready);
    }

    @Override
    public void onChanged(WheelView wheelView, int oldValue, int newValue) {
        valueChanged = true;
        updateSelectedItem(wheelView);
        handler.onWheelChanged(helper, ready);
    }

    /**
     * 更新滚轮选中的项目
     *
     * @param wheelView 滚轮控件
     */
    public void updateSelectedItem(WheelView wheelView) {
        // Reads the wheel itself, not onChanged's arguments, so a call with -1 as the old value
        // still works.
        int selectedIndex = wheelView.getCurrentItem();
        CalendarTextAdapter adapter = helper.adapter;
        adapter.setCurrentIndex(selectedIndex);
        handler.highlightSelected(adapter.getItemText(selectedIndex), adapter);
        helper.selectedItem = adapter.getWeekText();
    }
}
