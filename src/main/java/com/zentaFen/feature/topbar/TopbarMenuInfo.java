/*
 * Gson model of one topbar menu entry. Getters turn its string size fields into floats and fall
 * back to fixed defaults.
 */
package com.zentaFen.feature.topbar;

import com.google.gson.annotations.SerializedName;
import com.calneno.common.util.NumberUtils;

import java.io.Serializable;

public class TopbarMenuInfo implements Serializable {

    /**
     * In JSON, color also accepts textColor, and url also accepts link.
     */
    @SerializedName(value = "color",alternate = {"textColor"})
    public String color;

    @SerializedName(value = "url",alternate = {"link"})
    public String url;

    public String id;

    public String type;

    public String text;

    public String icon;

    public String topIcon;

    public String bubbleIcon;

    public String bubbleH;

    public String bubbleW;

    public String imageW;

    public String imageH;

    public boolean isNeedLogin;


    public float getBubbleHeight(){
        // Values at or below zero give a bubble 18 high and 47 wide. The image getters also reject
        // NaN and infinity and default to 24.
        float h = NumberUtils.toFloat(bubbleH);
        return h<=0? 18.0f:h;
    }

    public float getBubbleWidth(){
        float w =   NumberUtils.toFloat(bubbleW);
        return w<=0? 47.0f:w;
    }

    public float getImageHeight(){
        float h = NumberUtils.toFloat(imageH);
        return h<=0|| Float.isNaN(h) || Float.isInfinite(h)? 24.0f:h;
    }

    public float getImageWidth(){
        float w = NumberUtils.toFloat(imageW);
        return w<=0|| Float.isNaN(w) || Float.isInfinite(w) ? 24.0f:w;
    }
}
