/*
 * Wraps vivo's PushClient behind PushProvider. isAvailable needs both manifest meta values and
 * device support. init initializes the client and turns push on. When the state code is zero, it
 * reads the registration ID and routes it through VivoPushMessageReceiver.dispatchRegId so MixPush
 * receives the token. register reruns init, unregister only turns push off through pause, and
 * alias, push time and resume do nothing.
 */
package com.calneno.push.vivo;

import android.content.Context;
import android.text.TextUtils;

import com.vivo.push.IPushActionListener;
import com.vivo.push.PushClient;
import com.calneno.push.PushConfig;
import com.calneno.push.PushProvider;
import com.calneno.push.utils.Log;
import com.calneno.push.utils.Utils;

/**
 * This class is used to encapsulate the Vivo Push API
 */
public class VivoPushProvider implements PushProvider {
	public static String getAppId(Context ctx) {
		return Utils.getMetaString(ctx, "com.vivo.push.app_id");
	}

	public static String getApiKey(Context ctx) {
		return Utils.getMetaString(ctx, "com.vivo.push.api_key");
	}

	public static boolean isAvailable(Context ctx, PushConfig cfg) {
		// The context null check comes first so the meta lookups never get a null context, and
		// PushClient is only created once both keys are present.
		return ctx != null && !TextUtils.isEmpty(getAppId(ctx)) && !TextUtils.isEmpty(getApiKey(ctx))
				&& PushClient.getInstance(ctx).isSupport();
	}

	@Override
	public void init(final Context ctx, PushConfig cfg) {
		PushClient client = PushClient.getInstance(ctx);
		// Exceptions thrown by initialize or turnOnPush are logged, and init returns without
		// dispatching any token.
		try {
			client.initialize();
			client.turnOnPush(new IPushActionListener() {
				@Override
				public void onStateChanged(int state) {
					// State 0 counts as success. Any other code is only logged and no registration
					// ID is read.
					if (state != 0) {
						Log.info("vivo", "打开push异常[" + state + "]");
					} else {
						String id = PushClient.getInstance(ctx).getRegId();
						Log.info("vivo", "打开push成功");
						// A null or empty ID is not dispatched, so MixPush never receives a blank
						// VIVO token from this path.
						if (!TextUtils.isEmpty(id)) {
							VivoPushMessageReceiver.dispatchRegId(ctx, id);
						}
					}
				}
			});
		} catch (Exception e) {
			Log.error("vivo", "初始化异常：", e);
		}
	}

	@Override
	public void register(Context ctx) {
		// Re-registration repeats the full initialize and turn-on path with no config, since
		// init here never reads cfg.
		init(ctx, null);
	}

	@Override
	public String getPushId(Context ctx) {
		// Reads the ID straight from the SDK each time; no value is cached in this class.
		return PushClient.getInstance(ctx).getRegId();
	}

	public void setAlias(String alias) {
	}

	@Override
	public void setPushTime(Context ctx, int startHour, int startMinute, int endHour, int endMinute, String category) {
	}

	@Override
	public void pause(Context ctx) {
		PushClient client = PushClient.getInstance(ctx);
		// Unlike init, this call has no try block, so an exception from turnOffPush reaches the
		// caller.
		client.turnOffPush(new IPushActionListener() {
			@Override
			public void onStateChanged(int state) {
				if (state != 0) {
					Log.info("vivo", "关闭push异常[" + state + "]");
				} else {
					Log.info("vivo", "关闭push成功");
				}
			}
		});
	}

	@Override
	public void unregister(Context ctx) {
		// Unregistering only switches push off, the same as pause.
		pause(ctx);
	}

	@Override
	public void resume(Context ctx) {
	}

	@Override
	public String getName() {
		return PushProvider.Type.VIVO.getName();
	}
}
