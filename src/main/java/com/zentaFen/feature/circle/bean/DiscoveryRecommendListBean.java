/*
 * Holds two sets of recommendations: a flat list of cards, and a list of groups where each group
 * is itself a card list.
 */
package com.zentaFen.feature.circle.bean;

import java.io.Serializable;
import java.util.List;

public class DiscoveryRecommendListBean implements Serializable {

    private static final long serialVersionUID = -1974921862986983129L;
    public List<DiscoveryRecommendBean> list;
    public List<DiscoveryTwoRecommendBean> twoList;
}
