/*
 * Reward-video request data whose hasSlotAndUserId also requires status, so a false status always
 * returns false.
 */
package com.zentaFen.feature.cameradetect;

import com.zentaFen.feature.advert.RewardVideoRequest;

public class CameraDetectVideoData extends RewardVideoRequest {
	public boolean status; //是否显示广告 true false
	public String btnText; //按钮文字

	@Override
	public boolean hasSlotAndUserId() {
		return status && super.hasSlotAndUserId();
	}
}
