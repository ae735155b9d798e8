/*
 * Tag on a card: its text, background color and text color, all as strings.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class TagBean implements Serializable {

	private static final long serialVersionUID = -6236365228854502279L;
	
	public String text;
	public String bgColor;
	public String textColor;
	
}
