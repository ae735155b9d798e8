/*
 * Serializable carrier for the media viewer's title, theme, item list and starting page index.
 * Each field is set once in the constructor. The list is stored and returned as the same
 * reference, so the viewer's removals change it.
 */
package com.zentaFen.feature.mediaviewer;

import java.io.Serializable;
import java.util.List;

public class MediaViewerData implements Serializable {

	private static final long serialVersionUID = -8044697895171657919L;
	private final String  mTitle;
	private final String  mTheme;
	private final List<MediaViewerDataItem> mMediaViewerDataItems;
	private final int     mShowIndex;

	public MediaViewerData(String title,
						   String theme,
						   List<MediaViewerDataItem> items,
						   int          showIndex) {

		mTitle      = title;
		mTheme      = theme;
		mMediaViewerDataItems = items;
		mShowIndex  = showIndex;
	}

	public List<MediaViewerDataItem> getItems() {
		return mMediaViewerDataItems;
	}

	public int getShowIndex() {
		return mShowIndex;
	}

	public String getTheme() {
		return mTheme;
	}

	public String getTitle() {
		return mTitle;
	}
}
