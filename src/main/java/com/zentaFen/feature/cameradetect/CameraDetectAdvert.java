/*
 * Serializable advert entry holding an image address in pic and a jump target in link.
 */
package com.zentaFen.feature.cameradetect;

import java.io.Serializable;

public class CameraDetectAdvert implements Serializable {
	public String pic; //图片
	public String link; //跳转
}
