/*
 * A ConstraintLayout with no added behaviour, only the constructor that layout inflation calls.
 */
package com.zentaFen.feature.home.support.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.constraintlayout.widget.ConstraintLayout;

public class SplashMainView extends ConstraintLayout {

  public SplashMainView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }
}
