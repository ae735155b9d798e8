/*
 * Featured search entry with images, a link, an extra parameter and a type. Its openRule JSON key
 * maps to an EasyCityAndLandmark rule. TYPE_SEARCH gives the value "search" for type.
 */
package com.zentaFen.feature.homenative.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class SearchFeaturedBean implements Serializable {
    public static final String TYPE_SEARCH = "search";

    public String img;
    public String subImg;
    public String link;
    public String extraParam;
    public String type;
    public String zzcConfigUrl;

    @SerializedName("openRule")
    public EasyCityAndLandmark easyCityAndLandmark;
}
