/*
 * Serializable WeChat state for a member: binding and follow flags, plus a nested bubble holding a
 * title, a subtitle and a follow link.
 */
package com.zentaFen.feature.mine.model;

import androidx.annotation.Keep;

import java.io.Serializable;

@Keep
public class MineWechat implements Serializable {
    public boolean isBindWechat;
    public boolean isFollowWechat;
    public MineWechatBubble bubble;

    @Keep
    public static class MineWechatBubble implements Serializable {

        public String title;
        public String subTitle;
        public String followWechatLink;

    }
}
