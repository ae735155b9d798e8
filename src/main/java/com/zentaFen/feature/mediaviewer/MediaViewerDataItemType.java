/*
 * Lists the two media kinds; the viewer builds one page type for each.
 */
package com.zentaFen.feature.mediaviewer;

/**
 * 显示媒体类型
 */
public enum MediaViewerDataItemType {
	/**
	 * 图片
	 */
	IMAGE,
	/**
	 * 视频
	 */
	VIDEO;

	public static MediaViewerDataItemType[] getAllTypes() {
		return new MediaViewerDataItemType[]{ IMAGE, VIDEO };
	}
}
