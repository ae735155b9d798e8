/*
 * Drives the pickup and drop-off hour and minute wheels of a rent-car calendar, and writes the
 * summary text under them. setRange stores both times, rounded by DateUtils.ceilToStorageInterval,
 * and derives four same-day flags. The fill methods then build each wheel's items from those flags
 * and the hour bounds in PickDropCalendarBean. initWheels must run before bindListeners and any
 * fill, since those dereference the helpers; setRange should run first so the flags are current.
 * On each wheel change, onWheelChanged rebuilds the time, refills the wheels that depend on it and
 * redraws the text through updateTextViews.
 */
package com.zentaFen.feature.homenative;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.zentaFen.R;
import com.zentaFen.feature.rentcar.RentCarTimeWheelLayout;
import com.zentaFen.util.DateUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SpanUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;

public abstract class CalendarRentCarHandler {
    public final static int DEFAULT_MINUTE_STEP = 15;

    public final static int DEFAULT_TEXT_SIZE = 15;

    public final static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";

    public final int defaultMinuteStep = 15;

    public final int defaultTextSize = 15;

    public final Context context;

    public final PickDropCalendarBean calendarBean;

    /**
     * Parses the strings that onWheelChanged joins from the stored date, hour and minute parts.
     * The date part comes from setDateTime unpadded (a month of 3 stays "3"), which the numeric
     * fields of this pattern still accept.
     */
    public final DateFormat dateFormat;

    public CalendarHelper pickupHourHelper;
    public CalendarHelper pickupMinuteHelper;

    public CalendarHelper dropOffHourHelper;
    public CalendarHelper dropOffMinuteHelper;

    public TextView suggestView;
    public TextView pickupDateLabel;
    public TextView pickupText;
    public TextView dropOffText;

    /**
     * Returned by isScrolling and reset to false at the end of each handled onWheelChanged call.
     */
    public boolean scrolling;

    public boolean dropOffEnabled;

    /**
     * Holds 1 until setRange or onWheelChanged stores a real time; updateTextViews formats
     * whatever value is here.
     */
    public long pickupMillis = 1;
    /**
     * Set only by setRange; pickupBounded limits the first pickup hour and minute, and pickupAtMax
     * limits the last.
     */
    public boolean pickupAtMax;
    public boolean pickupBounded;

    public long dropOffMillis = 1;
    /**
     * Set only by setRange; while dropOffBounded holds, the drop-off wheels start no earlier than
     * pickup plus getMinBufferHours().
     */
    public boolean dropOffAtMax;
    public boolean dropOffBounded;

    /**
     * Each time is kept as text: the date as "y-M-d" without padding, hour and minute as two
     * digits. The text serves both as the wheel selection and as the input to dateFormat.
     */
    public String pickupDate;
    public String pickupHour;
    public String pickupMinute;
    public String dropOffDate;
    public String dropOffHour;
    public String dropOffMinute;

    public OnWheelScrollListener scrollListener;

    public CalendarRentCarHandler(Context context, PickDropCalendarBean calendarBean) {
        this.context = context;
        this.calendarBean = calendarBean;
        dateFormat = new SimpleDateFormat(DATE_TIME_PATTERN, Locale.CHINA);
    }

    /**
     * A -1 index is read as 0, so fills and edge checks treat an unmatched selection as the first
     * item.
     */
    public static int getHelperIndex(CalendarHelper helper) {
        final int index = helper.getSelectedIndex();
        return index == -1 ? 0 : index;
    }

    /**
     * Takes the digits before the first colon, so "09:30" gives 9. It returns -1 for empty text,
     * for a missing or leading colon, or when the prefix does not parse, and callers then skip the
     * bound.
     */
    public static int parseHour(String timeText) {
        int ret = -1;
        if (!TextUtils.isEmpty(timeText)) {
            int start = timeText.indexOf(":");
            if (start > 0) {
                ret = NumberUtils.parseIntOrDefault(timeText.substring(0, start), -1);
            }
        }
        return ret;
    }

    public static int parseMinute(String timeText) {
        int ret = -1;
        if (!TextUtils.isEmpty(timeText)) {
            int start = timeText.indexOf(":");
            // The pre-increment turns the colon index into the first minute index. A missing colon
            // gives 0, and a trailing colon gives the length; both fail this check and return -1.
            if (++start > 0 && start < timeText.length()) {
                ret = NumberUtils.parseIntOrDefault(timeText.substring(start), -1);
                // With a step of 15, "08:47" gives 47 - 47 % 15 = 45.
                if (ret > -1) {
                    // round down to the configured minute step
                    ret -= ret % ZZCLocalStorage.getInstance().maxCount;
                }
            }
        }
        return ret;
    }

    /**
     * Stores the rounded time, not the raw input, so the millis field and the wheel texts describe
     * the same instant.
     */
    public void setDateTime(long milliseconds, boolean pickup) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(DateUtils.ceilToStorageInterval(milliseconds));
        // Calendar.MONTH is zero-based, hence the +1.
        final String date = String.format(Locale.ENGLISH, "%d-%d-%d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DATE));
        final String hour = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.HOUR_OF_DAY));
        final String minute = String.format(Locale.ENGLISH, "%02d", c.get(Calendar.MINUTE));
        long millis = c.getTimeInMillis();
        if (pickup) {
            pickupDate = date;
            pickupHour = hour;
            pickupMinute = minute;
            pickupMillis = millis;
        } else {
            dropOffDate = date;
            dropOffHour = hour;
            dropOffMinute = minute;
            dropOffMillis = millis;
        }
    }

    /**
     * Writes the stored texts into the helpers as their selections before refreshWheels rebuilds
     * the items, so the index lookups during the refill see these values.
     */
    public final void syncHelperValues() {
        pickupHourHelper.selectedItem = pickupHour;
        pickupMinuteHelper.selectedItem = pickupMinute;
        dropOffHourHelper.selectedItem = dropOffHour;
        dropOffMinuteHelper.selectedItem = dropOffMinute;
        refreshWheels();
    }

    public CharSequence getExtraLabel() {
        return null;
    }

    public CharSequence getDropOffHint() {
        return context.getString(R.string.calendar_car_time_3);
    }

    /**
     * Hours added to the pickup time to get the earliest drop-off hour on the same day; 0 allows
     * drop-off in the pickup hour.
     */
    public int getMinBufferHours() {
        return 0;
    }

    /**
     * Latest day on which pickupAtMax applies; by default it is the calendar's end display time.
     */
    public long getMaxPickupMillis() {
        return calendarBean.getEndDisplayTime();
    }

    public CharSequence getTitleText() {
        // A null title leaves the drop-off line invisible in updateTextViews.
        return calendarBean == null ? null : calendarBean.getLabel();
    }

    /**
     * Order matters: each minute fill reads the index and item count of the hour wheel filled just
     * before it.
     */
    public final void refreshWheels() {
        fillStartHours();
        fillStartMinutes();
        fillEndHours();
        fillEndMinutes();
    }

    /**
     * Needs initWheels first. The flag given to each listener tells onWheelChanged which time the
     * wheel edits.
     */
    public void bindListeners() {
        pickupHourHelper.setListener(new CalendarListener(this, pickupHourHelper, true));
        pickupMinuteHelper.setListener(new CalendarListener(this, pickupMinuteHelper, true));
        dropOffHourHelper.setListener(new CalendarListener(this, dropOffHourHelper, false));
        dropOffMinuteHelper.setListener(new CalendarListener(this, dropOffMinuteHelper, false));

        syncHelperValues();

        updateTextViews();
    }

    public void notifyScroll(boolean scrolling) {
        if (scrollListener != null) {
            scrollListener.onScrollChanged(scrolling);
        }
    }

    public boolean isScrolling() {
        return scrolling;
    }

    /**
     * Finds the pickup date label and the suggest view among the siblings of the given views; when
     * a parent is not a ViewGroup, that field is left as it was. The suggest view gets an image
     * followed by a short label.
     */
    public void bindViews(TextView pickupText, TextView dropOffText) {
        ViewParent pickupParent = pickupText.getParent();
        if (pickupParent instanceof ViewGroup) {
            pickupDateLabel = ((ViewGroup) pickupParent).findViewById(R.id.leftPickupDateTv);
        }
        this.pickupText = pickupText;
        ViewParent dropOffParent = dropOffText.getParent();
        if (dropOffParent instanceof ViewGroup) {
            suggestView = ((ViewGroup) dropOffParent).findViewById(R.id.suggestIv);
            suggestView.setText(new SpanUtils().appendImage(R.drawable.ic_calendar_suggest2, 0).append("租").create());
        }
        this.dropOffText = dropOffText;
    }

    /**
     * Every later fill depends on these flags, each a same-day check: pickupBounded against
     * getStartDisplayTime(), pickupAtMax against getMaxPickupMillis(), dropOffBounded against the
     * pickup, and dropOffAtMax against getEndDisplayTime().
     */
    public void setRange(long pickUpTimeMillis, long dropOffTimeMillis, boolean dropOffEnabled) {
        this.dropOffEnabled = dropOffEnabled;
        // The rounded times must be stored before the flags below, which compare pickupMillis and
        // dropOffMillis.
        setDateTime(pickUpTimeMillis, true);
        setDateTime(dropOffTimeMillis, false);

        pickupBounded = com.calneno.common.util.DateUtils.isSameDay(calendarBean.getStartDisplayTime(), pickupMillis);
        pickupAtMax = com.calneno.common.util.DateUtils.isSameDay(getMaxPickupMillis(), pickupMillis);

        dropOffBounded = com.calneno.common.util.DateUtils.isSameDay(pickupMillis, dropOffMillis);
        dropOffAtMax = com.calneno.common.util.DateUtils.isSameDay(calendarBean.getEndDisplayTime(), dropOffMillis);
    }

    /**
     * Wraps the hour and minute wheels of each layout in their own helper; the fields stay null
     * until this runs.
     */
    public void initWheels(RentCarTimeWheelLayout pickupLayout, RentCarTimeWheelLayout dropOffLayout) {
        pickupHourHelper = new CalendarHelper(context, this, pickupLayout.getHourWheelView());
        pickupMinuteHelper = new CalendarHelper(context, this, pickupLayout.getMinuteWheelView());
        dropOffHourHelper = new CalendarHelper(context, this, dropOffLayout.getHourWheelView());
        dropOffMinuteHelper = new CalendarHelper(context, this, dropOffLayout.getMinuteWheelView());
    }

    public void setWheelScrollListener(OnWheelScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    /**
     * Returns false and changes nothing while the helper's listener reports scrolling; otherwise
     * it stores the new value, refreshes the text and returns true.
     */
    public boolean onWheelChanged(CalendarHelper helper, boolean pickup) {
        if (helper.listener.isScrolling)//在滚动中点击的话，直接不处理
            return false;
        try {
            if (pickup) {
                //判断取车wheel是否需要初始化
                if (helper == pickupHourHelper) {
                    pickupHour = helper.selectedItem;
                    // Refills minutes when the hour moves to the first or last item, where minute
                    // bounds can apply. It also refills when the minute list is not full (60 /
                    // step items, 4 for a step of 15), which means an earlier bound trimmed it.
                    if (getHelperIndex(helper) == 0 ||
                            getHelperIndex(helper) == helper.items.size() - 1 ||
                            pickupMinuteHelper.items.size() != (60 / ZZCLocalStorage.getInstance().maxCount)) {
                        fillStartMinutes();
                    }
                } else if (helper == pickupMinuteHelper) {
                    pickupMinute = helper.selectedItem;
                }

                String time = String.format(Locale.ENGLISH, "%s:%s", pickupHour, pickupMinute);
                String dateTime = String.format(Locale.ENGLISH, "%s %s", pickupDate, time);

                // Any failure here, such as a parse error, is caught below; the millis keep their
                // old value, but the text is still redrawn.
                pickupMillis = dateFormat.parse(dateTime).getTime();

                // Drop-off bounds depend on the pickup time only when both fall on the same day.
                if (dropOffBounded) {
                    if (helper == pickupHourHelper) {
                        // 因为取车时间变动，重新刷新还车时间的小时wheel
                        boolean updated = fillEndHours();
                        // fillEndHours returns true when the drop-off hour selection moved to
                        // another index; the minute refill here runs only when the index stayed
                        // the same.
                        if (!updated) fillEndMinutes();
                    } else if (helper == pickupMinuteHelper) {
                        int dropOffHour = NumberUtils.parseInt(this.dropOffHour);
                        int buffer = NumberUtils.parseInt(pickupHour) + getMinBufferHours();
                        // Only a drop-off hour equal to pickup hour plus buffer is limited by the
                        // pickup minute. With pickup hour 10 and buffer 2, a drop-off hour of 12
                        // triggers the refill.
                        if (dropOffHour == buffer) fillEndMinutes();
                    }
                }
            } else {
                // A drop-off change never touches the pickup wheels.
                if (helper == dropOffHourHelper) {
                    dropOffHour = helper.selectedItem;
                    if (getHelperIndex(helper) == 0 ||
                            getHelperIndex(helper) == helper.items.size() - 1 ||
                            dropOffMinuteHelper.items.size() != (60 / ZZCLocalStorage.getInstance().maxCount)) {
                        fillEndMinutes();
                    }
                } else if (helper == dropOffMinuteHelper) {
                    dropOffMinute = helper.selectedItem;
                }
                String time = String.format(Locale.ENGLISH, "%s:%s", dropOffHour, dropOffMinute);
                String dateTime = String.format(Locale.ENGLISH, "%s %s", dropOffDate, time);

                dropOffMillis = dateFormat.parse(dateTime).getTime();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        updateTextViews();
        scrolling = false;
        return true;
    }


    /**
     * Returns at once until bindViews has set dropOffText.
     */
    public void updateTextViews() {
        if (dropOffText == null) return;
        CharSequence titleText = getTitleText();
        dropOffText.setText(titleText);
        // GONE when drop-off is off. When it is on, an empty title gives INVISIBLE, which keeps
        // the layout space, and any other title gives VISIBLE.
        dropOffText.setVisibility(dropOffEnabled ? TextUtils.isEmpty(titleText) ? View.INVISIBLE : View.VISIBLE : View.GONE);
        if (suggestView != null) suggestView.setVisibility(dropOffText.getVisibility());
        CharSequence dropOffHint = getDropOffHint();
        Calendar pickupCalendar = Calendar.getInstance();
        pickupCalendar.setTimeInMillis(pickupMillis);
        Calendar dropOffCalendar = Calendar.getInstance();
        dropOffCalendar.setTimeInMillis(dropOffMillis);

        // the year is shown only when pickup and drop-off fall in different years
        String morePickDateFormat = pickupCalendar.get(Calendar.YEAR) == dropOffCalendar.get(Calendar.YEAR) ?
                "MM月dd日 HH:mm" :
                "yyyy年MM月dd日 HH:mm";
        StringBuilder builder = new StringBuilder(context.getString(R.string.calendar_car_time_1));
        // text is the same object as builder, so later appends show up in it unless the
        // disabled-drop-off branch replaces it with a new span.
        CharSequence text = builder;
        if (!TextUtils.isEmpty(dropOffHint)) builder.append('(').append(dropOffHint).append(')');
        builder.append(": ")
                .append(com.calneno.common.util.DateUtils.format(pickupMillis, morePickDateFormat));

        // Counts days from now to pickup in UTC. Above 10 days the note goes into pickupDateLabel
        // when that view exists, and is appended inline otherwise.
        int days = com.calneno.common.util.DateUtils.daysBetween(com.calneno.common.util.DateUtils.getNowMillis(), pickupMillis, TimeZone.getTimeZone("UTC"));
        if (days > 10) {
            final String buffer = context.getString(R.string.calendar_car_time_4) + context.getString(R.string.calendar_car_time_6, String.valueOf(days));
            if (pickupDateLabel != null) {
                pickupDateLabel.setText(buffer);
                pickupDateLabel.setVisibility(View.VISIBLE);
            } else {
                builder.append(' ').append('(').append(context.getString(R.string.calendar_car_time_4)).append(context.getString(R.string.calendar_car_time_6, String.valueOf(days))).append(')');
            }
        } else {
            // Hides a note left from an earlier call once pickup is 10 days away or fewer.
            if (pickupDateLabel != null) pickupDateLabel.setVisibility(View.GONE);
        }
        builder.append('\n');

        builder.append(context.getString(R.string.calendar_car_time_2));
        if (!TextUtils.isEmpty(dropOffHint)) builder.append('(').append(dropOffHint).append(')');
        builder.append(": ");
        if (dropOffEnabled) {
            builder.append(com.calneno.common.util.DateUtils.format(dropOffMillis, morePickDateFormat));
            CharSequence extra = getExtraLabel();
            if (!TextUtils.isEmpty(extra))
                builder.append(' ').append('(').append(context.getString(R.string.calendar_car_time_5)).append(extra).append(')');
        } else {
            // With drop-off disabled, the date and extra label are omitted; the built text is
            // wrapped in a span and followed by the drop-off placeholder string in gray.
            text = new SpanUtils().append(text).append(context.getString(R.string.calendar_car_dropOff_data))
                            .setForegroundColor(ContextCompat.getColor(context, R.color.zzc_gray_9ea1b0)).create();
        }

        pickupText.setText("");
        // Auto-size between 6 and 11 dp in steps of 1.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(pickupText, 6, 11, 1, TypedValue.COMPLEX_UNIT_DIP);
        pickupText.setText(text);
    }

    /**
     * Lists drop-off hours from start to end, both inclusive. The lastIndex captured before
     * clearing lets the return value report whether the selected index changed.
     */
    public final boolean fillEndHours() {
        int lastIndex = getHelperIndex(dropOffHourHelper);

        dropOffHourHelper.items.clear();
        int startIndex = 0;
        int endIndex = 23;

        if (dropOffBounded) {
            Calendar startHourCalendar = Calendar.getInstance();
            startHourCalendar.setTimeInMillis(pickupMillis);
            startHourCalendar.add(Calendar.HOUR_OF_DAY, getMinBufferHours());
            if (!com.calneno.common.util.DateUtils.isSameDay(pickupMillis, startHourCalendar.getTimeInMillis())) {
                // When the buffer pushes past midnight, only hour 23 is offered; pickup 22:30 with
                // a buffer of 3 lands on the next day.
                startIndex = 23;
            } else {
                startIndex = startHourCalendar.get(Calendar.HOUR_OF_DAY);
            }
        }

        if (dropOffAtMax) {
            Calendar endHourCalendar = Calendar.getInstance();
            endHourCalendar.setTimeInMillis(calendarBean.getEndDisplayTime());
            endIndex = endHourCalendar.get(Calendar.HOUR_OF_DAY);
        }

        // A parse result of -1 from the drop-off hour bounds leaves the bound unchanged. The loop end is
        // inclusive, and if start exceeds end the list is empty.
        startIndex = Math.max(startIndex, parseHour(calendarBean.getDropMinHour()));

        int maxHour = parseHour(calendarBean.getDropMaxHour());
        if (maxHour > -1) endIndex = Math.min(endIndex, maxHour);

        for (int i = startIndex; i < endIndex + 1; i++) {
            dropOffHourHelper.items.add(String.format(Locale.ENGLISH, "%02d", i));
        }

        // Read after the refill, so the comparison below sees the index the new list gives the
        // stored selection.
        int selectedPosition = getHelperIndex(dropOffHourHelper);

        dropOffHourHelper.setupWheel(selectedPosition);

        return selectedPosition != lastIndex;
    }

    /**
     * Lists drop-off minutes from start, in steps from ZZCLocalStorage's maxCount, up to an
     * exclusive end. The list depends on the drop-off hour index, so fillEndHours must have run
     * first.
     */
    public final void fillEndMinutes() {
        dropOffMinuteHelper.items.clear();
        int startIndex = 0;
        int endIndex = 60;
        int step = ZZCLocalStorage.getInstance().maxCount;
        int selectedPosition = getHelperIndex(dropOffHourHelper);

        if (dropOffBounded) {
            // Only the first hour item can equal pickup hour plus buffer, so the pickup minute
            // limits only that item.
            if (selectedPosition == 0) {
                Calendar startMinuteCalendar = Calendar.getInstance();
                startMinuteCalendar.setTimeInMillis(pickupMillis);
                startMinuteCalendar.add(Calendar.HOUR_OF_DAY, getMinBufferHours());
                if (!com.calneno.common.util.DateUtils.isSameDay(pickupMillis, startMinuteCalendar.getTimeInMillis())) {
                    // When the buffer crosses midnight, only the last slot is kept: 60 - 15 = 45
                    // for a step of 15.
                    startIndex = endIndex - step;
                } else {
                    startIndex = startMinuteCalendar.get(Calendar.MINUTE);
                }
            }
        }

        if (dropOffAtMax && selectedPosition == dropOffHourHelper.items.size() - 1) {
            Calendar endMinuteCalendar = Calendar.getInstance();
            endMinuteCalendar.setTimeInMillis(calendarBean.getEndDisplayTime());
            // The added step makes the end minute itself selectable: an end of 30 with step 15
            // gives 45, listing 00, 15 and 30.
            endIndex = endMinuteCalendar.get(Calendar.MINUTE) + step;
        }

        // A -1 from parseMinute leaves the start unchanged.
        if (selectedPosition == 0) startIndex = Math.max(startIndex, parseMinute(calendarBean.getDropMinHour()));

        if (selectedPosition == dropOffHourHelper.items.size() - 1) {
            int maxMinute = parseMinute(calendarBean.getDropMaxHour());
            // Adding the step keeps the max minute inclusive, as with the end display time above.
            if (maxMinute > -1) endIndex = Math.min(endIndex, maxMinute + step);
        }

        for (int i = startIndex; i < endIndex; i += step) {
            dropOffMinuteHelper.items.add(String.format(Locale.ENGLISH, "%02d", i));
        }

        dropOffMinuteHelper.setupWheel(getHelperIndex(dropOffMinuteHelper));
    }

    public final void fillStartHours() {
        pickupHourHelper.items.clear();
        int startIndex = 0;
        int endIndex = 23;

        // else-if: when both flags hold, only the start bound from getStartDisplayTime() is
        // applied.
        if (pickupBounded) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(calendarBean.getStartDisplayTime());
            startIndex = calendar.get(Calendar.HOUR_OF_DAY);
        } else if (pickupAtMax) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(getMaxPickupMillis());

            int hour = calendar.get(Calendar.HOUR_OF_DAY);
            endIndex = hour;

        }

        // A -1 from an empty or unparsable bound leaves the start unchanged.
        startIndex = Math.max(startIndex, parseHour(calendarBean.getPickUpMinHour()));

        int maxHour = parseHour(calendarBean.getPickUpMaxHour());
        if (maxHour > -1) endIndex = Math.min(endIndex, maxHour);

        // The end is inclusive, and a start past the end leaves the wheel empty.
        for (int i = startIndex; i < endIndex + 1; i++) {
            pickupHourHelper.items.add(String.format(Locale.ENGLISH, "%02d", i));
        }

        pickupHourHelper.setupWheel(getHelperIndex(pickupHourHelper));
    }

    public final void fillStartMinutes() {
        pickupMinuteHelper.items.clear();
        int startIndex = 0;
        int endIndex = 60;
        int step = ZZCLocalStorage.getInstance().maxCount;

        int selectedPosition = getHelperIndex(pickupHourHelper);
        // The start minute from getStartDisplayTime() applies only in the first hour. The end
        // minute from getMaxPickupMillis() applies only in the last hour, plus one step because
        // the loop end is exclusive.
        if (pickupBounded) {
            if (selectedPosition == 0) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(calendarBean.getStartDisplayTime());
                startIndex = calendar.get(Calendar.MINUTE);
            }
        } else {
            if (pickupAtMax && selectedPosition == pickupHourHelper.items.size() - 1) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(getMaxPickupMillis());
                int min = calendar.get(Calendar.MINUTE);
                endIndex = min + step;
            }
        }

        // The minute bounds in the bean apply only at the edge hours: the min at the first item,
        // the max at the last.
        if (selectedPosition == 0) startIndex = Math.max(startIndex, parseMinute(calendarBean.getPickUpMinHour()));

        if (selectedPosition == pickupHourHelper.items.size() - 1) {
            int maxMinute = parseMinute(calendarBean.getPickUpMaxHour());
            if (maxMinute > -1) endIndex = Math.min(endIndex, maxMinute + step);
        }

        for (int i = startIndex; i < endIndex; i += step) {
            pickupMinuteHelper.items.add(String.format(Locale.ENGLISH, "%02d", i));
        }

        pickupMinuteHelper.setupWheel(getHelperIndex(pickupMinuteHelper));
    }

    /**
     * All items get DEFAULT_TEXT_SIZE; only the alpha differs, 1 for an item whose text equals
     * targetValue and 0.3 for the others. Every item view must be a TextView.
     */
    public void highlightSelected(CharSequence targetValue, CalendarTextAdapter adapter) {
        final ArrayList<View> views = adapter.getItemViews();
        for (int i = 0, l = views.size(); i < l; i++) {
            TextView itemTv = (TextView) views.get(i);
            if (TextUtils.equals(targetValue, itemTv.getText())) {
                itemTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);
                itemTv.setAlpha(1f);
            } else {
                itemTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_TEXT_SIZE);
                itemTv.setAlpha(0.3f);
            }
        }
    }

    /**
     * Receives the flag passed to notifyScroll.
     */
    public interface OnWheelScrollListener {
        void onScrollChanged(boolean scrolling);
    }
}
