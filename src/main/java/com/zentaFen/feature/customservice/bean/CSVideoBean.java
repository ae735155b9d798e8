/*
 * Holds a video call's connection and state details as public fields, and is Serializable so it
 * can be passed between components.
 */
package com.zentaFen.feature.customservice.bean;

import java.io.Serializable;

/**
 * 全局悬浮窗,视频信息
 */

public class CSVideoBean implements Serializable {
	public static final String GLOBAL_FLOAT_VIEW_KEY = "zzc_global_float_view";

	public String appId;
	public String token;
	public String channel;
	public String queueId;
	public int agoraUid;
	public int stateCode;
	public String extraParameters;

	public String fromType;
}
