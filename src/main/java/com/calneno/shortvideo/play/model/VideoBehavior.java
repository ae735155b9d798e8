/*
 * A plain mutable record of one tracked user action on a video, where each field has a getter and
 * a setter and no value is checked or converted.
 */
package com.calneno.shortvideo.play.model;

/*
 * 用户行为统计：记录行为、来源、视频id、播放时长等
 */
public class VideoBehavior {
    public static final String SOURCE_INDEX = "index"; //首页（推荐页）
    public static final String SOURCE_HOT_SPOT = "hotSpot"; //热点
    public static final String SOURCE_MY_VIDEO = "myVideo"; //我的视频
    public static final String SOURCE_PLAY_VIDEO = "playVideo"; //视频播放页

    private String behavior;
    /**
     * Defaults to the index source when setSource is never called; the four SOURCE constants are
     * the predefined values, but any string is accepted.
     */
    private String source = SOURCE_INDEX;
    private String videoId;
    private String jumpLink;
    private String netState;
    private String userid;
    /**
     * Stored exactly as the caller gives it; this class applies no unit or range.
     */
    private int videoPlayTime;
    /**
     * Set by the caller; this class never reads the clock itself.
     */
    private long currentTime;

    public String getBehavior() {
        return behavior;
    }

    public String getSource() {
        return source;
    }

    public String getVideoId() {
        return videoId;
    }

    public String getJumpLink() {
        return jumpLink;
    }

    public String getNetState() {
        return netState;
    }

    public String getUserid() {
        return userid;
    }

    public int getVideoPlayTime() {
        return videoPlayTime;
    }

    public long getCurrentTime() {
        return currentTime;
    }

    public void setBehavior(String behavior) {
        this.behavior = behavior;
    }

    /**
     * Passing null replaces the default source, so getSource then returns null.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public void setJumpLink(String jumpLink) {
        this.jumpLink = jumpLink;
    }

    public void setNetState(String netState) {
        this.netState = netState;
    }

    public void setUserid(String userid) {
        this.userid = userid;
    }

    public void setVideoPlayTime(int videoPlayTime) {
        this.videoPlayTime = videoPlayTime;
    }

    public void setCurrentTime(long currentTime) {
        this.currentTime = currentTime;
    }
}
