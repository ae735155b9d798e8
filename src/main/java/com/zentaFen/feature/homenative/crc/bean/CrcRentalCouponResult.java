/*
 * Coupon keys grouped by the outcome of a claim request; the dialog marks a coupon claimed when
 * its key appears in success or has.
 */
package com.zentaFen.feature.homenative.crc.bean;

import java.io.Serializable;
import java.util.List;

public class CrcRentalCouponResult implements Serializable {

    public List<String> has;
    public List<String> success;
    public List<String> fail;
}
