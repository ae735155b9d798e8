/*
 * Gives React Native modules shared helpers that forward to RNModuleSupport using the current
 * activity or the application context. The helpers cover an activity liveness check, event
 * emission, the resolved activity, the root view and running a runnable through runSafely.
 * addListener and removeListeners are empty React methods that exist so JavaScript event emitters
 * can call them on this module.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;

import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * React Native module base with common event-emitter support.
 */
abstract class RNBaseModule extends ReactContextBaseJavaModule {

    static final String MSG = "msg";

    public RNBaseModule(@Nonnull ReactApplicationContext reactContext) {
        super(reactContext);
    }

    public boolean checkAcivity() {
        return RNModuleSupport.isActivityAlive(getCurrentActivity());
    }

    public void emit(@Nonnull String eventName, @Nullable Object params) {
        RNModuleSupport.emitEvent(getReactApplicationContext(), eventName, params);
    }

    public Activity getActivity() {
        return RNModuleSupport.resolveActivity(getCurrentActivity());
    }

    public final ReactRootView getReactRootView() {
        return RNModuleSupport.getReactRootView(getCurrentActivity());
    }

    @ReactMethod
    public void addListener(String eventName) {
    }

    @ReactMethod
    public void removeListeners(double count) {
    }

    public void runOnUiThread(Runnable runnable) {
        RNModuleSupport.runSafely(getCurrentActivity(), runnable);
    }
}
