/*
 * A React Native view group that serves as a SmartRefreshLayout pull-to-refresh header, whose
 * content is whatever child React adds. It reports its spinner style and, through the
 * RefreshKernel received in onInitialized, asks the layout to draw its background in the primary
 * colour. A colour set through setPrimaryColor takes priority over the theme colours the layout
 * passes to setPrimaryColors.
 */
package com.zentaFen.feature.react.header;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import com.facebook.react.views.view.ReactViewGroup;
import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.util.SmartUtil;

public class AnyHeader extends ReactViewGroup implements RefreshHeader {

  private RefreshKernel refreshKernel;
  private int primaryColor;
  /**
   * Translate is the default; AnyHeaderManager can replace it from the spinnerStyle prop.
   */
  private SpinnerStyle spinnerStyle = SpinnerStyle.Translate;
  /**
   * Non-null only after an explicit setPrimaryColor; while it is null, setPrimaryColors may apply
   * a theme colour.
   */
  private Integer primaryColorValue;


  public AnyHeader(Context context) {
    super(context);
    init(context);
  }

  private void init(Context context) {
    // A 60dp minimum height gives the header room even before React lays out its child.
    setMinimumHeight(SmartUtil.dp2px(60));
  }

  @NonNull
  @Override
  public View getView() {
    return this;
  }

  @Override
  public SpinnerStyle getSpinnerStyle() {
    return spinnerStyle;
  }

  @Override
  public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    refreshKernel = kernel;
    // If no colour was set yet, primaryColor is still 0.
    refreshKernel.requestDrawBackgroundFor(this, primaryColor);
  }

  @Override
  public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

  }

  @Override
  public void onMoving(boolean isDragging, float percent, int offset, int headerHeight, int maxDragHeight) {

  }

  @Override
  public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

  }

  @Override
  public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

  }

  @Override
  public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
    // The layout waits 500 ms after a refresh finishes before hiding the header.
    return 500;
  }

  @Override
  public boolean isSupportHorizontalDrag() {
    return false;
  }

  @Override
  public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {

  }

  public AnyHeader setPrimaryColor(@ColorInt int primaryColor) {
    primaryColorValue = this.primaryColor = primaryColor;
    if (refreshKernel != null) {
      // If the kernel is not attached yet, onInitialized applies the stored primaryColor later.
      refreshKernel.requestDrawBackgroundFor(this, primaryColorValue);
    }
    return this;
  }

  @Override
  public void setPrimaryColors(int... colors) {
    if (colors.length > 0) {
      // A theme colour is taken only when the background is not a bitmap and no explicit colour is
      // set. Only the first colour is used; for example colors = {red, white} applies red.
      if (!(getBackground() instanceof BitmapDrawable)) {
        if (primaryColorValue == null) {
          setPrimaryColor(colors[0]);
          // Resetting to null keeps the theme colour from counting as explicit, so later theme
          // changes still apply.
          primaryColorValue = null;
        }
      }
    }
  }

  public void setView(View v) {
    addView(v);
  }

  public AnyHeader setSpinnerStyle(SpinnerStyle spinnerStyle) {
    this.spinnerStyle = spinnerStyle;
    return this;
  }
}
