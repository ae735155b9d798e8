package com.dralabex.map.location.service.report;

import android.content.Context;
import android.text.TextUtils;

import com.dralabex.account.login.account.UserManager;
import com.dralabex.map.location.service.ConfigUtil;
import com.dralabex.map.location.service.LocationServiceConfig;
import com.dralabex.map.location.service.db.LocationDB;
import com.dralabex.map.location.service.db.LocationDBEntity;
import com.dralabex.map.log.LogUtil;
import com.dralabex.module.common.network.UrlConstants;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads the fixes recorded since the last report to the map server's upload_points endpoint
 * (a multipart form with muid, appType, userId and the points as a JSON file), then moves the
 * report date on, and deletes the uploaded fixes when the config asks so.
 */
public final class LocationReporter {
    static final String UPLOAD_PATH = "upload_points";
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private LocationReporter() {
    }

    public static void reportLocations(Context context, LocationDB db) {
        Context app = context.getApplicationContext();
        new Thread(() -> report(app, db), "location-report").start();
    }

    static boolean report(Context context, LocationDB db) {
        LocationServiceConfig config = ConfigUtil.INSTANCE.loadConfig(context);
        List<LocationDBEntity> points = db.getLocationDao().getLocationsAfter(config.getLastReportDate());
        if (points.isEmpty()) {
            return true;
        }
        long lastTimestamp = points.get(points.size() - 1).getTimestamp();
        String userId = !TextUtils.isEmpty(config.getTestUserId()) ? config.getTestUserId() : UserManager.getUserID();
        RequestBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("muid", config.getMuid())
                .addFormDataPart("appType", config.getAppType())
                .addFormDataPart("userId", userId)
                .addFormDataPart("file", "points.json",
                        RequestBody.create(new Gson().toJson(points), MediaType.get("application/json")))
                .build();
        String baseUrl = config.isDev() ? UrlConstants.mapDebugUrl : UrlConstants.mapReleaseUrl;
        Request.Builder request = new Request.Builder().url(baseUrl + UPLOAD_PATH).post(body);
        if (config.getUserAgent() != null) {
            request.header("User-Agent", config.getUserAgent());
        }
        try (Response response = CLIENT.newCall(request.build()).execute()) {
            if (!response.isSuccessful()) {
                LogUtil.INSTANCE.logError("report locations failed: " + response.code());
                return false;
            }
        } catch (Exception e) {
            LogUtil.INSTANCE.logError("report locations failed: " + e);
            return false;
        }
        config.setLastReportDate(lastTimestamp);
        ConfigUtil.INSTANCE.saveConfig(context, config);
        if (config.getDelUploadedLocations()) {
            db.getLocationDao().deleteLocationsUpTo(lastTimestamp);
        }
        return true;
    }
}
