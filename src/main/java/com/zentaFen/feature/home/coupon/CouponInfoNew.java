/*
 * Coupon package summary with id, texts, a numeric status and its title, an integer amount, a list
 * of the rows CouponDetailAdapter displays, and a button.
 */
package com.zentaFen.feature.home.coupon;

import java.io.Serializable;
import java.util.List;

public class CouponInfoNew implements Serializable {
    public int packageId;
    public String tip;
    public String label;
    public String currency;
    public int status;
    public String statusTitle;
    public int amount;

    public List<CouponItemNew> list;

    public CouponButton button;
}
