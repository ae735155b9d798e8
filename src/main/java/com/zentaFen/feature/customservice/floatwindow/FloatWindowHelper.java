/*
 * Adds an AVCallFloatView as a floating window and later removes it. show uses either the
 * activity's own window manager, or, when no activity is given or force is set, the application's,
 * which needs an overlay window type. It builds wrap-content layout params anchored at the
 * top-left, stores them on the view, marks it showing and adds it. dismiss clears the showing flag
 * and removes the view at once.
 */
package com.zentaFen.feature.customservice.floatwindow;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import androidx.annotation.NonNull;

import com.zentaFen.common.ZZCApplication;
import com.calneno.common.util.SizeUtils;

public class FloatWindowHelper {
	public static final String TAG = "FloatWindowHelper";

	public static AVCallFloatView show(Activity activity, int marginRight, int marginTop, boolean force) {
		WindowManager wm ;
		int windowType = WindowManager.LayoutParams.TYPE_BASE_APPLICATION;
		AVCallFloatView avCallFloatView;
		// An application-level window needs TYPE_APPLICATION_OVERLAY on Android O and newer, and
		// TYPE_SYSTEM_ERROR on older versions.
		if (activity == null || force) {
			wm = (WindowManager) ZZCApplication.getInstance().getSystemService(Context.WINDOW_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//8.0新特性
				windowType = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
			} else {
				windowType = WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
			}
			avCallFloatView = new AVCallFloatView(ZZCApplication.getInstance(), wm);
		} else {
			wm = activity.getWindowManager();
			avCallFloatView = new AVCallFloatView(activity, wm);
		}

		Point point = new Point(); //窗口大小
		wm.getDefaultDisplay().getSize(point);
		int width = point.x;
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.packageName = ZZCApplication.getInstance().getPackageName();
		params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
		params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Not focusable and not touch-modal, so keys go to the window below and touches outside
		// the view pass through.
		params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN
				| WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR
				| WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;

		params.type = windowType;
		params.format = PixelFormat.RGBA_8888; //支持透明
		//窗口的重力, 作用,
		// LEFT,TOP,RIGHT,BOTTOM,CENTER_HORIZONTAL,FILL_HORIZONTAL,CENTER_VERTICAL,FILL_VERTICAL,FILL和CENTER等
		params.gravity = Gravity.START | Gravity.TOP;
		// With START gravity, x counts from the left edge. If the display is 1080 px wide and
		// dp2px(marginRight) gives 300, then x is 780, which puts the view's left edge 300 px from
		// the right side.
		params.x = width - SizeUtils.dp2px(marginRight);
		params.y = SizeUtils.dp2px(marginTop);
		avCallFloatView.setParams(params);


		avCallFloatView.setIsShowing(true);
		wm.addView(avCallFloatView, params);

		return avCallFloatView;
	}


	public static void dismiss(@NonNull AVCallFloatView avCallFloatView) {
		// The window manager is taken from the application context, not from the view's own
		// context.
		Context context = avCallFloatView.getContext().getApplicationContext();
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		avCallFloatView.setIsShowing(false);
		wm.removeViewImmediate(avCallFloatView);
	}

}
