/*
 * Drives three linked wheel pickers for year, month and day that choose a date between a start and
 * an end instant. initDateRange must run first: it splits both bounds and the stored initial date
 * into year, 1-based month and day in a fixed time zone. bindWheels then takes the three
 * WheelViews from a CustomizedTimeWheelLayout, builds each wheel's list and adapter, and adds
 * listeners. A year change rebuilds the month and day wheels, and a month change rebuilds the day
 * wheel. currentYear, currentMonth and currentDay are the shared selection, which getDateMillis
 * turns back into epoch milliseconds.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.CustomizedLocalStorage;
import com.zentaFen.feature.rentcar.CustomizedTimeWheelLayout;
import com.zentaFen.view.customWheelView.adaters.AbstractWheelTextAdapter;
import com.zentaFen.view.customWheelView.views.OnWheelChangedListener;
import com.zentaFen.view.customWheelView.views.OnWheelScrollListener;
import com.zentaFen.view.customWheelView.views.WheelView;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

/**
 * 自定义时间选择轮盘的处理类
 */
public class CustomizedCalendarHandler {

    /**
     * Passed to every CalendarTextAdapter this handler creates.
     */
    public Context context;

    public CalendarTextAdapter yearAdapter;
    public CalendarTextAdapter monthAdapter;
    public CalendarTextAdapter dayAdapter;

    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;

    /**
     * Backing lists for the three adapters. Each adapter keeps a reference to the same list
     * object, and the fill methods clear and refill it in place.
     */
    public ArrayList<Integer> yearList = new ArrayList<Integer>();
    public ArrayList<Integer> monthList = new ArrayList<Integer>();
    public ArrayList<Integer> dayList = new ArrayList<Integer>();

    /**
     * The current selection, with a 1-based month. initDateRange sets it, fillMonths and fillDays
     * pull it into range, and the wheel listeners overwrite it.
     */
    public int currentYear;
    public int currentMonth;
    public int currentDay;

    public long startTime;
    public long endTime;

    /**
     * Range bounds as year, 1-based month and day. These defaults hold only until initDateRange
     * replaces them.
     */
    public int startYear = 2024;
    public int endYear = 2100;
    public int startMonth = 1;
    public int startDay = 1;
    public int endMonth = 12;
    public int endDay = 31;

    /**
     * Text sizes in dip, shared by the adapters and by highlightMatchingItem so both style items
     * the same way.
     */
    public int selectedTextSize = 18;
    public int unselectedTextSize = 16;
    /**
     * The last string built by formatDate, for example "2024-3-7"; months and days are not
     * zero-padded.
     */
    public String dateString;

    /**
     * All splitting of instants into fields and all parsing use this zone, so the wheels do not
     * depend on the device zone.
     */
    public TimeZone timeZone = TimeZone.getTimeZone("Asia/Shanghai");

    public CustomizedCalendarHandler(Context context) {
        this.context = context;
    }

    /**
     * 获取指定月份的天数
     */
    public final int getDaysInMonth(int year, int month) {
        // February has 29 days only when the year is divisible by 4 and not by 100; for example
        // 2024 gives 29 and 2100 gives 28.
        boolean leapYear = year % 4 == 0 && year % 100 != 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                return 31;
            case 4:
            case 6:
            case 9:
            case 11:
                return 30;
            case 2:
                if (leapYear) {
                    return 29;
                } else {
                    return 28;
                }
            // A month outside 1-12 yields 0 days, which leaves dayList empty in fillDays.
            default:
                return 0;
        }
    }

    /**
     * A value that is not in the list maps to index 0, the first entry, instead of -1;
     * getMonthIndex and getYearIndex behave the same way.
     */
    public final int getDayIndex(int day) {
        int index = Math.max(dayList.indexOf(day), 0);
        return index;
    }

    public final int getMonthIndex(int month) {
        int index = Math.max(monthList.indexOf(month), 0);
        return index;
    }

    /**
     * Rebuilds dateString from the current fields first, so the result follows the latest wheel
     * values.
     */
    public long getDateMillis() {
        formatDate();
        return DateUtils.parseToMillis(dateString, "yyyy-MM-dd", timeZone);
    }

    public String formatDate() {
        dateString = currentYear + "-" + currentMonth + "-" + currentDay;
        return dateString;
    }

    public final int getYearIndex(int year) {
        int index = Math.max(yearList.indexOf(year), 0);
        return index;
    }

    /**
     * 初始化时间范围
     */
    public void initDateRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        Calendar startCalendar = Calendar.getInstance(timeZone);
        startCalendar.setTimeInMillis(startTime);
        startYear = startCalendar.get(Calendar.YEAR);
        // Calendar.MONTH is 0-based, hence the +1 to match the 1-12 values on the month wheel.
        startMonth = startCalendar.get(Calendar.MONTH) + 1;
        startDay = startCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar endCalendar = Calendar.getInstance(timeZone);
        endCalendar.setTimeInMillis(endTime);
        endYear = endCalendar.get(Calendar.YEAR);
        endMonth = endCalendar.get(Calendar.MONTH) + 1;
        endDay = endCalendar.get(Calendar.DAY_OF_MONTH);

        Calendar currentCalendar = Calendar.getInstance(timeZone);
        // The initial selection comes from the stored date, not from startTime. A year before
        // startYear is raised to startYear here; month and day are pulled into range later, by
        // fillMonths and fillDays.
        currentCalendar.setTimeInMillis(CustomizedLocalStorage.getDate());
        currentYear = Math.max(currentCalendar.get(Calendar.YEAR), startYear);
        currentMonth = currentCalendar.get(Calendar.MONTH) + 1;
        currentDay = currentCalendar.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * 填充天数列表
     */
    public final void fillDays(int days) {
        // Starts from 1..days, then drops days before startDay only in the start year and month,
        // and days after endDay only in the end year and month. For example, a start of 2024-03-15
        // with 2024-03 selected leaves 15..31.
        dayList.clear();
        int start = 1;
        int end = days;
        for (int i = start; i <= end; i++) {
            dayList.add(i);
        }
        Iterator<Integer> iterator;

        iterator = dayList.iterator();
        if (currentYear == startYear && currentMonth == startMonth) {
            while (iterator.hasNext()) {
                if (iterator.next() < startDay) {
                    iterator.remove();
                }
            }
        }
        // A fresh iterator is needed because the first one may already be exhausted.
        iterator = dayList.iterator();
        if (currentYear == endYear && currentMonth == endMonth) {
            while (iterator.hasNext()) {
                if (iterator.next() > endDay) {
                    iterator.remove();
                }
            }
        }

        // A day that fell out of range snaps to the first remaining day. For example, day 31
        // becomes 1 after a switch to a 30-day month, and day 5 becomes 15 when the range starts
        // on the 15th.
        if (!dayList.contains(currentDay)) {
            currentDay = dayList.get(0);
        }
    }

    /**
     * 创建日期滚轮适配器
     */
    public final void updateDayWheel() {
        // The day list is refilled for the current year and month before the index lookup, because
        // the index depends on the trimmed list. The adapter is replaced rather than updated.
        fillDays(getDaysInMonth(currentYear, currentMonth));
        int currentItem = getDayIndex(currentDay);
        dayAdapter = new CalendarTextAdapter(context, dayList,
                currentItem, selectedTextSize, unselectedTextSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        // This suffix is appended to every item's text in configureItemView.
        dayAdapter.setSelectedValue("\u65e5");
        dayWheel.setCurrentItem(currentItem);
    }

    /**
     * 填充月份列表
     */
    public final void fillMonths() {
        // Follows the same pattern as fillDays: 1..12, trimmed below startMonth only in startYear
        // and above endMonth only in endYear. When both years are the same, both trims apply, so a
        // March-August 2024 range leaves 3..8.
        monthList.clear();
        int start = 1;
        int end = 12;
        for (int i = start; i <= end; i++) {
            monthList.add(i);
        }
        Iterator<Integer> iterator;
        iterator = monthList.iterator();

        if (currentYear == startYear) {
            while (iterator.hasNext()) {
                if (iterator.next() < startMonth) {
                    iterator.remove();
                }
            }
        }

        iterator = monthList.iterator();

        if (currentYear == endYear) {
            while (iterator.hasNext()) {
                if (iterator.next() > endMonth) {
                    iterator.remove();
                }
            }
        }

        // The month snaps to the first allowed one before the day wheel is rebuilt, because
        // fillDays reads currentMonth.
        if (!monthList.contains(currentMonth)) {
            currentMonth = monthList.get(0);
        }
    }

    /**
     * 创建月份滚轮适配器
     */
    public final void updateMonthWheel() {
        fillMonths();
        int currentItem = getMonthIndex(currentMonth);
        monthAdapter = new CalendarTextAdapter(context, monthList,
                currentItem, selectedTextSize, unselectedTextSize);

        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        monthAdapter.setSelectedValue("\u6708");
        monthWheel.setCurrentItem(currentItem);
    }

    /**
     * 填充年份列表
     */
    public final void fillYears() {
        // The list holds startYear and, when it differs, endYear; no years between them are added.
        yearList.clear();

        if (startYear == endYear) {
            yearList.add(startYear);
            return;
        }
        yearList.add(startYear);
        yearList.add(endYear);
    }

    /**
     * 创建年份滚轮适配器
     */
    public final void updateYearWheel() {
        // If currentYear is not in the list, the wheel shows index 0 (startYear), but currentYear
        // itself is left unchanged here.
        fillYears();
        yearAdapter = new CalendarTextAdapter(context, yearList, getYearIndex(currentYear), selectedTextSize, unselectedTextSize);
        yearWheel.setVisibleItems(5);
        yearWheel.setViewAdapter(yearAdapter);
        yearAdapter.setSelectedValue("\u5e74");
        yearWheel.setCurrentItem(getYearIndex(currentYear));
    }

    /**
     * 绑定滚轮
     */
    public void bindWheels(CustomizedTimeWheelLayout layout) {
        // Must run after initDateRange, because the update methods read the range and selection
        // fields, and the wheels must be assigned before those methods use them.
        yearWheel = layout.getYearWheelView();
        monthWheel = layout.getMonthWheelView();
        dayWheel = layout.getDayWheelView();

        // The order matters: the month list depends on currentYear, and the day list depends on
        // currentMonth, which fillMonths may clamp.
        updateYearWheel();
        updateMonthWheel();
        updateDayWheel();

        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Marks the new index in the adapter, restyles the items, stores the year, then
                // rebuilds the month and day wheels so they are trimmed for that year.
                yearAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                // getItemText returns the bare number, so the suffix is added here to match the
                // rendered item text.
                highlightMatchingItem(currentText + "\u5e74", yearAdapter);
                setCurrentYear(CustomizedCalendarHandler.this, Integer.parseInt(currentText));
                refreshMonthWheel(CustomizedCalendarHandler.this);
                refreshDayWheel(CustomizedCalendarHandler.this);
            }
        });

        // Once scrolling stops, the item views are restyled for the item the wheel settled on.
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                highlightMatchingItem(currentText + "\u5e74", yearAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        });

        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                monthAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightMatchingItem(currentText + "\u6708", monthAdapter);
                setCurrentMonth(CustomizedCalendarHandler.this, Integer.parseInt(currentText));
                // A month change only affects the day list, so the year wheel is left alone.
                refreshDayWheel(CustomizedCalendarHandler.this);
            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightMatchingItem(currentText + "\u6708", monthAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        });
        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                dayAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightMatchingItem(currentText + "\u65e5", dayAdapter);
                // A day change affects no other wheel.
                setCurrentDay(CustomizedCalendarHandler.this, Integer.parseInt(currentText));
            }
        });

        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightMatchingItem(currentText + "\u65e5", dayAdapter);
            }

            @Override
            public void onScrollingStarted(WheelView wheel) {
            }
        });
    }

    /**
     * Static helpers that forward to an explicit handler instance, used by the anonymous listeners
     * to reach this handler's wheels and state.
     */
    public static void refreshMonthWheel(CustomizedCalendarHandler calendarHandler) {
        calendarHandler.updateMonthWheel();
    }

    public static void refreshDayWheel(CustomizedCalendarHandler calendarHandler) {
        calendarHandler.updateDayWheel();
    }

    public static void highlightSelectedItem(CustomizedCalendarHandler calendarHandler, CharSequence selectedText, CalendarTextAdapter adapter) {
        calendarHandler.highlightMatchingItem(selectedText, adapter);
    }

    public static CalendarTextAdapter getYearAdapter(CustomizedCalendarHandler calendarHandler) {
        return calendarHandler.yearAdapter;
    }

    public static CalendarTextAdapter getMonthAdapter(CustomizedCalendarHandler calendarHandler) {
        return calendarHandler.monthAdapter;
    }

    public static CalendarTextAdapter getDayAdapter(CustomizedCalendarHandler calendarHandler) {
        return calendarHandler.dayAdapter;
    }

    public static void setCurrentYear(CustomizedCalendarHandler calendarHandler, int year) {
        calendarHandler.currentYear = year;
    }

    public static void setCurrentMonth(CustomizedCalendarHandler calendarHandler, int month) {
        calendarHandler.currentMonth = month;
    }

    public static void setCurrentDay(CustomizedCalendarHandler calendarHandler, int day) {
        calendarHandler.currentDay = day;
    }

    /**
     * Walks every item view the adapter holds. An exact text match gets selectedTextSize, full
     * opacity and fake bold; every other item gets unselectedTextSize and 0.3 alpha, the same
     * styles configureItemView applies.
     */
    public final void highlightMatchingItem(CharSequence selectedText, CalendarTextAdapter adapter) {
        ArrayList<View> items = adapter.getItemViews();
        int count = items.size();
        // 则更改选中文字的样式
        for (int i = 0; i < count; i++) {
            TextView itemTextView = ((TextView) items.get(i));
            // 匹配选中的文字，放大字号并加粗
            if (TextUtils.equals(selectedText, itemTextView.getText())) {
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, this.selectedTextSize);
                itemTextView.setAlpha(1.00f);
                itemTextView.getPaint().setFakeBoldText(true); // 假粗體
            } else {// 未匹配到，恢复取消加粗，缩小字号
                itemTextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, unselectedTextSize);
                itemTextView.setAlpha(0.3f);
                itemTextView.getPaint().setFakeBoldText(false); // 假粗體
            }
        }
    }

    /**
     * 自定义滚轮适配器
     */
    public static class CalendarTextAdapter extends AbstractWheelTextAdapter {

        /**
         * The list given by the handler; each item is shown as its integer followed by weekText.
         */
        public ArrayList<Integer> items;
        public String weekText = "";

        public CalendarTextAdapter(Context context, ArrayList<Integer> items, int current,
                                   int selectedSize, int unselectedSize) {
            // The adapter uses the item_pick_wheelview layout, and its tempValue TextView receives
            // the item text.
            super(context, R.layout.item_pick_wheelview, 0, current, selectedSize, unselectedSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);// 设置TextView的contentID
        }

        @Override
        public int getItemCount() {
            return items == null ? 0 : items.size();
        }

        @Override
        public void configureItemView(TextView textView, int index) {
            super.configureItemView(textView, index);
            // The starting style follows the adapter's current index, so it matches what
            // highlightMatchingItem applies later.
            textView.setAlpha(index == getCurrentIndex() ? 1.00f : 0.3f); // 设置无焦点状态下滑选透明度
            textView.getPaint().setFakeBoldText(index == getCurrentIndex()); // 假粗體
            // For example, a value of 7 is rendered as "7" followed by the suffix.
            textView.setText(String.format("%d%s", items.get(index), weekText));
        }

        @Override
        public CharSequence getItemText(int index) {
            // Returns the number without the suffix, or null for an index outside the list.
            if (index >= 0 && index < getItemCount()) {
                return items.get(index) + "";
            }
            return null;
        }

        /**
         * Stores the suffix that configureItemView appends to every item's text.
         */
        public void setSelectedValue(String weekText) {
            this.weekText = weekText;
        }
    }
}
