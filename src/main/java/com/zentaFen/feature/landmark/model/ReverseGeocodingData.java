/*
 * Models the reverse-geocoding reply. "Code", "Desc" and "Message" map to code, message and data.
 * The view model overwrites lat and lng with the requested point after parsing.
 */
package com.zentaFen.feature.landmark.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * api/v1/geocoding/reverse 返回数据
 */
public class ReverseGeocodingData implements Serializable {

	@SerializedName("Code")
	public int code;

	@SerializedName("Desc")
	public String message;

	@SerializedName("Message")
	public Data data;

	public double lat;
	public double lng;

	public static class Data implements Serializable {

		public Detail detail;

		private String address;
		private String name;

		public String getAddress() {
			// An empty address is built once from detail and cached; without detail it stays
			// empty.
			if (TextUtils.isEmpty(address)) {
				Detail tempDetail = this.detail;
				if (tempDetail != null) {
					address = tempDetail.toString();
				}
			}
			return address;
		}

		public String getName() {
			// An empty name falls back to the address.
			if (TextUtils.isEmpty(this.name)) {
				this.name = getAddress();
			}
			return name;
		}
	}

	public static class Detail implements Serializable {

		public String country;
		public String city;
		public String state;

		@Override
		public String toString() {
			// Joins city, state and country with full-width commas and skips empty parts. Without
			// a country, the trailing comma is removed, so city "A" and state "B" give "A，B".
			StringBuilder result = new StringBuilder();
			if (!TextUtils.isEmpty(this.city)) {
				result.append(city).append('，');
			}
			if (!TextUtils.isEmpty(this.state)) {
				result.append(state).append('，');
			}
			if (!TextUtils.isEmpty(this.country)) {
				result.append(country);
			} else if (result.length() > 0 && result.charAt(result.length() - 1) == '，') {
				result.deleteCharAt(result.length() - 1);
			}
			return result.toString();
		}

	}
}
