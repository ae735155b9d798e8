/*
 * Holds a list of recommended users, with an anchor string kept alongside it and a fixed
 * serialVersionUID.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;
import java.util.List;

public class FollowRecommendListBean implements Serializable {
    private static final long serialVersionUID = 7825280507158413893L;

    public String anchor;
    public List<FollowRecommendBean> list;

}
