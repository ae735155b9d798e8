/*
 * Banner item with a main list of entries and a separate bottom list.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class ThreeBannerA extends IHomeItem {

	public List<HomeInfo> listBanner;
	public List<HomeInfo> listBottom;  //底部
}
