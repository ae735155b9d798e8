/*
 * Connects native login to JavaScript. login opens LoginActivity on the UI thread. When an Account
 * is posted on the default EventBus, onAccountEvent emits "RNLoginResultEventID" with the user id,
 * token, referer, cookie hosts and the webUrl kept from login. The module registers with EventBus
 * in initialize and unregisters in invalidate, so results reach JavaScript only between those
 * calls. webUrl is state shared by the two paths: it is kept only for fromWhere "crcDiscount",
 * cleared for other sources and cleared after every emitted result.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.react.specs.NativeRNLoginHelperSpec;
import com.zentaFen.model.Account;
import com.calneno.react.center.RNUtils;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ReactModule(name = "RNLoginHelper")
public class RNLoginHelper extends NativeRNLoginHelperSpec {
    public RNLoginHelper(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Written by login on the UI thread and read by onAccountEvent on the main thread; it is null
     * until the first login and emitted as is.
     */
    private String webUrl;

    @Override
    public void initialize() {
        super.initialize();
        // The isRegistered guard makes repeated initialize calls harmless, since EventBus throws
        // when one subscriber is registered twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void invalidate() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.invalidate();
    }

    private void emit(@Nonnull String eventName, WritableMap params) {
        RNModuleSupport.emitEvent(getReactApplicationContext(), eventName, params);
    }

    /**
     * Listener counts are not tracked: events are emitted whether or not JavaScript has
     * subscribed.
     */
    @Override
    public void addListener(String type) {

    }

    @Override
    public void removeListeners(double count) {

    }

    @Override
    public void log(String text) {
        // Null or empty text is dropped; everything else is logged at error level under this
        // module's tag.
        if (TextUtils.isEmpty(text)) return;
        Log.e("RNLoginHelper", text);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whichever thread posted the Account.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAccountEvent(Account account) {
        WritableMap data = Arguments.createMap();
        data.putString("userid", account.getUserId());
        data.putString("app_login_access_token", account.getToken());
        data.putString("gourl", account.getReferer());
        data.putString("webUrl", webUrl);
        WritableArray arr = Arguments.createArray();
        for (String host : account.getCookieHosts()) {
            arr.pushString(host);
        }
        data.putArray("cookiehostlist", arr);
        emit("RNLoginResultEventID", data);
        // Cleared after emitting, so a later account event not started from "crcDiscount" does not
        // carry a stale URL.
        webUrl = "";
    }

    @Override
    public void login(ReadableMap args) {
        // The work runs through runSafely, so it executes on the UI thread and any throwable goes
        // to the downgrade handler or is rethrown.
        RNModuleSupport.runSafely(getCurrentActivity(), () -> {
            String fromWhere = RNUtils.getStringValue(args, "fromWhere");
            Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
            if (activity == null) return;
            // Only "crcDiscount" passes true as the third launch flag and keeps the caller's
            // webUrl; every other source passes false and clears it.
            if ("crcDiscount".equals(fromWhere)) {
                webUrl = RNUtils.getStringValue(args, "webUrl");
                LoginActivity.launchLoginWithFlags(activity, null, true, false, fromWhere);
                return;
            }
            webUrl = "";
            LoginActivity.launchLoginWithFlags(activity, null, false, false, fromWhere);
        });
    }
}
