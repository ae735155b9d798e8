// Stand-in for the XXPermissions library (not served): the permissions the app asks for, one
// factory each. Method names are the library's own.
package com.hjq.permissions.permission;

import com.hjq.permissions.permission.base.IPermission;
import com.hjq.permissions.permission.dangerous.StandardDangerousPermission;

public final class PermissionLists {

    private PermissionLists() {
    }

    /** android.permission.ACCESS_BACKGROUND_LOCATION */
    public static IPermission getAccessBackgroundLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_BACKGROUND_LOCATION", 29);
    }

    /** android.permission.ACCESS_COARSE_LOCATION */
    public static IPermission getAccessCoarseLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_COARSE_LOCATION", 23);
    }

    /** android.permission.ACCESS_FINE_LOCATION */
    public static IPermission getAccessFineLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_FINE_LOCATION", 23);
    }

    /** android.permission.ACCESS_MEDIA_LOCATION */
    public static IPermission getAccessMediaLocationPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_MEDIA_LOCATION", 29);
    }

    /** android.permission.ACCESS_NOTIFICATION_POLICY */
    public static IPermission getAccessNotificationPolicyPermission() {
        return new StandardDangerousPermission("android.permission.ACCESS_NOTIFICATION_POLICY", 23);
    }

    /** android.permission.ACTIVITY_RECOGNITION */
    public static IPermission getActivityRecognitionPermission() {
        return new StandardDangerousPermission("android.permission.ACTIVITY_RECOGNITION", 29);
    }

    /** com.android.voicemail.permission.ADD_VOICEMAIL */
    public static IPermission getAddVoicemailPermission() {
        return new StandardDangerousPermission("com.android.voicemail.permission.ADD_VOICEMAIL", 23);
    }

    /** android.permission.ANSWER_PHONE_CALLS */
    public static IPermission getAnswerPhoneCallsPermission() {
        return new StandardDangerousPermission("android.permission.ANSWER_PHONE_CALLS", 26);
    }

    /** android.permission.BIND_VPN_SERVICE */
    public static IPermission getBindVpnServicePermission() {
        return new StandardDangerousPermission("android.permission.BIND_VPN_SERVICE", 23);
    }

    /** android.permission.BLUETOOTH_ADVERTISE */
    public static IPermission getBluetoothAdvertisePermission() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_ADVERTISE", 31);
    }

    /** android.permission.BLUETOOTH_CONNECT */
    public static IPermission getBluetoothConnectPermission() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_CONNECT", 31);
    }

    /** android.permission.BLUETOOTH_SCAN */
    public static IPermission getBluetoothScanPermission() {
        return new StandardDangerousPermission("android.permission.BLUETOOTH_SCAN", 31);
    }

    /** android.permission.BODY_SENSORS */
    public static IPermission getBodySensorsPermission() {
        return new StandardDangerousPermission("android.permission.BODY_SENSORS", 23);
    }

    /** android.permission.BODY_SENSORS_BACKGROUND */
    public static IPermission getBodySensorsBackgroundPermission() {
        return new StandardDangerousPermission("android.permission.BODY_SENSORS_BACKGROUND", 33);
    }

    /** android.permission.CALL_PHONE */
    public static IPermission getCallPhonePermission() {
        return new StandardDangerousPermission("android.permission.CALL_PHONE", 23);
    }

    /** android.permission.CAMERA */
    public static IPermission getCameraPermission() {
        return new StandardDangerousPermission("android.permission.CAMERA", 23);
    }

    /** android.permission.GET_ACCOUNTS */
    public static IPermission getGetAccountsPermission() {
        return new StandardDangerousPermission("android.permission.GET_ACCOUNTS", 23);
    }

    /** com.android.permission.GET_INSTALLED_APPS */
    public static IPermission getGetInstalledAppsPermission() {
        return new StandardDangerousPermission("com.android.permission.GET_INSTALLED_APPS", 23);
    }

    /** android.permission.MANAGE_EXTERNAL_STORAGE */
    public static IPermission getManageExternalStoragePermission() {
        return new StandardDangerousPermission("android.permission.MANAGE_EXTERNAL_STORAGE", 30);
    }

    /** android.permission.MANAGE_MEDIA */
    public static IPermission getManageMediaPermission() {
        return new StandardDangerousPermission("android.permission.MANAGE_MEDIA", 31);
    }

    /** android.permission.NEARBY_WIFI_DEVICES */
    public static IPermission getNearbyWifiDevicesPermission() {
        return new StandardDangerousPermission("android.permission.NEARBY_WIFI_DEVICES", 33);
    }

    /** android.permission.NOTIFICATION_SERVICE */
    public static IPermission getNotificationServicePermission() {
        return new StandardDangerousPermission("android.permission.NOTIFICATION_SERVICE", 23);
    }

    /** android.permission.PACKAGE_USAGE_STATS */
    public static IPermission getPackageUsageStatsPermission() {
        return new StandardDangerousPermission("android.permission.PACKAGE_USAGE_STATS", 23);
    }

    /** android.permission.PICTURE_IN_PICTURE */
    public static IPermission getPictureInPicturePermission() {
        return new StandardDangerousPermission("android.permission.PICTURE_IN_PICTURE", 26);
    }

    /** android.permission.POST_NOTIFICATIONS */
    public static IPermission getPostNotificationsPermission() {
        return new StandardDangerousPermission("android.permission.POST_NOTIFICATIONS", 33);
    }

    /** android.permission.PROCESS_OUTGOING_CALLS */
    public static IPermission getProcessOutgoingCallsPermission() {
        return new StandardDangerousPermission("android.permission.PROCESS_OUTGOING_CALLS", 23);
    }

    /** android.permission.READ_CALENDAR */
    public static IPermission getReadCalendarPermission() {
        return new StandardDangerousPermission("android.permission.READ_CALENDAR", 23);
    }

    /** android.permission.READ_CALL_LOG */
    public static IPermission getReadCallLogPermission() {
        return new StandardDangerousPermission("android.permission.READ_CALL_LOG", 23);
    }

    /** android.permission.READ_CONTACTS */
    public static IPermission getReadContactsPermission() {
        return new StandardDangerousPermission("android.permission.READ_CONTACTS", 23);
    }

    /** android.permission.READ_EXTERNAL_STORAGE */
    public static IPermission getReadExternalStoragePermission() {
        return new StandardDangerousPermission("android.permission.READ_EXTERNAL_STORAGE", 23);
    }

    /** android.permission.READ_MEDIA_AUDIO */
    public static IPermission getReadMediaAudioPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_AUDIO", 33);
    }

    /** android.permission.READ_MEDIA_IMAGES */
    public static IPermission getReadMediaImagesPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_IMAGES", 33);
    }

    /** android.permission.READ_MEDIA_VISUAL_USER_SELECTED */
    public static IPermission getReadMediaVisualUserSelectedPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_VISUAL_USER_SELECTED", 34);
    }

    /** android.permission.READ_MEDIA_VIDEO */
    public static IPermission getReadMediaVideoPermission() {
        return new StandardDangerousPermission("android.permission.READ_MEDIA_VIDEO", 33);
    }

    /** android.permission.READ_PHONE_NUMBERS */
    public static IPermission getReadPhoneNumbersPermission() {
        return new StandardDangerousPermission("android.permission.READ_PHONE_NUMBERS", 26);
    }

    /** android.permission.READ_PHONE_STATE */
    public static IPermission getReadPhoneStatePermission() {
        return new StandardDangerousPermission("android.permission.READ_PHONE_STATE", 23);
    }

    /** android.permission.READ_SMS */
    public static IPermission getReadSmsPermission() {
        return new StandardDangerousPermission("android.permission.READ_SMS", 23);
    }

    /** android.permission.RECEIVE_MMS */
    public static IPermission getReceiveMmsPermission() {
        return new StandardDangerousPermission("android.permission.RECEIVE_MMS", 23);
    }

    /** android.permission.RECEIVE_SMS */
    public static IPermission getReceiveSmsPermission() {
        return new StandardDangerousPermission("android.permission.RECEIVE_SMS", 23);
    }

    /** android.permission.RECEIVE_WAP_PUSH */
    public static IPermission getReceiveWapPushPermission() {
        return new StandardDangerousPermission("android.permission.RECEIVE_WAP_PUSH", 23);
    }

    /** android.permission.RECORD_AUDIO */
    public static IPermission getRecordAudioPermission() {
        return new StandardDangerousPermission("android.permission.RECORD_AUDIO", 23);
    }

    /** android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS */
    public static IPermission getRequestIgnoreBatteryOptimizationsPermission() {
        return new StandardDangerousPermission("android.permission.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", 23);
    }

    /** android.permission.REQUEST_INSTALL_PACKAGES */
    public static IPermission getRequestInstallPackagesPermission() {
        return new StandardDangerousPermission("android.permission.REQUEST_INSTALL_PACKAGES", 26);
    }

    /** android.permission.SCHEDULE_EXACT_ALARM */
    public static IPermission getScheduleExactAlarmPermission() {
        return new StandardDangerousPermission("android.permission.SCHEDULE_EXACT_ALARM", 31);
    }

    /** android.permission.SEND_SMS */
    public static IPermission getSendSmsPermission() {
        return new StandardDangerousPermission("android.permission.SEND_SMS", 23);
    }

    /** android.permission.SYSTEM_ALERT_WINDOW */
    public static IPermission getSystemAlertWindowPermission() {
        return new StandardDangerousPermission("android.permission.SYSTEM_ALERT_WINDOW", 23);
    }

    /** android.permission.USE_FULL_SCREEN_INTENT */
    public static IPermission getUseFullScreenIntentPermission() {
        return new StandardDangerousPermission("android.permission.USE_FULL_SCREEN_INTENT", 34);
    }

    /** android.permission.USE_SIP */
    public static IPermission getUseSipPermission() {
        return new StandardDangerousPermission("android.permission.USE_SIP", 23);
    }

    /** android.permission.WRITE_CALENDAR */
    public static IPermission getWriteCalendarPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_CALENDAR", 23);
    }

    /** android.permission.WRITE_CALL_LOG */
    public static IPermission getWriteCallLogPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_CALL_LOG", 23);
    }

    /** android.permission.WRITE_CONTACTS */
    public static IPermission getWriteContactsPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_CONTACTS", 23);
    }

    /** android.permission.WRITE_EXTERNAL_STORAGE */
    public static IPermission getWriteExternalStoragePermission() {
        return new StandardDangerousPermission("android.permission.WRITE_EXTERNAL_STORAGE", 23);
    }

    /** android.permission.WRITE_SETTINGS */
    public static IPermission getWriteSettingsPermission() {
        return new StandardDangerousPermission("android.permission.WRITE_SETTINGS", 23);
    }

    /** android.permission.ACCEPT_HANDOVER */
    public static IPermission getAcceptHandoverPermission() {
        return new StandardDangerousPermission("android.permission.ACCEPT_HANDOVER", 28);
    }
}
