/*
 * Base class for home-list items, extending BusinessBean, with a ui type, identifiers and tracking
 * fields. Each on* hook maps a lifecycle or user action to one EVENT_ code and passes it to track.
 * track does nothing here unless overridden. Only onFirstExpose checks hasTracked, so it reports
 * at most once per instance, while the other hooks report on every call.
 */
package com.zentaFen.feature.homenative.bean;

import com.zentaFen.feature.home.bean.BusinessBean;

import java.io.Serializable;

public class IHomeItem extends BusinessBean implements Serializable {
    private static final long serialVersionUID = 5794295276975355379L;

    public String uiType;

    /**
     * Set by onFirstExpose after its first report, so later calls skip EVENT_ONE. Nothing here
     * resets it, so a reused instance never reports a first exposure again.
     */
    public boolean hasTracked;

    public String type;

    public String destType;

    public String sourceId;

    public String actionId;

    public String abTest;

    public String contentId;

    public String feedTypeName;

    public int feedPage;

    /**
     * Starts true for every new instance, and nothing in this class clears it.
     */
    public boolean isDataChanged = true;

    public String homeTag;

    /**
     * Item-kind keys whose literal values are case-sensitive and mixed in style; for example,
     * ORDER_ASSIST is "orderAssist" while CRC_ORDER_ASSIST is "CRCOrderAssist".
     */
    public static final String SSP_BANNER = "sspBanner";
    public static final String AD_BANNER = "adBanner";
    public static final String HEADER = "header";
    public static final String HOT_TOP = "hotTop";
    public static final String CUSTOMIZED_HOT_TOP = "customizedHotTop";
    public static final String WENDA = "wenda";
    public static final String GONGLVE = "gonglve";
    public static final String DEALER = "dealer";
    public static final String TRAVELS = "travels";
    public static final String TRAVELS_1 = "travels_1";
    public static final String TRAVELS_2 = "travels_2";
    public static final String TRAVELS_3 = "travels_3";
    public static final String POI_GOOD = "poiGood";


    public static final String ATTRACTION = "attraction";

    public static final String SINGLE_BANNER = "singleBanner";
    public static final String TWO_BANNER_TOP = "twoBannerTop";
    public static final String TWO_BANNER_BOTTOM = "twoBannerBottom";
    public static final String SINGLE_BANNER_A = "singleBannerA";
    public static final String SINGLE_BANNER_B = "singleBannerB";
    public static final String THREE_BANNER_A = "threeBannerA";
    public static final String THREE_BANNER_B = "threeBannerB";
    public static final String FOUR_BANNER = "fourBanner";
    public static final String FIVE_BANNER = "fiveBanner";
    public static final String DISCOUNT = "discount";
    public static final String ACTIVITY = "activity";

    public static final String TOW_ROW_BANNER = "towRowBanner";

    public static final String BENEFIT = "benefit";
    public static final String BENEFIT_2 = "benefit2";
    public static final String ORDER_ASSIST = "orderAssist";
    public static final String CRC_ORDER_ASSIST = "CRCOrderAssist";
    public static final String CYCLE_CARD = "cycleCard";
    public static final String RECOMMEND = "recommend";

    public static final String JOURNEY_X = "journeyx";

    public static final String INTERVAL = "interval";
    public static final String AD_INTERVAL = "adInterval";

    public static final String COUPON_BANNER = "couponBanner";
    public static final String MORE_CARS = "moreCars";
    public static final String RECOMMENDED_ROUTE = "recommendedRoute";
    public static final String RV_CAMP = "rvCamp";
    public static final String ACCOMMODATION = "accommodation";
    public static final String POPULAR = "popular";
    public static final String SUBSCRIBE = "subscribe";
    public static final String FEED_TABS = "feedTabs";
    public static final String HELP_BANNER = "helpBanner";
    public static final String HELP_BANNER_2 = "helpBanner2";
    public static final String SERVICE_ADVANTAGE = "serviceAdvantage";
    public static final String ADVANTAGE = "advantage";

    /**
     * Codes passed to track(): 0 every exposure, 1 first exposure, 2 detach, 3 load more, 4 click,
     * 5 like, 6 unlike.
     */
    public static final int EVENT_ZERO = 0;
    public static final int EVENT_ONE = 1;
    public static final int EVENT_TWO = 2;
    public static final int EVENT_THREE = 3;
    public static final int EVENT_CLICK = 4;
    public static final int EVENT_LIKE = 5;
    public static final int EVENT_UNLIKE = 6;

    // tracks the first exposure only once
    public void onFirstExpose() {
        // track runs before the flag is set, so if track throws, the flag stays false and the next
        // call tries again.
        if (!this.hasTracked) {
            this.track(EVENT_ONE);
            this.hasTracked = true;
        }
    }

    /**
     * No hasTracked check here, so every exposure is reported with EVENT_ZERO, including the
     * first, alongside onFirstExpose.
     */
    public void onExpose() {
        this.track(EVENT_ZERO);
    }

    public void onDetach() {
        this.track(EVENT_TWO);
    }

    public void onLoadMore() {
        this.track(EVENT_THREE);
    }

    public void onItemClick() {
        this.track(EVENT_CLICK);
    }

    public void onLike() {
        this.track(EVENT_LIKE);
    }

    public void onUnlike() {
        this.track(EVENT_UNLIKE);
    }

    /**
     * Empty hook that receives one of the EVENT_ codes; calling the on* methods has no visible
     * effect unless a subclass overrides it.
     */
    public void track(int eventCode) {
    }
}
