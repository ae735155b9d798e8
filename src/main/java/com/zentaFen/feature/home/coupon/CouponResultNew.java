/*
 * Coupon result with the same title, label, is_new, link, button, userInfo and btn fields as
 * CouponResult, plus pw_title and a CouponInfoNew; it has no button fallback getters.
 */
package com.zentaFen.feature.home.coupon;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.model.Account;

import java.io.Serializable;

public class CouponResultNew implements Serializable {
    public String title;
    @SerializedName("label")
    public String message;
    @SerializedName("is_new")
    public boolean isNewUser;
    public String link;
    public String pw_title;

    public CouponButton button;
    public CouponInfoNew couponInfo;

    @SerializedName("userInfo")
    public Account account;

    @SerializedName("btn")
    public String btnText;

}
