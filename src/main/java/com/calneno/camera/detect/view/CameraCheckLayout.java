/*
 * Inflates the Wi-Fi check panel, which has a text line for Wi-Fi info and a start button.
 * setCheckBtnState controls the button's clickability and background. The click listener is also
 * kept in a public field so callers can read it back.
 */
package com.calneno.camera.detect.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.calneno.camera.detect.R;
import com.calneno.camera.detect.utils.NetworkUtils;

/**
 * WIFI检测布局
 */

public class CameraCheckLayout extends FrameLayout {

	public TextView startBtn;
	private TextView wifiTv;
	public OnClickListener checkClickListener;

	public CameraCheckLayout(Context context) {
		super(context);
		initView();
	}

	public CameraCheckLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_camera_check, this);
		wifiTv = (TextView) findViewById(R.id.check_wifi_tv);
		startBtn = (TextView) findViewById(R.id.check_start_tv);
	}

	public void setCheckBtnState(boolean enable) {
		// A request to disable is overridden when the button has any tag and the network is
		// connected. In that case the button stays clickable and keeps the restart background.
		if (!enable && startBtn.getTag() != null && NetworkUtils.isNetworkConnected(getContext().getApplicationContext())) {
			enable = true;
		}

		startBtn.setClickable(enable);
		startBtn.setBackgroundResource(enable ? R.drawable.selector_check_restart : R.drawable.detect_check_gray);
	}

	public void setCheckClickListener(OnClickListener checkClickListener) {
		// A null listener is ignored, so this method cannot clear a listener already set.
		if (checkClickListener != null) {
			this.checkClickListener = checkClickListener;
			startBtn.setOnClickListener(checkClickListener);
		}
	}

	public void setTextContent(String text) {
		wifiTv.setText(text);
	}

}
