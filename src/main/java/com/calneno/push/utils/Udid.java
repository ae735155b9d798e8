package com.calneno.push.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.Settings;

import java.math.BigInteger;
import java.security.SecureRandom;

/**
 * One shared instance. It keeps the context from the first getInstance call, and contexts passed
 * later are ignored.
 */
public class Udid {

    private Context context;
    private static String udid;
    private static Udid instance;

    private Udid(Context context) {
        this.context = context;
    }

    @SuppressLint("TrulyRandom")
    private void computeUdid() {
        udid = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Null, this fixed value, or fewer than 15 characters is replaced by a random 64-bit hex
        // string of at most 16 digits, with leading zeros dropped. It is computed on the first
        // getUdid call and the same value is returned by later calls.
        if (udid == null || udid.equals("9774d56d682e549c") || udid.length() < 15) {
            SecureRandom random = new SecureRandom();
            udid = new BigInteger(64, random).toString(16);
        }
    }

    public static Udid getInstance(Context context) {
        synchronized (Udid.class) {
            if (instance == null) {
                instance = new Udid(context);
            }
        }

        return instance;
    }

    public String getUdid() {
        synchronized (Udid.class) {
            if (udid == null) {
                computeUdid();
            }
        }
        return udid;
    }
}
