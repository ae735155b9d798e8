/*
 * Flat result of a publish request. toCircleBean rebuilds the nested CircleBean shape and groups
 * the comment, like, collect and location fields into their own objects. errorMessage is not
 * carried over.
 */
package com.zentaFen.feature.circle.publisher.circle;

import android.text.TextUtils;

import com.zentaFen.feature.circle.bean.CircleBean.CircleGroupBean;
import com.zentaFen.feature.circle.bean.CircleBean.CircleImgBean;
import com.zentaFen.feature.circle.bean.CircleBean.CircleTopicBean;
import com.zentaFen.feature.circle.bean.CircleBean.CircleUserBean;
import com.zentaFen.feature.circle.bean.CircleBean.CircleVideoBean;
import com.zentaFen.feature.circle.bean.CircleBean.CommentBean;
import com.zentaFen.feature.circle.bean.CircleBean.LikeCollectBean;
import com.zentaFen.feature.circle.bean.CircleBean.Location;

import java.io.Serializable;
import java.util.List;

/**
 * 圈子发布结果数据结构
 */
public class SubmitResult implements Serializable{
    public String id;
    public int type;//圈子类型
    public CircleGroupBean group;
    public List<CircleTopicBean> topics;
    public CircleUserBean user;
    public List<CircleImgBean> imgs;
    public CircleVideoBean video;
    public int width;//封面宽度
    public int height;//封面高度
    public String content;
    public String url;
    public int comment_num;
    public String commentUrl;//评论地址
    /**
     * like and collect hold a flag, and like_num and collect_num hold the counts; toCircleBean
     * pairs each flag with its count in a LikeCollectBean.
     */
    public int like;
    public int like_num;
    public int collect;
    public int collect_num;
    public String city;//城市名称
    public String region;
    public String fromType;//来源类型
    public String view_num;
    public long add_time; //创建时间
    /**
     * 错误信息
     */
    public String errorMessage;

    /**
     * Fully qualified because this package has its own CircleBean class.
     */
    public com.zentaFen.feature.circle.bean.CircleBean toCircleBean() {
        com.zentaFen.feature.circle.bean.CircleBean circle = new com.zentaFen.feature.circle.bean.CircleBean();
        circle.id = id;
        circle.type = type;
        circle.group = group;
        circle.topics = topics;
        circle.user = user;
        circle.imgs = imgs;
        circle.video = video;
        circle.width = width;
        circle.height = height;
        circle.content = content;
        circle.url = url;
        circle.add_time = add_time;
        circle.view_num = view_num;
        // comment, like and collect objects are always created, even when their counts are zero.
        circle.comment = new CommentBean();
        circle.comment.url = commentUrl;
        circle.comment.num = comment_num;

        circle.like = new LikeCollectBean();
        circle.like.whether = like;
        circle.like.num = like_num;

        circle.collect = new LikeCollectBean();
        circle.collect.whether = collect;
        circle.collect.num = collect_num;
        // The location name combines region and city: region "A" and city "B" give "A·B", region
        // alone gives "A" and city alone gives "B". With both empty, location is never assigned.
        if(TextUtils.isEmpty(region)){
            if(!TextUtils.isEmpty(city)){
                circle.location = new Location();
                circle.location.name = city;
            }
        }else{
            circle.location = new Location();
            circle.location.name = region;
            if(!TextUtils.isEmpty(city)){
                circle.location.name = circle.location.name+"·"+city;
            }

        }
        // Set unconditionally rather than taken from the response, while fromType is copied from
        // this result.
        circle.is_me="1";
        circle.fromType = fromType;
        return circle;
    }
}
