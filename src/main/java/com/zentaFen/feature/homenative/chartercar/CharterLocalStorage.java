/*
 * Stores a charter-car search form (pickup and drop-off city, landmark and coordinates, pickup
 * time, day count, time zone and offsite flag) in one named SharedPreferences file, and builds
 * query URLs from it. Static setters write through putValue, and static getters read strings with
 * per-key defaults, parsing the date and day count as numbers. An instance keeps the latest header
 * bean: updateHeader seeds the pickup fields on first use and clamps the stored pickup time and
 * day count to the bean's limits. saveSnapshot copies the current values into fields so that
 * hasChanged can later report whether location, date or days differ.
 */
package com.zentaFen.feature.homenative.chartercar;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zentaFen.feature.homenative.chartercar.bean.CharterCarHeaderBean;
import com.zentaFen.network.NetConfig;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SPUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class CharterLocalStorage {

    /**
     * Every key below lives in this one preferences file, reached through getPrefs.
     */
    public static final String prefsName = "ZZCCharteredAppLocalStorage";

    public static final String dateFormatPattern = "yyyy/MM/dd HH:mm";
    public CharterCarHeaderBean header;

    /**
     * Reads as "false" while absent; updateHeader sets it to "true" after copying the header's
     * pickup fields, so that copy happens once per file.
     */
    public static final String first                      = "m_zzc_chartered_first";

    public static final String cityId                  = "m_zzc_chartered_city_id";
    public static final String cityName                = "m_zzc_chartered_city_name";

    public static final String landmarkId           = "m_zzc_chartered_landmark_id";
    public static final String landmarkName       = "m_zzc_chartered_landmark_name";

    public static final String lat                       = "m_zzc_chartered_lat";
    public static final String lng                       = "m_zzc_chartered_lng";

    /**
     * date holds epoch milliseconds as a decimal string, while nativeDate holds a "yyyy-MM-dd
     * HH:mm:ss" text that updateHeader parses into date.
     */
    public static final String date                    = "m_zzc_chartered_date";
    public static final String nativeDate            = "m_zzc_chartered_native_date";
    public static final String days                   = "m_zzc_chartered_days";
    public static final String timeZone             = "m_zzc_chartered_time_zone";
    /**
     * Only the exact string "1" counts as offsite in isOffsite; an absent key or any other value
     * reads as false.
     */
    public static final String isOffsite              = "m_zzc_chartered_isOffsite";


    /**
     * The End keys mirror the pickup keys for the drop-off side.
     */
    public static final String cityIdEnd               = "m_zzc_chartered_city_id_end";
    public static final String cityNameEnd             = "m_zzc_chartered_city_name_end";

    public static final String landmarkIdEnd         = "m_zzc_chartered_landmark_id_end";
    public static final String landmarkNameEnd     = "m_zzc_chartered_landmark_name_end";

    public static final String latEnd                    = "m_zzc_chartered_lat_end";
    public static final String lngEnd                   = "m_zzc_chartered_lng_end";


    public static void setCityIdEnd(String value)              {putValue(cityIdEnd, value);}
    public static void setCityNameEnd(String value)            {putValue(cityNameEnd, value);}
    public static void setDate(String value)                   {putValue(date, value);}
    public static void setDays(String value)                   {putValue(days, value);}
    public static void setOffsite(String value)                {putValue(isOffsite, value);}
    public static void setLandmarkIdEnd(String value)          {putValue(landmarkIdEnd, value);}
    public static void setLandmarkNameEnd(String value)        {putValue(landmarkNameEnd, value);}
    public static void setLatEnd(String value)                 {putValue(latEnd, value);}
    public static void setLngEnd(String value)                 {putValue(lngEnd, value);}
    public static void setTimeZone(String value)               {putValue(timeZone, value);}
    public static void setNativeDate(String value)             {putValue(nativeDate, value);}

    /**
     * Each call opens its own editor and applies it, so a run of setters makes separate writes;
     * apply updates the in-memory copy at once, so the getters see the value right away.
     */
    public static void putValue(final String key, String value) {
        SharedPreferences sp = getPrefs();
        SharedPreferences.Editor editor = sp.edit();
        putOrRemove(key, value, editor);
        editor.apply();
    }

    // An empty value removes the key instead of storing it
    public static void putOrRemove(String key, String value, SharedPreferences.Editor editor) {
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    public static String getCityIdEnd()                                {return getString(cityIdEnd, "");}
    public static String getCityNameEnd()                              {return getString(cityNameEnd, "");}
    /**
     * An absent key reads as "0" and returns 0, not the current time; only an unparsable value
     * falls back to now, which is read before parsing. formatDate in turn treats 0 as now.
     */
    public static long getDate() {
        String v = getString(date,"0");
        long now = DateUtils.currentTimeMillis();
        try {
            return Long.parseLong(v);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return now;    // FIXME 此处使用日志记录这个错误
    }
    /**
     * An absent key gives 10 days, while an unparsable stored value gives 1.
     */
    public static int getDays() {
        try {
            return Integer.parseInt(getString(days, "10"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 1;// FIXME 此处使用日志记录这个错误
    }
    public static boolean isOffsite()                                  {return "1".equals(getString(isOffsite, "")) ; }
    public static String getLandmarkIdEnd()                            {return getString(landmarkIdEnd, "");}
    public static String getLandmarkNameEnd()                          {return getString(landmarkNameEnd, "") ; }
    public static String getLatEnd()                                   {return getString(latEnd, ""); }
    public static String getLngEnd()                                   {return getString(lngEnd, ""); }
    /**
     * An empty stored ID falls back to the device zone; for an unknown ID, TimeZone.getTimeZone
     * returns GMT.
     */
    public static TimeZone getTimeZone() {
        String v = getString(timeZone, "");
        return TextUtils.isEmpty(v) ? TimeZone.getDefault() : TimeZone.getTimeZone(v);
    }

    public static String getCityId()                                   {return getString(cityId, "");}
    public static String getLandmarkId()                               {return getString(landmarkId, "");}
    public static String getLandmarkName()                             {return getString(landmarkName, ""); }
    public static String getCityName()                                 {return getString(cityName, ""); }

    /**
     * With dropOff true the URL carries the drop-off city and type=dropoff, otherwise the pickup
     * city and type=pickup; oplace is the text "true" or "false".
     */
    public static String buildLandUrl(boolean dropOff) {
        Uri.Builder builder = Uri.parse(NetConfig.getBaseUrl() + "/zijia/intl/chartered/city/land").buildUpon();

        builder.appendQueryParameter("cityName", dropOff ? getCityNameEnd() : getString(cityName, ""));
        builder.appendQueryParameter("wCityId", dropOff ? getCityIdEnd() : getString(cityId, ""));
        builder.appendQueryParameter("type", dropOff ? "dropoff" : "pickup");
        builder.appendQueryParameter("oplace", String.valueOf(isOffsite()));
        builder.appendQueryParameter("from", "chartered-home");   // FIXME 使用常量代替硬编码
        return builder.build().toString();
    }
    /**
     * Adds the stored form as query parameters to the given URL and keeps the parameters it
     * already has; an empty input gives an empty string rather than a URL.
     */
    public static String buildSearchUrl(String searchUrl) {
        if (TextUtils.isEmpty(searchUrl)) {
            return "";
        }
        boolean offsite = isOffsite();
        // The stored milliseconds are shown in the stored time zone, so 0 or a missing date
        // becomes the current time written as "yyyy-MM-dd HH:mm:ss".
        String pickupDate = formatDate(getDate(), "yyyy-MM-dd HH:mm:ss");

        Uri.Builder builder = Uri.parse(searchUrl).buildUpon();

        builder.appendQueryParameter("days", "" + getDays());

        // 取车地点
        builder.appendQueryParameter("pickupCityName", getCityName());
        builder.appendQueryParameter("pickupCityId", getCityId());
        builder.appendQueryParameter("date", pickupDate);  // 取车时间
        builder.appendQueryParameter("pickupLandmarkName", getLandmarkName());
        builder.appendQueryParameter("pickupLandmarkId", getLandmarkId());

        builder.appendQueryParameter("pickupLandmarkLat", getString(lat, ""));
        builder.appendQueryParameter("pickupLandmarkLng", getString(lng, ""));

        // Drop-off parameters are sent only for offsite trips; otherwise the drop-off place is
        // left out.
        if (offsite) {
            builder.appendQueryParameter("dropoffCityName", getCityNameEnd());
            builder.appendQueryParameter("dropoffCityId", getCityIdEnd());

            builder.appendQueryParameter("dropoffLandmarkName", getLandmarkNameEnd());
            builder.appendQueryParameter("dropoffLandmarkId", getLandmarkIdEnd());

            builder.appendQueryParameter("dropoffLandmarkLat", getLatEnd());
            builder.appendQueryParameter("dropoffLandmarkLng", getLngEnd());
        }

        builder.appendQueryParameter("tripFrom", "chartered-home");
        builder.appendQueryParameter("from", "chartered-home");

        // isOffsite is sent as "true" or "false", not the stored "1".
        builder.appendQueryParameter("isOffsite", "" + offsite);

        builder.appendQueryParameter("ZZCAppArg", "webviewStart_StatusBar,NoWebviewSlide,AppOpenPage");

        return builder.build().toString();
    }

    /**
     * A timestamp of exactly 0 is replaced by the current time. A fresh SimpleDateFormat is built
     * on each call, using the zone from getTimeZone rather than the device zone.
     */
    public static String formatDate(long timestamp, String pattern) {
        if (0 == timestamp) {
            timestamp = DateUtils.currentTimeMillis();
        }
        DateFormat format = new SimpleDateFormat(pattern);
        Date date = new Date(timestamp);

        format.setTimeZone(getTimeZone());
        return format.format(date);
    }

    public static String getNativeDate()                     {return getString(nativeDate, ""); }

    public static SharedPreferences getPrefs() {
        return SPUtils.getSharedPreferences(prefsName);
    }

    public static String getValue(String key) {
        return getString(key, "");
    }

    public static String getString(String key, String defaultValue) {
        return getPrefs().getString(key, defaultValue);
    }


    /**
     * These are filled only by saveSnapshot and stay null before it, so a change check run earlier
     * compares stored values against null.
     */
    public String savedCityName;
    public String savedLandmarkName;
    public String savedCityNameEnd;
    public String savedLandmarkNameEnd;
    public String savedDate;
    public String savedDays;
    /**
     * Compares raw stored strings; when the key is absent, the default is the current time in
     * milliseconds, worked out again on each call.
     */
    public boolean isDateChanged() {
        return !TextUtils.equals(savedDate, getString(date, "" + DateUtils.currentTimeMillis()));
    }

    /**
     * The bean is kept even when it is null, but the cache is updated only when it has a
     * searchBox.
     */
    public void updateHeader(CharterCarHeaderBean bean) {
        this.header = bean;
        if (null != bean && null != bean.searchBox) {
            // first time, update the app cache
            if ("false".equals(getString(first, "false"))) {
                putValue(first, "true");
                putValue(cityName, bean.searchBox.pickUpCityName);
                putValue(cityId, bean.searchBox.pickUpCityId);

                putValue(landmarkName, bean.searchBox.pickUpLandmarkName);
                putValue(landmarkId, bean.searchBox.pickUpLandmarkId);

                putValue(lat, bean.searchBox.pickUpLandmarkLat);
                putValue(lng, bean.searchBox.pickUpLandmarkLng);
            }
        }

        if (null != bean && null != bean.searchBox) {
            // When the header gives no pickup zone, the device default is used for parsing and the
            // stored zone is left as it is.
            TimeZone tz = TimeZone.getDefault();
            if (TextUtils.isEmpty(bean.searchBox.pickUpTimeZone)) {
            } else {
                setTimeZone(bean.searchBox.pickUpTimeZone);
                tz = TimeZone.getTimeZone(bean.searchBox.pickUpTimeZone);       // TODO 进制时间如果时区不一致，例如有的时区前后不同天，这里会发生什么呢？有没有BUG
            }

            // The pickup time typed on the device is read in the pickup zone and always overwrites
            // date before the bounds are checked. For example, "2024-05-01 10:00:00" in a zone two
            // hours ahead of UTC becomes the millis of 08:00 UTC.
            long nativePickUpTime = DateUtils.parseTime(getNativeDate(), "yyyy-MM-dd HH:mm:ss", tz);
            setDate("" + nativePickUpTime);

            // Both bounds are checked against the unclamped nativePickUpTime; a time outside
            // either bound is replaced by the header's default pickup time, not moved to the
            // bound.
            if (!TextUtils.isEmpty(bean.searchBox.localMinTimeStr)) {
                long lowerTime = DateUtils.parseTime(bean.searchBox.localMinTimeStr, "yyyy-MM-dd HH:mm:ss", tz);
                if (nativePickUpTime < lowerTime) {
                    long localPickUpDefaultTime = DateUtils.parseTime(bean.searchBox.localPickUpDefaultTimeStr, "yyyy-MM-dd HH:mm:ss", tz);
                    setDate("" + localPickUpDefaultTime);
                }
            }

            if (!TextUtils.isEmpty(bean.searchBox.localMaxTimeStr)) {
                long upperTime = DateUtils.parseTime(bean.searchBox.localMaxTimeStr, "yyyy-MM-dd HH:mm:ss", tz);
                if (nativePickUpTime > upperTime) {
                    long localPickUpDefaultTime = DateUtils.parseTime(bean.searchBox.localPickUpDefaultTimeStr, "yyyy-MM-dd HH:mm:ss", tz);
                    setDate("" + localPickUpDefaultTime);
                }
            }

            // The day limit is inclusive: with a maximum of 7, a stored 7 stays, while a stored 10
            // (also the default when absent) becomes defaultDays.
            if (getDays() > bean.searchBox.pickUpAndDropOffMaxDays) {
                setDays("" + bean.searchBox.defaultDays);
            }
        }
    }

    /**
     * Uses the same defaults as the change checks, so an unchanged absent days key compares "10"
     * with "10".
     */
    public void saveSnapshot() {
        savedCityName = getString(cityName, "");
        savedLandmarkName = getString(landmarkName, "");
        savedCityNameEnd = getCityNameEnd();
        savedLandmarkNameEnd = getLandmarkNameEnd();
        savedDate = getString(date, "" + DateUtils.currentTimeMillis());
        savedDays = getString(days, "10");
    }

    public CharterCarHeaderBean getHeader() {
        return header;
    }

    /**
     * Short-circuits, so the date and days are read only when the location is unchanged.
     */
    public boolean hasChanged() {
        return isLocationChanged() || isDateChanged() || isDaysChanged();
    }

    /**
     * Only city and landmark names are compared; a change to IDs or coordinates alone is not
     * reported.
     */
    public boolean isLocationChanged() {
        return !TextUtils.equals(savedCityName, getString(cityName, "")) ||
                !TextUtils.equals(savedLandmarkName, getString(landmarkName, "")) ||
                !TextUtils.equals(savedCityNameEnd, getCityNameEnd()) ||
                !TextUtils.equals(savedLandmarkNameEnd, getLandmarkNameEnd());
    }

    public boolean isDaysChanged() {
        return !TextUtils.equals(savedDays, getString(days, "10"));
    }
}
