package com.zentaFen.feature.react.module;

import android.text.TextUtils;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeCRCRNCarListHelperSpec;
import com.zentaFen.feature.rentcar.RentCarInfo;

import javax.annotation.Nonnull;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Events of the CNCarRental bundle's car list: the native date/location picker's results come back
 * over EventBus and are re-emitted to JS.
 */
@ReactModule(name = "CRCRNCarListHelper")
public class CRCRNCarListHelper extends NativeCRCRNCarListHelperSpec {

  public CRCRNCarListHelper(@Nonnull ReactApplicationContext reactContext) {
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
   * "crc_search" asks the list to search again with the stored conditions, "cancel" reports a
   * closed picker; other actions are ignored.
   */
  @Subscribe(threadMode = ThreadMode.MAIN)
  public void onPickerClosed(@Nonnull RentCarInfo event) {
    if (TextUtils.isEmpty(event.action)) return;
    switch (event.action) {
      case "crc_search":
        RNModuleSupport.emitEvent(getReactApplicationContext(), "ResearchWithNewParams", null);
        break;
      case "cancel":
        RNModuleSupport.emitEvent(getReactApplicationContext(), "CancelLocationTimePicker", null);
        break;
      default:
        break;
    }
  }
}
