/*
 * Plain holder for seven landmark reporting fields: id, name, type, type name, type count, type
 * rank and rank. Each has a getter and setter named without the extp_ prefix that the fields keep.
 */
package com.zentaFen.feature.landmark.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class LandmarkStatBean implements Serializable {

	private String extp_landmark_id;
	private String extp_landmark_name;
	private String extp_landmark_type;
	/**
	 * The count and both ranks are ints, so they read 0 until set.
	 */
	private int extp_landmark_type_count;
	private String extp_landmark_type_name;
	private int extp_landmark_type_rank;
	private int extp_rank;


	public String getLandmarkId() {
		return extp_landmark_id;
	}

	public String getLandmarkName() {
		return extp_landmark_name;
	}

	public String getLandmarkType() {
		return extp_landmark_type;
	}

	public int getLandmarkTypeCount() {
		return extp_landmark_type_count;
	}

	public String getLandmarkTypeName() {
		return extp_landmark_type_name;
	}

	public int getLandmarkTypeRank() {
		return extp_landmark_type_rank;
	}

	public int getRank() {
		return extp_rank;
	}

	public void setLandmarkId(String extp_landmark_id) {
		this.extp_landmark_id = extp_landmark_id;
	}

	public void setLandmarkName(String extp_landmark_name) {
		this.extp_landmark_name = extp_landmark_name;
	}

	public void setLandmarkType(String extp_landmark_type) {
		this.extp_landmark_type = extp_landmark_type;
	}

	public void setLandmarkTypeCount(int extp_landmark_type_count) {
		this.extp_landmark_type_count = extp_landmark_type_count;
	}

	public void setLandmarkTypeName(String extp_landmark_type_name) {
		this.extp_landmark_type_name = extp_landmark_type_name;
	}

	public void setLandmarkTypeRank(int extp_landmark_type_rank) {
		this.extp_landmark_type_rank = extp_landmark_type_rank;
	}

	public void setRank(int extp_rank) {
		this.extp_rank = extp_rank;
	}
}
