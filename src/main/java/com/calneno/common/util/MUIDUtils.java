package com.calneno.common.util;

import android.annotation.SuppressLint;
import android.provider.Settings;
import android.text.TextUtils;

import java.util.UUID;

/**
 * The app's device id (MUID): the MD5 of the Android id, or of a random id kept in the app's
 * storage when the Android id cannot be read.
 */
public class MUIDUtils {

    public static final String KEY_RANDOM_ID = "muid_random_id";

    /** The device ids the MUID derives from. The IMEI is not readable by the app: it is null. */
    public static class DeviceInfo {
        public final String imei;
        public final String androidId;

        public DeviceInfo(String imei, String androidId) {
            this.imei = imei;
            this.androidId = androidId;
        }

        public String getImei() {
            return imei;
        }

        public String getAndroidId() {
            return androidId;
        }
    }

    public static volatile String muid;

    public MUIDUtils() {
    }

    @SuppressLint("HardwareIds")
    public static DeviceInfo getDeviceInfo() {
        String androidId = Settings.Secure.getString(Utils.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
        return new DeviceInfo(null, androidId);
    }

    public static String getMuid() {
        if (muid == null) {
            String seed = getDeviceInfo().getAndroidId();
            if (TextUtils.isEmpty(seed)) {
                seed = SPUtils.getString(KEY_RANDOM_ID, null);
                if (TextUtils.isEmpty(seed)) {
                    seed = UUID.randomUUID().toString();
                    SPUtils.putString(KEY_RANDOM_ID, seed);
                }
            }
            muid = EncryptUtils.md5Hex(seed).toLowerCase();
        }
        return muid;
    }
}
