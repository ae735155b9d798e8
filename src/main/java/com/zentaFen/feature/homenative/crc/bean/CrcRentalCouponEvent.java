/*
 * Carries coupon claim results and dialog actions over the default EventBus. post sends a result
 * with its source type and id, leaving action null. postAction sends only the source type and an
 * action such as CLOSE, with sourceId and result null. The string constants name the source types
 * and the close action.
 */
package com.zentaFen.feature.homenative.crc.bean;

import org.greenrobot.eventbus.EventBus;

public class CrcRentalCouponEvent {

    public static final String HOME_COUPON = "home_coupon619";

    public static final String CHARTERED_HOME = "chartered_home";

    public static final String AIRPORT_TRANSFER_HOME = "airportTransfer_home";

    public static final String CLOSE = "close";

    public String sourceType;
    public String sourceId;
    public CrcRentalCouponResult result;
    public String action;

    /**
     * action is not set here and stays null unless postAction assigns it.
     */
    public CrcRentalCouponEvent(String sourceType, String sourceId, CrcRentalCouponResult result) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;
        this.result = result;
    }

    public static void postAction(String sourceType, String action) {
        CrcRentalCouponEvent event = new CrcRentalCouponEvent(sourceType, null, null);
        event.action = action;
        EventBus.getDefault().post(event);
    }

    public static void post(String sourceType, String sourceId, CrcRentalCouponResult result) {
        CrcRentalCouponEvent event = new CrcRentalCouponEvent(sourceType, sourceId, result);
        EventBus.getDefault().post(event);
    }
}
