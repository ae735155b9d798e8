/*
 * Describes one goods item; BannerView shows its pic, name, min_final_price and
 * user_select_percent.
 */
package com.calneno.shortvideo.play.model;

public class GoodsInfo {
    public int id;
    public String name;
    public String pic;
    public String min_final_price;
    public String url;
    public String min_retail_price; //原价
    public String user_select_percent;
}
