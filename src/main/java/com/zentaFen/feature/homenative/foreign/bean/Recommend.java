/*
 * Recommendation item holding a single list of banner entries.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class Recommend extends IHomeItem {

    public List<HomeInfo> listBanner;

}
