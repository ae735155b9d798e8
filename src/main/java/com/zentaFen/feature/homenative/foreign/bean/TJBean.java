/*
 * Six string fields on a HomeInfo: three ad names plus an object id, module and type.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import java.io.Serializable;

public class TJBean implements Serializable {

	private static final long serialVersionUID = -4493393812507029057L;
	
	public String adBitName;
	public String adChannelName;
	public String adMatterName;
	public String objId;
	public String objModule;
	public String objType;
	
}
