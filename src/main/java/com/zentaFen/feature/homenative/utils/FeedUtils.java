/*
 * Keeps feed state: a user id and muid read from the Flutter shared preferences, plus per-ernSign
 * last-search ids and tab lists in a named SharedPreferences file. The id and muid are loaded once
 * into a static holder by init or the first getMockUserInfo call. Until then, getUserId and
 * getUserMuid return fallbacks. Search ids go through a static in-memory map, so only the first
 * read of each key touches preferences. Tabs are stored as Gson JSON, and a built-in default list
 * is used when nothing is stored.
 */
package com.zentaFen.feature.homenative.utils;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.dralabex.supermap.utils.FlutterUtil;
import com.zentaFen.feature.homenative.foreign.bean.FeedTabs;
import com.zentaFen.util.MUIDUtils;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FeedUtils {

    /**
     * Null until getMockUserInfo runs; either field may be null if the preference was never
     * written.
     */
    public static FeedMockUserInfo mockUserInfo;

    public static void init(Application app) {
        getMockUserInfo(app);
    }

    public static String getUserId() {
        if (mockUserInfo != null && !TextUtils.isEmpty(mockUserInfo.userId))
            return mockUserInfo.userId;
        // Empty string when the holder is missing or its id is null or empty.
        return "";
    }

    public static String getUserMuid() {
        if (mockUserInfo != null && !TextUtils.isEmpty(mockUserInfo.muid))
            return mockUserInfo.muid;
        // Falls back to the device muid from MUIDUtils when no stored muid is present.
        return MUIDUtils.getMuid();
    }

    public static FeedMockUserInfo getMockUserInfo(Context context) {
        // Values are read only once; later writes to these preferences are not seen by this
        // holder.
        if (mockUserInfo == null) {
            SharedPreferences preferences = FlutterUtil.getFlutterSharedPreferences(context);
            String userId = preferences.getString(FEED_USER_ID_KEY, null);
            String muid = preferences.getString(FEED_MUID_KEY, null);
            mockUserInfo = new FeedMockUserInfo(userId, muid);
        }
        return mockUserInfo;
    }

    public static class FeedMockUserInfo {
        public String userId;
        public String muid;

        public FeedMockUserInfo(String userId, String muid) {
            this.userId = userId;
            this.muid = muid;
        }
    }

    /**
     * The "flutter." prefix matches how the Flutter shared_preferences plugin names its keys, so
     * these entries are the ones written from the Flutter side.
     */
    public static final String FEED_MUID_KEY = "flutter.feed_muid_key";
    public static final String FEED_USER_ID_KEY = "flutter.feed_user_id_key";


    /*
    用户上次搜索相关的几个参数
     */

    public static final String PREFS_NAME = "ZZCFeedAppLocalStorage";
    public static final String KEY_LAST_SEARCH_PICKUP_REGION_ID = "key_feed_last_search_pickup_region_id";
    public static final String KEY_LAST_SEARCH_RETURN_REGION_ID = "key_feed_last_search_return_region_id";
    public static final String KEY_LAST_SEARCH_PICKUP_CITY_ID = "key_feed_last_search_pickup_city_id";
    public static final String KEY_LAST_SEARCH_RETURN_CITY_ID = "key_feed_last_search_return_city_id";

    /**
     * Keyed by the full ernSign-prefixed key, so all signs share one map; entries are never
     * removed.
     */
    public static final Map<String, String> regionCache = new HashMap<>();

    public static String getCachedString(SharedPreferences preferences, String key) {
        if (regionCache.containsKey(key))
            return regionCache.get(key);
        else {
            // A missing key yields "0", and that "0" is cached, so later reads return it without
            // checking preferences until putCachedString replaces it.
            String cacheVal = preferences.getString(key, "0");
            regionCache.put(key, cacheVal);
            return cacheVal;
        }
    }

    public static void putCachedString(SharedPreferences.Editor editor, String key, String val) {
        // Null or empty values change neither the cache nor preferences, so saving "" for a city
        // keeps the previously stored city.
        if (!TextUtils.isEmpty(val)) {
            regionCache.put(key, val);
            editor.putString(key, val);
        }
    }

    /**
     * @return String[0] 提货国家
     * String[1] 提货城市
     * String[2] 还车国家
     * String[3] 还车城市
     */
    public static String[] getLastSearchParams(String ernSign) {
        // Keys are ernSign + "_" + base key; for ernSign "a" the first is
        // "a_key_feed_last_search_pickup_region_id". The array order is pickup region, pickup
        // city, return region, return city.
        SharedPreferences preferences = SPUtils.getSharedPreferences(PREFS_NAME);
        return new String[]{
                getCachedString(preferences, ernSign + "_" + KEY_LAST_SEARCH_PICKUP_REGION_ID),
                getCachedString(preferences, ernSign + "_" + KEY_LAST_SEARCH_PICKUP_CITY_ID),
                getCachedString(preferences, ernSign + "_" + KEY_LAST_SEARCH_RETURN_REGION_ID),
                getCachedString(preferences, ernSign + "_" + KEY_LAST_SEARCH_RETURN_CITY_ID),
        };
    }

    public static void saveLastSearchParams(String pRegionId, String pCityId, String rRegionId, String rCityId, String ernSign) {
        SharedPreferences sp = SPUtils.getSharedPreferences(PREFS_NAME);
        SharedPreferences.Editor editor = sp.edit();
        // The cache is updated as each value is queued, before commit writes to disk, so reads see
        // the new values even if the commit fails.
        putCachedString(editor, ernSign + "_" + KEY_LAST_SEARCH_PICKUP_REGION_ID, pRegionId);
        putCachedString(editor, ernSign + "_" + KEY_LAST_SEARCH_PICKUP_CITY_ID, pCityId);
        putCachedString(editor, ernSign + "_" + KEY_LAST_SEARCH_RETURN_REGION_ID, rRegionId);
        putCachedString(editor, ernSign + "_" + KEY_LAST_SEARCH_RETURN_CITY_ID, rCityId);
        // commit writes synchronously; its success flag is ignored.
        editor.commit();
    }

    /*
    用户上次缓存的tabs相关参数
     */

    public static final String KEY_LAST_TABS = "key_feed_last_tabs";
    /**
     * Fallback tab list with two regions (region_id 0 and 10027), each holding its own tab_list of
     * title_id, title and source_id entries.
     */
    public final static String DEFAULT_TABS_JSON = "[{region_id:0,region_name:\"推荐\",region_type:\"algorithm\",tab_list:" +
            "[{title_id:\"travel\",title:\"旅行灵感\",source_id:\"1,2,3,4,5,6,8,9,10,11,12,13,14,15,16,17,18\"}," +
            "{title_id:\"video\",title:\"达人视频\",source_id:\"4\"}," +
            "{title_id:\"discount\",title:\"特价雷达\",source_id:\"7\"}," +
            "{title_id:\"recommendedRoute\",title:\"路线推荐\",source_id:\"14,15,16\"}," +
            "{title_id:\"map\",title:\"游玩地图\",source_id:\"1,2\"}]}," +
            "{region_id:10027,region_name:\"国内周边\",region_type:\"algorithm\",tab_list:[" +
            "{title_id:\"1029\",title:\"广州-深圳\",source_id:\"102923,102924,102909,10000006,10000000,10000004,10000007,10000191,10000194,10000005\"}," +
            "{title_id:\"1014\",title:\"三亚\",source_id:\"102948,10000009,10000656\"}," +
            "{title_id:\"1002\",title:\"云南\",source_id:\"10000241,10000253,10000246,10000252,10000244,10000247,10000254\"}," +
            "{title_id:\"1033\",title:\"成都\",source_id:\"102925,10000223\"}," +
            "{title_id:\"1006\",title:\"杭州\",source_id:\"102921,10000094,10000356,10000015,10000098,10000014\"}," +
            "{title_id:\"1023\",title:\"上海\",source_id:\"436\"}," +
            "{title_id:\"1005\",title:\"乌鲁木齐\",source_id:\"10000300,10000309\"}," +
            "{title_id:\"1018\",title:\"北京\",source_id:\"435\"}," +
            "{title_id:\"1011\",title:\"西安\",source_id:\"10000263,10000269\"}," +
            "{title_id:\"1021\",title:\"湖南\",source_id:\"10000175,10000184,10000180,10000176,10000178,10000451,10000177\"}" +
            "]}]";


    public static List<FeedTabs.FeedTabRegionTitle> getLastTabs(String ernSign) {
        SharedPreferences preferences = SPUtils.getSharedPreferences(PREFS_NAME);
        String json = preferences.getString(ernSign + "_" + KEY_LAST_TABS, null);
        // A null or empty stored string falls back to DEFAULT_TABS_JSON, so a sign with no saved
        // tabs gets the defaults.
        if (TextUtils.isEmpty(json))
            json = DEFAULT_TABS_JSON;
        // The anonymous TypeToken subclass keeps the generic element type, so Gson builds
        // FeedTabRegionTitle objects rather than maps.
        return GsonUtils.fromJson(json, new TypeToken<List<FeedTabs.FeedTabRegionTitle>>() {
        }.getType());
    }

    public static void saveLastTabs(String ernSign, List<FeedTabs.FeedTabRegionTitle> tabs) {
        SharedPreferences sp = SPUtils.getSharedPreferences(PREFS_NAME);
        SharedPreferences.Editor editor = sp.edit();
        // Overwrites the whole stored list; unlike the search ids, tabs have no in-memory cache.
        editor.putString(ernSign + "_" + KEY_LAST_TABS, GsonUtils.toJson(tabs));
        editor.commit();
    }
}
