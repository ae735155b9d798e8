/*
 * Holds one page of circle posts, together with a tips string and an anchor string.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;
import java.util.List;

public class CircleListBean implements Serializable {

    public String tips;
    public String anchor;
    public List<CircleBean> list;
}
