/*
 * Lets the page open in-app routes and scan QR codes. page_linkTo routes a URL and, for a login
 * route, registers on EventBus so onAccountEvent can later tell the page about a successful login.
 * ScanQR starts the scanner activity, and onActivityResult sends its text back under the same
 * action name. The EventBus registration lasts until onDestroy, so each later login event is
 * handled too.
 */
package org.apache.cordova.plugin;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.webkit.WebView;

import com.google.gson.JsonObject;
import com.zentaFen.feature.scan.QRCodeActivity;
import com.zentaFen.model.Account;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.util.JSUtils;

import java.util.List;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class GoPagePlugin extends BasePlugin {

    private static final int REQUEST_CODE_SCANNING = 2010;

    @Override
    public boolean execute(String action, CordovaArgs args, CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "page_linkTo")) {
            String urlJSONString = args.optString(0);
            if (TextUtils.isEmpty(urlJSONString)) {
                // An empty argument gets an error with a message and no routing.
                success(action, PluginResponse.error("url 参数不能为空", null).toString());
            } else {
                boolean openResult = AppUrlUtils.routeAndOpen(this.cordova.getActivity(), urlJSONString);
                if (openResult) {
                    Uri uri = Uri.parse(urlJSONString);
                    List<String> pathSegments = uri.getPathSegments();
                    if (pathSegments != null && !pathSegments.isEmpty() && "login".equalsIgnoreCase(pathSegments.get(0))) {
                        if (!EventBus.getDefault().isRegistered(this)) {//注册EventBus
                            EventBus.getDefault().register(this);
                        }
                        // The success data is itself a response object with status 1, marking that
                        // a login route was opened.
                        PluginResponse<String> response = new PluginResponse<>();
                        response.setStatus(1);
                        success(action, PluginResponse.success(response).toString());
                    } else {
                        success(action, PluginResponse.success().toString());
                    }
                } else {
                    // Routing failed, so a plain error is sent.
                    success(action, PluginResponse.error().toString());
                }
            }
            return true;
        } else if (TextUtils.equals(action, "ScanQR")) {
            // "web" is passed to the scanner intent, and the result comes back in onActivityResult
            // under REQUEST_CODE_SCANNING.
            this.cordova.startActivityForResult(this, QRCodeActivity.getIntent(cordova.getActivity(), "web"), REQUEST_CODE_SCANNING);
            return true;
        }
        return super.execute(action, args, callbackContext);
    }

    /**
     * 处理page_linkTo的登录
     *
     * @param account 用户信息
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountEvent(Account account) {
        // Only logged-in events count, and the page event fires only when no AccountPlugin exists
        // for this web view or that plugin has no login-status listener.
        if (account.isLogined()) {
            AccountPlugin accountPlugin = BasePlugin.getInstance(this.webView, AccountPlugin.class);
            if (accountPlugin == null || !accountPlugin.hasLoginStatusListener()) {
                JSUtils.triggerJsEvent((WebView) webView.getView(), "after-login", PluginResponse.success("登录成功", account).toString());
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case REQUEST_CODE_SCANNING:
                // A null intent or an empty result string falls through to the error response
                // below.
                if (intent != null) {
                    String resultStr = intent.getStringExtra("request_code_qr_result");
                    if (!TextUtils.isEmpty(resultStr)) {
                        JsonObject object = new JsonObject();
                        object.addProperty("scanningResult", resultStr);
                        success("ScanQR", PluginResponse.success(object).toString());
                        return;
                    }
                }
                success("ScanQR", PluginResponse.error().toString());
                break;
        }

    }
    @Override
    public void onDestroy() {
        // The isRegistered check covers plugins that never opened a login route; unregistering
        // happens before the base cleanup.
        if (EventBus.getDefault().isRegistered(this)) {//注销EventBus
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }
}
