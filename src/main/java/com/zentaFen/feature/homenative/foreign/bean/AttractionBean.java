/*
 * Card data for one feed item: an image with its size as text, a caption, a link, a description, a
 * comment, a like state and a place.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.IRemoveItem;

public class AttractionBean extends IHomeItem implements IRemoveItem {

	private static final long serialVersionUID = 3803997265021306077L;
	
	public String img;
	public String height;
	public String width;
	public String content;
	public String link;
	public String contentDescription;
	public String comment;
	public LikeBean like;
	public LocationBean location;

}
