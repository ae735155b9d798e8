/*
 * Fixed-width, non-cancelable dialog showing a header image, a caller-supplied message and two
 * buttons. Both btn_open and closeIv dismiss it and then report onOpen or onCancel to the optional
 * listener. Its onCreate replaces BaseDialog's, so the content is not wrapped in a FrameLayout and
 * the width becomes the layout width.
 */
package com.zentaFen.view.dialog;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;

/**
 * 弹窗引导用户开启定位权限
 */
public final class LocationGuideDialog extends BaseDialog implements View.OnClickListener {
	public final CharSequence message;
	@Nullable
	public final OnActionListener actionListener;

	public LocationGuideDialog(@NonNull Context context, @NonNull CharSequence message,
			@Nullable OnActionListener listener) {
		super(context);

		this.message = message;
		this.actionListener = listener;

		// Clearing the window background leaves only the inflated layout drawn. With the back key
		// and outside touches both disabled, only the two buttons can close it.
		Window window = getWindow();
		if (window != null) {
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		}
		setCanceledOnTouchOutside(false);
		setCancelable(false);
	}

	@Override
	public int getDialogWidth() {
		return SizeUtils.dp2px(300.0F);
	}

	@Override
	public View createContentView(ViewGroup container) {
		return View.inflate(getContext(), R.layout.dialog_location_guide, null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_open:
			// Dismiss comes first, so the listener runs with this dialog already closing; a null
			// listener just closes it.
			dismiss();
			if (actionListener != null) {
				actionListener.onOpen();
			}
			break;
		case R.id.closeIv:
			dismiss();
			if (actionListener != null) {
				actionListener.onCancel();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		int width = getDialogWidth();
		// No super.onCreate call. The view is set here with the 300 dp width from getDialogWidth
		// and WRAP_CONTENT height, and the header image gets 6 dp rounded top corners.
		setContentView(createContentView(null), new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));

		ImageView headerView = findViewById(R.id.iv_header);
		int radius = SizeUtils.dp2px(6.0F);
		ImageLoader.loadWithDefaultBackground(headerView, R.drawable.location_permission_bg, radius, ImageLoader.CornerType.TOP);

		TextView messageTv = findViewById(R.id.contentTv);
		messageTv.setText(message);

		findViewById(R.id.btn_open).setOnClickListener(this);
		findViewById(R.id.closeIv).setOnClickListener(this);
	}

	public interface OnActionListener {

		/** 点击开启 */
		void onOpen();

		/** 点击关闭 */
		void onCancel();
	}
}
