/*
 * Serializable button whose text comes from the JSON key title, with a link.
 */
package com.zentaFen.feature.home.coupon;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class CouponButton implements Serializable {

    @SerializedName("title")
    public String btnText;
    public String link;
}
