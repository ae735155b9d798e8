/*
 * Popup for choosing motorhome pick-up and return cities and dates, kept as one shared instance.
 * show creates or reuses the instance, binds the RentCarInfo and shows it at an anchor view.
 * Dismissing clears the instance, so the next show builds a fresh one. The slide button switches
 * between same-place and different-place return: it shows or hides the return city row and writes
 * the choice into the current RentCarInfo and, when that info uses local storage, into the
 * motorhome storage.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.motorhome.MHLocalStorage;
import com.zentaFen.view.SlideButton;
import com.calneno.common.view.CommonSlideButton;

/**
 * 房车取还城市与日期选择弹窗
 */
public final class MHRentCarWindow extends BaseRentCarDateWindow
        implements CommonSlideButton.OnSlideListener {

    /**
     * Cleared in onPopupDismissed, so a non-null value means a popup from an earlier show has not
     * been dismissed yet.
     */
    public static MHRentCarWindow instance;

    public static void dismissInstance() {
        if (instance != null) {
            instance.dismissPopup(false);
        }
    }

    public static MHRentCarWindow getInstance(Context context) {
        if (instance == null) {
            instance = new MHRentCarWindow(context);
        }
        return instance;
    }

    public static MHRentCarWindow show(Context context, View anchor, RentCarInfo rentCarInfo) {
        // An update action only applies to an open popup. With no instance, nothing is shown and
        // null is returned.
        if (instance == null && TextUtils.equals("update", rentCarInfo.actionType)) {
            return null;
        }
        MHRentCarWindow rentCarWindow = getInstance(context);
        rentCarWindow.bindRentCarInfo(rentCarInfo);
        rentCarWindow.showAtView(anchor);
        return rentCarWindow;
    }

    public TextView pickupCityTv3;
    public TextView returnCityTv2;
    public ViewGroup pickupCityLayout;
    public ViewGroup returnCityLayout;
    public SlideButton slideButton2;

    public MHRentCarWindow(Context context) {
        super(context);
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_city_all_pickup_mh;
    }

    /**
     * refreshDateHandler and onSlide dereference these fields, so they are assigned before
     * super.initViews().
     */
    @Override
    public void initViews() {
        pickupCityTv3 = (TextView) findChildView(R.id.pickupCityTv);
        returnCityTv2 = (TextView) findChildView(R.id.returnCityTv);
        pickupCityLayout = (ViewGroup) findChildView(R.id.pickupCityLayout);
        returnCityLayout = (ViewGroup) findChildView(R.id.returnCityLayout);
        slideButton2 = (SlideButton) findChildView(R.id.slideButton);
        slideButton2.setOnSlideListener(this);
        super.initViews();
    }

    @Override
    public void refreshDateHandler(RentCarInfo rentCarInfo) {
        // The base refresh runs first, then the city names and the different-place state are
        // applied on top.
        super.refreshDateHandler(rentCarInfo);
        pickupCityTv3.setText(rentCarInfo.pickUpCityName);
        returnCityTv2.setText(rentCarInfo.dropOffCityName);

        boolean isDiffPlace;
        // Precedence: an explicit diffPlace value wins. Without one, local storage decides when
        // the info uses it; otherwise differing city names mean a different place, so two equal
        // names give false.
        if (TextUtils.isEmpty(rentCarInfo.diffPlace)) {
            if (rentCarInfo.useLocalStorage()) {
                isDiffPlace = ZZCLocalStorage.getInstance()
                        .getMotorhomeStorage()
                        .isDiffPlace();
            } else {
                isDiffPlace = !TextUtils.equals(rentCarInfo.pickUpCityName, rentCarInfo.dropOffCityName);
            }
        } else {
            isDiffPlace = rentCarInfo.isDiffPlace();
        }
        // setOpen only sets the button. onSlide is called directly so the return row and the
        // stored flag follow the refreshed state.
        slideButton2.setOpen(isDiffPlace);
        slideButton2.invalidate();
        onSlide(isDiffPlace);
    }

    @Override
    public void onClick(View v) {
        // Base handling runs first, then the city rows report which city the user wants to change.
        super.onClick(v);
        int rid = v.getId();
        if (rid == R.id.pickupCityLayout) { //取车城市
            notifyAction("pickUpCity");
        } else if (rid == R.id.returnCityLayout) { //还车城市
            notifyAction("dropOffCity");
        }
    }

    @Override
    public void onPopupDismissed() {
        super.onPopupDismissed();
        instance = null;
    }

    @Override
    public void onSlide(boolean supportDiff) {
        // Writes "1" or "0" back into the current info, so the next refresh takes the explicit
        // branch instead of storage or city names.
        returnCityLayout.setVisibility(supportDiff ? View.VISIBLE : View.GONE);
        RentCarInfo rentCarInfo = searchCarViewModel.currentInfo;
        rentCarInfo.diffPlace = supportDiff ? "1" : "0";
        if (rentCarInfo.useLocalStorage()) {
            MHLocalStorage localStorage = ZZCLocalStorage.getInstance().getMotorhomeStorage();
            localStorage.setDiffPlace(supportDiff);
            // Flags the stored motorhome search as changed whenever the different-place choice is
            // written to storage.
            localStorage.datesChanged = true;
        }
    }

}
