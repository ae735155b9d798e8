/*
 * Home-page coupon block parsed from JSON: display fields, a controller and the coupon list under
 * the "items" key. Coupon.isClaimed reads one status string, and isAllClaimed combines it over the
 * whole list. The dialog uses that result to enable or disable its claim-all button.
 */
package com.zentaFen.feature.homenative.crc.bean;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.io.Serializable;
import java.util.List;

public class CrcRentalCoupon extends IHomeItem {

    /**
     * Fixed by the constructor chosen: the no-argument one leaves it false, and only new
     * CrcRentalCoupon(true) sets it.
     */
    private final boolean refresh;

    public Controller controller;
    public String titleIcon;
    public String moreText;
    public String homeFragmentType;
    @SerializedName("items")
    public List<Coupon> list;

    public CrcRentalCoupon() {
        this(false);
    }

    public CrcRentalCoupon(boolean refresh) {
        this.refresh = refresh;
    }

    public boolean isRefresh() {
        return refresh;
    }

    /**
     * False for a null or empty list, so having no coupons never counts as all claimed. Otherwise
     * it is true only if every coupon isClaimed: statuses "1","0" give false, and "1","2" give
     * true.
     */
    public boolean isAllClaimed() {
        if (list == null || list.isEmpty()) return false;
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).isClaimed()) {
                return false;
            }
        }
        return true;
    }

    public static class Controller implements Serializable {
        public String status;
        public String foldMax;
        public String foldMin;
    }

    public static class Coupon implements Serializable {
        public String item;
        public String type;
        public String amountType;
        public String currency;
        public String amount;
        public String title;
        public String icon;
        public String couponStatus;
        public String subtitle;
        public String expiredText;
        public String desc;
        public String itemHomeFragmentType;
        public List<String> couponArr;

        /**
         * A null, empty or "0" status means unclaimed; any other value counts as claimed.
         */
        public boolean isClaimed() {
            return !TextUtils.isEmpty(couponStatus) && !"0".equals(couponStatus);
        }
    }
}
