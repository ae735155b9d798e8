// Stand-in for the calendar list view library (com.andexert.calendarlistview), which is not
// served: draws one month as a title and a seven-column grid of days (weeks start on Sunday),
// marks the chosen range and reports taps to its adapter. Written from the callers.
package com.andexert.calendarlistview.library;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import java.util.Calendar;

public class SimpleMonthView extends View {

    /** Height of the month title, in px. */
    public int monthHeaderSize;
    public int rowHeight;
    public Paint textPaint;
    public Paint selectedPaint;
    public int year;
    public int month;
    public SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays;
    public SimpleMonthAdapter adapter;
    /** Members the month views of the app draw with (RentCarSimpleMonthView). */
    public int numDays = 7;
    public Paint dayNumPaint;
    public int dayTextColor = Color.DKGRAY;
    public int selectedDayTextColor = Color.WHITE;
    public int selectedCircleColor = Color.rgb(0x28, 0x71, 0xF7);
    public int rangeColor = Color.rgb(0xE6, 0xEE, 0xFE);
    public int tipDayTextColor = Color.rgb(0xF5, 0x6C, 0x22);
    public int selectedRadius;
    /** The chosen range as year, month, day; -1 where none. */
    public int selectedBeginYear = -1, selectedBeginMonth = -1, selectedBeginDay = -1;
    public int selectedLastYear = -1, selectedLastMonth = -1, selectedLastDay = -1;
    /** Days before today are dimmed unless prevDayEnabled; days after the max day unless nextDayEnabled. */
    public SimpleMonthAdapter.CalendarDay today = new SimpleMonthAdapter.CalendarDay();
    public boolean prevDayEnabled;
    public int maxYear, maxMonth, maxDay;
    public boolean nextDayEnabled = true;
    public TipsProvider tipProvider;
    public Paint tipPaint;

    public SimpleMonthView(Context context, TypedArray typedArray) {
        super(context);
        initView(typedArray);
    }

    /** Sets up the paints and sizes. */
    public void initView(TypedArray typedArray) {
        float density = getResources().getDisplayMetrics().density;
        monthHeaderSize = (int) (40 * density);
        rowHeight = (int) (49 * density);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(14 * density);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setColor(Color.DKGRAY);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(Color.rgb(0x28, 0x71, 0xF7));
        dayNumPaint = new Paint(textPaint);
        tipPaint = new Paint(textPaint);
        tipPaint.setTextSize(10 * density);
        selectedRadius = (int) (4 * density);
    }

    public void setTipProvider(TipsProvider tipProvider) {
        this.tipProvider = tipProvider;
        if (tipProvider != null) {
            tipProvider.request(getContext());
        }
    }

    /** True when day of this month is before today's day (same month assumed by the caller). */
    public boolean isPrevDay(int day, SimpleMonthAdapter.CalendarDay today) {
        return year < today.year || (year == today.year && (month < today.month || (month == today.month && day < today.day)));
    }

    /** The first day of this month. */
    public Calendar getMonthCalendar() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar;
    }

    /** Draws the provider's text for date under the day at (x, y); true when there was one. */
    public boolean drawTip(Canvas canvas, int x, float y, int alpha, boolean isStartDay, boolean selected, boolean isEndDay, java.util.Date date) {
        String tip = tipProvider == null ? null : tipProvider.getTip(date);
        if (tip == null || tip.isEmpty()) {
            return false;
        }
        tipPaint.setColor(selected || isEndDay ? selectedDayTextColor : tipDayTextColor);
        tipPaint.setAlpha(alpha);
        canvas.drawText(tip, x, y + tipPaint.getTextSize() + 2, tipPaint);
        return true;
    }

    /** Clears the month before it is bound again. */
    public void reuse() {
        selectedDays = null;
    }

    public void setAdapter(SimpleMonthAdapter adapter) {
        this.adapter = adapter;
    }

    public void setMonthParams(int year, int month, SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        this.year = year;
        this.month = month;
        this.selectedDays = selectedDays;
        SimpleMonthAdapter.CalendarDay first = selectedDays == null ? null : selectedDays.getFirst();
        SimpleMonthAdapter.CalendarDay last = selectedDays == null ? null : selectedDays.getLast();
        selectedBeginYear = first == null ? -1 : first.year;
        selectedBeginMonth = first == null ? -1 : first.month;
        selectedBeginDay = first == null ? -1 : first.day;
        selectedLastYear = last == null ? -1 : last.year;
        selectedLastMonth = last == null ? -1 : last.month;
        selectedLastDay = last == null ? -1 : last.day;
        requestLayout();
    }

    public final int firstColumn() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.get(Calendar.DAY_OF_WEEK) - 1;
    }

    public final int dayCount() {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }

    public final int rowCount() {
        return (firstColumn() + dayCount() + 6) / 7;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), monthHeaderSize + rowHeight * rowCount());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawMonthTitle(canvas);
        drawMonthNums(canvas);
    }

    /** Draws the month title. */
    public void drawMonthTitle(Canvas canvas) {
        canvas.drawText(year + "-" + (month + 1), getWidth() / 2f, monthHeaderSize / 2f + textPaint.getTextSize() / 2f, textPaint);
    }

    /** Draws the days, with the chosen range behind them. */
    public void drawMonthNums(Canvas canvas) {
        float cell = getWidth() / 7f;
        long first = selectedDays == null || selectedDays.getFirst() == null ? -1 : selectedDays.getFirst().getDate().getTime();
        long last = selectedDays == null || selectedDays.getLast() == null ? first : selectedDays.getLast().getDate().getTime();
        int column = firstColumn();
        for (int day = 1; day <= dayCount(); day++) {
            int index = column + day - 1;
            float cx = (index % 7 + 0.5f) * cell;
            float top = monthHeaderSize + (index / 7) * rowHeight;
            long time = new SimpleMonthAdapter.CalendarDay(year, month, day).getDate().getTime();
            if (first >= 0 && time >= first && time <= last) {
                canvas.drawRect(cx - cell / 2f, top, cx + cell / 2f, top + rowHeight, selectedPaint);
            }
            canvas.drawText(String.valueOf(day), cx, top + rowHeight / 2f + textPaint.getTextSize() / 3f, textPaint);
        }
    }

    /** The day under a point, or null outside the grid. */
    public SimpleMonthAdapter.CalendarDay dayAt(float x, float y) {
        if (y < monthHeaderSize || getWidth() == 0) {
            return null;
        }
        int index = (int) ((y - monthHeaderSize) / rowHeight) * 7 + (int) (x / (getWidth() / 7f));
        int day = index - firstColumn() + 1;
        return day >= 1 && day <= dayCount() ? new SimpleMonthAdapter.CalendarDay(year, month, day) : null;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            SimpleMonthAdapter.CalendarDay day = dayAt(event.getX(), event.getY());
            if (day != null && adapter != null) {
                adapter.onDayClick(this, day);
            }
        }
        return true;
    }
}
