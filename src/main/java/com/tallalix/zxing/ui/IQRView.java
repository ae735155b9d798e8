/*
 * The contract a scan screen offers the decode loop: a success callback, a Handler, the
 * CameraManager and the framing rectangle.
 */
package com.tallalix.zxing.ui;

import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;

import com.tallalix.zxing.camera.CameraManager;
import com.google.zxing.Result;

public interface IQRView {

	public void onDecodeSuccess(Result result, Bundle bundle);

	Handler getHandler();

	CameraManager getCameraManager();
	/**
	 * 获取取景框区域
	 */
	Rect getFramingRect();
}
