package com.dralabex.account.login;

import android.app.Activity;
import android.app.Application;

/**
 * Entry to the account pages of the map module. Login happens on the account web page, which
 * is opened through the host's Callback.
 */
public class AccountManageUtils {
    public static final String ACCOUNT_HOST = "https://account.travelmap.example";
    static final String LOGIN_URL = ACCOUNT_HOST + "/login";

    private static Callback callback;

    public interface Callback {
        void openUrl(Activity context, String url, String title);
    }

    public static void init(Application application, boolean isDebug, String userAgent, int appType, String deviceId, Callback callback) {
        AccountManageUtils.callback = callback;
    }

    public static void login(Activity activity, String from) {
        login(activity, true, from);
    }

    /** Opens the login page; nothing happens before init has given a Callback. */
    public static void login(Activity activity, boolean isOpenedByUser, String from) {
        if (callback == null || activity == null) {
            return;
        }
        String url = from == null ? LOGIN_URL : LOGIN_URL + "?from=" + android.net.Uri.encode(from);
        callback.openUrl(activity, url, null);
    }
}
