/*
 * Single shared date-picking popup built on BaseRentCarDateWindow with the dialog_city_time_pickup
 * layout. getInstance reuses the static instance until the popup is dismissed. onPopupDismissed
 * clears that instance, so the next call builds a fresh window with the context passed at that
 * time. dismissCurrent does nothing when no window exists.
 */
package com.zentaFen.feature.rentcar;

import android.content.Context;

import com.zentaFen.R;

/**
 * @description 通用取车日期选择dialog
 */
public class RentCarDateWindow extends BaseRentCarDateWindow {

    public static RentCarDateWindow instance;

    public RentCarDateWindow(Context context) {
        super(context);
    }

    public static void dismissCurrent() {
        BaseRentCarDateWindow window = instance;
        if (window != null) {
            window.dismissPopup(false);
        }
    }

    public static RentCarDateWindow getInstance(Context context) {
        if (instance == null) {
            instance = new RentCarDateWindow(context);
        }

        return instance;
    }

    @Override
    public int getLayoutId() {
        return R.layout.dialog_city_time_pickup;
    }

    @Override
    public void onPopupDismissed() {
        super.onPopupDismissed();

        instance = null;
    }
}
