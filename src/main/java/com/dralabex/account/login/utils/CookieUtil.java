package com.dralabex.account.login.utils;

import android.content.Context;
import android.text.TextUtils;
import android.webkit.CookieManager;

import com.dralabex.account.login.AccountManageUtils;

/**
 * The login cookies sent with the module's requests.
 */
public class CookieUtil {

    /** The cookies the web views hold for the account host, "" when none. */
    public static String getCookie(Context context) {
        String cookie = CookieManager.getInstance().getCookie(AccountManageUtils.ACCOUNT_HOST);
        return TextUtils.isEmpty(cookie) ? "" : cookie;
    }
}
