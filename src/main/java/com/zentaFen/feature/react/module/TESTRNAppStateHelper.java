/*
 * Forwards app foreground and background signals from the default EventBus to React Native as
 * pushForegrounded and pushBackgrounded events, each with an empty payload. The module registers
 * itself in initialize and unregisters in invalidate. Both calls are guarded by isRegistered, so
 * repeated lifecycle calls neither register twice nor unregister an object that is not registered.
 * addListener and removeListeners do nothing, so events are emitted whether or not JS has
 * listeners.
 */
package com.zentaFen.feature.react.module;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.microsoft.codepush.react.CodePushUtils;
import com.zentaFen.feature.react.specs.NativeTESTRNAppStateHelperSpec;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

@ReactModule(name = TESTRNAppStateHelper.NAME)
public class TESTRNAppStateHelper extends NativeTESTRNAppStateHelperSpec {

  public TESTRNAppStateHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  @Override
  public void initialize() {
    super.initialize();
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

  @Override
  public void addListener(String eventName) {
  }

  @Override
  public void removeListeners(double count) {
  }

  /**
   * Delivered on the main thread. Only the String events "back2app" and "app_to_back" are
   * forwarded, and any other string is ignored. Each payload is an empty JSONObject converted to a
   * WritableMap.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onMainEvent(String eventName) {
    if (TextUtils.equals("back2app", eventName)) {
      WritableMap data = CodePushUtils.convertJsonObjectToWritable(new JSONObject());
      RNModuleSupport.emitEvent(getReactApplicationContext(), "pushForegrounded", data);
    } else if (TextUtils.equals("app_to_back", eventName)) {
      WritableMap data = CodePushUtils.convertJsonObjectToWritable(new JSONObject());
      RNModuleSupport.emitEvent(getReactApplicationContext(), "pushBackgrounded", data);
    }
  }

  public static final String NAME = "TESTRNAppStateHelper";
}
