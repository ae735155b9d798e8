/*
 * Records analytics events through the Sensors SDK. init stores the helper, application and debug
 * flag, and initSensors configures the SDK's shared instance. Both must run before any tracking,
 * because trackEvent reads these fields on a background thread. Each convenience method builds a
 * JSON or UploadBean payload and ends in trackEvent. trackEvent adds identity and location fields,
 * nests the caller's object under Properties and hands the event to the SDK. The user-action
 * helpers first prefix the event name with user_action.
 */
package com.dralabex.module.common.statistics;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;

import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.session.SessionMonitor;
import com.dralabex.module.common.log.LogUtils;
import com.dralabex.module.common.security.UserDeviceID;
import com.dralabex.module.common.system.AppInfo;
import com.dralabex.module.common.utils.ExceptionUtilKt;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTask {

    public static final String TAG = "UploadTask";

    public static final String APP_START_LAUNCH_EVENT   = "app_start_launch";

    public static final String USER_ACTION_PREFIX = "user_action.";

    /**
     * Set by init; supplies the location, map region id and user id added to each tracked event.
     */
    public static UploadTaskHelper helper;
    public static Application application;

    public static boolean debugEnabled = false;

    public static void init(Application app, boolean debug, UploadTaskHelper uploadTaskHelper) {
        helper = uploadTaskHelper;
        application = app;
        debugEnabled = debug;
    }

    public static void initSensors(Context ctx, String svrUrl, String cfgUrl, SensorsDataAPI.DebugMode debugMode, boolean debug, String signinKey, SensorsDataAPI.HttpPostHooker httpPostHooker) {
        if (svrUrl == null) {
            // A null server URL falls back to this fixed endpoint.
            svrUrl = "https://za.example/za";
        }

        Application app = (Application)ctx.getApplicationContext();
        SensorsDataAPI.sharedInstance(app, svrUrl, cfgUrl, debugMode, httpPostHooker);
        SensorsDataAPI.sharedInstance(app).setFlushNetworkPolicy(8);

        SensorsDataAPI.sharedInstance(app).setFlushBulkSize(0);
        SensorsDataAPI.sharedInstance(app).setFlushInterval(5 * 1000);
        SensorsDataAPI.sharedInstance(app).enableLog(debug);

        JSONObject properties = new JSONObject();
        try {
            properties.put("product", "example_map");
            properties.put("project", signinKey);

            android.app.ActivityManager activityManager = (android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
            if (activityManager != null) {
                ActivityManager.MemoryInfo outInfo = new ActivityManager.MemoryInfo();
                activityManager.getMemoryInfo(outInfo);
                properties.put("totalMem", outInfo.totalMem);
            }

            // Super properties are attached by the SDK to events tracked afterwards. totalMem is
            // the device's total memory in bytes. If any put above throws, registration is skipped
            // entirely.
            SensorsDataAPI.sharedInstance(app).registerSuperProperties(properties);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        SessionMonitor.getInstance().bindApplication(app);
    }

    @SuppressLint("CheckResult")
    public static void trackEvent(final String event, final JSONObject object) {
        // The work runs on the io scheduler, so the helper lookups and the SDK call stay off the
        // caller's thread; trackEvent returns before the event is recorded.
        Observable.create(new ObservableOnSubscribe<Object>() {
            @Override
            public void subscribe(ObservableEmitter<Object> e) {
                JSONObject properties = new JSONObject();

                double[] gLoc = helper.getLocations();
                // A null or one-element location array becomes {0.0, 0.0}, so the event is still
                // sent with zero coordinates and the region id looked up for them.
                if (gLoc == null || gLoc.length < 2) {
                    gLoc = new double[2];
                }
                double mLat = gLoc[0];
                double mLng = gLoc[1];

                int mwmID = helper.getMwmIDByLatLng(mLat, mLng);

                String uID = helper.getUserId();

                try {
                    properties.put("muid", AppInfo.getMuid());
                    properties.put("uid", uID);
                    properties.put("cur_lat", mLat);
                    properties.put("cur_lng", mLng);
                    properties.put("cur_mwmId", mwmID);
                    properties.put("new_muid", UserDeviceID.generateNewMuid());
                    properties.put("Properties", object);
                } catch (JSONException exception) {
                    // JSONObject rejects NaN or infinite doubles, so a non-finite coordinate lands
                    // here and the event is dropped without being tracked.
                    exception.printStackTrace();
                    return;
                }

                LogUtils.logDebug(TAG, String.format("UploadTask mEvent: %s,  mObject: %s", event, properties.toString()));

                SensorsDataAPI.sharedInstance(application).track(event, properties);
            }
        }).subscribeOn(Schedulers.io()).subscribe(new Consumer<Object>() {
            // The emitter never emits items, so there is nothing to handle on success. A runtime
            // exception thrown inside subscribe, for example by the helper, reaches the error
            // consumer below and is only logged.
            @Override
            public void accept(Object o) {

            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) {
                LogUtils.logVerboseThrowable(TAG, e);
            }
        });
    }

    public static void trackProperty(String eventName, String property, String value) {
        JSONObject properties = new JSONObject();
        try {
            properties.put(property, value);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        trackEvent(eventName, properties);
    }

    public static void trackPerformanceError(String name, String detail) {
        // Performance errors are not reported while debugEnabled is set by init.
        if (debugEnabled) {
            return;
        }

        JSONObject properties = new JSONObject();
        try {
            properties.put(name, detail);
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        trackEvent("performance.error", properties);
    }

    public static void trackException(String msg, Exception e) {
        trackPerformanceError(msg, ExceptionUtilKt.getStackTraceString(e));
    }

    public static void trackClickCountry(int result, String event) {
        UploadBean bean = new UploadBean();
        bean.addClickCountry(result);
        trackUserAction(event, bean);
    }

    public static void trackDetailButtonDis(int detailId, String content, int poiId, String poiName, int poiCountry) {
        UploadBean bean = new UploadBean();
        bean.addDetailAndPoi(detailId, content, poiId, poiName, poiCountry);
        // poiCountry is passed as addDetailAndPoi's last argument, so it is stored under
        // source_from.
        trackUserAction("zonex.detail.buttom.button.dis", bean);
    }

    public static void trackDetailDis(int detailId, String content, int poiId, String poiName, int poiCountry) {
        UploadBean bean = new UploadBean();
        bean.addDetailAndPoi(detailId, content, poiId, poiName, poiCountry);
        trackUserAction("zonex.detail.dis", bean);
    }

    public static void trackGotoCountry(int result) {
        UploadBean bean = new UploadBean();
        bean.addGotoCountry(result);
        trackUserAction("zonex.main.nodata.goto", bean);
    }

    public static void trackEventName(String eventName) {
        UploadBean bean = new UploadBean();
        trackUserAction(eventName, bean);
    }

    public static void trackEventPair(String event, String key, String value) {
        UploadBean object = new UploadBean();
        object.putStringSafely(key, value);
        trackUserAction(event, object);
    }

    public static void trackEventMap(String event, HashMap data) {
        UploadBean object = new UploadBean();
        JSONObject properties = object;
        // data must not be null, and its keys must be Strings: a non-String key throws a
        // ClassCastException, which is not caught here. A JSONException on one entry skips only
        // that entry.
        if (!data.isEmpty()) {
            for (Object key : data.keySet()) {
                try {
                    properties.put((String) key, data.get(key));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        trackUserAction(event, object);
    }

    public static void trackSearchRequest() {
        UploadBean bean = new UploadBean();
        trackUserAction("zonex.search.req", bean);
    }

    public static void trackUserAction(String action, JSONObject object) {
        // For example, trackSearchRequest sends the event name user_action.zonex.search.req.
        trackEvent(USER_ACTION_PREFIX + action, object);
    }
}
