/*
 * Home list item for a section of further car models: a title, a subtitle and HomeInfo entries.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;

import java.util.List;

/**
 * 更多车型
 */
public class CharterMoreCarsBean extends IHomeItem {
	public String title;
	public String subtitle;
	public List<HomeInfo> moreCarsList;
}
