/*
 * Coupon result with title, tip, a message from label, a new-user flag from is_new, link, button,
 * coupons, the account from userInfo, and button text from btn. The two getters fall back to the
 * nested button when the flat field is empty.
 */
package com.zentaFen.feature.home.coupon;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.model.Account;

import java.io.Serializable;
import java.util.List;

public class CouponResult implements Serializable {
    public String title;
    public String tip;
    @SerializedName("label")
    public String message;
    @SerializedName("is_new")
    public boolean isNewUser;
    public String link;
    public CouponButton button;
    public List<CouponItem> coupons;
    @SerializedName("userInfo")
    public Account account;

    @SerializedName("btn")
    public String btnText;

    public String getButtonText() {
        // Copies button.btnText into btnText on an empty read and keeps it, so later changes to
        // button are not seen once it is set; getButtonLink does the same for link.
        if (TextUtils.isEmpty(btnText) && button != null) {
            btnText = button.btnText;
        }
        return btnText;
    }

    public String getButtonLink() {
        if (TextUtils.isEmpty(link) && button != null) {
            link = button.link;
        }
        return link;
    }
}
