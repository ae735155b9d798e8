/*
 * Serializable content block with a background value and a tip list; the JSON key "type" fills
 * contentType.
 */
package com.zentaFen.feature.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssistantContent implements Serializable {

    @SerializedName("type")
    public String contentType;
    public String bg;
    public List<AssistantTip> tips;

}
