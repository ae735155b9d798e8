/*
 * Receives vivo registration IDs, reports each one to MixPush as a VIVO token, and then forwards
 * the same callback to a JPush plug-in receiver when that class can be loaded reflectively.
 * dispatchRegId lets the provider send an ID it already holds through this same route by building
 * a fresh receiver.
 */
package com.calneno.push.vivo;

import android.content.Context;

import com.vivo.push.sdk.OpenClientPushMessageReceiver;
import com.calneno.push.MixPush;
import com.calneno.push.PushProvider;

public class VivoPushMessageReceiver extends OpenClientPushMessageReceiver {
	private OpenClientPushMessageReceiver pluginReceiver;

	/**
	 * Loads the JPush vivo plug-in receiver, if present, so that callbacks can be forwarded to it.
	 */
	public VivoPushMessageReceiver() {
		// Any failure to load or create the plug-in is swallowed, so pluginReceiver stays null and
		// forwarding is skipped.
		try {
			ClassLoader cl = getClass().getClassLoader();
			if (cl != null) {
				Class<?> c = cl.loadClass("cn.jpush.android.service.PluginVivoMessageReceiver");
				Object o = c.newInstance();
				if (o instanceof OpenClientPushMessageReceiver) {
					pluginReceiver = (OpenClientPushMessageReceiver) o;
				}
			}
		} catch (Exception e) {
		}
	}

	static void dispatchRegId(Context ctx, String id) {
		// A new receiver is built on every call, so the plug-in lookup runs again each time.
		VivoPushMessageReceiver vmr = new VivoPushMessageReceiver();
		vmr.onReceiveRegId(ctx, id);
	}

	@Override
	public void onReceiveRegId(Context context, String regId) {
		// The order is SDK base handling, then MixPush, then the plug-in. The plug-in sees the ID
		// only after MixPush has it.
		super.onReceiveRegId(context, regId);
		MixPush.onTokenReceived(PushProvider.Type.VIVO, context, regId);

		if (pluginReceiver != null) {
			pluginReceiver.onReceiveRegId(context, regId);
		}
	}

}
