/*
 * Answers page requests that leave the app: system or app settings, a notification-permission
 * prompt, another app or the app market. The notification action shows an explanatory dialog at
 * most once per interval, storing when it was last shown in shared preferences, and reports
 * {"notification_enabled": …} through genCallbackData. Permission prompts go through
 * requestNotificationPermission, whose optional callback runs on grant or denial. Actions it does
 * not match fall through to the base class.
 */
package org.apache.cordova.plugin;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.zentaFen.util.UmengUtils;
import com.zentaFen.view.dialog.NotificationDialog;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.IntentUtils;
import com.calneno.common.util.NotifyUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.ToastUtils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class GoAppPlugin extends BasePlugin {

    /**
     * Request code for the settings screens; onActivityResult takes no action on it.
     */
    private static final int REQUEST_CODE_GO_SETTINGS = 10000;
    /**
     * onActivityResult reports the current notification state when a result arrives with this
     * code.
     */
    private static final int REQUEST_CODE_GO_NOTIFICATION = 10086;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "base_openAppSetting")) {
            String type = args.optString(0);
            // "notification" asks for the permission directly with no result callback; any other
            // value, including an empty one, opens a settings screen through goSettings.
            if ("notification".equals(type)) {
                requestNotificationPermission(cordova.getActivity(), false, null);
            } else {
                goSettings(type);
            }
            return true;
        } else if (TextUtils.equals(action, "base_goNotificationSettings")) {
            // The default interval is two days in seconds, 172800; argument 0 may supply its own
            // value in seconds.
            long interval = 2 * 24 * 60 * 60;  // 单位：s
            if (!args.isNull(0)) {
                interval = args.getLong(0);
            }
            // Converted to milliseconds, so 172800 becomes 172800000.
            interval *= 1000;   // 单位：ms
            if (!NotifyUtils.areNotificationsEnabled()) {
                long time = SPUtils.getLong("showNotificationDialog", 0L);
                // The stored time defaults to 0, so with the default interval the first call
                // reaches the dialog; a dialog shown one day ago (86400000 ms) gives false here
                // without showing again.
                if (DateUtils.currentTimeMillis() - time < interval) {
                    success(action, genCallbackData(false));
                } else {
                    cordova.getActivity().runOnUiThread(() -> {
                        // The activity may have finished by the time the posted work runs, in
                        // which case no dialog appears and no result is sent.
                        if (cordova.getActivity() != null && !cordova.getActivity().isFinishing() && !cordova.getActivity().isDestroyed()) {
                            NotificationDialog dialog = new NotificationDialog(cordova.getActivity());
                            dialog.setActionListener(new NotificationDialog.ActionListener() {
                                @Override
                                public void onCancel() {
                                    success(action, genCallbackData(false));
                                }

                                @Override
                                public void onSubmit() {
                                    // Passes true because the user has already seen this dialog. The page
                                    // hears the state once the request ends.
                                    requestNotificationPermission(cordova.getActivity(), true, () ->
                                            success(action, genCallbackData(NotifyUtils.areNotificationsEnabled())));
                                }
                            });
                            dialog.setCanceledOnTouchOutside(false);
                            dialog.show();
                        }
                    });
                    // Written on the calling thread right after posting, so the interval restarts
                    // before the dialog is even seen or answered.
                    SPUtils.put("showNotificationDialog", DateUtils.currentTimeMillis());
                }

            } else {
                // Notifications already on: report true with no dialog and no new timestamp.
                success(action, genCallbackData(true));
            }
            return true;
        } else if (TextUtils.equals(action, "openAppMarket")) {
            String bundleID = args.optString(0);
            if (TextUtils.isEmpty(bundleID)) {
                // A missing id gets an error response; openApp returning false or throwing also
                // ends as an error.
                success(action, PluginResponse.error().toString());
                return true;
            }
            boolean openResult = false;
            try {
                openResult = IntentUtils.openApp(cordova.getActivity(), bundleID);
            } catch (Exception ignored) {
            }
            success(action, (openResult ? PluginResponse.success() : PluginResponse.error()).toString());
            return true;
        } else if (TextUtils.equals(action, "appMarketComment")) {
            PluginResponse<String> pluginResponse = new PluginResponse<>();
            // Failure shows a toast and answers status 1001 with the same message; success answers
            // status 0, and either way the data is the channel string from getChannel.
            boolean openResult = IntentUtils.openApp(cordova.getActivity(), "demoapp");
            if (!openResult) {
                ToastUtils.showShort("很抱歉，跳转应用市场失败！");
                pluginResponse.setStatus(1001);
                pluginResponse.setMessage("很抱歉，跳转应用市场失败！");
            } else {
                pluginResponse.setStatus(0);
            }
            pluginResponse.setData(UmengUtils.getChannel());
            success(action, pluginResponse.toString());
            return true;
        }
        // Unmatched actions go to BasePlugin.execute.
        return super.execute(action, args, callbackContext);
    }

    /**
     * @param type home：直接跳转系统设置， 其他：转应用本身的权限设置
     */
    private void goSettings(String type) {
        Intent intent;
        try {
            // "home" opens the main settings screen; anything else opens this app's details page
            // through a package: URI, and if building that throws, the main screen is used
            // instead.
            if ("home".equals(type)) {
                intent = new Intent(Settings.ACTION_SETTINGS);
            } else {
                intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + cordova.getActivity().getPackageName()));
            }
        } catch (Exception e) {
            intent = new Intent(Settings.ACTION_SETTINGS);
        }
        // Both intents get the new-task flag and are started for a result with the settings
        // request code.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        cordova.startActivityForResult(this, intent, REQUEST_CODE_GO_SETTINGS);
    }

    /**
     * Builds one notification permission request; dialogShown swaps in the empty interceptor, and
     * onEnd, when given, runs from both the granted and the denied callback so the caller hears
     * back whatever the user chooses.
     */
    private void requestNotificationPermission(Context context, boolean dialogShown, Runnable onEnd) {
        ZPermission permission = ZPermission.create(context);
        if (dialogShown) {
            permission.useEmptyInterceptor();
        }
        if (onEnd != null) {
            permission.setGrantedCallback(permissions -> onEnd.run())
                    .setDeniedCallback((permissions, doNotAskAgain) -> onEnd.run());
        }
        permission.requestNotification().execute();
    }

    /**
     * Wraps {"notification_enabled": enable} in a success response string.
     */
    private String genCallbackData(boolean enable) {
        JsonObject object = new JsonObject();
        object.addProperty("notification_enabled", enable);
        return PluginResponse.success(object).toString();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (requestCode == REQUEST_CODE_GO_NOTIFICATION) {
            success("base_goNotificationSettings", genCallbackData(NotifyUtils.areNotificationsEnabled()));
        }
    }
}
