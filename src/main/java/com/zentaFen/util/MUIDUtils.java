/*
 * Gives out device identifiers (device info, MUID and OAID) only after the user agreement is
 * accepted, and returns fallbacks before that. The OAID is cached in the static field oaid and in
 * SPUtils under "ZZC_OAID". loadOaid reads the stored value synchronously. fetchOaid checks
 * memory, then storage, and finally downloads a certificate and asks OAIDHelper for a new value.
 * It reports the result through the listener with a status code.
 */
package com.zentaFen.util;

import android.content.Context;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;
import com.zentaFen.common.ZZCInitializer;
import com.zentaFen.network.NetConfig;
import com.calneno.common.util.SPUtils;
import com.calneno.oaid.OAIDConfig;
import com.calneno.oaid.OAIDHelper;
import com.calneno.oaid.OAIDListener;

import okhttp3.Call;

import org.json.JSONObject;

public class MUIDUtils extends com.calneno.common.util.MUIDUtils {

    /**
     * Empty means nothing has been loaded yet. "__OAID__" is the fallback used when no real value
     * was obtained.
     */
    public static String oaid = "";

    /**
     * Returns null before the agreement is accepted.
     */
    public static DeviceInfo getDeviceInfo() {
        if (!isInitialized()) {
            return null;
        }
        return com.calneno.common.util.MUIDUtils.getDeviceInfo();
    }

    /**
     * Returns "unknown" before the agreement is accepted.
     */
    public static String getMuid() {
        if (!isInitialized()) {
            return "unknown";
        }
        return com.calneno.common.util.MUIDUtils.getMuid();
    }

    /**
     * Returns the cached value without loading, so it is "" until loadOaid or fetchOaid has filled
     * it.
     */
    public static String getOaid() {
        return oaid;
    }

    /**
     * When storage is empty, the fallback is put in memory but not written back to storage.
     */
    public static String loadOaid() {
        if (!isInitialized()) {
            return "__OAID__";
        }
        oaid = SPUtils.getString("ZZC_OAID", "");
        if (TextUtils.isEmpty(oaid)) {
            oaid = "__OAID__";
        }
        return oaid;
    }

    /**
     * Status codes sent to the listener: -2 not initialized, 2 memory hit, 1 stored hit, 0 result
     * from the provider callback, -1 if requestOaid threw. The provider path stores the fallback
     * too, so later calls return it with code 1 or 2 instead of asking again.
     */
    public static void fetchOaid(Context context, @NonNull OAIDListener listener) {
        if (!isInitialized()) {
            listener.onResult("__OAID__", -2);
            return;
        }
        if (TextUtils.isEmpty(oaid)) {
            oaid = SPUtils.getString("ZZC_OAID", "");
            if (TextUtils.isEmpty(oaid)) {
                // The provider callback turns a null supplier or an empty OAID into the fallback,
                // then stores the value and reports it with code 0. The certificate request below
                // runs before the OAID request starts.
                final OAIDConfig config = new OAIDConfig(supplier -> {
                    String newOaid = supplier == null ? "" : supplier.getOAID();
                    if (!TextUtils.isEmpty(newOaid)) {
                        oaid = newOaid;
                    } else {
                        oaid = "__OAID__";
                    }
                    SPUtils.putString("ZZC_OAID", oaid);
                    listener.onResult(oaid, 0);
                }).setDebug(LogUtils.isDebugEnabled());
                // Fetch the OAID certificate, then start the OAID request
                IOkHttpUtils.get()
                        .url(NetConfig.getXiheUrl())
                        .addParams("key", "app,app.android.zzc.oaid")
                        .addParams("token", "YOUR_TOKEN")
                        .build()
                        .execute(new StringCallback() {
                            @Override
                            public void onResponse(String response, int id) {
                                // The certificate is read from data, then the app's package name,
                                // then cert. Any parse failure is routed to onError.
                                try {
                                    JSONObject resp = new JSONObject(response);
                                    String oaidCert = resp.getJSONObject("data")
                                            .getJSONObject(context.getPackageName())
                                            .getString("cert");
                                    config.setCert(oaidCert);
                                } catch (Exception e) {
                                    onError(null, e, id);
                                }
                            }

                            // Left empty: on failure the OAID request simply runs without a
                            // certificate.
                            @Override
                            public void onError(Call call, Exception e, int id) {
                                // The OAID request still runs in onAfter.
                            }

                            // onAfter runs after both success and error, so the OAID request
                            // happens either way. If requestOaid throws, the listener gets the
                            // current cache, possibly "", with code -1.
                            @Override
                            public void onAfter(int id) {
                                try {
                                    new OAIDHelper().requestOaid(context, config);
                                } catch (Exception e) {
                                    listener.onResult(getOaid(), -1);
                                }
                            }
                        });

            } else {
                listener.onResult(oaid, 1);
            }
        } else {
            listener.onResult(oaid, 2);
        }
    }

    /**
     * Any Throwable from the agreement check is treated as not accepted.
     */
    public static boolean isInitialized() {
        boolean initialized = false;
        try {
            initialized = ZZCInitializer.isAgreementAccepted();
        } catch (Throwable ignored) {
        }
        return initialized;
    }

}
