/*
 * Static entry points for the place-picking flow. Five methods start screens by packing boolean
 * and id extras into an Intent: three start city or country list screens and two start a
 * hand-entered city screen. Four methods obtain, fill and show rent-car popup windows anchored to
 * a view and return them, and two helpers tear the flow down. The callers and the started
 * activities share only the string extra keys, so a key changed here must also change where it is
 * read.
 */
package com.zentaFen.feature.place;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.landmark.LandmarkChooseActivity;
import com.zentaFen.feature.place.model.bean.Area;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.feature.place.ui.AllCitiesActivity;
import com.zentaFen.feature.place.ui.AllCountriesActivity;
import com.zentaFen.feature.place.ui.BasePickCityActivity;
import com.zentaFen.feature.place.ui.HandCityActivity;
import com.zentaFen.feature.place.ui.HotCitiesActivity;
import com.zentaFen.feature.rentcar.CrcRentCarWindow;
import com.zentaFen.feature.rentcar.MHRentCarWindow;
import com.zentaFen.feature.rentcar.RentCarDateWindow;
import com.zentaFen.feature.rentcar.RentCarInfo;
import com.zentaFen.feature.rentcar.RentCarWindow;

import java.util.List;

public class PlaceApi {

    /**
     * Both calls are static on the window classes: the date window currently shown is dismissed
     * first, then the rent-car window currently shown is refreshed.
     */
    public static void clearRentCarWindows() {
        RentCarDateWindow.dismissCurrent();
        RentCarWindow.refreshCurrentWindow();
    }

    /**
     * The region travels under the extra key "bean", the same key the country method uses for an
     * area; putExtra needs Region to be Parcelable or Serializable. No FLAG_ACTIVITY_NEW_TASK is
     * added, so fromContext should be an Activity.
     */
    public static void startAllCitiesActivity(Context fromContext,
                                              boolean isReturn,
                                              boolean isDiffPlace,
                                              Region region) {

        Intent intentAllCities = new Intent(fromContext, AllCitiesActivity.class);
        intentAllCities.putExtra("isReturn", isReturn);
        intentAllCities.putExtra("isDiffPlace", isDiffPlace);
        intentAllCities.putExtra("bean", region);
        fromContext.startActivity(intentAllCities);
    }

    /**
     * Same extras as the city list, with an Area stored under "bean".
     */
    public static void startAllCountriesActivity(Context fromContext,
                                                 boolean isReturn,
                                                 boolean isDiffPlace,
                                                 Area area) {

        Intent intentAllCountry = new Intent(fromContext, AllCountriesActivity.class);
        intentAllCountry.putExtra("isReturn", isReturn);
        intentAllCountry.putExtra("isDiffPlace", isDiffPlace);
        intentAllCountry.putExtra("bean", area);
        fromContext.startActivity(intentAllCountry);
    }

    /**
     * Same three extras as startAllCitiesActivity, differing only in the target screen.
     */
    public static void startHotCitiesActivity(Context fromContext,
                                              boolean isReturn,
                                              boolean isDiffPlace,
                                              Region region) {
        Intent intentHotCity = new Intent(fromContext, HotCitiesActivity.class);
        intentHotCity.putExtra("isReturn", isReturn);
        intentHotCity.putExtra("isDiffPlace", isDiffPlace);
        intentHotCity.putExtra("bean", region);
        fromContext.startActivity(intentHotCity);
    }

    /**
     * Walks the application's activity stack and finishes every BasePickCityActivity subclass and
     * every LandmarkChooseActivity; a null or empty stack does nothing, and all other activities
     * stay open.
     */
    public static void finishPickCityActivities() {
        List<Activity> activities = ZZCApplication.getInstance().getActivityStack();
        if (activities != null && !activities.isEmpty()) {
            for (Activity activity : activities) {
                if (activity instanceof BasePickCityActivity) {
                    activity.finish();
                } else if (activity instanceof LandmarkChooseActivity) {
                    activity.finish();
                }
            }
        }
    }

    /**
     * Takes the instance from getInstance and binds the info before showing, so the window appears
     * with it. The window is returned so the caller can keep or dismiss it.
     */
    public static CrcRentCarWindow createCrcRentCarWindow(Context context,
                                                          View anchor,
                                                          RentCarInfo rentCarInfo) {
        CrcRentCarWindow window = CrcRentCarWindow.getInstance(context);
        window.bindRentCarInfo(rentCarInfo);
        window.showAtView(anchor);
        return window;
    }

    /**
     * Unlike its siblings, this leaves lookup, binding and showing entirely to
     * MHRentCarWindow.show.
     */
    public static MHRentCarWindow createMHRentCarWindow(Context context,
                                                        View anchor,
                                                        RentCarInfo rentCarInfo) {
        return MHRentCarWindow.show(context, anchor, rentCarInfo);
    }

    /**
     * Follows the same get, bind, show order as the other windows; this is the window
     * clearRentCarWindows dismisses.
     */
    public static RentCarDateWindow createRentCarDateWindow(Context context,
                                                            View anchor,
                                                            RentCarInfo rentCarInfo) {
        RentCarDateWindow window = RentCarDateWindow.getInstance(context);
        window.bindRentCarInfo(rentCarInfo);
        window.showAtView(anchor);
        return window;
    }

    /**
     * Same order again; this is the window clearRentCarWindows refreshes.
     */
    public static RentCarWindow createRentCarWindow(Context context,
                                                    View anchor,
                                                    RentCarInfo rentCarInfo) {
        RentCarWindow window = RentCarWindow.getInstance(context);
        window.bindRentCarInfo(rentCarInfo);
        window.showAtView(anchor);
        return window;
    }

    /**
     * isReturn is fixed to false here and to true in startReturnHandCityActivity, which is the
     * only difference between the two; cnName is stored under the key "stateName".
     */
    public static void startHandCityActivity(Context fromContext,
                                             boolean isDiffPlace,
                                             String countryId,
                                             String cityId,
                                             String cnName) {
        Intent intent = new Intent(fromContext, HandCityActivity.class);
        intent.putExtra("isReturn", false);
        intent.putExtra("isDiffPlace", isDiffPlace);
        intent.putExtra("countryId", countryId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("stateName", cnName);

        fromContext.startActivity(intent);
    }

    public static void startReturnHandCityActivity(Context fromContext,
                                                   boolean isDiffPlace,
                                                   String countryId,
                                                   String cityId,
                                                   String cnName) {
        Intent intent = new Intent(fromContext, HandCityActivity.class);
        intent.putExtra("isReturn", true);
        intent.putExtra("isDiffPlace", isDiffPlace);
        intent.putExtra("countryId", countryId);
        intent.putExtra("cityId", cityId);
        intent.putExtra("stateName", cnName);

        fromContext.startActivity(intent);
    }

}
