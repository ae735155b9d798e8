/*
 * Calendar screen for choosing pickup and return times for rentals abroad, built on
 * BaseCalendarActivity with a ForeignRentCarHandler supplying its texts. When the user confirms,
 * isSelectionValid checks the chosen span and then either sends it to an open RentCarWindow as a
 * FrcCalendarChangeEvent or saves it in the foreign local storage.
 */
package com.zentaFen.feature.homenative.foreign.calendar;

import android.content.Context;
import android.os.Bundle;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.feature.homenative.BaseCalendarActivity;
import com.zentaFen.feature.homenative.CalendarRentCarHandler;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.event.FrcCalendarChangeEvent;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.rentcar.IntCarListTracker;
import com.zentaFen.feature.rentcar.RentCarWindow;
import com.zentaFen.tool.analytics.PageAnalytics;

import org.json.JSONObject;

@PageAnalytics
public class ForeignRentCarCalendarActivity extends BaseCalendarActivity {
    @Override
    public CharSequence getPageTitle(Context context) {
        return "取还车时间选择页-境外租车";
    }

    @Override
    public JSONObject getTrackProperties() {
        // The page-view properties reuse getPageTitle, so the tracked title and the screen title
        // stay the same string.
        return SATracker.page()
                .objModule("zzc_rental")
                .url(getClass().getCanonicalName())
                .title(getPageTitle(this).toString())
                .build();
    }

    @Override
    public CalendarRentCarHandler createRentCarHandler() {
        // The handler gets pickDropBean so its label and title overrides can be built for the
        // current pickup and drop-off data.
        return new ForeignRentCarHandler(this, pickDropBean);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The show event is logged only when tracking is enabled, and it reports the picker view
        // under this calendar's name.
        if (isTrackingEnabled()) {
            IntCarListTracker.trackShow(pickerView, "取还日历");
        }
    }

    @Override
    public boolean isSelectionValid() {
        // Only spans that pass isWithinLimit with 30 as its limit are accepted; anything else
        // returns false, and nothing is posted or saved.
        if (isWithinLimit(rentCarHandler.pickupMillis, rentCarHandler.dropOffMillis, 30)) {
            // While the rental window is showing, the times go to it as an event instead of to
            // storage; the drop description falls back to "" when pickDropBean is null.
            if (RentCarWindow.sShowing) {
                String locationName = pickDropBean != null ? pickDropBean.getDropDescription() : "";
                FrcCalendarChangeEvent.post(rentCarHandler.pickupMillis, rentCarHandler.dropOffMillis, locationName);
            } else {
                FrcLocalStorage frcLocalStorage = ZZCLocalStorage.getInstance().getForeignStorage();
                frcLocalStorage.setPickUpTimeMillis(rentCarHandler.pickupMillis);
                frcLocalStorage.setReturnTimeMillis(rentCarHandler.dropOffMillis);
            }
            return true;
        }
        return false;
    }
}
