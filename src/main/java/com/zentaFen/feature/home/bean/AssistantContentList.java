/*
 * Serializable content list with the same three fields as AssistantContent, plus a fixed
 * serialVersionUID so the stream id does not change when the class is edited.
 */
package com.zentaFen.feature.home.bean;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AssistantContentList implements Serializable {
    private static final long serialVersionUID = 4838495710526406156L;

    @SerializedName("type")
    public String contentType;
    public String bg;
    public List<AssistantTip> tips;
}
