// Stand-in for the XXPermissions library (not served): the permissions the app asks for, one
// factory each. Method names are the library's own.
package com.hjq.permissions.permission;

import android.os.Build;

import com.hjq.permissions.permission.base.IPermission;
import com.hjq.permissions.permission.dangerous.StandardDangerousPermission;

public final class PermissionLists {

    private PermissionLists() {
    }

    /** android.permission.ACCESS_BACKGROUND_LOCATION */
    public static IPermission getAccessBackgroundLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_BACKGROUND_LOCATION", Build.VERSION_CODES.Q);
    }

    /** android.permission.ACCESS_COARSE_LOCATION */
    public static IPermission getAccessCoarseLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_COARSE_LOCATION", Build.VERSION_CODES.M);
    }

    /** android.permission.ACCESS_FINE_LOCATION */
    public static IPermission getAccessFineLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_FINE_LOCATION", Build.VERSION_CODES.M);
    }

    /** android.permission.ACCESS_MEDIA_LOCATION */
    public static IPermission getAccessMediaLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_MEDIA_LOCATION", Build.VERSION_CODES.Q);
    }

    /** android.permission.ACCESS_NOTIFICATION_POLICY */
    public static IPermission getAccessNotificationPolicyPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_NOTIFICATION_POLICY", Build.VERSION_CODES.M);
    }

    /** android.permission.ACTIVITY_RECOGNITION */
    public static IPermission getActivityRecognitionPermission() {
        return new StandardDangerousPermission("android.permission.ACTIVITY_RECOGNITION", Build.VERSION_CODES.Q);
    }

    /** com.android.voicemail.permission.ADD_VOICEMAIL */
    public static IPermission getAddVoicemailPermission() {
        return new StandardDangerousPermission("com.android.voicemail.permission.ADD_VOICEMAIL", Build.VERSION_CODES.M);
    }

    /** android.permission.ANSWER_PHONE_CALLS */
    public static IPermission getAnswerPhoneCallsPermission() {
        return new StandardDangerousPermission("android.permission.ANSWER_PHONE_CALLS", Build.VERSION_CODES.O);
    }

    /** android.permission.BIND_VPN_SERVICE */
    public static IPermission getBindVpnServicePermission() {
        return new StandardDangerousPermission("android.permission.BIND_VPN_SERVICE", Build.VERSION_CODES.M);
    }

    /** android.permission.BLUETOOTH_ADVERTISE */
    public static IPermission getBluetoothAdvertisePermission() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_ADVERTISE", Build.VERSION_CODES.S);
    }

    /** android.permission.BLUETOOTH_CONNECT */
    public static IPermission getBluetoothConnectPermission() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_CONNECT", Build.VERSION_CODES.S);
    }

    /** android.permission.BLUETOOTH_SCAN */
    public static IPermission getBluetoothScanPermission() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_SCAN", Build.VERSION_CODES.S);
    }

    /** android.permission.BODY_SENSORS */
    public static IPermission getBodySensorsPermission() {
        return new StandardDangerousPermission("android.permission.BODY_SENSORS", Build.VERSION_CODES.M);
    }

    /** android.permission.BODY_SENSORS_BACKGROUND */
    public static IPermission getBodySensorsBackgroundPermission() {
        return new StandardDangerousPermission("android.permission.BODY_SENSORS_BACKGROUND", Build.VERSION_CODES.TIRAMISU);
    }

    /** android.permission.CALL_PHONE */
    public static IPermission getCallPhonePermission() {
        return new StandardDangerousPermission("android.permission.CALL_PHONE", Build.VERSION_CODES.M);
    }

    /** android.permission.CAMERA */
    public static IPermission getCameraPermission() {
        return new StandardDangerousPermission("android.permission.CAMERA", Build.VERSION_CODES.M);
    }

    /** android.permission.GET_ACCOUNTS */
    public static IPermission getGetAccountsPermission() {
        return new StandardDangerousPermission("android.permission.GET_ACCOUNTS", Build.VERSION_CODES.M);
    }

    /** com.android.permission.GET_INSTALLED_APPS */
    public static IPermission getGetInstalledAppsPermission() {
        return new StandardDangerousPermission("com.android.permission.GET_INSTALLED_APPS", Build.VERSION_CODES.M);
    }

    /** android.permission.MANAGE_EXTERNAL_STORAGE */
    public static IPermission getManageExternalStoragePermission() {
        return new StandardDangerousPermission("android.permission.MANAGE_EXTERNAL_STORAGE", Build.VERSION_CODES.R);
    }

    /** android.permission.MANAGE_MEDIA */
    public static IPermission getManageMediaPermission() {
        return new StandardDangerousPermission("android.permission.MANAGE_MEDIA", Build.VERSION_CODES.S);
    }

    /** android.permission.NEARBY_WIFI_DEVICES */
    public static IPermission getNearbyWifiDevicesPermission() {
        return new StandardDangerousPermission("android.permission.NEARBY_WIFI_DEVICES", Build.VERSION_CODES.TIRAMISU);
    }

    /** android.permission.NOTIFICATION_SERVICE */
    public static IPermission getNotificationServicePermission() {
        return new StandardDangerousPermission("android.permission.NOTIFICATION_SERVICE", Build.VERSION_CODES.M);
    }

    /** android.permission.PACKAGE_USAGE_STATS */
    public static IPermission getPackageUsageStatsPermission() {
        return new StandardDangerousPermission("android.permission.PACKAGE_USAGE_STATS", Build.VERSION_CODES.M);
    }

    /** android.permission.PICTURE_IN_PICTURE */
    public static IPermission getPictureInPicturePermission() {
        return new StandardDangerousPermission("android.permission.PICTURE_IN_PICTURE", Build.VERSION_CODES.O);
    }

    /** android.permission.POST_NOTIFICATIONS */
    public static IPermission getPostNotificationsPermission() {
        return new StandardDangerousPermission("android.permission.POST_NOTIFICATIONS", Build.VERSION_CODES.TIRAMISU);
    }

    /** android.permission.PROCESS_OUTGOING_CALLS */
    public static IPermission getProcessOutgoingCallsPermission() {
        return new StandardDangerousPermission("android.permission.PROCESS_OUTGOING_CALLS", Build.VERSION_CODES.M);
    }

    /** android.permission.READ_CALENDAR */
    public static IPermission getReadCalendarPermission() {
        return new StandardDangerousPermission("android.permission.READ_CALENDAR", Build.VERSION_CODES.M);
    }

    /** android.permission.READ_CALL_LOG */
    public static IPermission getReadCallLogPermission() {
        return new StandardDangerousPermission("android.permission.READ_CALL_LOG", Build.VERSION_CODES.M);
    }

    /** android.permission.READ_CONTACTS */
    public static IPermission getReadContactsPermission() {
        return new StandardDangerousPermission("android.permission.READ_CONTACTS", Build.VERSION_CODES.M);
    }

    /** android.permission.READ_EXTERNAL_STORAGE */
    public static IPermission getReadExternalStoragePermission() {
        return new StandardDangerousPermission("android.permission.READ_EXTERNAL_STORAGE", Build.VERSION_CODES.M);
    }

    /** android.permission.READ_MEDIA_AUDIO */
    public static IPermission getReadMediaAudioPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_AUDIO", Build.VERSION_CODES.TIRAMISU);
    }

    /** android.permission.READ_MEDIA_IMAGES */
    public static IPermission getReadMediaImagesPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_IMAGES", Build.VERSION_CODES.TIRAMISU);
    }

    /** android.permission.READ_MEDIA_VISUAL_USER_SELECTED */
    public static IPermission getReadMediaVisualUserSelectedPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
    }

    /** android.permission.READ_MEDIA_VIDEO */
    public static IPermission getReadMediaVideoPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_VIDEO", Build.VERSION_CODES.TIRAMISU);
    }

    /** android.permission.READ_PHONE_NUMBERS */
    public static IPermission getReadPhoneNumbersPermission() {
        return new StandardDangerousPermission("android.permission.READ_PHONE_NUMBERS", Build.VERSION_CODES.O);
    }

    /** android.permission.READ_PHONE_STATE */
    public static IPermission getReadPhoneStatePermission() {
        return new StandardDangerousPermission("android.permission.READ_PHONE_STATE", Build.VERSION_CODES.M);
    }

    /** android.permission.READ_SMS */
    public static IPermission getReadSmsPermission() {
        return new StandardDangerousPermission("android.permission.READ_SMS", Build.VERSION_CODES.M);
    }

    /** android.permission.RECEIVE_MMS */
    public static IPermission getReceiveMmsPermission() {
        return new StandardDangerousPermission("android.permission.RECEIVE_MMS", Build.VERSION_CODES.M);
    }

    /** android.permission.RECEIVE_SMS */
    public static IPermission getReceiveSmsPermission() {
        return new StandardDangerousPermission("android.permission.RECEIVE_SMS", Build.VERSION_CODES.M);
    }

    /** android.permission.RECEIVE_WAP_PUSH */
    public static IPermission getReceiveWapPushPermission() {
        return new StandardDangerousPermission("android.permission.RECEIVE_WAP_PUSH", Build.VERSION_CODES.M);
    }

    /** android.permission.RECORD_AUDIO */
    public static IPermission getRecordAudioPermission() {
        return new StandardDangerousPermission("android.permission.RECORD_AUDIO", Build.VERSION_CODES.M);
    }

    /** android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS */
    public static IPermission getRequestIgnoreBatteryOptimizationsPermission() {
        return new StandardDangerousPermission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", Build.VERSION_CODES.M);
    }

    /** android.permission.REQUEST_INSTALL_PACKAGES */
    public static IPermission getRequestInstallPackagesPermission() {
        return new StandardDangerousPermission("android.permission.REQUEST_INSTALL_PACKAGES", Build.VERSION_CODES.O);
    }

    /** android.permission.SCHEDULE_EXACT_ALARM */
    public static IPermission getScheduleExactAlarmPermission() {
        return new StandardDangerousPermission("android.permission.SCHEDULE_EXACT_ALARM", Build.VERSION_CODES.S);
    }

    /** android.permission.SEND_SMS */
    public static IPermission getSendSmsPermission() {
        return new StandardDangerousPermission("android.permission.SEND_SMS", Build.VERSION_CODES.M);
    }

    /** android.permission.SYSTEM_ALERT_WINDOW */
    public static IPermission getSystemAlertWindowPermission() {
        return new StandardDangerousPermission("android.permission.SYSTEM_ALERT_WINDOW", Build.VERSION_CODES.M);
    }

    /** android.permission.USE_FULL_SCREEN_INTENT */
    public static IPermission getUseFullScreenIntentPermission() {
        return new StandardDangerousPermission("android.permission.USE_FULL_SCREEN_INTENT", Build.VERSION_CODES.UPSIDE_DOWN_CAKE);
    }

    /** android.permission.USE_SIP */
    public static IPermission getUseSipPermission() {
        return new StandardDangerousPermission("android.permission.USE_SIP", Build.VERSION_CODES.M);
    }

    /** android.permission.WRITE_CALENDAR */
    public static IPermission getWriteCalendarPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_CALENDAR", Build.VERSION_CODES.M);
    }

    /** android.permission.WRITE_CALL_LOG */
    public static IPermission getWriteCallLogPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_CALL_LOG", Build.VERSION_CODES.M);
    }

    /** android.permission.WRITE_CONTACTS */
    public static IPermission getWriteContactsPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_CONTACTS", Build.VERSION_CODES.M);
    }

    /** android.permission.WRITE_EXTERNAL_STORAGE */
    public static IPermission getWriteExternalStoragePermission() {
        return new StandardDangerousPermission("android.permission.WRITE_EXTERNAL_STORAGE", Build.VERSION_CODES.M);
    }

    /** android.permission.WRITE_SETTINGS */
    public static IPermission getWriteSettingsPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_SETTINGS", Build.VERSION_CODES.M);
    }

    /** android.permission.ACCEPT_HANDOVER */
    public static IPermission getAcceptHandoverPermission() {
        return new StandardDangerousPermission("android.permission.ACCEPT_HANDOVER", Build.VERSION_CODES.P);
    }
}
