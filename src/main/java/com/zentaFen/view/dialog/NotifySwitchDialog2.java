/*
 * Non-cancelable prompt to turn on notifications, shown at most once per 30 days. showIfNeeded
 * runs shouldShow, which requires a live activity, notifications turned off, and 30 days since the
 * time stored under SHOW_TIME_KEY; it then shows a new dialog. onCreate records the current time
 * under that key. btn_open dismisses the dialog and starts a notification permission request
 * through ZPermission.
 */
package com.zentaFen.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;

import com.zentaFen.R;
import com.calneno.common.tool.permission.ZPermission;
import com.calneno.common.util.ActivityUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.NotifyUtils;
import com.calneno.common.util.SPUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

/**
 * 引导开启通知的弹窗，30天内最多展示一次
 */
public final class NotifySwitchDialog2 extends BaseDialog implements View.OnClickListener {
	/** 上个弹窗的展示时间 */
	public static final String SHOW_TIME_KEY = "notify_switch_dialog2_show_time";

	public final Context context;

	public NotifySwitchDialog2(@NonNull Context context) {
		super(context);
		this.context = context;

		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	/**
	 * @return 该弹窗是否已显示（如果 true 则请拦截弹窗）
	 */
	public static boolean showIfNeeded(Activity activity) {
		if (!shouldShow(activity)) return false;
		displayDialog(activity);
		return true;
	}

	public static boolean shouldShow(Activity activity) {
		if (!ActivityUtils.isActivityAlive(activity)) return false;
		if (NotifyUtils.areNotificationsEnabled()) return false;
		// A missing value reads as 0, so the first check always passes the time test.
		long showTime = SPUtils.getLong(SHOW_TIME_KEY, 0L);
		// 30 days is 2,592,000,000 ms, more than Integer.MAX_VALUE, so the 1000L makes the product
		// a long and keeps it from overflowing as an int.
		if (DateUtils.currentTimeMillis() - showTime < 1000L * 60 * 60 * 24 * 30/*30d*/) {
			return false;
		}
		return true;
	}

	public static void displayDialog(Activity activity) {
		new NotifySwitchDialog2(activity).show();
	}

	@Override
	public int getDialogWidth() {
		return SizeUtils.dp2px(300.0F);
	}

	@Override
	public View createContentView(ViewGroup container) {
		return View.inflate(getContext(), R.layout.dialog_notify_switch2, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:
			dismiss();
			// 去开启推送通知
			ZPermission.create(context)
					.useEmptyInterceptor()
					.requestNotification()
					.execute();
			break;
		case R.id.closeIv:
			dismiss();
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int width = getDialogWidth();
		// Replaces BaseDialog.onCreate: 300 dp layout width and no FrameLayout wrapper.
		setContentView(createContentView(null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView headerView = findViewById(R.id.iv_header);
		int radius = getContext().getResources().getDimensionPixelSize(R.dimen.dialog_shape_radius);
		ImageLoader.loadWithPlaceholder(headerView, R.drawable.bg_dialog_notify_switch_header2, radius, null, 0);

		findViewById(R.id.btn_open).setOnClickListener(this);
		findViewById(R.id.closeIv).setOnClickListener(this);

		// The time is saved when the dialog is actually created, not in displayDialog, so it marks
		// a real display.
		SPUtils.put(SHOW_TIME_KEY, DateUtils.currentTimeMillis());
	}
}
