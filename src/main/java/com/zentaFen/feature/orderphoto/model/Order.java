/*
 * Serializable Gson model of a rental order: identity and display data, plus pick-up and return
 * details for date, time, landmark, city and address, and a selection flag. getPickUpDate and
 * getReturnDate return the given date text when present, and otherwise build it from the
 * millisecond time.
 */
package com.zentaFen.feature.orderphoto.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class Order implements Serializable {
    @SerializedName(value = "orderID")
    public String id;
    @SerializedName(value = "imageUrl", alternate = "image")
    public String imageUrl;
    public String region;
    @SerializedName(value = "days")
    public String intervalDay;
    public String dealer;
    public String pickUpDate;
    public long pickUpTime;
    public String pickUpLandmarkId;
    public String pickUpLandmarkName;
    public String pickUpCityId;
    public String pickUpCityName;
    public String pickUpAddress;
    public String returnDate;
    public long returnTime;
    public String returnLandmarkId;
    public String returnLandmarkName;
    public String returnCityId;
    public String returnCityName;
    public String returnAddress;

    /**
     * It is neither annotated nor transient, so it is serialized with the other fields.
     */
    public boolean isSelected;

    /**
     * Formats pickUpTime as "yyyy-MM-dd HH:mm" in the device time zone and stores the result back
     * into pickUpDate. Later calls return the stored text even if pickUpTime changes, and a time
     * of 0 formats the epoch start in local time.
     */
    public String getPickUpDate() {
        if (TextUtils.isEmpty(pickUpDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(pickUpTime);
            pickUpDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
        }
        return pickUpDate;
    }

    /**
     * Same caching as getPickUpDate, using returnTime and returnDate.
     */
    public String getReturnDate() {
        if (TextUtils.isEmpty(returnDate)) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(returnTime);
            returnDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(calendar.getTime());
        }
        return returnDate;
    }
}
