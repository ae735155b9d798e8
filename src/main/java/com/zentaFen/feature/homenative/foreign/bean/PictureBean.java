/*
 * Feed item with one image, its link, its width and height as text, and a line of text.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.IRemoveItem;

public class PictureBean extends IHomeItem implements IRemoveItem {

	private static final long serialVersionUID = -6336093910235462358L;
	
	public String img;
	public String link;
	public String width;
	public String height;
	public String text;
}
