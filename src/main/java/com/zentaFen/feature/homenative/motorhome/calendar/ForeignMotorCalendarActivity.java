/*
 * Calendar screen for choosing pick-up and drop-off times for overseas motorhomes, built on
 * BaseCalendarActivity. It supplies a fixed page title and analytics page properties, and it plugs
 * in ForeignMotorHandler to label the selected range with a day count. When a selection passes the
 * limit check, it broadcasts the chosen times as an FMCalendarChangeEvent.
 */
package com.zentaFen.feature.homenative.motorhome.calendar;

import android.content.Context;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.feature.homenative.BaseCalendarActivity;
import com.zentaFen.feature.homenative.CalendarRentCarHandler;
import com.zentaFen.feature.homenative.event.FMCalendarChangeEvent;
import com.zentaFen.tool.analytics.PageAnalytics;

import org.json.JSONObject;

@PageAnalytics
public class ForeignMotorCalendarActivity extends BaseCalendarActivity {
    @Override
    public CharSequence getPageTitle(Context context) {
        return "取还车时间选择页-境外房车";
    }

    @Override
    public JSONObject getTrackProperties() {
        // Page properties use the class's canonical name as the url and the page title text as the
        // title.
        return SATracker.page()
                .objModule("zzc_rental")
                .url(getClass().getCanonicalName())
                .title(getPageTitle(this).toString())
                .build();
    }

    @Override
    public CalendarRentCarHandler createRentCarHandler() {
        return new ForeignMotorHandler(this, pickDropBean);
    }

    @Override
    public boolean isSelectionValid() {
        // The event is posted only when the base isWithinLimit check with a limit of 30 passes;
        // otherwise nothing is posted and false is returned.
        if (isWithinLimit(rentCarHandler.pickupMillis, rentCarHandler.dropOffMillis, 30)) {
            // 发送所选的取还车时间
            FMCalendarChangeEvent.post(rentCarHandler.pickupMillis, rentCarHandler.dropOffMillis);
            return true;
        }

        return false;
    }
}
