/*
 * Month grid for the domestic-rental date picker that caps how far ahead a pick-up day may be and
 * how long a rental may last. init() derives both caps from the controller's calendar bean before
 * the base setup runs. onDayClick() treats a tap as the return day when exactly one pick time is
 * stored and the tap is not before it. Any other tap starts a new pick day, and taps beyond either
 * cap only raise a toast.
 */
package com.zentaFen.feature.homenative.crc.calendar;

import android.content.Context;
import android.content.res.TypedArray;

import androidx.annotation.Nullable;

import com.andexert.calendarlistview.library.DatePickerController;
import com.andexert.calendarlistview.library.SimpleMonthAdapter;
import com.andexert.calendarlistview.library.SimpleMonthView;
import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.zentaFen.feature.rentcar.RentCarSimpleMonthAdapter;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.ToastUtils;

import java.util.ArrayList;
import java.util.Calendar;

public class CrcSimpleMonthAdapter extends RentCarSimpleMonthAdapter {

    /**
     * End of the last selectable pick-up day in milliseconds, set in init().
     */
    public long maxPickTime;

    /**
     * Replaced in init() by the bean's getDuration() when that is positive.
     */
    public long maxReturnDays = 90;//默认最大间隔90天

    public CrcSimpleMonthAdapter(Context context, DatePickerController datePickerController, TypedArray typedArray, boolean noTable) {
        super(context, datePickerController, typedArray, noTable);
    }

    @Override
    public void onDayClick(@Nullable SimpleMonthView view, SimpleMonthAdapter.CalendarDay calendarDay) {
        if(calendarDay == null) {
            return;
        }
        ArrayList<Long> list = getSelectedTimes();
        long time = calendarDay.getDate().getTime();
        // A tap on or after the stored pick day chooses the return day. A tap before it, or any
        // tap with zero or two stored times, falls to the else branch and restarts the range from
        // this tap.
        if(list.size() == 1 && DateUtils.daysBetween(list.get(0), time) >= 0) {//选返回时间
            if(list.size() > 0 && DateUtils.daysBetween(list.get(0), time) > maxReturnDays) {
                ToastUtils.showLong("还车时间超过最长时间");
                return;
            }
        } else {//选取车时间
            if(time > maxPickTime) {
                ToastUtils.showLong("取车时间超过最长时间");
                return;
            }
            if(list.size() > 0) {
                list.clear();
            }
        }
        list.add(time);
        onDayTapped(calendarDay);
    }

    @Override
    public void init(boolean noTable) {
        PickDropCalendarBean pickDropBean = controller.getPickDropBean();
        long calendarLimitTime = 0;
        // Default pick-up window of 90 days, replaced only by a positive pick-up offset.
        int pickDays = 90;
        if(pickDropBean != null) {
            if(pickDropBean.getStartDisplayTime() > 0) {
                calendarLimitTime = pickDropBean.getStartDisplayTime();
            }
            if(pickDropBean.getPickUpOffset() > 0) {
                pickDays = pickDropBean.getPickUpOffset();
            }
            if(pickDropBean.getDuration() > 0) {
                maxReturnDays = pickDropBean.getDuration();
            }
        }
        Calendar calendar = Calendar.getInstance();
        if(calendarLimitTime > 0) {
            calendar.setTimeInMillis(calendarLimitTime);
        } else {
            calendar.setTimeInMillis(DateUtils.currentTimeMillis());
        }
        // Example: with the display limit starting on day D and pickDays 90, maxPickTime becomes
        // 23:59:59 on day D+90, so that whole last day stays selectable.
        calendar.add(Calendar.DAY_OF_MONTH, pickDays);
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        maxPickTime = calendar.getTimeInMillis();
        super.init(noTable);
    }
}
