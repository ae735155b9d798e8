/*
 * Holds a location POI response: a code, a message, a type string and a list of DataEntity places,
 * each with names, address, distance and a LocationEntity of latitude and longitude. Every class
 * here is a Serializable plain holder with no validation. setType accepts any string, and nothing
 * in the class ties it to the three TYPE_ constants.
 */
package com.zentaFen.model;

import java.io.Serializable;
import java.util.List;

/**
 * 文件描述：本地响应的poi信息
 *
 */
public class LocationPoiInfo implements Serializable {

    public static final String TYPE_SEARCH_LOCATION = "SearchLocationPoiActivity";

    public static final String TYPE_SEND_LOCATION_ADDDATA = "SendLocationActivity.addData";

    public static final String TYPE_SEND_LOCATION = "SendLocationActivity.setData";

    private int code;
    private String msg;
    private String type;
    /**
     * Stays null until set; nothing here substitutes an empty list.
     */
    private List<DataEntity> data;


    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public List<DataEntity> getData() {
        return data;
    }

    public void setData(List<DataEntity> data) {
        this.data = data;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }


    /**
     * Getters return fields as stored, and no getter replaces a null.
     */
    public static class DataEntity implements Serializable{
        private String address;
        private String cn_name;
        /**
         * A double defaulting to 0; no unit is applied or converted here.
         */
        private double distance;
        private String en_name;
        private LocationEntity location;
        /**
         * _source and source are separate fields with separate accessors. Only source, size, width
         * and height start as empty strings; the other strings start as null.
         */
        private String _source;
        private String flag;
        private String size = "";
        private String width = "";
        private String height = "";
        private String source = "";

        /**
         * Defaults to false and is serialized with the other fields, so a copy keeps its checked
         * state.
         */
        private boolean isCheck;

        public boolean isCheck() {
            return isCheck;
        }

        public void setCheck(boolean check) {
            isCheck = check;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }

        public String getCn_name() {
            return cn_name;
        }

        public void setCn_name(String cn_name) {
            this.cn_name = cn_name;
        }

        public double getDistance() {
            return distance;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }


        public String getEn_name() {
            return en_name;
        }

        public void setEn_name(String en_name) {
            this.en_name = en_name;
        }

        public LocationEntity getLocation() {
            return location;
        }

        public void setLocation(LocationEntity location) {
            this.location = location;
        }

        public String get_source() {
            return _source;
        }

        public void set_source(String _source) {
            this._source = _source;
        }

        public String getFlag() {
            return flag;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getSize() {
            return size;
        }

        public void setSize(String size) {
            this.size = size;
        }

        public String getWidth() {
            return width;
        }

        public void setWidth(String width) {
            this.width = width;
        }

        public String getHeight() {
            return height;
        }

        public void setHeight(String height) {
            this.height = height;
        }

        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * Latitude and longitude as doubles; both default to 0.0, so an unset location reads the
         * same as a real point at 0,0.
         */
        public static class LocationEntity implements Serializable{

            private double lat;
            private double lng;

            public double getLat() {
                return lat;
            }

            public void setLat(double lat) {
                this.lat = lat;
            }

            public double getLng() {
                return lng;
            }

            public void setLng(double lng) {
                this.lng = lng;
            }
        }
    }
}
