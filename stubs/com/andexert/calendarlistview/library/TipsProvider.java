// Stand-in for the calendar list view library (com.andexert.calendarlistview), which is not
// served: the source of the short texts (holidays) that a month view draws under its days.
// Subclasses name the region (getRegionCode()), fetch the texts (fetchTips()) and hand them in
// (setTips()); a month view given the provider has it fetch once (request()) and asks for a day's
// text with getTip(). Written from the callers.
package com.andexert.calendarlistview.library;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class TipsProvider {

    /** Day texts by region code, each keyed by "yyyy-MM-dd". */
    public final Map<String, Map<String, String>> tips = new HashMap<>();
    public String countryCode;
    public boolean whiteColor;

    /** Regions whose texts were asked for, so each is fetched once. */
    public final Set<String> requested = new HashSet<>();

    /** Fetches the texts of this provider's region, once. */
    public void request(Context context) {
        String region = getRegionCode();
        if (requested.add(region)) {
            fetchTips(context, region, whiteColor);
        }
    }

    /** The region code whose texts are shown; none here. */
    public String getRegionCode() {
        return "";
    }

    /** Remembers the region and the text colour; subclasses then fetch the texts. */
    public void fetchTips(Context context, String countryCode, boolean isWhiteColor) {
        this.countryCode = countryCode;
        this.whiteColor = isWhiteColor;
    }

    /**
     * Takes the texts of a region: each key is a day ("yyyy-MM-dd", or a time in seconds), each
     * value the text or an object holding it under "name".
     */
    public void setTips(Context context, String countryCode, JSONObject data) {
        Map<String, String> days = new HashMap<>();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        Iterator<String> keys = data.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = data.opt(key);
            String text = value instanceof JSONObject ? ((JSONObject) value).optString("name") : String.valueOf(value);
            String day = TextUtils.isDigitsOnly(key) ? format.format(new Date(Long.parseLong(key) * 1000)) : key;
            if (!TextUtils.isEmpty(text)) {
                days.put(day, text);
            }
        }
        tips.put(countryCode, days);
    }

    /** The text of a day in the current region, or null. */
    public String getTip(Date date) {
        String region = TextUtils.isEmpty(countryCode) ? getRegionCode() : countryCode;
        Map<String, String> days = tips.get(region);
        if (days == null || date == null) {
            return null;
        }
        return days.get(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date));
    }
}
