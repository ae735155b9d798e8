/*
 * Stores the login token and unique id in private SharedPreferences named "account" and exposes
 * one shared instance through a lazy holder class. saveEncryptedData writes an RSA-encrypted JSON
 * copy of both values to the file at AppDirUtils.getLoginTokenPath(). clearAccount deletes that
 * file and every preference.
 */
package com.zentaFen.feature.account;

import android.content.Context;
import android.content.SharedPreferences;

import com.zentaFen.analytics.UTMEvent;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.util.AppDirUtils;
import com.calneno.common.util.RSAUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.PublicKey;

import org.apache.cordova.LOG;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManager {
    public static final String PREFS_NAME = "account";
    public static final String KEY_TOKEN = "token";
    public static final String KEY_UNIQUE_ID = "unique_id";

    public static final String TAG = "AccountManager";

    /**
     * Base64 public key text with embedded line breaks, parsed by RSAUtils.loadPublicKeyFromBase64
     * in saveEncryptedData.
     */
    public static final String PUBLIC_KEY = "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDsGl86OVsb6K7h6rQqPb3FN/O5\n" +
            "jIKDqTB9wgT1oXS0eMtr1VTSA1EJWPmsHjZMkXK73gYc+AAHGqtGN2gOZwZAAccS\n" +
            "TBpMpDCJl7A0pQFOQESym049Yhs46l2OHjGEkmUxk1V4VkpYsUoXG84IbOrcUjZA\n" +
            "0G6m/y85kVsLfxNXTwIDAQAB";

    public final SharedPreferences prefs;

    public AccountManager() {
        // Requires ZZCApplication.getInstance() to be available, so the first getInstance call
        // must happen after the application object exists.
        prefs = ZZCApplication.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The instance is built when InstanceHolder is first touched; JVM class initialization makes
     * that creation happen once across threads.
     */
    public static class InstanceHolder {
        public static final AccountManager instance = new AccountManager();

        public static AccountManager getInstance() {
            return instance;
        }
    }

    public static AccountManager getInstance() {
        return InstanceHolder.getInstance();
    }

    public String getToken() {
        // Empty string when no token is stored.
        return prefs.getString(KEY_TOKEN, "");
    }

    public String getUniqueId() {
        return prefs.getString(KEY_UNIQUE_ID, "");
    }

    /**
     * commit writes synchronously and returns whether the write succeeded.
     */
    public boolean setToken(String token) {
        return prefs.edit()
                .putString(KEY_TOKEN, token)
                .commit();
    }

    public boolean setUniqueId(String uniqueId) {
        return prefs.edit()
                .putString(KEY_UNIQUE_ID, uniqueId)
                .commit();
    }

    public UTMEvent utmEvent;
    public LoginInterceptor loginInterceptor = new LoginInterceptor();

    /**
     * The return value reflects only the preference clear, not the file deletion.
     */
    public boolean clearAccount() {
        // 清除网络接口登录token
        File loginToken = new File(AppDirUtils.getLoginTokenPath());
        if (loginToken.exists()) {
            loginToken.delete();
        }
        // clear removes every key in this preferences file, not just the token and id.
        return prefs.edit().clear().commit();
    }

    public void saveEncryptedData(String token, String unique_id) {
        byte[] encryptData;
        PublicKey publicKey;
        try {
            // If the key cannot be loaded, nothing is written and the caller isn't told.
            publicKey = RSAUtils.loadPublicKeyFromBase64(PUBLIC_KEY);
        } catch (Exception e) {
            LOG.e(TAG, "Exception : ", e);
            return;
        }

        JSONObject json = new JSONObject();
        try {
            json.put(KEY_TOKEN, token);
            json.put(KEY_UNIQUE_ID, unique_id);
        } catch (JSONException e) {
            LOG.e(TAG, "JSONException : ", e);
            return;
        }

        LOG.d(TAG, "to encry data");
        // 得到加密后的内容
        encryptData = RSAUtils.encryptByPublicKeyWithTransform(json.toString().getBytes(), publicKey, "RSA");
        // Null means encryption failed; any existing token file is left as it was.
        if (encryptData == null) {
            LOG.d(TAG, "encryptData null");
            return;
        }
        // 写入到文件
        File fileDir = new File(AppDirUtils.getLoginTokenPath());
        FileOutputStream outStream = null;
        try {
            // Replaces the file's previous contents.
            outStream = new FileOutputStream(fileDir);
            outStream.write(encryptData);
        } catch (Exception e) {
            // Write errors are only printed; the method still returns normally.
            e.printStackTrace();
        } finally {
            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                    LOG.e(TAG, "IOException : ", e);
                }
            }
        }
    }
}
