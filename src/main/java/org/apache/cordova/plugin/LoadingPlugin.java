/*
 * Turns two web-side actions into WebStatus events on the default EventBus, posting a "loading"
 * status for base_startLoading and an "interactive" status for base_stopLoading. Each event is
 * bound to the current activity and web view, and each action is answered with a success response.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.zentaFen.model.WebStatus;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;

/**
 * base_startLoading
 * base_stopLoading
 */
public class LoadingPlugin extends BasePlugin {

	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {

		if (TextUtils.equals(action, "base_startLoading")) {
			// The success reply is sent as soon as the post call returns. It does not wait for any
			// subscriber result.
			EventBus.getDefault().post(WebStatus.create(cordova.getActivity(), webView, "loading"));
			success(action, PluginResponse.success().toString());
			return true;
		}

		if (TextUtils.equals(action, "base_stopLoading")) {
			EventBus.getDefault().post(WebStatus.create(cordova.getActivity(), webView, "interactive"));
			success(action, PluginResponse.success().toString());
			return true;
		}

		// Any other action goes to the base class, which decides whether it is handled.
		return super.execute(action, args, callbackContext);
	}
}
