// Stand-in for the calendar list view library (com.andexert.calendarlistview), which is not
// served: a vertical list of months whose adapter the controller creates. Written from the callers.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public class DayPickerView extends RecyclerView {

    public DatePickerController controller;

    public DayPickerView(Context context) {
        this(context, null);
    }

    public DayPickerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setLayoutManager(new LinearLayoutManager(context));
    }

    /** Sets the controller and builds the month adapter through it. */
    public void setController(DatePickerController controller, boolean isSubscribe) {
        this.controller = controller;
        setAdapter(controller.createMonthAdapter(getContext(), controller, null, isSubscribe));
        onAdapterSet();
    }

    /** Called once the adapter is set. */
    public void onAdapterSet() {
    }

    @Override
    public SimpleMonthAdapter getAdapter() {
        return (SimpleMonthAdapter) super.getAdapter();
    }

    /** Scrolls the month at position to the top, moved by offset px. */
    public void scrollToPositionWithOffset(int position, int offset) {
        if (getLayoutManager() instanceof LinearLayoutManager) {
            ((LinearLayoutManager) getLayoutManager()).scrollToPositionWithOffset(position, offset);
        }
    }
}
