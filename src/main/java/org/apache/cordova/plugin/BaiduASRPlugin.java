/*
 * Cordova plugin action that stores a speech recognition language. The action "configureBaiduASR"
 * saves an integer from the first argument through OnlineRecogParams.saveLanguage and reports
 * success, and any other action falls through to BasePlugin.execute.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.baidu.speech.recognization.online.OnlineRecogParams;
import com.calneno.common.util.Utils;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

public class BaiduASRPlugin extends BasePlugin {
	
	@Override
	public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
		if(TextUtils.equals(action, "configureBaiduASR")){
			// A missing or null first argument keeps lang at 0. For example, args [3] saves 3 and
			// args [null] saves 0.
			int lang = 0;
			if(!args.isNull(0))
				lang = args.getInt(0);
			OnlineRecogParams.saveLanguage(Utils.getContext(), lang);
			success(action, PluginResponse.success().toString());
			// Returning true tells Cordova the action was handled, so the base class is not
			// consulted.
			return true;
		}
		return super.execute(action, args, callbackContext);
	}

}
