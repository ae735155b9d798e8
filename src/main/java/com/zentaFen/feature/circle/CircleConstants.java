/*
 * Holds relative request paths for note actions and string keys that name pages. Entries
 * containing %s are format templates that take one argument, as in String.format(LIKE_URL, id).
 * BOOT_PAGE is also used as a saved preference flag.
 */
package com.zentaFen.feature.circle;

/**
 * Constants only, for use by the circle feature.
 */
public class CircleConstants {

    //关注
    public static final String FOLLOW_URL = "/note/v1/follow";
    //取消关注
    public static final String UN_FOLLOW_URL = "/note/v1/un_follow";

    //点赞
    public static final String LIKE_URL = "/note/v1/like/%s";
    //取消点赞
    public static final String UNLIKE_URL = "/note/v1/unlike/%s";
    //收藏
    public static final String COLLECT_URL = "/note/v1/collect/%s";
    //取消收藏
    public static final String UN_COLLECT_URL = "/note/v1/un_collect/%s";
    //删除帖子
    public static final String UN_NOTE_URL = "/note/v1/un_note/%s";

    //分享
    public static final String NOTE_SHARE_URL = "/note/v2/note_share";

    // 发送浏览数据
    public static final String SKIM_URL = "/note/v1/skim";

    // 获取标签数据
    public static final String LABEL_URL = "/note/v2/label/%s";

    // 发现页面
    public static final String DISCOVERY_PAGE = "zjq_discovery_page";

    // 关注页面
    public static final String FOLLOW_PAGE = "zjq_follow_page";

    // 启动页面
    public static final String BOOT_PAGE = "zjq_boot_page";
}
