/*
 * Shows a dialog with three wheels for year, month and day, limited to a start and end date, and
 * reports the chosen date through a listener. Callers may set the range with setDateRange and an
 * initial date with setDate or setDateMillis before the dialog is first created. onCreate then
 * pulls the selection into the range and fills the year, month and day lists. It binds each list
 * to a wheel through a CalendarTextAdapter. Wheel change listeners keep the selected fields in
 * step. Moving the year rebuilds the month and day lists, and moving the month rebuilds the day
 * list, each time snapping the lower wheels to their first allowed entry.
 */
package com.zentaFen.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.util.LogUtils;
import com.zentaFen.view.customWheelView.adaters.AbstractWheelTextAdapter;
import com.zentaFen.view.customWheelView.views.OnWheelChangedListener;
import com.zentaFen.view.customWheelView.views.OnWheelScrollListener;
import com.zentaFen.view.customWheelView.views.WheelView;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;

public class PickDateDialog extends BaseDialog implements View.OnClickListener {
    /**
     * Number of candidate months before populateMonths trims them to the range.
     */
    public final int MonthCount = 12;
    /**
     * Selected year
     */
    public int selectedYear;
    /**
     * Selected month
     */
    public int selectedMonth;
    /**
     * Selected day
     */
    public int selectedDay;
    public WheelView yearWheel;
    public WheelView monthWheel;
    public WheelView dayWheel;
    /**
     * Root view of the calendar
     */
    public View rootView, childRootView;
    /**
     * Year data
     */
    public final ArrayList<Integer> yearList = new ArrayList<>();
    /**
     * Month data
     */
    public final ArrayList<Integer> monthList = new ArrayList<>();
    /**
     * Day data
     */
    public final ArrayList<Integer> dayList = new ArrayList<>();
    public CalendarTextAdapter yearAdapter;
    public CalendarTextAdapter monthAdapter;
    public CalendarTextAdapter dayAdapter;
    /**
     * Year limit maximum
     */
    public int yearLimit;
    /**
     * Font size of selected items
     */
    public final int selectedTextSize = 22;
    /**
     * Font size of non selected items
     */
    public final int normalTextSize = 14;
    /**
     * Confirm button
     */
    public TextView confirmButton;
    /**
     * Callback interface for selecting date
     */
    public OnSelectListener selectListener;
    /**
     * Callback interface for canceling date
     */
    public OnCancelListener cancelListener;
    /**
     * Days in the month last passed to updateDayCount; populateDays reads it as its upper bound.
     */
    public int dayCount;
    /**
     * Millisecond bounds kept as given; the wheels use only the year, month and day fields that
     * setDateRange derives from them.
     */
    public long endTime;
    public long startTime;
    /**
     * Default range bounds, with months counted 1 to 12; setDateRange replaces all six.
     */
    public int startYear = 1950;
    public int startMonth = 1;
    public int startDay = 1;
    public int endYear = 2025;
    public int endMonth = 12;
    public int endDay = 31;
    public TextView cancelButton;
    /**
     * Set by setDate; when it is still false, onCreate selects today instead.
     */
    public boolean hasInitialDate;
    public final Context context;

    public PickDateDialog(Context context) {
        super(context);
        this.context = context;
    }

    @Override
    public int getDialogWidth() {
        DisplayMetrics metrics = getContext().getResources().getDisplayMetrics();
        // Dialog width is 85% of the screen width, so a 1080-pixel screen gives 918.
        return (int) (metrics.widthPixels * 0.85);
    }

    @Override
    public View createContentView(ViewGroup viewGroup) {
        return View.inflate(getContext(), R.layout.dialog_pick_date, null);
    }

    @Override
    public void onClick(View view) {
        // Clicks from other registered views, such as the two root views, match no case and do
        // nothing.
        switch (view.getId()) {
            case R.id.cancel_btn:
                // With no cancel listener the dialog closes itself; with one, the listener alone
                // decides whether to dismiss.
                if (cancelListener == null) {
                    dismiss();
                } else {
                    cancelListener.onCancel(view);
                }
                break;
            case R.id.confirm_btn:
                if (selectListener == null) {
                    dismiss();
                } else {
                    // The callback receives a month numbered 1 to 12, not the zero-based Calendar
                    // month, and this code does not dismiss the dialog.
                    selectListener.onDateSelected(selectedYear, selectedMonth, selectedDay);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        yearWheel = findViewById(R.id.year_wv);
        monthWheel = findViewById(R.id.month_wv);
        dayWheel = findViewById(R.id.day_wv);
        rootView = findViewById(R.id.root_view);
        childRootView = findViewById(R.id.child_root_view);
        confirmButton = findViewById(R.id.confirm_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        rootView.setOnClickListener(this);
        childRootView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Only falls back to today if no date was set before creation, so a setDate call made
        // afterwards has no effect here.
        if (!hasInitialDate) {
            setDate(getCurrentYear(), getCurrentMonth(), getCurrentDay());
        }
        // Clamping must run before the lists are built, because populateMonths and populateDays
        // trim against the selected year and month.
        clampSelectedToRange();
        this.yearLimit = endYear;
        populateYears(yearLimit);
        // The adapter's current index and the wheel position both come from the selected year's
        // position in the list, which starts at startYear.
        yearAdapter = new CalendarTextAdapter(context, yearList, indexOfYear(selectedYear), selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);
        yearWheel.setViewAdapter(yearAdapter);
        yearWheel.setCurrentItem(indexOfYear(selectedYear));

        populateMonths(MonthCount);
        monthAdapter = new CalendarTextAdapter(context, monthList, indexOfMonth(selectedMonth), selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        monthWheel.setCurrentItem(indexOfMonth(selectedMonth));

        // dayCount must be refreshed for the selected month before populateDays reads it.
        updateDayCount(selectedYear, selectedMonth);
        populateDays(dayCount);
        dayAdapter = new CalendarTextAdapter(context, dayList, indexOfDay(selectedDay), selectedTextSize, normalTextSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayWheel.setCurrentItem(indexOfDay(selectedDay));

        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                yearAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                // selectedYear is updated before populateMonths runs, because the month trimming
                // checks it against the start and end years.
                selectedYear = Integer.parseInt(currentText);
                highlightSelected(currentText, yearAdapter);

                populateMonths(MonthCount);
                monthAdapter = new CalendarTextAdapter(context, monthList, 0, selectedTextSize, normalTextSize);
                monthWheel.setVisibleItems(5);
                monthWheel.setViewAdapter(monthAdapter);
                monthWheel.setCurrentItem(0);
                // After a year change the month falls back to the first allowed one, for example
                // startMonth when the new year is startYear, otherwise 1.
                selectedMonth = monthList.get(0);

                updateDayCount(selectedYear, selectedMonth);
                populateDays(dayCount);
                dayAdapter = new CalendarTextAdapter(context, dayList, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                // The day likewise resets to the first allowed day, so an earlier day choice is
                // not kept across year changes.
                selectedDay = dayList.get(0);
            }
        });

        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // When scrolling settles, the text sizes are applied again to the item views now
                // shown.
                String currentText = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, yearAdapter);
            }
        });

        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                monthAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                // The new month must be stored before updateDayCount and populateDays, which use
                // it to size and trim the day list.
                selectedMonth = Integer.parseInt(currentText);
                highlightSelected(currentText, monthAdapter);

                updateDayCount(selectedYear, selectedMonth);
                populateDays(dayCount);
                dayAdapter = new CalendarTextAdapter(context, dayList, 0, selectedTextSize, normalTextSize);
                dayWheel.setVisibleItems(5);
                dayWheel.setViewAdapter(dayAdapter);
                dayWheel.setCurrentItem(0);
                selectedDay = dayList.get(0);
            }
        });

        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, monthAdapter);
            }
        });

        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                dayAdapter.setCurrentIndex(wheel.getCurrentItem());
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, dayAdapter);
                selectedDay = Integer.parseInt(currentText);
            }
        });

        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) {
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String currentText = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                highlightSelected(currentText, dayAdapter);
            }
        });
    }

    /**
     * Returns -1 when the day is not in the current, possibly trimmed, list.
     */
    public final int indexOfDay(int day) {
        return dayList.indexOf(day);
    }

    /**
     * Moves a selected date before the range start to the start, and one after the range end
     * to the end.
     */
    private void clampSelectedToRange() {
        // Packs each date as a yyyymmdd number so a single comparison orders them; 2020-03-05
        // becomes 20200305, and this works because month and day stay below 100.
        long selected = selectedYear * 10000L + selectedMonth * 100L + selectedDay;
        if (selected < startYear * 10000L + startMonth * 100L + startDay) {
            setDate(startYear, startMonth, startDay);
        } else if (selected > endYear * 10000L + endMonth * 100L + endDay) {
            setDate(endYear, endMonth, endDay);
        }
    }

    /**
     * Returns -1 when the month was trimmed away or is not in 1 to 12.
     */
    public final int indexOfMonth(int month) {
        return monthList.indexOf(month);
    }

    /**
     * Counts from startYear rather than searching yearList; a year past endYear or before
     * startYear returns endYear - startYear + 1, one past the last index.
     */
    public final int indexOfYear(int year) {
        int index = 0;
        for (int i = startYear; i <= endYear; i++) {
            if (i == year) {
                return index;
            } else {
                index++;
            }
        }
        return index;
    }

    /**
     * Builds days 1 to dayCount, then drops the days before startDay in the start month and the
     * days after endDay in the end month.
     */
    public final void populateDays(int dayCount) {
        dayList.clear();
        for (int i = 1; i <= dayCount; i++) {
            dayList.add(i);
        }
        Iterator<Integer> iterator = dayList.iterator();
        // Example: with a start of 2020-03-15 and March 2020 selected, days 1 to 14 are removed
        // and the list holds 15 to 31.
        if (selectedYear == startYear && selectedMonth == startMonth) {
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                if (value < startDay) {
                    iterator.remove();
                }
            }
        }

        // A fresh iterator is needed because the first loop may have used up the earlier one; a
        // range that starts and ends in the same month gets both trims.
        iterator = dayList.iterator();
        if (selectedYear == endYear && selectedMonth == endMonth) {
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                if (value > endDay) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Builds months 1 to monthCount, then trims them by the range in the same way as populateDays,
     * but checks only the selected year.
     */
    public final void populateMonths(int monthCount) {
        monthList.clear();
        for (int i = 1; i <= monthCount; i++) {
            monthList.add(i);
        }

        Iterator<Integer> iterator = monthList.iterator();
        if (selectedYear == startYear) {
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                if (value < startMonth) {
                    iterator.remove();
                }
            }
        }

        iterator = monthList.iterator();
        if (selectedYear == endYear) {
            while (iterator.hasNext()) {
                Integer value = iterator.next();
                if (value > endMonth) {
                    iterator.remove();
                }
            }
        }
    }

    /**
     * Adds startYear up to yearLimit. Because onCreate passes endYear, the second test always
     * holds there and every year in the range is listed.
     */
    public final void populateYears(int yearLimit) {
        yearList.clear();
        for (int i = startYear; i <= yearLimit; i++) {
            if (i >= startYear && yearLimit <= endYear) {
                yearList.add(i);
            }
        }
    }

    /**
     * Stores the date as given without checking it against the range; clampSelectedToRange does
     * that later in onCreate.
     */
    public void setDate(int year, int month, int day) {
        this.selectedYear = year;
        this.selectedMonth = month;
        this.selectedDay = day;
        hasInitialDate = true;
        updateDayCount(year, month);
    }

    public void setDateMillis(long timeStamp) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(timeStamp);
        // Calendar.MONTH is zero-based, so adding 1 gives the 1-to-12 month the wheels use; the
        // default time zone decides the calendar fields.
        setDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * Must be called before the dialog is created, since onCreate reads the derived fields only
     * once while building the lists.
     */
    public void setDateRange(long startTime, long endTime) {
        this.startTime = startTime;
        this.endTime = endTime;

        //Set start time and end time to prohibit date selection
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(startTime);
        this.startYear = c.get(Calendar.YEAR);
        this.startMonth = c.get(Calendar.MONTH) + 1;
        this.startDay = c.get(Calendar.DAY_OF_MONTH);
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(endTime);
        this.endYear = c2.get(Calendar.YEAR);
        this.endMonth = c2.get(Calendar.MONTH) + 1;
        this.endDay = c2.get(Calendar.DAY_OF_MONTH);
        // Writes the derived bounds to the log through LogUtils for inspection.
        LogUtils.errorWithArgs("startYear=>  ", startYear);
        LogUtils.errorWithArgs("startMonth=>  ", startMonth);
        LogUtils.errorWithArgs("startDay=>  ", startDay);

        LogUtils.errorWithArgs("endYear=>  ", endYear);
        LogUtils.errorWithArgs("endMonth=>  ", endMonth);
        LogUtils.errorWithArgs("endDay=>  ", endDay);
    }

    public void setOnSelectListener(OnSelectListener selectListener) {
        this.selectListener = selectListener;
    }

    /**
     * Gregorian rule: a year divisible by 4 is a leap year unless divisible by 100, though
     * divisible by 400 still counts, so 1900 gives February 28 days and 2000 gives 29. A month
     * outside 1 to 12 leaves dayCount unchanged.
     */
    public final void updateDayCount(int year, int month) {
        boolean leapYear = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                dayCount = 31;
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                dayCount = 30;
                break;
            case 2:
                if (leapYear) {
                    dayCount = 29;
                } else {
                    dayCount = 28;
                }
                break;
        }

    }

    /**
     * Enlarges each item view whose text equals currentText and sets the rest to the normal size,
     * both in dip. The views are those the adapter returns from getItemViews.
     */
    public void highlightSelected(String currentText, CalendarTextAdapter adapter) {
        ArrayList<View> arrayList = adapter.getItemViews();
        int itemCount = arrayList.size();

        for (int i = 0; i < itemCount; i++) {
            TextView textView = (TextView) arrayList.get(i);
            if (currentText.equals(textView.getText().toString())) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize);
            }
        }
    }

    public final int getCurrentDay() {
        // Today's fields come from the calendar that DateUtils.getCalendar returns.
        Calendar calendar = DateUtils.getCalendar();
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public final int getCurrentMonth() {
        Calendar calendar = DateUtils.getCalendar();
        return calendar.get(Calendar.MONTH) + 1;
    }

    public final int getCurrentYear() {
        Calendar calendar = DateUtils.getCalendar();
        return calendar.get(Calendar.YEAR);
    }

    public interface OnSelectListener {
        /**
         * Selected callback method
         *
         * @param year  Selected year
         * @param month Selected month
         * @param day   Selected day
         */
        void onDateSelected(int year, int month, int day);
    }

    public interface OnCancelListener {
        /**
         * Cancel callback method
         *
         * @param v View
         */
        void onCancel(View v);
    }

    /**
     * Wheel Recycle Adapter
     */
    public class CalendarTextAdapter extends AbstractWheelTextAdapter {
        /**
         * The dialog's own list object, not a copy, so clearing and refilling that list changes
         * this adapter's contents too.
         */
        public ArrayList<Integer> items;

        public CalendarTextAdapter(Context context, ArrayList<Integer> items, int currentItem,
                            int maxTextSize, int minTextSize) {
            // maxTextSize and minTextSize receive the selected and normal sizes from the dialog,
            // and currentItem marks the starting highlighted index.
            super(context, R.layout.item_pick_wheelview, 0, currentItem, maxTextSize,
                    minTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public View getItemView(int index, View convertView, ViewGroup parent) {
            return super.getItemView(index, convertView, parent);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public void configureTextView(TextView textView, int currentValue) {
            super.configureTextView(textView, currentValue);
        }

        @Override
        public CharSequence getItemText(int index) {
            // An index outside the list yields null instead of throwing; a valid index yields the
            // number as decimal text, for example 7 becomes "7".
            if (index >= 0 && index < getItemCount()) {
                Object item = items.get(index);
                return "" + item;
            } else {
                return null;
            }
        }
    }
}
