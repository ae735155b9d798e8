/*
 * Request body for publishing a post, written out by Gson. fromType goes out under the JSON name
 * page_source, and type and source start with fixed default values.
 */
package com.zentaFen.feature.circle.publisher.submit;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class SubmitParam implements Serializable {

    public String city;     // 城市
    public String type = "1";
    public String group_id; // 圈子id
    public String region;
    public String line;     // 线路
    public List<String> imgs;
    public List<String> topics; // 话题id集合
    public String surveys_id; // 问卷id
    public Object content; // 内容对象
    public String source = "zzc_android";
    @SerializedName("page_source")
    public String fromType;
}
