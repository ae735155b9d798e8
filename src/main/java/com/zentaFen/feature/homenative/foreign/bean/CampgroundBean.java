/*
 * Card data for one feed item: an image with its width and height as text, a caption, a link, a
 * tag and a like state.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.IRemoveItem;

public class CampgroundBean extends IHomeItem implements IRemoveItem {

	private static final long serialVersionUID = 3803227265023306078L;
	
	public String img;
	public String height;
	public String width;
	public String content;
	public String link;
	public TagBean tag;
	public LikeBean like;

}
