/*
 * A SmartRefreshLayout pull-to-refresh header with an arrow, a title and a spinning loading icon,
 * configured from React via CRCHeaderManager. onStateChanged switches the title between the idle,
 * pulling and refreshing texts, each followed by textContent. It flips the arrow and starts the
 * spinner while refreshing; onFinish stops the spinner. The background colour is applied through
 * the RefreshKernel once onInitialized has run.
 */
package com.zentaFen.feature.react.header;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.scwang.smartrefresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshKernel;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.constant.SpinnerStyle;
import com.scwang.smartrefresh.layout.internal.ProgressDrawable;
import com.zentaFen.R;

import org.apache.cordova.LOG;

public class CRCRefreshHeader extends RelativeLayout implements RefreshHeader {

  /**
   * Spun by loadingAnimator while refreshing, and hidden again when the refresh finishes.
   */
  protected ImageView loadingView;

  protected RefreshKernel refreshKernel;
  protected int primaryColor;
  /**
   * This text is appended after every state text in the title.
   */
  protected String textContent;
  //提示信息
  protected String idleText;

  protected String refreshingText;

  protected String pullingText;

  //下拉动画，刷新动画通过自己的arrawView  loadingView
  private ImageView arrowView, iconView;
  private TextView titleView;
  private ProgressDrawable progressDrawable;
  private ValueAnimator loadingAnimator;


  /**
   * Each constructor calls init, so the child views exist whichever one the framework uses.
   */
  public CRCRefreshHeader(Context context) {
    super(context);
    init(context);
  }

  public CRCRefreshHeader(Context context, @Nullable AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public CRCRefreshHeader(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    init(context);
  }

  private void init(Context context) {
    // The layout is inflated straight into this RelativeLayout; the findViewById calls below rely
    // on it.
    inflate(context, R.layout.crc_rn_header_zzc, this);
    progressDrawable = new ProgressDrawable();
    arrowView = findViewById(R.id.crc_classics_arrow);
    titleView = findViewById(R.id.crc_classics_title);
    loadingView = (ImageView) findViewById(R.id.iv_loading);
  }

  @NonNull
  @Override
  public View getView() {
    return this;
  }

  @Override
  public SpinnerStyle getSpinnerStyle() {
    // The header style is fixed as Translate regardless of any prop.
    return SpinnerStyle.Translate;
  }

  @Override
  public void onInitialized(@NonNull RefreshKernel kernel, int height, int maxDragHeight) {
    refreshKernel = kernel;
    // primaryColor is 0 unless setPrimaryColor ran before the layout attached this header.
    refreshKernel.requestDrawBackgroundFor(this, primaryColor);
  }

  /**
   * The layout's theme colours are ignored here, so only setPrimaryColor sets the background.
   */
  @Override
  public void setPrimaryColors(@ColorInt int... colors) {

  }

  @Override
  public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {
  }

  @Override
  public void onMoving(boolean isDragging, float percent, int offset, int height, int maxDragHeight) {

  }

  @Override
  public void onHorizontalDrag(float percentX, int offsetX, int offsetMax) {

  }

  @Override
  public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int maxDragHeight) {

  }

  @Override
  public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
    stopLoadingAnimation();
    // The layout waits 100 ms before hiding the header.
    return 100;
  }

  @Override
  public boolean isSupportHorizontalDrag() {
    return false;
  }

  @Override
  public void onStateChanged(RefreshLayout refreshLayout, RefreshState oldState, RefreshState newState) {
    switch (newState) {
      case None:
      case PullDownToRefresh:
        // Idle and pull-down share one text and reset the arrow to point down.
        titleView.setText(idleText + textContent);
        arrowView.setVisibility(VISIBLE);
        arrowView.animate().rotation(0);
        break;
      case ReleaseToRefresh:
        titleView.setText(pullingText + textContent);
        // Rotating by 180 degrees turns the arrow to show that releasing will refresh.
        arrowView.animate().rotation(180);
        break;
      case Refreshing:
        titleView.setText(refreshingText + textContent);
        // The arrow is hidden while the loading icon spins.
        arrowView.setVisibility(GONE);
        startLoadingAnimation();
        break;
      default:
        break;
    }
  }

  protected void startLoadingAnimation() {
    // The animator is built once and reused. It makes one full 0–360 turn every 500 ms, repeating
    // endlessly (-1 is ValueAnimator.INFINITE) at a steady speed.
    if (loadingAnimator == null && loadingView != null) {
      loadingAnimator = ObjectAnimator.ofFloat(loadingView, "rotation", 0, 360);
      loadingAnimator.setDuration(500);
      loadingAnimator.setRepeatCount(-1); //无限循环
      loadingAnimator.setRepeatMode(ValueAnimator.RESTART);
      loadingAnimator.setInterpolator(new LinearInterpolator());  //线性改变
    }
    // This runs for both a new and a reused animator.
    if (loadingAnimator != null) {
      loadingView.setVisibility(View.VISIBLE);
      loadingAnimator.start();
    }
  }

  protected void stopLoadingAnimation() {
    if (loadingAnimator != null) {
      // end() jumps to the final 360 degree frame, which looks the same as 0, before the icon is
      // hidden.
      loadingAnimator.end();
      loadingView.setVisibility(View.GONE);
    }
  }

  /*------------------------修改属性----------------------*/

  public CRCRefreshHeader setIdleText(String idleText) {
    // Empty strings are ignored, so a cleared prop does not blank out an earlier text; the same
    // rule holds for the other text setters.
    if (!TextUtils.isEmpty(idleText)) {
      this.idleText = idleText;
    }
    return this;
  }

  public CRCRefreshHeader setRefreshingText(String refreshingText) {
    if (!TextUtils.isEmpty(refreshingText)) {
      this.refreshingText = refreshingText;
    }
    return this;
  }

  public CRCRefreshHeader setPullingText(String pullingText) {
    if (!TextUtils.isEmpty(pullingText)) {
      this.pullingText = pullingText;
    }
    return this;
  }

  public CRCRefreshHeader setPrimaryColor(@ColorInt int primaryColor) {
    this.primaryColor = primaryColor;
    if (refreshKernel != null) {
      // Without a kernel, the colour is kept and applied in onInitialized.
      refreshKernel.requestDrawBackgroundFor(this, primaryColor);
    }
    return this;
  }

  public CRCRefreshHeader setTextSize(int textSize) {
    // The null check guards against the title view being missing from the layout.
    if (titleView != null) {
      titleView.setTextSize(textSize);
    }
    return this;
  }

  public CRCRefreshHeader setTextColor(int textColor) {
    if (titleView != null) {
      titleView.setTextColor(textColor);
    }
    return this;
  }

  public CRCRefreshHeader setTextContent(String text) {
    // Only non-empty text replaces the suffix, and each change is written to the debug log.
    if (!TextUtils.isEmpty(text)) {
      textContent = text;
      LOG.d("text======", text);
    }
    return this;
  }

}
