/*
 * The pieces of one price line, all strings: prefix text, currency, delContent, content and suffix
 * text.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class PoiPriceDescBean implements Serializable {

	private static final long serialVersionUID = 7399813390975040846L;

	public String preText;
	public String currency;
	public String delContent;
	public String content;
	public String sufText;
	
}
