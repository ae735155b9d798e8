/*
 * Plain serializable holder for a badge; the type field is a free string that callers match
 * against the constants below.
 */
package com.zentaFen.feature.customservice.repository.bean;

import java.io.Serializable;

public class Badge implements Serializable {

    /**
     * Only defined here; nothing in this class checks that type holds one of these values.
     */
    public static final String TYPE_TEXT = "text";
    public static final String TYPE_DOT = "dot";
    public static final String TYPE_IMAGE = "image";
    public static final String TYPE_GIF = "gif";


    //徽标类型：
    // text文字；
    // dot小红点；
    // image图片；
    // gif轮播gif图
    public String type;
    public String text;
    public String img;
    //是否点击，跟进类别，
    // reddot:淡出，键值消失。
    // popular:淡出，键值仍在
    public int click;
}
