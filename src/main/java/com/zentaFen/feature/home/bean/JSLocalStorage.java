/*
 * Holds the car-rental search state synced from a web page: pickup and return times split into
 * string parts, plus city, landmark, POI, coordinate, store and dealer data, serialized by Gson
 * under the m_* keys. Getters fill gaps lazily and write the result back, so a blank return field
 * takes the pickup value and a blank pickup field takes a constant or a string resource, which
 * means a read can change the object. The time resolvers rebuild milliseconds from the parts and,
 * while verifyExpired is set, replace a pickup before getEarliestAllowedTime or a return before
 * the pickup with defaults. buildSearchParams turns an instance into a Bundle of search keys and
 * optionally an analytics event, and buildBookListUrl turns that Bundle into a query string. The
 * region and copy helpers move location and dealer data between instances and the booking storage
 * held by ZZCLocalStorage, and a preference key shares the return-in-other-place mode between
 * instances.
 */
package com.zentaFen.feature.home.bean;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.google.gson.Gson;
import com.google.gson.annotations.SerializedName;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.place.model.bean.Region;
import com.zentaFen.network.NetConfig;
import com.zentaFen.view.dialog.PickAgeDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;

import java.io.Serializable;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Calendar;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

/*
    从网页同步信息而来, 必要数据的格式定义
 */
public class JSLocalStorage implements Serializable, Cloneable {

    /**
     * Marker for a missing landmark id: buildSearchParams leaves a landmark equal to it out of the
     * bundle, and hasDifferentLocation then compares coordinates or names instead of ids.
     */
    public static final String NO_VALUE = "-1";
    private static final String OPEN_RETURN_KEY = "openReturnInOtherPlace";

    /**
     * Values of the return-in-other-place mode. buildSearchParams tests only parity: 1, 3 and 5
     * are odd and take the different-place branch, while 0 takes the same-place branch.
     */
    public static final int MODE_NONE = 0;
    public static final int MODE_OTHER_PLACE = 1;

    public static final int MODE_OPTION_THREE = 3;
    public static final int MODE_OPTION_FIVE = 5;

    /**
     * Default rental length in days: getDefaultReturnTime adds it to the pickup time, and the
     * return-date fallback adds it to the pickup day.
     */
    public static final int DEFAULT_RENT_DAYS = 7;

    /**
     * Default lead time in days: getDefaultPickUpTime adds it to now or to the city local time,
     * and the pickup day and month fallbacks use it when no pickup day can be parsed.
     */
    public static final int ADVANCE_DAYS = 30;

    /**
     * The transient modifier keeps it out of Gson output and Java serialization; it is only stored
     * and returned through setWebView and getWebView.
     */
    private transient WebView webView;

    //默认城市 ID
    public static final String DEFAULT_CITY_ID = "3359";
    //默认场地 ID
    public static final String DEFAULT_LANDMARK_ID = "99277";
    //默认国家 ID
    public static final String DEFAULT_COUNTRY_ID = "10158";

    public transient boolean dirty;
    public transient boolean pending;
    /**
     * Set only by setOpenReturnInOtherPlace, and true only for mode 1; because it is transient, it
     * starts false in every new or deserialized object.
     */
    public transient boolean returnInOtherPlace;
    /**
     * Mode kept as an int; without transient or SerializedName, Gson writes it under its field
     * name. buildSearchParams and needsUpdate read it through getOpenReturnInOtherPlace.
     */
    private int openReturnInOtherPlace;

    //是否校验时间已过期
    public boolean verifyExpired = true;

    /**
     * Extra search parameters in key=value&key=value form. buildSearchParams copies each
     * well-formed pair after the date and site keys, so a pair can override those, while the
     * location keys written later override a pair with the same name.
     */
    public transient String extraParams;

    /**
     * Snapshot made lazily by getCachedCopy and dropped by clearCachedCopy; it is transient, so
     * toString never includes it.
     */
    private transient JSLocalStorage cachedCopy;

    /**
     * Site code that travels together with the dealer fields. buildSearchParams emits it as the os
     * key when non-empty, and applyStoreInfo blanks it when no dealer store applies.
     */
    @SerializedName("m_site")
    public String site;

    /**
     * An empty dealer id makes hasDealerStore return false, whatever the store ids hold.
     */
    @SerializedName("m_dealer_id")
    public String dealerId;

    @SerializedName("m_dealer_en")
    public String dealerEn;

    //上车时间 - 年
    @SerializedName("m_get_year")
    private String pickUpYear;
    //上车时间 - 月
    @SerializedName("m_get_month")
    private String pickUpMonth;
    //上车时间 - 日
    @SerializedName("m_get_date")
    private String pickUpDate;
    //上车时间 - 时
    @SerializedName("m_get_hour")
    private String pickUpHour;
    //上车时间 - 分
    @SerializedName("m_get_minute")
    private String pickUpMinute;

    //还车时间 - 年
    @SerializedName("m_return_year")
    private String returnYear;
    //还车时间 - 月
    @SerializedName("m_return_month")
    private String returnMonth;
    //还车时间 - 日
    @SerializedName("m_return_date")
    private String returnDate;
    //还车时间 - 时
    @SerializedName("m_return_hour")
    private String returnHour;
    //还车时间 - 分
    @SerializedName("m_return_minute")
    private String returnMinute;

    //上车城市 - ID
    @SerializedName("m_get_city")
    public String pickUpCityId;
    /**
     * getPickUpCityName substitutes the default_city string resource when this is empty, while the
     * English name below has no fallback and can stay null.
     */
    @SerializedName("m_get_city_name")
    private String pickUpCityName;
    @SerializedName("m_get_city_name_en")
    private String pickUpCityNameEn;
    @SerializedName("m_get_city_state")
    private String pickUpStateName;
    @SerializedName("m_get_country_id")
    private String pickUpCountryId;
    /**
     * JSON text of a LocalTimeInfo written by setCityLocalTime and parsed again on every
     * getCityLocalTimeMillis call. An empty value makes that method return 0, so only the
     * device-based bounds apply.
     */
    @SerializedName("m_get_city_local_time")
    private String cityLocalTime;

    //上车地点 - POI
    @SerializedName("m_get_city_poi")
    private String pickUpCityIdPoi;
    /**
     * These POI fields mirror the plain city fields. Their getters fall back to the plain pickup
     * values, and copyBasics fills them from another instance's resolved city data.
     */
    @SerializedName("m_get_city_name_poi")
    private String pickUpCityNamePoi;
    @SerializedName("m_get_city_name_en_poi")
    private String pickUpCityNameEnPoi;
    @SerializedName("m_get_city_state_poi")
    private String pickUpStateNamePoi;

    //上车地点
    @SerializedName("m_get_city_lm")
    public String pickUpLandmarkId;
    @SerializedName("m_get_city_lm_name")
    private String pickUpLandmarkName;
    @SerializedName("m_get_city_lm_name_en")
    private String pickUpLandmarkNameEn;
    @SerializedName("m_get_city_lm_show")
    private String pickUpLandmarkShow;

    /**
     * Coordinates are kept as strings. buildSearchParams sends them only when non-empty, and
     * hasDifferentLocation compares them as text, so the same point written with different
     * precision counts as a different place.
     */
    @SerializedName("m_get_city_lm_lat")
    private String pickUpLandmarkLat;
    @SerializedName("m_get_city_lm_lng")
    private String pickUpLandmarkLng;
    @SerializedName("m_get_city_lm_address")
    private String pickUpLandmarkAddress;

    //还车城市 - ID
    @SerializedName("m_return_city")
    public String returnCityId;
    /**
     * Return-side getters fall back to the pickup value when their field is empty and store it, so
     * an instance holding only pickup data reads as a same-place trip.
     */
    @SerializedName("m_return_city_name")
    private String returnCityName;
    @SerializedName("m_return_city_name_en")
    private String returnCityNameEn;
    @SerializedName("m_return_city_state")
    private String returnStateName;
    @SerializedName("m_return_country_id")
    private String returnCountryId;

    //还车地点 - POI
    @SerializedName("m_return_city_poi")
    private String returnCityIdPoi;
    @SerializedName("m_return_city_name_poi")
    private String returnCityNamePoi;
    @SerializedName("m_return_city_name_en_poi")
    private String returnCityNameEnPoi;
    @SerializedName("m_return_city_state_poi")
    private String returnStateNamePoi;

    //还车地点
    @SerializedName("m_return_city_lm")
    public String returnLandmarkId;
    @SerializedName("m_return_city_lm_name")
    private String returnLandmarkName;
    @SerializedName("m_return_city_lm_name_en")
    private String returnLandmarkNameEn;
    @SerializedName("m_return_city_lm_show")
    private String returnLandmarkShow;

    @SerializedName("m_return_city_lm_lat")
    private String returnLandmarkLat;
    @SerializedName("m_return_city_lm_lng")
    private String returnLandmarkLng;
    @SerializedName("m_return_city_lm_address")
    private String returnLandmarkAddress;

    //上车店铺id
    @SerializedName("m_get_store_id")
    public String pickUpStoreId;
    //还车店铺id
    @SerializedName("m_return_store_id")
    public String returnStoreId;

    //本地缓存数据来源
    private transient int source;

    /**
     * Leaves openReturnInOtherPlace at 0 (MODE_NONE) instead of reading the preference, so an
     * instance built here stays in same-place mode until the mode is set.
     */
    public JSLocalStorage(int source) {
        this.source = source;
    }

    public JSLocalStorage() {
        source = 0;
        // returnInOtherPlace is still false on a new object, so the mode comes from the preference
        // that setOpenReturnInOtherPlace writes, defaulting to 0.
        openReturnInOtherPlace = !returnInOtherPlace ? SPUtils.getInt(OPEN_RETURN_KEY, 0) : 1;
    }


    /**
     * Tracked variant: builds the same bundle and reports the vehicle_search click against view.
     */
    public static Bundle buildSearchBundle(JSLocalStorage jsStorage, final View view) {
        return buildSearchParams(jsStorage, view, true);
    }

    /**
     * Builds the same bundle without the analytics event; view is null because only the tracker
     * uses it.
     */
    public static Bundle buildUntrackedSearchBundle(JSLocalStorage jsStorage) {
        return buildSearchParams(jsStorage, null, false);
    }

    /**
     * Fills the search bundle and the JSON properties of the tracking event side by side. The
     * order of steps matters: dates, day count, site and extra pairs go in first, then the
     * location keys for the chosen mode, so a location key always wins over an extra pair of the
     * same name. Reading the times through getPickUpTime and getReturnTime may rewrite expired or
     * missing time fields on jsStorage.
     */
    @NonNull
    private static Bundle buildSearchParams(JSLocalStorage jsStorage, final View view, boolean needTrack) {
        final JSONObject m = new JSONObject();
        final Bundle searchBundle = new Bundle();

        // Mode parity chooses the branch: 0 gives the same-place branch, where pickup data fills
        // both sides, and 1, 3 or 5 give the different-place branch.
        final boolean differentPlace = jsStorage.getOpenReturnInOtherPlace() % 2 != 0;
        searchBundle.putBoolean("diff_place", differentPlace);

        // driver_age is added only once the age-check preference has been turned on, using the age
        // saved by PickAgeDialog.
        if (SPUtils.getBoolean("driver_age_check", false)) {
            searchBundle.putString("driver_age", String.valueOf(PickAgeDialog.getSavedAge()));
        }

        // getPickUpTime runs before getReturnTime and getRentDays. Each of these calls may replace
        // an expired pickup with the default, and the return time is then checked against that
        // pickup.
        String pickup = DateUtils.format(jsStorage.getPickUpTime(), "yyyy-MM-dd HH:mm");
        String dropOff = DateUtils.format(jsStorage.getReturnTime(), "yyyy-MM-dd HH:mm");
        // daysBetween rounds a partial day up, so a gap of 1.25 times DateUtils.DAY_MILLIS gives a
        // day_count of 2.
        int rentDays = jsStorage.getRentDays();

        // The pattern has one space between the date and the time, which gives two parts: index 0
        // feeds from_date_0 and to_date_0, and index 1 feeds from_date_1 and to_date_1.
        String[] split = pickup.split(" ");
        String[] split1 = dropOff.split(" ");

        searchBundle.putString("from_date_0", split[0]);
        searchBundle.putString("from_date_1", split[1]);

        searchBundle.putString("to_date_0", split1[0]);
        searchBundle.putString("to_date_1", split1[1]);

        searchBundle.putInt("day_count", rentDays);

        try {

            // Tracking properties: days is sent as text, the count followed by the 天 suffix, and
            // topic is fixed.
            m.put("pickup_date", pickup);
            m.put("dropoff_date", dropOff);
            m.put("days", rentDays + "天");
            m.put("topic", "shortRent");
        } catch (Exception ignored) {

        }

        if (!TextUtils.isEmpty(jsStorage.site)) {
            searchBundle.putString("os", jsStorage.site);
        }

        if (!TextUtils.isEmpty(jsStorage.extraParams)) {
            // 解析额外参数: key=value&key=value
            try {

                // A pair is kept only if it splits into exactly two non-empty parts. a=1 is kept;
                // b= (one part) and =2 (empty key) are dropped; c=1=2 splits into three parts and
                // is dropped too. A later pair with the same key overwrites an earlier one.
                String[] pairs = jsStorage.extraParams.split("&");

                for (int i = 0; i < pairs.length; i++) {
                    String[] pair = pairs[i].split("=");
                    if (pair.length == 2) {
                        String key = pair[0];
                        String value = pair[1];

                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            searchBundle.putString(key, value);
                        }
                    }
                }

            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // Same-place mode: fillLocationParams mirrors the pickup data onto the dropoff keys. The
        // event is tracked inside the same try, so a JSONException skips the event but the bundle
        // is still returned.
        if (!differentPlace) {

            try {
                fillLocationParams(jsStorage, searchBundle, m);

                if (needTrack) {
                    SATracker
                            .click()
                            .category("预订流程")
                            .label("search_list")
                            .action("vehicle_search")
                            .objModule("zzc_rental")
                            .extProperties(m)
                            .track(view);
                }

            } catch (JSONException ignored) {
                ignored.printStackTrace();
            }

            return searchBundle;
        }

        // Different-place mode: each side comes from its own getters, and a return getter that
        // finds an empty field falls back to the pickup value, so missing return data still yields
        // a complete pair of keys.
        searchBundle.putString("pickup_city", jsStorage.getPickUpCityId());
        searchBundle.putString("dropoff_city", jsStorage.getReturnCityId());

        searchBundle.putString("pickup_city_name", jsStorage.getPickUpCityName());
        searchBundle.putString("dropoff_city_name", jsStorage.getReturnCityName());

        String pickupLocation = jsStorage.getPickUpLandmarkId();
        // A NO_VALUE landmark is left out of the bundle but is still sent in the tracking
        // properties below.
        if (!TextUtils.isEmpty(pickupLocation) && !TextUtils.equals(pickupLocation, NO_VALUE)) {
            searchBundle.putString("pickup_landmark", pickupLocation);
        }


        String dropOffLocation = jsStorage.getReturnLandmarkId();
        if (!TextUtils.isEmpty(dropOffLocation) && !TextUtils.equals(dropOffLocation, NO_VALUE)) {
            searchBundle.putString("dropoff_landmark", dropOffLocation);
        }

        String pickupLat = jsStorage.getPickUpLandmarkLat();
        if (!TextUtils.isEmpty(pickupLat)) {
            searchBundle.putString("pickup_lat", pickupLat);
        }

        String pickupLng = jsStorage.getPickUpLandmarkLng();
        if (!TextUtils.isEmpty(pickupLng)) {
            searchBundle.putString("pickup_lng", pickupLng);
        }

        String pickupName = jsStorage.getPickUpLandmarkName();
        if (!TextUtils.isEmpty(pickupName)) {
            searchBundle.putString("pickup_name", pickupName);
        }

        String pickupAddress = jsStorage.getPickUpLandmarkAddress();
        if (!TextUtils.isEmpty(pickupAddress)) {
            searchBundle.putString("pickup_address", pickupAddress);
        }

        String dropOffLat = jsStorage.getReturnLandmarkLat();

        if (!TextUtils.isEmpty(dropOffLat)) {
            searchBundle.putString("dropoff_lat", dropOffLat);
        }

        String dropOffLng = jsStorage.getReturnLandmarkLng();

        if (!TextUtils.isEmpty(dropOffLng)) {
            searchBundle.putString("dropoff_lng", dropOffLng);
        }

        String dropOffName = jsStorage.getReturnLandmarkName();

        if (!TextUtils.isEmpty(dropOffName)) {
            searchBundle.putString("dropoff_name", dropOffName);
        }

        String dropOffAddress = jsStorage.getReturnLandmarkAddress();

        if (!TextUtils.isEmpty(dropOffAddress)) {
            searchBundle.putString("dropoff_address", dropOffAddress);
        }

        String pickupState = jsStorage.getPickUpStateName();

        if (!TextUtils.isEmpty(pickupState)) {
            searchBundle.putString("pickup_state", pickupState);
        }

        String pickupCountryId = jsStorage.getPickUpCountryId();

        if (!TextUtils.isEmpty(pickupCountryId)) {
            // The country id goes under pickup_continent, and the dropoff side below uses
            // dropoff_continent the same way.
            searchBundle.putString("pickup_continent", pickupCountryId);
        }

        String dropOffState = jsStorage.getReturnStateName();

        if (!TextUtils.isEmpty(dropOffState)) {
            searchBundle.putString("dropoff_state", dropOffState);
        }
        String dropOffCountryId = jsStorage.getReturnCountryId();

        if (!TextUtils.isEmpty(dropOffCountryId)) {
            searchBundle.putString("dropoff_continent", dropOffCountryId);
        }

        // Store ids are read from the fields directly, with no getter and no fallback, so an empty
        // return store id is simply left out.
        String sStoreId = jsStorage.pickUpStoreId;

        if (!TextUtils.isEmpty(sStoreId)) {
            searchBundle.putString("pickup_store_id", sStoreId);
        }

        String rStoreId = jsStorage.returnStoreId;

        if (!TextUtils.isEmpty(rStoreId)) {
            searchBundle.putString("dropoff_store_id", rStoreId);
        }

        try {
            // Unlike the bundle, the tracking properties always carry ids and names, NO_VALUE
            // landmarks included, and use empty strings for missing coordinates. Any exception
            // here drops the event without a trace.
            m.put("pickup_city_id", jsStorage.getPickUpCityId());
            m.put("dropoff_city_id", jsStorage.getReturnCityId());
            m.put("pickup_city_name", jsStorage.getPickUpCityName());
            m.put("dropoff_city_name", jsStorage.getReturnCityName());

            m.put("pickup_landmark_id", jsStorage.getPickUpLandmarkId());
            m.put("dropoff_landmark_id", jsStorage.getReturnLandmarkId());
            m.put("pickup_landmark_name", jsStorage.getPickUpLandmarkName());
            m.put("dropoff_landmark_name", jsStorage.getReturnLandmarkName());

            String pLat = jsStorage.getPickUpLandmarkLat();
            m.put("pickup_lat", pLat == null ? "" : pLat);

            String dLat = jsStorage.getReturnLandmarkLat();
            m.put("dropoff_lat", dLat == null ? "" : dLat);
            String pLng = jsStorage.getPickUpLandmarkLng();

            m.put("pickup_lng", pLng == null ? "" : pLng);

            String dLng = jsStorage.getReturnLandmarkLng();

            m.put("dropoff_lng", dLng == null ? "" : dLng);

            if (needTrack) {
                SATracker
                        .click()
                        .category("预订流程")
                        .label("search_list")
                        .action("vehicle_search")
                        .objModule("zzc_rental")
                        .extProperties(m)
                        .track(view);
            }

        } catch (Exception ignored) {

        }

        return searchBundle;
    }

    // 同地取还: 取车点同时作为还车点
    private static Bundle fillLocationParams(JSLocalStorage jsStorage, Bundle searchBundle, JSONObject m) throws JSONException {
        // Each pickup value is read once and written to both the pickup_ and dropoff_ keys, so
        // return-side fields are ignored entirely. Landmark id and name always go into the
        // tracking properties, and coordinates go in as empty strings when missing. Address,
        // state, country and store id reach only the bundle, each only when non-empty.
        String cityId = jsStorage.getPickUpCityId();
        searchBundle.putString("pickup_city", cityId);
        searchBundle.putString("dropoff_city", cityId);
        m.put("pickup_city_id", cityId);
        m.put("dropoff_city_id", cityId);

        String cityName = jsStorage.getPickUpCityName();
        searchBundle.putString("pickup_city_name", cityName);
        searchBundle.putString("dropoff_city_name", cityName);
        m.put("pickup_city_name", cityName);
        m.put("dropoff_city_name", cityName);

        String landmarkId = jsStorage.getPickUpLandmarkId();
        if (!TextUtils.isEmpty(landmarkId) && !TextUtils.equals(landmarkId, NO_VALUE)) {
            searchBundle.putString("pickup_landmark", landmarkId);
            searchBundle.putString("dropoff_landmark", landmarkId);
        }
        m.put("pickup_landmark_id", landmarkId);
        m.put("dropoff_landmark_id", landmarkId);

        String lat = jsStorage.getPickUpLandmarkLat();
        if (!TextUtils.isEmpty(lat)) {
            searchBundle.putString("pickup_lat", lat);
            searchBundle.putString("dropoff_lat", lat);
            m.put("pickup_lat", lat);
            m.put("dropoff_lat", lat);
        } else {
            m.put("pickup_lat", "");
            m.put("dropoff_lat", "");
        }

        String lng = jsStorage.getPickUpLandmarkLng();
        if (!TextUtils.isEmpty(lng)) {
            searchBundle.putString("pickup_lng", lng);
            searchBundle.putString("dropoff_lng", lng);
            m.put("pickup_lng", lng);
            m.put("dropoff_lng", lng);
        } else {
            m.put("pickup_lng", "");
            m.put("dropoff_lng", "");
        }

        String landmarkName = jsStorage.getPickUpLandmarkName();
        if (!TextUtils.isEmpty(landmarkName)) {
            searchBundle.putString("pickup_name", landmarkName);
            searchBundle.putString("dropoff_name", landmarkName);
        }
        m.put("pickup_landmark_name", landmarkName);
        m.put("dropoff_landmark_name", landmarkName);

        String address = jsStorage.getPickUpLandmarkAddress();
        if (!TextUtils.isEmpty(address)) {
            searchBundle.putString("pickup_address", address);
            searchBundle.putString("dropoff_address", address);
        }

        String stateName = jsStorage.getPickUpStateName();
        if (!TextUtils.isEmpty(stateName)) {
            searchBundle.putString("pickup_state", stateName);
            searchBundle.putString("dropoff_state", stateName);
        }

        String countryId = jsStorage.getPickUpCountryId();
        if (!TextUtils.isEmpty(countryId)) {
            searchBundle.putString("pickup_continent", countryId);
            searchBundle.putString("dropoff_continent", countryId);
        }

        String storeId = jsStorage.pickUpStoreId;
        if (!TextUtils.isEmpty(storeId)) {
            searchBundle.putString("pickup_store_id", storeId);
            searchBundle.putString("dropoff_store_id", storeId);
        }

        return searchBundle;
    }


    public static String buildBookListUrl(final View view, JSLocalStorage jsStorage) {
        // Builds the list-page URL from the base URL and the tracked bundle, so every call also
        // records the search event.
        final Uri.Builder builder = Uri.parse(NetConfig.getBaseUrl() + "/w/book/list.php").buildUpon();

        Bundle bundle = buildSearchBundle(jsStorage, view);

        // Every bundle value is turned into a string: diff_place becomes true or false and
        // day_count its decimal digits. Empty keys and null or empty values are skipped, and
        // Uri.Builder encodes each pair it appends.
        for (String key : bundle.keySet()) {

            if (TextUtils.isEmpty(key)) {
                continue;
            }

            Object o = bundle.get(key);

            if (o == null) {
                continue;
            }

            String value = o.toString();

            if (TextUtils.isEmpty(value)) {
                continue;
            }

            builder.appendQueryParameter(key, value);
        }

        return builder.build().toString();
    }


    /**
     * The display getters return the stored name, or the default string resource when the name is
     * empty; that default is then also written into the field.
     */
    public CharSequence getPickUpLandmarkDisplayName() {
        return getPickUpLandmarkName();
    }

    public CharSequence getReturnLandmarkDisplayName() {
        return getReturnLandmarkName();
    }
    //  获取上车城市名称
    public CharSequence getPickUpCityDisplayName() {
        return getPickUpCityName();
    }

    public CharSequence getReturnCityDisplayName() {
        return getReturnCityName();
    }

    public void setReturnMinute(int returnMinute) {
        this.returnMinute = String.valueOf(returnMinute);
    }

    /**
     * Month values follow Calendar.MONTH and are zero-based, because setReturnTime passes them
     * unchanged; a stored 0 means January.
     */
    public void setReturnMonth(int rentPeriodTill_MONTH) {
        this.returnMonth = String.valueOf(rentPeriodTill_MONTH);
    }

    public void setReturnYear(int rentPeriodTill_YEAR) {
        this.returnYear = String.valueOf(rentPeriodTill_YEAR);
    }

    public void setReturnLandmarkShow(String lm_show) {
        this.returnLandmarkShow = lm_show;
    }

    /**
     * Falls back to the pickup value and caches it; if that is null too, the field stays null and
     * the check runs again on the next call.
     */
    public String getReturnLandmarkShow() {
        if (TextUtils.isEmpty(returnLandmarkShow)) {
            returnLandmarkShow = getPickUpLandmarkShow();
        }
        return returnLandmarkShow;
    }

    /**
     * Persists the mode so that later no-argument constructions start with it. returnInOtherPlace
     * becomes true only for 1, not for 3 or 5, although buildSearchParams sends all three down the
     * different-place branch.
     */
    public void setOpenReturnInOtherPlace(int openReturnInOtherPlace) {
        this.openReturnInOtherPlace = openReturnInOtherPlace;
        this.returnInOtherPlace = openReturnInOtherPlace == 1;

        SPUtils.putInt(OPEN_RETURN_KEY, openReturnInOtherPlace);
    }

    public String getPickUpLandmarkAddress() {
        return pickUpLandmarkAddress;
    }

    /**
     * Writes back DEFAULT_LANDMARK_ID when the field is empty, so the result is never empty;
     * NO_VALUE passes through unchanged. The return-side landmark getter chains to this one.
     */
    public String getPickUpLandmarkId() {
        if (TextUtils.isEmpty(pickUpLandmarkId)) {
            pickUpLandmarkId = DEFAULT_LANDMARK_ID;
        }

        return pickUpLandmarkId;
    }

    public String getPickUpLandmarkLat() {
        return pickUpLandmarkLat;
    }

    public String getPickUpLandmarkLng() {
        return pickUpLandmarkLng;
    }

    /**
     * 设置取车时间, 已过期时改用默认取车时间
     */
    public void setPickUpTime(long time) {

        // With verifyExpired set, a time before getEarliestAllowedTime is swapped for
        // getDefaultPickUpTime before it is split. The parts are taken in the device's default
        // time zone through Calendar.getInstance, and the month is stored zero-based.
        if (verifyExpired && time < getEarliestAllowedTime()) {
            time = getDefaultPickUpTime();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        setPickUpYear(calendar.get(Calendar.YEAR));
        setPickUpMonth(calendar.get(Calendar.MONTH));
        setPickUpDate(calendar.get(Calendar.DAY_OF_MONTH));
        setPickUpHour(calendar.get(Calendar.HOUR_OF_DAY));
        setPickUpMinute(calendar.get(Calendar.MINUTE));
    }


    /**
     * 取车最早时间: 前一天 0 点与城市当地时间中的较晚者
     *
     * @return time
     */
    public long getEarliestAllowedTime() {
        // The calendar's time zone is whatever DateUtils.getCalendar sets. getCityLocalTimeMillis
        // returns 0 when no city data is stored, and the midnight value is then the result.
        Calendar calendar = DateUtils.getCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, -1);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        long now = Math.max(calendar.getTimeInMillis(), getCityLocalTimeMillis());
        return now;
    }

    /**
     * 设置还车时间, 早于取车时间时改用默认还车时间
     */
    public void setReturnTime(long time) {
        // The lower bound is getEarliestReturnTime, which is getPickUpTime, so this call may first
        // replace an expired pickup. A rejected return then becomes that pickup plus
        // DEFAULT_RENT_DAYS.
        if (verifyExpired && time < getEarliestReturnTime()) {
            time = getDefaultReturnTime();
        }

        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(time);
        setReturnYear(calendar.get(Calendar.YEAR));
        setReturnMonth(calendar.get(Calendar.MONTH));
        setReturnDate(calendar.get(Calendar.DAY_OF_MONTH));
        setReturnHour(calendar.get(Calendar.HOUR_OF_DAY));
        setReturnMinute(calendar.get(Calendar.MINUTE));
    }

    public void setPickUpLandmarkAddress(String address) {
        this.pickUpLandmarkAddress = address;
    }

    /**
     * A null id is ignored and the current value is kept. An empty string is stored, and
     * getPickUpLandmarkId then turns it into the default, which is why the region code passes
     * values through orEmpty.
     */
    public void setPickUpLandmarkId(final String landmarkId) {
        if (landmarkId == null) {
            return;
        }
        this.pickUpLandmarkId = landmarkId;
    }

    public void setPickUpLandmarkLat(final String landmarkLat) {
        this.pickUpLandmarkLat = landmarkLat;
    }

    public void setPickUpLandmarkLng(final String landmarkLng) {
        this.pickUpLandmarkLng = landmarkLng;
    }

    /**
     * When empty, fills in the default_landmark string resource through the application context
     * and keeps it, so later reads and toString see that default name.
     */
    public String getPickUpLandmarkName() {
        if (TextUtils.isEmpty(pickUpLandmarkName)) {
            pickUpLandmarkName = Utils.getContext().getString(R.string.default_landmark);
        }

        return pickUpLandmarkName;
    }

    public String getPickUpLandmarkNameEn() {
        return pickUpLandmarkNameEn;
    }

    public String getPickUpLandmarkShow() {
        return pickUpLandmarkShow;
    }

    public void setPickUpLandmarkShow(String pickUpLandmarkShow) {
        this.pickUpLandmarkShow = pickUpLandmarkShow;
    }

    /**
     * Cities are compared first. With equal cities, landmark ids decide unless either one is
     * NO_VALUE; in that case coordinates are compared only when both latitudes and both longitudes
     * are present, and names decide otherwise. Example: same city, pickup landmark NO_VALUE, both
     * latitudes set, return longitude empty and equal names give false. The getters fill return
     * fields from pickup ones, so an empty return side compares as equal.
     */
    public boolean hasDifferentLocation() {
        final boolean diffCity;

        final boolean diffLandmark;

        //先根据城市判断是否是不同地取还车
        diffCity = !TextUtils.equals(getPickUpCityId(), getReturnCityId());

        if (diffCity) {
            return true;
        }

        if (TextUtils.equals(getPickUpLandmarkId(), NO_VALUE) || TextUtils.equals(getReturnLandmarkId(), NO_VALUE)) {
            //如果场地信息不存在

            if (!TextUtils.isEmpty(getPickUpLandmarkLat()) && !TextUtils.isEmpty(getReturnLandmarkLat())) {
                //包含坐标, 那就比较坐标
                if (!TextUtils.isEmpty(getPickUpLandmarkLng()) && !TextUtils.isEmpty(getReturnLandmarkLng())) {
                    diffLandmark = !(TextUtils.equals(getPickUpLandmarkLat(), getReturnLandmarkLat()) &&
                            TextUtils.equals(getPickUpLandmarkLng(), getReturnLandmarkLng()));
                } else {
                    return !TextUtils.equals(getPickUpLandmarkName(), getReturnLandmarkName());
                }
            } else {
                //否则比较名称
                return !TextUtils.equals(getPickUpLandmarkName(), getReturnLandmarkName());
            }
        } else {
            diffLandmark = !TextUtils.equals(getPickUpLandmarkId(), getReturnLandmarkId());
        }


        return diffLandmark;
    }

    /**
     * forPickUp true checks the return store id and also needs openReturnInOtherPlace; forPickUp
     * false checks the pickup store id. Either way an empty dealerId gives false. Example:
     * forPickUp true with openReturnInOtherPlace false gives false even when a return store and a
     * dealer exist.
     */
    public boolean hasDealerStore(boolean forPickUp, boolean openReturnInOtherPlace) {
        final boolean noStore;
        if (forPickUp) {
            noStore = !openReturnInOtherPlace || TextUtils.isEmpty(returnStoreId);
        } else {
            noStore = TextUtils.isEmpty(pickUpStoreId);
        }

        return !(TextUtils.isEmpty(dealerId) || noStore);
    }

    /**
     * Site and dealer are first copied from the storage returned by ZZCLocalStorage.getInstance().getBookLocalStorage(), then
     * cleared by applyStoreInfo if no store matches. forPickUp true writes the region to the
     * return side. false writes it to the pickup side, and also to the return side when
     * needsUpdate holds. For example, with forPickUp true, pickUpStoreId is copied first, so the
     * check inside applyReturnRegion keeps the dealer when that storage has a pickup store and a
     * dealerId.
     */
    public void applyRegionAndDealer(Region data, boolean forPickUp, boolean openReturnInOtherPlace) {
        // Marks the instance with source 1, then takes site and dealer from the booking storage
        // before any region is applied, because applyStoreInfo later keeps or clears exactly these
        // values.
        setSource(1);
        JSLocalStorage currentData = ZZCLocalStorage.getInstance().getBookLocalStorage();
        this.site = currentData.site;
        this.dealerId = currentData.dealerId;
        this.dealerEn = currentData.dealerEn;

        if (forPickUp) {

            pickUpStoreId = currentData.pickUpStoreId;

            applyReturnRegion(data, openReturnInOtherPlace);

        } else {
            // The copied returnStoreId decides the result of applyPickUpRegion, whose
            // hasDealerStore(true, …) check reads the return store id together with
            // openReturnInOtherPlace.
            returnStoreId = currentData.returnStoreId;

            applyPickUpRegion(data, openReturnInOtherPlace);

            // When the return side is rewritten too, applyPickUpRegion has already emptied
            // pickUpStoreId. The applyStoreInfo call inside applyReturnRegion then finds no store
            // and leaves dealer, dealerEn and site empty.
            if (needsUpdate(data.state_cn, ZZCLocalStorage.getInstance().getBookLocalStorage().getReturnStateName())) {
                applyReturnRegion(data, openReturnInOtherPlace);
            }
        }
    }

    /**
     * True when the storage from ZZCLocalStorage.getInstance().getBookLocalStorage() is in MODE_NONE, or when the two state
     * names differ. Equal states in any other mode leave the return side alone.
     */
    public static boolean needsUpdate(String pick, String returnPick) {
        // The mode comes from the booking storage, not from any instance a caller passes in;
        // copyPickUpTo depends on this as well.
        return ZZCLocalStorage.getInstance().getBookLocalStorage().getOpenReturnInOtherPlace() == MODE_NONE ||
                !TextUtils.equals(pick, returnPick);
    }

    /**
     * First clears this side's store id, then keeps or clears dealer, dealerEn and site according
     * to currentData's hasDealerStore, and returns true when they were cleared. When currentData
     * is this, the clearing does not affect the check, because each side's check reads the other
     * side's store id.
     */
    public boolean applyStoreInfo(JSLocalStorage currentData, boolean forPickUp, boolean openReturnInOtherPlace) {
        if (forPickUp) {
            this.pickUpStoreId = "";
        } else {
            this.returnStoreId = "";
        }

        final boolean usingPoi = !currentData.hasDealerStore(forPickUp, openReturnInOtherPlace);
        if (usingPoi) {
            this.dealerId = "";
            this.dealerEn = "";

            this.site = "";
        } else {
            this.dealerId = currentData.dealerId;
            this.dealerEn = currentData.dealerEn;
            this.site = currentData.site;
        }

        return usingPoi;
    }


    /**
     * Copies one side's store id plus the dealer and site from another instance, leaving the other
     * side's store id untouched.
     */
    public void copyStoreAndDealer(JSLocalStorage poiRegion, boolean forPickUp) {
        if (forPickUp) {
            pickUpStoreId = poiRegion.pickUpStoreId;
        } else {
            returnStoreId = poiRegion.returnStoreId;
        }

        dealerId = poiRegion.dealerId;
        dealerEn = poiRegion.dealerEn;

        site = poiRegion.site;
    }

    /**
     * Overwrites the whole pickup side from the region. orEmpty turns null into an empty string so
     * the null-skipping setters still clear old values and the getters fall back to their
     * defaults. English names fall back to the _cn values, and coordinates and address are blanked
     * before applyStoreInfo settles dealer and site.
     */
    private void applyPickUpRegion(Region data, boolean openReturnInOtherPlace) {
        setPickUpCityId(orEmpty(data.city_id));
        setPickUpCityName(orEmpty(data.city_cn));
        setPickUpCityNameEn(orEmpty(TextUtils.isEmpty(data.city_en) ? data.city_cn : data.city_en));
        setPickUpLandmarkId(orEmpty(data.landmark_id));
        this.pickUpLandmarkName = orEmpty(data.landmark_cn);
        this.pickUpLandmarkNameEn = orEmpty(TextUtils.isEmpty(data.landmark_en) ? data.landmark_cn : data.landmark_en);
        setPickUpStateName(orEmpty(data.state_cn));
        setPickUpCountryId(orEmpty(data.region_id));
        setPickUpLandmarkLat("");
        setPickUpLandmarkLng("");
        setPickUpLandmarkAddress("");

        applyStoreInfo(this, true, openReturnInOtherPlace);
    }

    /**
     * Mirror of applyPickUpRegion for the return side; its applyStoreInfo call checks the pickup
     * store id.
     */
    private void applyReturnRegion(final Region data, boolean openReturnInOtherPlace) {
        setReturnCityId(orEmpty(data.city_id));
        setReturnCityName(orEmpty(data.city_cn));
        setReturnCityNameEn(orEmpty(TextUtils.isEmpty(data.city_en) ? data.city_cn : data.city_en));
        setReturnLandmarkId(orEmpty(data.landmark_id));
        setReturnLandmarkName(orEmpty(data.landmark_cn));
        setReturnLandmarkNameEn(orEmpty(TextUtils.isEmpty(data.landmark_en) ? data.landmark_cn : data.landmark_en));
        setReturnStateName(orEmpty(data.state_cn));
        setReturnCountryId(orEmpty(data.region_id));
        setReturnLandmarkLat("");
        setReturnLandmarkLng("");
        setReturnLandmarkAddress("");

        applyStoreInfo(this, false, openReturnInOtherPlace);
    }

    /**
     * Runs only when needsUpdate holds. If the target's return state is empty, copyReturnTo copies
     * the source's return side instead, whose getters fill blanks from the source's pickup values.
     * Otherwise the source's pickup location, POI fields, city local time and store id become the
     * target's return side. Source and target may be the same object, as in publishState.
     */
    public static void copyPickUpTo(final JSLocalStorage jsStorage, final JSLocalStorage targetStorage) {

        String dstStateName = targetStorage.getReturnStateName();
        if (needsUpdate(jsStorage.getPickUpStateName(), dstStateName)) {

            if (TextUtils.isEmpty(dstStateName)) {
                copyReturnTo(jsStorage, targetStorage);
            } else {
                targetStorage.setReturnCityId(jsStorage.getPickUpCityId());
                targetStorage.setReturnCityName(jsStorage.getPickUpCityName());
                targetStorage.setReturnCityNameEn(jsStorage.getPickUpCityNameEn());
                targetStorage.setReturnStateName(jsStorage.getPickUpStateName());
                targetStorage.setReturnCountryId(jsStorage.getPickUpCountryId());
                targetStorage.cityLocalTime = jsStorage.cityLocalTime;
                targetStorage.setReturnLandmarkId(jsStorage.getPickUpLandmarkId());
                targetStorage.setReturnLandmarkName(jsStorage.getPickUpLandmarkName());
                targetStorage.setReturnLandmarkNameEn(jsStorage.getPickUpLandmarkNameEn());
                targetStorage.setReturnLandmarkShow(jsStorage.getPickUpLandmarkShow());
                targetStorage.setReturnLandmarkLat(jsStorage.getPickUpLandmarkLat());
                targetStorage.setReturnLandmarkLng(jsStorage.getPickUpLandmarkLng());
                targetStorage.setReturnLandmarkAddress(jsStorage.getPickUpLandmarkAddress());

                targetStorage.setReturnCityIdPoi(jsStorage.getPickUpCityIdPoi());
                targetStorage.setReturnCityNamePoi(jsStorage.getPickUpCityNamePoi());
                targetStorage.setReturnCityNameEnPoi(jsStorage.getPickUpCityNameEnPoi());
                targetStorage.setReturnStateNamePoi(jsStorage.getPickUpStateNamePoi());

                targetStorage.returnStoreId = jsStorage.pickUpStoreId;
            }
        }
    }

    /**
     * Each value goes through the source's getters, so blanks arrive as pickup values or defaults.
     * The exceptions are state, coordinates and address, whose getters have no fallback; the
     * country id, which falls back to DEFAULT_COUNTRY_ID; and returnStoreId, which is copied raw.
     */
    private static void copyReturnTo(final JSLocalStorage jsStorage, final JSLocalStorage targetStorage) {
        targetStorage.setReturnCityId(jsStorage.getReturnCityId());
        targetStorage.setReturnCityName(jsStorage.getReturnCityName());
        targetStorage.setReturnCityNameEn(jsStorage.getReturnCityNameEn());
        targetStorage.setReturnStateName(jsStorage.getReturnStateName());
        targetStorage.setReturnCountryId(jsStorage.getReturnCountryId());
        targetStorage.cityLocalTime = jsStorage.cityLocalTime;
        targetStorage.setReturnLandmarkId(jsStorage.getReturnLandmarkId());
        targetStorage.setReturnLandmarkName(jsStorage.getReturnLandmarkName());
        targetStorage.setReturnLandmarkNameEn(jsStorage.getReturnLandmarkNameEn());
        targetStorage.setReturnLandmarkShow(jsStorage.getReturnLandmarkShow());
        targetStorage.setReturnLandmarkLat(jsStorage.getReturnLandmarkLat());
        targetStorage.setReturnLandmarkLng(jsStorage.getReturnLandmarkLng());
        targetStorage.setReturnLandmarkAddress(jsStorage.getReturnLandmarkAddress());

        targetStorage.setReturnCityIdPoi(jsStorage.getReturnCityIdPoi());
        targetStorage.setReturnCityNamePoi(jsStorage.getReturnCityNamePoi());
        targetStorage.setReturnCityNameEnPoi(jsStorage.getReturnCityNameEnPoi());
        targetStorage.setReturnStateNamePoi(jsStorage.getReturnStateNamePoi());

        targetStorage.returnStoreId = jsStorage.returnStoreId;
    }

    /**
     * Fills the target's POI fields from the source's resolved city values, so blanks become the
     * source's defaults or, on the return side, its pickup values.
     */
    public static void copyBasics(final JSLocalStorage jsStorage, final JSLocalStorage targetStorage) {
        targetStorage.setPickUpCityIdPoi(jsStorage.getPickUpCityId());
        targetStorage.setPickUpCityNamePoi(jsStorage.getPickUpCityName());
        targetStorage.setPickUpCityNameEnPoi(jsStorage.getPickUpCityNameEn());
        targetStorage.setPickUpStateNamePoi(jsStorage.getPickUpStateName());

        targetStorage.setReturnCityIdPoi(jsStorage.getReturnCityId());
        targetStorage.setReturnCityNamePoi(jsStorage.getReturnCityName());
        targetStorage.setReturnCityNameEnPoi(jsStorage.getReturnCityNameEn());
        targetStorage.setReturnStateNamePoi(jsStorage.getReturnStateName());
    }

    /**
     * The time parts are strings. Each getter parses its field and, when parsing fails (null,
     * empty or non-numeric), returns a fallback; here it is the current year.
     */
    public int getPickUpYear() {
        try {
            return Integer.parseInt(pickUpYear);
        } catch (Exception ignored) {
            return DateUtils.getCalendar().get(Calendar.YEAR);
        }
    }

    public void setPickUpYear(final int pickUpYear) {
        this.pickUpYear = String.valueOf(pickUpYear);
    }

    /**
     * The fallback month is zero-based like Calendar.MONTH. If the stored day is below today's
     * day, the next month is taken: day 3 while today is the 20th moves one month ahead. With no
     * usable day either, the month ADVANCE_DAYS from today is used.
     */
    public int getPickUpMonth() {
        try {
            return Integer.parseInt(pickUpMonth);
        } catch (Exception ignored) {
            Calendar calendar = DateUtils.getCalendar();
            //取车日小于今天的日期, 说明取车在下个月
            try {
                if (Integer.parseInt(pickUpDate) < calendar.get(Calendar.DAY_OF_MONTH)) {
                    calendar.add(Calendar.MONTH, 1);
                }
            } catch (Exception ignored1) {
                calendar.add(Calendar.DAY_OF_MONTH, ADVANCE_DAYS);
            }

            return calendar.get(Calendar.MONTH);
        }
    }

    public void setPickUpMonth(final int pickUpMonth) {
        this.pickUpMonth = String.valueOf(pickUpMonth);
    }

    /**
     * The fallback is the day of month ADVANCE_DAYS after today.
     */
    public int getPickUpDay() {
        try {
            return Integer.parseInt(pickUpDate);
        } catch (Exception ignored) {
            Calendar calendar = DateUtils.getCalendar();
            calendar.add(Calendar.DAY_OF_MONTH, ADVANCE_DAYS);
            return calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    public void setPickUpDate(final int pickUpDate) {
        this.pickUpDate = String.valueOf(pickUpDate);
    }

    /**
     * The hour falls back to 10 and the minute to 0, the hour that getDefaultPickUpTime also sets.
     */
    public int getPickUpHour() {
        try {
            return Integer.parseInt(pickUpHour);
        } catch (Exception ignored) {
            return 10;
        }
    }

    public void setPickUpHour(final int pickUpHour) {
        this.pickUpHour = String.valueOf(pickUpHour);
    }

    public int getPickUpMinute() {
        try {
            return Integer.parseInt(pickUpMinute);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public void setPickUpMinute(final int pickUpMinute) {
        this.pickUpMinute = String.valueOf(pickUpMinute);
    }

    /**
     * No fallback here: a null or empty return state stays as it is, and copyPickUpTo uses that to
     * choose between its two copy paths.
     */
    public String getReturnStateName() {
        return returnStateName;
    }


    public int getReturnYear() {
        try {
            return Integer.parseInt(returnYear);
        } catch (Exception ignored) {
            return DateUtils.getCalendar().get(Calendar.YEAR);
        }
    }

    /**
     * The fallback is the later of the current month and the pickup month, both zero-based; the
     * pickup month may itself come from its own fallback.
     */
    public int getReturnMonth() {
        try {
            return Integer.parseInt(returnMonth);
        } catch (Exception ignored) {
            Calendar calendar = DateUtils.getCalendar();
            int monthToBe = Math.max(calendar.get(Calendar.MONTH), getPickUpMonth());
            return monthToBe;
        }
    }

    /**
     * The fallback sets today's calendar to the stored pickup day and adds DEFAULT_RENT_DAYS,
     * letting the month roll over: pickup day 28 in a 30-day month gives 5. Without a usable
     * pickup day it adds ADVANCE_DAYS plus DEFAULT_RENT_DAYS to today.
     */
    public int getReturnDate() {
        try {
            return Integer.parseInt(returnDate);
        } catch (Exception ignored) {
            Calendar calendar = DateUtils.getCalendar();
            try {
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(pickUpDate));
                calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_RENT_DAYS);
            } catch (Exception ignored1) {
                calendar.add(Calendar.DAY_OF_MONTH, ADVANCE_DAYS + DEFAULT_RENT_DAYS);
            }

            return calendar.get(Calendar.DAY_OF_MONTH);
        }
    }

    public void setReturnDate(final int returnDate) {
        this.returnDate = String.valueOf(returnDate);
    }

    public int getReturnHour() {
        try {
            return Integer.parseInt(returnHour);
        } catch (Exception ignored) {
            return 10;
        }
    }

    public void setReturnHour(final int returnHour) {
        this.returnHour = String.valueOf(returnHour);
    }

    public int getReturnMinute() {
        try {
            return Integer.parseInt(returnMinute);
        } catch (Exception ignored) {
            return 0;
        }
    }

    public void setReturnLandmarkAddress(String address) {
        this.returnLandmarkAddress = address;
    }

    public void setReturnLandmarkId(String landmarkId) {
        if (landmarkId == null) {
            return;
        }
        this.returnLandmarkId = landmarkId;
    }

    public String getReturnLandmarkLat() {
        return returnLandmarkLat;
    }

    public String getReturnLandmarkLng() {
        return returnLandmarkLng;
    }

    public void setReturnLandmarkName(String name) {
        this.returnLandmarkName = name;
    }

    public void setReturnLandmarkNameEn(String nameEn) {
        this.returnLandmarkNameEn = nameEn;
    }

    public void setReturnLandmarkLat(String lat) {
        this.returnLandmarkLat = lat;
    }

    public void setReturnLandmarkLng(String lng) {
        this.returnLandmarkLng = lng;
    }

    /**
     * Defaults to DEFAULT_COUNTRY_ID rather than to the pickup country, and stores that value.
     */
    public String getReturnCountryId() {
        if (TextUtils.isEmpty(returnCountryId)) {
            returnCountryId = DEFAULT_COUNTRY_ID;
        }
        return returnCountryId;
    }

    public void setReturnCountryId(String returnCountryId) {
        if (returnCountryId == null) {
            return;
        }
        this.returnCountryId = returnCountryId;
    }

    /**
     * The return POI getters fall back to the matching pickup POI getter, and that one falls back
     * to the plain pickup getter. For id, name and state the chain ends at a constant or a string
     * resource; for the English name it ends at the raw pickup English name.
     */
    public String getReturnCityIdPoi() {
        if (TextUtils.isEmpty(returnCityIdPoi)) {
            returnCityIdPoi = getPickUpCityIdPoi();
        }
        return returnCityIdPoi;
    }

    public void setReturnCityIdPoi(String returnCityIdPoi) {
        this.returnCityIdPoi = returnCityIdPoi;
    }

    public String getReturnCityNamePoi() {
        if (TextUtils.isEmpty(returnCityNamePoi)) {
            returnCityNamePoi = getPickUpCityNamePoi();
        }

        return returnCityNamePoi;
    }

    public void setReturnCityNamePoi(String returnCityNamePoi) {
        this.returnCityNamePoi = returnCityNamePoi;
    }

    public String getReturnCityNameEnPoi() {
        if (TextUtils.isEmpty(returnCityNameEnPoi)) {
            returnCityNameEnPoi = getPickUpCityNameEnPoi();
        }

        return returnCityNameEnPoi;
    }

    public void setReturnCityNameEnPoi(String returnCityNameEnPoi) {
        this.returnCityNameEnPoi = returnCityNameEnPoi;
    }

    public String getReturnStateNamePoi() {
        if (TextUtils.isEmpty(returnStateNamePoi)) {
            returnStateNamePoi = getPickUpStateNamePoi();
        }
        return returnStateNamePoi;
    }

    public void setReturnStateNamePoi(String returnStateNamePoi) {
        this.returnStateNamePoi = returnStateNamePoi;
    }

    public String getReturnLandmarkAddress() {
        return returnLandmarkAddress;
    }

    /**
     * Falls back to getPickUpLandmarkId, which is never empty, and stores the result, so later
     * changes to the pickup landmark no longer reach this field.
     */
    public String getReturnLandmarkId() {
        if (TextUtils.isEmpty(returnLandmarkId)) {
            returnLandmarkId = getPickUpLandmarkId();
        }
        return returnLandmarkId;
    }

    public String getReturnLandmarkName() {
        if (TextUtils.isEmpty(returnLandmarkName)) {
            returnLandmarkName = getPickUpLandmarkName();
        }

        return returnLandmarkName;
    }

    public String getReturnLandmarkNameEn() {
        if (TextUtils.isEmpty(returnLandmarkNameEn)) {
            returnLandmarkNameEn = getPickUpLandmarkNameEn();
        }

        return returnLandmarkNameEn;
    }

    /**
     * The same caching fallback for the city: once read, the return city id stays at the pickup
     * city id of that moment.
     */
    public String getReturnCityId() {
        if (TextUtils.isEmpty(returnCityId)) {
            returnCityId = getPickUpCityId();
        }
        return returnCityId;
    }

    public String getReturnCityName() {
        if (TextUtils.isEmpty(returnCityName)) {
            returnCityName = getPickUpCityName();
        }
        return returnCityName;
    }

    public void setReturnCityName(String cityName) {
        this.returnCityName = cityName;
    }


    public void setPickUpStateNamePoi(String pickUpStateNamePoi) {
        this.pickUpStateNamePoi = pickUpStateNamePoi;
    }

    public String getPickUpCountryId() {
        if (TextUtils.isEmpty(pickUpCountryId)) {
            pickUpCountryId = DEFAULT_COUNTRY_ID;
        }
        return pickUpCountryId;
    }

    public void setPickUpCountryId(String pickUpCountryId) {
        if (pickUpCountryId == null) {
            return;
        }
        this.pickUpCountryId = pickUpCountryId;
    }

    public String getPickUpStateNamePoi() {
        if (TextUtils.isEmpty(pickUpStateNamePoi)) {
            pickUpStateNamePoi = getPickUpStateName();
        }
        return pickUpStateNamePoi;
    }

    /**
     * Defaults to the default_state string resource, so copyPickUpTo and hasDifferentLocation
     * compare against that value rather than an empty pickup state.
     */
    public String getPickUpStateName() {
        if (TextUtils.isEmpty(pickUpStateName)) {
            pickUpStateName = Utils.getContext().getString(R.string.default_state);
        }
        return pickUpStateName;
    }

    public void setPickUpStateName(String pickUpStateName) {
        this.pickUpStateName = pickUpStateName;
    }

    public void setReturnStateName(String returnStateName) {
        this.returnStateName = returnStateName;
    }

    public String getPickUpCityNameEnPoi() {
        if (TextUtils.isEmpty(pickUpCityNameEnPoi)) {
            pickUpCityNameEnPoi = getPickUpCityNameEn();
        }
        return pickUpCityNameEnPoi;
    }

    public void setPickUpCityNameEnPoi(String pickUpCityNameEnPoi) {
        this.pickUpCityNameEnPoi = pickUpCityNameEnPoi;
    }

    public String getReturnCityNameEn() {
        if (TextUtils.isEmpty(returnCityNameEn)) {
            returnCityNameEn = getPickUpCityNameEn();
        }

        return returnCityNameEn;
    }

    public void setReturnCityNameEn(String cityNameEn) {
        this.returnCityNameEn = cityNameEn;
    }

    public void setPickUpCityNamePoi(String pickUpCityNamePoi) {
        this.pickUpCityNamePoi = pickUpCityNamePoi;
    }

    public String getPickUpCityNameEn() {
        return pickUpCityNameEn;
    }

    public void setPickUpCityNameEn(String pickUpCityNameEn) {
        this.pickUpCityNameEn = pickUpCityNameEn;
    }

    public String getPickUpCityNamePoi() {
        if (TextUtils.isEmpty(pickUpCityNamePoi)) {
            pickUpCityNamePoi = getPickUpCityName();
        }
        return pickUpCityNamePoi;
    }

    public void setPickUpCityName(String pickUpCityName) {
        this.pickUpCityName = pickUpCityName;
    }

    public String getPickUpCityIdPoi() {
        if (TextUtils.isEmpty(pickUpCityIdPoi)) {
            pickUpCityIdPoi = getPickUpCityId();
        }

        return pickUpCityIdPoi;
    }

    public void setPickUpCityIdPoi(String pickUpCityIdPoi) {
        this.pickUpCityIdPoi = pickUpCityIdPoi;
    }

    public String getPickUpCityName() {
        if (TextUtils.isEmpty(pickUpCityName)) {
            pickUpCityName = Utils.getContext().getString(R.string.default_city);
        }

        return pickUpCityName;
    }

    /**
     * Defaults to DEFAULT_CITY_ID and stores it; the return city id and both POI city ids chain to
     * this value.
     */
    public String getPickUpCityId() {
        if (TextUtils.isEmpty(pickUpCityId)) {
            pickUpCityId = DEFAULT_CITY_ID;
        }

        return pickUpCityId;
    }

    /**
     * Null is ignored, so null cannot clear the id; an empty string does clear it, and the getter
     * then restores the default.
     */
    public void setPickUpCityId(String cityId) {
        if (cityId == null) {
            return;
        }
        this.pickUpCityId = cityId;
    }

    /**
     * Shallow copy through Object.clone: every field, transient ones such as webView and
     * cachedCopy included, is copied by reference. Object.clone does not throw for a class that
     * implements Cloneable.
     */
    @Override
    public JSLocalStorage clone() {
        Object temp = null;

        try {
            temp = super.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        return (JSLocalStorage) temp;
    }

    /**
     * The Gson output uses the SerializedName keys and skips transient fields. It includes
     * verifyExpired and openReturnInOtherPlace under their field names, as well as any defaults
     * the getters have already written back.
     */
    @Override
    public String toString() {
        Gson gson = new Gson();

        String s = gson.toJson(this);

        return s;
    }

    public void setReturnCityId(String returnCityId) {
        if (returnCityId == null) {
            return;
        }

        this.returnCityId = returnCityId;
    }

    /**
     * A SOURCE-retention annotation with no members, applied to getSource; it has no effect at run
     * time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Action {
    }

    public long getPickUpTime() {
        return resolvePickUpTime(true);
    }

    /**
     * Without a stored pickup day, the default time is stored and returned even when verify is
     * false. Otherwise the parts, with their fallbacks, are combined in the device's default time
     * zone with seconds and milliseconds zeroed. verify false returns that raw value, which
     * refreshExpiredDates uses to compare before replacing.
     */
    public long resolvePickUpTime(boolean verify) {
        if (TextUtils.isEmpty(pickUpDate)) {
            long time = getDefaultPickUpTime();
            setPickUpTime(time);
            return time;
        }
        Calendar calendar = Calendar.getInstance();
        calendar.set(getPickUpYear(), getPickUpMonth(), getPickUpDay(), getPickUpHour(), getPickUpMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.getTimeInMillis();
        long time = calendar.getTimeInMillis();

        if (!verify) {
            return time;
        } else {
            // An expired pickup is replaced and stored; setPickUpTime checks it again against the
            // same bound.
            if (verifyExpired && time < getEarliestAllowedTime()) {
                time = getDefaultPickUpTime();
                setPickUpTime(time);
            }
        }

        return time;
    }

    /**
     * Starts from DateUtils.getCalendar, or from the city local time when one is stored, adds
     * ADVANCE_DAYS and passes the result through ceilToInterval with 60. A resulting hour after 10
     * moves to the next day, then the hour is set to 10 while minutes and seconds keep what the
     * earlier steps left. Example: hour 14 gives 10 o'clock the next day, and hour 9 or 10 stays
     * on the same day.
     */
    private long getDefaultPickUpTime() {
        //默认值: 当前时间 + 30 天, 10:00
        Calendar calendar = DateUtils.getCalendar();

        long localTime = getCityLocalTimeMillis();
        if (localTime > 0) {
            //使用当地时间
            calendar.setTimeInMillis(localTime);
        }

        calendar.add(Calendar.DAY_OF_MONTH, ADVANCE_DAYS);
        calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(calendar.getTimeInMillis(), 60));

        if (calendar.get(Calendar.HOUR_OF_DAY) > 10) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }

        calendar.set(Calendar.HOUR_OF_DAY, 10);
        return calendar.getTimeInMillis();
    }

    //默认还车时间: 取车时间 + 默认租期
    private long getDefaultReturnTime() {
        // Built from getPickUpTime, so it may first replace an expired pickup. Calendar.add keeps
        // the clock time when adding DEFAULT_RENT_DAYS across a month end.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getPickUpTime());
        calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_RENT_DAYS);
        return calendar.getTimeInMillis();
    }

    /**
     * Source marker: 0 from the no-argument constructor, and 1 after applyRegionAndDealer and for
     * the instance publishState posts. It is transient, so it is not part of the JSON.
     */
    public void setSource(int source) {
        this.source = source;
    }

    @Action
    public int getSource() {
        return source;
    }

    public void setWebView(WebView webView) {
        this.webView = webView;
    }

    public WebView getWebView() {
        return webView;
    }

    public int getOpenReturnInOtherPlace() {
        return this.openReturnInOtherPlace;
    }

    /**
     * Stores the info as JSON text so it travels with the object; null stores an empty string, and
     * getCityLocalTimeMillis then returns 0.
     */
    public void setCityLocalTime(LocalTimeInfo localTimeInfo) {
        if (localTimeInfo == null) {
            cityLocalTime = "";
        } else {
            cityLocalTime = GsonUtils.toJson(localTimeInfo);
        }
    }

    /**
     * Parses the stored JSON on every call; an empty value or a null parse result gives 0.
     * Otherwise the result is the later of the local time and the minimum pickup time, each passed
     * through ceilToInterval with 30.
     */
    public long getCityLocalTimeMillis() {
        if (TextUtils.isEmpty(cityLocalTime)) {
            return 0;
        }

        LocalTimeInfo localTimeInfo = GsonUtils.fromJson(cityLocalTime, LocalTimeInfo.class);
        if (localTimeInfo == null) {
            return 0;
        }

        return Math.max(com.zentaFen.util.DateUtils.ceilToInterval(localTimeInfo.getLocalTimeMillis(), 30), com.zentaFen.util.DateUtils.ceilToInterval(localTimeInfo.getMinPickupTime(), 30));
    }

    public void clearCachedCopy() {
        cachedCopy = null;
    }

    /**
     * Clones once and returns the same snapshot until clearCachedCopy is called; changes to this
     * object after the first call do not reach it.
     */
    public JSLocalStorage getCachedCopy() {
        if (cachedCopy == null) {
            cachedCopy = clone();
        }

        return cachedCopy;
    }

    /*
        刷新结果, 检查日期是否合法, 不合法, 就取默认值
     */
    public boolean refreshExpiredDates() {
        // Compares the raw times with their bounds, writes defaults where a time falls short, and
        // returns true if either side changed. The pickup is settled first because the return
        // bound, getEarliestReturnTime, reads the pickup time. A return equal to the pickup
        // passes, since only strictly earlier times are replaced.
        if (!verifyExpired) {
            return false;
        }

        boolean pickUpRefresh = false;
        long allowed = getEarliestAllowedTime();
        long puTime = resolvePickUpTime(false);
        if (puTime < allowed) {
            setPickUpTime(getDefaultPickUpTime());
            pickUpRefresh = true;
        }

        allowed = getEarliestReturnTime();

        long pickUpTime = resolveReturnTime(false);
        if (pickUpTime < allowed) {
            setReturnTime(getDefaultReturnTime());
            pickUpRefresh = true;
        }

        return pickUpRefresh;
    }

    /**
     * First mirrors this object's pickup side onto its own return side when needsUpdate holds;
     * with an empty own return state, the self-copy only writes back the return getters'
     * fallbacks. The fresh source-1 instance has a null return state while the pickup state getter
     * returns a string, so needsUpdate holds and copyReturnTo runs. The posted object therefore
     * carries this object's return side, and its pickup fields stay blank.
     */
    public void publishState() {
        copyPickUpTo(this, this);
        JSLocalStorage storage = new JSLocalStorage(1);
        JSLocalStorage.copyPickUpTo(this, storage);
        EventBus.getDefault().post(storage);
    }

    /**
     * Formatted with Locale.CHINA, so EEE gives the Chinese weekday; reading the time may first
     * rewrite expired fields.
     */
    public String getPickUpDisplayDate() {
        return formatPickUpTime("M月d日 HH:mm EEE");

    }

    public String getReturnDisplayDate() {
        return formatReturnTime("M月d日 HH:mm EEE");
    }

    /**
     * The bound is the verified pickup time itself, so a zero-length rental passes and any return
     * before the pickup is rejected.
     */
    public long getEarliestReturnTime() {
        long pickUpTime = getPickUpTime();
        return pickUpTime;
    }

    public long getReturnTime() {
        return resolveReturnTime(true);
    }

    /**
     * Mirror of resolvePickUpTime for the return side. Without a stored return day, the default
     * (pickup plus DEFAULT_RENT_DAYS) is stored and returned. Otherwise the parts are combined,
     * and when verify and verifyExpired are both set, a return before the pickup is replaced and
     * stored.
     */
    public long resolveReturnTime(boolean verify) {
        if (TextUtils.isEmpty(returnDate)) {
            long time = getDefaultReturnTime();
            setReturnTime(time);
            return time;
        }

        Calendar calendar = Calendar.getInstance();
        calendar.set(getReturnYear(), getReturnMonth(), getReturnDate(), getReturnHour(), getReturnMinute(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        long time = calendar.getTimeInMillis();

        if (!verify) {
            return time;
        }

        if (verifyExpired && time < getEarliestReturnTime()) {
            time = getDefaultReturnTime();

            setReturnTime(time);
        }

        return time;
    }

    /**
     * Starts from the earliest allowed time truncated to midnight, adds one year and one day, then
     * subtracts the minute count read from ZZCLocalStorage.getInstance().maxCount.
     */
    public long getLatestBookingTime() {
        // Truncates to that day's midnight before adding one year and one day, and treats maxCount
        // as minutes. Example: with maxCount 0 the limit is midnight one year and one day after
        // the earliest day; with maxCount 60 it is one hour before that.
        Calendar calendar = Calendar.getInstance();
        long earliest = getEarliestAllowedTime();
        calendar.setTimeInMillis(earliest);
        calendar.set(Calendar.MILLISECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.add(Calendar.YEAR, 1);
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        calendar.add(Calendar.MINUTE, -ZZCLocalStorage.getInstance().maxCount);
        return calendar.getTimeInMillis();
    }

    /**
     * Maps null to an empty string so that setters which skip null still overwrite the field.
     */
    private static String orEmpty(String str) {
        return str == null ? "" : str;
    }

    /**
     * Rounds a partial day up: a gap of 1.25 times DateUtils.DAY_MILLIS gives 2 and equal times
     * give 0. A return less than one day before the pickup also gives 0, because ceil rounds
     * toward zero for negative values.
     */
    public static int daysBetween(long pickup, long dropOff) {
        return (int) (Math.ceil((dropOff - pickup) / (double) DateUtils.DAY_MILLIS));
    }

    /**
     * Reads both verified times, so calling it may rewrite expired fields first.
     */
    public int getRentDays() {
        return daysBetween(getPickUpTime(), getReturnTime());
    }

    /**
     * Uses the verified return time, so an early return may be replaced before it is formatted.
     */
    public String formatReturnTime(String format) {
        return DateUtils.formatWithLocale(getReturnTime(), format, Locale.CHINA);
    }

    public String formatPickUpTime(String format) {
        return DateUtils.formatWithLocale(getPickUpTime(), format, Locale.CHINA);
    }
}
