/* Stand-in for the Sensors Analytics SDK (com.sensorsdata.analytics.android, a customised build that is not served): written from the app's callers. Events are built and queued here and posted as a batch through the configured HttpPostHooker. */
package com.sensorsdata.analytics.android.sdk;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Posts a batch (form field data_list) through the app's OkHttp client. */
public class HttpPostHooker implements SensorsDataAPI.HttpPostHooker {
    public final OkHttpClient client;

    public HttpPostHooker(OkHttpClient client) {
        this.client = client == null ? new OkHttpClient() : client;
    }

    @Override
    public String getUserAgent() {
        return System.getProperty("http.agent", "");
    }

    @Override
    public void post(String serverUrl, String data) throws Exception {
        Request request = new Request.Builder().url(serverUrl)
                .post(new FormBody.Builder().add("data_list", data).build())
                .build();
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) {
                throw new Exception("response error " + response.code());
            }
        }
    }
}
