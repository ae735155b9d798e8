/*
 * Describes one post in a circle feed: its author, group, location, topics, video or images,
 * comments, likes, collects and share data. It also holds display-only state, such as the text
 * expand state and an image size that holders may adjust. The getters for comment, like, location
 * and share each create an empty object on the first call and store it, so callers can chain field
 * reads without null checks. Reading the public fields directly can still give null. getItemType
 * turns the numeric type into the list item type that picks a holder.
 */
package com.zentaFen.feature.circle.bean;

import android.text.TextUtils;

import com.zentaFen.feature.share.ShareBean;
import com.calneno.common.util.SpanUtils;
import com.calneno.common.widget.recyclerview.TalentItemType;

import java.io.Serializable;
import java.util.List;

public class CircleBean implements Serializable, TalentItemType {

    public String id;
    public String title;
    public String content;
    public long add_time;
    public String is_me;
    public CircleUserBean user;
    public CircleGroupBean group;
    public Location location;
    public Location real_location;
    public List<CircleTopicBean> topics;
    public CircleVideoBean video;//视频对象
    public List<CircleImgBean> imgs;
    public LikeCollectBean collect;
    public CommentBean comment;
    public LikeCollectBean like;
    public NameIconUrlBean type_label;

    public int type;
    public boolean showFollow;

    public String fromType;

    public String url;

    public String errorMessage;

    public String report_url;
    /**
     * CircleHolder writes this on the post whenever the user toggles the expandable content text.
     */
    public int contentExpandState;
    public String view_num;//浏览量数

    /**
     * CircleHolder2 overwrites height with 4/7 of width for single-image posts when width is
     * positive.
     */
    public int width;
    public int height;

    public static class CircleUserBean implements Serializable {
        public long user_id;

        public String nickname;
        public String avatar;
        public int follow_type;
        public String url;
    }

    public static class CircleGroupBean extends NameIconUrlBean {
        public String id;
        public String zjq_name;
        public String en_name;
        public String people_num;
    }

    public static class CircleTopicBean implements Serializable {
        public String id;
        public String title;
        public String url;
    }

    public static class CircleVideoCover implements Serializable {
        public String coverUrl;
        public String height;
        public String width;
        public String coverType;
    }

    public static class CircleImgBean implements Serializable {
        public String img;
        public String thumbnail;
    }

    public static class CircleVideoBean implements Serializable {
        public String video_id;
        public String video_url;
    }


    public static class Location extends NameIconUrlBean {
        public String prefix;
    }


    public static class NameIconUrlBean implements Serializable {
        public String url;
        public String name;
        public String icon;
    }

    public static class CommentBean implements Serializable {
        public List<CommentItem> list;
        public int num;
        public String url;
    }

    public static class LikeCollectBean implements Serializable {
        public int num;
        public int whether;//喜欢+收藏 0 1
    }


    public static class CommentItem implements Serializable {
        public CircleUserBean user;
        public String content;
        public String id;

        /**
         * 使用nickname作为前缀
         */
        public CharSequence buildNicknameContent() {
            // The bold prefix is the nickname plus a full-width colon, used only when both content
            // and nickname are non-empty; for example "nick" and "hi" give bold "nick：" then "hi".
            // Otherwise the raw content is returned, which may be null.
            if (!TextUtils.isEmpty(content) && user != null && !TextUtils.isEmpty(user.nickname)) {
                return new SpanUtils()
                        .append(user.nickname + "：")
                        .setBold()
                        .append(content)
                        .create();
            } else {
                return content;
            }
        }
    }

    @Override
    public int getItemType() {
        // only type 3 gets an item type of its own
        if (type == 3) {
            // Any other value, for example type 2 or an unknown type, shares item type 0.
            return type;
        }
        return 0;
    }


    public CommentBean getComment() {
        // Creates and stores the empty object on first access, so later calls and the field itself
        // return the same instance.
        if (comment == null) {
            comment = new CommentBean();
        }

        return comment;
    }

    public boolean isMe() {
        // Accepts "1", or "true" in any letter case; null, "0" and any other text give false.
        return "1".equals(is_me) || "true".equalsIgnoreCase(is_me);
    }

    public boolean hasVideo() {
        // A video object whose URL is empty counts as no video.
        return video != null && !TextUtils.isEmpty(video.video_url);
    }


    public LikeCollectBean getLike() {
        if (like == null) {
            like = new LikeCollectBean();
        }
        return like;
    }

    public Location getLocation() {
        if (location == null) {
            location = new Location();
        }
        return location;
    }


    /**
     * Like the other lazy getters, getShare fills this field on first call if the server sent
     * none.
     */
    public ShareBean share;

    public ShareBean getShare() {
        if (share == null) {
            share = new ShareBean();
        }
        return share;
    }


}
