/*
 * Alert dialog variant that only replaces the inflated content with a layout whose buttons are
 * stacked vertically; everything else is inherited from AlertDialog.
 */
package com.zentaFen.view.dialog;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.StyleRes;

import com.zentaFen.R;

/**
 * 竖直排列按钮的提示弹窗
 */
public class VerticalAlertDialog extends AlertDialog {
	/**
	 * Constructor
	 *
	 * @param context
	 */
	public VerticalAlertDialog(Context context) {
		super(context);
	}
	
	/**
	 * Constructor
	 *
	 * @param context
	 * @param themeResId
	 */
	public VerticalAlertDialog(Context context, @StyleRes int themeResId) {
		super(context, themeResId);
	}
	
	@Override
	public View createContentView(ViewGroup parent) {
		return View.inflate(getContext(), R.layout.dialog_alert_vertical, null);
	}
	
}
