// Stand-in for the XXPermissions library (not served): the permissions the app asks for, one
// factory each. Method names are the ones the app's callers use.
package com.hjq.permissions.permission;

import com.hjq.permissions.permission.base.IPermission;
import com.hjq.permissions.permission.dangerous.StandardDangerousPermission;

public final class PermissionLists {

    private PermissionLists() {
    }

    /** android.permission.ACCESS_BACKGROUND_LOCATION */
    public static IPermission b() {
        return new StandardDangerousPermission("android.permission.ACCESS_BACKGROUND_LOCATION", 29);
    }

    /** android.permission.ACCESS_COARSE_LOCATION */
    public static IPermission c() {
        return new StandardDangerousPermission("android.permission.ACCESS_COARSE_LOCATION", 23);
    }

    /** android.permission.ACCESS_FINE_LOCATION */
    public static IPermission d() {
        return new StandardDangerousPermission("android.permission.ACCESS_FINE_LOCATION", 23);
    }

    /** android.permission.ACCESS_MEDIA_LOCATION */
    public static IPermission e() {
        return new StandardDangerousPermission("android.permission.ACCESS_MEDIA_LOCATION", 29);
    }

    /** android.permission.ACCESS_NOTIFICATION_POLICY */
    public static IPermission f() {
        return new StandardDangerousPermission("android.permission.ACCESS_NOTIFICATION_POLICY", 23);
    }

    /** android.permission.ACTIVITY_RECOGNITION */
    public static IPermission g() {
        return new StandardDangerousPermission("android.permission.ACTIVITY_RECOGNITION", 29);
    }

    /** com.android.voicemail.permission.ADD_VOICEMAIL */
    public static IPermission h() {
        return new StandardDangerousPermission("com.android.voicemail.permission.ADD_VOICEMAIL", 23);
    }

    /** android.permission.ANSWER_PHONE_CALLS */
    public static IPermission i() {
        return new StandardDangerousPermission("android.permission.ANSWER_PHONE_CALLS", 26);
    }

    /** android.permission.BIND_VPN_SERVICE */
    public static IPermission n() {
        return new StandardDangerousPermission("android.permission.BIND_VPN_SERVICE", 23);
    }

    /** android.permission.BLUETOOTH_ADVERTISE */
    public static IPermission o() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_ADVERTISE", 31);
    }

    /** android.permission.BLUETOOTH_CONNECT */
    public static IPermission p() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_CONNECT", 31);
    }

    /** android.permission.BLUETOOTH_SCAN */
    public static IPermission q() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_SCAN", 31);
    }

    /** android.permission.BODY_SENSORS */
    public static IPermission s() {
        return new StandardDangerousPermission("android.permission.BODY_SENSORS", 23);
    }

    /** android.permission.BODY_SENSORS_BACKGROUND */
    public static IPermission r() {
        return new StandardDangerousPermission("android.permission.BODY_SENSORS_BACKGROUND", 33);
    }

    /** android.permission.CALL_PHONE */
    public static IPermission u() {
        return new StandardDangerousPermission("android.permission.CALL_PHONE", 23);
    }

    /** android.permission.CAMERA */
    public static IPermission v() {
        return new StandardDangerousPermission("android.permission.CAMERA", 23);
    }

    /** android.permission.GET_ACCOUNTS */
    public static IPermission w() {
        return new StandardDangerousPermission("android.permission.GET_ACCOUNTS", 23);
    }

    /** com.android.permission.GET_INSTALLED_APPS */
    public static IPermission x() {
        return new StandardDangerousPermission("com.android.permission.GET_INSTALLED_APPS", 23);
    }

    /** android.permission.MANAGE_EXTERNAL_STORAGE */
    public static IPermission y() {
        return new StandardDangerousPermission("android.permission.MANAGE_EXTERNAL_STORAGE", 30);
    }

    /** android.permission.MANAGE_MEDIA */
    public static IPermission z() {
        return new StandardDangerousPermission("android.permission.MANAGE_MEDIA", 31);
    }

    /** android.permission.NEARBY_WIFI_DEVICES */
    public static IPermission A() {
        return new StandardDangerousPermission("android.permission.NEARBY_WIFI_DEVICES", 33);
    }

    /** android.permission.NOTIFICATION_SERVICE */
    public static IPermission B() {
        return new StandardDangerousPermission("android.permission.NOTIFICATION_SERVICE", 23);
    }

    /** android.permission.PACKAGE_USAGE_STATS */
    public static IPermission D() {
        return new StandardDangerousPermission("android.permission.PACKAGE_USAGE_STATS", 23);
    }

    /** android.permission.PICTURE_IN_PICTURE */
    public static IPermission E() {
        return new StandardDangerousPermission("android.permission.PICTURE_IN_PICTURE", 26);
    }

    /** android.permission.POST_NOTIFICATIONS */
    public static IPermission F() {
        return new StandardDangerousPermission("android.permission.POST_NOTIFICATIONS", 33);
    }

    /** android.permission.PROCESS_OUTGOING_CALLS */
    public static IPermission G() {
        return new StandardDangerousPermission("android.permission.PROCESS_OUTGOING_CALLS", 23);
    }

    /** android.permission.READ_CALENDAR */
    public static IPermission R() {
        return new StandardDangerousPermission("android.permission.READ_CALENDAR", 23);
    }

    /** android.permission.READ_CALL_LOG */
    public static IPermission S() {
        return new StandardDangerousPermission("android.permission.READ_CALL_LOG", 23);
    }

    /** android.permission.READ_CONTACTS */
    public static IPermission U() {
        return new StandardDangerousPermission("android.permission.READ_CONTACTS", 23);
    }

    /** android.permission.READ_EXTERNAL_STORAGE */
    public static IPermission Z() {
        return new StandardDangerousPermission("android.permission.READ_EXTERNAL_STORAGE", 23);
    }

    /** android.permission.READ_MEDIA_AUDIO */
    public static IPermission j0() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_AUDIO", 33);
    }

    /** android.permission.READ_MEDIA_IMAGES */
    public static IPermission k0() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_IMAGES", 33);
    }

    /** android.permission.READ_MEDIA_VISUAL_USER_SELECTED */
    public static IPermission m0() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", 34);
    }

    /** android.permission.READ_MEDIA_VIDEO */
    public static IPermission l0() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_VIDEO", 33);
    }

    /** android.permission.READ_PHONE_NUMBERS */
    public static IPermission E0() {
        return new StandardDangerousPermission("android.permission.READ_PHONE_NUMBERS", 26);
    }

    /** android.permission.READ_PHONE_STATE */
    public static IPermission F0() {
        return new StandardDangerousPermission("android.permission.READ_PHONE_STATE", 23);
    }

    /** android.permission.READ_SMS */
    public static IPermission N0() {
        return new StandardDangerousPermission("android.permission.READ_SMS", 23);
    }

    /** android.permission.RECEIVE_MMS */
    public static IPermission U0() {
        return new StandardDangerousPermission("android.permission.RECEIVE_MMS", 23);
    }

    /** android.permission.RECEIVE_SMS */
    public static IPermission V0() {
        return new StandardDangerousPermission("android.permission.RECEIVE_SMS", 23);
    }

    /** android.permission.RECEIVE_WAP_PUSH */
    public static IPermission W0() {
        return new StandardDangerousPermission("android.permission.RECEIVE_WAP_PUSH", 23);
    }

    /** android.permission.RECORD_AUDIO */
    public static IPermission X0() {
        return new StandardDangerousPermission("android.permission.RECORD_AUDIO", 23);
    }

    /** android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS */
    public static IPermission Y0() {
        return new StandardDangerousPermission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", 23);
    }

    /** android.permission.REQUEST_INSTALL_PACKAGES */
    public static IPermission Z0() {
        return new StandardDangerousPermission("android.permission.REQUEST_INSTALL_PACKAGES", 26);
    }

    /** android.permission.SCHEDULE_EXACT_ALARM */
    public static IPermission a1() {
        return new StandardDangerousPermission("android.permission.SCHEDULE_EXACT_ALARM", 31);
    }

    /** android.permission.SEND_SMS */
    public static IPermission b1() {
        return new StandardDangerousPermission("android.permission.SEND_SMS", 23);
    }

    /** android.permission.SYSTEM_ALERT_WINDOW */
    public static IPermission c1() {
        return new StandardDangerousPermission("android.permission.SYSTEM_ALERT_WINDOW", 23);
    }

    /** android.permission.USE_FULL_SCREEN_INTENT */
    public static IPermission d1() {
        return new StandardDangerousPermission("android.permission.USE_FULL_SCREEN_INTENT", 34);
    }

    /** android.permission.USE_SIP */
    public static IPermission e1() {
        return new StandardDangerousPermission("android.permission.USE_SIP", 23);
    }

    /** android.permission.WRITE_CALENDAR */
    public static IPermission p1() {
        return new StandardDangerousPermission("android.permission.WRITE_CALENDAR", 23);
    }

    /** android.permission.WRITE_CALL_LOG */
    public static IPermission q1() {
        return new StandardDangerousPermission("android.permission.WRITE_CALL_LOG", 23);
    }

    /** android.permission.WRITE_CONTACTS */
    public static IPermission s1() {
        return new StandardDangerousPermission("android.permission.WRITE_CONTACTS", 23);
    }

    /** android.permission.WRITE_EXTERNAL_STORAGE */
    public static IPermission x1() {
        return new StandardDangerousPermission("android.permission.WRITE_EXTERNAL_STORAGE", 23);
    }

    /** android.permission.WRITE_SETTINGS */
    public static IPermission P1() {
        return new StandardDangerousPermission("android.permission.WRITE_SETTINGS", 23);
    }

    /** android.permission.ACCEPT_HANDOVER */
    public static IPermission a() {
        return new StandardDangerousPermission("android.permission.ACCEPT_HANDOVER", 28);
    }
}
