/*
 * Serializable pair of adverts, common and alert, read from the ads response.
 */
package com.zentaFen.feature.cameradetect;

import java.io.Serializable;

public class CameraDetectAdvertData implements Serializable {
	public CameraDetectAdvert common; //普通样式广告
	public CameraDetectAdvert alert; //弹窗样式广告
}
