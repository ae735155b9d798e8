/*
 * One entry in a PoiBean good-tag list: its text plus an icon.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class GoodTagsBean implements Serializable {

	private static final long serialVersionUID = -6236365228854503279L;
	
	public String text;
	public String icon;
	
}
