/*
 * Maps a text link entry of an HTTP JSON response through Gson. It has no setters, so values come
 * only from the constructors or from Gson filling the fields reflectively.
 */
package com.zentaFen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model 格式 和http 请求获取到的相对应
 */

public class NetText implements Serializable {

    @SerializedName(value = "url", alternate = {"link"})
    protected String clickUrl;
    @SerializedName(value = "title", alternate = {"name"})
    protected String text;
    @SerializedName("desc")
    protected String description;

    public NetText() {

    }

    public NetText(String clickUrl, String text, String description) {
        this.clickUrl = clickUrl;
        this.text = text;
        this.description = description;
    }

    /**
     * Leaves description null for entries that carry only a link and its label.
     */
    public NetText(String clickUrl, String text) {
        this(clickUrl, text, null);
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getText() {
        return text;
    }
}
