/*
 * Handles base_requestLocation by building a LocationFetcher on the UI thread and reporting the
 * outcome under that action name. The fetcher is kept in a field so that screens it launches
 * through cordova.startActivityForResult deliver their results back to it via onActivityResult.
 * Fetcher failures, and a null success result, go through onFail, which maps an error code to a
 * status and message. Each new request replaces the previous fetcher.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.text.TextUtils;

import com.zentaFen.feature.location.LocationFetcher;
import com.zentaFen.feature.location.LocationResultData;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * base_requestLocation
 */
public class LocationPluginSimple extends BasePlugin {

    /**
     * 获取定位信息
     */
    protected final static String ACTION_REQUEST_LOCATION = "base_requestLocation";

    /**
     * 定位辅助类
     */
    private LocationFetcher locationFetcher;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        // Argument 0 becomes the fetcher tag. true is returned before any location arrives; the
        // outcome is sent later through success.
        if (TextUtils.equals(action, ACTION_REQUEST_LOCATION)) {
            final String queryText = args.optString(0);
            runOnUiThread(() -> requestLocation(queryText));
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The field is null until the first request. Every activity result is forwarded here
        // without any check of the request code.
        if (locationFetcher != null) {
            locationFetcher.onActivityResult(requestCode, resultCode, intent);
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * 逻辑出错，返回错误信息
     *
     * @param errorCode 错误代码
     */
    public void onFail(int errorCode) {
        PluginResponse response = new PluginResponse();

        // Codes 0 to 6 get fixed messages, with status 1 for code 1 and status 2 for the others.
        // Any other code becomes the status itself, e.g. errorCode 12 yields status 12. Failures
        // are still sent through success.
        switch (errorCode) {
            case 0:
                response.setStatus(2);
                response.setMessage("No Init");
                break;
            case 1:
                response.setStatus(1);
                response.setMessage("No Permission");
                break;
            case 2:
                response.setStatus(2);
                response.setMessage("No Provider");
                break;
            case 3:
                response.setStatus(2);
                response.setMessage("Time Out");
                break;
            case 4:
                response.setStatus(2);
                response.setMessage("Result Null");
                break;
            case 5:
                response.setStatus(2);
                response.setMessage("Canceled");
                break;
            case 6:
                response.setStatus(2);
                response.setMessage("TRANS LATLNG ERROR");
                break;
            default:
                response.setStatus(errorCode);
                response.setMessage("AMap Error Code");
                break;
        }

        success(ACTION_REQUEST_LOCATION, response.toString());
    }

    /**
     * Currently only the system path is used.
     */
    public void requestLocation(final String resource) {
        requestLocationBySystem(resource);
    }

    /**
     * 请求系统当前位置
     *
     * @param resource 请求的来源
     */
    public void requestLocationBySystem(final String resource) {

        // Assigning the field before the request starts means onActivityResult forwards to this
        // latest fetcher.
        locationFetcher = new LocationFetcher.Builder()
                .setContext(cordova.getActivity())
                .setTag(resource)
                .setListener(new LocationFetcher.RequestLocationListener() {
                    @Override
                    public void onFail(int errorCode) {
                        LocationPluginSimple.this.onFail(errorCode);
                    }

                    @Override
                    public void onSuccess(LocationResultData locationResult) {
                        if (locationResult == null) {
                            // A null result is reported as error code 4, "Result Null".
                            onFail(4);
                            return;
                        }
                        success(
                                ACTION_REQUEST_LOCATION,
                                PluginResponse.success(locationResult).toString());
                    }

                    @Override
                    public boolean startActivityForResult(Intent intent, int code) {
                        // Cordova is given this plugin as the result receiver, so the launched
                        // screen's result returns through onActivityResult above.
                        cordova.startActivityForResult(LocationPluginSimple.this, intent, code);
                        return true;
                    }
                })
                .build();
        // The request starts only after the listener is attached and the field is set.
        locationFetcher.requestByMode();
    }
}
