/*
 * Banner item whose entries are ads rather than HomeInfo entries.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.home.ad.AdBean;
import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class SSPBannerBean extends IHomeItem {

    public List<AdBean> listBanner;

}
