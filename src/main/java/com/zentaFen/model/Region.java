/*
 * Describes a city, region and landmark location parsed by Gson, which accepts alternate JSON keys
 * for the ids and the timezone. getTimeZone turns the offset string into a TimeZone, and sync
 * copies another Region into this one in place.
 */
package com.zentaFen.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.TimeZone;

public class Region implements Serializable {
	/**
	 * Fixed so that Java-serialized Regions stay readable after compatible class changes.
	 */
	private static final long serialVersionUID = -162611007229244262L;

	/**
	 * Accepts either city_id or city from JSON; Gson writes the first name when serializing.
	 */
	@SerializedName(value = "city_id", alternate = "city")
	public String city_id;
	public String city_cn;
	public String city_en;
	@SerializedName(value = "region_id", alternate = "region")
	public String region_id;
	public String region_cn;
	public String region_en;
	public String landmark_id;
	public String landmark_en;
	public String landmark_cn;
	@SerializedName("type")
	public String landmark_type;
	public String lat;
	public String lng;
	@SerializedName(value = "timezone_offset", alternate = "timezone")
	public String timezone;

	public int disable;
	public String disable_text;

	/**
	 * An empty or null timezone falls back to the device default. Otherwise the offset is prefixed
	 * with GMT, so "+08:00" becomes GMT+08:00, and an ID Java cannot parse yields GMT itself.
	 */
	public TimeZone getTimeZone() {
		if (TextUtils.isEmpty(timezone)) {
			return TimeZone.getDefault();
		}
		return TimeZone.getTimeZone("GMT" + timezone);
	}

	/**
	 * Copies every field from region except lat and lng, and keeps this object's timezone when the
	 * source's is empty. A null source leaves this unchanged. Returns this so calls can chain.
	 */
	public Region sync(Region region) {
		if (region == null) {
			return this;
		}
		city_id = region.city_id;
		city_cn = region.city_cn;
		city_en = region.city_en;
		region_id = region.region_id;
		region_cn = region.region_cn;
		region_en = region.region_en;
		landmark_id = region.landmark_id;
		landmark_en = region.landmark_en;
		landmark_cn = region.landmark_cn;
		landmark_type = region.landmark_type;
		if (!TextUtils.isEmpty(region.timezone)) {
			timezone = region.timezone;
		}
		disable = region.disable;
		disable_text = region.disable_text;
		return this;
	}
}
