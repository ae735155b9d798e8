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

    public final Context a;
    public final DatePickerController b;
    public final TypedArray c;
    public final SelectedDays<CalendarDay> f = new SelectedDays<>();
    /** The chosen days, as day start millis, in the order they were tapped. */
    public final ArrayList<Long> selected = new ArrayList<>();

    public SimpleMonthAdapter(Context context, DatePickerController controller, TypedArray typedArray, boolean animate) {
        this.a = context;
        this.b = controller;
        this.c = typedArray;
        d(animate);
    }

    /** Sets up the initial selection from the bean's pick-up and return times. */
    public void d(boolean noTable) {
        PickDropCalendarBean bean = b.getPickDropBean();
        if (bean != null && bean.getStartTime() > 0) {
            f.setFirst(new CalendarDay(bean.getStartTime()));
            selected.add(bean.getStartTime());
            if (bean.getEndTime() > 0) {
                f.setLast(new CalendarDay(bean.getEndTime()));
                selected.add(bean.getEndTime());
            }
        }
    }

    public ArrayList<Long> b() {
        return selected;
    }

    /** True once both the first and the last day are chosen. */
    public boolean j() {
        return selected.size() == 2;
    }

    /** The first month shown; months follow one a position. */
    public Calendar firstMonth() {
        Calendar calendar = Calendar.getInstance();
        PickDropCalendarBean bean = b.getPickDropBean();
        if (bean != null && bean.getStartDisplayTime() > 0) {
            calendar.setTimeInMillis(bean.getStartDisplayTime());
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.add(Calendar.MONTH, b.getStartMonthOffset());
        return calendar;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(new SimpleMonthView(a, c), this);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Calendar month = firstMonth();
        month.add(Calendar.MONTH, position);
        SimpleMonthView view = (SimpleMonthView) holder.itemView;
        view.p();
        view.setMonthParams(month.get(Calendar.YEAR), month.get(Calendar.MONTH), f);
        view.invalidate();
    }

    @Override
    public int getItemCount() {
        return Math.max(0, b.getMonthCount());
    }

    public void onDayClick(@Nullable SimpleMonthView view, CalendarDay calendarDay) {
        if (calendarDay != null) {
            g(calendarDay);
        }
    }

    /** Tells the controller about the tap and updates the range. */
    public void g(CalendarDay calendarDay) {
        Calendar first = firstMonth();
        int position = (calendarDay.year - first.get(Calendar.YEAR)) * 12 + calendarDay.month - first.get(Calendar.MONTH);
        b.onDayOfMonthSelected(position, calendarDay.year, calendarDay.month);
        l(calendarDay);
    }

    /** A day after a lone first day ends the range; any other day starts a new one. */
    public void l(CalendarDay calendarDay) {
        if (f.getFirst() != null && f.getLast() == null && !calendarDay.getDate().before(f.getFirst().getDate())) {
            f.setLast(calendarDay);
        } else {
            f.setFirst(calendarDay);
            f.setLast(null);
        }
        b.onDateRangeSelected(f);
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
