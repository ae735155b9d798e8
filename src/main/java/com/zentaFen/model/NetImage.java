/*
 * Maps one image entry of an HTTP JSON response onto fields through Gson, and accepts several key
 * spellings for some fields. It also keeps a few display attributes that are set from code.
 * Instances are Serializable, so they can be passed whole between components.
 */
package com.zentaFen.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Model 格式 和http 请求获取到的相对应
 */

public class NetImage implements Serializable {
    /**
     * When parsing, "url", "link" or "board_url" all fill clickUrl, and output writes "url". If
     * several of these keys appear, the value Gson reads last wins.
     */
    @SerializedName(value = "url", alternate = {"link", "board_url"})
    protected String clickUrl;
    @SerializedName(value = "img", alternate = "board_pic")
    protected String imageUrl;
    @SerializedName(value = "title", alternate = "board_title")
    protected String title;
    @SerializedName("desc")
    protected String description;
    /**
     * These fields have no annotation, so radius, backdropIcon and tag use their field names as
     * JSON keys. Radius stays 0 when the key is absent.
     */
    protected int radius;
    protected String backdropIcon;
    protected String tag;
    public String topTitle;

    public NetImage() {}

    /**
     * The image URL comes before the click URL here, unlike NetText, which takes the click URL
     * first.
     */
    public NetImage(String imageUrl, String clickUrl, String title, String description) {
        this.imageUrl = imageUrl;
        this.clickUrl = clickUrl;
        this.title = title;
        this.description = description;
    }

    public String getBackdropIcon() {
        return backdropIcon;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public String getDescription() {
        return description;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public int getRadius() {
        return radius;
    }

    public String getTag() {
        return tag;
    }

    public String getTitle() {
        return title;
    }

    public void setBackdropIcon(String backdropIcon) {
        this.backdropIcon = backdropIcon;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setRadius(int radius) {
        this.radius = radius;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
