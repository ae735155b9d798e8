/*
 * Keeps the car-rental search state (pick-up and return city, landmark, coordinates, times and two
 * flags) as strings in one SharedPreferences file, and works out defaults and allowed ranges from
 * it. Static helpers read and write that file, and any empty value removes its key. The URL and
 * JSON builders fetch the shared instance from ZZCLocalStorage and copy the stored values into
 * query parameters or order fields. getPickTime and getDropTime create and save defaults when
 * nothing is stored, then cap the result at limits built from the current local time and from the
 * server headers given to saveHeaders. takeSnapshot records the stored state, and the is...Changed
 * methods compare the file against that record later.
 */
package com.zentaFen.feature.homenative.crc;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zentaFen.R;
import com.zentaFen.feature.home.bean.LocalTimeInfo;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.network.NetConfig;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most state lives in the preferences file, so separate instances see the same stored values; only
 * headers, extraQuery, saveMode, oPlace and the snapshot fields are held per instance.
 */
public class CrcLocalStorage {
    /**
     * All keys below live in this file, which getPrefs opens through SPUtils.
     */
    public static final String PREF_FILE_NAME = "ZZCCrcAppLocalStorage";

    /**
     * Pick-up keys (GET) and return keys (RETURN) mirror each other; times are stored as text in
     * DATE_PATTERN, and coordinates are stored as text too.
     */
    public static final String KEY_GET_W_CITY_ID = "m_zzc_crc_get_w_city_id";
    public static final String KEY_GET_CITY_CODE = "m_zzc_crc_get_city_code";
    public static final String KEY_GET_CITY_NAME = "m_zzc_crc_get_city_name";
    public static final String KEY_GET_LANDMARK_ID = "m_zzc_crc_get_landmark_id";
    public static final String KEY_GET_LANDMARK_NAME = "m_zzc_crc_get_landmark_name";
    public static final String KEY_GET_LANDMARK_TYPE = "m_zzc_crc_get_landmark_type";
    public static final String KEY_GET_PICK_TIME = "m_zzc_crc_get_pick_time";
    public static final String KEY_GET_LAT = "m_zzc_crc_get_lat";
    public static final String KEY_GET_LNG = "m_zzc_crc_get_lng";
    public static final String KEY_RETURN_W_CITY_ID = "m_zzc_crc_return_w_city_id";
    public static final String KEY_RETURN_CITY_CODE = "m_zzc_crc_return_city_code";
    public static final String KEY_RETURN_CITY_NAME = "m_zzc_crc_return_city_name";
    public static final String KEY_RETURN_LANDMARK_ID = "m_zzc_crc_return_landmark_id";
    public static final String KEY_RETURN_LANDMARK_NAME = "m_zzc_crc_return_landmark_name";
    public static final String KEY_RETURN_LANDMARK_TYPE = "m_zzc_crc_return_landmark_type";
    public static final String KEY_RETURN_DROP_TIME = "m_zzc_crc_return_drop_time";
    public static final String KEY_RETURN_LAT = "m_zzc_crc_return_lat";
    public static final String KEY_RETURN_LNG = "m_zzc_crc_return_lng";

    /**
     * Stored as the text "true" or "false" by setDoorToDoor and read back by isDoorToDoor; a
     * missing key reads as false.
     */
    public static final String KEY_DOOR_TO_DOOR = "m_zzc_crc_door_to_door";

    /**
     * Stored as "true" or "false" by setOPlace and loaded into the oPlace field by the
     * constructor.
     */
    public static final String KEY_O_PLACE = "m_zzc_crc_o_place";

    public static final String KEY_ALI_ZHIMA_CHECK = "m_zzc_crc_ali_zhima_check";

    /**
     * Fallbacks returned by most readers when a key is absent; getCityCode and the other static id
     * getters use "0" instead.
     */
    public static final String DEFAULT_CITY_CODE = "460200";
    public static final String DEFAULT_LOCATION_CODE = "102948";
    public static final String DEFAULT_LANDMARK_ID = "9354";
    public static final String DEFAULT_LAT = "18.30747";
    public static final String DEFAULT_LNG = "109.41201";

    /**
     * Static, so one value is shared by all instances; updateDuration sets it to the capped drop
     * time minus the capped pick time.
     */
    public static long durationMillis;

    /**
     * Server settings given to saveHeaders; while null, the limit getters use their built-in
     * defaults, getMinAllowedTime relies only on local time, and buildSearchUrl uses the default
     * search path.
     */
    public CrcHeadersBean headers;
    /**
     * Extra "key=value" pairs joined by "&" that buildSearchUrl appends before its own parameters.
     */
    public String extraQuery;
    /**
     * A value of 2 makes saveHeaders overwrite the stored pick-up location; any other value only
     * fills keys that are empty. saveHeaders resets 2 back to 0, so the overwrite happens once.
     */
    public int saveMode;

    /**
     * An absent key reads as "", so oPlace starts false until setOPlace stores "true".
     */
    public CrcLocalStorage() {
        this.oPlace = "true".equalsIgnoreCase(getPrefValue(KEY_O_PLACE));
    }
    /**
     * Copies of stored values made by takeSnapshot, compared later by isLocationChanged,
     * isSearchStateChanged, isCityChanged and isTimeChanged.
     */
    public String snapCityCode;
    public String snapWCityId;
    public String snapLandmarkId;
    public String snapLandmarkName;
    public String snapReturnCityCode;
    public String snapReturnWCityId;
    public String snapReturnLandmarkId;
    public String snapReturnLandmarkName;
    public String snapPickTime;
    public String snapDropTime;
    /**
     * Set by takeSnapshot and cleared by isSearchStateChanged, so each snapshot gives at most one
     * real comparison there.
     */
    public boolean snapshotValid;
    /**
     * Set by saveTimesWithFlag; the next isSearchStateChanged call returns true and clears it.
     */
    public boolean forceRefresh;

    public static SharedPreferences getPrefs() {
        return SPUtils.getPreferences(CrcLocalStorage.PREF_FILE_NAME);
    }

    /**
     * Returns "" for an absent key, so callers test the result with TextUtils.isEmpty.
     */
    public static String getPrefValue(String key) {
        return getPref(key, "");
    }

    /**
     * Writes in this class go through putOrRemove, which never stores an empty string, so for
     * those keys the value is either the stored non-empty text or defValue.
     */
    public static String getPref(String key, String defValue) {

        return getPrefs().getString(key,defValue);
    }

    /**
     * Opens its own editor and applies it at once; callers that write several keys share one
     * editor and call putOrRemove instead.
     */
    public static void putPref(String key, String value) {
        SharedPreferences.Editor edit = getPrefs().edit();
        putOrRemove(key, value, edit);
        edit.apply();
    }

    // 值为空时删除该键
    public static void putOrRemove(String key, String value, SharedPreferences.Editor edit) {
        // Removing the key instead of storing "" makes later getPref calls return their default.
        if (TextUtils.isEmpty(value)) {
            edit.remove(key);
        } else {
            edit.putString(key, value);
        }
    }

    // 根据当前状态构建选地点页 URL
    public static String buildCityUrl(boolean isGet) {
        // Static, so it reads the shared instance from ZZCLocalStorage for the oplace flag; "type"
        // is "pick" or "drop" and "oplace" is "true" or "false".
        CrcLocalStorage storage = ZZCLocalStorage.getInstance().getCrcStorage();

        Uri.Builder builder = Uri.parse(NetConfig.getCarsUrl() + "/zijia/book/city").buildUpon();
        builder.appendQueryParameter("type", isGet ? "pick" : "drop");
        builder.appendQueryParameter("from", "home");
        builder.appendQueryParameter("oplace", String.valueOf(storage.isOPlace()));
        return builder.build().toString();
    }

    // 根据当前状态构建选机场页 URL
    public static String buildLandmarkUrl(boolean isGet) {
        // Only the city code and city name depend on isGet: pick-up keys for true, return keys for
        // false, each falling back to DEFAULT_CITY_CODE and the default_city_cn string.
        CrcLocalStorage storage = ZZCLocalStorage.getInstance().getCrcStorage();
        String cityCode;
        String cityName;
        Uri.Builder builder = Uri.parse(NetConfig.getCarsUrl() + "/zijia/book/city/land").buildUpon();
        builder.appendQueryParameter("from", "home");
        builder.appendQueryParameter("oplace", String.valueOf(storage.isOPlace()));
        if(isGet){
            builder.appendQueryParameter("type", "pick");
            cityCode=getPref(KEY_GET_CITY_CODE,CrcLocalStorage.DEFAULT_CITY_CODE);
            cityName = getPref(KEY_GET_CITY_NAME,
                    Utils.getContext().getString(R.string.default_city_cn));
            builder.appendQueryParameter("cityCode", cityCode);
            builder.appendQueryParameter("cityName", cityName);
        }else {
            builder.appendQueryParameter("type", "drop");
            cityCode=getPref(KEY_RETURN_CITY_CODE,CrcLocalStorage.DEFAULT_CITY_CODE);
            cityName = getPref(KEY_RETURN_CITY_NAME,
                    Utils.getContext().getString(R.string.default_city_cn));
            builder.appendQueryParameter("cityCode", cityCode);
            builder.appendQueryParameter("cityName", cityName);
        }
        return builder.build().toString();
    }

    // 根据当前状态构建搜索页 URL
    public static String buildSearchUrl( JSONObject json) {
        // Builds the search page URL and also writes matching order fields into the json argument,
        // which must not be null.
        CrcLocalStorage storage = ZZCLocalStorage.getInstance().getCrcStorage();
        String defPlaceCityName = Utils.getContext().getString(R.string.default_city_cn);
        String defLandmarkName = Utils.getContext().getString(R.string.default_landmark_cn);

        // Pick-up values are read once and used in both the URL and the JSON. The drop-off JSON
        // fields start as copies of them and are overwritten further down only when
        // isReturnDifferent is true.
        String pCityCode = getPref(KEY_GET_CITY_CODE, DEFAULT_CITY_CODE);
        String pCityName = getPref(KEY_GET_CITY_NAME, defPlaceCityName);
        String pLandmarkId = getPref(KEY_GET_LANDMARK_ID, DEFAULT_LANDMARK_ID);
        String url;


        // A non-empty link in the server headers replaces the default search path; the fixed
        // parameters are then appended to it.
        if (storage.headers != null && !TextUtils.isEmpty(storage.headers.link)) {
            url = storage.headers.link;
        }else {
            url = NetConfig.getCarsUrl() + "/zijia/book/search";
        }

        Uri.Builder builder = Uri.parse(url).buildUpon();

        if (!TextUtils.isEmpty(storage.extraQuery)) {
            try {
                // String.split drops trailing empty parts, so "a=1&b=&c=2=3" appends only a=1:
                // "b=" splits into one part and "c=2=3" into three, so both are skipped. Because
                // these are appended first, they come before the fixed parameters.
                String[] split = storage.extraQuery.split("&");
                for (int i = 0; i < split.length; i++) {
                    String[] s = split[i].split("=");
                    if (s.length == 2) {
                        String key = s[0];
                        String value = s[1];
                        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
                            builder.appendQueryParameter(key, value);
                        }
                    }
                }
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }

        // pdoor and ddoor are always sent as "0" whatever isDoorToDoor returns. ptime and dtime
        // use the capped times, and reading them can first save default times.
        String pLandmarkName = getPref(KEY_GET_LANDMARK_NAME, defLandmarkName);

        //TIP:分别是提货地——标识、市名、地址、地址ID、上门取车、上门还车、提货/还车开始——结束时间
        builder.appendQueryParameter("pccode", pCityCode)
                .appendQueryParameter("pcname", pCityName)
                .appendQueryParameter("plname", pLandmarkName)
                .appendQueryParameter("plid", pLandmarkId)
                .appendQueryParameter("pdoor", "0")
                .appendQueryParameter("ddoor", "0")
                .appendQueryParameter("ptime", storage.formatDate(storage.getPickTime(), DATE_PATTERN))
                .appendQueryParameter("dtime", storage.formatDate(storage.getDropTime(), DATE_PATTERN));

        // The JSON dates use "yyyy-MM-dd HH:mm" rather than DATE_PATTERN, and "days" passes
        // isSplit=false so days and hours stay on one line. A JSONException skips the rest of this
        // block, including the plat and plng parameters.
        try {
            json.put("pickup_date", storage.formatDate(storage.getPickTime(), "yyyy-MM-dd HH:mm"));
            json.put("dropoff_date", storage.formatDate(storage.getDropTime(), "yyyy-MM-dd HH:mm"));
            json.put("days", formatDurationWithOptions(Utils.getContext(),storage.getPickTime(),storage.getDropTime(),false));
            json.put("topic", "shortRent");
            json.put("pickup_city_code", pCityCode);
            json.put("pickup_city_name", pCityName);
            json.put("pickup_landmark_id", pLandmarkId);
            json.put("pickup_landmark_name", pLandmarkName);
            json.put("dropoff_city_code", pCityCode);
            json.put("dropoff_city_name", pCityName);
            json.put("dropoff_landmark_id", pLandmarkId);
            json.put("dropoff_landmark_name", pLandmarkName);
            // Passing null as the default lets an absent key and an empty value both fall back to
            // DEFAULT_LAT; the same value fills pickup_lat and dropoff_lat.
            String lat = getPref(KEY_GET_LAT, null);
            if (TextUtils.isEmpty(lat)) {
                lat = DEFAULT_LAT;
            }
            builder.appendQueryParameter("plat", lat);
            json.put("pickup_lat",lat);
            json.put("dropoff_lat",lat);
            String lng = getPref(KEY_GET_LNG, null);
            if (TextUtils.isEmpty(lng)) {
                lng = DEFAULT_LNG;
            }
            builder.appendQueryParameter("plng", lng);
            json.put("pickup_lng",lng);
            json.put("dropoff_lng",lng);
        } catch (JSONException e) {//ignored
        }
        // True only when oPlace is on and some location field differs; otherwise the URL carries
        // no d* parameters and drop-off equals pick-up.
        boolean oPlace = storage.isReturnDifferent();
        if (oPlace) {
            String dCityCode = getPref(KEY_RETURN_CITY_CODE, DEFAULT_CITY_CODE);
            String dCityName = getPref(KEY_RETURN_CITY_NAME, defPlaceCityName);
            String dLandmarkId = getPref(KEY_RETURN_LANDMARK_ID, DEFAULT_LANDMARK_ID);

            String dLandmarkName = getPref(KEY_RETURN_LANDMARK_NAME, defLandmarkName);
            builder.appendQueryParameter("dccode", dCityCode);
            builder.appendQueryParameter("dcname", dCityName);
            builder.appendQueryParameter("dlname", dLandmarkName);
            builder.appendQueryParameter("dlid", dLandmarkId);

            try {
                json.put("dropoff_city_code", dCityCode);
                json.put("dropoff_city_name", dCityName);
                json.put("dropoff_landmark_id", dLandmarkId);
                json.put("dropoff_landmark_name", dLandmarkName);
                // Return coordinates fall back to DEFAULT_LAT and DEFAULT_LNG, not to the pick-up
                // coordinates.
                String lat = getPref(KEY_RETURN_LAT, null);
                if (TextUtils.isEmpty(lat)) {
                    lat = DEFAULT_LAT;
                }
                builder.appendQueryParameter("dlat", lat);
                json.put("dropoff_lat",lat);
                String lng = getPref(KEY_RETURN_LNG, null);
                if (TextUtils.isEmpty(lng)) {
                    lng = DEFAULT_LNG;
                }
                builder.appendQueryParameter("dlng", lng);
                json.put("dropoff_lng",lng);
            } catch (JSONException e) {
                //ignored
            }
        }
        return builder.build().toString();
    }

    /**
     * With nothing stored, the default is the pick time rounded by ceilToInterval(…, 60), plus
     * getAdvanceDays() days, set to hour 10, or to hour 10 of the next day when the hour is past
     * 10. The minutes of the rounded time are kept. Examples: a rounded pick at 14:00 gives 10:00
     * three days later; 10:30 gives 10:30 two days later, because hour 10 is not past 10.
     */
    public long getDropTime() {
        long result;
        String strReturnDropTime = getPrefValue(KEY_RETURN_DROP_TIME);
        if (TextUtils.isEmpty(strReturnDropTime)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(getPickTime(), 60));
            calendar.add(Calendar.DAY_OF_YEAR, getAdvanceDays());
            if (calendar.get(Calendar.HOUR_OF_DAY) > 10) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            result = calendar.getTimeInMillis();
            // Saving the default keeps later calls and snapshot comparisons stable; the saved
            // value is taken before the cap below.
            putPref(KEY_RETURN_DROP_TIME, DateUtils.formatMillis(result, DATE_PATTERN));
        } else {
            result = com.calneno.common.util.DateUtils.parseMillis(strReturnDropTime, DATE_PATTERN);
        }
        // The cap applies only to the returned value; the stored text is left unchanged.
        long maxAllowedTime = getMaxDropTime();
        if (result > maxAllowedTime) {
            result = maxAllowedTime;
        }
        return result;
    }

    /**
     * A server maximum, floored by floorToStorageInterval, is used only if it is later than the
     * earliest allowed pick time plus getMinHours() hours; otherwise the limit is the earliest
     * allowed pick time plus getMaxDays() days, which is 180 days without headers.
     */
    public long getMaxDropTime() {
        long minAllowedPickTime = getMinAllowedTime();
        long limitByDays;
        if (headers != null) {
            long limitByTime = com.zentaFen.util.DateUtils.floorToStorageInterval(com.calneno.common.util.DateUtils.toMillis(headers.maxTimestamp));
            if (limitByTime > minAllowedPickTime + getMinHours() * HOUR_MILLIS) {
                return limitByTime;
            }
        }
        limitByDays = minAllowedPickTime + getMaxDays() * DAY_MILLIS;
        return limitByDays;
    }

    /**
     * The default comes from getDefaultTime(true) and is saved before capping. Only an upper cap
     * is applied here; isPickTimeBeforeMin checks the lower bound separately.
     */
    public long getPickTime() {
        long pickTime;
        long result;
        String strPickTime = getPrefValue(KEY_GET_PICK_TIME);
        if (TextUtils.isEmpty(strPickTime)) {
            pickTime = getDefaultTime(true);
            putPref(KEY_GET_PICK_TIME, DateUtils.formatMillis(pickTime, DATE_PATTERN));
        } else {
            pickTime = com.calneno.common.util.DateUtils.parseMillis(strPickTime, DATE_PATTERN);
        }
        long maxAllowedTime = getMaxPickTime();
        if (pickTime > maxAllowedTime) {
            result = maxAllowedTime;
        } else {
            result = pickTime;
        }
        return result;
    }

    /**
     * Takes the smaller of the pick-up window and the latest drop time less getMinHours() hours.
     * Without headers that is min+180d against min+180d-1h, so the result is one hour before the
     * latest drop time, which leaves room for the shortest rental.
     */
    public long getMaxPickTime() {
        long minAllowedTime = getMinAllowedTime();
        long limitByDays = minAllowedTime + (getPickUpMaxSpace() * DAY_MILLIS);
        long limitByReturn = getMaxDropTime() - (getMinHours() * HOUR_MILLIS);
        return Math.min(limitByDays, limitByReturn);
    }

    /**
     * The header string is converted with NumberUtils.toIntOrDefault, using 180 when there are no
     * headers or as that call's default.
     */
    public int getMaxDays() {
        return headers != null ? NumberUtils.toIntOrDefault(headers.pickUpAndDropOffMaxDays, 180) : 180;
    }

    /**
     * Minimum rental length in hours, 1 by default; it is used both to decide whether the server
     * maximum is accepted and to keep the pick time that far before the latest drop time.
     */
    public int getMinHours() {
        return headers != null ? NumberUtils.toIntOrDefault(headers.pickUpAndDropOffMinHours, 1) : 1;
    }

    /**
     * Pick-up window in days, 180 by default, counted from getMinAllowedTime.
     */
    public int getPickUpMaxSpace() {
        return headers != null ? NumberUtils.toIntOrDefault(headers.pickUpMaxSelectedSpace, 180) : 180;
    }

    /**
     * Uses the local time from LocalTimeInfo when available and the device time otherwise, rounded
     * up by ceilToStorageInterval. A server minTimestamp, rounded the same way, wins when it is
     * later.
     */
    public long getMinAllowedTime() {
        final long nowTimeMillis = DateUtils.getCurrentMillis();
        LocalTimeInfo localTimeInfo = ZZCLocalStorage.getInstance().getLocalTimeInfo();
        final long localTimeMillis;
        if (localTimeInfo != null) {
            localTimeMillis = localTimeInfo.getLocalTimeOrDefault(nowTimeMillis);
        } else {
            localTimeMillis = nowTimeMillis;
        }
        long limitByAdvance = com.zentaFen.util.DateUtils.ceilToStorageInterval(localTimeMillis);
        if (headers != null) {
            long limitByServer = com.zentaFen.util.DateUtils.ceilToStorageInterval(com.calneno.common.util.DateUtils.toMillis(headers.minTimestamp));
            return Math.max(limitByServer, limitByAdvance);
        }
        return limitByAdvance;
    }


    /**
     * Same rule as the default drop time, but adding one day: a rounded 09:00 gives 10:00 the next
     * day, and 11:00 gives 10:00 two days later.
     */
    public long getNextDayTenAm(long timeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(timeMillis, 60));
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        if (calendar.get(Calendar.HOUR_OF_DAY) > 10) {
            calendar.add(Calendar.DAY_OF_YEAR, 1);
        }
        calendar.set(Calendar.HOUR_OF_DAY, 10);
        return calendar.getTimeInMillis();
    }

    /**
     * Unlike getDropTime, days are added before rounding here. The pick-up branch gives hour 10 of
     * the day getAdvanceDays() days ahead, moved one more day when the hour is past 10. The other
     * branch rounds by ceilToInterval(…, 10) and adds three hours.
     */
    public long getDefaultTime(boolean isGet) {
        final long timeMS;
        Calendar calendar = com.calneno.common.util.DateUtils.getCalendar();
        if (isGet) {
            calendar.add(Calendar.DAY_OF_YEAR, getAdvanceDays());
            calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(calendar.getTimeInMillis(), 60));
            if (calendar.get(Calendar.HOUR_OF_DAY) > 10) {
                calendar.add(Calendar.DAY_OF_YEAR, 1);
            }
            calendar.set(Calendar.HOUR_OF_DAY, 10);
            timeMS = calendar.getTimeInMillis();
        } else {
            calendar.setTimeInMillis(com.zentaFen.util.DateUtils.ceilToInterval(calendar.getTimeInMillis(), 10));
            calendar.add(Calendar.HOUR_OF_DAY, 3);
            timeMS = calendar.getTimeInMillis();
        }
        return timeMS;
    }

    /**
     * A fixed two days, used by both getDefaultTime and the default drop time.
     */
    public int getAdvanceDays() {
        return 2;
    }

    /**
     * The split form puts days and hours on separate lines when both are present.
     */
    public static String formatDuration(Context context, long pickTime, long dropTime) {
        return formatDurationWithOptions(context, pickTime, dropTime, true);
    }

    /**
     * Works in whole minutes and rounds any leftover minutes up to an hour, and 23 hours plus
     * leftover minutes up to a full day. Example: 2850 minutes gives d=1, 1410 minutes left, h=23
     * with 30 spare, so it becomes d=2, h=0 and only the day text is returned. A gap of 0 or fewer
     * minutes, including one under a minute, returns the hour text with 0.
     */
    public static String formatDurationWithOptions(Context context, long pickTime, long dropTime, boolean isSplit) {
        long duration = (dropTime - pickTime) / (60 * 1000);

        if (duration <= 0) {
            return context.getString(R.string.calendar_car_time_7, String.valueOf(0));
        }

        long d = duration / (24 * 60);
        if (d > 0) {
            duration = duration % (24 * 60);
        }
        long h = duration / 60;
        if (duration % 60 > 0) {
            if (h == 23) {
                d = d + 1;
                h = 0;
            } else {
                h = h + 1;
            }
        }
        String result = "";

        if (d > 0) {
            result = context.getString(R.string.calendar_car_time_6, String.valueOf(d));
        } else {
            // With no whole days the result is empty, so the hour text is added without a leading
            // line break.
            isSplit = false;
        }

        if (h > 0) {
            if (isSplit) {
                return result + "\n" + context.getString(R.string.calendar_car_time_7, String.valueOf(h));
            } else {
                return result + context.getString(R.string.calendar_car_time_7, String.valueOf(h));
            }
        }

        return result;
    }


    /**
     * Minute precision, so seconds are lost whenever a time is stored and read back.
     */
    public static final String DATE_PATTERN = "yyyy/MM/dd HH:mm";
    /**
     * Locale.CHINA is fixed, so the output does not change with the device locale.
     */
    public String formatDate(long timeMs, String format) {
        return DateUtils.formatMillisWithLocale(timeMs, format, Locale.CHINA);
    }

    /**
     * Returns "0", not DEFAULT_CITY_CODE, when no value is stored.
     */
    public static String getCityCode() {
        return getPref(KEY_GET_CITY_CODE, "0");
    }

    public static String getWCityId() {
        return getPref(KEY_GET_W_CITY_ID, "0");
    }

    public static String getReturnCityCode() {
        return getPref(KEY_RETURN_CITY_CODE, "0");
    }

    public static String getReturnWCityId() {
        return getPref(KEY_RETURN_W_CITY_ID, "0");
    }

    /**
     * Uses the same defaults as takeSnapshot, so a key that was absent at snapshot time and is
     * still absent counts as unchanged. Times are not compared, and snapshotValid is neither read
     * nor cleared.
     */
    public boolean isLocationChanged() {
        String defLandmarkName = Utils.getContext().getString(R.string.default_landmark_cn);
        return !TextUtils.equals(snapCityCode, getPref(KEY_GET_CITY_CODE, DEFAULT_CITY_CODE))
                || !TextUtils.equals(snapLandmarkId, getPref(KEY_GET_LANDMARK_ID, DEFAULT_LANDMARK_ID))
                || !TextUtils.equals(snapLandmarkName, getPref(KEY_GET_LANDMARK_NAME, defLandmarkName))
                || !TextUtils.equals(snapReturnCityCode, getPref(KEY_RETURN_CITY_CODE, DEFAULT_CITY_CODE))
                || !TextUtils.equals(snapReturnLandmarkId, getPref(KEY_RETURN_LANDMARK_ID, DEFAULT_LANDMARK_ID))
                || !TextUtils.equals(snapReturnLandmarkName, getPref(KEY_RETURN_LANDMARK_NAME, defLandmarkName));
    }

    /**
     * Order matters: a pending forceRefresh returns true and also invalidates the snapshot;
     * without a valid snapshot the answer is false; otherwise the snapshot is used up and location
     * and stored times are compared.
     */
    public boolean isSearchStateChanged() {
        if (forceRefresh) {
            forceRefresh = false;
            snapshotValid = false;
            return true;
        } else if (!snapshotValid) {
            return false;
        }
        // Cleared before comparing, so a second call without a new takeSnapshot returns false.
        snapshotValid = false;
        String defLandmarkName = Utils.getContext().getString(R.string.default_landmark_cn);
        return !TextUtils.equals(snapCityCode, getPref(KEY_GET_CITY_CODE, DEFAULT_CITY_CODE))
                || !TextUtils.equals(snapLandmarkId, getPref(KEY_GET_LANDMARK_ID, DEFAULT_LANDMARK_ID))
                || !TextUtils.equals(snapLandmarkName, getPref(KEY_GET_LANDMARK_NAME, defLandmarkName))
                || !TextUtils.equals(snapReturnCityCode, getPref(KEY_RETURN_CITY_CODE, DEFAULT_CITY_CODE))
                || !TextUtils.equals(snapReturnLandmarkId, getPref(KEY_RETURN_LANDMARK_ID, DEFAULT_LANDMARK_ID))
                || !TextUtils.equals(snapReturnLandmarkName, getPref(KEY_RETURN_LANDMARK_NAME, defLandmarkName))
                || !TextUtils.equals(snapPickTime, getPrefValue(KEY_GET_PICK_TIME))
                || !TextUtils.equals(snapDropTime, getPrefValue(KEY_RETURN_DROP_TIME));
    }


    public boolean isCityChanged() {
        return !TextUtils.equals(snapCityCode, getPref(KEY_GET_CITY_CODE, DEFAULT_CITY_CODE));
    }

    /**
     * Compares the raw stored strings, so a default time first saved by getPickTime or getDropTime
     * after the snapshot counts as a change, since the snapshot held "".
     */
    public boolean isTimeChanged() {
        return !TextUtils.equals(snapPickTime, getPrefValue(KEY_GET_PICK_TIME))
                || !TextUtils.equals(snapDropTime, getPrefValue(KEY_RETURN_DROP_TIME));
    }

    /**
     * Fills and returns the same bookJson object. The return side chooses between return and
     * pick-up values using isOPlace alone, not isReturnDifferent.
     */
    public static JSONObject fillOrderJson(JSONObject bookJson, boolean isGet) {
        CrcLocalStorage storage = ZZCLocalStorage.getInstance().getCrcStorage();
        boolean returnDifferent = storage.isOPlace();
        String defLandmarkName = Utils.getContext().getString(R.string.default_landmark_cn);
        String storedLat = CrcLocalStorage.getPrefValue(CrcLocalStorage.KEY_GET_LAT), storedLng = getPrefValue(CrcLocalStorage.KEY_GET_LNG);
        String pCityCode = getPref(CrcLocalStorage.KEY_GET_CITY_CODE, CrcLocalStorage.DEFAULT_CITY_CODE);
        String pLandmarkId = getPref(CrcLocalStorage.KEY_GET_LANDMARK_ID, CrcLocalStorage.DEFAULT_LANDMARK_ID);

        String pLandmarkName = getPref(CrcLocalStorage.KEY_GET_LANDMARK_NAME, defLandmarkName);
        String lType = getPref(KEY_GET_LANDMARK_TYPE, "");
        // Both times are formatted whichever side is requested, so this call can save default
        // times for both.
        String pickTimeStr = storage.formatDate(storage.getPickTime(), DATE_PATTERN);
        String dropTimeStr = storage.formatDate(storage.getDropTime(), DATE_PATTERN);

        String dCityCode = getPref(CrcLocalStorage.KEY_RETURN_CITY_CODE, CrcLocalStorage.DEFAULT_CITY_CODE);
        String dLandmarkId = getPref(CrcLocalStorage.KEY_RETURN_LANDMARK_ID, CrcLocalStorage.DEFAULT_LANDMARK_ID);
        String dLandmarkName = getPref(CrcLocalStorage.KEY_RETURN_LANDMARK_NAME, defLandmarkName);
        String dLType = getPref(KEY_RETURN_LANDMARK_TYPE, "");
        String dropLat = getPrefValue(KEY_RETURN_LAT);
        String dropLng = getPrefValue(KEY_RETURN_LNG);

        try {
            if (isGet) {
                bookJson.put("cityCode", pCityCode);
                bookJson.put("landmarkId", pLandmarkId);
                bookJson.put("landmarkName", pLandmarkName);
                bookJson.put("time", pickTimeStr);
                bookJson.put("lat", TextUtils.isEmpty(storedLat) ? DEFAULT_LAT : storedLat);
                bookJson.put("lng", TextUtils.isEmpty(storedLng) ? DEFAULT_LNG : storedLng);
                if (!TextUtils.isEmpty(lType)) {
                    bookJson.put("landmarkType", lType);
                }
            } else {
                // When return is not separate, the drop side uses pick-up coordinates, then the
                // defaults if those are empty.
                if (!returnDifferent) {
                    dropLat = storedLat;
                    dropLng = storedLng;
                }
                bookJson.put("cityCode", returnDifferent ? dCityCode : pCityCode);
                bookJson.put("landmarkId", returnDifferent ? dLandmarkId : pLandmarkId);
                bookJson.put("landmarkName", returnDifferent ? dLandmarkName : pLandmarkName);
                bookJson.put("time", dropTimeStr);
                bookJson.put("lat", TextUtils.isEmpty(dropLat) ? DEFAULT_LAT : dropLat);
                bookJson.put("lng", TextUtils.isEmpty(dropLng) ? DEFAULT_LNG : dropLng);
                if (returnDifferent) {
                    if (!TextUtils.isEmpty(dLType)) {
                        bookJson.put("landmarkType", dLType);
                    }
                } else {
                    if (!TextUtils.isEmpty(lType)) {
                        bookJson.put("landmarkType", lType);
                    }
                }
            }
        } catch (JSONException e) {
            //ignored
        }
        return bookJson;
    }

    public boolean isDoorToDoor() {
        return "true".equalsIgnoreCase(getPrefValue(KEY_DOOR_TO_DOOR));
    }
    /**
     * An empty argument means the stored pick time is checked. A non-positive parsed value is
     * treated as not before the minimum.
     */
    public boolean isPickTimeBeforeMin(String strPickTime) {
        if (TextUtils.isEmpty(strPickTime)) {
            strPickTime = getPrefValue(CrcLocalStorage.KEY_GET_PICK_TIME);
        }
        long pickTime = com.calneno.common.util.DateUtils.parseMillis(strPickTime,
                DATE_PATTERN);
        if (pickTime <= 0){
            return false;
        }
        long minAllowedTime = getMinAllowedTime();
        if (pickTime < minAllowedTime) {
            return true;
        }
        return false;
    }
    /**
     * Returns the cached field, not the preferences value; the two match only while writes go
     * through setOPlace.
     */
    public boolean isOPlace() {
        return oPlace;
    }


    /**
     * Any single difference is enough. Names are compared as text, while ids and city codes are
     * compared as numbers only when both are above 0; for example "12" against "0" does not count
     * as a difference.
     */
    public boolean isReturnDifferent() {
        if (isOPlace()) {//TIP:以下任意一项不相同就走异地还车
            String defLandmarkName = Utils.getContext().getString(R.string.default_landmark_cn);
            if (!TextUtils.equals(getPref(KEY_GET_LANDMARK_NAME, defLandmarkName),
                    getPref(KEY_RETURN_LANDMARK_NAME, defLandmarkName))) {
                return true;
            }
            String getLandmarkId = getPref(KEY_GET_LANDMARK_ID, DEFAULT_LANDMARK_ID);
            String returnLandmarkId = getPref(KEY_RETURN_LANDMARK_ID, DEFAULT_LANDMARK_ID);
            int getId = NumberUtils.toInt(getLandmarkId);
            int returnId = NumberUtils.toInt(returnLandmarkId);
            if (getId != returnId && getId > 0 && returnId > 0) {
                return true;
            }

            String defPlaceCityName = Utils.getContext().getString(R.string.default_city_cn);
            if (!TextUtils.equals(getPref(KEY_GET_CITY_NAME, defPlaceCityName),
                    getPref(KEY_RETURN_CITY_NAME, defPlaceCityName))) {
                return true;
            }
            String getCityCode = getPref(KEY_GET_CITY_CODE, DEFAULT_CITY_CODE);
            String returnCityCode = getPref(KEY_RETURN_CITY_CODE, DEFAULT_CITY_CODE);
            int getCityId = NumberUtils.toInt(getCityCode);
            int returnCityId = NumberUtils.toInt(returnCityCode);
            if (getCityId != returnCityId && getCityId > 0 && returnCityId > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * long constants keep the day arithmetic in the limit getters in 64 bits.
     */
    private static final long HOUR_MILLIS = 60 * 60 * 1000;
    private static final long DAY_MILLIS = HOUR_MILLIS * 24;

    /**
     * Public, so direct writes change the cached flag without saving it; setOPlace updates both.
     */
    public boolean oPlace;

    public void setOPlace(boolean opLace) {
        oPlace = opLace;
        putPref(KEY_O_PLACE, String.valueOf(opLace));
    }

    public void setDoorToDoor(boolean flag) {
        putPref(KEY_DOOR_TO_DOOR, String.valueOf(flag));
    }

    /**
     * headers1 must not be null. It always replaces headers, but the location is written only when
     * city code, city name, landmark id and landmark name are all non-empty; cityId is not checked
     * and can remove its key in mode 2.
     */
    public void saveHeaders(CrcHeadersBean headers1) {
        headers = headers1;
        SharedPreferences.Editor edit = null;
        if (!TextUtils.isEmpty(headers1.cityCode) && !TextUtils.isEmpty(headers1.cityName)
                && !TextUtils.isEmpty(headers1.landmarkId) && !TextUtils.isEmpty(headers1.landmarkName)) {
            edit = CrcLocalStorage.getPrefs().edit();
            if (saveMode == 2) {
                putOrRemove(KEY_GET_W_CITY_ID, headers1.cityId, edit);
                putOrRemove(KEY_GET_CITY_CODE, headers1.cityCode, edit);
                putOrRemove(KEY_GET_CITY_NAME, headers1.cityName, edit);
                putOrRemove(KEY_GET_LANDMARK_ID, headers1.landmarkId, edit);
                putOrRemove(KEY_GET_LANDMARK_NAME, headers1.landmarkName, edit);
                if (!isOPlace()) {
                    // With oPlace off, the return location mirrors the new pick-up location so the
                    // two stay equal.
                    putOrRemove(KEY_RETURN_W_CITY_ID, headers1.cityId, edit);
                    putOrRemove(KEY_RETURN_CITY_CODE, headers1.cityCode, edit);
                    putOrRemove(KEY_RETURN_CITY_NAME, headers1.cityName, edit);
                    putOrRemove(KEY_RETURN_LANDMARK_ID, headers1.landmarkId, edit);
                    putOrRemove(KEY_RETURN_LANDMARK_NAME, headers1.landmarkName, edit);
                }
            } else {
                // In fill mode only empty pick-up keys are filled; return keys are left alone.
                if (TextUtils.isEmpty(getPrefValue(KEY_GET_W_CITY_ID))) {
                    putOrRemove(KEY_GET_W_CITY_ID, headers1.cityId, edit);
                }
                if (TextUtils.isEmpty(getPrefValue(KEY_GET_CITY_CODE))) {
                    putOrRemove(KEY_GET_CITY_CODE, headers1.cityCode, edit);
                }
                if (TextUtils.isEmpty(getPrefValue(KEY_GET_CITY_NAME))) {
                    putOrRemove(KEY_GET_CITY_NAME, headers1.cityName, edit);
                }
                if (TextUtils.isEmpty(getPrefValue(KEY_GET_LANDMARK_ID))) {
                    putOrRemove(KEY_GET_LANDMARK_ID, headers1.landmarkId, edit);
                }
                if (TextUtils.isEmpty(getPrefValue(KEY_GET_LANDMARK_NAME))) {
                    putOrRemove(KEY_GET_LANDMARK_NAME, headers1.landmarkName, edit);
                }
            }
        }

        // Coordinates follow the same two modes but need only lat and lng to be non-empty,
        // independent of the location fields.
        if (!TextUtils.isEmpty(headers1.lat) && !TextUtils.isEmpty(headers1.lng)) {
            if (edit == null) {
                edit = CrcLocalStorage.getPrefs().edit();
            }
            if (saveMode == 2) {
                putOrRemove(KEY_GET_LAT, headers1.lat, edit);
                putOrRemove(KEY_GET_LNG, headers1.lng, edit);
            } else {
                if (TextUtils.isEmpty(getPrefValue(KEY_GET_LAT))) {
                    putOrRemove(KEY_GET_LAT, headers1.lat, edit);
                }
                if (TextUtils.isEmpty(getPrefValue(KEY_GET_LNG))) {
                    putOrRemove(KEY_GET_LNG, headers1.lng, edit);
                }
            }
        }
        // One editor collects every change, so apply runs once, and only if something was opened.
        if (edit != null) {
            edit.apply();
        }

        if (saveMode == 2) {
            saveMode = 0;
        }
    }

    public void saveTimes(final long pickTimeMillis, final long dropTimeMillis) {
        saveTimesWithFlag(pickTimeMillis, dropTimeMillis, true);
    }

    /**
     * Both times are written in one apply; the flag lets a caller save times without forcing the
     * next isSearchStateChanged to return true.
     */
    public void saveTimesWithFlag(final long pickTimeMillis, final long dropTimeMillis, boolean forceRefresh) {
        this.forceRefresh = forceRefresh;
        SharedPreferences.Editor edit = getPrefs().edit();
        putOrRemove(KEY_GET_PICK_TIME, DateUtils.formatMillis(pickTimeMillis, DATE_PATTERN), edit);
        putOrRemove(KEY_RETURN_DROP_TIME, DateUtils.formatMillis(dropTimeMillis, DATE_PATTERN), edit);
        edit.apply();

    }


    /**
     * Uses the same defaults as the change checks, so an untouched state compares equal, then
     * marks the snapshot valid for isSearchStateChanged.
     */
    public void takeSnapshot() {
        String defLandmarkName = Utils.getContext().getString(R.string.default_landmark_cn);

        snapCityCode = getPref(KEY_GET_CITY_CODE, DEFAULT_CITY_CODE);
        snapWCityId = getWCityId();
        snapLandmarkId = getPref(KEY_GET_LANDMARK_ID, DEFAULT_LANDMARK_ID);
        snapLandmarkName = getPref(KEY_GET_LANDMARK_NAME, defLandmarkName);
        snapReturnWCityId = getReturnWCityId();

        snapReturnCityCode = getPref(KEY_RETURN_CITY_CODE, DEFAULT_CITY_CODE);
        snapReturnLandmarkId = getPref(KEY_RETURN_LANDMARK_ID, DEFAULT_LANDMARK_ID);
        snapReturnLandmarkName = getPref(KEY_RETURN_LANDMARK_NAME, defLandmarkName);
        snapPickTime = getPrefValue(KEY_GET_PICK_TIME);
        snapDropTime = getPrefValue(KEY_RETURN_DROP_TIME);
        snapshotValid = true;
    }

    /**
     * Reads the capped times, which can save default times if none are stored.
     */
    public void updateDuration() {
        durationMillis = getDropTime() - getPickTime();
    }
}
