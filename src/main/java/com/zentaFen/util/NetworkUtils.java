/*
 * Network helpers built on the common NetworkUtils. They cover a public IP lookup with up to three
 * attempts, the network name, the SIM operator, the first non-loopback IPv4 address and an
 * availability check. fetchIp starts the lookup at attempt 0. Errors and unparseable responses
 * come back to fetchIpWithRetry through retryFetchIp with the count raised by one.
 */
package com.zentaFen.util;

import android.content.Context;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zhy.http.okhttp.IOkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;
import com.zhy.http.okhttp.request.RequestCall;
import com.zentaFen.network.xapi.XOkHttpUtils;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

import okhttp3.Call;
import okhttp3.Response;

import org.json.JSONObject;

/**
 * <p>Title: NetworkUtils</p>
 * <p>Description: 网络信息类</p>
 */
public final class NetworkUtils extends com.calneno.common.util.NetworkUtils {
    /**
     * Throws, so the class is used only through its static methods.
     */
    public NetworkUtils() {
        throw new UnsupportedOperationException("u can't instantiate me...");
    }

    public static final String WIFI_TYPE = "wifi";
    public static final String CMWAP_TYPE = "cmwap";
    public static final String CMNET_TYPE = "cmnet";
    public static final String UNINET_TYPE = "uninet";
    public static final String UNIWAP_TYPE = "uniwap";
    public static final String CTNET_TYPE = "ctnet";
    public static final String CTWAP_TYPE = "ctwap";

    /**
     * Lookup endpoint whose JSON body is read for its "ip" and "address" fields.
     */
    public static final String ipLookupUrl = "http://ip.chinaz.com/getip.aspx";

    /**
     * optString passes "" for any field missing from the response.
     */
    public interface IPCallback {
        void onIpResult(String ip, String addr);
    }

    public static void fetchIp(IPCallback callback) {
        fetchIpWithRetry(callback, 0);
    }

    /**
     * Attempts 0, 1 and 2 send a request. At 3 the method returns silently, so the callback never
     * hears of a final failure.
     */
    public static void fetchIpWithRetry(IPCallback callback, int times) {
        if (times > 2) return;
        RequestCall request = IOkHttpUtils.get().url(ipLookupUrl).build();
        // Main-thread delivery is switched off for this request.
        XOkHttpUtils.getInstance().execute(request.setCallbackInMainThread(false), new Callback<JSONObject>() {

            @Override
            public void onResponse(JSONObject response, int id) {
                // A null response means parseNetworkResponse failed, so it is routed to onError
                // for another attempt.
                if (response == null) {
                    onError(null, null, id);
                } else {
                    if (callback != null) {
                        String ip = response.optString("ip");
                        String address = response.optString("address");
                        callback.onIpResult(ip, address);
                    }
                }
            }

            @Override
            public JSONObject parseNetworkResponse(Response response, int id) {
                try {
                    String string = response.body().string();
                    return new JSONObject(string);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            public void onError(Call call, Exception e, int id) {
                // Retries with the attempt count raised by one; the limit is checked at the top of
                // fetchIpWithRetry.
                retryFetchIp(callback, times + 1);
            }
        });
    }

    /**
     * For a "mobile" network this returns the extra info; otherwise it returns the type name. It
     * returns null when there is no active network.
     */
    public static String getNetworkName() {
        NetworkInfo networkInfo = com.calneno.common.util.NetworkUtils.getActiveNetworkInfo();
        String networkName = null;
        if (networkInfo != null) {
            String type = networkInfo.getTypeName();
            networkName = type.equalsIgnoreCase("mobile") ? networkInfo
                    .getExtraInfo() : type;
        }
        return networkName;
    }

    /**
     * Returns "" for a null context or when the SIM is not in the ready state.
     */
    public static String getSimOperatorName(Context context) {
        if (context == null) return "";
        TelephonyManager telephonyManager = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String operator = "";
        if (telephonyManager.getSimState() == TelephonyManager.SIM_STATE_READY)
            operator = telephonyManager.getSimOperatorName();
        return operator;
    }

    /**
     * Returns the first non-loopback IPv4 address in interface enumeration order, or "" when there
     * is none or an exception occurs.
     */
    public static String getLocalIpAddress() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface
                    .getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf
                        .getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

    /**
     * Result comes only from the common isAvailable check.
     */
    public static boolean isNetworkReady(Context context) {
        return com.calneno.common.util.NetworkUtils.isAvailable();
    }

    /**
     * Passes the count through unchanged; the caller has already raised it.
     */
    public static void retryFetchIp(IPCallback callback, int times) {
        fetchIpWithRetry(callback, times);
    }
}
