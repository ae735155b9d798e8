/*
 * Place label on a card: its icon, name and type, all strings.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class LocationBean implements Serializable {

	private static final long serialVersionUID = -6637715320240558053L;

	public String icon;
	public String name;
	public String type;
	
}
