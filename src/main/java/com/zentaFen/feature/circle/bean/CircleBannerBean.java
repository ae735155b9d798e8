/*
 * Holds the list of banner entries that DBannerHolder shows as one carousel row.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;
import java.util.List;

public class CircleBannerBean implements Serializable {

    public List<DLabelHeadBean.DBannerBean> banner;
}
