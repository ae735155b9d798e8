/*
 * Coupon payload with a type, the account read from JSON userInfo, and a Content block. Content
 * carries login, apply, coupon and new-user flags, URLs, tokens and an Attribute whose button is a
 * CouponButton. The extraName and little_img keys fill couponType and littleImage. Content's
 * transient httpUrl is left out of both Gson and Java serialization.
 */
package com.zentaFen.feature.home.coupon;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.model.Account;

import java.io.Serializable;

import okhttp3.HttpUrl;

public class CouponInfo implements Serializable {

    public String type;
    @SerializedName("userInfo")
    public Account account;

    public Content content;

    public static class Content implements Serializable {

        public String iconUrl;
        @SerializedName("extraName")
        public String couponType;
        @SerializedName("little_img")
        public String littleImage;
        public boolean isLogin;
        public boolean isApply;
        public boolean hasCoupon;
        public boolean isNew;

        public String url;

        public boolean showPopup;
        public boolean showActivity;
        public String historyData;
        public String appActivityToken;
        public String userId;
        public String activityToken;

        public Attribute attribute;

        public transient HttpUrl httpUrl;
    }


    public static class Attribute implements Serializable {
        public String tip;
        public String amount;
        public String label;
        public String slogan;
        public String title;
        public String currency;

        public CouponButton button;
    }
}
