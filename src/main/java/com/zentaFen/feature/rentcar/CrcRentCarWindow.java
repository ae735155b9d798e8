/*
 * Rental search popup for picking pickup and return places and times, shown as one shared
 * instance: getInstance creates it on first use, onPopupDismissed clears it, and hideInstance
 * dismisses whatever is open. Time changes drive two alert texts read from cached CRC headers. The
 * slide button switches between same-place and different-place return, showing the return rows and
 * reloading cached names when local storage is in use. Calendar results arrive as EventBus events
 * on the main thread and are copied into dateHandler. City and landmark taps either raise an
 * action for the CRC_H5 anchor tag or open a routed URL.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.HolidayAlert;
import com.zentaFen.feature.homenative.crc.CrcLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.event.CrcCalendarChangeEvent;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.view.CommonSlideButton;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public final class CrcRentCarWindow extends BaseRentCarDateWindow implements CommonSlideButton.OnSlideListener {
    /**
     * Shared window, reset to null in onPopupDismissed so the next getInstance builds a fresh one.
     */
    public static CrcRentCarWindow instance;
    public final Context appContext;
    public TextView timeAlertView;
    public TextView holidayAlertView;
    public TextView diffPlaceDescView;

    public static void hideInstance() {
        BaseRentCarDateWindow window = instance;
        if (window != null) {
            window.dismissPopup(false);
        }
    }

    /**
     * The context only matters on the first call; while an instance exists, later contexts are
     * ignored.
     */
    public static CrcRentCarWindow getInstance(Context context) {
        if (instance == null) {
            instance = new CrcRentCarWindow(context);
        }
        return instance;
    }

    public CrcRentCarWindow(Context context) {
        super(context);
        this.appContext = context;
    }

    /**
     * Base handling runs first, then both alert views are recomputed from the current pickup and
     * return times.
     */
    @Override
    public void onTimeChanged(RentCarTimeInfo info) {
        super.onTimeChanged(info);
        CrcHeadersBean headers = ZZCLocalStorage.getInstance().getCrcStorage().headers;
        // With no cached headers, both alert views keep whatever state they last had.
        if (headers == null) {
            // headers为空
            return;
        }
        final long pickMillis = info.getPickUpMillis();
        final long dropMillis = info.getDropOffMillis();
        if (headers.timeAlert != null && headers.timeAlert.isOutsideOfficeTime(pickMillis, dropMillis)) {
            timeAlertView.setText(headers.timeAlert.content);
            timeAlertView.setVisibility(View.VISIBLE);
        } else {
            timeAlertView.setVisibility(View.GONE);
        }
        // Scans holiday alerts in order, skipping null entries; the first one whose range contains
        // either the pickup or the return time wins, and later matches are ignored.
        HolidayAlert holidayAlert = null;
        if (headers.holidayAlerts != null && !headers.holidayAlerts.isEmpty()) {
            for (int i = 0; i < headers.holidayAlerts.size(); i++) {
                HolidayAlert item = headers.holidayAlerts.get(i);
                if (item == null) {
                    continue;
                }
                if (item.isWithinHolidayRange(pickMillis) || item.isWithinHolidayRange(dropMillis)) {
                    holidayAlert = item;
                    break;
                }
            }
        }
        // Both alerts share one view: a matching holiday alert takes precedence, the pickup-time
        // alert shows only when no holiday matched, and otherwise the view is hidden.
        if (holidayAlert != null) {
            holidayAlertView.setText(holidayAlert.content);
            holidayAlertView.setVisibility(View.VISIBLE);
        } else if (headers.pickUpTimeAlert != null && headers.pickUpTimeAlert.isWithinLimit(pickMillis)) {
            holidayAlertView.setText(headers.pickUpTimeAlert.content);
            holidayAlertView.setVisibility(View.VISIBLE);
        } else {
            holidayAlertView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSlide(boolean isDiffPlace) {
        // The return rows, the pickup label and the divider are shown together for a
        // different-place return and hidden otherwise.
        int visibility = isDiffPlace ? View.VISIBLE : View.GONE;
        returnLayout.setVisibility(visibility);
        pickupTv.setVisibility(visibility);
        dividerLine.setVisibility(visibility);
        RentCarInfo rentCarInfo = searchCarViewModel.currentInfo;
        rentCarInfo.diffPlace = isDiffPlace ? "1" : "0";
        // When local storage backs this info, the choice is saved, a forced refresh is flagged,
        // and the four names are reloaded from prefs, falling back to the default city and
        // landmark strings; ids and coordinates are left as they were.
        if (rentCarInfo.useLocalStorage()) {
            CrcLocalStorage storage = ZZCLocalStorage.getInstance().getCrcStorage();
            storage.setOPlace(isDiffPlace);
            storage.forceRefresh = true;
            String defaultLandmarkName = context.getString(R.string.default_landmark_cn);
            String defaultCityName = context.getString(R.string.default_city_cn);
            String cachePickUpCityName = CrcLocalStorage.getPref("m_zzc_crc_get_city_name", defaultCityName);
            String cachePickUpLandmarkName = CrcLocalStorage.getPref("m_zzc_crc_get_landmark_name", defaultLandmarkName);
            String cacheDropOffCityName = CrcLocalStorage.getPref("m_zzc_crc_return_city_name", defaultCityName);
            String cacheDropOffLandmarkName = CrcLocalStorage.getPref("m_zzc_crc_return_landmark_name", defaultLandmarkName);
            rentCarInfo.pickUpCityName = cachePickUpCityName;
            rentCarInfo.pickUpLandmarkName = cachePickUpLandmarkName;
            rentCarInfo.dropOffCityName = cacheDropOffCityName;
            rentCarInfo.dropOffLandmarkName = cacheDropOffLandmarkName;
        }
        if (isDiffPlace) {
            // A different-place return whose pickup and return share a city name or a landmark
            // name shows an extra note.
            if (TextUtils.equals(rentCarInfo.pickUpCityName, rentCarInfo.dropOffCityName)
                    || TextUtils.equals(rentCarInfo.pickUpLandmarkName, rentCarInfo.dropOffLandmarkName)) {
                diffPlaceDescView.setVisibility(View.VISIBLE);
            } else {
                diffPlaceDescView.setVisibility(View.GONE);
            }
        }
        updateCityAndLandmark(rentCarInfo);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_city_all_pickup_new;
    }

    /**
     * Looks up the views that onTimeChanged and onSlide write to, so those methods depend on
     * initViews having run; the base part runs first.
     */
    @Override
    public void initViews() {
        super.initViews();
        slideButton.setOnSlideListener(this);
        diffPlaceDescView = (TextView) findChildView(R.id.diffPlaceDescTv);
        timeAlertView = (TextView) findChildView(R.id.searchDesc1Tv);
        holidayAlertView = (TextView) findChildView(R.id.searchDesc2Tv);
        pickupDateTitleTv.setText(context.getString(R.string.pick_up_time_cn));
        returnDateTitleTv.setText(context.getString(R.string.return_time_cn));
    }

    /**
     * Only two event sources are handled. "CrcRentCarWindow" is applied as is;
     * "CrcRentCarWindow_search" needs a positive pickup time and a return strictly after it, and
     * then also triggers a search. Any other source is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onCalendarChanged(CrcCalendarChangeEvent event) {
        if ("CrcRentCarWindow".equals(event.source)) {
            // 日历选择直接更新
        } else if ("CrcRentCarWindow_search".equals(event.source)) {
            if (event.pickUpMillis <= 0) {
                return;
            }
            if (event.dropOffMillis <= event.pickUpMillis) {
                return;
            }
        } else {
            return;
        }
        // With no date handler or time info, the times are not stored, but a search-source event
        // still clicks search.
        if (dateHandler != null && dateHandler.timeInfo != null) {
            dateHandler.timeInfo.pickUpMillis = event.pickUpMillis;
            dateHandler.timeInfo.dropOffMillis = event.dropOffMillis;
            dateHandler.updatePickUpViews();
            dateHandler.updateDropOffViews();
            dateHandler.updateDisplay();
            // The picked span becomes the new minimum duration; pickup at 10:00 and return at
            // 10:00 the next day give 86,400,000 ms.
            minDurationMillis = event.dropOffMillis - event.pickUpMillis;
        }
        if (searchTv != null && "CrcRentCarWindow_search".equals(event.source)) {
            searchTv.performClick();
        }
    }

    /**
     * 点击
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        // Date taps open the CRC calendar with true for the return side and false for pickup,
        // while the city and landmark builders take the opposite: true for pickup and false for
        // return. A null currentInfo falls to the URL branch.
        switch (view.getId()) {
            case R.id.returnDateArrowTv:
            case R.id.returnDateTitleTv:
            case R.id.returnDateTv:
                openCrcCalendar(true, "CrcRentCarWindow");
                break;
            case R.id.pickupDateArrowTv:
            case R.id.pickupDateTitleTv:
            case R.id.pickupDateTv:
                openCrcCalendar(false, "CrcRentCarWindow");
                break;
            case R.id.returnCityTv:
            case R.id.returnCityTitleTv:
                if (searchCarViewModel.currentInfo != null && TextUtils.equals(searchCarViewModel.currentInfo.anchorTag, "CRC_H5")) {
                    notifyAction("dropOffCity");
                } else {
                    AppUrlUtils.routeAndOpen(appContext, CrcLocalStorage.buildCityUrl(false));
                }
                break;
            case R.id.pickupCityTv:
            case R.id.pickupCityTitleTv:
                if (searchCarViewModel.currentInfo != null && TextUtils.equals(searchCarViewModel.currentInfo.anchorTag, "CRC_H5")) {
                    notifyAction("pickUpCity");
                } else {
                    AppUrlUtils.routeAndOpen(appContext, CrcLocalStorage.buildCityUrl(true));
                }
                break;
            case R.id.returnLandmarkTv:
            case R.id.returnLandmarkTitleTv:
                if (searchCarViewModel.currentInfo != null && TextUtils.equals(searchCarViewModel.currentInfo.anchorTag, "CRC_H5")) {
                    notifyAction("dropOffAddress");
                } else {
                    AppUrlUtils.routeAndOpen(appContext, CrcLocalStorage.buildLandmarkUrl(false));
                }
                break;
            case R.id.pickupLandmarkTv:
            case R.id.pickupLandmarkTitleTv:
                if (searchCarViewModel.currentInfo != null && TextUtils.equals(searchCarViewModel.currentInfo.anchorTag, "CRC_H5")) {
                    notifyAction("pickUpAddress");
                } else {
                    AppUrlUtils.routeAndOpen(appContext, CrcLocalStorage.buildLandmarkUrl(true));
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPopupDismissed() {
        super.onPopupDismissed();
        // Clearing the shared reference makes getInstance build a new window next time.
        instance = null;
    }

    @Override
    public void bindRentCarInfo(RentCarInfo rentCarInfo) {
        // Both the incoming info and the current one must be present to fill gaps. Pickup and
        // return are filled separately: a side's city, landmark and coordinates are copied only
        // when both its city name and city id are empty, and a zero time is replaced with the
        // current one.
        if (searchCarViewModel.currentInfo != null && rentCarInfo != null) {
            // 城市和网点为空时,用之前的城市和网点填入
            if (TextUtils.isEmpty(rentCarInfo.pickUpCityName) && TextUtils.isEmpty(rentCarInfo.pickUpCityId)) {
                rentCarInfo.pickUpCityId = searchCarViewModel.currentInfo.pickUpCityId;
                rentCarInfo.pickUpCityName = searchCarViewModel.currentInfo.pickUpCityName;
                rentCarInfo.pickUpLandmarkId = searchCarViewModel.currentInfo.pickUpLandmarkId;
                rentCarInfo.pickUpLandmarkName = searchCarViewModel.currentInfo.pickUpLandmarkName;
                rentCarInfo.pickUpLandmarkLat = searchCarViewModel.currentInfo.pickUpLandmarkLat;
                rentCarInfo.pickUpLandmarkLng = searchCarViewModel.currentInfo.pickUpLandmarkLng;
            }
            if (TextUtils.isEmpty(rentCarInfo.dropOffCityName) && TextUtils.isEmpty(rentCarInfo.dropOffCityId)) {
                rentCarInfo.dropOffCityId = searchCarViewModel.currentInfo.dropOffCityId;
                rentCarInfo.dropOffCityName = searchCarViewModel.currentInfo.dropOffCityName;
                rentCarInfo.dropOffLandmarkId = searchCarViewModel.currentInfo.dropOffLandmarkId;
                rentCarInfo.dropOffLandmarkName = searchCarViewModel.currentInfo.dropOffLandmarkName;
                rentCarInfo.dropOffLandmarkLat = searchCarViewModel.currentInfo.dropOffLandmarkLat;
                rentCarInfo.dropOffLandmarkLng = searchCarViewModel.currentInfo.dropOffLandmarkLng;
            }
            if (rentCarInfo.getPickUpMillis() == 0L) {
                rentCarInfo.pickUpMillis = searchCarViewModel.currentInfo.pickUpMillis;
            }
            if (rentCarInfo.getDropOffMillis() == 0L) {
                rentCarInfo.dropOffMillis = searchCarViewModel.currentInfo.dropOffMillis;
            }
        }
        if (rentCarInfo != null) {
            // Measured after the gaps are filled, so an incoming info with blank times ends up
            // with the current span.
            this.minDurationMillis = rentCarInfo.dropOffMillis - rentCarInfo.pickUpMillis;
        }
        super.bindRentCarInfo(rentCarInfo);
    }

    @Override
    public void refreshDateHandler(RentCarInfo rentCarInfo) {
        super.refreshDateHandler(rentCarInfo);
        // Names are drawn from the passed info first; onSlide then works on
        // searchCarViewModel.currentInfo, may reload its names from local storage, and redraws
        // them.
        updateCityAndLandmark(rentCarInfo);
        boolean diffPlace = rentCarInfo.isDiffPlace();
        // Sync the slide button before onSlide so the toggle and the shown rows agree.
        slideButton.setOpen(diffPlace);
        slideButton.invalidate();
        onSlide(diffPlace);
    }
}
