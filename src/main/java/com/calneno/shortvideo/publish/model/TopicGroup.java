/*
 * Gson model for the topic list: the group key wraps data whose list holds PublishTopicInfo
 * entries, and each level stays null when its key is absent.
 */
package com.calneno.shortvideo.publish.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TopicGroup {

    @Expose
    @SerializedName("middleware_group__TuTu_Topic_GetReleaseList1")
    public TopicIndex topicIndex;

    public static class TopicIndex {
        public TopicSecondData data;
    }

    public static class TopicSecondData {
        public List<PublishTopicInfo> list;
    }
}
