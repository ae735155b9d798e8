/*
 * Drives the motorhome search header. It mirrors persisted search state from MHLocalStorage into
 * the shared header UI and routes taps to search, calendar, city pickers and driver-age dialogs.
 * render copies the pickup and return timestamps from storage into the bean before calling
 * super.render, so the base class renders the stored times. It then restores the different-place
 * switch, the city names and the rental-day count. setHeaderVisible writes the different-place
 * flag back to storage, so a toggle survives rebinds. A search can be held up by a dialog when the
 * chosen times fall outside office hours, and its buttons either continue the search or reopen the
 * calendar.
 */
package com.zentaFen.feature.homenative.motorhome.holder;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.fragment.app.FragmentActivity;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseHeaderHolder;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.motorhome.MHLocalStorage;
import com.zentaFen.feature.homenative.motorhome.bean.MHHeadersBean;
import com.zentaFen.feature.homenative.motorhome.calendar.ForeignMotorCalendarActivity;
import com.zentaFen.feature.homenative.motorhome.dialog.ForeignMotorDialog;
import com.zentaFen.feature.homenative.utils.FeedUtils;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.Locale;

import org.json.JSONObject;

@HolderRes(R.layout.item_home_header_foreign_motor)
public class MHHeaderHolder extends BaseHeaderHolder<MHHeadersBean> implements View.OnClickListener {

    public MHHeaderHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void setHeaderVisible(boolean visible) {
        super.setHeaderVisible(visible);

        // 记录visible状态
        MHLocalStorage motorhomeStorage = ZZCLocalStorage.getInstance().getMotorhomeStorage();
        // The visibility passed in is stored as the different-place flag, which render later reads
        // back to set the switch and the extra rows.
        motorhomeStorage.setDiffPlace(visible);
    }

    @Override
    public void render() {
        MHLocalStorage motorhomeStorage = ZZCLocalStorage.getInstance().getMotorhomeStorage();
        // These must be assigned before super.render so the base class sees the stored values;
        // onClick and openCalendar also read them from data afterwards.
        data.pickupTimestamp = motorhomeStorage.getPickupTime();
        data.returnTimestamp = motorhomeStorage.getReturnTime();

        super.render();

        // The switch state and the row visibility come from the same stored flag, so they stay in
        // step.
        boolean isDiffPlace = motorhomeStorage.isDiffPlace();
        slideButton.setOpen(isDiffPlace);
        setRowsVisibility(isDiffPlace ? View.VISIBLE : View.GONE);

        setPickupCity(motorhomeStorage.getPickupCityName());
        setReturnCity(motorhomeStorage.getReturnCityName());

        // Derived from the timestamps just loaded and printed as the number followed by the
        // localized day string, e.g. 3 and then that suffix.
        int days = MHLocalStorage.getRentalDays(data.pickupTimestamp, data.returnTimestamp);
        dayCountTv.setText(String.format(Locale.CHINA, "%d%s", days, getContext().getString(R.string.home_day)));
    }

    @Override
    public void onClick(View v) {
        // The base class handles its own views first; ids not listed below fall through with no
        // action.
        super.onClick(v);

        MHLocalStorage motorhomeStorage = ZZCLocalStorage.getInstance().getMotorhomeStorage();
        final Context context = getContext();
        switch (v.getId()) {
            case R.id.searchTv:
            case R.id.searchFeaturedIv:
                // The featured image opens its own link unless it supplies a search keyword
                String extraInfo = v.getId() == R.id.searchFeaturedIv ? getSearchKeyword() : null;
                if (v.getId() == R.id.searchFeaturedIv && extraInfo == null) {
                    AppUrlUtils.routeAndOpen(context, data.searchFeatured.link);
                    return;
                }
                // Written to the shared storage before any search opens; a plain search tap resets
                // it to null.
                motorhomeStorage.extraInfo = extraInfo;
                // The office-hours check uses the bean's current timestamps, and with no alert
                // configured the search opens directly.
                if (data.searchAlert != null && data.searchAlert.isOutsideOfficeTime(data.pickupTimestamp, data.returnTimestamp)) {
                    ForeignMotorDialog alertDialog = new ForeignMotorDialog(context, data.searchAlert.content);
                    alertDialog.setClickListener(new ForeignMotorDialog.OnClickListener() {
                        @Override
                        public void onConfirm() {
                            openSearch(context, v);
                        }

                        @Override
                        public void onCancel() {
                            // Cancel reopens the calendar on the pickup side instead of searching.
                            openCalendar(false);
                        }
                    });
                    alertDialog.show();
                } else {
                    openSearch(context, v);
                }
                break;

            case R.id.pickupDateLayout:
            case R.id.returnDateLayout:
                // Only the return-date layout passes true, which makes openCalendar use the return
                // zip code.
                openCalendar(v.getId() == R.id.returnDateLayout);
                break;
            case R.id.pickupCityLayout:
                // true builds the pickup city picker URL; the return case below passes false.
                AppUrlUtils.routeAndOpen(context, MHLocalStorage.buildCityPickerUrl(true));
                break;

            case R.id.returnCityLayout:
                AppUrlUtils.routeAndOpen(context, MHLocalStorage.buildCityPickerUrl(false));
                break;

            case R.id.driverAgeChooseLayout:
                showAgeDialog();
                break;

            case R.id.driverAgeWhatIv:
                showAgeWhyDialog();
                break;
        }
    }

    /**
     * buildSearchUrl fills sensorsExtProperties while building the URL, so the same properties go
     * with the click event, tracked against the tapped view.
     */
    public final void openSearch(Context context, View view) {
        JSONObject sensorsExtProperties = new JSONObject();
        String open = MHLocalStorage.buildSearchUrl(sensorsExtProperties);
        AppUrlUtils.routeAndOpen(context, open);
        SATracker.click()
                .category("预订流程")
                .label("search_list")
                .action("vehicle_search")
                .extProperties(sensorsExtProperties)
                .track(view);
    }

    public final void openCalendar(boolean isReturn) {
        MHLocalStorage motorhomeStorage = ZZCLocalStorage.getInstance().getMotorhomeStorage();
        // The calendar gets the current selection, the display window and the allowed pickup and
        // drop-off hour ranges, all from storage except the bean's timestamps.
        PickDropCalendarBean pickDropCalendarBean = new PickDropCalendarBean();
        pickDropCalendarBean.setStartTime(data.pickupTimestamp);
        pickDropCalendarBean.setEndTime(data.returnTimestamp);
        pickDropCalendarBean.setStartDisplayTime(motorhomeStorage.getMinPickupTime());
        pickDropCalendarBean.setEndDisplayTime(motorhomeStorage.getMaxReturnTime());
        pickDropCalendarBean.setPickUpMinHour(motorhomeStorage.getPickupMinHour());
        pickDropCalendarBean.setPickUpMaxHour(motorhomeStorage.getPickupMaxHour());
        pickDropCalendarBean.setDropMinHour(motorhomeStorage.getDropOffMinHour());
        pickDropCalendarBean.setDropMaxHour(motorhomeStorage.getDropOffMaxHour());

        pickDropCalendarBean.setLabel(data.landmarkPrompt);

        // Index 0 supplies the pickup zip code and index 2 the return one, so a return tap needs
        // at least three entries in the array.
        String[] params = FeedUtils.getLastSearchParams("foreign_campground");
        pickDropCalendarBean.setZipCode(isReturn ? params[2] : params[0]);
        FragmentActivity activity = ActivityUtils.getFragmentActivity(getContext());
        Intent intent = new Intent(activity, ForeignMotorCalendarActivity.class);
        intent.putExtra("data", pickDropCalendarBean);
        activity.startActivity(intent);
        // Replaces the default transition with the bottom-to-top open and keep-status animation
        // resources.
        activity.overridePendingTransition(R.anim.activity_open_from_bottom_to_top, R.anim.activity_keep_status);
    }

}
