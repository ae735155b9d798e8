/*
 * Keeps the airport-transfer search form in a SharedPreferences file, one string per field, and
 * turns those stored values into a search URL. Setters go through saveString and putOrRemove, and
 * getters go through getStringOrDefault. So a cleared field and a field that was never set both
 * read back as "". buildSearchUrl picks the drop-off or pickup parameter set from the stored mode
 * flag. saveSnapshot copies seven display-name fields into static memory so that hasChanged can
 * later tell whether any of them differ from what is stored now.
 */
package com.zentaFen.feature.homenative.ats;

import android.content.SharedPreferences;
import android.net.Uri;
import android.text.TextUtils;

import com.zentaFen.network.NetConfig;
import com.calneno.common.util.SPUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class ATSLocalStorage {
    /**
     * Name of the preferences file that SPUtils opens for every read and write; renaming it would
     * leave all previously stored form values behind in the old file.
     */
    public static final String prefsFileName = "ZZCATSAppLocalStorage";

    /**
     * Every value is stored under these exact key strings, so editing one makes the value saved
     * under the old key unreachable and its getter falls back to "".
     */
    public static final String dropOffAirportCityId = "m_zzc_ats_airport_drop_off_airport_city_id";
    public static final String dropOffAirportCityName = "m_zzc_ats_airport_drop_off_airport_city_name";
    public static final String dropOffAirportId = "m_zzc_ats_airport_drop_off_airport_id";
    public static final String dropOffAirportName = "m_zzc_ats_airport_drop_off_airport_name";
    public static final String dropOffCityId = "m_zzc_ats_airport_drop_off_city_id";
    public static final String dropOffCityName = "m_zzc_ats_airport_drop_off_city_name";
    public static final String dropOffLandmarkId = "m_zzc_ats_airport_drop_off_landmark_id";
    public static final String dropOffLandmarkLat = "m_zzc_ats_airport_drop_off_landmark_lat";
    public static final String dropOffLandmarkLng = "m_zzc_ats_airport_drop_off_landmark_lng";
    public static final String dropOffLandmarkName = "m_zzc_ats_airport_drop_off_landmark_name";
    /**
     * Holds milliseconds since the epoch as decimal text, because getDropOffDateLong parses it
     * with Long.parseLong and buildSearchUrl passes it to new Date(long); this key and the next
     * are upper-case unlike the rest and must stay that way to match stored data.
     */
    public static final String dropOffDateLong = "M_ZZC_ATS_DROP_OFF_DATE_LONG";
    public static final String dropOffDateString = "M_ZZC_ATS_DROP_OFF_DATE_STRING";
    /**
     * A TimeZone ID string, used only to choose the zone in which buildSearchUrl formats the
     * drop-off time.
     */
    public static final String dropOffTimezone = "m_zzc_ats_drop_off_timezone";


    public static final String pickupAirportCode = "m_zzc_ats_airport_pickup_airport_code";
    public static final String pickupArrivalCityId = "m_zzc_ats_airport_pickup_arrival_city_id";
    public static final String pickupArrivalCityName = "m_zzc_ats_airport_pickup_arrival_city_name";
    public static final String pickupArrivalDate = "m_zzc_ats_airport_pickup_arrival_date";
    public static final String pickupArrivalDescribe = "m_zzc_ats_airport_pickup_arrival_describe";
    public static final String pickupArrivalLandmarkId = "m_zzc_ats_airport_pickup_arrival_landmark_id";
    public static final String pickupArrivalLandmarkName = "m_zzc_ats_airport_pickup_arrival_landmark_name";
    public static final String pickupCityId = "m_zzc_ats_airport_pickup_city_id";
    public static final String pickupCityName = "m_zzc_ats_airport_pickup_city_name";
    public static final String pickupDepartureCityId = "m_zzc_ats_airport_pickup_departure_city_id";
    public static final String pickupDepartureCityName = "m_zzc_ats_airport_pickup_departure_city_name";
    public static final String pickupDepartureDate = "m_zzc_ats_airport_pickup_departure_date";
    public static final String pickupDepartureLandmarkId = "m_zzc_ats_airport_pickup_departure_landmark_id";
    public static final String pickupDepartureLandmarkName = "m_zzc_ats_airport_pickup_departure_landmark_name";
    public static final String pickupLandmarkId = "m_zzc_ats_airport_pickup_landmark_id";
    public static final String pickupLandmarkLat = "m_zzc_ats_airport_pickup_landmark_lat";
    public static final String pickupLandmarkLng = "m_zzc_ats_airport_pickup_landmark_lng";
    public static final String pickupLandmarkName = "m_zzc_ats_airport_pickup_landmark_name";
    public static final String pickupFlightDataSource = "m_zzc_ats_airport_pickup_flight_data_source";
    /**
     * The mode flag that buildSearchUrl branches on; when it is unset its getter returns "", which
     * sends the URL down the pickup branch.
     */
    public static final String pickupOrDropOff = "m_zzc_ats_pickup_or_drop_off";

    /**
     * In-memory copies of seven display-name fields, shared process-wide and never persisted; they
     * stay null until saveSnapshot first runs.
     */
    public static String savedArrivalLandmarkName;
    public static String savedPickupCityName;
    public static String savedPickupLandmarkName;
    public static String savedArrivalDescribe;
    public static String savedDropOffCityName;
    public static String savedDropOffLandmarkName;
    public static String savedDropOffAirportName;


    /**
     * Same result as hasChanged, which does the actual comparison.
     */
    public static boolean isChanged(){
        return hasChanged();
    }

    /**
     * Every getter and setter fetches the preferences through here, so there is no cached instance
     * or value in this class, and reads see the latest saved value.
     */
    public static SharedPreferences getPreferences() {
        return SPUtils.getSharedPreferences(prefsFileName);
    }

    /**
     * Appends a fixed parameter set to the cars base URL, filled entirely from stored values read
     * at call time, so the caller must save the form fields before calling.
     */
    public static String buildSearchUrl() {
        // Only the exact string "1" selects drop-off; "0", an unset flag ("") or any other value
        // falls into the pickup branch.
        boolean isTypeOne = "1".equals(getPickupOrDropOff());
        Uri.Builder builder = Uri.parse(NetConfig.getCarsUrl() + "/zijia/intl/airport/search").buildUpon();
        if (isTypeOne) { // 送机
            builder.appendQueryParameter("pcid", getDropOffCityId());
            builder.appendQueryParameter("pcname", getDropOffCityName());
            builder.appendQueryParameter("plname", getDropOffLandmarkName());
            builder.appendQueryParameter("plid", getDropOffLandmarkId());
            // A new formatter per call prints the stored instant as wall-clock time in the stored
            // zone; an empty or unrecognised zone ID makes TimeZone.getTimeZone return GMT, so
            // with nothing saved the time is epoch 0 and ptime becomes 1970-01-01 00:00:00.
            DateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            fmt.setTimeZone(TimeZone.getTimeZone(getDropOffTimezone()));
            builder.appendQueryParameter("ptime", fmt.format(new Date(getDropOffDateLong())));
            builder.appendQueryParameter("dcid", getDropOffAirportCityId());
            builder.appendQueryParameter("dcname", getDropOffAirportCityName());
            builder.appendQueryParameter("dlid", getDropOffAirportId());
            builder.appendQueryParameter("dlname", getDropOffAirportName());

            // Coordinates are passed on as the stored text, with no parsing or range check.
            builder.appendQueryParameter("lat", getDropOffLandmarkLat());
            builder.appendQueryParameter("lng", getDropOffLandmarkLng());


            // fType repeats the branch as "1" for drop-off and "0" for pickup, alongside the fixed
            // from marker.
            builder.appendQueryParameter("fType", "1");
            builder.appendQueryParameter("from", "airport-home");
        } else { // 接机
            // In pickup mode the arrival city and landmark fill the p-prefixed parameters and the
            // pickup city and landmark fill the d-prefixed ones, the reverse of how the drop-off
            // branch uses p for city and d for airport.
            builder.appendQueryParameter("pcid", getPickupArrivalCityId());
            builder.appendQueryParameter("pcname", getPickupArrivalCityName());
            builder.appendQueryParameter("plname", getPickupArrivalLandmarkName());
            builder.appendQueryParameter("plid", getPickupArrivalLandmarkId());

            builder.appendQueryParameter("dcid", getPickupCityId());
            builder.appendQueryParameter("dcname", getPickupCityName());
            builder.appendQueryParameter("dlid", getPickupLandmarkId());
            builder.appendQueryParameter("dlname", getPickupLandmarkName());

            // The flight parameters come from separate stored strings: the airport code becomes
            // fNo, the arrival and departure dates become the end and start times, and the
            // departure landmark id becomes flid.
            builder.appendQueryParameter("fNo", getPickupAirportCode());
            builder.appendQueryParameter("fEndTime", getPickupArrivalDate());
            builder.appendQueryParameter("fStartTime", getPickupDepartureDate());
            builder.appendQueryParameter("flid", getPickupDepartureLandmarkId());
            builder.appendQueryParameter("lat", getPickupLandmarkLat());
            builder.appendQueryParameter("lng", getPickupLandmarkLng());

            builder.appendQueryParameter("fDSource", getPickupFlightDataSource());

            builder.appendQueryParameter("fType", "0");
            builder.appendQueryParameter("from", "airport-home");
        }

        // appendQueryParameter percent-encodes each name and value, and it still adds parameters
        // whose stored value is "", which appear as an empty pair such as pcid=.
        return builder.build().toString();
    }

    /**
     * Each setter does its own edit and apply, so filling many fields means many separate
     * asynchronous writes; passing null or "" deletes the key instead of storing it.
     */
    public static void setDropOffAirportCityId(String value) {
        saveString(dropOffAirportCityId, value);
    }

    public static void setDropOffAirportCityName(String value) {
        saveString(dropOffAirportCityName, value);
    }

    public static void setDropOffAirportId(String value) {
        saveString(dropOffAirportId, value);
    }

    public static void setDropOffAirportName(String value) {
        saveString(dropOffAirportName, value);
    }

    public static void setDropOffCityId(String value) {
        saveString(dropOffCityId, value);
    }

    public static void setDropOffCityName(String value) {
        saveString(dropOffCityName, value);
    }

    public static void setDropOffLandmarkId(String value) {
        saveString(dropOffLandmarkId, value);
    }

    public static void setDropOffLandmarkLat(String value) {
        saveString(dropOffLandmarkLat, value);
    }

    public static void setDropOffLandmarkLng(String value) {
        saveString(dropOffLandmarkLng, value);
    }

    public static void setDropOffLandmarkName(String value) {
        saveString(dropOffLandmarkName, value);
    }

    public static void setPickupAirportCode(String value) {
        saveString(pickupAirportCode, value);
    }

    public static void setPickupArrivalCityId(String value) {
        saveString(pickupArrivalCityId, value);
    }

    public static void setPickupArrivalCityName(String value) {
        saveString(pickupArrivalCityName, value);
    }

    public static void setPickupArrivalDate(String value) {
        saveString(pickupArrivalDate, value);
    }

    public static void setPickupArrivalDescribe(String value) {
        saveString(pickupArrivalDescribe, value);
    }

    public static void setPickupArrivalLandmarkId(String value) {
        saveString(pickupArrivalLandmarkId, value);
    }

    public static void setPickupArrivalLandmarkName(String value) {
        saveString(pickupArrivalLandmarkName, value);
    }

    public static void setPickupCityId(String value) {
        saveString(pickupCityId, value);
    }

    public static void setPickupCityName(String value) {
        saveString(pickupCityName, value);
    }

    public static void setPickupDepartureCityId(String value) {
        saveString(pickupDepartureCityId, value);
    }

    public static void setPickupDepartureCityName(String value) {
        saveString(pickupDepartureCityName, value);
    }

    public static void setPickupDepartureDate(String value) {
        saveString(pickupDepartureDate, value);
    }

    public static void setPickupDepartureLandmarkId(String value) {
        saveString(pickupDepartureLandmarkId, value);
    }

    public static void setPickupDepartureLandmarkName(String value) {
        saveString(pickupDepartureLandmarkName, value);
    }

    public static void setPickupFlightDataSource(String value) {
        saveString(pickupFlightDataSource, value);
    }

    public static void setPickupLandmarkId(String value) {
        saveString(pickupLandmarkId, value);
    }

    public static void setPickupLandmarkLat(String value) {
        saveString(pickupLandmarkLat, value);
    }

    public static void setPickupLandmarkLng(String value) {
        saveString(pickupLandmarkLng, value);
    }

    public static void setPickupLandmarkName(String value) {
        saveString(pickupLandmarkName, value);
    }

    /**
     * Like every getter here, returns "" both when the key was never written and after it was
     * cleared with an empty value.
     */
    public static String getDropOffCityId() {
        return getStringOrDefault(dropOffCityId, "");
    }


    public static String getDropOffCityName() {
        return getStringOrDefault(dropOffCityName, "");
    }

    public static String getDropOffAirportName() {
        return getStringOrDefault(dropOffAirportName, "");
    }

    public static String getDropOffAirportCityName() {
        return getStringOrDefault(dropOffAirportCityName, "");
    }

    public static String getDropOffAirportCityId() {
        return getStringOrDefault(dropOffAirportCityId, "");
    }

    public static String getDropOffAirportId() {
        return getStringOrDefault(dropOffAirportId, "");
    }

    public static String getPickupArrivalCityName() {
        return getStringOrDefault(pickupArrivalCityName, "");
    }

    public static String getPickupArrivalCityId() {
        return getStringOrDefault(pickupArrivalCityId, "");
    }

    public static String getDropOffLandmarkId() {
        return getStringOrDefault(dropOffLandmarkId, "");
    }

    public static String getDropOffLandmarkName() {
        return getStringOrDefault(dropOffLandmarkName, "");
    }

    public static String getDropOffLandmarkLat() {
        return getStringOrDefault(dropOffLandmarkLat, "");
    }

    public static String getDropOffLandmarkLng() {
        return getStringOrDefault(dropOffLandmarkLng, "");
    }

    public static String getPickupAirportCode() {
        return getStringOrDefault(pickupAirportCode, "");
    }

    public static String getPickupArrivalLandmarkId() {
        return getStringOrDefault(pickupArrivalLandmarkId, "");
    }

    public static String getPickupArrivalLandmarkName() {
        return getStringOrDefault(pickupArrivalLandmarkName, "");
    }

    public static String getPickupArrivalDate() {
        return getStringOrDefault(pickupArrivalDate, "");
    }

    public static String getPickupArrivalDescribe() {
        return getStringOrDefault(pickupArrivalDescribe, "");
    }

    public static String getPickupDepartureLandmarkId() {
        return getStringOrDefault(pickupDepartureLandmarkId, "");
    }

    public static String getPickupDepartureLandmarkName() {
        return getStringOrDefault(pickupDepartureLandmarkName, "");
    }

    public static String getPickupDepartureDate() {
        return getStringOrDefault(pickupDepartureDate, "");
    }

    public static String getPickupDepartureCityName() {
        return getStringOrDefault(pickupDepartureCityName, "");
    }

    public static String getPickupDepartureCityId() {
        return getStringOrDefault(pickupDepartureCityId, "");
    }

    public static String getPickupCityId() {
        return getStringOrDefault(pickupCityId, "");
    }

    public static String getPickupLandmarkId() {
        return getStringOrDefault(pickupLandmarkId, "");
    }

    public static String getPickupCityName() {
        return getStringOrDefault(pickupCityName, "");
    }

    public static String getPickupLandmarkName() {
        return getStringOrDefault(pickupLandmarkName, "");
    }

    public static String getPickupLandmarkLat() {
        return getStringOrDefault(pickupLandmarkLat, "");
    }

    public static String getPickupLandmarkLng() {
        return getStringOrDefault(pickupLandmarkLng, "");
    }

    public static String getPickupFlightDataSource() {
        return getStringOrDefault(pickupFlightDataSource, "");
    }

    // "0" 为接机，"1"为送机
    public static String getPickupOrDropOff() {
        // Returns "" until a mode has been saved, and buildSearchUrl treats that the same as "0".
        return getStringOrDefault(pickupOrDropOff, "");
    }

    public static void setPickupOrDropOff(String pickupOrDropOffValue) {
        saveString(pickupOrDropOff, pickupOrDropOffValue);
    }

    /**
     * Takes the epoch milliseconds already as text; nothing here checks that it is numeric until
     * getDropOffDateLong parses it.
     */
    public static void setDropOffDateLong(String dropOffDateLongValue) {
        saveString(dropOffDateLong, dropOffDateLongValue);
    }

    /**
     * When nothing is stored the string is "", Long.parseLong throws NumberFormatException, the
     * trace is printed and 0 is returned; any non-numeric stored text gives 0 the same way.
     */
    public static long getDropOffDateLong() {
        String string = getStringOrDefault(dropOffDateLong, "");
        try {
            return Long.parseLong(string);
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public static void setDropOffDateString(String dropOffDateStringValue) {
        saveString(dropOffDateString, dropOffDateStringValue);
    }

    public static String getDropOffDateString() {
        return getStringOrDefault(dropOffDateString, "");
    }

    /**
     * An empty value removes the key, and the URL formatting then falls back to GMT.
     */
    public static void setDropOffTimezone(String dropOffTimezoneValue) {
        saveString(dropOffTimezone, dropOffTimezoneValue);
    }

    public static String getDropOffTimezone() {
        return getStringOrDefault(dropOffTimezone, "");
    }

    /**
     * Writes one key per editor and applies it asynchronously, so the in-memory preferences change
     * at once while the disk write happens later.
     */
    public static void saveString(String key, String value) {
        SharedPreferences.Editor editor = getPreferences().edit();
        putOrRemove(key, value, editor);
        editor.apply();
    }

    // An empty value removes the key instead of storing ""
    public static void putOrRemove(String key, String value, SharedPreferences.Editor editor) {
        // TextUtils.isEmpty covers null as well as "", so the file never holds an empty string and
        // the "" default in getStringOrDefault stands for a cleared value too; a caller can pass
        // its own editor to batch several keys before a single apply.
        if (TextUtils.isEmpty(value)) {
            editor.remove(key);
        } else {
            editor.putString(key, value);
        }
    }

    /**
     * A shorthand for getStringOrDefault with "" as the default, the same default every typed
     * getter uses.
     */
    public static String getString(String key) {
        return getStringOrDefault(key, "");
    }

    /**
     * Reads the file's current value on each call; the default is returned only when the key is
     * absent.
     */
    public static String getStringOrDefault(String key, String defaultValue) {
        SharedPreferences preferences = getPreferences();
        return preferences.getString(key, defaultValue);
    }

    /**
     * Compares each snapshot field with the current stored value using TextUtils.equals, and any
     * single difference makes it true. Before saveSnapshot has run a snapshot field is null while
     * its getter returns "", so it reports a change even with an empty form. IDs, coordinates,
     * dates, the time zone and the mode flag are not compared, so changing only those leaves it
     * false.
     */
    public static boolean hasChanged() {
        return !TextUtils.equals(savedArrivalLandmarkName, getPickupArrivalLandmarkName()) ||
                !TextUtils.equals(savedPickupCityName, getPickupCityName()) ||
                !TextUtils.equals(savedPickupLandmarkName, getPickupLandmarkName()) ||
                !TextUtils.equals(savedArrivalDescribe, getPickupArrivalDescribe()) ||
                !TextUtils.equals(savedDropOffCityName, getDropOffCityName()) ||
                !TextUtils.equals(savedDropOffLandmarkName, getDropOffLandmarkName()) ||
                !TextUtils.equals(savedDropOffAirportName, getDropOffAirportName());
    }

    /**
     * Captures the seven compared values as stored right now; calling it after a save makes
     * hasChanged false until one of those stored names is changed again, and an empty field is
     * captured as "", not null.
     */
    public static void saveSnapshot() {
        savedArrivalLandmarkName = getPickupArrivalLandmarkName();
        savedPickupCityName = getPickupCityName();
        savedPickupLandmarkName = getPickupLandmarkName();
        savedArrivalDescribe = getPickupArrivalDescribe();
        savedDropOffCityName = getDropOffCityName();
        savedDropOffLandmarkName = getDropOffLandmarkName();
        savedDropOffAirportName = getDropOffAirportName();
    }
}
