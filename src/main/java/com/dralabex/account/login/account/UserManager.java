package com.dralabex.account.login.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dralabex.module.common.LibCommonCtx;

/**
 * The logged-in user of the map module: id and profile (JSON), kept in preferences.
 */
public class UserManager {
    private static final String PREFERENCES = "dralabex_account";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_USER_INFO = "user_info";

    private static SharedPreferences preferences() {
        return LibCommonCtx.getApplication().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static boolean isLoginZentafen() {
        return !TextUtils.isEmpty(getUserID());
    }

    /** The user's id, "" when logged out. */
    public static String getUserID() {
        return preferences().getString(KEY_USER_ID, "");
    }

    /** The user's profile as JSON, "" when logged out. */
    public static String getUserInfo() {
        return preferences().getString(KEY_USER_INFO, "");
    }
}
