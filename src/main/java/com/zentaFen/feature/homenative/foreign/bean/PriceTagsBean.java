/*
 * One entry in a PoiBean price-tag list: its text, type and title strings.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class PriceTagsBean implements Serializable {

	private static final long serialVersionUID = -5635864669938214918L;

	public String text;
	public String type;
	public String title;
	
}
