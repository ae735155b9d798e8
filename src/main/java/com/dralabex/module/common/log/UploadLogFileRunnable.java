/*
 * Uploads one stored log archive to the feedback URL as a multipart form holding the log ID and
 * the zip file. It then settles the pending mark that postLogFile wrote to shared preferences. The
 * call is synchronous, so run() blocks its thread until the server answers.
 */
package com.dralabex.module.common.log;

import android.content.SharedPreferences;

import com.dralabex.module.common.network.UrlConstants;
import com.dralabex.module.common.network.okhttp.OkHttp3Utils;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadLogFileRunnable implements Runnable {

    public static final MediaType zipMediaType = MediaType.parse("application/zip");
    public String logId;
    public String fileName;
    public SharedPreferences sharedPreferences;

    public UploadLogFileRunnable(String logId, String fileName, SharedPreferences sharedPreferences) {
        this.logId = logId;
        this.fileName = fileName;
        this.sharedPreferences = sharedPreferences;
    }

    @Override
    public void run() {
        File logZipFile = new File(FileLogTree.getZipLogPath(fileName));
        // A missing archive ends the run and leaves the mark untouched.
        if (logZipFile.exists()) {
            RequestBody requestBody = new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("id", logId)
                    .addFormDataPart("file", fileName,
                            RequestBody.create(zipMediaType, logZipFile))
                    .build();
            Request request = new Request.Builder()
                    .url(UrlConstants.feedbackUploadUrl)
                    .post(requestBody)
                    .build();
            try {
                // An I/O failure here only prints the trace and keeps the mark.
                Response response = OkHttp3Utils.getClient().newCall(request).execute();
                if (response.isSuccessful()) {
                    String logIdRes = response.body().string();
                    try {
                        JSONObject resJson = new JSONObject(logIdRes);
                        // Only a JSON body whose status is 200 deletes the archive; any other
                        // status keeps both the file and the mark.
                        if (200 == resJson.getInt("status")) {
                            if (logZipFile.exists()) {
                                logZipFile.delete();
                            }
                        }
                    } catch (JSONException e) {
                        // An unparsable body, like a non-2xx response below, removes the mark so
                        // the next postLogFile queues this ID again.
                        if (sharedPreferences != null) {
                            sharedPreferences.edit().remove(logId).apply();
                        }
                        e.printStackTrace();
                    }
                } else {
                    if (sharedPreferences != null) {
                        sharedPreferences.edit().remove(logId).apply();
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
}
