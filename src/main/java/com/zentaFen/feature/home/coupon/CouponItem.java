/*
 * One coupon line with amount, label and currency, all kept as strings.
 */
package com.zentaFen.feature.home.coupon;

import java.io.Serializable;

public class CouponItem implements Serializable {
    public String amount;
    public String label;
    public String currency;
}
