/*
 * Hosts a full-screen pick-up and drop-off calendar. onCreate reads a PickDropCalendarBean from
 * the intent, inflates the layout and calls init, which sets up the month list, the time wheels
 * and a first selection covering the bean's start and end times. Every later change, from a day
 * range picked in DayPickerView or a wheel time, goes through updateSelection: it merges the
 * chosen days with the handler's hour and minute strings, writes startMillis and endMillis, and
 * pushes that range back to the CalendarRentCarHandler. Confirmation checks the range against the
 * bean's limits and the subclass's isSelectionValid before finishing.
 */
package com.zentaFen.feature.homenative;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.Group;
import androidx.core.content.ContextCompat;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.DayPickerView;
import com.andexert.calendarlistview.library.SectionItemDecoration;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.sensorsdata.analytics.android.sdk.SubScreenAutoTracker;
import com.zentaFen.R;
import com.zentaFen.common.base.BaseAppActivity;
import com.zentaFen.feature.homenative.foreign.calendar.ForeignRentCarCalendarActivity;
import com.zentaFen.feature.react.ICRReactActivity;
import com.zentaFen.feature.rentcar.IntCarListTracker;
import com.zentaFen.feature.rentcar.RentCarSimpleMonthAdapter;
import com.zentaFen.feature.rentcar.RentCarTimeWheelLayout;
import com.zentaFen.feature.swtich.AppSwitch;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.SystemBarInsetsUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.ToastUtils;
import com.calneno.common.util.Utils;
import com.calneno.common.util.statusbar.StatusBarUtils;

import java.util.Calendar;
import java.util.Date;
import java.util.LinkedList;
import java.util.TimeZone;

/**
 * Subclasses supply the rent-car handler and the final validity check. The other controller
 * callbacks the day picker needs are answered here from pickDropBean.
 */
public abstract class BaseCalendarActivity extends BaseAppActivity implements DatePickerController, SubScreenAutoTracker {
    /**
     * Boolean extra key. markTrackingSource sets it, and hasTrackingSource reads it, giving false
     * when the extra or the intent is missing.
     */
    public static final String EXTRA_TRACKING_SOURCE = "extra_int_car_list_tracking_source";
    /**
     * Start of the current range in epoch millis. init seeds it from the bean's getStartTime, and
     * updateSelection then overwrites it with the chosen pick-up day and wheel time.
     */
    public long startMillis;
    /**
     * End of the current range in epoch millis. updateSelection leaves it unchanged when a
     * selection has only a first day.
     */
    public long endMillis;
    public Calendar minCalendar;
    public Calendar maxCalendar;
    public Calendar pickCalendar;
    public Calendar dropOffCalendar;
    public DayPickerView pickerView;
    public PickDropCalendarBean pickDropBean;
    /**
     * Thirteen keys of the form year, dash, month without zero padding, built by buildMonthList.
     * scrollToDate looks dates up in it in the same format to find a list position.
     */
    public LinkedList<String> monthList;
    public static final String DATE_TIME_FORMAT = "M月d日 HH:mm";
    public TextView dateTextView, suggestView;
    public RentCarTimeWheelLayout pickupWheel, dropOffWheel;
    public Group timeGroup;
    public View confirmView;
    /**
     * This class never creates it; onDestroy cancels it only if it has been set.
     */
    public ValueAnimator animator;
    /**
     * Set in init to true only when this instance is a ForeignRentCarCalendarActivity. It picks
     * the title strings and is half of the tracking gate.
     */
    public boolean foreign;
    /**
     * Read from the launching intent in onCreate, before init runs.
     */
    public boolean trackingEnabled;
    public CalendarRentCarHandler rentCarHandler;

    public static boolean hasTrackingSource(Intent intent) {
        return intent != null && intent.getBooleanExtra(EXTRA_TRACKING_SOURCE, false);
    }

    public static void markTrackingSource(Intent intent) {
        if (intent != null) {
            intent.putExtra(EXTRA_TRACKING_SOURCE, true);
        }
    }

    /**
     * Last check in onConfirmClicked, after the range and day-limit checks. Returning false leaves
     * the screen open, and this class shows nothing.
     */
    public abstract boolean isSelectionValid();

    /**
     * Called once from init after the date, suggestion and wheel views have been found, so the
     * handler can be bound to them at once.
     */
    public abstract CalendarRentCarHandler createRentCarHandler();

    @Override
    public void onDayOfMonthSelected(int selectedItemPosition, int year, int month) {
    }

    /**
     * Tracks the change when allowed, then hands the first and last selected days to
     * updateSelection. Any exception from reading the days or updating is printed and swallowed,
     * so the screen stays open.
     */
    @Override
    public void onDateRangeSelected(SimpleMonthAdapter.SelectedDays<SimpleMonthAdapter.CalendarDay> selectedDays) {
        //选择日历
        if (isTrackingEnabled()) {
            IntCarListTracker.trackClick(pickerView, "取还日历-修改日历");
        }
        try {
            SimpleMonthAdapter.CalendarDay firstDay = selectedDays.getFirst();
            SimpleMonthAdapter.CalendarDay lastDay = selectedDays.getLast();
            updateSelection(null, null, firstDay, lastDay);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public PickDropCalendarBean getPickDropBean() {
        return pickDropBean;
    }

    /**
     * Both ends are taken in currentTimeZone, so month boundaries match the ones getSectionTitle
     * formats.
     */
    @Override
    public int getMonthCount() {
        Calendar tempCalendar = newCalendar();
        tempCalendar.setTimeInMillis(pickDropBean.getStartDisplayTime());
        Date startDate = tempCalendar.getTime();
        tempCalendar.setTimeInMillis(pickDropBean.getEndDisplayTime());
        Date endDate = tempCalendar.getTime();
        // Section count includes both end months: getStartDisplayTime() and getEndDisplayTime()
        // in the same month give 1, in adjacent months give 2.
        return DateUtils.getMonthsBetween(startDate, endDate, currentTimeZone()) + 1;
    }

    @Override
    public int getStartMonthOffset() {
        return 0;
    }

    @Override
    public SimpleMonthAdapter createMonthAdapter(Context context, DatePickerController controller, TypedArray attr, boolean isSubscribe) {
        return new RentCarSimpleMonthAdapter(context, controller, attr, isSubscribe);
    }

    /**
     * Grows the title and close views by the status-bar inset, falling back to 55dp when no layout
     * height is set. It pads the bottom selection panel by the navigation-bar inset, clamping
     * negative insets to 0. The original padding is captured once, so repeated inset callbacks do
     * not add up. This must run after setContentView so the views exist.
     */
    public final void applySystemBarInsets() {
        View titleView = findViewById(R.id.calendarTitleTv);
        View closeView = findViewById(R.id.closeIv);
        int originalTitleHeight = SystemBarInsetsUtils.getLayoutHeight(titleView, SizeUtils.dp2px(55));
        int originalCloseHeight = SystemBarInsetsUtils.getLayoutHeight(closeView, SizeUtils.dp2px(55));
        int originalTitlePaddingTop = titleView == null ? 0 : titleView.getPaddingTop();

        SystemBarInsetsUtils.applyHeightAndTopPaddingInsets(titleView, originalTitleHeight, originalTitlePaddingTop);
        SystemBarInsetsUtils.applyHeightAndTopPaddingInsets(closeView, originalCloseHeight, closeView == null ? 0 : closeView.getPaddingTop());
        View selectionView = findViewById(R.id.dialog_selection);
        int originalSelectionPaddingBottom = selectionView == null ? 0 : selectionView.getPaddingBottom();
        SystemBarInsetsUtils.setNavigationBarInsetsListener(selectionView, (view, bottomInset, windowInsets) ->
                SystemBarInsetsUtils.setPaddingBottom(view, originalSelectionPaddingBottom + Math.max(0, bottomInset)));
    }

    /**
     * The exit animation is set after super.finish so it replaces the default close transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.activity_close_from_top_to_bottom);
    }

    /**
     * Returns false and shows a toast when the range is shorter than limit minutes. For example,
     * limit 120 needs at least 7,200,000 ms between startTime and endTime, and a gap of exactly
     * 7,200,000 passes.
     */
    public boolean isWithinLimit(long startTime, long endTime, int limit) {
        if (endTime - startTime < limit * 60000L) {
            ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words, String.valueOf(limit));
            return false;
        }
        return true;
    }

    /**
     * System time with correct timezone
     */
    public Calendar newCalendar() {
        Calendar calendar = DateUtils.getCalendar();
        // The zone is forced to currentTimeZone so every calendar here agrees with the zone used
        // for formatting and month math.
        calendar.setTimeZone(currentTimeZone());
        return calendar;
    }

    /**
     * Must run after setContentView and after pickDropBean is set, because it reads the bean's
     * times directly; a null bean would throw here.
     */
    public void init() {
        // 初始化数据
        pickerView = findViewById(R.id.pickerView);
        // 显示悬浮日期线
        pickerView.addItemDecoration(new SectionItemDecoration(this, true) {
            @Override
            public int getSectionCount() {
                return BaseCalendarActivity.this.getMonthCount();
            }

            @Override
            public String getSectionTitle(int position) {
                // Section header: the month that lies position months after getStartDisplayTime().
                Calendar next = newCalendar();
                next.setTimeInMillis(pickDropBean.getStartDisplayTime());
                // Calendar.add rolls the year over: position 2 from a November start display time
                // gives January of the next year.
                next.add(Calendar.MONTH, position);
                return DateUtils.formatMillis(next.getTimeInMillis(), "yyyy年MM月",
                        currentTimeZone());

            }
        });
        // Initialize listener
        pickerView.setController(this, false);
        dateTextView = findViewById(R.id.pickupDropOffDateTv);
        confirmView = findViewById(R.id.confirm);
        // Show the bean's hint once the confirm view has been laid out
        confirmView.post(new Runnable() {
            @Override
            public void run() {
                if (pickDropBean != null && !TextUtils.isEmpty(pickDropBean.getPickUpDescription())) {
                    ToastUtils.showShort(pickDropBean.getPickUpDescription());
                }
            }
        });
        TextView pickupTitle = findViewById(R.id.pickupTitle);
        TextView dropOffTitle = findViewById(R.id.dropoffTitle);
        // The concrete subclass decides both the foreign flag and which pair of title strings is
        // shown.
        if (this instanceof ForeignRentCarCalendarActivity) {
            foreign = true;
            pickupTitle.setText(R.string.calendar_car_pickup_time);
            dropOffTitle.setText(R.string.calendar_car_dropOff_time);
        } else {
            foreign = false;
            pickupTitle.setText(R.string.pick_up_time_cn);
            dropOffTitle.setText(R.string.return_time_cn);
        }
        // The bean's start and end times give the bounds, while the pick-up and drop-off calendars
        // take the display times instead.
        minCalendar = newCalendar();
        startMillis = pickDropBean.getStartTime();
        minCalendar.setTimeInMillis(startMillis);
        maxCalendar = newCalendar();
        endMillis = pickDropBean.getEndTime();
        maxCalendar.setTimeInMillis(endMillis);

        pickCalendar = newCalendar();
        pickCalendar.setTimeInMillis(pickDropBean.getStartDisplayTime());
        dropOffCalendar = newCalendar();
        dropOffCalendar.setTimeInMillis(pickDropBean.getEndDisplayTime());

        buildMonthList();

        suggestView = findViewById(R.id.suggestTv);
        pickupWheel = findViewById(R.id.pickupWheelLayout);
        dropOffWheel = findViewById(R.id.dropOffWheelLayout);
        timeGroup = findViewById(R.id.timeGroup);

        // Order matters. The handler needs its views and wheels before setRange and bindListeners,
        // and updateSelection below reads its hour and minute strings.
        rentCarHandler = createRentCarHandler();
        rentCarHandler.bindViews(dateTextView, suggestView);
        rentCarHandler.initWheels(pickupWheel, dropOffWheel);
        rentCarHandler.setWheelScrollListener(isPickupWheel -> trackPickDropTimeChange(isPickupWheel));
        rentCarHandler.setRange(startMillis, endMillis, true);
        rentCarHandler.bindListeners();
        // Initial selection spans getStartTime() to getEndTime(), which also sets the time group
        // and confirm state.
        updateSelection(minCalendar, maxCalendar, null, null);

        findViewById(R.id.closeIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onCloseClicked(view);
            }
        });
        confirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onConfirmClicked(view);
            }
        });
    }

    /**
     * Takes the year and month of the start display time and adds 13 consecutive keys. Once the
     * month passes 12, the list goes on in the next year from month 1. A November start gives 11
     * and 12 of that year, then 1 through 11 of the next. With a null bean, monthList stays null
     * and scrollToDate returns early.
     */
    public void buildMonthList() {
        if (pickDropBean != null) {
            String startDate = DateUtils.formatMillis(pickDropBean.getStartDisplayTime(), "yyyy-MM-dd", currentTimeZone());
            String[] arr = startDate.split("-");
            int startYear = Integer.parseInt(arr[0]);
            int startMonth = Integer.parseInt(arr[1]);
            int nextYearMonth = 1;
            monthList = new LinkedList<>();
            for (int i = 0; i < 13; i++) {
                if (startMonth <= 12) {
                    monthList.add(startYear + "-" + startMonth);
                    startMonth += 1;
                } else {
                    monthList.add((startYear + 1) + "-" + nextYearMonth);
                    nextYearMonth += 1;
                }
            }
        }
    }

    /**
     * The device's default zone. It is public and non-final, so an override changes every
     * calendar, formatter and day count in this class.
     */
    public TimeZone currentTimeZone() {
        return TimeZone.getDefault();
    }

    public final boolean isTrackingEnabled() {
        return foreign && trackingEnabled;
    }

    /**
     * Installed as the handler's wheel scroll listener; the flag picks the pick-up or drop-off
     * event name.
     */
    public final void trackPickDropTimeChange(boolean isPickupWheel) {
        if (isTrackingEnabled()) {
            IntCarListTracker.trackClick(pickerView, isPickupWheel ? "取还日历-修改取车时间" : "取还日历-修改还车时间");
        }
    }

    public final void onCloseClicked(View v) {
        if (isTrackingEnabled()) {
            IntCarListTracker.trackClick(pickerView, "取还日历-关闭");
        }
        finish();
    }

    public final void onConfirmClicked(View v) {
        SimpleMonthAdapter adapter = pickerView.getAdapter();
        // Nothing happens until the adapter holds a complete range and the handler reports no
        // wheel still scrolling, so a wheel time that has not settled is never confirmed.
        if (adapter == null || !adapter.isRangeSelected() || rentCarHandler.isScrolling()) {
            return;
        }
        if (isTrackingEnabled()) {
            IntCarListTracker.trackClick(v, "取还日历-确定");
        }

        // A positive pick-up offset caps how many days after the start display time the pick-up
        // may fall; 0 or less turns the check off.
        int maxPickUpSelectedSpace = pickDropBean.getPickUpOffset();
        if (maxPickUpSelectedSpace > 0) {
            long s = pickDropBean.getStartDisplayTime();
            long e = rentCarHandler.pickupMillis;
            if (DateUtils.getDaysBetween(s, e, currentTimeZone()) > maxPickUpSelectedSpace) {
                ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words_pickUpMaxSelectedSpace, String.valueOf(maxPickUpSelectedSpace));
                return;
            }
        }

        // A positive duration caps the rental days between pick-up and drop-off, as counted by
        // DateUtils.getRentalDays; 0 or less turns the check off.
        int maxDropOffSelectedSpace = pickDropBean.getDuration();
        if (maxDropOffSelectedSpace > 0) {
            if (DateUtils.getRentalDays(rentCarHandler.pickupMillis, rentCarHandler.dropOffMillis) > maxDropOffSelectedSpace) {
                ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words_pickUpMaxSelectedSpace, String.valueOf(maxDropOffSelectedSpace));
                return;
            }
        }

        if (!isSelectionValid()) {
            return;
        }

        // Only a bean whose drop description is "home_search" opens a follow-up screen, and the
        // switch chooses which one. Other callers simply get the screen closed.
        if (pickDropBean != null && TextUtils.equals("home_search", pickDropBean.getDropDescription())) {
            if (AppSwitch.isOpen("20190605030")) {
                startActivity(ICRReactActivity.buildRentalIntent(v));
            } else {
                AppUrlUtils.openUrlAsPush(BaseCalendarActivity.this,
                        ZZCLocalStorage.getInstance().getForeignStorage().buildUrl(v),
                        false);
            }
        }
        // Reached by every accepted confirmation, whether or not a follow-up screen was launched.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both values are read before init, which needs pickDropBean and, through
        // isTrackingEnabled, trackingEnabled.
        trackingEnabled = hasTrackingSource(getIntent());
        pickDropBean = getIntent().getParcelableExtra("data");
        StatusBarUtils.setColor(this, ContextCompat.getColor(Utils.getContext(), R.color.zzc_green_f5f6f8), 50);
        // The layout must be set before applySystemBarInsets and init look up their views.
        setContentView(R.layout.dialog_rent_car_calendar);
        applySystemBarInsets();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (animator != null) {
            animator.cancel();
        }
        if (pickerView != null && pickerView.getAdapter() != null) {
            pickerView.getAdapter().getSelectedTimes().clear();
        }
    }

    /**
     * Scrolls the month list so the week row holding millis sits near the top. The month index
     * comes from monthList, falling back to the first month when the key is absent. offsetItems is
     * the 1-based week row of the day, counted from the weekday the month starts on.
     */
    public void scrollToDate(long millis) {
        if (monthList == null || pickerView == null || pickerView.getLayoutManager() == null) {
            return;
        }
        Calendar calendar = Calendar.getInstance(currentTimeZone());
        calendar.setTimeInMillis(millis);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DAY_OF_MONTH);
        String currentMonth = year + "-" + month;
        int currentMonthIndex = monthList.indexOf(currentMonth);
        if (currentMonthIndex < 0) {
            currentMonthIndex = 0;
        }
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        int firstDayOfMonth = calendar.get(Calendar.DAY_OF_WEEK);
        // For a month whose 1st is a Wednesday (DAY_OF_WEEK 4), day 20 gives ceil((3 + 20) / 7.0)
        // = 4, so the list scrolls two 49dp rows past the month's top. Rows 1 and 2 give a
        // positive or zero offset.
        int offsetItems = (int) Math.ceil((firstDayOfMonth - 1 + day) / 7.0);

        int itemHeight = SizeUtils.dp2px(49);
        pickerView.scrollToPositionWithOffset(currentMonthIndex, -(itemHeight * (offsetItems - 2)));
    }

    /**
     * When picker days are given, they replace the Calendar arguments, and a first day alone
     * clears the last. The Calendars are changed in place, including minCalendar and maxCalendar
     * from init. With no last day, endMillis keeps its old value, the handler gets handled=false,
     * the time group hides and confirm is disabled.
     */
    public void updateSelection(Calendar firstOne, Calendar lastOne,
                                SimpleMonthAdapter.CalendarDay firstDay, SimpleMonthAdapter.CalendarDay lastDay) {
        if (dateTextView == null) {
            return;
        }
        if (firstDay != null) {
            firstOne = firstDay.getCalendar();
            if (lastDay != null) {
                lastOne = lastDay.getCalendar();
            } else {
                lastOne = null;
            }
        }
        if (firstOne == null) {
            return;
        }
        //选中起始时间
        if (lastOne == firstOne) {
            // When both ends are the same object, as in a one-day pick, it is cloned so setting
            // the drop-off time cannot overwrite the pick-up time.
            lastOne = (Calendar) firstOne.clone();
        }
        // 毫秒尾部格式化为0
        firstOne.set(Calendar.MILLISECOND, 0);
        firstOne.set(Calendar.SECOND, 0);

        boolean handled = false;
        // Both strings must be non-empty. A value that fails to parse becomes -1 and leaves that
        // field of the day unchanged.
        if (!TextUtils.isEmpty(rentCarHandler.pickupHour) && !TextUtils.isEmpty(rentCarHandler.pickupMinute)) {
            int hour = NumberUtils.parseInt(rentCarHandler.pickupHour, -1);
            if (hour > -1) {
                firstOne.set(Calendar.HOUR_OF_DAY, hour);
            }
            int minute = NumberUtils.parseInt(rentCarHandler.pickupMinute, -1);
            if (minute > -1) {
                firstOne.set(Calendar.MINUTE, minute);
            }
        }
        startMillis = firstOne.getTimeInMillis();

        if (lastOne != null) {
            lastOne.set(Calendar.MILLISECOND, 0);
            lastOne.set(Calendar.SECOND, 0);
            if (!TextUtils.isEmpty(rentCarHandler.dropOffHour) && !TextUtils.isEmpty(rentCarHandler.dropOffMinute)) {
                int hour = NumberUtils.parseInt(rentCarHandler.dropOffHour, -1);
                if (hour > -1) {
                    lastOne.set(Calendar.HOUR_OF_DAY, hour);
                }
                int minute = NumberUtils.parseInt(rentCarHandler.dropOffMinute, -1);
                if (minute > -1) {
                    lastOne.set(Calendar.MINUTE, minute);
                }
            }
            endMillis = lastOne.getTimeInMillis();
            handled = true;
        }
        // The handler gets the new bounds and rebinds its listeners; handled tells it whether a
        // full range exists.
        if (rentCarHandler != null) {
            rentCarHandler.setRange(startMillis, endMillis, handled);
            rentCarHandler.bindListeners();
        }
        if (handled) {
            // A complete range scrolls the list to the pick-up day and enables confirmation.
            scrollToDate(firstOne.getTimeInMillis());
            timeGroup.setVisibility(View.VISIBLE);
            confirmView.setEnabled(true);
        } else {
            timeGroup.setVisibility(View.GONE);
            confirmView.setEnabled(false);
        }
    }
}
