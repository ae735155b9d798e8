/*
 * Keeps the pickup and return search conditions (city ids, localized names, region, state, and
 * date split into year, month, day, hour and minute) as strings in the "motorhome"
 * SharedPreferences file, and turns them into epoch times, search and city-picker URLs, and
 * per-region hour limits. The resolve*Time methods rebuild a time from the stored fields, then
 * snap or reset the hour by region, and with checkMinMax clamp the result between the min and max
 * getters. The saved* fields and snapshotValid hold a snapshot from snapshotSearch(), which
 * isSearchChanged() consumes once. saveDates() sets datesChanged so that the next
 * isSearchChanged() reports a change whatever the values are.
 */
package com.zentaFen.feature.homenative.motorhome;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.bean.BaseHeaderBean;
import com.zentaFen.feature.homenative.motorhome.bean.MHHeadersBean;
import com.zentaFen.feature.language.LanguageUtils;
import com.zentaFen.network.NetConfig;
import com.zentaFen.view.dialog.PickAgeDialog;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.Utils;

import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class MHLocalStorage {

    /**
     * Name of the preferences file behind getPrefs(); every KEY_ constant below is stored in it as
     * a string.
     */
    public static final String SP_NAME = "motorhome";

    /**
     * Holds "1" when the return city differs from the pickup city; when it does not, setDiffPlace
     * removes the key.
     */
    public static final String KEY_DIFF_PLACE              = "m_diff_place";

    /**
     * Pickup keys. Month is stored as Calendar.MONTH, so it is zero-based ("0" is January). Hour
     * is 0 to 23 from HOUR_OF_DAY. Seconds are never stored.
     */
    public static final String KEY_GET_CITY                = "m_get_city";
    public static final String KEY_GET_CITY_NAME           = "m_get_city_name";
    public static final String KEY_GET_CITY_NAME_CN        = "m_get_city_name_cn";
    public static final String KEY_GET_CITY_NAME_HK        = "m_get_city_name_hk";
    public static final String KEY_GET_CITY_NAME_EN        = "m_get_city_name_en";
    public static final String KEY_GET_CITY_REGION         = "m_get_city_region";
    public static final String KEY_GET_CITY_REGION_CN      = "m_get_city_region_cn";
    public static final String KEY_GET_CITY_STATE          = "m_get_city_state";
    public static final String KEY_GET_YEAR                = "m_get_year";
    public static final String KEY_GET_MONTH               = "m_get_month";
    public static final String KEY_GET_DATE                = "m_get_date";
    public static final String KEY_GET_HOUR                = "m_get_hour";
    public static final String KEY_GET_MINUTE              = "m_get_minute";

    /**
     * Return keys mirror the pickup keys and follow the same month and hour encoding.
     */
    public static final String KEY_RETURN_CITY             = "m_return_city";
    public static final String KEY_RETURN_CITY_NAME        = "m_return_city_name";
    public static final String KEY_RETURN_CITY_NAME_CN     = "m_return_city_name_cn";
    public static final String KEY_RETURN_CITY_NAME_HK     = "m_return_city_name_hk";
    public static final String KEY_RETURN_CITY_NAME_EN     = "m_return_city_name_en";
    public static final String KEY_RETURN_CITY_REGION      = "m_return_city_region";
    public static final String KEY_RETURN_CITY_REGION_CN   = "m_return_city_region_cn";
    public static final String KEY_RETURN_CITY_STATE       = "m_return_city_state";
    public static final String KEY_RETURN_YEAR             = "m_return_year";
    public static final String KEY_RETURN_MONTH            = "m_return_month";
    public static final String KEY_RETURN_DATE             = "m_return_date";
    public static final String KEY_RETURN_HOUR             = "m_return_hour";
    public static final String KEY_RETURN_MINUTE           = "m_return_minute";

    /**
     * Used as the city id whenever no pickup or return city id is stored, both in URLs and in
     * snapshot comparisons.
     */
    public static final String DEFAULT_CITY_ID             = "2314";
    /**
     * applyPickupTime, applyReturnTime and isRegionSwitch treat codes 1 and 2 as one group and
     * codes 3 and 4 as another. The hour-limit getters instead group codes 1, 2 and 3.
     */
    public static final String REGION_CODE_1               = "10095";
    public static final String REGION_CODE_2               = "10008";
    public static final String REGION_CODE_3               = "10158";
    public static final String REGION_CODE_4               = "10024";
    /**
     * Used only as the region fallback in snapshotSearch().
     */
    public static final String DEFAULT_REGION_CODE         = REGION_CODE_1;

    /**
     * EUROPE and EUROPE_TRADITIONAL are two spellings of the same state value, and each comparison
     * accepts either one.
     */
    public static final String NEW_ZEALAND                 = "新西兰";
    public static final String EUROPE                      = "欧洲";
    public static final String EUROPE_TRADITIONAL          = "歐洲";

    /**
     * "HH:mm" strings returned by the hour-limit getters when headers supply no limit.
     */
    public static final String MIDNIGHT_TIME               = "00:00";
    public static final String LATE_TIME                   = "23:30";
    public static final String MORNING_TIME                = "08:00";
    public static final String AFTERNOON_TIME              = "16:00";

    /**
     * Null until saveHeaders() runs. Once set, its link replaces the default search URL and its
     * non-empty hour fields override the region-based hour limits.
     */
    public MHHeadersBean     headers;
    /**
     * Read once when the instance is built. Later changes must go through setDiffPlace so that the
     * field and the stored key stay in step.
     */
    public boolean           diffPlace = "1".equalsIgnoreCase(readPref(KEY_DIFF_PLACE));
    // 用于检测参数是否变化
    public String            savedPickupCity;
    public String            savedReturnCity;
    public String            savedPickupRegion;
    public String            savedReturnRegion;
    public String            savedPickupState;
    public String            savedReturnState;
    /**
     * Snapshot times come from resolve*Time(false), which neither clamps nor resets by region, so
     * isSearchChanged compares raw stored values.
     */
    public long              savedPickupTime;
    public long              savedReturnTime;

    public boolean           snapshotValid;  // snapshotSearch() 已调用且尚未被 isSearchChanged() 消费
    public boolean           datesChanged;   // saveDates() 被调用，日期已由外部设置
    public String            extraInfo;

    /**
     * A missing key comes back as "", so callers that use TextUtils.isEmpty treat missing and
     * empty alike.
     */
    public static String readPref(String key) {
        return readPrefWithDefault(key, "");
    }

    public static String readPrefWithDefault(String key, String defValue) {
        return getPrefs().getString(key, defValue);
    }

    /**
     * Writes one key and commits it asynchronously with apply().
     */
    public static void savePref(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editPref(key, value, editor);
        editor.apply();
    }

    // 填充存储键值对
    public static void editPref(String key, String value, SharedPreferences.Editor editor) {
        // An empty or null value removes the key instead of storing "", so readPrefWithDefault
        // then falls back to its default.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    public static String getBaseUrl() {
        StringBuilder baseUrlBuilder = NetConfig.getBaseUrlBuilder();
        int index = baseUrlBuilder.indexOf("m");
        if (index > 0) {
            baseUrlBuilder.insert(index + 1, "-motorhome");
            return baseUrlBuilder.toString();
        }
        if (NetConfig.isOnlineEnv()) {
            return "https://m-motorhome.zentafen.com";
        } else {
            return "https://m-motorhome.zentafen.net";
        }
    }

    /**
     * Reads diffPlace from the shared instance in ZZCLocalStorage, not from this. select_type is
     * "1" for pickup and "0" for return, and hasOtherReturn is "true" or "false".
     */
    public static String buildCityPickerUrl(boolean isPickup) {
        MHLocalStorage storage = ZZCLocalStorage.getInstance().getMotorhomeStorage();
        Uri.Builder urlBuilder = Uri.parse(getBaseUrl() + "/motorhome/index/cityView").buildUpon();
        urlBuilder.appendQueryParameter("select_type", isPickup ? "1" : "0");
        urlBuilder.appendQueryParameter("hasOtherReturn", String.valueOf(storage.isDiffPlace()));
        return urlBuilder.build().toString();
    }

    /**
     * Adds one to the day difference, so if daysBetween reports 3 the result is 4.
     */
    public static int getRentalDays(long pickupTime, long returnTime) {
        return DateUtils.daysBetween(pickupTime, returnTime) + 1; // 取日差后 + 1，表示天数
    }

    public static SharedPreferences getPrefs() {
        return SPUtils.getSharedPreferences(SP_NAME);
    }

    /**
     * Fills the caller's JSON object with log properties and returns the list URL. The base is
     * headers.link when it is non-empty. getPickupTime and getReturnTime run with clamping here,
     * so building the URL can rewrite stored times after a region switch.
     */
    public static String buildSearchUrl(JSONObject alipayLogProperties) {
        MHLocalStorage MHStorage     = ZZCLocalStorage.getInstance().getMotorhomeStorage();
        BaseHeaderBean headerBean = MHStorage.headers;
        Uri.Builder     urlBuilder   = Uri.parse(headerBean != null && !TextUtils.isEmpty(headerBean.link)
                ? MHStorage.headers.link
                : (getBaseUrl() + "/motorhome/list/view?ZZCAppArg=topBarStyle_MotorCarPicker")).buildUpon();

        // The "yyyy-MM-dd HH:mm" format has exactly one space, so the splits below yield the date
        // part at index 0 and the time part at index 1.
        String pickupTime = MHStorage.formatTime(MHStorage.getPickupTime(), "yyyy-MM-dd HH:mm");
        String returnTime = MHStorage.formatTime(MHStorage.getReturnTime(), "yyyy-MM-dd HH:mm");
        // The pickup city id falls back to DEFAULT_CITY_ID. The return city id read below has no
        // default and is "" when none is stored.
        String cityId     = readPrefWithDefault(KEY_GET_CITY, DEFAULT_CITY_ID);
        String cityName   = MHStorage.getPickupCityName();
        try {
            alipayLogProperties.put("pickup_date", pickupTime);
            alipayLogProperties.put("dropoff_date", returnTime);
            int rentalDays = getRentalDays(MHStorage.getPickupTime(), MHStorage.getReturnTime());
            alipayLogProperties.put("days", rentalDays + "天");
            alipayLogProperties.put("topic", "shortRent");
            alipayLogProperties.put("pickup_city_id", cityId);
            alipayLogProperties.put("pickup_city_name", cityName);

            urlBuilder.appendQueryParameter("pickup_city", cityId);
            // When the cities are the same, the drop-off id and name repeat the pickup values.
            if (MHStorage.isDiffPlace()) {
                String dropOffCityId = readPref(KEY_RETURN_CITY);
                String dropOffCityName = MHStorage.getReturnCityName();
                alipayLogProperties.put("dropoff_city_id", dropOffCityId);
                alipayLogProperties.put("dropoff_city_name", dropOffCityName);

                urlBuilder.appendQueryParameter("dropoff_city", dropOffCityId);
            } else {
                alipayLogProperties.put("dropoff_city_id", cityId);
                alipayLogProperties.put("dropoff_city_name", cityName);

                urlBuilder.appendQueryParameter("dropoff_city", cityId);
            }
            String[] pickupTimeArray = pickupTime.split(" ");
            urlBuilder.appendQueryParameter("from_date_0", pickupTimeArray[0]);
            urlBuilder.appendQueryParameter("from_date_1", pickupTimeArray[1]);

            String[] returnTimeArray = returnTime.split(" ");
            urlBuilder.appendQueryParameter("to_date_0", returnTimeArray[0]);
            urlBuilder.appendQueryParameter("to_date_1", returnTimeArray[1]);

            // driver_age is appended only when the "driver_age_check" flag is true.
            if (SPUtils.getBoolean("driver_age_check", false)) {
                urlBuilder.appendQueryParameter("driver_age", String.valueOf(PickAgeDialog.getSavedAge()));
            }
        } catch (JSONException e) {
        }
        return urlBuilder
                .build()
                .toString();
    }

    /**
     * 返回当前搜索条件与上次快照相比是否发生变化（城市或时间）。
     * 若日期已由 {@link #saveDates(long, long)} 设置，返回 {@code true}；
     * 若未调用过 {@link #snapshotSearch()}，返回 {@code false}。
     */
    public boolean isSearchChanged() {
        // datesChanged is checked first and both flags are cleared, so a second call returns false
        // until snapshotSearch() or saveDates() runs again.
        if (datesChanged) {
            datesChanged  = false;
            snapshotValid = false;
            return true;
        }
        if (!snapshotValid) {
            return false;
        }
        // The snapshot is consumed before comparing, so each snapshot is compared at most once.
        // Regions and states are saved, but only cities and times are compared here. The city
        // fallbacks match those in snapshotSearch, so an unset city compares equal.
        snapshotValid = false;
        return !TextUtils.equals(savedPickupCity, readPrefWithDefault(KEY_GET_CITY, DEFAULT_CITY_ID))
                || !TextUtils.equals(savedReturnCity, readPrefWithDefault(KEY_RETURN_CITY, DEFAULT_CITY_ID))
                || savedPickupTime != resolvePickupTime(false)
                || savedReturnTime != resolveReturnTime(false);
    }

    public boolean isDiffPlace() {
        return diffPlace;
    }

    /**
     * Does not consume the snapshot. Before any snapshotSearch(), savedPickupCity is null, and the
     * stored side is never null because of DEFAULT_CITY_ID, so this returns true.
     */
    public boolean isPickupCityChanged() {
        return !TextUtils.equals(savedPickupCity, readPrefWithDefault(KEY_GET_CITY, DEFAULT_CITY_ID));
    }

    public boolean isReturnCityChanged() {
        return !TextUtils.equals(savedReturnCity, readPrefWithDefault(KEY_RETURN_CITY, DEFAULT_CITY_ID));
    }

    /**
     * true stores "1"; false passes null, which removes the key.
     */
    public void setDiffPlace(boolean diffPlace) {
        this.diffPlace = diffPlace;
        savePref(KEY_DIFF_PLACE, diffPlace ? "1": null);
    }

    /**
     * headersBean must be non-null. Only non-empty fields are written, so a partial bean keeps
     * earlier stored values. City and region ids are written only together with a non-empty name.
     * Only pickup keys change, and KEY_GET_CITY_NAME is never written here.
     */
    public void saveHeaders(MHHeadersBean headersBean) {
        headers = headersBean;

        SharedPreferences.Editor editor = getPrefs().edit();
        if (!TextUtils.isEmpty(headersBean.cityName)) {
            editPref(KEY_GET_CITY_NAME_CN, headersBean.cityName, editor);
            if (!TextUtils.isEmpty(headersBean.cityId)) {
                editPref(KEY_GET_CITY, headersBean.cityId, editor);
            }
        }
        if (!TextUtils.isEmpty(headersBean.cityNameHK)) {
            editPref(KEY_GET_CITY_NAME_HK, headersBean.cityNameHK, editor);
        }
        if (!TextUtils.isEmpty(headersBean.cityNameEn)) {
            editPref(KEY_GET_CITY_NAME_EN, headersBean.cityNameEn, editor);
        }
        if (!TextUtils.isEmpty(headersBean.regionName)) {
            editPref(KEY_GET_CITY_REGION_CN, headersBean.regionName, editor);
            if (!TextUtils.isEmpty(headersBean.regionId)) {
                editPref(KEY_GET_CITY_REGION, headersBean.regionId, editor);
            }
        }
        if (!TextUtils.isEmpty(headersBean.state)) {
            editPref(KEY_GET_CITY_STATE, headersBean.state, editor);
        }
        editor.apply();
    }

    /**
     * One Calendar is reused for both writes, because each write first resets it with
     * setTimeInMillis. Both writes share one editor and one apply().
     */
    public void saveDates(long pickupTime, long returnTime) {
        datesChanged = true;

        SharedPreferences.Editor editor    = getPrefs().edit();
        Calendar                 getCalendar = Calendar.getInstance();
        writePickupDate(pickupTime, getCalendar, editor);
        writeReturnDate(returnTime, getCalendar, editor);
        editor.apply();
    }

    // 填充存储键值对
    public void writePickupDate(long time, Calendar calendar, SharedPreferences.Editor editor) {
        // Splits the time in the Calendar's time zone. Seconds and milliseconds are dropped, and
        // the resolve methods restore them as 0.
        calendar.setTimeInMillis(time);

        editPref(KEY_GET_YEAR, String.valueOf(calendar.get(Calendar.YEAR)), editor);
        editPref(KEY_GET_MONTH, String.valueOf(calendar.get(Calendar.MONTH)), editor);
        editPref(KEY_GET_DATE, String.valueOf(calendar.get(Calendar.DATE)), editor);

        editPref(KEY_GET_HOUR, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), editor);
        editPref(KEY_GET_MINUTE, String.valueOf(calendar.get(Calendar.MINUTE)), editor);
    }

    // 填充存储键值对
    public void writeReturnDate(long time, Calendar calendar, SharedPreferences.Editor editor) {
        calendar.setTimeInMillis(time);

        editPref(KEY_RETURN_YEAR, String.valueOf(calendar.get(Calendar.YEAR)), editor);
        editPref(KEY_RETURN_MONTH, String.valueOf(calendar.get(Calendar.MONTH)), editor);
        editPref(KEY_RETURN_DATE, String.valueOf(calendar.get(Calendar.DATE)), editor);

        editPref(KEY_RETURN_HOUR, String.valueOf(calendar.get(Calendar.HOUR_OF_DAY)), editor);
        editPref(KEY_RETURN_MINUTE, String.valueOf(calendar.get(Calendar.MINUTE)), editor);
    }

    /**
     * 校正提车时间到合理速排点
     */
    public final void applyPickupTime(Calendar calendar, String region) {
        // 当前设置地区不同，对应更换提车时间
        if (TextUtils.isEmpty(region)
                || REGION_CODE_1.equals(region)
                || REGION_CODE_2.equals(region)) {
            // 默认 09:00
            calendar.set(Calendar.HOUR_OF_DAY, 9);
        } else if (REGION_CODE_3.equals(region)
                || REGION_CODE_4.equals(region)) {
            // 默认 15:00
            calendar.set(Calendar.HOUR_OF_DAY, 15);
        } else {
            // The else branch ignores its argument and decides by the stored pickup state.
            String state = readPref(KEY_GET_CITY_STATE);
            if (TextUtils.equals(EUROPE, state) || TextUtils.equals(EUROPE_TRADITIONAL, state)) {
                // 欧洲 默认 15:00
                calendar.set(Calendar.HOUR_OF_DAY, 15);
            } else {
                // 其他 默认 10:00
                calendar.set(Calendar.HOUR_OF_DAY, 10);
            }
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * 校正还车时间到合理速排点
     */
    public final void applyReturnTime(Calendar calendar, String region) {
        // 当前设置地区不同，对应更换还车时间
        if (TextUtils.isEmpty(region)
                || REGION_CODE_1.equals(region)
                || REGION_CODE_2.equals(region)) {
            // 默认 15:00
            calendar.set(Calendar.HOUR_OF_DAY, 15);
        } else if (REGION_CODE_3.equals(region)
                || REGION_CODE_4.equals(region)) {
            // 默认 10:00
            calendar.set(Calendar.HOUR_OF_DAY, 10);
        } else {
            String state = readPref(KEY_GET_CITY_STATE);
            if (TextUtils.equals(EUROPE, state) || TextUtils.equals(EUROPE_TRADITIONAL, state)) {
                // 欧洲 默认 11:00
                calendar.set(Calendar.HOUR_OF_DAY, 11);
            } else {
                // 其他 默认 10:00
                calendar.set(Calendar.HOUR_OF_DAY, 10);
            }
        }
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    // 保存当前搜索条件快照
    public void snapshotSearch() {
        // Regions fall back to DEFAULT_REGION_CODE, and states fall back to "". The regions and
        // states saved here are what resolve*Time(true) compares against to detect a switch.
        savedPickupCity   = readPrefWithDefault(KEY_GET_CITY, DEFAULT_CITY_ID);
        savedReturnCity   = readPrefWithDefault(KEY_RETURN_CITY, DEFAULT_CITY_ID);
        savedPickupRegion = readPrefWithDefault(KEY_GET_CITY_REGION, DEFAULT_REGION_CODE);
        savedReturnRegion = readPrefWithDefault(KEY_RETURN_CITY_REGION, DEFAULT_REGION_CODE);
        savedPickupState  = readPref(KEY_GET_CITY_STATE);
        savedReturnState  = readPref(KEY_RETURN_CITY_STATE);
        savedPickupTime   = resolvePickupTime(false);
        savedReturnTime   = resolveReturnTime(false);
        snapshotValid      = true;
    }

    /**
     * Moves within the pairs 1↔2 and 3↔4 are not switches. For example, current REGION_CODE_1 with
     * saved REGION_CODE_2 gives false, and with saved REGION_CODE_3 it gives true. Before any
     * snapshot, savedRegion is null, so any of the four codes counts as a switch. Empty or unknown
     * current regions give false.
     */
    public final boolean isRegionSwitch(String currentRegion, String savedRegion) {
        if (TextUtils.equals(currentRegion, savedRegion)) return false;
        switch (currentRegion) {
            case REGION_CODE_1:
                return !TextUtils.equals(savedRegion, REGION_CODE_2);
            case REGION_CODE_2:
                return !TextUtils.equals(savedRegion, REGION_CODE_1);
            case REGION_CODE_3:
                return !TextUtils.equals(savedRegion, REGION_CODE_4);
            case REGION_CODE_4:
                return !TextUtils.equals(savedRegion, REGION_CODE_3);
            default:
                // 其他地区不视为切换
                return false;
        }
    }

    /**
     * True only when entering Europe from a non-Europe or empty saved state. Moving from one
     * Europe spelling to the other gives false, and leaving Europe gives false.
     */
    public final boolean isEuropeRegionChange(String currentState, String savedState) {
        if (!currentState.equals(EUROPE) && !currentState.equals(EUROPE_TRADITIONAL)) return false;
        if (TextUtils.isEmpty(savedState)) return true;
        return !savedState.equals(EUROPE) && !savedState.equals(EUROPE_TRADITIONAL);
    }

    /**
     * With isSetMin, the step is 30 when maxCount is 30 or less and 60 otherwise, and the minute
     * always moves up by one step, even when already aligned. For example, step 30 turns :45 into
     * the next hour's :00, and :30 also becomes :00. Without isSetMin, the step is maxCount
     * itself, which must be positive since it is the divisor, and aligned minutes stay. For
     * example, step 15 turns :20 into :30.
     */
    public final void alignTime(Calendar calendar, boolean isSetMin) {
        int  min = calendar.get(Calendar.MINUTE);
        int  minCount = ZZCLocalStorage.getInstance().maxCount;
        // 只使用 30、60分钟为单位
        int step = isSetMin ? (minCount > 30 ? 60 : 30) : minCount;
        int  retain        = min % step;
        if (!isSetMin && retain == 0) return;
        calendar.set(Calendar.MINUTE, min - retain);
        calendar.add(Calendar.MINUTE, step);
    }

    //--------------------------- 公共方法 ------------------------------//

    public String formatTime(long dateTime, String pattern) {
        // Formats in Locale.CHINA, so the digits and separators do not depend on the device
        // language.
        return DateUtils.formatMillis(dateTime, pattern, null, Locale.CHINA);
    }

    //------------------------------------- 提车(取车) ---------------------------------//

    public String getPickupCityName() {
        // Chooses the CN or HK name key by LanguageUtils.isSimplifiedChinese(). If that value is empty, falls back
        // to the generic name and then to the default resource string.
        String value = readPref(LanguageUtils.isSimplifiedChinese() ? KEY_GET_CITY_NAME_CN : KEY_GET_CITY_NAME_HK);
        if (TextUtils.isEmpty(value)) {
            value = readPrefWithDefault(KEY_GET_CITY_NAME, Utils.getContext().getString(com.zentaFen.R.string.default_city_motorhome));
        }
        return value;
    }

    /**
     * Called whenever a resolved pickup falls below the minimum. By then a date is usually stored,
     * so the 30-day offset applies. The hour comes from the pickup region, and the minutes are
     * zeroed.
     */
    public long getDefaultPickupTime() {
        // 未保存过提车日期时为15天后，否则为30天后
        Calendar calendar = DateUtils.getCalendar();
        calendar.add(Calendar.DAY_OF_YEAR, TextUtils.isEmpty(readPref(KEY_GET_DATE)) ? 15 : 30);
        // 默认提车时间分地区
        applyPickupTime(calendar, readPref(KEY_GET_CITY_REGION));
        return calendar.getTimeInMillis();
    }

    /**
     * headers.pickUpMaxHour wins when non-empty. Otherwise an empty region gives LATE_TIME, codes
     * 1 to 3 give AFTERNOON_TIME, and all others give LATE_TIME.
     */
    public String getPickupMaxHour() {
        if (headers != null && !TextUtils.isEmpty(headers.pickUpMaxHour)) {
            return headers.pickUpMaxHour;
        }
        String region = readPref(KEY_GET_CITY_REGION);
        if (TextUtils.isEmpty(region)) {
            return LATE_TIME;
        }
        return (REGION_CODE_1.equals(region) || REGION_CODE_2.equals(region) || REGION_CODE_3.equals(region))
                ? AFTERNOON_TIME : LATE_TIME;
    }

    /**
     * Example with maxCount 30: midnight of the minimum day, plus one year and one day, minus 30
     * minutes, is 23:30 on the same calendar day one year later.
     */
    public long getMaxPickupTime() {
        // 最大时间为当前最小时间当天零点后一年零一天，再减去一个时间间隔
        Calendar maxTime = Calendar.getInstance();
        maxTime.setTimeInMillis(getMinPickupTime());

        maxTime.set(Calendar.MILLISECOND, 0);
        maxTime.set(Calendar.SECOND, 0);
        maxTime.set(Calendar.MINUTE, 0);
        maxTime.set(Calendar.HOUR_OF_DAY, 0);

        maxTime.add(Calendar.YEAR, 1);
        maxTime.add(Calendar.DAY_OF_YEAR, 1);
        //剔除间隙

        maxTime.add(Calendar.MINUTE, -ZZCLocalStorage.getInstance().maxCount);
        return maxTime.getTimeInMillis();
    }

    /**
     * headers.pickUpMinHour wins when non-empty. Otherwise empty or codes 1 to 3 give
     * MORNING_TIME, and all others give MIDNIGHT_TIME.
     */
    public String getPickupMinHour() {
        if (headers != null && !TextUtils.isEmpty(headers.pickUpMinHour)) {
            return headers.pickUpMinHour;
        }

        String region = readPref(KEY_GET_CITY_REGION);
        if (TextUtils.isEmpty(region)) {
            return MIDNIGHT_TIME;
        }

        return (REGION_CODE_1.equals(region) || REGION_CODE_2.equals(region) || REGION_CODE_3.equals(region))
                ? MORNING_TIME : MIDNIGHT_TIME;
    }

    /**
     * Trace with step 60, run at 17:10: minus a day gives yesterday at 17:10, and alignTime moves
     * it to 18:00. That hour is 16 or later, so the result is today at 08:00. Below 8, only the
     * hour is raised, so an aligned :30 stays, giving 08:30.
     */
    public long getMinPickupTime() {
        //  最小时间为下一整点时刻，同时不应该早于8点
        Calendar date = DateUtils.getCalendar();
        date.add(Calendar.DAY_OF_YEAR, -1);
        alignTime(date, true);

        date.set(Calendar.MILLISECOND, 0);
        date.set(Calendar.SECOND, 0);

        String region = readPref(KEY_GET_CITY_REGION);
        if (TextUtils.isEmpty(region)
                || REGION_CODE_1.equals(region)
                || REGION_CODE_2.equals(region)
                || REGION_CODE_3.equals(region)) {
            int hour = date.get(Calendar.HOUR_OF_DAY);
            if (hour < 8) {
                // 只接受8点之后的下一整点数据
                date.set(Calendar.HOUR_OF_DAY, 8);
            } else if (hour >= 16) {
                date.add(Calendar.DAY_OF_YEAR, 1);
                date.set(Calendar.HOUR_OF_DAY, 8);
            }
        }
        return date.getTimeInMillis();
    }

    // 搜索条件中的提车时间
    public long getPickupTime() {
        return resolvePickupTime(true);
    }

    /**
     * With no stored day, returns the default. Otherwise it starts from the current time and
     * overwrites day, year and month, and any field that fails to parse keeps its current value.
     */
    public long resolvePickupTime(boolean checkMinMax) {
        String day = readPref(KEY_GET_DATE);
        if (TextUtils.isEmpty(day)) {
            return getDefaultPickupTime();
        }

        final Calendar calendar = Calendar.getInstance();
        int            date     = NumberUtils.parseInt(day, -1);
        if (date > -1) calendar.set(Calendar.DAY_OF_MONTH, date);

        int y = NumberUtils.parseInt(readPref(KEY_GET_YEAR), -1);
        if (y > -1) calendar.set(Calendar.YEAR, y);

        String region = null;
        String state = null;
        int    m      = NumberUtils.parseInt(readPref(KEY_GET_MONTH), -1);
        if (m > -1) calendar.set(Calendar.MONTH, m);

        // 地区/国家是否跨洲/国家变动需要重设提车时间
        boolean changed = false;
        // The region is checked first, and the state is read only if the region did not switch.
        // That is why state is non-null below only after a region check that found no switch.
        if (checkMinMax) {
            region  = readPref(KEY_GET_CITY_REGION);
            changed = isRegionSwitch(region, savedPickupRegion);
            if (!changed) {
                state   = readPref(KEY_GET_CITY_STATE);
                changed = isEuropeRegionChange(state, savedPickupState);
            }
        }

        long dateTime;
        // Resets to the region's default hour on the stored date and writes the result back, so
        // later reads see the reset time instead of the old hour.
        if (changed) {
            applyPickupTime(calendar, state != null ? state : region);
            dateTime = calendar.getTimeInMillis();
            SharedPreferences.Editor editor    = getPrefs().edit();
            writePickupDate(dateTime, calendar, editor);
            editor.apply();
        } else {
            // Restores the stored hour and minute, then rounds the minute up to the maxCount step.
            int hour = NumberUtils.parseInt(readPref(KEY_GET_HOUR), -1);
            if (hour > -1) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
            }
            calendar.set(Calendar.MINUTE, NumberUtils.parseInt(readPref(KEY_GET_MINUTE)));
            // 分钟修正为正确速排间隔
            alignTime(calendar, false);

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            dateTime = calendar.getTimeInMillis();
        }

        // A time below the minimum falls back to getDefaultPickupTime(), not to the minimum. A
        // time above the maximum is capped at the maximum. Both checks run only when checkMinMax
        // is true.
        if (checkMinMax) {
            long minTime = getMinPickupTime();
            if (dateTime < minTime) return getDefaultPickupTime();

            long maxTime = getMaxPickupTime();
            if (dateTime > maxTime) return maxTime;
        }

        return dateTime;
    }

    //------------------------------------- 还车 ---------------------------------//

    public String getReturnCityName() {
        String value = readPref(LanguageUtils.isSimplifiedChinese() ? KEY_RETURN_CITY_NAME_CN : KEY_RETURN_CITY_NAME_HK);
        if (TextUtils.isEmpty(value)) {
            value = readPrefWithDefault(KEY_RETURN_CITY_NAME, Utils.getContext().getString(com.zentaFen.R.string.default_city_motorhome));
        }
        return value;
    }

    /**
     * Starts from the clamped getPickupTime(), which may write preferences, plus 7 × 86,400,000 =
     * 604,800,000 ms. That value still fits in an int. The hour then follows the return region.
     */
    public long getDefaultReturnTime() {
        // 默认为提车时间后一周
        long lastPickupTime = getPickupTime() + 7 * 86400_000;
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(lastPickupTime);
        // 默认规则
        applyReturnTime(calendar, readPref(KEY_RETURN_CITY_REGION));
        return calendar.getTimeInMillis();
    }

    /**
     * headers.dropOffMaxHour wins when non-empty. Otherwise the same region rule as
     * getPickupMaxHour applies to KEY_GET_CITY_REGION.
     */
    public String getDropOffMaxHour() {
        if (headers != null && !TextUtils.isEmpty(headers.dropOffMaxHour)) {
            return headers.dropOffMaxHour;
        }
        String region = readPref(KEY_GET_CITY_REGION);
        if (TextUtils.isEmpty(region)) {
            return LATE_TIME;
        }
        return (REGION_CODE_1.equals(region) || REGION_CODE_2.equals(region) || REGION_CODE_3.equals(region))
                ? AFTERNOON_TIME : LATE_TIME;
    }

    public long getMaxReturnTime() {
        // 还车最大时间与提车最大时间相同
        return getMaxPickupTime();
    }

    /**
     * headers.dropOffMinHour wins when non-empty. Otherwise the region rule of getPickupMinHour
     * applies.
     */
    public String getDropOffMinHour() {
        if (headers != null && !TextUtils.isEmpty(headers.dropOffMinHour)) {
            return headers.dropOffMinHour;
        }
        String region = readPref(KEY_GET_CITY_REGION);
        if (TextUtils.isEmpty(region)) {
            return MIDNIGHT_TIME;
        }
        return (REGION_CODE_1.equals(region) || REGION_CODE_2.equals(region) || REGION_CODE_3.equals(region))
                ? MORNING_TIME : MIDNIGHT_TIME;
    }

    /**
     * Adds 1,800,000 ms to the clamped pickup time. Because of that, asking for this minimum can
     * itself trigger the pickup reset and write-back.
     */
    public long getMinReturnTime() {
        // 最小为提车30分钟以后
        return getPickupTime() + 30 * 60 * 1000;
    }

    // 搜索条件中的还车时间
    public long getReturnTime() {
        return resolveReturnTime(true);
    }

    /**
     * Same flow as resolvePickupTime with the return keys and the return snapshot. A result below
     * getMinReturnTime() falls back to getDefaultReturnTime(), which is pickup plus a week, not to
     * the minimum.
     */
    public long resolveReturnTime(boolean checkMinMax) {
        String day = readPref(KEY_RETURN_DATE);
        if (TextUtils.isEmpty(day)) {
            return getDefaultReturnTime();
        }

        final Calendar calendar = Calendar.getInstance();
        int date = NumberUtils.parseInt(day, -1);
        if (date > -1) calendar.set(Calendar.DAY_OF_MONTH, date);

        int y = NumberUtils.parseInt(readPref(KEY_RETURN_YEAR), -1);
        if (y > -1) calendar.set(Calendar.YEAR, y);

        String region = null;
        String state = null;
        int    m      = NumberUtils.parseInt(readPref(KEY_RETURN_MONTH), -1);
        if (m > -1) calendar.set(Calendar.MONTH, m);

        // 地区/国家是否跨洲/国家变动需要重设还车时间
        boolean changed = false;
        if (checkMinMax) {
            region  = readPref(KEY_RETURN_CITY_REGION);
            changed = isRegionSwitch(region, savedReturnRegion);
            if (!changed) {
                state   = readPref(KEY_RETURN_CITY_STATE);
                changed = isEuropeRegionChange(state, savedReturnState);
            }
        }

        long dateTime;
        if (changed) {
            applyReturnTime(calendar, state != null ? state : region);
            dateTime = calendar.getTimeInMillis();
            SharedPreferences.Editor editor = getPrefs().edit();
            writeReturnDate(dateTime, calendar, editor);
            editor.apply();
        } else {
            int hour = NumberUtils.parseInt(readPref(KEY_RETURN_HOUR), -1);
            if (hour > -1) {
                calendar.set(Calendar.HOUR_OF_DAY, hour);
            }
            calendar.set(Calendar.MINUTE, NumberUtils.parseInt(readPref(KEY_RETURN_MINUTE)));
            // 分钟修正为正确速排间隔
            alignTime(calendar, false);

            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.MILLISECOND, 0);

            dateTime = calendar.getTimeInMillis();
        }

        if (checkMinMax) {
            long minTime = getMinReturnTime();
            if (dateTime < minTime) return getDefaultReturnTime();

            long maxTime = getMaxReturnTime();
            if (dateTime > maxTime) return maxTime;
        }

        return dateTime;
    }

}
