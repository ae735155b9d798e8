/*
 * Coupon entrance data for the home page, split into a fixed entrance and an activity entrance,
 * with priorityKey alongside. The fixed entrance holds user info and a red package, which in turn
 * holds an Attribute and a CouponInfoNew. The activity entrance carries icon, URLs, history data,
 * a version and popup flags. httpUrl is transient, so Java serialization skips it and, by Gson's
 * default rules, so does Gson.
 */
package com.zentaFen.feature.home.coupon;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.model.Account;

import java.io.Serializable;

import okhttp3.HttpUrl;

public class CouponBean implements Serializable {

    private static final long serialVersionUID = 3791197864193821364L;

    public String priorityKey;
    public FixedEntrance fixedEntrance;
    public ActivityEntrance activityEntrance;

    public transient HttpUrl httpUrl;

    public static class RedPackage implements Serializable {

        private static final long serialVersionUID = 6962292162012873364L;
        public boolean isLogin;
        public boolean isApply;
        public boolean hasCoupon;
        public String little_img;

        /**
         * is_new is kept as a string here, while CouponResult reads the same key as a boolean.
         */
        public String is_new;

        public String type;

        public String userId;

        public Attribute attribute;

        public CouponInfoNew couponInfo;
    }

    public static class Attribute implements Serializable {
        private static final long serialVersionUID = -2635511141939942515L;
        public String label;
        public String amount;
        public String tip;
        public String currency;

        public int packageId;
    }

    public static class FixedEntrance implements Serializable {

        private static final long serialVersionUID = 7684215907658561965L;
        @SerializedName("userInfo")
        public Account userInfo;

        public RedPackage redPackage;
    }

    public static class ActivityEntrance implements Serializable {

        public String iconUrl;
        public int version;

        public String url;
        public String historyData;
        public String pageUrl;

        public boolean showPopup;
        public boolean showActivity;

        public String appActivityToken;

    }
}
