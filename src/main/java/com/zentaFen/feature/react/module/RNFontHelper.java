/*
 * React Native module that exposes font registration and removal by delegating each call to its
 * own RNFontHelperAdapter, which does the work and settles the promises.
 */
package com.zentaFen.feature.react.module;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.zentaFen.feature.react.specs.NativeRNFontHelperSpec;

import javax.annotation.Nonnull;

@ReactModule(name = "RNFontHelper")
public final class RNFontHelper extends NativeRNFontHelperSpec {

  private final RNFontHelperAdapter adapter;

  public RNFontHelper(@Nonnull ReactApplicationContext reactContext) {
    super(reactContext);
    adapter = new RNFontHelperAdapter(reactContext);
  }

  @Override
  public void invalidate() {
    // The adapter shuts down first, so pending registrations are rejected and registered fonts are
    // cleaned up before the base teardown.
    adapter.shutdown();
    super.invalidate();
  }

  @Override
  public void registerFont(String fontData, Promise promise) {
    adapter.registerFont(fontData, promise);
  }

  @Override
  public void unregisterFont(String fontName, Promise promise) {
    adapter.unregisterFont(fontName, promise);
  }
}
