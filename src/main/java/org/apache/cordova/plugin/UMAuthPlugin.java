/*
 * Runs social login for the appSocialSnsLogin action. The wechat driver asks the share API, on the
 * UI thread, for WEIXIN platform info through umAuthListener. The alipay driver runs an AuthTask
 * with the auth string from the second argument on a ThreadManager worker. Both paths end in the
 * static onLoginComplete or onLoginFailed, which send a success or an error response for
 * appSocialSnsLogin. execute itself sends no response.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.alipay.sdk.app.AuthTask;
import com.google.gson.JsonObject;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.zentaFen.common.ZZCApplication;
import com.calneno.common.tool.ThreadManager;

import java.util.Iterator;
import java.util.Map;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.LOG;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.json.JSONException;

/**
 * 友盟授权登录插件
 */
public class UMAuthPlugin extends BasePlugin {

	/**
	 * Maps the SDK's keys onto the names the page expects and fixes refresh_token_expires to "0"
	 * and scope to snsapi_userinfo. callback then copies every raw entry on top, so the page
	 * receives both the mapped names and the raw keys.
	 */
	private final UMAuthListener umAuthListener = new UMAuthListener() {
		@Override
		public void onStart(SHARE_MEDIA shareMedia) {
		}

		@Override
		public void onComplete(SHARE_MEDIA shareMedia, int i, Map<String, String> map) {

			final JsonObject jsonData = new JsonObject();
			jsonData.addProperty("userName", map.get("name"));
			jsonData.addProperty("access_token", map.get("accessToken"));
			jsonData.addProperty("refresh_token", map.get("refreshToken"));
			jsonData.addProperty("refresh_token_expires", "0");
			jsonData.addProperty("unionid", map.get("uid"));
			jsonData.addProperty("iconURL", map.get("iconurl"));

			jsonData.addProperty("scope", "snsapi_userinfo");
			onLoginComplete(UMAuthPlugin.this, map, jsonData);
		}

		@Override
		public void onError(SHARE_MEDIA shareMedia, int i, Throwable throwable) {
			// Errors and cancellation both produce the same error response, so the page cannot
			// tell them apart.
			onLoginFailed(UMAuthPlugin.this);
		}

		@Override
		public void onCancel(SHARE_MEDIA shareMedia, int i) {
			onLoginFailed(UMAuthPlugin.this);
		}
	};

	@Override
	public boolean execute(String action, CordovaArgs data, CallbackContext callbackContext) throws JSONException {

		// driver: wechat、alipay
		if (TextUtils.equals(action, "appSocialSnsLogin") && !data.isNull(0)) {
			String driver = data.optString(0);
			if (TextUtils.equals(driver, "wechat")) {
				cordova.getActivity().runOnUiThread(()-> ZZCApplication.getInstance().getShareApi().getPlatformInfo(cordova.getActivity(), SHARE_MEDIA.WEIXIN, umAuthListener));
			} else if (TextUtils.equals(driver, "alipay")) {
				// 获取授权信息
				String authInfo = data.optString(1);
				doAlipayAuth(authInfo);

			}
			return true;
		}

		return super.execute(action, data, callbackContext);
	}

	public static void onLoginComplete(UMAuthPlugin plugin, Map map, JsonObject jsonData) {
		plugin.callback(map, jsonData);
	}

	public static void onLoginFailed(UMAuthPlugin plugin) {
		plugin.callbackFailed();
	}

	private void callback(Map<String, String> map, @NonNull JsonObject jsonData) {
		// Every map entry is copied in as a string and replaces any property with the same name.
		// On the alipay path jsonData starts empty, so the page receives exactly the AuthTask
		// result map.
		Iterator<String> iterator = map.keySet().iterator();
		String key;
		while (iterator.hasNext()) {
			key = iterator.next();
			jsonData.addProperty(key, map.get(key));
		}

		String callbackStr = PluginResponse.success(jsonData).toString();
		success("appSocialSnsLogin", callbackStr);
		LOG.d("UMAuthListener", "onComplete");
	}

	private void callbackFailed() {
		success("appSocialSnsLogin", PluginResponse.error().toString());
	}

	private void doAlipayAuth(String authInfo) {
		ThreadManager.execute(authInfo, new ThreadManager.ExecuteRunnable<String, Void>() {
			@Override
			public Void runExecute(String authInfo) {
				AuthTask aliAuth = new AuthTask(cordova.getActivity());
				// authV2 blocks until the auth flow returns, which is why it runs on a worker
				// thread and not on the UI thread.
				final Map<String, String> result = aliAuth.authV2(authInfo, true);
				// A null or empty result counts as failure; either outcome is reported from the
				// Cordova thread pool.
				cordova.getThreadPool().execute(() -> {
					if (result == null || result.isEmpty()) {
						onLoginFailed(UMAuthPlugin.this);
						return;
					}

					JsonObject jsonObject = new JsonObject();
					onLoginComplete(UMAuthPlugin.this, result, jsonObject);
				});
				return null;
			}
		});
	}
}
