/*
 * Receives JPush SDK callbacks and forwards them to the PushClient singleton. A registration id
 * goes to onRegisterResult for reporting, and command 10000 delivers a vendor token and platform
 * code. An arriving notification sets the badge to 1, and an opened one resets it and turns its
 * title, content and extras into a JSON payload for onNotificationClicked. Custom messages and
 * connection or settings events are only logged.
 */
package com.zentaFen.feature.push;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import org.apache.cordova.LOG;

public class ZZCJPushMessageReceiver extends JPushMessageReceiver {

    private static final String TAG = "JPush";

    /**
     * cmd=10000 时 extra 中携带厂商通道的 token 与 platform。
     */
    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        LOG.e(TAG, "onCommandResult : " + cmdMessage);

        // extra is a Bundle: a missing token key gives null, which PushClient stores as empty, and
        // a missing platform gives 0, which maps to the unknown vendor label.
        if (cmdMessage != null && cmdMessage.cmd == 10000 && cmdMessage.extra != null) {
            String token = cmdMessage.extra.getString("token");
            int platform = cmdMessage.extra.getInt("platform");
            PushClient.getInstance().onVendorTokenReceived(platform, token);
        }
    }

    @Override
    public void onConnected(Context context, boolean connected) {
        LOG.e(TAG, "onConnected : " + connected);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        // The payload is only built and logged; nothing else here consumes custom messages.
        String payload =
                customMessage == null
                        ? ""
                        : JPushMessagePayloadParser.buildPayloadWithFallback(
                        customMessage.title,
                        customMessage.message,
                        customMessage.extra);

        LOG.e(TAG, "onMessage : " + payload);
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        super.onNotificationSettingsCheck(context, isOn, source);
        LOG.e(TAG, "onNotificationSettingsCheck isOn:" + isOn + ", source:" + source);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        // Sets the badge to the fixed value 1 on each arrival rather than adding to a count.
        PushClient.getInstance().incrementBadge(context);

        LOG.e(TAG, "onNotifyMessageArrived : " + notificationMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        PushClient.getInstance().resetBadge(context);

        if (notificationMessage != null) {
            String payload =
                    JPushMessagePayloadParser.buildPayload(
                            notificationMessage.notificationTitle,
                            notificationMessage.notificationContent,
                            notificationMessage.notificationExtras);

            LOG.e(TAG, "onNotifyMessageOpened : " + payload);
            // buildPayload returns an empty string when title, content and extras contribute
            // nothing, and then no URL handling or click report happens; the badge was already
            // reset above.
            if (!TextUtils.isEmpty(payload)) {
                PushClient.getInstance().onNotificationClicked(context, payload);
            }
        }
    }

    @Override
    public void onRegister(Context context, String registrationId) {
        PushClient.getInstance().onRegisterResult(context, registrationId);
    }
}
