/*
 * Links the page to the native Account login state. The page can report a successful login with a
 * user id, which updates the shared account and logs it in. It can also subscribe to status
 * changes, which registers this plugin on the default EventBus on first use; "login" and "logout"
 * string events then push the current state to the page, and onDestroy undoes the registration.
 */
package org.apache.cordova.plugin;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.model.Account;

import org.apache.cordova.CallbackContext;
import org.apache.cordova.CordovaArgs;
import org.apache.cordova.plugin.base.BasePlugin;
import org.apache.cordova.plugin.base.PluginResponse;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;

public class AccountPlugin extends BasePlugin {
    
    
    @Override
    public boolean execute(String action, CordovaArgs args, final CallbackContext callbackContext) throws JSONException {
        if (TextUtils.equals(action, "loginsuccess")) {
            // optString gives an empty string when the page sent no first argument, so the user id
            // is then set to empty.
            String userId = args.optString(0);
            Account account = ZZCApplication.getInstance().getAccount();
            account.setUserId(userId);
            // The page receives its success reply only after Account.login has returned.
            Account.login(cordova.getActivity(), account, "", true);
            success(action, PluginResponse.success().toString());
            return true;
        }


        if (TextUtils.equals(action, "onLoginStatusChange")) {
            // EventBus throws if the same subscriber registers twice, so repeated subscriptions
            // are checked first.
            if (!EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().register(this);
            }
            success(action, PluginResponse.success().toString(), callbackContext.hasListener());
            return true;
        }
        return super.execute(action, args, callbackContext);
    }
    
    public boolean hasLoginStatusListener() {
        return hasListener("onLoginStatusChange");
    }


    @Override
    public void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }
    
    public void onLoginStatusChanged() {
        if (hasLoginStatusListener()) {
            // The JSON is built on the Cordova thread pool rather than the main thread, where
            // onMainEvent delivers.
            cordova.getThreadPool().execute(() -> {
                Account account = ZZCApplication.getInstance().getAccount();
                JsonObject obj = new JsonObject();
                if (account.isLogined()) {
                    // Payload is type "1" with the whole account serialized by Gson under data
                    // when logged in, otherwise only type "0".
                    obj.addProperty("type", "1");
                    obj.add("data", new Gson().toJsonTree(account));
                } else {
                    obj.addProperty("type", "0");
                }
                listener("onLoginStatusChange", obj.toString());

            });
        }
    }
    
    /**
     * Delivered on the main thread; any posted String other than "login" or "logout" is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMainEvent(String event) {
        if (TextUtils.equals("login", event) || TextUtils.equals("logout", event)) {
            onLoginStatusChanged();
        }
    }


}
