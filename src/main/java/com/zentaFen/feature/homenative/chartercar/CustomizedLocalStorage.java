/*
 * Keeps a customized-trip search form in one SharedPreferences file opened through SPUtils under
 * PREFS_NAME, with every value stored as a string: city name, start date, day count and adult,
 * child and baby counts. Each getter reads through getValue, and each setter writes through
 * putValue, which opens an editor, lets applyValue either store or remove the key, then applies
 * it. The date is kept as a decimal string of epoch milliseconds, and getDate parses it back.
 */
package com.zentaFen.feature.homenative.chartercar;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.calneno.common.util.SPUtils;

import java.util.Calendar;
import java.util.TimeZone;

import org.apache.cordova.LOG;

public class CustomizedLocalStorage {
    public static final String PREFS_NAME = "ZZCCustomizedAppLocalStorage";

    public static final String CITY_NAME_KEY = "m_zzc_customized_city_name";//城市名称
    public static final String DATE_KEY = "m_zzc_customized_date";
    public static final String DAYS_KEY = "m_zzc_customized_days";
    public static final String ADULT_KEY = "m_zzc_customized_adult";
    public static final String CHILDREN_KEY = "m_zzc_customized_children";
    public static final String BABY_KEY = "m_zzc_customized_baby";

    public static String getAdult(){
        return getValue(ADULT_KEY);
    }
    public static String getBaby(){
        return getValue(BABY_KEY);
    }
    public static String getChildren(){
        return getValue(CHILDREN_KEY);
    }
    public static String getCityName(){
        return getValue(CITY_NAME_KEY);
    }
    /**
     * Returns the stored epoch milliseconds, or the current time when the key is absent or holds
     * text that is not a number; for example, a stored "abc" throws NumberFormatException, which
     * is logged, and now is returned. getTimeInMillis is the same instant whatever the calendar's
     * Asia/Shanghai zone.
     */
    public static long getDate(){
        String strTime = getValue(DATE_KEY);
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
        if (TextUtils.isEmpty(strTime)) {
            return calendar.getTimeInMillis();
        } else {
            try {
                return Long.parseLong(strTime);
            } catch (NumberFormatException e) {
                LOG.e("定制游日期 getCustomizedDate", "Failed : " + e.getMessage());
                return calendar.getTimeInMillis();
            }
        }
    }
    public static String getDays(){
        return getValue(DAYS_KEY);
    }
    public static SharedPreferences getPreferences() {
        return SPUtils.getSharedPreferences(PREFS_NAME);
    }

    /**
     * Empty values are removed rather than stored, so the "" default here means the key is absent.
     */
    public static String getValue(String key) {
        return getValue(key, "");
    }

    public static String getValue(String key, String defaultValue) {
        return getPreferences().getString(key, defaultValue);
    }

    public static void setAdult(String adult){
        putValue(ADULT_KEY, adult);
    }
    public static void setBaby(String baby){
        putValue(BABY_KEY, baby);
    }

    public static void setChildren(String children){
        putValue(CHILDREN_KEY, children);
    }
    public static void setCityName(String cityName){
        putValue(CITY_NAME_KEY, cityName);
    }
    /**
     * String.valueOf always yields a non-empty string, so the date key is never removed this way;
     * for example, 0 is stored as "0" and read back as 0.
     */
    public static void setDate(long Date){
        putValue(DATE_KEY, String.valueOf(Date));
    }
    public static void setDays(String days){
        putValue(DAYS_KEY, days);
    }

    public static void putValue(String key, String value) {
        SharedPreferences.Editor edit = getPreferences().edit();
        applyValue(key, value, edit);
        // apply commits in the background, but the in-memory map is updated at once, so an
        // immediate getValue sees the new value.
        edit.apply();
    }
    // an empty value removes the key
    public static void applyValue(String key, String value, SharedPreferences.Editor editor) {
        // TextUtils.isEmpty is true for null as well as "", so passing null to a setter also
        // deletes the key.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

}
