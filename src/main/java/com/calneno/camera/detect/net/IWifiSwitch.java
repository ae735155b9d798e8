/*
 * Defines four Wi-Fi switch states and a callback that receives one of them.
 */
package com.calneno.camera.detect.net;

public interface IWifiSwitch {
	int STATE_CLOSED = 0;
	int STATE_OPENING = 1;
	int STATE_OPEN = 2;
	int STATE_CLOSING = 3;

	/**
	 *设置wifi开关
	 */
	void setSwitchState(int state);
}
