/*
 * One entry of the topic list, with activity start and end stored as long values.
 */
package com.calneno.shortvideo.publish.model;

public class PublishTopicInfo {

    public long activity_end_date;
    public long activity_start_date;
    public int being_involved_num;
    public int topic_id;
    public String topic_desc;
    public String topic_title;

}
