/*
 * Base for the app's dialogs: subclasses supply a view through createContentView, and onCreate
 * wraps it in a FrameLayout whose minimum width comes from getDialogWidth. The bottom flag is
 * fixed at construction. When set, it pins the window to the bottom-left with a bottom animation,
 * and getDialogWidth returns the full screen width instead of 75%.
 */
package com.zentaFen.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.StyleRes;

import com.zentaFen.R;

/**
 * 主要是统一constructor、宽度等
 */
public abstract class BaseDialog extends Dialog {
	/**
	 * Read by getDialogWidth and by subclasses; changing it later does not move the window, whose
	 * gravity is set only in the constructor.
	 */
	public boolean bottom;

	public BaseDialog(Context context) {
		this(context, false);
	}

	/**
	 * @param bottom
	 *            是否是display from bottom
	 */
	public BaseDialog(Context context, boolean bottom) {
		this(context, R.style.ZDialog, bottom);
	}

	public BaseDialog(@NonNull Context context, @StyleRes int themeResId) {
		this(context, themeResId, false);
	}

	/**
	 * @param bottom
	 *            是否是display from bottom
	 */
	public BaseDialog(@NonNull Context context, @StyleRes int themeResId, boolean bottom) {
		super(context, themeResId);
		this.bottom = bottom;

		if (bottom) {
			WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
			layoutParams.gravity = Gravity.BOTTOM | Gravity.LEFT;
			onWindowAttributesChanged(layoutParams);
			getWindow().setWindowAnimations(R.style.DialogAnim_Bottom);
		}
	}

	public int getDialogWidth() {
		// Example: on a 1080 px wide screen this gives 1080 when bottom and (int) 810.0 = 810
		// otherwise.
		int displayWidth = getContext().getResources().getDisplayMetrics().widthPixels;
		// bottom则屏幕全宽，否则75%宽
		return bottom ? displayWidth : (int)(displayWidth * 0.75);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout container = new FrameLayout(getContext());
		View contentView = createContentView(container);
		contentView.setMinimumWidth(getDialogWidth());
		container.addView(contentView);
		setContentView(container);
	}

	public abstract View createContentView(ViewGroup container);
}
