/*
 * Inflates the scanning panel, which holds a radar background, a rotating sweep image, and text
 * views for the Wi-Fi name, progress, result, a check button and a self-detect link. startScan()
 * and stopScan() flip the scanning flag and switch the sweep animation and RadarBgView's point
 * drawing together. Because of the flag, calling either one twice in a row does nothing the second
 * time. The remaining setters only pass text, colors, backgrounds, visibility and listeners on to
 * the child views.
 */
package com.calneno.camera.detect.view;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.DrawableRes;

import com.calneno.camera.detect.R;

/**
 * 开始扫描布局
 */

public class CameraScanLayout extends FrameLayout {

	private RadarBgView radarBgView;
	private ImageView radarAreaIv;
	private TextView wifiTv, progressTv, resultTv, detectSelfTv, checkTv;

	/**
	 * Guards start and stop, so a running animation is not restarted and a stopped one is not
	 * cleared again.
	 */
	private boolean scanning = false;

	public CameraScanLayout(Context context) {
		super(context);
		initView();
	}

	public CameraScanLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	private void initView() {
		LayoutInflater.from(getContext()).inflate(R.layout.layout_camera_scan, this);
		radarBgView = (RadarBgView) findViewById(R.id.radar_bg_view);
		radarAreaIv = (ImageView) findViewById(R.id.radar_area_iv);
		progressTv = (TextView) findViewById(R.id.scan_progress_tv);
		resultTv = (TextView) findViewById(R.id.scan_result_tv);
		wifiTv = (TextView) findViewById(R.id.scan_wifi_tv);
		checkTv = (TextView) findViewById(R.id.scan_check_tv);
		detectSelfTv = (TextView) findViewById(R.id.scan_detect_self_tv);
	}

	public boolean isScanning() {
		return scanning;
	}

	public void startScan() {
		if (!scanning) {
			scanning = true;
			radarAreaIv.setVisibility(View.VISIBLE);
			// A new animation is loaded on each start. Setting a linear interpolator overrides any
			// interpolator from the resource, so the rotation speed stays constant.
			Animation animation = AnimationUtils.loadAnimation(getContext(), R.anim.detect_rotate);
			animation.setInterpolator(new LinearInterpolator());
			radarAreaIv.startAnimation(animation);
			// Starts the background's point drawing in step with the sweep.
			radarBgView.setIsScan(true);
		}
	}

	public void stopScan() {
		if (scanning) {
			scanning = false;
			// The rotation is cleared before the image is hidden, so no animation is left attached
			// to a hidden view.
			radarAreaIv.clearAnimation();
			radarAreaIv.setVisibility(View.GONE);
			radarBgView.setIsScan(false);
		}
	}

	public void setProgressTextColor(@ColorInt int color) {
		progressTv.setTextColor(color);
	}

	public void setScanCheckText(String text) {
		checkTv.setText(text);
	}

	public void setScanCheckTextBackground(@DrawableRes int resiD) {
		checkTv.setBackgroundResource(resiD);
	}

	public void setScanListener(OnClickListener listener) {
		// A null listener is ignored instead of clearing the current one; setScanSelfListener
		// works the same way.
		if (listener != null) {
			checkTv.setOnClickListener(listener);
		}
	}

	public void setScanProgressText(String text) {
		progressTv.setText(text);
	}

	public void setScanResultText(String text) {
		resultTv.setText(text);
	}

	public void setScanSelfListener(OnClickListener listener) {
		if (listener != null) {
			detectSelfTv.setOnClickListener(listener);
		}
	}

	public void setScanSelfTextVisible(boolean isVisible) {
		detectSelfTv.setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	public void setWifiText(String text) {
		wifiTv.setText(text);
	}

    /**
     * This overload takes styled text, so spans in the result are kept.
     */
    public void setScanResultText(SpannableStringBuilder ret) {
		resultTv.setText(ret);
    }
}
