// Stand-in for the calendar list view library (com.andexert.calendarlistview), which is not
// served: one SimpleMonthView per month, a first/last day range selection. Written from the callers.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class SimpleMonthAdapter extends RecyclerView.Adapter<SimpleMonthAdapter.ViewHolder> {

    public final Context context;
    public final DatePickerController controller;
    public final TypedArray typedArray;
    public final SelectedDays<CalendarDay> selectedDays = new SelectedDays<>();
    /** The chosen days, as day start millis, in the order they were tapped. */
    public final ArrayList<Long> selected = new ArrayList<>();

    public SimpleMonthAdapter(Context context, DatePickerController controller, TypedArray typedArray, boolean animate) {
        this.context = context;
        this.controller = controller;
        this.typedArray = typedArray;
        init(animate);
    }

    /** Sets up the initial selection from the bean's pick-up and return times. */
    public void init(boolean noTable) {
        PickDropCalendarBean bean = controller.getPickDropBean();
        if (bean != null && bean.getStartTime() > 0) {
            selectedDays.setFirst(new CalendarDay(bean.getStartTime()));
            selected.add(bean.getStartTime());
            if (bean.getEndTime() > 0) {
                selectedDays.setLast(new CalendarDay(bean.getEndTime()));
                selected.add(bean.getEndTime());
            }
        }
    }

    public ArrayList<Long> getSelectedTimes() {
        return selected;
    }

    /** True once both the first and the last day are chosen. */
    public boolean isRangeSelected() {
        return selected.size() == 2;
    }

    /** The first month shown; months follow one a position. */
    public Calendar firstMonth() {
        Calendar calendar = Calendar.getInstance();
        PickDropCalendarBean bean = controller.getPickDropBean();
        if (bean != null && bean.getStartDisplayTime() > 0) {
            calendar.setTimeInMillis(bean.getStartDisplayTime());
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, controller.getStartMonthOffset());
        return calendar;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new SimpleMonthView(context, typedArray), this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Calendar month = firstMonth();
        month.add(Calendar.MONTH, position);
        SimpleMonthView view = (SimpleMonthView) holder.itemView;
        view.reuse();
        view.setMonthParams(month.get(Calendar.YEAR), month.get(Calendar.MONTH), selectedDays);
        view.invalidate();
    }

    @Override
    public int getItemCount() {
        return Math.max(0, controller.getMonthCount());
    }

    public void onDayClick(@Nullable SimpleMonthView view, CalendarDay calendarDay) {
        if (calendarDay != null) {
            onDayTapped(calendarDay);
        }
    }

    /** Tells the controller about the tap and updates the range. */
    public void onDayTapped(CalendarDay calendarDay) {
        Calendar first = firstMonth();
        int position = (calendarDay.year - first.get(Calendar.YEAR)) * 12 + calendarDay.month - first.get(Calendar.MONTH);
        controller.onDayOfMonthSelected(position, calendarDay.year, calendarDay.month);
        setSelectedDay(calendarDay);
    }

    /** A day after a lone first day ends the range; any other day starts a new one. */
    public void setSelectedDay(CalendarDay calendarDay) {
        if (selectedDays.getFirst() != null && selectedDays.getLast() == null && !calendarDay.getDate().before(selectedDays.getFirst().getDate())) {
            selectedDays.setLast(calendarDay);
        } else {
            selectedDays.setFirst(calendarDay);
            selectedDays.setLast(null);
        }
        controller.onDateRangeSelected(selectedDays);
        notifyDataSetChanged();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public final SimpleMonthAdapter adapter;

        public ViewHolder(SimpleMonthView view, SimpleMonthAdapter adapter) {
            super(view);
            this.adapter = adapter;
            view.setAdapter(adapter);
        }
    }

    /** One day: year, month (0-based) and day of month. */
    public static class CalendarDay {
        public int year;
        public int month;
        public int day;

        public CalendarDay() {
            set(System.currentTimeMillis());
        }

        public CalendarDay(long millis) {
            set(millis);
        }

        public CalendarDay(int year, int month, int day) {
            this.year = year;
            this.month = month;
            this.day = day;
        }

        public void set(long millis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(millis);
            year = calendar.get(Calendar.YEAR);
            month = calendar.get(Calendar.MONTH);
            day = calendar.get(Calendar.DAY_OF_MONTH);
        }

        /** The day at 00:00 local time. */
        public Calendar getCalendar() {
            Calendar calendar = Calendar.getInstance();
            calendar.clear();
            calendar.set(year, month, day);
            return calendar;
        }

        public Date getDate() {
            return getCalendar().getTime();
        }
    }

    /** The first and last day of a range; the last one is null while only one day is chosen. */
    public static class SelectedDays<K> {
        public K first;
        public K last;

        public K getFirst() {
            return first;
        }

        public K getLast() {
            return last;
        }

        public void setFirst(K first) {
            this.first = first;
        }

        public void setLast(K last) {
            this.last = last;
        }
    }
}
