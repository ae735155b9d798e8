/*
 * Handles Xiaomi push callbacks. Notification clicks, notification arrivals and pass-through
 * messages are turned into a payload string and handed to MixPush. A successful register result is
 * sent to MixPush as a XIAOMI token. Every callback is then forwarded unchanged to a JPush plug-in
 * receiver when that class loads reflectively. Command results and message targets are recorded in
 * per-instance fields.
 */
package com.calneno.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

import java.util.List;

import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {
	/**
	 * These fields are set either by onCommandResult on a successful command or by extractPayload
	 * from the incoming message's target.
	 */
	private String alias;
	private String topic;
	private String content;
	private String userAccount;
	private String acceptStartTime;
	private String acceptEndTime;
	private String regId;
	private PushMessageReceiver pluginReceiver;

	public MiPushMessageReceiver() {
		// A load or instantiation failure is ignored, leaving pluginReceiver null so that no
		// callback is forwarded.
		try {
			ClassLoader cl = getClass().getClassLoader();
			if (cl != null) {
				Class<?> c = cl.loadClass("cn.jpush.android.service.PluginXiaomiPlatformsReceiver");
				Object o = c.newInstance();
				if (o instanceof PushMessageReceiver) {
					pluginReceiver = (PushMessageReceiver) o;
				}
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the payload from the extra field merged with the content; falls back to the content alone
	 * when the extra field is not valid JSON.
	 */
	public static JSONObject buildPayload(MiPushMessage msg) {
		String content = msg.getContent();
		JSONObject ret = null;
		try {
			// Example: extra {"a":"1"} with content {"b":2} yields both keys. With the same extra
			// and content "hello", the inner parse fails silently and only {"a":"1"} is returned,
			// so the content is dropped.
			ret = new JSONObject(msg.getExtra());
			try {
				Utils.copyJson(new JSONObject(content), ret);
			} catch (Exception e2) {
			}
		} catch (Exception e) {
			try {
				// Reached only when the extra fails to parse. If the content also fails, ret stays
				// null.
				ret = new JSONObject(content);
			} catch (Exception e1) {
			}
		}
		return ret;
	}

	private String extractPayload(MiPushMessage msg) {
		// Only the first non-empty value of topic, alias and user account is recorded, in that
		// priority.
		if (!TextUtils.isEmpty(msg.getTopic())) {
			topic = msg.getTopic();
		} else if (!TextUtils.isEmpty(msg.getAlias())) {
			alias = msg.getAlias();
		} else if (!TextUtils.isEmpty(msg.getUserAccount())) {
			userAccount = msg.getUserAccount();
		}
		JSONObject payload = buildPayload(msg);
		if (payload != null) {
			return payload.toString();
		} else {
			// When no JSON could be built, the raw content goes to MixPush as is, and it may be
			// plain text or null.
			return msg.getContent();
		}
	}

	@Override
	public void onNotificationMessageClicked(Context context, MiPushMessage message) {
		// Each callback overwrites content, so it holds only the latest clicked or arrived
		// payload.
		content = extractPayload(message);
		MixPush.dispatchNotificationClicked(PushProvider.Type.XIAOMI, context, content);

		// Forward messages to the plug-in receiver
		if (pluginReceiver != null) {
			pluginReceiver.onNotificationMessageClicked(context, message);
		}
	}

	@Override
	public void onNotificationMessageArrived(Context context, MiPushMessage message) {
		content = extractPayload(message);
		MixPush.dispatchNotificationArrived(PushProvider.Type.XIAOMI, context, content);

		// Forward messages to the plug-in receiver
		if (pluginReceiver != null) {
			pluginReceiver.onNotificationMessageArrived(context, message);
		}
	}

	@Override
	public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
		String meg = extractPayload(message);
		MixPush.dispatchMessageArrived(PushProvider.Type.XIAOMI, context, meg);

		// Forward messages to the plug-in receiver
		if (pluginReceiver != null) {
			pluginReceiver.onReceivePassThroughMessage(context, message);
		}
	}

	@Override
	public void onCommandResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		// A missing or short argument list gives null, so a successful command can still store
		// null into its field.
		String arg0 = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
		String arg1 = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;

		if ("register".equals(command)) {
			// Result code 0 is treated as success. Failed commands leave every stored field
			// unchanged.
			if (message.getResultCode() == 0L) {
				regId = arg0;
			}
		} else if ("set-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				alias = arg0;
			}
		} else if ("unset-alias".equals(command)) {
			if (message.getResultCode() == 0L) {
				alias = arg0;
			}
		} else if ("subscribe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				topic = arg0;
			}
		} else if ("unsubscibe-topic".equals(command)) {
			if (message.getResultCode() == 0L) {
				topic = arg0;
			}
		} else if ("accept-time".equals(command)) {
			if (message.getResultCode() == 0L) {
				// For accept-time, the first argument is the start and the second is the end.
				acceptStartTime = arg0;
				acceptEndTime = arg1;
			}
		}

		// Forward messages to the plug-in receiver
		if (pluginReceiver != null) {
			// The plug-in receives every command result, whatever the command or its result code.
			pluginReceiver.onCommandResult(context, message);
		}
	}

	@Override
	public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
		String command = message.getCommand();
		List<String> arguments = message.getCommandArguments();
		String arg0 = (arguments != null && arguments.size() > 0) ? arguments.get(0) : null;
		String arg1 = (arguments != null && arguments.size() > 1) ? arguments.get(1) : null;

		if ("register".equals(command)) {
			if (message.getResultCode() == 0L) {
				regId = arg0;
				// Only this callback reports the token to MixPush. The register branch in
				// onCommandResult just stores regId.
				MixPush.onTokenReceived(PushProvider.Type.XIAOMI, context, regId);
			}
		}

		// Forward messages to the plug-in receiver
		if (pluginReceiver != null) {
			pluginReceiver.onReceiveRegisterResult(context, message);
		}
	}
}
