/*
 * Axis-aligned latitude and longitude box, built from two corner points in any order and read by
 * LocationUtils.isInRect.
 */
package com.zentaFen.feature.location;

/**
 * 定位矩形范围
 */
public class LocationRectangle {
    public double right;

    public double top;

    public double bottom;

    public double left;

    /**
     * Sorts the two corners into bounds: longitudes give left and right, latitudes give top and
     * bottom. Example: (49.2204, 79.4462, 42.8899, 96.33) gives left 79.4462, right 96.33, top
     * 49.2204, bottom 42.8899.
     */
    public LocationRectangle(double targetLatitude, double targetLongitude, double leftLatitude, double leftLongitude) {
        this.left= Math.min(targetLongitude,leftLongitude);
        this.top=Math.max(targetLatitude,leftLatitude);
        this.right=Math.max(targetLongitude,leftLongitude);
        this.bottom=Math.min(targetLatitude,leftLatitude);

    }

    public double getRight() {
        return this.right;
    }

    public double getTop() {
        return this.top;
    }

    public double getBottom() {
        return this.bottom;
    }



    public double getLeft() {
        return this.left;
    }

    /**
     * Setters store values as given, without the min and max ordering the constructor applies.
     */
    public void setRight(double right) {
        this.right = right;
    }

    public void setTop(double top) {
        this.top = top;
    }

    public void setBottom(double bottom) {
        this.bottom = bottom;
    }


    public void setLeft(double left) {
        this.left = left;
    }
}
