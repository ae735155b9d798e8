/*
 * One entry in a banner list: image and size as text, title, description, link, name, icon,
 * content, business type, badge icon and a TJBean.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class HomeInfo implements Serializable {
	
	private static final long serialVersionUID = -5661855406109309440L;

	public String img;
	public String title;
	public String desc;
	public String link;
	public String height;
	public String width;
	public String name;
	public String icon;
	public String content;
	public String businessType;
	
	public String badgeIcon;

	public TJBean tj;
		
}
