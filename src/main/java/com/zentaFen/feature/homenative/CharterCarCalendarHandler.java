/*
 * Drives a five-wheel date and time picker (year, month, day, hour, minute) that is limited to a
 * range of instants in a chosen time zone, with minutes offered in half-hour steps. setTimeRange
 * must run first: it splits the range bounds and a stored date into calendar fields in that zone.
 * bindLayout then builds the wheels top-down and attaches listeners. Changing a wheel stores its
 * value and rebuilds every wheel below it, because each populate method trims its list by the
 * selections above and moves a missing selection to the first allowed entry. formatSelectedTime
 * and getSelectedTimeMillis turn the selected fields into text and parse it back in the zone.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.CharterLocalStorage;
import com.zentaFen.feature.rentcar.CharterCarTimeWheelLayout;
import com.zentaFen.view.customWheelView.adaters.AbstractWheelTextAdapter;
import com.zentaFen.view.customWheelView.views.OnWheelChangedListener;
import com.zentaFen.view.customWheelView.views.OnWheelScrollListener;
import com.zentaFen.view.customWheelView.views.WheelView;
import com.calneno.common.util.DateUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.TimeZone;

public class CharterCarCalendarHandler {

    private Context context;
    /**
     * Set by setTimeRange, from a zone id or the device default; getSelectedTimeMillis parses in
     * this zone.
     */
    private TimeZone timeZone;

    /**
     * Range bounds in epoch milliseconds; setTimeRange splits them into the start and end fields
     * below.
     */
    private long startMillis;
    private long endMillis;

    private WheelView yearWheel;
    private WheelView monthWheel;
    private WheelView dayWheel;
    private WheelView hourWheel;
    private WheelView minuteWheel;

    /**
     * Values behind each wheel. They are cleared and refilled in place by the populate methods,
     * and each adapter receives the same list object.
     */
    private ArrayList<Integer> yearList = new ArrayList<>();
    private ArrayList<Integer> monthList = new ArrayList<>();
    private ArrayList<Integer> dayList = new ArrayList<>();
    private ArrayList<Integer> hourList = new ArrayList<>();
    private ArrayList<Integer> minuteList = new ArrayList<>();

    private CalendarTextAdapter yearAdapter;
    private CalendarTextAdapter monthAdapter;
    private CalendarTextAdapter dayAdapter;
    private CalendarTextAdapter hourAdapter;
    private CalendarTextAdapter minuteAdapter;

    /**
     * Inclusive hour bounds for every day; setTimeRange replaces these defaults.
     */
    private int minHour = 9;
    private int maxHour = 18;
    /**
     * The current choice as calendar values with months 1 to 12, not wheel indexes; the populate
     * methods may overwrite them.
     */
    private int selectedYear;
    private int selectedMonth;
    private int selectedDay;
    private int selectedHour;
    private int selectedMinute;
    /**
     * Last new index of the day wheel, written only by its change listener and read when day
     * scrolling finishes.
     */
    private int dayIndex;
    /**
     * Defaults that apply only until setTimeRange overwrites them; months are 1-based.
     */
    private int startYear = 2024;
    private int endYear = 2100;
    private int startMonth = 1;
    private int startDay = 1;
    private int startHour = 9;
    private int startMinute = 0;
    private int endMonth = 12;
    private int endDay = 31;
    private int endHour = 18;
    private int endMinute = 30;
    /**
     * Text sizes in dip for the selected item and the other items, used by the adapters and
     * applySelectionStyle.
     */
    private int selectedTextSize = 16;
    private int normalTextSize = 15;
    /**
     * Last text built by formatSelectedTime.
     */
    private String dateTimeText;

    public CharterCarCalendarHandler(Context context) { this.context = context; }

    /**
     * Must run before bindLayout, because every rebuild reads the fields set here. A null or empty
     * zone id falls back to the device default zone. Months get +1 because Calendar.MONTH is
     * 0-based, so a January bound gives month 1.
     */
    public void setTimeRange(long startMillis, long endMillis, int minHour, int maxHour, String timeZoneId) {
        this.timeZone = TextUtils.isEmpty(timeZoneId) ? TimeZone.getDefault() : TimeZone.getTimeZone(timeZoneId);
        this.startMillis = startMillis;
        this.endMillis = endMillis;
        this.minHour = minHour;
        this.maxHour = maxHour;

        Calendar start = Calendar.getInstance(this.timeZone);
        start.setTimeInMillis(startMillis);
        this.startYear = start.get(Calendar.YEAR);
        this.startMonth = start.get(Calendar.MONTH) + 1;
        this.startDay = start.get(Calendar.DAY_OF_MONTH);
        this.startHour = start.get(Calendar.HOUR_OF_DAY);
        this.startMinute = start.get(Calendar.MINUTE);

        Calendar end = Calendar.getInstance(this.timeZone);
        end.setTimeInMillis(endMillis);
        this.endYear = end.get(Calendar.YEAR);
        this.endMonth = end.get(Calendar.MONTH) + 1;
        this.endDay = end.get(Calendar.DAY_OF_MONTH);
        this.endHour = end.get(Calendar.HOUR_OF_DAY);
        this.endMinute = end.get(Calendar.MINUTE);

        // The stored date seeds the selection even if it lies outside the range. A year before
        // startYear is raised to startYear here; each populate method then moves the rest to the
        // first allowed entry.
        Calendar current = Calendar.getInstance(this.timeZone);
        current.setTimeInMillis(CharterLocalStorage.getDate());
        this.selectedYear = Math.max(current.get(Calendar.YEAR), startYear);
        this.selectedMonth = current.get(Calendar.MONTH) + 1;
        this.selectedDay = current.get(Calendar.DAY_OF_MONTH);
        this.selectedHour = current.get(Calendar.HOUR_OF_DAY);
        this.selectedMinute = current.get(Calendar.MINUTE);
    }

    /**
     * Takes the five wheels from the layout and builds them in cascade order, so each populate
     * method sees the final selection of the wheels above it. For example, populateDays reads the
     * selectedMonth that populateMonths may have just moved.
     */
    public void bindLayout(CharterCarTimeWheelLayout layout) {
        yearWheel = layout.getYearWheelView();
        monthWheel = layout.getMonthWheelView();
        dayWheel = layout.getDayWheelView();
        hourWheel = layout.getHourWheelView();
        minuteWheel = layout.getMinuteWheelView();

        rebuildYearWheel();
        rebuildMonthWheel();
        rebuildDayWheel();
        rebuildHourWheel();
        rebuildMinuteWheel();

        // getItemText returns the bare number, so the unit is appended to match the shown label.
        // The parsed year then drives rebuilding of all four lower wheels.
        yearWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                yearAdapter.setCurrentIndex(wheel.getCurrentItem());
                String value = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "年", yearAdapter);
                selectedYear = Integer.parseInt(value);
                rebuildMonthWheel();
                rebuildDayWheel();
                rebuildHourWheel();
                rebuildMinuteWheel();
            }
        });
        yearWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) { }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String value = (String) yearAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "年", yearAdapter);
                // Once the year scroll settles, a zero-length scroll of the rebuilt month wheel is
                // posted to run later on the wheel's thread, after the current event has been
                // handled.
                monthWheel.post(new Runnable() {
                    @Override
                    public void run() { monthWheel.scroll(0, 0); }
                });
            }
        });

        monthWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                monthAdapter.setCurrentIndex(wheel.getCurrentItem());
                String value = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "月", monthAdapter);
                selectedMonth = Integer.parseInt(value);
                // The day count and the range trims below all depend on selectedYear and
                // selectedMonth, so these three wheels are rebuilt.
                rebuildDayWheel();
                rebuildHourWheel();
                rebuildMinuteWheel();
            }
        });
        monthWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) { }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String value = (String) monthAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "月", monthAdapter);
            }
        });

        dayWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                // Kept so that scroll completion knows whether the first day is selected.
                dayIndex = newValue;
                dayAdapter.setCurrentIndex(wheel.getCurrentItem());
                String value = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "日", dayAdapter);
                selectedDay = Integer.parseInt(value);
                rebuildHourWheel();
                rebuildMinuteWheel();
            }
        });
        dayWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) { }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String value = (String) dayAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "日", dayAdapter);
                // Index 0 is where startDay sits when the start month is shown, the one day whose
                // hour list can lose entries at the front, so only then is the hour wheel nudged.
                if (dayIndex == 0) {
                    hourWheel.post(new Runnable() {
                        @Override
                        public void run() { hourWheel.scroll(0, 0); }
                    });
                }
            }
        });

        hourWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                hourAdapter.setCurrentIndex(wheel.getCurrentItem());
                String value = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "时", hourAdapter);
                selectedHour = Integer.parseInt(value);
                // Only the minute list depends on the hour, through the start hour, the end hour
                // and maxHour.
                rebuildMinuteWheel();
            }
        });
        hourWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) { }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String value = (String) hourAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "时", hourAdapter);
            }
        });

        minuteWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wheel, int oldValue, int newValue) {
                minuteAdapter.setCurrentIndex(wheel.getCurrentItem());
                String value = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "分", minuteAdapter);
                // The minute wheel is the last in the cascade, so there is nothing below it to
                // rebuild.
                selectedMinute = Integer.parseInt(value);
            }
        });
        minuteWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wheel) { }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                String value = (String) minuteAdapter.getItemText(wheel.getCurrentItem());
                applySelectionStyle(value + "分", minuteAdapter);
            }
        });
    }

    /**
     * Refills the year list and gives the wheel a new adapter that starts at the selected year,
     * with five visible rows. If the year is not in the list, the index helper yields 0, so the
     * first entry shows.
     */
    private void rebuildYearWheel() {
        populateYears();
        yearAdapter = new CalendarTextAdapter(context, yearList, indexOfYear(selectedYear), selectedTextSize, normalTextSize);
        yearWheel.setVisibleItems(5);
        yearWheel.setViewAdapter(yearAdapter);
        yearAdapter.setUnitLabel("年");
        yearWheel.setCurrentItem(indexOfYear(selectedYear));
    }

    private void rebuildMonthWheel() {
        populateMonths();
        // Looked up after populateMonths, which may have reset selectedMonth, so the index matches
        // the adjusted value.
        int index = indexOfMonth(selectedMonth);
        monthAdapter = new CalendarTextAdapter(context, monthList, index, selectedTextSize, normalTextSize);
        monthWheel.setVisibleItems(5);
        monthWheel.setViewAdapter(monthAdapter);
        monthAdapter.setUnitLabel("月");
        monthWheel.setCurrentItem(index);
    }

    private void rebuildDayWheel() {
        // The month length sets the upper bound before the range trim; for example, year 2025 and
        // month 2 give 28 days.
        populateDays(daysInMonth(selectedYear, selectedMonth));
        int index = indexOfDay(selectedDay);
        dayAdapter = new CalendarTextAdapter(context, dayList, index, selectedTextSize, normalTextSize);
        dayWheel.setVisibleItems(5);
        dayWheel.setViewAdapter(dayAdapter);
        dayAdapter.setUnitLabel("日");
        dayWheel.setCurrentItem(index);
    }

    private void rebuildHourWheel() {
        populateHours();
        // populateHours may already have moved selectedHour to the first kept hour, so this index
        // reflects that.
        int index = indexOfHour(selectedHour);
        hourAdapter = new CalendarTextAdapter(context, hourList, index, selectedTextSize, normalTextSize);
        hourWheel.setVisibleItems(5);
        hourWheel.setViewAdapter(hourAdapter);
        hourAdapter.setUnitLabel("时");
        hourWheel.setCurrentItem(index);
    }

    private void rebuildMinuteWheel() {
        populateMinutes();
        // Computed after populateMinutes has settled selectedMinute to an entry of the list when
        // the list is not empty.
        int index = indexOfMinute(selectedMinute);
        minuteAdapter = new CalendarTextAdapter(context, minuteList, index, selectedTextSize, normalTextSize);
        minuteWheel.setVisibleItems(5);
        minuteWheel.setViewAdapter(minuteAdapter);
        minuteAdapter.setUnitLabel("分");
        minuteWheel.setCurrentItem(index);
    }

    /**
     * Gives one entry when the range lies within one year, and otherwise two: startYear and
     * endYear. For example, 2024 to 2026 gives [2024, 2026].
     */
    private void populateYears() {
        yearList.clear();
        if (startYear == endYear) {
            yearList.add(startYear);
        } else {
            yearList.add(startYear);
            yearList.add(endYear);
        }
    }

    /**
     * Starts from 1 to 12. In the start year, months before startMonth are removed; in the end
     * year, months after endMonth are removed; both apply when the two years are equal. For
     * example, startMonth 3 in the start year leaves 3 to 12.
     */
    private void populateMonths() {
        monthList.clear();
        for (int month = 1; month <= 12; month++) {
            monthList.add(month);
        }
        Iterator<Integer> iterator = monthList.iterator();
        if (selectedYear == startYear) {
            while (iterator.hasNext()) {
                if (iterator.next() < startMonth) iterator.remove();
            }
        }
        iterator = monthList.iterator();
        if (selectedYear == endYear) {
            while (iterator.hasNext()) {
                if (iterator.next() > endMonth) iterator.remove();
            }
        }
        // An empty list leaves selectedMonth as it was.
        if (!monthList.isEmpty() && !monthList.contains(selectedMonth)) {
            selectedMonth = monthList.get(0);
        }
    }

    /**
     * Builds 1 to maxDay, then trims the front only in the start month and the back only in the
     * end month. For example, startDay 20 in a 30-day start month leaves 20 to 30.
     */
    private void populateDays(int maxDay) {
        dayList.clear();
        for (int day = 1; day <= maxDay; day++) {
            dayList.add(day);
        }
        Iterator<Integer> iterator = dayList.iterator();
        if (selectedYear == startYear && selectedMonth == startMonth) {
            while (iterator.hasNext()) {
                if (iterator.next() < startDay) iterator.remove();
            }
        }
        iterator = dayList.iterator();
        if (selectedYear == endYear && selectedMonth == endMonth) {
            while (iterator.hasNext()) {
                if (iterator.next() > endDay) iterator.remove();
            }
        }
        // An empty list leaves selectedDay unchanged.
        if (!dayList.isEmpty() && !dayList.contains(selectedDay)) {
            selectedDay = dayList.get(0);
        }
    }

    /**
     * Inclusive range, e.g. 9..18 gives 10 hours. On the start day, hours below startHour are
     * dropped, and startHour too when startMinute is past the half hour, since no minute of it is
     * left; if the first kept hour is above maxHour, nothing remains.
     */
    private void populateHours() {
        hourList.clear();
        for (int hour = minHour; hour <= maxHour; hour++) {
            hourList.add(hour);
        }
        Iterator<Integer> iterator = hourList.iterator();
        if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay) {
            while (iterator.hasNext()) {
                if (iterator.next() < (startMinute > 30 ? startHour + 1 : startHour)) iterator.remove();
            }
        }
        iterator = hourList.iterator();
        // On the end day, hours after endHour are dropped. endHour itself stays even when
        // endMinute is 0, and populateMinutes then removes its half hour.
        if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay) {
            while (iterator.hasNext()) {
                if (iterator.next() > endHour) iterator.remove();
            }
        }
        // An empty list leaves selectedHour unchanged.
        if (!hourList.isEmpty() && !hourList.contains(selectedHour)) {
            selectedHour = hourList.get(0);
        }
    }

    /**
     * Offers only 0 and 30. In the start hour, values below startMinute are removed, so
     * startMinute 10 leaves [30]. In the end hour, values above endMinute are removed, so
     * endMinute 15 leaves [0].
     */
    private void populateMinutes() {
        minuteList.clear();
        minuteList.add(0);
        minuteList.add(30);
        Iterator<Integer> iterator = minuteList.iterator();
        if (selectedYear == startYear && selectedMonth == startMonth && selectedDay == startDay && selectedHour == startHour) {
            while (iterator.hasNext()) {
                if (iterator.next() < startMinute) iterator.remove();
            }
        }
        iterator = minuteList.iterator();
        if (selectedYear == endYear && selectedMonth == endMonth && selectedDay == endDay && selectedHour == endHour) {
            while (iterator.hasNext()) {
                if (iterator.next() > endMinute) iterator.remove();
            }
        }
        // the last selectable hour only offers the full hour
        if (selectedHour == maxHour) {
            minuteList.remove(Integer.valueOf(30));
        }
        // If every minute was removed, the previous selectedMinute is kept.
        if (!minuteList.isEmpty() && !minuteList.contains(selectedMinute)) {
            selectedMinute = minuteList.get(0);
        }
    }

    /**
     * Matches against the full label including the unit, so callers must append the same unit the
     * adapter shows; otherwise every item is dimmed.
     */
    private void applySelectionStyle(CharSequence text, CalendarTextAdapter adapter) {
        // Walks the item views the adapter keeps and casts each one to TextView. The matching
        // label gets the selected size, full opacity and fake bold; the others get the normal size
        // at 0.3 alpha, the same values configureTextView uses.
        ArrayList<View> items = adapter.getItemViews();
        int count = items.size();
        for (int i = 0; i < count; i++) {
            TextView textView = (TextView) items.get(i);
            if (TextUtils.equals(text, textView.getText())) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, selectedTextSize);
                textView.setAlpha(1.0f);
                textView.getPaint().setFakeBoldText(true);
            } else {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, normalTextSize);
                textView.setAlpha(0.3f);
                textView.getPaint().setFakeBoldText(false);
            }
        }
    }

    /**
     * indexOf returns -1 for a missing value, and the clamp turns that into 0, so the wheel lands
     * on the first entry. The four helpers below work the same way on their own lists.
     */
    private int indexOfYear(int value) {
        return Math.max(yearList.indexOf(value), 0);
    }

    private int indexOfMonth(int value) {
        return Math.max(monthList.indexOf(value), 0);
    }

    private int indexOfDay(int value) {
        return Math.max(dayList.indexOf(value), 0);
    }

    private int indexOfHour(int value) {
        return Math.max(hourList.indexOf(value), 0);
    }

    private int indexOfMinute(int value) {
        return Math.max(minuteList.indexOf(value), 0);
    }

    /**
     * February has 29 days when the year is divisible by 4 but not by 100, so 2028 gives 29 and
     * 2100 gives 28. A month outside 1 to 12 gives 0, which leaves populateDays with an empty
     * list.
     */
    private int daysInMonth(int year, int month) {
        boolean leap = year % 4 == 0 && year % 100 != 0;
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
                return leap ? 29 : 28;
            default:
                return 0;
        }
    }

    /**
     * Rebuilds dateTimeText first, so the parse reads the current selection, in the same zone the
     * range was split in.
     */
    public long getSelectedTimeMillis() {
        formatSelectedTime();
        return DateUtils.parseToMillis(dateTimeText, "yyyy-MM-dd HH:mm", timeZone);
    }

    /**
     * Year, month and day are not padded, the hour is padded below 10, and the minute is padded
     * below 30. For example, 2025, 3, 7, 9 and 0 give "2025-3-7 09:00".
     */
    public String formatSelectedTime() {
        dateTimeText = selectedYear + "-" + selectedMonth + "-" + selectedDay + " " +
                (selectedHour < 10 ? ("0" + selectedHour) : selectedHour) + ":" +
                (selectedMinute < 30 ? ("0" + selectedMinute) : selectedMinute);
        return dateTimeText;
    }

    /**
     * Shows the Integer entries of a shared list with a unit suffix, while getItemText returns
     * only the number so the listeners can parse it.
     */
    public static class CalendarTextAdapter extends AbstractWheelTextAdapter {
        private ArrayList<Integer> items;
        private String unitLabel = "";

        public CalendarTextAdapter(Context context, ArrayList<Integer> items, int currentIndex, int selectedTextSize, int normalTextSize) {
            // Inflates item_pick_wheelview and writes into its tempValue view; the index and the
            // two text sizes go to the superclass.
            super(context, R.layout.item_pick_wheelview, 0, currentIndex, selectedTextSize, normalTextSize);
            this.items = items;
            setItemTextResource(R.id.tempValue);
        }

        @Override
        public void configureTextView(TextView textView, int index) {
            super.configureTextView(textView, index);
            // Styles by the adapter's current index with the same opacity and bold rules as
            // applySelectionStyle, so newly created rows match the restyled ones.
            textView.setAlpha(index == getCurrentIndex() ? 1.0f : 0.3f);
            textView.getPaint().setFakeBoldText(index == getCurrentIndex());
            // For example, entry 5 with unit "月" shows "5月". Until setUnitLabel is called, the
            // label is an empty string.
            textView.setText(String.format("%d%s", items.get(index), unitLabel));
        }

        @Override
        public CharSequence getItemText(int index) {
            // Returns null for an index outside the list; otherwise it returns the number as plain
            // text without the unit.
            return index >= 0 && index < getItemCount() ? ("" + String.valueOf(items.get(index))) : null;
        }

        @Override
        public int getItemCount() {
            // A null list counts as zero items.
            return items == null ? 0 : items.size();
        }

        public void setUnitLabel(String unitLabel) {
            this.unitLabel = unitLabel;
        }
    }
}
