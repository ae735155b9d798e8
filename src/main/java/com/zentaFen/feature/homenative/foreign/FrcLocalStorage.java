/*
 * Stores the pick-up and drop-off choices for a car-rental search in the "AppLocalStorage"
 * SharedPreferences file. These cover city, landmark, store, coordinates, dealer and site, and the
 * two date-times, each kept as separate year, month, day, hour and minute strings, with built-in
 * defaults when a key is absent. The integer accessors parse those strings and fall back to dates
 * computed from now, and getPickUpTimeMillis and getReturnTimeMillis assemble them into epoch
 * milliseconds. resetDefaultDates fills or refreshes the dates, and cacheCurrentValues snapshots
 * the stored values into the cached fields that the has...Changed methods compare against.
 * buildTrackingBundle turns the stored state into a Bundle of search parameters, optionally firing
 * an SATracker click event, and buildUrl appends that Bundle as query parameters to the booking
 * list URL.
 */
package com.zentaFen.feature.homenative.foreign;

import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.annotation.NonNull;

import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.rentcar.RentCarInfo;
import com.zentaFen.network.NetConfig;
import com.zentaFen.view.dialog.PickAgeDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Apart from extraParams, initialized and the cached snapshot fields, the class holds no in-memory
 * copy of the search: every getter reads SharedPreferences and every setter writes it, so separate
 * instances see the same stored values.
 */
public class FrcLocalStorage {
    /**
     * Defaults that the city and landmark getters return only when their key has never been
     * written; savePref stores null as "", so a key once set to null reads back as "" and not as
     * these defaults.
     */
    public static final String DEFAULT_CITY_ID = "3359";
    public static final String DEFAULT_TIMEZONE = "America/Los_Angeles";
    public static final String DEFAULT_LANDMARK_NAME = "洛杉矶国际机场";
    public static final String DEFAULT_LANDMARK_NAME_EN = "Los Angeles Airport";

    public static final String DEFAULT_LANDMARK_ID = "99277";
    public static final String DEFAULT_STORE_ID = "";
    public static final String DEFAULT_LANDMARK_ADDRESS = "";

    /**
     * DEFAULT_RETURN_DAYS is the gap between the default pick-up and return; DEFAULT_PICKUP_HOUR
     * is the default pick-up hour and also the fallback for the return hour.
     */
    public static final int DEFAULT_RETURN_DAYS = 7;
    public static final int DEFAULT_PICKUP_HOUR = 10;

    /**
     * Keys with the GET prefix hold pick-up values and keys with the RETURN prefix hold drop-off
     * values; the month keys hold 0-based Calendar.MONTH values, as written by setPickUpTimeMillis
     * and resetDefaultDates.
     */
    public static final String KEY_ZZC_FRC_O_PLACE = "m_zzc_frc_o_place";
    public static final String KEY_GET_CITY_TIMEZONE = "m_get_city_timezone";
    public static final String KEY_GET_YEAR = "m_get_year";
    public static final String KEY_GET_MONTH = "m_get_month";
    public static final String KEY_GET_DATE = "m_get_date";
    public static final String KEY_GET_HOUR = "m_get_hour";
    public static final String KEY_GET_MINUTE = "m_get_minute";
    public static final String KEY_RETURN_YEAR = "m_return_year";
    public static final String KEY_RETURN_MONTH = "m_return_month";
    public static final String KEY_RETURN_DATE = "m_return_date";
    public static final String KEY_RETURN_HOUR = "m_return_hour";
    public static final String KEY_RETURN_MINUTE = "m_return_minute";
    
    /**
     * The state getters fall back to DEFAULT_CONTINENT, and the country-id getters fall back to
     * DEFAULT_COUNTRY_ID.
     */
    public static final String KEY_GET_CITY_STATE = "m_get_city_state";
    public static final String KEY_GET_COUNTRY_ID = "m_get_country_id";
    public static final String KEY_GET_CITY = "m_get_city";
    public static final String KEY_GET_CITY_NAME = "m_get_city_name";
    public static final String KEY_GET_CITY_NAME_EN = "m_get_city_name_en";
    public static final String KEY_GET_CITY_LM = "m_get_city_lm";
    public static final String KEY_GET_CITY_LM_NAME = "m_get_city_lm_name";
    public static final String KEY_GET_CITY_LM_NAME_EN = "m_get_city_lm_name_en";
    public static final String KEY_GET_CITY_LM_LAT = "m_get_city_lm_lat";
    public static final String KEY_GET_CITY_LM_LNG = "m_get_city_lm_lng";
    public static final String KEY_GET_CITY_LM_ADDRESS = "m_get_city_lm_address";
    public static final String KEY_GET_LANDMARK_TYPE = "m_get_landmark_type";

    public static final String KEY_RETURN_CITY_STATE = "m_return_city_state";
    public static final String KEY_RETURN_COUNTRY_ID = "m_return_country_id";
    public static final String KEY_RETURN_CITY = "m_return_city";
    public static final String KEY_RETURN_CITY_NAME = "m_return_city_name";
    public static final String KEY_RETURN_CITY_NAME_EN = "m_return_city_name_en";
    public static final String KEY_RETURN_CITY_LM = "m_return_city_lm";
    public static final String KEY_RETURN_CITY_LM_NAME = "m_return_city_lm_name";
    public static final String KEY_RETURN_CITY_LM_NAME_EN = "m_return_city_lm_name_en";
    public static final String KEY_RETURN_CITY_LM_LAT = "m_return_city_lm_lat";
    public static final String KEY_RETURN_CITY_LM_LNG = "m_return_city_lm_lng";
    public static final String KEY_RETURN_CITY_LM_ADDRESS = "m_return_city_lm_address";
    public static final String KEY_RETURN_LANDMARK_TYPE = "m_return_landmark_type";

    /**
     * Store ids default to DEFAULT_STORE_ID; isSearchReady requires a non-empty store id for the
     * side it checks.
     */
    public static final String KEY_GET_STORE_ID = "m_get_store_id";
    public static final String KEY_RETURN_STORE_ID = "m_return_store_id";

    /**
     * Dealer and site values are written by applyRentCarInfo and read by isSearchReady and
     * buildTrackingBundle, where a non-empty site becomes the "os" parameter.
     */
    public static final String KEY_SITE = "m_site";
    public static final String KEY_DEALER = "m_dealer";
    public static final String KEY_DEALER_EN = "m_dealer_en";
    public static final String KEY_DEALER_ID = "m_dealer_id";

    public static final String PREFS_NAME = "AppLocalStorage";

    public static final String NO_VALUE = "-1";
    public static final String DEFAULT_CONTINENT = "北美洲";
    public static final String DEFAULT_COUNTRY_ID = "10158";
    public static final String DEFAULT_CITY_NAME = "洛杉矶";
    public static final String DEFAULT_CITY_NAME_EN = "Los Angeles";

    /**
     * Static, so it is shared by all instances; each getRentalDays call overwrites it with return
     * minus pick-up milliseconds.
     */
    public static long timeDiffMillis;
    // Extra query parameters in "key=value&key=value" form
    public String extraParams;

    /**
     * Set to true by cacheCurrentValues; nothing in this class sets it back to false.
     */
    public boolean initialized;

    /**
     * Location snapshot taken by cacheCurrentValues. Each field stays null until then, so the
     * location has...Changed checks report a change, because the getters return non-null defaults.
     */
    public String cachedPickUpCityName;
    public String cachedPickUpCityId;
    public String cachedPickUpLandmarkId;
    public String cachedPickUpLandmarkName;
    public String cachedDropOffCityName;
    public String cachedDropOffCityId;
    public String cachedDropOffLandmarkId;
    public String cachedDropOffLandmarkName;

    /**
     * Raw date strings snapshotted by cacheCurrentValues and by resetDefaultDates, compared as
     * strings by hasPickUpDatesChanged and hasReturnDatesChanged.
     */
    public String cachedPickUpYear;
    public String cachedPickUpMonth;
    public String cachedPickUpDate;
    public String cachedPickUpHour;
    public String cachedPickUpMinute;
    public String cachedReturnYear;
    public String cachedReturnMonth;
    public String cachedReturnDate;
    public String cachedReturnHour;
    public String cachedReturnMinute;

    /**
     * Builds the search parameters from the stored state. The date keys and, when non-empty, the
     * site and any valid extraParams pairs come first, then the location keys, which either mirror
     * the pick-up values to both sides or give each side its own. When trackEvent is true, the
     * same data also goes out as an SATracker click event on view.
     */
    @NonNull
    public final Bundle buildTrackingBundle(View view, boolean trackEvent) {
        // Collects the event properties; they are only sent when trackEvent is true.
        JSONObject trackData = new JSONObject();
        Bundle bundle = new Bundle();
        // Read once so that the bundle's "diff_place" value and the branch chosen below always
        // agree.
        boolean diffPlace = isDiffPlace();

        bundle.putBoolean("diff_place", diffPlace);

        // driver_age is added only when the stored driver_age_check flag is true.
        if (com.calneno.common.util.SPUtils.getBoolean("driver_age_check", false)) {
            bundle.putString("driver_age", String.valueOf(PickAgeDialog.getSavedAge()));
        }

        // Both times are formatted as "yyyy-MM-dd HH:mm" and split on the single space, so index 0
        // is the date part and index 1 is the "HH:mm" part.
        String departDate = com.calneno.common.util.DateUtils.format(getPickUpTimeMillis(), "yyyy-MM-dd HH:mm");
        String returnDate = com.calneno.common.util.DateUtils.format(getReturnTimeMillis(), "yyyy-MM-dd HH:mm");
        String[] departParts = departDate.split(" ");
        String[] returnParts = returnDate.split(" ");
        bundle.putString("from_date_0", departParts[0]);
        bundle.putString("from_date_1", departParts[1]);
        bundle.putString("to_date_0", returnParts[0]);
        bundle.putString("to_date_1", returnParts[1]);
        // getRentalDays rewrites the static timeDiffMillis each time; it is called again for
        // trackData below.
        bundle.putInt("day_count", getRentalDays());

        // Any failure here is swallowed and leaves trackData only partly filled; the bundle is
        // unaffected.
        try {
            trackData.put("pickup_date", departDate);
            trackData.put("dropoff_date", returnDate);
            // The day count is sent to the event as a string with a unit character appended,
            // unlike the int "day_count" in the bundle.
            trackData.put("days", getRentalDays() + "天");
            trackData.put("topic", "shortRent");
        } catch (Exception ignored) {
        }

        if (!TextUtils.isEmpty(getSite())) {
            bundle.putString("os", getSite());
        }

        // The extra pairs are added before the location keys, so a pair using a location key name
        // is overwritten below, while a pair named "os" or "diff_place" replaces the earlier
        // value.
        if (!TextUtils.isEmpty(extraParams)) {
            try {
                String[] pairs = extraParams.split("&");
                for (int i = 0; i < pairs.length; i++) {
                    // A pair enters the bundle only when splitting on "=" gives exactly two
                    // non-empty parts: "a=b" is kept, while "a=", "=b" and "a=b=c" are dropped.
                    String[] keyValue = pairs[i].split("=");
                    if (keyValue.length == 2) {
                        String key = keyValue[0];
                        String value = keyValue[1];
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            bundle.putString(key, value);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Same place: addLocationParams copies the pick-up location into both pick-up and drop-off
        // keys. If it throws, the bundle may be only partly filled and no event is sent.
        if (!diffPlace) {
            try {
                addLocationParams(bundle, trackData);

                // The event fires only after addLocationParams has filled trackData.
                if (trackEvent) {
                    SATracker.click()
                            .category("预订流程").label("search_list").action("vehicle_search")
                            .objModule("zzc_rental").objType("zentafen://native.to/main/index/zzc")
                            .objId("zentafen://native.to/main/index/zzc").extProperties(trackData)
                            .track(view);
                }
            } catch (JSONException jsonException) {
                jsonException.printStackTrace();
            }
        } else {
            // City ids and names are put without an emptiness check; the remaining location keys
            // below are put only when non-empty, except the two landmark types.
            bundle.putString("pickup_city", getPickUpCityId());
            bundle.putString("dropoff_city", getDropOffCityId());
            bundle.putString("pickup_city_name", getPickUpCityName());
            bundle.putString("dropoff_city_name", getDropOffCityName());
            String pickupLandmark = getPickUpLandmarkId();
            if (!TextUtils.isEmpty(pickupLandmark)) {
                bundle.putString("pickup_landmark", pickupLandmark);
            }
            String dropoffLandmark = getDropOffLandmarkId();
            if (!TextUtils.isEmpty(dropoffLandmark)) {
                bundle.putString("dropoff_landmark", dropoffLandmark);
            }
            // Landmark types are put even when empty, matching addLocationParams.
            bundle.putString("pickUpLandmarkType", getPickUpLandmarkType());
            bundle.putString("dropOffLandmarkType", getDropOffLandmarkType());

            String pickupCoordinateLat = getPickUpLandmarkLat();
            if (!TextUtils.isEmpty(pickupCoordinateLat)) {
                bundle.putString("pickup_lat", pickupCoordinateLat);
            }
            String pickupCoordinateLng = getPickUpLandmarkLng();
            if (!TextUtils.isEmpty(pickupCoordinateLng)) {
                bundle.putString("pickup_lng", pickupCoordinateLng);
            }
            String pickupLandmarkName = getPickUpLandmarkName();
            if (!TextUtils.isEmpty(pickupLandmarkName)) {
                bundle.putString("pickup_name", pickupLandmarkName);
            }
            String pickupAddress = getPickUpLandmarkAddress();
            if (!TextUtils.isEmpty(pickupAddress)) {
                bundle.putString("pickup_address", pickupAddress);
            }
            String dropoffCoordinateLat = getDropOffLandmarkLat();
            if (!TextUtils.isEmpty(dropoffCoordinateLat)) {
                bundle.putString("dropoff_lat", dropoffCoordinateLat);
            }
            String dropoffCoordinateLng = getDropOffLandmarkLng();
            if (!TextUtils.isEmpty(dropoffCoordinateLng)) {
                bundle.putString("dropoff_lng", dropoffCoordinateLng);
            }
            String dropoffLandmarkName = getDropOffLandmarkName();
            if (!TextUtils.isEmpty(dropoffLandmarkName)) {
                bundle.putString("dropoff_name", dropoffLandmarkName);
            }
            String dropoffAddress = getDropOffLandmarkAddress();
            if (!TextUtils.isEmpty(dropoffAddress)) {
                bundle.putString("dropoff_address", dropoffAddress);
            }
            String pickupState = getPickUpState();
            if (!TextUtils.isEmpty(pickupState)) {
                bundle.putString("pickup_state", pickupState);
            }
            // The "continent" keys carry the stored country id, the same mapping addLocationParams
            // uses.
            String pickupContinent = getPickUpCountryId();
            if (!TextUtils.isEmpty(pickupContinent)) {
                bundle.putString("pickup_continent", pickupContinent);
            }
            String dropoffState = getDropOffState();
            if (!TextUtils.isEmpty(dropoffState)) {
                bundle.putString("dropoff_state", dropoffState);
            }
            String dropoffContinent = getDropOffCountryId();
            if (!TextUtils.isEmpty(dropoffContinent)) {
                bundle.putString("dropoff_continent", dropoffContinent);
            }
            String pickupStoreId = getPickUpStoreId();
            if (!TextUtils.isEmpty(pickupStoreId)) {
                bundle.putString("pickup_store_id", pickupStoreId);
            }
            String dropoffStoreId = getDropOffStoreId();
            if (!TextUtils.isEmpty(dropoffStoreId)) {
                bundle.putString("dropoff_store_id", dropoffStoreId);
            }

            // Same property names as addLocationParams, so the event has one shape in both
            // branches.
            try {
                trackData.put("pickup_city_id", getPickUpCityId());
                trackData.put("dropoff_city_id", getDropOffCityId());
                trackData.put("pickup_city_name", getPickUpCityName());
                trackData.put("dropoff_city_name", getDropOffCityName());
                trackData.put("pickup_landmark_id", getPickUpLandmarkId());
                trackData.put("dropoff_landmark_id", getDropOffLandmarkId());
                trackData.put("pickup_landmark_name", getPickUpLandmarkName());
                trackData.put("dropoff_landmark_name", getDropOffLandmarkName());

                // Coordinates are sent as "" when the getter yields null, so the event always
                // carries all four keys.
                String pickupLatValue = getPickUpLandmarkLat();
                trackData.put("pickup_lat", pickupLatValue == null ? "" : pickupLatValue);
                String dropoffLatValue = getDropOffLandmarkLat();
                trackData.put("dropoff_lat", dropoffLatValue == null ? "" : dropoffLatValue);
                String pickupLngValue = getPickUpLandmarkLng();
                trackData.put("pickup_lng", pickupLngValue == null ? "" : pickupLngValue);
                String dropoffLngValue = getDropOffLandmarkLng();
                trackData.put("dropoff_lng", dropoffLngValue == null ? "" : dropoffLngValue);

                // Sent only when every put above succeeds; an exception skips the event silently.
                if (trackEvent) {
                    SATracker.click()
                            .category("预订流程").label("search_list").action("vehicle_search")
                            .objModule("zzc_rental").objType("zentafen://native.to/main/index/zzc")
                            .objId("zentafen://native.to/main/index/zzc").extProperties(trackData)
                            .track(view);
                }
            } catch (Exception ignored) {
            }
        }

        return bundle;
    }

    /**
     * Fetched anew on each call; every getter and setter in this class goes through here.
     */
    public SharedPreferences getPrefs() {
        return com.calneno.common.util.SPUtils.getSharedPreferences(PREFS_NAME);
    }

    /**
     * Each call commits its own edit, so a multi-field update such as setPickUpTimeMillis is a
     * series of separate writes. apply() updates memory at once and writes to disk in the
     * background.
     */
    public void savePref(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        // null becomes "", so a getter's default never comes back once a key has been written,
        // even with null.
        editor.putString(key, emptyIfNull(value));
        editor.apply();
    }

    public String getPrefString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }

    /**
     * Converts null to "" and returns any other value unchanged.
     */
    public final String emptyIfNull(String value) {
        return value == null ? "" : value;
    }

    public String getSite() {
        return getPrefString(KEY_SITE, "");
    }

    public void setSite(String site) {
        savePref(KEY_SITE, site);
    }

    public String getDealer() {
        return getPrefString(KEY_DEALER, "");
    }

    public void setDealer(String dealer) {
        savePref(KEY_DEALER, dealer);
    }

    public String getDealerEn() {
        return getPrefString(KEY_DEALER_EN, "");
    }

    public void setDealerEn(String dealer_en) {
        savePref(KEY_DEALER_EN, dealer_en);
    }

    public String getDealerId() {
        return getPrefString(KEY_DEALER_ID, "");
    }

    public void setDealerId(String dealer_id) {
        savePref(KEY_DEALER_ID, dealer_id);
    }

    /**
     * Only "true" in any letter case or "1" counts as true; a missing key reads as "" and yields
     * false.
     */
    public boolean isDiffPlace() {
        return "true".equalsIgnoreCase(getPref(KEY_ZZC_FRC_O_PLACE)) || "1".equals(getPref(KEY_ZZC_FRC_O_PLACE));
    }

    public void setDiffPlace(String diffPlace) {
        savePref(KEY_ZZC_FRC_O_PLACE, diffPlace);
    }

    /**
     * The stored zone id is used by formatNow whenever a caller passes an empty zone.
     */
    public String getCityTimezone() {
        return getPrefString(KEY_GET_CITY_TIMEZONE, DEFAULT_TIMEZONE);
    }

    public void setCityTimezone(String cityTimezone) {
        savePref(KEY_GET_CITY_TIMEZONE, cityTimezone);
    }

    /**
     * Fallback: the current year from DateUtils.getCalendar(), or the next one when the pick-up
     * month lies before the current month (a December day moving into January); a stored
     * non-number also falls back.
     */
    public int getPickUpYearValue() {
        // The stored default "" makes parseInt throw, which sends control to the fallback below.
        try {
            return Integer.parseInt(getPickUpYear());
        } catch (Exception ignored) {
        }
        // Both sides are 0-based months. For example, when the current month is 11 and the pick-up
        // month resolves to 0, the result is the current year plus one.
        Calendar calendar = com.calneno.common.util.DateUtils.getCalendar();
        return calendar.get(Calendar.YEAR) + (getPickUpMonthValue() < calendar.get(Calendar.MONTH) ? 1 : 0);
    }

    public final String getPickUpYear() {
        return getPrefString(KEY_GET_YEAR, "");
    }

    public void setPickUpYear(String pickUpYear) {
        savePref(KEY_GET_YEAR, pickUpYear);
    }

    /**
     * Returns the stored 0-based month with no range check; otherwise falls back to the current
     * month, moved one month ahead when the resolved pick-up day is earlier than today's day of
     * month.
     */
    public int getPickUpMonthValue() {
        try {
            return Integer.parseInt(getPickUpMonth());
        } catch (Exception ignored) {
        }

        Calendar calendar = com.calneno.common.util.DateUtils.getCalendar();
        try {
            // Worked case: on the 28th of a 31-day month, the day fallback is 28 + 10 = 38, which
            // is the 7th; 7 < 28, so the next month is used.
            if (getPickUpDateValue() < calendar.get(Calendar.DAY_OF_MONTH)) {
                calendar.add(Calendar.MONTH, 1);
            }
        } catch (Exception ignored) {
            calendar.add(Calendar.DAY_OF_MONTH, 10);
        }
        return calendar.get(Calendar.MONTH);
    }

    public final String getPickUpMonth() {
        return getPrefString(KEY_GET_MONTH, "");
    }

    public void setPickUpMonth(String pickUpMonth) {
        savePref(KEY_GET_MONTH, pickUpMonth);
    }

    /**
     * The fallback is the day of month ten days from now; for example, on the 25th of a 30-day
     * month it gives 5.
     */
    public int getPickUpDateValue() {
        try {
            return Integer.parseInt(getPickUpDate());
        } catch (Exception ignored) {
        }
        Calendar calendar = com.calneno.common.util.DateUtils.getCalendar();
        calendar.add(Calendar.DAY_OF_MONTH, 10);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public final String getPickUpDate() {
        return getPrefString(KEY_GET_DATE, "");
    }

    public void setPickUpDate(String pickUpDate) {
        savePref(KEY_GET_DATE, pickUpDate);
    }

    /**
     * The hour falls back to DEFAULT_PICKUP_HOUR and the minute to 0 when the stored text is
     * missing or not a number.
     */
    public int getPickUpHourValue() {
        try {
            return Integer.parseInt(getPickUpHour());
        } catch (Exception ignored) {
        }
        return DEFAULT_PICKUP_HOUR;
    }

    public final String getPickUpHour() {
        return getPrefString(KEY_GET_HOUR, "");
    }

    public void setPickUpHour(String pickUpHour) {
        savePref(KEY_GET_HOUR, pickUpHour);
    }

    public int getPickUpMinuteValue() {
        try {
            return Integer.parseInt(getPickUpMinute());
        } catch (Exception ignored) {
        }
        return 0;
    }

    public final String getPickUpMinute() {
        return getPrefString(KEY_GET_MINUTE, "");
    }

    public void setPickUpMinute(String pickUpMinute) {
        savePref(KEY_GET_MINUTE, pickUpMinute);
    }

    /**
     * Fallback: the year of the pick-up time plus DEFAULT_RETURN_DAYS.
     */
    public int getReturnYearValue() {
        // The fallback below reads getPickUpTimeMillis, which itself runs all the pick-up
        // fallbacks.
        try {
            return Integer.parseInt(getReturnYear());
        } catch (Exception ignored) {
        }
        return getDefaultReturnCalendar().get(Calendar.YEAR);
    }

    /**
     * The pick-up time plus DEFAULT_RETURN_DAYS, where the return's year and month fallbacks come
     * from, so they follow the day's wrap into the next month or year.
     */
    public Calendar getDefaultReturnCalendar() {
        // Uses the device's default zone, the same zone getPickUpTimeMillis builds its value in.
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getPickUpTimeMillis());
        calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_RETURN_DAYS);
        return calendar;
    }

    public final String getReturnYear() {
        return getPrefString(KEY_RETURN_YEAR, "");
    }

    public void setReturnYear(String returnYear) {
        savePref(KEY_RETURN_YEAR, returnYear);
    }

    /**
     * Fallback: the 0-based month of the pick-up time plus DEFAULT_RETURN_DAYS.
     */
    public int getReturnMonthValue() {
        // The stored month is returned as-is and is expected to be 0-based.
        try {
            return Integer.parseInt(getReturnMonth());
        } catch (Exception ignored) {
        }

        return getDefaultReturnCalendar().get(Calendar.MONTH);
    }

    public final String getReturnMonth() {
        return getPrefString(KEY_RETURN_MONTH, "");
    }

    public void setReturnMonth(String returnMonth) {
        savePref(KEY_RETURN_MONTH, returnMonth);
    }

    /**
     * The fallback puts the pick-up day into the current month from DateUtils.getCalendar() and
     * adds DEFAULT_RETURN_DAYS, so the wrap follows the current month's length. For example,
     * pick-up day 28 in a 30-day month gives 28 + 7 = 35, which is the 5th.
     */
    public int getReturnDateValue() {
        try {
            return Integer.parseInt(getReturnDate());
        } catch (Exception ignored) {
        }
        Calendar calendar = com.calneno.common.util.DateUtils.getCalendar();
        try {
            calendar.set(Calendar.DAY_OF_MONTH, getPickUpDateValue());
            calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_RETURN_DAYS);
        } catch (Exception ignored) {
            calendar.add(Calendar.DAY_OF_MONTH, DEFAULT_RETURN_DAYS + 10);
        }
        return calendar.get(Calendar.DAY_OF_MONTH);
    }

    public final String getReturnDate() {
        return getPrefString(KEY_RETURN_DATE, "");
    }

    public void setReturnDate(String returnDate) {
        savePref(KEY_RETURN_DATE, returnDate);
    }

    /**
     * A return hour that is missing or not a number uses DEFAULT_PICKUP_HOUR, so the default
     * return time of day matches the default pick-up.
     */
    public int getReturnHourValue() {
        try {
            return Integer.parseInt(getReturnHour());
        } catch (Exception ignored) {
        }
        return DEFAULT_PICKUP_HOUR;
    }

    public final String getReturnHour() {
        return getPrefString(KEY_RETURN_HOUR, "");
    }

    public void setReturnHour(String returnHour) {
        savePref(KEY_RETURN_HOUR, returnHour);
    }

    public int getReturnMinuteValue() {
        try {
            return Integer.parseInt(getReturnMinute());
        } catch (Exception ignored) {
        }
        return 0;
    }

    public final String getReturnMinute() {
        return getPrefString(KEY_RETURN_MINUTE, "");
    }

    public void setReturnMinute(String returnMinute) {
        savePref(KEY_RETURN_MINUTE, returnMinute);
    }

    /**
     * setCityId below writes this pick-up city key; the drop-off counterpart is setDropOffCityId.
     */
    public String getPickUpCityId() {
        return getPrefString(KEY_GET_CITY, DEFAULT_CITY_ID);
    }

    public void setCityId(String cityId) {
        savePref(KEY_GET_CITY, cityId);
    }

    public String getPickUpCityName() {
        return getPrefString(KEY_GET_CITY_NAME, DEFAULT_CITY_NAME);
    }

    public void setPickUpCityName(String pickUpCityName) {
        savePref(KEY_GET_CITY_NAME, pickUpCityName);
    }

    public String getPickUpCityNameEn() {
        return getPrefString(KEY_GET_CITY_NAME_EN, DEFAULT_CITY_NAME_EN);
    }

    public void setPickUpCityNameEn(String pickUpCityNameEn) {
        savePref(KEY_GET_CITY_NAME_EN, pickUpCityNameEn);
    }

    /**
     * The landmark, name and coordinate pairs below follow the same read-with-default and
     * write-through-savePref pattern as the city values.
     */
    public String getPickUpLandmarkId() {
        return getPrefString(KEY_GET_CITY_LM, DEFAULT_LANDMARK_ID);
    }

    public void setPickUpLandmarkId(String pickUpLandmarkId) {
        savePref(KEY_GET_CITY_LM, pickUpLandmarkId);
    }

    public String getPickUpStoreId() {
        return getPrefString(KEY_GET_STORE_ID, DEFAULT_STORE_ID);
    }

    public void setPickUpStoreId(String pickUpStoreId) {
        savePref(KEY_GET_STORE_ID, pickUpStoreId);
    }

    public String getPickUpLandmarkName() {
        return getPrefString(KEY_GET_CITY_LM_NAME, DEFAULT_LANDMARK_NAME);
    }

    public void setPickUpLandmarkName(String pickUpLandmarkName) {
        savePref(KEY_GET_CITY_LM_NAME, pickUpLandmarkName);
    }

    public String getPickUpLandmarkNameEn() {
        return getPrefString(KEY_GET_CITY_LM_NAME_EN, DEFAULT_LANDMARK_NAME_EN);
    }

    public void setPickUpLandmarkNameEn(String pickUpLandmarkNameEn) {
        savePref(KEY_GET_CITY_LM_NAME_EN, pickUpLandmarkNameEn);
    }

    public String getPickUpLandmarkLat() {
        return getPrefString(KEY_GET_CITY_LM_LAT, "");
    }

    public void setPickUpLandmarkLat(String pickUpLandmarkLat) {
        savePref(KEY_GET_CITY_LM_LAT, pickUpLandmarkLat);
    }

    public String getPickUpLandmarkLng() {
        return getPrefString(KEY_GET_CITY_LM_LNG, "");
    }

    public void setPickUpLandmarkLng(String pickUpLandmarkLng) {
        savePref(KEY_GET_CITY_LM_LNG, pickUpLandmarkLng);
    }

    public String getPickUpLandmarkAddress() {
        return getPrefString(KEY_GET_CITY_LM_ADDRESS, DEFAULT_LANDMARK_ADDRESS);
    }

    public void setPickUpLandmarkAddress(String pickUpLandmarkAddress) {
        savePref(KEY_GET_CITY_LM_ADDRESS, pickUpLandmarkAddress);
    }

    /**
     * A missing state reads back as DEFAULT_CONTINENT.
     */
    public String getPickUpState() {
        return getPrefString(KEY_GET_CITY_STATE, DEFAULT_CONTINENT);
    }

    public void setPickUpState(String pickUpState) {
        savePref(KEY_GET_CITY_STATE, pickUpState);
    }

    public String getPickUpCountryId() {
        return getPrefString(KEY_GET_COUNTRY_ID, DEFAULT_COUNTRY_ID);
    }

    public void setPickUpCountryId(String pickUpCountryId) {
        savePref(KEY_GET_COUNTRY_ID, pickUpCountryId);
    }

    public String getPickUpLandmarkType() {
        return getPrefString(KEY_GET_LANDMARK_TYPE, "");
    }

    public void setPickUpLandmarkType(String pickUpLandmarkType) {
        savePref(KEY_GET_LANDMARK_TYPE, pickUpLandmarkType);
    }

    public String getDropOffCityId() {
        return getPrefString(KEY_RETURN_CITY, DEFAULT_CITY_ID);
    }

    public void setDropOffCityId(String dropOffCityId) {
        savePref(KEY_RETURN_CITY, dropOffCityId);
    }

    public String getDropOffCityName() {
        return getPrefString(KEY_RETURN_CITY_NAME, DEFAULT_CITY_NAME);
    }

    public void setDropOffCityName(String dropOffCityName) {
        savePref(KEY_RETURN_CITY_NAME, dropOffCityName);
    }

    public String getDropOffCityNameEn() {
        return getPrefString(KEY_RETURN_CITY_NAME_EN, DEFAULT_CITY_NAME_EN);
    }

    public void setDropOffCityNameEn(String dropOffCityNameEn) {
        savePref(KEY_RETURN_CITY_NAME_EN, dropOffCityNameEn);
    }

    public String getDropOffLandmarkId() {
        return getPrefString(KEY_RETURN_CITY_LM, DEFAULT_LANDMARK_ID);
    }

    public void setDropOffLandmarkId(String dropOffLandmarkId) {
        savePref(KEY_RETURN_CITY_LM, dropOffLandmarkId);
    }

    public String getDropOffStoreId() {
        return getPrefString(KEY_RETURN_STORE_ID, DEFAULT_STORE_ID);
    }

    public void setDropOffStoreId(String dropOffStoreId) {
        savePref(KEY_RETURN_STORE_ID, dropOffStoreId);
    }

    public String getDropOffLandmarkName() {
        return getPrefString(KEY_RETURN_CITY_LM_NAME, DEFAULT_LANDMARK_NAME);
    }

    public void setDropOffLandmarkName(String dropOffLandmarkName) {
        savePref(KEY_RETURN_CITY_LM_NAME, dropOffLandmarkName);
    }

    public String getDropOffLandmarkNameEn() {
        return getPrefString(KEY_RETURN_CITY_LM_NAME_EN, DEFAULT_LANDMARK_NAME_EN);
    }

    public void setDropOffLandmarkNameEn(String dropOffLandmarkNameEn) {
        savePref(KEY_RETURN_CITY_LM_NAME_EN, dropOffLandmarkNameEn);
    }

    public String getDropOffLandmarkLat() {
        return getPrefString(KEY_RETURN_CITY_LM_LAT, "");
    }

    public void setDropOffLandmarkLat(String dropOffLandmarkLat) {
        savePref(KEY_RETURN_CITY_LM_LAT, dropOffLandmarkLat);
    }

    public String getDropOffLandmarkLng() {
        return getPrefString(KEY_RETURN_CITY_LM_LNG, "");
    }

    public void setDropOffLandmarkLng(String dropOffLandmarkLng) {
        savePref(KEY_RETURN_CITY_LM_LNG, dropOffLandmarkLng);
    }

    public String getDropOffLandmarkAddress() {
        return getPrefString(KEY_RETURN_CITY_LM_ADDRESS, "");
    }

    public void setDropOffLandmarkAddress(String dropOffLandmarkAddress) {
        savePref(KEY_RETURN_CITY_LM_ADDRESS, dropOffLandmarkAddress);
    }

    public String getDropOffState() {
        return getPrefString(KEY_RETURN_CITY_STATE, DEFAULT_CONTINENT);
    }

    public void setDropOffState(String dropOffState) {
        savePref(KEY_RETURN_CITY_STATE, dropOffState);
    }

    public String getDropOffCountryId() {
        return getPrefString(KEY_RETURN_COUNTRY_ID, DEFAULT_COUNTRY_ID);
    }

    public void setDropOffCountryId(String dropOffCountryId) {
        savePref(KEY_RETURN_COUNTRY_ID, dropOffCountryId);
    }

    public String getDropOffLandmarkType() {
        return getPrefString(KEY_RETURN_LANDMARK_TYPE, "");
    }

    public void setDropOffLandmarkType(String dropOffLandmarkType) {
        savePref(KEY_RETURN_LANDMARK_TYPE, dropOffLandmarkType);
    }

    /**
     * Reads any key, returning "" when the key is absent.
     */
    public String getPref(String key) {
        return getPrefString(key, "");
    }

    /**
     * Latest selectable time: now in the given zone, rounded up by getBufferedTimeMillis,
     * truncated to midnight, moved one year and one day ahead, minus
     * ZZCLocalStorage.getInstance().maxCount minutes. With maxCount = 30, the result is 23:30 on
     * today's calendar date one year ahead.
     */
    public long getEndTimeMillis(String timezone) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(getBufferedTimeMillis(timezone));
        // All fields below the day are cleared before the year and day are added, so only the date
        // of the buffered time matters.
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
     * True when the given time is within six hours (6 × 3,600,000 ms), inclusive, of now in the
     * stored city timezone.
     */
    public boolean isNearNow(long currentTimeMillis) {
        return Math.abs(currentTimeMillis - toTimeMillis("")) <= 6 * 3600000L;
    }

    /**
     * Combines the five pick-up values, each with its own fallback, into one instant in the
     * device's default zone. The month is 0-based, and out-of-range values such as day 32 are
     * normalized into the next month by the lenient Calendar.
     */
    public long getPickUpTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getPickUpYearValue(), getPickUpMonthValue(), getPickUpDateValue(),
                getPickUpHourValue(), getPickUpMinuteValue(), 0);
        // Without this the value would keep the current millisecond from getInstance(), so two
        // calls for the same stored time could differ.
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Built like getPickUpTimeMillis, from the return fields and their fallbacks.
     */
    public long getReturnTimeMillis() {
        Calendar calendar = Calendar.getInstance();
        calendar.set(getReturnYearValue(), getReturnMonthValue(), getReturnDateValue(),
                getReturnHourValue(), getReturnMinuteValue(), 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }

    /**
     * Splits the instant in the device's default zone into the five stored strings; seconds and
     * milliseconds are dropped, and the month is stored 0-based.
     */
    public void setPickUpTimeMillis(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        setPickUpYear(String.valueOf(calendar.get(Calendar.YEAR)));
        setPickUpMonth(String.valueOf(calendar.get(Calendar.MONTH)));
        setPickUpDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        setPickUpHour(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        setPickUpMinute(String.valueOf(calendar.get(Calendar.MINUTE)));
    }

    /**
     * Stores the return time the same way setPickUpTimeMillis stores the pick-up.
     */
    public void setReturnTimeMillis(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeMillis);
        setReturnYear(String.valueOf(calendar.get(Calendar.YEAR)));
        setReturnMonth(String.valueOf(calendar.get(Calendar.MONTH)));
        setReturnDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
        setReturnHour(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
        setReturnMinute(String.valueOf(calendar.get(Calendar.MINUTE)));
    }

    /**
     * Compares the stored pick-up with now in the given zone, or in the stored city zone when the
     * argument is empty.
     */
    public boolean isPickUpBefore(String timezone) {
        return getPickUpTimeMillis() < toTimeMillis(timezone);
    }

    /**
     * Renders now as "yyyy-MM-dd HH:mm" wall-clock text in the chosen zone and parses it back, so
     * the result has minute precision; it returns 0 only when that text is empty.
     */
    public long toTimeMillis(String timezone) {
        String timeText = formatNow(timezone);
        if (!TextUtils.isEmpty(timeText)) {
            return com.calneno.common.util.DateUtils.parseToMillis(timeText, "yyyy-MM-dd HH:mm");
        }
        return 0;
    }

    /**
     * A null or empty zone means the stored city timezone. TimeZone.getTimeZone returns GMT for an
     * id it does not recognize, so a bad stored value does not throw.
     */
    public String formatNow(String timezone) {
        if (TextUtils.isEmpty(timezone)) {
            timezone = getCityTimezone();
        }
        TimeZone timeZone = TimeZone.getTimeZone(timezone);
        // A new formatter on each call, since SimpleDateFormat keeps mutable state.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        format.setTimeZone(timeZone);
        return format.format(new Date().getTime());
    }

    /**
     * Both texts are read in UTC and the fractional day count is rounded up; for example, 2.1 days
     * gives 3.
     */
    public int computeDaysBetween(String start, String end) {
        return (int) Math.ceil(com.calneno.common.util.DateUtils.getExactDaysBetween(start, end, TimeZone.getTimeZone("UTC")));
    }

    /**
     * For the return side, the result is true only when pick-up and drop-off differ. Either side
     * then needs a non-empty dealer id and a non-empty store id for that side.
     */
    public boolean isSearchReady(boolean isReturn) {
        if (isReturn) {
            if (!isDiffPlace()) {
                return false;
            }
        }

        String storeId = isReturn ? getDropOffStoreId() : getPickUpStoreId();
        return !TextUtils.isEmpty(getDealerId()) && !TextUtils.isEmpty(storeId);
    }

    /**
     * Rounds any partial day up to a whole day. For example, a return 7 days and 30 minutes after
     * pick-up gives 7.02, which becomes 8, while exactly 7 days gives 7.
     */
    public int getRentalDays() {
        timeDiffMillis = getReturnTimeMillis() - getPickUpTimeMillis();

        // Both instants are formatted and read back in UTC, so the day count depends only on the
        // gap between them, at minute precision.
        String pickupTimeText = com.calneno.common.util.DateUtils
                .formatInZone(getPickUpTimeMillis(), "yyyy-MM-dd HH:mm", TimeZone.getTimeZone("UTC"));
        String returnTimeText = com.calneno.common.util.DateUtils
                .formatInZone(getReturnTimeMillis(), "yyyy-MM-dd HH:mm", TimeZone.getTimeZone("UTC"));

        return (int) Math.ceil(com.calneno.common.util.DateUtils.getExactDaysBetween(pickupTimeText, returnTimeText, TimeZone.getTimeZone("UTC")));
    }

    /**
     * Copies every location field of the given RentCarInfo into storage, with nulls stored as "".
     * The dates, the diff-place flag and the plain dealer name are left unchanged.
     */
    public void applyRentCarInfo(RentCarInfo rentCarInfo) {
        setPickUpCountryId(rentCarInfo.pickUpCountryId);
        setCityId(rentCarInfo.pickUpCityId);
        setPickUpCityName(rentCarInfo.pickUpCityName);
        setPickUpCityNameEn(rentCarInfo.pickUpCityNameEn);
        setPickUpState(rentCarInfo.pickUpState);
        setPickUpLandmarkId(rentCarInfo.pickUpLandmarkId);
        setPickUpLandmarkName(rentCarInfo.pickUpLandmarkName);
        setPickUpLandmarkNameEn(rentCarInfo.pickUpLandmarkNameEn);
        setPickUpLandmarkLat(rentCarInfo.pickUpLandmarkLat);
        setPickUpLandmarkLng(rentCarInfo.pickUpLandmarkLng);
        setPickUpLandmarkAddress(rentCarInfo.pickUpAddress);
        setPickUpStoreId(rentCarInfo.pickUpStoreId);
        setPickUpLandmarkType(rentCarInfo.pickUpLandmarkType);

        setDropOffCountryId(rentCarInfo.dropOffCountryId);
        setDropOffCityId(rentCarInfo.dropOffCityId);
        setDropOffCityName(rentCarInfo.dropOffCityName);
        setDropOffCityNameEn(rentCarInfo.dropOffCityNameEn);
        setDropOffState(rentCarInfo.dropOffState);
        setDropOffLandmarkId(rentCarInfo.dropOffLandmarkId);
        setDropOffLandmarkName(rentCarInfo.dropOffLandmarkName);
        setDropOffLandmarkNameEn(rentCarInfo.dropOffLandmarkNameEn);
        setDropOffLandmarkLat(rentCarInfo.dropOffLandmarkLat);
        setDropOffLandmarkLng(rentCarInfo.dropOffLandmarkLng);
        setDropOffLandmarkAddress(rentCarInfo.dropOffAddress);
        setDropOffStoreId(rentCarInfo.dropOffStoreId);
        setDropOffLandmarkType(rentCarInfo.dropOffLandmarkType);

        setDealerId(rentCarInfo.dealerId);
        setDealerEn(rentCarInfo.dealerEn);
        setSite(rentCarInfo.site);
    }

    /**
     * Two cases. When any pick-up field is empty, both date-times are rebuilt from now. Otherwise
     * a stored pick-up already in the past (in the city zone) is moved forward, and the return is
     * set to seven days after it. Either way, the cached date fields end up as snapshots and
     * timeDiffMillis is refreshed.
     */
    public void resetDefaultDates() {
        cachedPickUpYear = getPickUpYear();
        cachedPickUpMonth = getPickUpMonth();
        cachedPickUpDate = getPickUpDate();
        cachedPickUpHour = getPickUpHour();
        cachedPickUpMinute = getPickUpMinute();

        // Any single missing pick-up field counts as no pick-up date, and both pick-up and return
        // get overwritten.
        if (TextUtils.isEmpty(cachedPickUpYear) || TextUtils.isEmpty(cachedPickUpMonth)
                || TextUtils.isEmpty(cachedPickUpDate) || TextUtils.isEmpty(cachedPickUpHour)
                || TextUtils.isEmpty(cachedPickUpMinute)) {
            Calendar calendar = com.calneno.common.util.DateUtils.getCalendar();
            // Now is rounded up with ceilToInterval(..., 60) before the hour check.
            calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(calendar.getTimeInMillis(), 60));
            // Past the default hour, the pick-up moves to the next day. For example, a rounded
            // 11:00 gives tomorrow at 10, while a rounded 9:00 or 10:00 stays today at 10.
            if (calendar.get(Calendar.HOUR_OF_DAY) > DEFAULT_PICKUP_HOUR) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // Only the hour is forced; the minute kept from the rounding is what gets stored.
            calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_PICKUP_HOUR);

            cachedPickUpYear = String.valueOf(calendar.get(Calendar.YEAR));
            setPickUpYear(cachedPickUpYear);
            cachedPickUpMonth = String.valueOf(calendar.get(Calendar.MONTH));
            setPickUpMonth(cachedPickUpMonth);
            cachedPickUpDate = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            setPickUpDate(cachedPickUpDate);
            cachedPickUpHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            setPickUpHour(cachedPickUpHour);
            cachedPickUpMinute = String.valueOf(calendar.get(Calendar.MINUTE));
            setPickUpMinute(cachedPickUpMinute);

            // The return is exactly DEFAULT_RETURN_DAYS later at the same time of day.
            calendar.add(Calendar.DATE, DEFAULT_RETURN_DAYS);
            cachedReturnYear = String.valueOf(calendar.get(Calendar.YEAR));
            setReturnYear(cachedReturnYear);
            cachedReturnMonth = String.valueOf(calendar.get(Calendar.MONTH));
            setReturnMonth(cachedReturnMonth);
            cachedReturnDate = String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
            setReturnDate(cachedReturnDate);
            cachedReturnHour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
            setReturnHour(cachedReturnHour);
            cachedReturnMinute = String.valueOf(calendar.get(Calendar.MINUTE));
            setReturnMinute(cachedReturnMinute);
        } else {
            // In this branch the cached pick-up fields keep the values read at the top. If the
            // pick-up is rewritten here, hasPickUpDatesChanged therefore reports true afterwards.
            if (getPickUpTimeMillis() < toTimeMillis("")) {
                // Passing true makes the new pick-up computeDefaultTimeMillis's ten-days-ahead, 10
                // o'clock value, and the return follows seven days after it.
                long defaultTimeMillis = computeDefaultTimeMillis(true, "");
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(defaultTimeMillis);

                setPickUpYear(String.valueOf(calendar.get(Calendar.YEAR)));
                setPickUpMonth(String.valueOf(calendar.get(Calendar.MONTH)));
                setPickUpDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                setPickUpHour(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                setPickUpMinute(String.valueOf(calendar.get(Calendar.MINUTE)));

                calendar.add(Calendar.DATE, DEFAULT_RETURN_DAYS);
                setReturnYear(String.valueOf(calendar.get(Calendar.YEAR)));
                setReturnMonth(String.valueOf(calendar.get(Calendar.MONTH)));
                setReturnDate(String.valueOf(calendar.get(Calendar.DAY_OF_MONTH)));
                setReturnHour(String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)));
                setReturnMinute(String.valueOf(calendar.get(Calendar.MINUTE)));
            }

            // The return snapshot is read after any rewrite above, so it matches the stored
            // return.
            cachedReturnYear = getReturnYear();
            cachedReturnMonth = getReturnMonth();
            cachedReturnDate = getReturnDate();
            cachedReturnHour = getReturnHour();
            cachedReturnMinute = getReturnMinute();
        }
        // Called only to refresh the static timeDiffMillis; the day count itself is discarded.
        getRentalDays();
    }

    /**
     * Starts from now in the given zone, or from DateUtils.getCalendar() when toTimeMillis yields
     * 0. With isReturnDate true, the time is DEFAULT_RETURN_DAYS + 3 = 10 days ahead, rounded,
     * pushed to the next day if past the default hour, then set to that hour. Otherwise the time
     * is rounded up with step 30 and moved three hours later.
     */
    public long computeDefaultTimeMillis(boolean isReturnDate, String timeZone) {
        Calendar calendar = com.calneno.common.util.DateUtils.getCalendar();
        long baseTimeMillis = toTimeMillis(timeZone);
        if (baseTimeMillis > 0) {
            calendar.setTimeInMillis(baseTimeMillis);
        }
        if (isReturnDate) {
            calendar.add(Calendar.DATE, DEFAULT_RETURN_DAYS + 3);
            calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(calendar.getTimeInMillis(), 60));
            if (calendar.get(Calendar.HOUR_OF_DAY) > DEFAULT_PICKUP_HOUR) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            // The minute and second kept from the ceilToInterval(..., 60) rounding remain; only
            // the hour is replaced.
            calendar.set(Calendar.HOUR_OF_DAY, DEFAULT_PICKUP_HOUR);
        } else {
            // For example, if ceilToInterval(..., 30) turns 14:10 into 14:30, the result is 17:30.
            calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(calendar.getTimeInMillis(), 30));
            calendar.add(Calendar.HOUR_OF_DAY, 3);
        }
        return calendar.getTimeInMillis();
    }

    /**
     * TextUtils.equals treats two nulls as equal, so a change is reported when either the name or
     * the id differs from the snapshot.
     */
    public boolean hasPickUpLandmarkChanged() {
        return !TextUtils.equals(cachedPickUpLandmarkName, getPickUpLandmarkName())
                || !TextUtils.equals(cachedPickUpLandmarkId, getPickUpLandmarkId());
    }

    public boolean hasDropOffLandmarkChanged() {
        return !TextUtils.equals(cachedDropOffLandmarkName, getDropOffLandmarkName())
                || !TextUtils.equals(cachedDropOffLandmarkId, getDropOffLandmarkId());
    }

    /**
     * Compares the pick-up city name and id with the snapshot taken by cacheCurrentValues.
     */
    public boolean isPickUpChanged() {
        return !TextUtils.equals(cachedPickUpCityName, getPickUpCityName())
                || !TextUtils.equals(cachedPickUpCityId, getPickUpCityId());
    }

    public boolean hasDropOffCityChanged() {
        return !TextUtils.equals(cachedDropOffCityName, getDropOffCityName())
                || !TextUtils.equals(cachedDropOffCityId, getDropOffCityId());
    }

    /**
     * Compares the raw strings, so "05" and "5" count as different even though both parse to the
     * same number.
     */
    public boolean hasPickUpDatesChanged() {
        return !TextUtils.equals(cachedPickUpYear, getPickUpYear())
                || !TextUtils.equals(cachedPickUpMonth, getPickUpMonth())
                || !TextUtils.equals(cachedPickUpDate, getPickUpDate())
                || !TextUtils.equals(cachedPickUpHour, getPickUpHour())
                || !TextUtils.equals(cachedPickUpMinute, getPickUpMinute());
    }

    public boolean hasReturnDatesChanged() {
        return !TextUtils.equals(cachedReturnYear, getReturnYear())
                || !TextUtils.equals(cachedReturnMonth, getReturnMonth())
                || !TextUtils.equals(cachedReturnDate, getReturnDate())
                || !TextUtils.equals(cachedReturnHour, getReturnHour())
                || !TextUtils.equals(cachedReturnMinute, getReturnMinute());
    }

    /**
     * Snapshots every compared location and date field, so every has...Changed check reads false
     * until storage changes again.
     */
    public void cacheCurrentValues() {
        cachedPickUpCityName = getPickUpCityName();
        cachedPickUpCityId = getPickUpCityId();
        cachedPickUpLandmarkId = getPickUpLandmarkId();
        cachedPickUpLandmarkName = getPickUpLandmarkName();
        cachedDropOffCityId = getDropOffCityId();
        cachedDropOffCityName = getDropOffCityName();
        cachedDropOffLandmarkId = getDropOffLandmarkId();
        cachedDropOffLandmarkName = getDropOffLandmarkName();

        cachedPickUpYear = getPickUpYear();
        cachedPickUpMonth = getPickUpMonth();
        cachedPickUpDate = getPickUpDate();
        cachedPickUpHour = getPickUpHour();
        cachedPickUpMinute = getPickUpMinute();
        cachedReturnYear = getReturnYear();
        cachedReturnMonth = getReturnMonth();
        cachedReturnDate = getReturnDate();
        cachedReturnHour = getReturnHour();
        cachedReturnMinute = getReturnMinute();

        // Set last, after every snapshot field has been assigned.
        initialized = true;
    }

    /**
     * Now in the given zone, rounded up with ceilToInterval(..., 30); getEndTimeMillis builds on
     * it.
     */
    public long getBufferedTimeMillis(String timeZone) {
        return com.zentaFen.util.DateUtils.ceilToInterval(toTimeMillis(timeZone), 30);
    }

    /**
     * Parameters only: no view and no tracking event.
     */
    public Bundle buildBundle() {
        return buildTrackingBundle(null, false);
    }

    /**
     * Same parameters, and also fires the SATracker click event on the given view.
     */
    public Bundle buildBundle(View view) {
        return buildTrackingBundle(view, true);
    }

    // Same place for pick-up and drop-off: the pick-up values fill both sides
    public final Bundle addLocationParams(Bundle bundle, JSONObject trackData) throws JSONException {
        // The city id and name are written to both sides without an emptiness check, unlike most
        // keys below.
        String cityId = getPickUpCityId();
        bundle.putString("pickup_city", cityId);
        bundle.putString("dropoff_city", cityId);
        trackData.put("pickup_city_id", cityId);
        trackData.put("dropoff_city_id", cityId);

        String cityName = getPickUpCityName();
        bundle.putString("pickup_city_name", cityName);
        bundle.putString("dropoff_city_name", cityName);
        trackData.put("pickup_city_name", cityName);
        trackData.put("dropoff_city_name", cityName);

        // The bundle gets the landmark id only when it is non-empty, but trackData always gets it,
        // as the different-place branch does.
        String landmarkId = getPickUpLandmarkId();
        if (!TextUtils.isEmpty(landmarkId)) {
            bundle.putString("pickup_landmark", landmarkId);
            bundle.putString("dropoff_landmark", landmarkId);
        }
        trackData.put("pickup_landmark_id", landmarkId);
        trackData.put("dropoff_landmark_id", landmarkId);

        // Written even when empty, so both landmark-type keys are always present.
        String landmarkType = getPickUpLandmarkType();
        bundle.putString("pickUpLandmarkType", landmarkType);
        bundle.putString("dropOffLandmarkType", landmarkType);

        // trackData gets "" for missing coordinates, so the event keeps a fixed set of keys.
        String latitude = getPickUpLandmarkLat();
        if (!TextUtils.isEmpty(latitude)) {
            bundle.putString("pickup_lat", latitude);
            bundle.putString("dropoff_lat", latitude);
            trackData.put("pickup_lat", latitude);
            trackData.put("dropoff_lat", latitude);
        } else {
            trackData.put("pickup_lat", "");
            trackData.put("dropoff_lat", "");
        }

        String longitude = getPickUpLandmarkLng();
        if (!TextUtils.isEmpty(longitude)) {
            bundle.putString("pickup_lng", longitude);
            bundle.putString("dropoff_lng", longitude);
            trackData.put("pickup_lng", longitude);
            trackData.put("dropoff_lng", longitude);
        } else {
            trackData.put("pickup_lng", "");
            trackData.put("dropoff_lng", "");
        }

        // The name, address, state, country id and store id reach the bundle only when non-empty,
        // and only the name also goes to trackData.
        String landmarkName = getPickUpLandmarkName();
        if (!TextUtils.isEmpty(landmarkName)) {
            bundle.putString("pickup_name", landmarkName);
            bundle.putString("dropoff_name", landmarkName);
        }
        trackData.put("pickup_landmark_name", landmarkName);
        trackData.put("dropoff_landmark_name", landmarkName);

        String address = getPickUpLandmarkAddress();
        if (!TextUtils.isEmpty(address)) {
            bundle.putString("pickup_address", address);
            bundle.putString("dropoff_address", address);
        }

        String state = getPickUpState();
        if (!TextUtils.isEmpty(state)) {
            bundle.putString("pickup_state", state);
            bundle.putString("dropoff_state", state);
        }

        // The country id travels under the "continent" keys, the same as in buildTrackingBundle's
        // different-place branch.
        String continent = getPickUpCountryId();
        if (!TextUtils.isEmpty(continent)) {
            bundle.putString("pickup_continent", continent);
            bundle.putString("dropoff_continent", continent);
        }

        String storeId = getPickUpStoreId();
        if (!TextUtils.isEmpty(storeId)) {
            bundle.putString("pickup_store_id", storeId);
            bundle.putString("dropoff_store_id", storeId);
        }

        return bundle;
    }

    /**
     * Appends the search parameters to NetConfig.getBaseUrl() + "/w/book/list.php". Because
     * buildBundle(view) is used, each call also fires the tracking event.
     */
    public String buildUrl(View view) {
        Uri.Builder builder = Uri.parse(NetConfig.getBaseUrl() + "/w/book/list.php").buildUpon();
        Bundle bundle = buildBundle(view);
        // Parameters follow the Bundle's keySet order; keys or values that are empty are skipped.
        for (String key : bundle.keySet()) {
            if (!TextUtils.isEmpty(key)) {
                Object value = bundle.get(key);
                if (value == null) {
                    continue;
                }
                // Non-string values become text through toString, so diff_place becomes "true" or
                // "false" and day_count becomes its decimal digits; appendQueryParameter
                // percent-encodes each key and value.
                String stringValue = value.toString();
                if (!TextUtils.isEmpty(stringValue)) {
                    builder.appendQueryParameter(key, stringValue);
                }
            }
        }
        return builder.build().toString();
    }
}
