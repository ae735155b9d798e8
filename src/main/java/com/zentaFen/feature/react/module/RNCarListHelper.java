/*
 * Bridges a React Native screen to a native date and location picker that is anchored to a
 * placeholder view. toggleDateLocationPicker turns the JS options into a RentCarInfo, resizes the
 * anchor, opens one of two picker windows and logs an analytics click, and it subscribes the
 * module to EventBus along the way. Picker results come back as RentCarInfo events on the main
 * thread and are forwarded to JS as CancelLocationTimePicker or ResearchWithNewParams events.
 * closeDateLocationPicker clears the windows, and invalidate drops the EventBus subscription.
 */
package com.zentaFen.feature.react.module;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.module.annotations.ReactModule;
import com.google.gson.Gson;
import com.sensorsdata.analytics.android.sdk.eventbuilder.SATracker;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.ZZCLocalStorage;
import com.zentaFen.feature.homenative.foreign.FrcLocalStorage;
import com.zentaFen.feature.place.PlaceApi;
import com.zentaFen.feature.react.specs.NativeRNCarListHelperSpec;
import com.zentaFen.feature.rentcar.RentCarInfo;
import com.zentaFen.util.LogUtils;
import com.calneno.common.notch.NotchHelper;
import com.calneno.common.util.SizeUtils;
import com.calneno.react.center.RNUtils;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

@ReactModule(name = "RNCarListHelper")
public class RNCarListHelper extends NativeRNCarListHelperSpec {

  public RNCarListHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
  }

  /**
   * Left empty: the module keeps no listener count, and onPickerClosed emits its events without
   * checking for subscribers.
   */
  @Override
  public void addListener(String eventName) {
  }

  @Override
  public void closeDateLocationPicker(Promise promise) {
    RNModuleSupport.runSafely(getCurrentActivity(), () -> {
      PlaceApi.clearRentCarWindows();
      promise.resolve(true);
    });
  }

  /**
   * Unregistering here stops a torn-down module from receiving picker events. The isRegistered
   * check covers the case where the picker was never opened.
   */
  @Override
  public void invalidate() {
    if (EventBus.getDefault().isRegistered(this)) {
      EventBus.getDefault().unregister(this);
    }
    super.invalidate();
  }

  /**
   * Receives posted RentCarInfo events only while registered, which starts with the first
   * toggleDateLocationPicker call. A null or empty action, and any action other than "cancel" or
   * "search", is ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPickerClosed(@Nonnull RentCarInfo event) {
    if (TextUtils.isEmpty(event.action)) return;

    switch (event.action) {
      case "cancel":
        /*发送取消事件*/
        RNModuleSupport.emitEvent(getReactApplicationContext(), "CancelLocationTimePicker", null);
        break;
      case "search":
        /*发送重新搜索事件*/
        WritableMap params = Arguments.fromBundle(ZZCLocalStorage.getInstance().getForeignStorage().buildBundle(event.anchorView));
        RNModuleSupport.emitEvent(getReactApplicationContext(), "ResearchWithNewParams", params);
        break;
    }
  }

  @Override
  public void removeListeners(double count) {
  }

  /**
   * A null options map returns before the EventBus subscription. The later early returns (no
   * activity, no anchor view, no nested "options" map) come after it, so a picker that fails to
   * open still leaves the module subscribed.
   */
  @Override
  public void toggleDateLocationPicker(ReadableMap options) {
    if (RNUtils.isNullMap(options)) {
      return;
    }
    RNModuleSupport.runSafely(getCurrentActivity(), () -> {
      // EventBus rejects registering the same subscriber twice, so repeated toggles check first.
      if (!EventBus.getDefault().isRegistered(this)) {
        EventBus.getDefault().register(this);
      }
      Activity activity = RNModuleSupport.resolveActivity(getCurrentActivity());
      if (activity == null) return;
      View anchorView = activity.findViewById(R.id.rightMenuPlaceholder);
      if (anchorView == null) return;
      ReadableMap searchForm = RNUtils.getMapValue(options, "options");
      if (searchForm == null) return;
      //修复标题栏的偏移
      double offset = RNUtils.getDoubleValue(options, "offset");
      // Only a positive offset changes the anchor. For example, an offset of 44 on a 3x density
      // screen gives 132 px plus the notch height.
      if (offset > 0) {
        ViewGroup.LayoutParams layoutParams = anchorView.getLayoutParams();
        layoutParams.height = (SizeUtils.dp2px((float) offset)) + NotchHelper.getNotchHeight(anchorView.getContext());
        anchorView.requestLayout(); // 请求重新布局
      }
      try {
        Gson gson = new Gson();
        // Round-trips the map through a Gson JSON tree, so RentCarInfo fields are filled by Gson's
        // name matching.
        RentCarInfo params = gson.fromJson(gson.toJsonTree(RNUtils.toMap(searchForm)), RentCarInfo.class);
        params.anchorTag = "rn";
        FrcLocalStorage foreignStorage = ZZCLocalStorage.getInstance().getForeignStorage();
        // The earliest pick-up and latest drop-off bounds come from storage and are computed for
        // the form's timezone.
        params.pickUpMinMillis = foreignStorage.getBufferedTimeMillis(params.timezone);
        params.dropOffMaxMillis = foreignStorage.getEndTimeMillis(params.timezone);
        params.pickUpMillis = params.getPickUpMillis();
        params.dropOffMillis = params.getDropOffMillis();
        params.pickUpCountryId = params.pickUpContinent;
        params.dropOffCountryId = params.dropOffContinent;
        // A timeToolStyle of exactly "time" opens the date window; any other value, including
        // null, opens the full window.
        if ("time".equals(params.timeToolStyle)) {
          PlaceApi.createRentCarDateWindow(activity, anchorView, params);
        } else {
          PlaceApi.createRentCarWindow(activity, anchorView, params);
        }
        // Both branches log the same click and differ only in the label, which is chosen by map
        // mode.
        if (params.isMapMode()) {
          SATracker.click()
              .objModule("zzc_rental")
              .objType("zentafen://native.to/rn/IntCarRental")
              .objId("zentafen://native.to/rn/IntCarRental")
              .category("顶部搜索栏")
              .action("")
              .label("门店地图")
              .track(anchorView);
        } else {
          SATracker.click()
              .objModule("zzc_rental")
              .objType("zentafen://native.to/rn/IntCarRental")
              .objId("zentafen://native.to/rn/IntCarRental")
              .category("顶部搜索栏")
              .action("")
              .label("行程")
              .track(anchorView);
        }
      } catch (Exception e) {
        LogUtils.errorWithThrowable("RNCarListHelper: Failed to track analytics event", e);
      }

    });
  }
}
