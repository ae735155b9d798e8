/*
 * Shows a date picker or a date-and-time picker for the calendar action and reports the chosen
 * moment as epoch milliseconds. execute reads the initial date, an optional range and a time flag,
 * then picks one of four dialog methods. Each method builds its dialog on the UI thread. The
 * dialog's listener turns the chosen fields into a Calendar, sends getTimeInMillis through
 * callbackSuccess, and dismisses the dialog. The time dialogs report month and day only as a text
 * label, so setMonthDayOnOrAfter supplies the missing year.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.view.dialog.PickDateDialog;
import com.zentaFen.view.dialog.PickTakingCarTimeDialog;
import com.calneno.common.util.DateUtils;

import java.util.Calendar;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 选择日期，用于展示日期/选择日期
 */
public class CalendarPlugin extends BasePlugin {

    /**
     * Every picker replies under the calendar action, whichever method showed it.
     */
    private void callbackSuccess(long data) {
        success("calendar", PluginResponse.success(data).toString());
    }

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "calendar")) {
            // Arguments 0 to 2 are millisecond strings. Long.parseLong throws
            // NumberFormatException on any value that is not a whole number. getBoolean on
            // argument 3 throws JSONException when that argument is missing or cannot be read as a
            // boolean.
            long date = Long.parseLong(args.optString(0));
            long startDate = Long.parseLong(args.optString(1));
            long endDate = Long.parseLong(args.optString(2));

            boolean isShowTime = args.getBoolean(3);

            // A zero in either bound means there is no range, and date only sets the initial
            // selection. With both bounds set, the date-only picker ignores date and is limited to
            // startDate through endDate.
            if (startDate == 0 || endDate == 0) {
                if (isShowTime) {
                    showTakingCarTimeDialog(date);
                } else {
                    // 默认日期选择
                    showPickDate(date);
                }
            } else {
                if (isShowTime) {
                    showTakingCarTimeDialog(startDate, endDate, date);
                } else {
                    // 限定范围的日期选择
                    showPickDate(startDate, endDate);
                }
            }

            return true;
        }

        return super.execute(action, args, callbackContext);
    }

    //显示选择日期的对话框
    public void showPickDate(long dateMillis) {
        cordova.getActivity().runOnUiThread(() -> {
            PickDateDialog dialog = new PickDateDialog(cordova.getActivity());
            dialog.setDateMillis(dateMillis);
            // The listener's month is 1-based, hence month - 1: month 3 sets Calendar.MONTH to 2,
            // which is March. Fields not set here, such as the time of day, keep whatever
            // DateUtils.getCalendar returned.
            dialog.setOnSelectListener((year, month, dayOfMonth) -> {
                Calendar rental_time = DateUtils.getCalendar();
                rental_time.set(Calendar.YEAR, year);
                rental_time.set(Calendar.MONTH, month - 1);
                rental_time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                callbackSuccess(rental_time.getTimeInMillis());
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    //显示选择日期和时分的对话框
    public void showTakingCarTimeDialog(long startDate, long endDate, long date) {
        cordova.getActivity().runOnUiThread(() -> {
            PickTakingCarTimeDialog dialog = new PickTakingCarTimeDialog(cordova.getActivity());
            dialog.setTimes(startDate, endDate, date);
            dialog.setOnSelectListener((date1, hour, minute) -> {
                // date1 is a label such as 3月15日. The text before 月 is the month and the text
                // between 月 and 日 is the day, giving month 3 and day 15. Hour and minute also
                // arrive as strings for Integer.parseInt. A label missing either character makes
                // substring throw.
                int index = date1.indexOf("月");
                String month = date1.substring(0, index);
                String day = date1.substring(index + 1, date1.indexOf("日"));

                // The days offered start at startDate.
                Calendar start = DateUtils.getCalendar();
                start.setTimeInMillis(startDate);
                Calendar rental_time = DateUtils.getCalendar();
                // The year is measured from startDate, not from today, because the offered days
                // begin at startDate.
                setMonthDayOnOrAfter(rental_time, start, Integer.parseInt(month) - 1, Integer.parseInt(day));
                rental_time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                rental_time.set(Calendar.MINUTE, Integer.parseInt(minute));
                callbackSuccess(rental_time.getTimeInMillis());
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    //显示限定范围的选择日期的对话框
    public void showPickDate(long startDate, long endDate) {
        cordova.getActivity().runOnUiThread(() -> {
            PickDateDialog dialog = new PickDateDialog(cordova.getActivity());
            dialog.setDateRange(startDate, endDate);
            // This uses the same conversion as the single-date picker; the range only limits what
            // the dialog offers.
            dialog.setOnSelectListener((year, month, dayOfMonth) -> {
                Calendar rental_time = DateUtils.getCalendar();
                rental_time.set(Calendar.YEAR, year);
                rental_time.set(Calendar.MONTH, month - 1);
                rental_time.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                callbackSuccess(rental_time.getTimeInMillis());
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    //显示选择日期和时分的对话框
    public void showTakingCarTimeDialog(long date) {
        cordova.getActivity().runOnUiThread(() -> {
            PickTakingCarTimeDialog dialog = new PickTakingCarTimeDialog(cordova.getActivity());
            dialog.setSelectedTime(date);
            dialog.setOnSelectListener((date1, hour, minute) -> {
                int index = date1.indexOf("月");
                String month = date1.substring(0, index);
                String day = date1.substring(index + 1, date1.indexOf("日"));

                // The days offered start today.
                Calendar rental_time = DateUtils.getCalendar();
                // Here time and from are the same Calendar, so the year is measured from the value
                // DateUtils.getCalendar returned. This works only because setMonthDayOnOrAfter
                // reads from before it writes.
                setMonthDayOnOrAfter(rental_time, rental_time, Integer.parseInt(month) - 1, Integer.parseInt(day));
                rental_time.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                rental_time.set(Calendar.MINUTE, Integer.parseInt(minute));
                callbackSuccess(rental_time.getTimeInMillis());
                dialog.dismiss();
            });
            dialog.show();
        });
    }

    /**
     * Sets month (0-based) and day on time, in from's year, or in the next year when they fall
     * before from's month and day: the dialogs offer under a year of days from their first day.
     */
    private static void setMonthDayOnOrAfter(Calendar time, Calendar from, int month, int day) {
        // nextYear is computed before any set call, which keeps the result correct when time and
        // from are the same object. For example, with from in month 11, day 20, picking month 0,
        // day 5 gives nextYear true and from's year plus one. Picking month 11, day 20 itself
        // stays in from's year.
        boolean nextYear = month < from.get(Calendar.MONTH)
                || (month == from.get(Calendar.MONTH) && day < from.get(Calendar.DAY_OF_MONTH));
        time.set(Calendar.YEAR, from.get(Calendar.YEAR) + (nextYear ? 1 : 0));
        time.set(Calendar.MONTH, month);
        time.set(Calendar.DAY_OF_MONTH, day);
    }
}
