/*
 * Card for one place: an image with its size and image tag, title, description, link, location,
 * booking text, good-tag and price-tag lists, and a price line.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.IRemoveItem;

import java.util.List;

public class PoiBean extends IHomeItem implements IRemoveItem {

	private static final long serialVersionUID = 7285768656779021683L;
	
	/**
	 * Stays 0 unless code sets it.
	 */
	public int position; // 在 list 中的位置
	public String img;
	public String width;
	public String height;
	public String imgTag;
	public String title;
	public String desc;
	public String link;
	public String location;
	public String bookDesc;
	public List<GoodTagsBean> goodTags;
	public List<PriceTagsBean> priceTags;
	public PoiPriceDescBean priceDesc;
	
}
