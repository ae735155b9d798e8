/*
 * Holds six string fields of ad tracking data for JSON conversion, with plain getters and setters
 * and no logic.
 */
package com.zentaFen.feature.home.ad;

import com.google.gson.annotations.SerializedName;

/**
 * Gson maps each field through its SerializedName key, which equals the field name, so renaming a
 * field keeps the JSON key unchanged as long as the annotation stays.
 */
public class AdTJBean {
    @SerializedName("module")
    private String module; //模块名称
    @SerializedName("bitName")
    private String bitName; //位置名称
    @SerializedName("matterName")
    private String matterName; //素材名称
    @SerializedName("channelType")
    private String channelType; //渠道类型
    @SerializedName("channelName")
    private String channelName; //渠道名称
    @SerializedName("id")
    private String id; //广告id

    public String getBitName() {
        return bitName;
    }

    public void setBitName(String bitName) {
        this.bitName = bitName;
    }

    public String getChannelName() {
        return channelName;
    }

    public void setChannelName(String mChannelName) {
        this.channelName = mChannelName;
    }

    public String getChannelType() {
        return channelType;
    }

    public void setChannelType(String channelType) {
        this.channelType = channelType;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getMatterName() {
        return matterName;
    }

    public void setMatterName(String matterName) {
        this.matterName = matterName;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}
