/*
 * Supplies the domestic-rental rules to the shared calendar handler. It builds a duration label
 * through CrcLocalStorage, gives no drop-off hint, takes the pick-up ceiling from shared storage,
 * and lets the title fall back to the office-hours alert text. The activity sets the alert right
 * after construction, so the alert is read when the title is built, not in the constructor.
 */
package com.zentaFen.feature.homenative.crc.calendar;

import android.content.Context;
import android.text.TextUtils;

import com.andexert.calendarlistview.library.model.PickDropCalendarBean;
import com.zentaFen.feature.homenative.CalendarRentCarHandler;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.OfficeTimeAlert;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;

class CrcHandler extends CalendarRentCarHandler {

    public OfficeTimeAlert timeAlert;

    public CrcHandler(Context context, PickDropCalendarBean pickDropBean) {
        super(context, pickDropBean);
    }

    @Override
    public void setDateTime(long millis, boolean isRestorePicked) {
        super.setDateTime(millis, isRestorePicked);
    }

    @Override
    public CharSequence getExtraLabel() {
        return CrcLocalStorage.formatDurationWithOptions(context, pickupMillis, dropOffMillis, false);
    }

    @Override
    public CharSequence getDropOffHint() {
        return null;
    }

    @Override
    public long getMaxPickupMillis() {
        // The latest selectable pick-up time is read from the shared storage.
        return ZZCLocalStorage.getInstance().getCrcStorage().getMaxPickTime();
    }

    @Override
    public CharSequence getTitleText() {
        // The bean's own label wins. The alert content is used only when that label is empty, an
        // alert exists, and the picked range lies outside office time.
        String titleText = calendarBean == null ? null : calendarBean.getLabel();
        if(TextUtils.isEmpty(titleText) && timeAlert != null && timeAlert.isOutsideOfficeTime(pickupMillis, dropOffMillis)) {
            titleText = timeAlert.content;
        }
        return titleText;
    }

    public void setTimeAlert(OfficeTimeAlert timeAlert) {
        this.timeAlert = timeAlert;
    }
}
