/*
 * Drives the UI side of a camera scan. The constructor starts a DecodeThread and the preview, then
 * asks the camera for a frame to be sent to the decode thread's handler. A failed decode requests
 * the next frame. A successful decode passes the Result to the IQRView and then waits for
 * restart_preview.
 */
package com.tallalix.zxing.utils;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.tallalix.zxing.R;
import com.tallalix.zxing.camera.CameraManager;
import com.tallalix.zxing.decode.DecodeThread;
import com.tallalix.zxing.ui.IQRView;
import com.google.zxing.Result;

public class ScanHandler extends Handler {

	public final IQRView qrView;

	public final DecodeThread decodeThread;

	public State state;

	public enum State {
		PREVIEW, SUCCESS, DONE
	}

	public final CameraManager cameraManager;

	public ScanHandler(IQRView qrView, CameraManager cameraManager, int vibrateTime) {

		this.qrView = qrView;

		decodeThread = new DecodeThread(qrView,vibrateTime);
		decodeThread.start();

		// Setting SUCCESS here is what lets the restartPreviewAndDecode call below issue the first
		// frame request.
		state = State.SUCCESS;

		this.cameraManager = cameraManager;
		cameraManager.startPreview();

		// Start ourselves capturing previews and decoding.
		restartPreviewAndDecode();
	}

	@Override
	public void handleMessage(Message message) {

		if (message.what == R.id.restart_preview) {

			restartPreviewAndDecode();

		} else if (message.what == R.id.decode_succeeded) {

			// Setting state back to SUCCESS lets a later restart_preview message resume scanning.
			state = State.SUCCESS;

			Bundle bundle = message.getData();

			qrView.onDecodeSuccess((Result) message.obj, bundle);

		} else if (message.what == R.id.decode_failed) {

			// We're decoding as fast as possible, so when one decode fails,
			// start another.
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);

		}
		
	}

	public void quitSynchronously() {
		state = State.DONE;
		cameraManager.stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			// Waits at most 500 ms for the decode thread to exit; an interrupt only ends the wait
			// early.
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// continue
		}

		// Be absolutely sure we don't send any queued up messages
		removeMessages(R.id.decode_succeeded);
		removeMessages(R.id.decode_failed);
	}

	public final void restartPreviewAndDecode() {
		// Acts only from SUCCESS: a restart is ignored while a frame is already requested
		// (PREVIEW) or after quitting (DONE).
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			cameraManager.requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
		}
	}
}
