/*
 * Describes one recommended user to follow: id, user type, nickname, avatar, follow relation and
 * profile URL, with a fixed serialVersionUID.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;

public class FollowRecommendBean implements Serializable {
    private static final long serialVersionUID = 8129308596674812193L;
    public String user_id;
    public String user_type;
    public String nickname;
    public String avatar;
    public int follow_type;
    public String url;
}
