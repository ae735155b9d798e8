/*
 * One comment entry inside an MHCommentListBean, with its image, avatar, nickname, time, content
 * and location held as strings.
 */
package com.zentaFen.feature.homenative.motorhome.bean;

import java.io.Serializable;

public class MHCommentBean implements Serializable {
    public String img;
    public String avater;
    public String nickName;
    public String time;
    public String content;
    public String location;
}
