/*
 * A single-method listener for back presses that returns a boolean result.
 */
package com.dralabex.module.common.activity;

public interface OnBackPressListener {

    boolean onBackPressed();
}
