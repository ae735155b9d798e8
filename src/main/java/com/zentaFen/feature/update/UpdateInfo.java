/*
 * Gson model of the update-check response. The top-level field is read from a versioned response
 * key and wraps an UpdateData. Its VersionConfig carries the rule, the offered version, the link,
 * the platform and the channel, which are used to decide whether and how to prompt.
 */
package com.zentaFen.feature.update;

import com.google.gson.annotations.SerializedName;
import com.zentaFen.network.xapi.response.dralabex.DralabexResponse;

import java.io.Serializable;

public class UpdateInfo implements Serializable {

    public static final String UPDATE_DATA_KEY="middleware_group__Homepage_CheckUpdateInfo_v1_15";

    @SerializedName(UPDATE_DATA_KEY)
    public DralabexResponse.ChildData<UpdateData> updateData;

    public static class UpdateData implements Serializable{
        public VersionConfig versionConfig;
    }

    public static class VersionConfig implements Serializable{
        public int rule;//1:普通升级弹框，2:强制升级弹框，其他不显示
        public String app_version;//新版本号
        public String app_link;//升级下载地址
        public String app_remark;
        public String title;
        public String sys_type;//平台 android ios
        public String app_channel;// app包渠道
        public String env_flag;
        public String space;
        public String explain;//规则说明
    }
}
