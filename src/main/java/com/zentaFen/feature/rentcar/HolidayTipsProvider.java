/*
 * Supplies holiday tips for a calendar list through one shared instance. getRegionCode picks one
 * of three code strings from the current language checks. fetchTips first runs the base fetch,
 * then requests holidays for the given country over a one-year window that starts at the current
 * month. It hands the returned map to setTips as a JSONObject. The request goes through ApiService
 * with toasts turned off.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;

import com.andexert.calendarlistview.library.TipsProvider;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.zapi.ApiService;
import com.zentaFen.network.zapi.response.ZResponseDataObserver;
import com.calneno.common.util.DateUtils;

import java.util.Calendar;
import java.util.Map;

import org.json.JSONObject;

public class HolidayTipsProvider extends TipsProvider {

    public static final HolidayTipsProvider INSTANCE = new HolidayTipsProvider();

    public static HolidayTipsProvider getInstance() {
        return INSTANCE;
    }

    @Override
    public String getRegionCode() {
        // Hong Kong is checked before Taiwan, and any other language falls back to the last code.
        if (LanguageUtils.isHongKong()) {
            return "10059";
        } else if (LanguageUtils.isTaiwan()) {
            return "10200";
        }
        return "10027";
    }

    @Override
    public void fetchTips(Context context, final String countryCode, boolean isWhiteColor) {
        super.fetchTips(context, countryCode, isWhiteColor);

        // start 时间戳,为当前月份第一天0点的时间戳,秒为单位
        Calendar calendar = DateUtils.getCalendar();
        // Setting every field below the day to its lowest value moves the calendar to the start of
        // the current month in the calendar's own time zone.
        calendar.set(Calendar.DAY_OF_MONTH, 1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        final long start = calendar.getTimeInMillis() / 1000;

        // end 时间戳,为一年后同月第一天0点的时间戳,秒为单位
        calendar.add(Calendar.YEAR, 1);
        final long end = calendar.getTimeInMillis() / 1000;

        ApiService.getBookApi()
                .holiday(countryCode, start, end)
                .subscribe(new ZResponseDataObserver<Map<String, Object>>(null) {
                    @Override
                    public boolean isToastEnabled() {
                        return false;
                    }

                    @Override
                    public void onSuccess(Map<String, Object> data) {
                        // Null data is ignored. Errors from building the JSONObject or from the
                        // setTips call are caught and only printed.
                        if (data != null) {
                            try {
                                HolidayTipsProvider.this.setTips(context, countryCode, new JSONObject(data));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                });
    }

}
