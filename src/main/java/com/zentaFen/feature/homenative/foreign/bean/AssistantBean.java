/*
 * Holds one assistant card for a car rental order: the order text, countdown, car, pickup and
 * drop-off dates, price, place, notices, an action button and a badge. The nested info types
 * implement Serializable and are reached through plain public fields.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.home.bean.Function;
import com.zentaFen.feature.home.bean.HelperInfo;
import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.SuggestionsBean;

import java.io.Serializable;
import java.util.List;

public class AssistantBean extends IHomeItem {
    /**
     * Stage codes run from unpaid through deposit, pickup and drop-off to review. They are
     * strings, so any comparison against them must use equals.
     */
    public final static String STATUS_UNPAID = "unpaid";                        //未支付
    public final static String STATUS_DEPOSIT = "deposit";                      //支付定金
    public final static String STATUS_BEFORE_PICKUP = "before_pickup";          //取车前
    public final static String STATUS_AFTER_PICKUP = "after_pickup";            //取车后
    public final static String STATUS_BEFORE_DROPOFF = "before_dropoff";        //还车前
    public final static String STATUS_AFTER_DROPOFF = "after_dropoff";          //还车后
    public final static String STATUS_COMMENT = "comment";                      //去点评

    public HelperInfo info;
    public ContentInfo content;
    public List<Function> function;
    public ActionInfo action;
    public String order;
    /**
     * The counts, dates and price arrive as strings, so any arithmetic needs parsing first.
     */
    public String count_down;
    public String all_orders;
    public String car_name;
    public String car_img;
    public String pickup_date;
    public String dropoff_date;
    public String price;
    public String range;
    public String location;
    public String attention;
    public String tip;
    public BadgeInfo badge;

    public static class ContentInfo implements Serializable {
        public String contentUrl;           //内容地址
        public String circumstances;        //取车前/取车后/还车前/还车后
        /**
         * This is null when nothing fills it, so check it before looping.
         */
        public List<SuggestionsBean> suggestions;
    }

    public static class ActionInfo implements Serializable {
        public String url;                  //按钮链接地址
        public String text;                 //按钮文案
    }

    public static class BadgeInfo implements Serializable {
        public String text;
    }
}
