/*
 * Plugin identifier strings; POPULAR and CALL_CAR are matched in the home page switch statements
 * to choose a map view.
 */
package com.dralabex.supermap.base;

public interface FlutterPluginIds {
    String POPULAR = "10000002";
    String CALL_CAR = "10000004";
    String RECOMMEND_ROUTE = "10000009";
    String JOURNEY = "10000015";
    String NIGHT = "10000018";
    String CAMPGROUND = "10000019";


    String ARTICLE_MENTION = "10000022";
    String OCR = "10000023";
    String ROADMAP = "10000024";

}
