/*
 * Adapts MiPushClient to PushProvider. The app ID and key come from Utils.getConfigString, and
 * isAvailable only checks that both are non-empty. init and register both call registerPush; init
 * also keeps the config and, when MixPush is debuggable, installs an SDK logger. Pause, resume,
 * unregister and accept time map directly onto MiPushClient calls, while setAlias does nothing.
 */
package com.calneno.push.xiaomi;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.channel.commonutils.logger.LoggerInterface;
import com.xiaomi.mipush.sdk.Logger;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.calneno.push.MixPush;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Utils;

public class MiPushProvider implements PushProvider {
	private PushConfig config;

	/**
	 * TAG is public, static and mutable, so the debug logger's setTag replaces it for every
	 * instance.
	 */
	public static String TAG = "MiPushProvider";

	public static String getAppId(Context ctx) {
		return Utils.getConfigString(ctx, "com.xiaomi.mipush.client.appid");
	}

	public static String getAppKey(Context ctx) {
		return Utils.getConfigString(ctx, "com.xiaomi.mipush.client.appkey");
	}

	public static boolean isAvailable(Context ctx, PushConfig cfg) {
		return ctx != null && !TextUtils.isEmpty(getAppId(ctx)) && !TextUtils.isEmpty(getAppKey(ctx));
	}

	@Override
	public void init(Context ctx, PushConfig cfg) {
		this.config = cfg;
		// No token is returned here. It reaches MixPush later through
		// MiPushMessageReceiver.onReceiveRegisterResult.
		MiPushClient.registerPush(ctx, getAppId(ctx), getAppKey(ctx));
		// The logger is installed only after registerPush has been called, so it does not cover
		// anything logged during that call.
		if (MixPush.isDebuggable()) {
			Logger.setLogger(ctx, new LoggerInterface() {
				@Override
				public void log(String content, Throwable t) {
					String tag = TAG;
				}

				@Override
				public void setTag(String tag) {
					TAG = tag;
				}

				@Override
				public void log(String content) {
					String tag = TAG;
				}
			});
		}
	}

	@Override
	public void register(Context ctx) {
		// Repeats registration with the same credentials but leaves the stored config and the
		// logger untouched.
		MiPushClient.registerPush(ctx, getAppId(ctx), getAppKey(ctx));
	}

	@Override
	public String getPushId(Context context) {
		return MiPushClient.getRegId(context);
	}

	public void setAlias(String alias) {

	}

	@Override
	public void setPushTime(Context ctx, int startHour, int startMinute, int endHour, int endMinute, String category) {
		MiPushClient.setAcceptTime(ctx, startHour, startMinute, endHour, endMinute, category);
	}

	@Override
	public void pause(Context ctx) {
		// pausePush and resumePush are both called with the same empty string, so resume undoes
		// this pause.
		MiPushClient.pausePush(ctx, "");
	}

	@Override
	public void unregister(Context ctx) {
		// Unlike pause, this unregisters from the SDK entirely instead of only suspending
		// delivery.
		MiPushClient.unregisterPush(ctx);
	}

	@Override
	public void resume(Context ctx) {
		MiPushClient.resumePush(ctx, "");
	}

	@Override
	public String getName() {
		return PushProvider.Type.XIAOMI.getName();
	}
}
