/*
 * Exposes SharedPreferences files to web pages as a key-value store. Argument 0 picks the file by
 * name, and the action chooses set, bulk set, get, remove, clear or dump-all. execute always hands
 * off to handleByCommonSp and returns true, so every action is answered here, including unknown
 * ones. handleByCommonSp builds a status flag and a string result, and callback wraps both into a
 * PluginResponse. A single-item write to the APP_HOME_SEARCH or APP_ORDER_TIPS file also posts a
 * change event.
 */
package org.apache.cordova.plugin;

import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zentaFen.feature.home.event.HomeOrderIdChangeEvent;
import com.zentaFen.feature.homenative.search.event.SearchChangeEvent;
import com.calneno.common.util.GsonUtils;
import com.calneno.common.util.SPUtils;

import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该插件用来操作缓存
 * <p/>
 * base_localStorageSetItem
 * base_localStorageSetItems
 * base_localStorageGetItem
 * base_localStorageAllItems
 * base_localStorageRemoveItem
 * base_localStorageClean
 */
public class LocalStoragePlugin extends BasePlugin {

	/**
	 * Default file name, used when argument 0 is missing or empty.
	 */
	public static final String LOCAL_STORAGE = "LocalStorage";
	public static final String APP_LOCAL_STORAGE = "AppLocalStorage";

	public static final String APP_HOME_SEARCH = "ZZCHomeSearch";
	public static final String APP_EXTERNAL_LINK_COPY = "external_link_copy";
	public static final String APP_ORDER_TIPS = "ZZCOrderTips";

	public static final String APP_POPUP_ACTIVITIES = "ZZCPopupActivities";

	public static final String APP_POI_DESTINATION = "ZZCPoiDestination";

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		// optString yields "" for a missing argument, so a call with no arguments falls back to
		// the "LocalStorage" file.
		String name = args.optString(0);
		if (TextUtils.isEmpty(name)) {
			name = LOCAL_STORAGE;
		}

		handleByCommonSp(name, action, args);

		// Unknown actions are not passed to the base class; the default branch answers them with
		// status 0.
		return true;
	}

	private void handleByCommonSp(String name, String action, CordovaArgs args) {

		SharedPreferences sp = SPUtils.getSharedPreferences(name);
		boolean status = false;
		String result = null;
		switch (action) {
			case "base_localStorageSetItem":
				String key = args.optString(1);
				String value = args.optString(2);
				result = value;
				// commit writes synchronously and returns whether it succeeded; that becomes the
				// response status.
				status = sp.edit().putString(key, value).commit();

				// The event is posted whether or not the commit succeeded. The order-tips event
				// carries the new value.
				if (APP_HOME_SEARCH.equals(name)) {
					SearchChangeEvent.post();
				} else if (APP_ORDER_TIPS.equals(name)) {
					HomeOrderIdChangeEvent.post(value);
				}
				break;
			case "base_localStorageGetItem":
				key = args.optString(1);
				// Reading through getAll returns a value of any stored type as text, e.g. an
				// Integer 5 becomes "5". A missing key gives "" rather than null.
				Object stored = sp.getAll().get(key);
				result = stored == null ? "" : String.valueOf(stored);
				status = true;
				break;
			case "base_localStorageSetItems":
				JSONObject dic = args.optJSONObject(1);
				// When argument 1 is not a JSON object, status stays false and the response
				// reports failure.
				if (dic == null) {
					break;
				}

				SharedPreferences.Editor editor = sp.edit();
				Iterator<String> iterator = dic.keys();
				while (iterator.hasNext()) {
					key = iterator.next();
					value = dic.optString(key);
					// Entries with an empty value are skipped, so they are neither written nor
					// removed; e.g. {"a":"1","b":""} writes only a. All puts share one editor and
					// land in a single commit.
					if (TextUtils.isEmpty(value)) {
						continue;
					}
					editor.putString(key, value);
				}
				status = editor.commit();
				break;
			case "base_localStorageRemoveItem":
				key = args.optString(1);
				status = sp.edit().remove(key).commit();
				break;
			case "base_localStorageClean":
				status = sp.edit().clear().commit();
				break;
			case "base_localStorageAllItems":
				Map<String, ?> map = sp.getAll();
				// An empty file leaves result null rather than "{}".
				if (map != null && map.size() > 0) {
					result = GsonUtils.toJson(map);
				}
				status = true;
				break;
			default:
				status = true;
				break;
		}
		callback(action, status, result);
	}

	private void callback(String action, boolean status, String result) {
		PluginResponse pluginResponse = new PluginResponse();
		// 0 signals success and 1001 signals failure.
		pluginResponse.setStatus(status ? 0 : 1001);
		pluginResponse.setData(result);
		success(action, pluginResponse.toString());
	}
}
