/*
 * Response body of the circle-list request; CircleModel posts its list to observers.
 */
package com.zentaFen.feature.circle.publisher.circle;

import java.io.Serializable;
import java.util.List;

/**
 * 发布页选择圈子的列表数据对象
 */
public class CircleBean implements Serializable {
    public List<CircleItem> list;
}
