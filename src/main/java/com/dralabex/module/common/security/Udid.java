/*
 * Keeps one device id in AppSp under key_sp_udid: getCachedUdid reads it, and saveUdidIfAbsent
 * fills it once from generateDeviceId. The static methods reach the system through LibCommonCtx
 * and never use the Context held by the singleton.
 */
package com.dralabex.module.common.security;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonCtx;
import com.dralabex.module.common.sharepreference.AppSp;

import java.math.BigInteger;
import java.security.SecureRandom;

public class Udid {

    /**
     * UserDeviceID privately uses the same key string, so both classes share one stored value.
     */
    public static final String KEY_SP_UDID = "key_sp_udid";

    /**
     * singleton instance
     *
     */
    public static Udid instance;

    public Context context;

    public Udid(Context context) {
        this.context = context;
    }

    public static String getCachedUdid() {
        String udid = AppSp.getString(KEY_SP_UDID, "");
        return udid;
    }

    /**
     * Returns the device's ANDROID_ID, or a random 64-bit hex string when
     * ANDROID_ID is missing, the known invalid value, or shorter than 15 chars.
     *
     * @return String udid.
     */
    @SuppressLint("TrulyRandom")
    public static String generateDeviceId() {

        String openUdid = "";
        // use generated openUdid when android.provider.Settings.Secure return
        // invalid value
        final String invalidValue = "9774d56d682e549c";

        // ANDROID_ID is rejected when null, equal to invalidValue or under 15 characters; the
        // random fallback has up to 16 hex digits, fewer when leading bits are zero, and a new one
        // is drawn on each call.
        openUdid = Settings.Secure.getString(LibCommonCtx.getApplication()
                .getContentResolver(), Settings.Secure.ANDROID_ID);
        if (openUdid == null || openUdid.equals(invalidValue)
                || openUdid.length() < 15) {
            SecureRandom sr = new SecureRandom();
            openUdid = (new BigInteger(64, sr)).toString(16);
        }
        return openUdid;
    }

    public static void saveUdidIfAbsent() {
        String udid = getCachedUdid();
        if (TextUtils.isEmpty(udid)) {
            AppSp.putStringWithCommit(KEY_SP_UDID, generateDeviceId(), true);
        }
    }

    /**
     * Only the first call's context is stored; later calls ignore their argument.
     */
    public static Udid getInstance(Context context) {
        synchronized (Udid.class) {
            if (instance == null) {
                instance = new Udid(context);
            }
        }
        return instance;
    }
}
