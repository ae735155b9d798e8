/*
 * Keeps the pick-up and drop-off times of a RentCarTimeInfo within their limits and shows them in
 * six TextViews. Callers hand over the views with setTextViews and the data with setTimeInfo, then
 * call update(). update() first corrects the drop-off time in adjustDropOffTime, then formats both
 * ends into the views and into the two date-time text fields. Last, updateDisplay works out the
 * rental length from those text fields and notifies the Callback. The handler keeps the
 * RentCarTimeInfo it is given and writes any corrected dropOffMillis straight back into that
 * object.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;
import com.zentaFen.feature.homenative.motorhome.MHLocalStorage;
import com.zentaFen.feature.language.LanguageManager;
import com.zentaFen.feature.language.LanguageUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SPUtils;

import java.util.Calendar;
import java.util.TimeZone;

/**
 * @description 日历效果处理
 */
class RentCarDateHandler {

    /**
     * Fallback rental length in days, used by adjustDropOffTime when the time info has no positive
     * default hour count.
     */
    public final static int DEFAULT_DAYS = 7;
    public final static int DEFAULT_PICK_UP_HOUR = 22;
    public final static int DEFAULT_DROP_OFF_HOUR = 14;
    public final static int DEFAULT_WHEEL_COUNT = 5;
    public final static String DATE_TIME_PATTERN = "yyyy-MM-dd HH:mm";
    public final static String DATE_PATTERN_CN = "yyyy年M月d日 ";
    public final static String DATE_TIME_PATTERN_CN = "yyyy年M月d日 HH:mm";
    public final static String DATE_WEEK_PATTERN_CN = "yyyy年M月d日 EEE";

    public final Context context;
    public boolean enabled = true;
    public boolean locked;
    public RentCarTimeInfo timeInfo;
    public Callback callback;
    public int defaultPickUpHour = DEFAULT_PICK_UP_HOUR;
    public int defaultDropOffHour = DEFAULT_DROP_OFF_HOUR;
    public String dateTimeFormat = DATE_TIME_PATTERN;

    /**
     * Both texts use the "yyyy-MM-dd HH:mm" pattern and are written by the update*Views methods.
     * updateDisplay reads them for car and hotel styles, so they are stale until those methods
     * have run.
     */
    public String dropOffDateTimeText;
    public String pickUpDateTimeText;

    public TextView pickUpDateView;
    public TextView pickUpTimeView;
    public TextView dropOffDateView;
    public TextView dropOffTimeView;
    public TextView dayCountView;
    public TextView oneDayTipView;

    public interface Callback {
        void onTimeChanged(RentCarTimeInfo timeInfo);
    }

    public RentCarDateHandler(Context context) {
        this.context = context;
    }

    public void reset() {

    }

    /**
     * Formats in the locale chosen by LanguageManager, not the device locale. Only the calendar's
     * instant is passed on, not its time zone.
     */
    public static String formatDate(Calendar calendar, String pattern) {
        return DateUtils.formatMillisWithLocale(calendar.getTimeInMillis(), pattern, LanguageManager.getInstance().getLocale());
    }

    public final long getMinDropOffMillis() {
        return computeMinDropOffMillis(timeInfo);
    }

    /**
     * Earliest allowed drop-off is pick-up plus pickUpAndDropOffMinHours hours. For example, "2"
     * adds 2 * 3,600,000 = 7,200,000 ms. A value that parses to zero or below leaves the minimum
     * at the pick-up time itself.
     */
    public final long computeMinDropOffMillis(RentCarTimeInfo timeInfo) {
        long pickUpMillis = timeInfo.pickUpMillis;
        int min = NumberUtils.parseInt(timeInfo.pickUpAndDropOffMinHours);
        if (min > 0) {
            return pickUpMillis + min * 60 * 60 * 1000L;
        } else {
            return pickUpMillis;
        }
    }

    public final void refreshDropOff() {
        updateDropOffViews();
    }

    public final void refreshPickUp() {
        updatePickUpViews();
    }

    /**
     * Rejects a time info whose pickUpMillis is still 0, because every limit is computed from the
     * pick-up time; only then is drop-off corrected.
     */
    public final void checkDateLimit() {
        if (timeInfo.pickUpMillis == 0) {
            throw new IllegalArgumentException("u should call setDateLimit() to set legal arguments");
        }

        adjustDropOffTime();
    }

    /**
     * Order matters here. Drop-off is corrected before any view is written, and updateDisplay
     * comes last because it reads pickUpDateTimeText and dropOffDateTimeText, which the two
     * refresh calls set.
     */
    public void update() {
        checkDateLimit();
        refreshPickUp();
        refreshDropOff();

        updateDisplay();
    }

    public boolean isUnlocked() {
        return !locked;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setDateTimeFormat(String dateTimeFormat) {
        this.dateTimeFormat = dateTimeFormat;
    }

    public void setDefaultHours(int pickUpHour, int dropOffHour) {
        defaultPickUpHour = pickUpHour;
        defaultDropOffHour = dropOffHour;
    }

    public void setTextViews(final TextView pickUpDateView,
                             final TextView pickUpTimeView,
                             final TextView dropOffDateView,
                             final TextView dropOffTimeView,
                             final TextView dayCountView,
                             final TextView oneDayTipView) {
        this.pickUpDateView = pickUpDateView;
        this.pickUpTimeView = pickUpTimeView;
        this.dropOffDateView = dropOffDateView;
        this.dropOffTimeView = dropOffTimeView;
        this.dayCountView = dayCountView;
        this.oneDayTipView = oneDayTipView;
    }

    public void setTimeInfo(RentCarTimeInfo timeInfo) {
        this.timeInfo = timeInfo;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * Needs timeInfo and the views to be set. dayCountView is written for every style, but
     * oneDayTipView only for car and hotel styles.
     */
    public void updateDisplay() {
        if (timeInfo.isCrcStyle()) {
            dayCountView.setText(CrcLocalStorage.formatDurationWithOptions(context, timeInfo.pickUpMillis, timeInfo.dropOffMillis, false));
        } else {
            int days;
            if(timeInfo.isCarStyle()) {
                // Both texts are read as UTC, so no zone offset change between them alters the
                // gap.
                double decimalDays = DateUtils.getExactDaysBetween(pickUpDateTimeText, dropOffDateTimeText, TimeZone.getTimeZone("UTC"));
                // Partial days count as whole ones. 3.25 days (pick-up 10:00, drop-off three days
                // later at 16:00) gives days = 4 and oneDay false, so the tip is shown; exactly
                // 3.0 gives 3 and oneDay true.
                days = (int) Math.ceil(decimalDays);
                boolean oneDay = days == decimalDays;
                // Only an airport pick-up on a RentCarInfo can show the stored landmark text. In
                // every other case landmarkContent is empty and the plain tip path runs.
                boolean showLandmarkContent = timeInfo instanceof RentCarInfo && TextUtils.equals("airport", ((RentCarInfo) timeInfo).pickUpLandmarkType);
                String landmarkContent = showLandmarkContent ? SPUtils.getString("key_car_dialog_landmark_content", ""): "";
                if (TextUtils.isEmpty(landmarkContent)) {
                    oneDayTipView.setText(R.string.rent_car_time_one_day);
                    oneDayTipView.setVisibility(oneDay ? View.GONE : View.VISIBLE);
                } else {
                    // With landmark text the tip is always visible. The one-day sentence is
                    // appended after a full-width comma only when the length is not a whole number
                    // of days.
                    if(oneDay) {
                        oneDayTipView.setText(landmarkContent);
                    } else {
                        oneDayTipView.setText(String.format("%s，%s", landmarkContent, context.getString(R.string.rent_car_time_one_day)));
                    }
                    oneDayTipView.setVisibility(View.VISIBLE);
                }
            } else {
                // Any style that is neither CRC nor car/hotel counts its days through
                // MHLocalStorage.
                days = MHLocalStorage.getRentalDays(timeInfo.pickUpMillis, timeInfo.dropOffMillis);
            }
            dayCountView.setText(context.getString(R.string.rent_car_time_days, String.valueOf(days)));
        }

        // Runs after every display update, the CRC branch included, and passes on the same shared
        // time info object.
        if (callback != null) {
            callback.onTimeChanged(timeInfo);
        }
    }

    /**
     * Makes two corrections, each clamped to dropOffMaxMillis and each refreshing only the
     * drop-off views. A drop-off before the minimum moves to pick-up plus
     * pickUpAndDropOffDefaultHours hours, or plus DEFAULT_DAYS days when that is not positive:
     * pick-up 10:00, drop-off 11:00, minimum 2 hours gives 10:00 seven days later. Otherwise, if
     * pickUpAndDropOffMaxDays is positive and the gap exceeds it, drop-off becomes pick-up plus
     * that many days; a 35-day gap with a limit of 30 becomes 30.
     */
    public final void adjustDropOffTime() {
        long dropOffMinMillis = getMinDropOffMillis();
        if (timeInfo.dropOffMillis < dropOffMinMillis) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(timeInfo.pickUpMillis);
            int defaultHours = NumberUtils.parseInt(timeInfo.pickUpAndDropOffDefaultHours);
            if (defaultHours > 0) {
                // Calendar.add carries over into days and months, so 30 hours from 22:00 lands at
                // 04:00 two days later.
                calendar.add(Calendar.HOUR_OF_DAY, defaultHours);
            } else {
                calendar.add(Calendar.DATE, DEFAULT_DAYS);
            }
            timeInfo.dropOffMillis = calendar.getTimeInMillis();

            // ensure dropOffMillis not after dropOffMaxMillis
            if (timeInfo.dropOffMillis > timeInfo.dropOffMaxMillis) {
                timeInfo.dropOffMillis = timeInfo.dropOffMaxMillis;
            }

            updateDropOffViews();
        } else {
            int maxDays = NumberUtils.parseInt(timeInfo.pickUpAndDropOffMaxDays);
            if (maxDays > 0) {
                int rentalDays = DateUtils.getDaysBetween(timeInfo.pickUpMillis, timeInfo.dropOffMillis);
                if (rentalDays > maxDays) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(timeInfo.pickUpMillis);
                    calendar.add(Calendar.DATE, maxDays);
                    timeInfo.dropOffMillis = calendar.getTimeInMillis();
                    // ensure dropOffMillis not after dropOffMaxMillis
                    if (timeInfo.dropOffMillis > timeInfo.dropOffMaxMillis) {
                        timeInfo.dropOffMillis = timeInfo.dropOffMaxMillis;
                    }

                    updateDropOffViews();
                }
            }
        }
    }

    /**
     * Fills the two drop-off views with a month-day text and a weekday-time text, and records the
     * full-pattern text for updateDisplay. The month-day pattern keeps its literal 月 and 日
     * characters in every locale.
     */
    public void updateDropOffViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInfo.dropOffMillis);
        String date = formatDate(calendar, "MM月dd日");
        String time = formatDate(calendar, "EEE HH:mm");
        if (!LanguageUtils.isSimplifiedChinese()) {
            // Outside Simplified Chinese, any 周 in the weekday text becomes 週.
            time = time.replace("周", "週");
        }
        dropOffDateTimeText = formatDate(calendar, DATE_TIME_PATTERN);

        dropOffDateView.setText(date);
        dropOffTimeView.setText(time);
    }

    /**
     * Mirror of updateDropOffViews for pickUpMillis; it writes pickUpDateTimeText.
     */
    public void updatePickUpViews() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeInfo.pickUpMillis);
        String date = formatDate(calendar, "MM月dd日");
        String time = formatDate(calendar, "EEE HH:mm");
        if (!LanguageUtils.isSimplifiedChinese()) {
            time = time.replace("周", "週");
        }
        pickUpDateTimeText = formatDate(calendar, DATE_TIME_PATTERN);

        pickUpDateView.setText(date);
        pickUpTimeView.setText(time);
    }
}
