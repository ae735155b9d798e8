/*
 * Tab data for the feed: a list of sub tabs, plus region titles that each group their own sub tabs
 * with a rank and a city. Fields are mapped to JSON keys by @SerializedName.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.io.Serializable;
import java.util.List;

public class FeedTabs extends IHomeItem {

	public List<FeedTabSubTitle> list;

	public static class FeedTabRegionTitle implements Serializable {

		/**
		 * Sets only the four given fields. city stays 0, subTabs and tabType stay null, and
		 * selected stays false.
		 */
		public FeedTabRegionTitle(int regionId, String regionName, String regionType, int rank) {
			this.regionId = regionId;
			this.regionName = regionName;
			this.regionType = regionType;
			this.rank = rank;
		}

		@SerializedName(value = "region_id")
		public int regionId;
		@SerializedName(value = "region_name")
		public String regionName;
		@SerializedName(value = "region_type")
		public String regionType;
		@SerializedName(value = "rank")
		public int rank;
		/**
		 * Filled from either the city_id key or the city key.
		 */
		@SerializedName(value = "city_id", alternate = "city")
		public int city;
		@SerializedName(value = "tab_list")
		public List<FeedTabSubTitle> subTabs;
		@SerializedName(value = "tab_type")
		public String tabType;
		/**
		 * This field has no key mapping, so it reads a selected key if one is sent and is
		 * otherwise false.
		 */
		public boolean selected;
	}

	public static class FeedTabSubTitle implements Serializable {

		@SerializedName(value = "source_id")
		public String sourceId;
		public String title;
		@SerializedName(value = "title_id")
		public String titleId;

		public boolean selected;
	}
}
