/*
 * Groups several recommendation cards into one entry of the twoList in DiscoveryRecommendListBean.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;
import java.util.List;

public class DiscoveryTwoRecommendBean implements Serializable {
    private static final long serialVersionUID = -6114695697693153165L;
    public List<DiscoveryRecommendBean> list;
}
