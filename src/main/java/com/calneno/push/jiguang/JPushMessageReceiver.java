/*
 * Receives JPush callbacks and turns custom messages, arrived notifications and opened
 * notifications into JSON strings that are passed to MixPush tagged as JPUSH. buildPayload does
 * the merging: it starts from the extras JSON and adds title and text keys. The other callbacks
 * only write debug logs, so the registration token reaches MixPush through JPushProvider's
 * register callback rather than through onRegister.
 */
package com.calneno.push.jiguang;

import android.content.Context;
import android.text.TextUtils;

import cn.jpush.android.api.CmdMessage;
import cn.jpush.android.api.CustomMessage;
import cn.jpush.android.api.NotificationMessage;

import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 极光推送消息接收器
 */
public class JPushMessageReceiver extends cn.jpush.android.service.JPushMessageReceiver {

    public static final String TAG = "JPushMessageReceiver";

    /**
     * 将通知的标题、内容和附加字段合并为 JSON 字符串
     *
     * @param message 推送消息实体
     * @return String
     */
    private String extractText(NotificationMessage message) {
        return buildPayload(message.notificationTitle, message.notificationContent, message.notificationExtras);
    }

    /**
     * Extras that are empty or not a JSON object are replaced by an empty object, and title and
     * text overwrite any keys of the same name. For example, extras {"k":1} with title "T" and
     * text "B" give {"k":1,"title":"T","text":"B"}. A null title or text leaves that key out,
     * since put with a null value removes the mapping. If a put throws, the original extras string
     * is returned unchanged.
     */
    private String buildPayload(String title, String text, String extras) {
        try {
            JSONObject jsonObject;
            if (TextUtils.isEmpty(extras)) {
                jsonObject = new JSONObject();
            } else {
                try {
                    jsonObject = new JSONObject(extras);
                } catch (Exception jsonException) {
                    jsonObject = new JSONObject();
                }
            }
            jsonObject.put("title", title);
            jsonObject.put("text", text);
            extras = jsonObject.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return extras;
    }

    @Override
    public void onCommandResult(Context context, CmdMessage cmdMessage) {
        Log.debug(TAG, "[onCommandResult] " + cmdMessage);
    }

    @Override
    public void onConnected(Context context, boolean isConnected) {
        Log.debug(TAG, "[onConnected] " + isConnected);
    }

    @Override
    public void onMessage(Context context, CustomMessage customMessage) {
        Log.debug(TAG, "[onMessage] " + customMessage);
        // Custom messages are dispatched as received messages, whereas the notification callbacks
        // below go to the arrived and clicked dispatchers.
        MixPush.dispatchMessageReceived(
                PushProvider.Type.JPUSH,
                context,
                buildPayload(customMessage.title, customMessage.message, customMessage.extra));
    }

    @Override
    public void onNotificationSettingsCheck(Context context, boolean isOn, int source) {
        Log.debug(TAG, "[onNotificationSettingsCheck] isOn:" + isOn + ",source:" + source);
    }

    @Override
    public void onNotifyMessageArrived(Context context, NotificationMessage notificationMessage) {
        Log.debug(TAG, "[onNotifyMessageArrived] " + notificationMessage);
        MixPush.dispatchNotificationArrived(PushProvider.Type.JPUSH, context, extractText(notificationMessage));
    }

    @Override
    public void onNotifyMessageDismiss(Context context, NotificationMessage notificationMessage) {
        Log.debug(TAG, "[onNotifyMessageDismiss] " + notificationMessage);
    }

    @Override
    public void onNotifyMessageOpened(Context context, NotificationMessage notificationMessage) {
        Log.debug(TAG, "[onNotifyMessageOpened] " + notificationMessage);
        MixPush.dispatchNotificationClicked(PushProvider.Type.JPUSH, context, extractText(notificationMessage));
    }

    @Override
    public void onRegister(Context context, String s) {
        Log.debug(TAG, "[onRegister] " + s);
    }
}
