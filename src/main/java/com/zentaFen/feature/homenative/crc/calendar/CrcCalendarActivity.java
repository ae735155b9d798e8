/*
 * Lets the user choose domestic car-rental pick-up and drop-off times on the shared calendar
 * screen. It adds a minimum-gap check and an office-hours alert. init() reads the alert from the
 * launching intent and the gap from the calendar bean, then hands over to the base setup.
 * createRentCarHandler() passes the alert into a CrcHandler. On confirmation, isSelectionValid()
 * checks the handler's two times and posts a change event only when the check passes.
 */
package com.zentaFen.feature.homenative.crc.calendar;

import android.content.Context;
import android.os.Build;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseCalendarActivity;
import com.zentaFen.feature.homenative.CalendarRentCarHandler;
import com.zentaFen.feature.homenative.bean.OfficeTimeAlert;
import com.zentaFen.feature.homenative.event.CrcCalendarChangeEvent;
import com.zentaFen.tool.analytics.PageAnalytics;
import com.calneno.common.util.ToastUtils;

import org.json.JSONObject;

@PageAnalytics
public class CrcCalendarActivity extends BaseCalendarActivity {
    /**
     * Read from the "timeAlert" intent extra in init(), so it is null when the extra is absent.
     */
    public OfficeTimeAlert timeAlert;

    /**
     * Stays 0 unless the bean's return offset is positive, and 0 makes the gap threshold zero.
     */
    public int returnMinutes;

    @Override
    public boolean isWithinLimit(long pickMillis, long dropMillis, int limitSeconds) {
        // The threshold in milliseconds is limitSeconds * 60000. With returnMinutes 4,
        // isSelectionValid passes 240, so the threshold is 14,400,000 ms and the toast argument
        // 240 / 60 prints "4".
        if((dropMillis - pickMillis) < limitSeconds * 1000L * 60) {
            ToastUtils.showLongFormatRes(R.string.calendar_car_confirm_marked_words_crc,String.valueOf(limitSeconds / 60));
            return false;
        }
        return true;
    }

    @Override
    public CharSequence getPageTitle(Context context) {
        return "取还车时间选择页-境内租车";
    }

    @Override
    public JSONObject getTrackProperties() {
        return SATracker.page()
                .objModule("cn_rental")
                .url(getClass().getCanonicalName())
                .title(getPageTitle(this).toString())
                .build();
    }

    @Override
    public CalendarRentCarHandler createRentCarHandler() {
        CrcHandler handler = new CrcHandler(this, pickDropBean);
        handler.setTimeAlert(timeAlert);
        return handler;
    }

    @Override
    public void init() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            timeAlert = getIntent().getSerializableExtra("timeAlert",OfficeTimeAlert.class);
        } else {
            timeAlert = (OfficeTimeAlert) getIntent().getSerializableExtra("timeAlert");
        }
        // A zero or negative offset leaves returnMinutes at its default of 0.
        if (pickDropBean.getReturnOffset() > 0) {
            returnMinutes = pickDropBean.getReturnOffset();
        }
        super.init();
    }

    @Override
    public boolean isSelectionValid() {
        if(isWithinLimit(rentCarHandler.pickupMillis, rentCarHandler.dropOffMillis, returnMinutes * 60)) {
            CrcCalendarChangeEvent.post(rentCarHandler.pickupMillis, rentCarHandler.dropOffMillis, pickDropBean.getDropDescription());
            return true;
        }
        return false;
    }
}
