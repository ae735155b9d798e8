/*
 * Declares the setters that a React Native view manager for a gradient view of type T must
 * implement, one per prop. Angle and useAngle take plain values, while angle center, colors,
 * locations, border radii and start/end points take nullable maps or arrays.
 */
package com.facebook.react.viewmanagers;

import android.view.View;

import androidx.annotation.Nullable;

import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManagerWithGeneratedInterface;

public interface RNLinearGradientManagerInterface<T extends View> extends ViewManagerWithGeneratedInterface {
  void setAngle(T view, float value);
  void setUseAngle(T view, boolean value);
  void setAngleCenter(T view, @Nullable ReadableMap value);
  void setBorderRadii(T view, @Nullable ReadableArray value);
  void setColors(T view, @Nullable ReadableArray value);
  void setEndPoint(T view, @Nullable ReadableMap value);
  void setLocations(T view, @Nullable ReadableArray value);
  void setStartPoint(T view, @Nullable ReadableMap value);
}
