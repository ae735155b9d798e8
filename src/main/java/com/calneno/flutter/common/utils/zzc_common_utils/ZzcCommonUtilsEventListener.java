package com.calneno.flutter.common.utils.zzc_common_utils;

/**
 * What the host app answers to the Flutter side's "zzc_common_utils" calls: device id, login
 * state and actions, user agent and opening a link.
 */
public interface ZzcCommonUtilsEventListener {

    String getMUID();

    /** Starts the login flow. */
    void login();

    boolean isLogin();

    String queryLoginUserId();

    String queryLoginCookies();

    String getUserAgent();

    void openUrl(String url);
}
