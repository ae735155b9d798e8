/*
 * Holds a landmark id and its coordinates as strings, with "-1" meaning no id. Two instances are
 * equal when this one has a real id that matches, when both coordinate strings match, or when the
 * coordinates parse to values within 1e-7 degrees on each axis.
 */
package com.zentaFen.feature.landmark.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.NumberUtils;

import java.io.Serializable;

import org.maplibre.android.geometry.LatLng;

public class LandmarkLatLng implements Serializable {

	public String type;
	/**
	 * Read from either "id" or "landmark_id" in JSON.
	 */
	@SerializedName(value = "id", alternate = {"landmark_id"})
	public String id = "-1";

	public String lat;
	public String lng;

	public LandmarkLatLng(String id) {
		this.id = id;
	}

	public LandmarkLatLng(String lat, String lng) {
		super();
		this.lat = lat;
		this.lng = lng;
	}

	public LandmarkLatLng(double lat, double lng) {
		super();
		this.lat = String.valueOf(lat);
		this.lng = String.valueOf(lng);
	}

	/**
	 * Both points must pass the range checks; then each axis may differ by at most 1e-7 degrees.
	 */
	public static boolean equalsLatLng(double lat1, double lng1, double lat2, double lng2) {
		if (!isValidLatLng(lat1, lng1) || !isValidLatLng(lat2, lng2)) {
			return false;
		}
		return Math.abs(lat1 - lat2) <= 0.0000001D
				&& Math.abs(lng1 - lng2) <= 0.0000001D;
	}

	public static boolean isValidLatLng(double lat, double lng) {
		return isValidLat(lat) && isValidLng(lng);
	}

	public static boolean isValidLat(double lat) {
		return lat >= -90 && lat <= 90;
	}

	public static boolean isValidLng(double lng) {
		return lng >= -180 && lng <= 180;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}

		LandmarkLatLng that = (LandmarkLatLng) obj;

		// A real id that matches decides equality on its own; otherwise the coordinates are
		// compared.
		if (!TextUtils.equals(this.id, "-1") && TextUtils.equals(this.id, that.id)) {
			return true;
		}

		if (TextUtils.equals(this.lat, that.lat) && TextUtils.equals(this.lng, that.lng)) {
			return true;
		}

		// The default 200.0 lies outside the latitude range, so a coordinate that takes it never
		// matches numerically. "31.2" and "31.20" differ as strings but match here.
		double thisFixedLatD = NumberUtils.parseDoubleOrDefault(this.lat, 200.0);
		double thisFixedLngD = NumberUtils.parseDoubleOrDefault(this.lng, 200.0);

		double thatFixedLatD = NumberUtils.parseDoubleOrDefault(that.lat, 200.0);
		double thatFixedLngD = NumberUtils.parseDoubleOrDefault(that.lng, 200.0);

		return equalsLatLng(thisFixedLatD, thisFixedLngD, thatFixedLatD, thatFixedLngD) || super.equals(obj);

	}

	public String getId() {
		// An empty or null id is normalised to "-1" on read and stored back.
		if (TextUtils.isEmpty(this.id)) {
			this.id = "-1";
		}
		return id;
	}

	public LatLng getLatLng() {
		return new LatLng(NumberUtils.parseDouble(lat), NumberUtils.parseDouble(lng));
	}
}
