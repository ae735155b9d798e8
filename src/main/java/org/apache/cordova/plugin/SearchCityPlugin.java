/*
 * Handles the updateSearchCity action, which saves a city chosen in the web page into the native
 * storage that belongs to a route and then opens that route. The first argument is parsed as a
 * ModelBean on the calling thread. A bean that is null or has an empty route_alias gets an error
 * response at once. All storage writes and the routing run together in one UI-thread task, so the
 * route opens only after its storage has been written. A valid request returns true without
 * sending any response.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.homenative.motorhome.bean.MHHeadersBean;
import com.zentaFen.feature.homenative.search.bean.ModelBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.util.GsonUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class SearchCityPlugin extends BasePlugin {

    @Override
    public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "updateSearchCity")) {
            final ModelBean mb = GsonUtils.fromJson(data.optString(0), ModelBean.class);
            // The error path still returns true, so the action counts as handled and BasePlugin
            // never sees it.
            if (mb == null || TextUtils.isEmpty(mb.route_alias)) {
                success(action, PluginResponse.error().toString());
                return true;
            }

            runOnUiThread(() -> {
                // An alias that matches none of the three cases saves nothing, but it still
                // reaches routeAndOpen below.
                switch (mb.route_alias) {
                    case "zentafen://native.to/main/index/crc":
                        // Headers are saved only when city id, city name, landmark id and landmark
                        // name are all non-empty. city_id is checked here but not stored in the
                        // CRC headers, and city_code is copied without a check.
                        if (!TextUtils.isEmpty(mb.city_id) && !TextUtils.isEmpty(mb.city_cn)
                                && !TextUtils.isEmpty(mb.landmark_id) && !TextUtils.isEmpty(mb.landmark_cn)) {
                            //CRC
                            CrcHeadersBean crcHeadersBean = new CrcHeadersBean();
                            crcHeadersBean.cityName = mb.city_cn;
                            crcHeadersBean.cityCode = mb.city_code;
                            crcHeadersBean.landmarkId = mb.landmark_id;
                            crcHeadersBean.landmarkName = mb.landmark_cn;
                            ZZCLocalStorage.getInstance().getCrcStorage().saveHeaders(crcHeadersBean);
                        }
                        break;
                    case "zentafen://native.to/main/index/zzc":
                        //国外
                        if (!TextUtils.isEmpty(mb.city_id) && !TextUtils.isEmpty(mb.city_cn)
                                && !TextUtils.isEmpty(mb.landmark_id) && !TextUtils.isEmpty(mb.landmark_cn)) {
                            // Writes each field to the foreign storage separately; lat and lng are
                            // stored without a check, so they can be empty even when the four
                            // checked fields are set.
                            FrcLocalStorage storage = ZZCLocalStorage.getInstance().getForeignStorage();
                            storage.setCityId(mb.city_id);
                            storage.setPickUpCityName(mb.city_cn);
                            storage.setPickUpLandmarkId(mb.landmark_id);
                            storage.setPickUpLandmarkName(mb.landmark_cn);
                            storage.setPickUpLandmarkLat(mb.lat);
                            storage.setPickUpLandmarkLng(mb.lng);
                        }
                        break;
                    case "zentafen://native.to/main/index/motorhome":
                        //自驾Motorhome
                        if (!TextUtils.isEmpty(mb.city_id) && !TextUtils.isEmpty(mb.city_cn)) {
                            MHHeadersBean mhHeadersBean = new MHHeadersBean();
                            mhHeadersBean.cityName = mb.city_cn;
                            mhHeadersBean.cityId = mb.city_id;
                            mhHeadersBean.cityNameEn = mb.city_en;
                            // An empty city_hk leaves cityNameHK at whatever default MHHeadersBean
                            // gives it instead of overwriting it.
                            if (!TextUtils.isEmpty(mb.city_hk)) {
                                mhHeadersBean.cityNameHK = mb.city_hk;
                            }
                            mhHeadersBean.regionName = mb.region_cn;
                            mhHeadersBean.regionId = mb.region_id;
                            mhHeadersBean.state = mb.state;
                            ZZCLocalStorage.getInstance().getMotorhomeStorage().saveHeaders(mhHeadersBean);
                        }
                        break;
                }

                // Runs for every alias, including when a field check above skipped the save, so
                // the route opens with the storage left as it was.
                AppUrlUtils.routeAndOpen(cordova.getActivity(), mb.route_alias);
            });
            return true;
        }
        return super.execute(action, data, callbackContext);
    }
}
