/*
 * Holds one article in the discount list: its id, title, cover, detail link, release time, counts,
 * tags, author and share text.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.IRemoveItem;

import java.util.List;

/**
 * 特惠好物
 */
public class DiscountBean extends IHomeItem implements IRemoveItem {

    public String articleId;
    public String title;

    public String coverImage;
    public String detailUrl;
    public String releaseTime;
    /**
     * Review and share counts are strings, so they must be parsed before any math.
     */
    public String reviewCount;
    public String shareCount;

    public List<Tag> tags;
    public Author author;
    public Share share;

    public static class Tag {
        public String tagId;
        public String tagName;
        /**
         * This is a primitive, so a tag sent without this key reads as not highlighted.
         */
        public boolean highlighted; // 是否高亮
    }

    public static class Share {
        public String shareUrl;
        public String shareTitle;
        public String shareContent;
    }

    public static class Author {
        public String authorName;
        public String authorAvatar;
    }
}
