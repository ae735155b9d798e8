/*
 * Holds one video's media urls, author, counts, flags and review fields; status defaults to 1 and
 * the review strings default to empty rather than null.
 */
package com.calneno.shortvideo.play.model;

public class VideoInfo {
    public String video_url; //视频地址
    public String video_id;
    public String cover_url;
    public String nickname; //用户昵称
    public String avatar_url;
    /**
     * The show_ counts are strings, while real_praise_num and real_share_num hold the matching
     * counts as ints.
     */
    public String show_praise_num;  //点赞数量  顶的数量
    public String show_share_num; //分享的数量
    public String url;
    public String topic_id;
    public String video_desc; //发布内容
    public int real_praise_num;
    public int real_share_num;
    public int is_praise; //该返回字段是控制当前视频是否被点赞  1为点赞   0为未点赞
    public int is_del;  //是否删除
    public int city_id;
    public int region_id;
    public String video_name;
    public String source;
    public int status = 1; // 视频审核状态
    public String userid = ""; //发贴人
    public String suggestion = ""; //审核建议
    public String confidence = ""; //审核结果的分数信值
    public String reason_content = ""; // 审核不过原因内容/审核结果描述
}
