/*
 * Exposes CRCRefreshHeader to React Native as "RCTDefaultHeader", forwarding each text, size and
 * colour prop to the header's setters.
 */
package com.zentaFen.feature.react.header;

import android.graphics.Color;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;

public class CRCHeaderManager extends SimpleViewManager<CRCRefreshHeader> {

  @ReactProp(name = "textSize")
  public void setTextSize(CRCRefreshHeader crcRefreshHeader, int textSize) {
    // The number is passed straight to TextView.setTextSize, which treats it as scaled pixels.
    crcRefreshHeader.setTextSize(textSize);
  }

  @ReactProp(name = "textColor")
  public void setTextColor(CRCRefreshHeader crcRefreshHeader, int textColor) {
    // The prop arrives as an int and is used directly as an ARGB colour.
    crcRefreshHeader.setTextColor(textColor);
  }

  @ReactProp(name = "textContent")
  public void setTextContent(CRCRefreshHeader crcRefreshHeader, String textContent) {
    crcRefreshHeader.setTextContent(textContent);
  }

  @ReactProp(name = "idle")
  public void setIdle(CRCRefreshHeader crcRefreshHeader, String idleText) {
    // The header ignores empty strings, so its previous idle text stays.
    crcRefreshHeader.setIdleText(idleText);
  }

  @ReactProp(name = "pulling")
  public void setPulling(CRCRefreshHeader crcRefreshHeader, String pullingText) {
    crcRefreshHeader.setPullingText(pullingText);
  }

  @ReactProp(name = "primaryColor")
  public void setPrimaryColor(CRCRefreshHeader crcRefreshHeader, String primaryColor) {
    // Empty or null strings are skipped; a non-empty string must be in a format Color.parseColor
    // accepts.
    if (!TextUtils.isEmpty(primaryColor)) {
      int color = Color.parseColor(primaryColor);
      crcRefreshHeader.setPrimaryColor(color);
    }
  }

  @ReactProp(name = "refreshing")
  public void setRefreshing(CRCRefreshHeader crcRefreshHeader, String refreshingText) {
    crcRefreshHeader.setRefreshingText(refreshingText);
  }

  @NonNull
  @Override
  protected CRCRefreshHeader createViewInstance(@NonNull ThemedReactContext reactContext) {
    return new CRCRefreshHeader(reactContext);
  }

  @NonNull
  @Override
  public String getName() {
    // React components must use this name to get the header.
    return "RCTDefaultHeader";
  }

}
