/*
 * Feed item that wraps a single ad for the home ad banner.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;

public class HomeAdBannerBean extends IHomeItem {
    public AdBean adBean;
}
