/*
 * Holds a search center and candidate radii that moveNext steps through. The constructor selects
 * the first radius; with no radii, currentValue stays 0. For radii 1000, 3000 and 5000, the second
 * moveNext selects 5000, which isDistanceOverLimit reports as above 3000.
 */
package com.zentaFen.feature.landmark.model;

/**
 * 筛选 参数的设置
 */
public class LandmarkFilterArg {

	public static final double DISTANCE_LIMIT = 3000D;

	public double latitude;
	public double longitude;
	public final double[] values;
	public int index;
	public double currentValue;


	public LandmarkFilterArg(double latitude, double longitude, double... distances) {
		this.latitude = latitude;
		this.longitude = longitude;
		this.values = distances;
		selectIndex(0);
	}

	public double getCurrentValue() {
		return currentValue;
	}

	public boolean isDistanceOverLimit() {
		return currentValue > DISTANCE_LIMIT;
	}

	public boolean hasValidLocation() {
		return LandmarkLatLng.isValidLatLng(latitude, longitude);
	}

	public boolean moveNext() {
		return selectIndex(index + 1);
	}

	public final boolean selectIndex(int targetIndex) {
		if (this.values == null) return false;
		// Out-of-range indexes return false and leave index and currentValue unchanged.
		if (targetIndex < 0 || targetIndex >= this.values.length) {
			return false;
		}
		this.currentValue = values[targetIndex];
		this.index = targetIndex;
		return true;
	}
}
