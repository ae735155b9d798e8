/*
 * Serializable value object holding the analytics properties for one click in a landmark list. It
 * carries counts and ranks derived from the list, plus location fields for the clicked item. Every
 * field is set once by the constructor and only read through getters.
 */
package com.zentaFen.feature.place;

import java.io.Serializable;

public class SearchTypeStatistic implements Serializable{
    private String extp_landmark_type;
    private int extp_total_count;
    /**
     * Number of distinct landmark types in the list.
     */
    private int extp_count_landmark_type;
    /**
     * How many list entries share the clicked type.
     */
    private int extp_landmark_type_count;
    /**
     * Filled by the calculator with the index where the clicked type first appears, not the
     * clicked entry's own index; -1 when the type is absent.
     */
    private int extp_rank;
    /**
     * How many entries of the clicked type come before the clicked entry, so this is a zero-based
     * position within its type.
     */
    private int extp_landmark_rank;
    /**
     * Zero-based position of the clicked type among the distinct types in first-seen order; -1
     * when the type is absent.
     */
    private int extp_landmark_type_rank;

    // 精确定位字段
    private String extp_landmark_id;    // 当前点击地标的id
    private String extp_landmark_name;  // 当前点击地标的名字
    private String extp_region_id;      // 地标所属国家id
    private String extp_city_id;        // 地标所属城市id
    private String extp_lat;            // 地标的纬度
    private String extp_lng;            // 地标的经度

    /**
     * Arguments are positional and several neighbours share a type, so swapping two ints or two
     * Strings still compiles but silently mislabels the data.
     */
    public SearchTypeStatistic(String extp_landmark_type, int extp_total_count, int extp_count_landmark_type,
                               int extp_landmark_type_count, int extp_rank, int extp_landmark_rank, int extp_landmark_type_rank,
                               String extp_landmark_id, String extp_landmark_name, String extp_region_id,
                               String extp_city_id, String extp_lat, String extp_lng) {
        this.extp_landmark_type = extp_landmark_type;
        this.extp_total_count = extp_total_count;
        this.extp_count_landmark_type = extp_count_landmark_type;
        this.extp_landmark_type_count = extp_landmark_type_count;
        this.extp_rank = extp_rank;
        this.extp_landmark_rank = extp_landmark_rank;
        this.extp_landmark_type_rank = extp_landmark_type_rank;
        this.extp_landmark_id = extp_landmark_id;
        this.extp_landmark_name = extp_landmark_name;
        this.extp_region_id = extp_region_id;
        this.extp_city_id = extp_city_id;
        this.extp_lat = extp_lat;
        this.extp_lng = extp_lng;
    }

    public String getCityId() {
        return extp_city_id;
    }

    public int getCountLandmarkType() {
        return extp_count_landmark_type;
    }

    public String getLandmarkId() {
        return extp_landmark_id;
    }

    public String getLandmarkName() {
        return extp_landmark_name;
    }

    public int getLandmarkRank() {
        return extp_landmark_rank;
    }

    public String getLandmarkType() {
        return extp_landmark_type;
    }

    public int getLandmarkTypeCount() {
        return extp_landmark_type_count;
    }

    public int getLandmarkTypeRank() {
        return extp_landmark_type_rank;
    }

    public String getLat() {
        return extp_lat;
    }

    public String getLng() {
        return extp_lng;
    }

    public int getRank() {
        return extp_rank;
    }

    public String getRegionId() {
        return extp_region_id;
    }

    public int getTotalCount() {
        return extp_total_count;
    }
}
