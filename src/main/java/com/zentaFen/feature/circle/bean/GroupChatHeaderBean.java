/*
 * Holds header data for a group chat list: a URL and a channel count, both passed in through its
 * only constructor.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class GroupChatHeaderBean implements Serializable {

    public String url;
    public int channel_num;

    public GroupChatHeaderBean(String url, int channel_num) {
        this.url = url;
        this.channel_num = channel_num;
    }
}
