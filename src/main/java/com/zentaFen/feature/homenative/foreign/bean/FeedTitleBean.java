/*
 * Feed item that carries only a title string.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

public class FeedTitleBean extends IHomeItem {
	
	public String title;
	
}
