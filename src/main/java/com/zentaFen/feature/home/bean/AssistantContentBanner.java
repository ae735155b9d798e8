/*
 * Banner-form content bean with business type, background and tips on top of BusinessBean's source
 * fields; the JSON key "type" maps to contentType.
 */
package com.zentaFen.feature.home.bean;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AssistantContentBanner extends BusinessBean {
    private static final long serialVersionUID = 4376751135622744893L;

    public String businessType;
    public String bg;
    public List<AssistantTip> tips;

    @SerializedName("type")
    public String contentType;
}
