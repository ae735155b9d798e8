/*
 * One coupon row whose channel, price and currency CouponDetailAdapter displays.
 */
package com.zentaFen.feature.home.coupon;

import java.io.Serializable;

public class CouponItemNew implements Serializable {

    public String channel;
    public String couponName;
    public String price;
    public String currency;

}
