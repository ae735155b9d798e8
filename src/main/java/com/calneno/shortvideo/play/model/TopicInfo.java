/*
 * Describes a topic by numeric id, title and url.
 */
package com.calneno.shortvideo.play.model;

public class TopicInfo {
    public int topic_id;
    public String topic_title;   //topic名称
    public String url;
}
