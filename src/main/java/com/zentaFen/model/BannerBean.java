/*
 * Extends NetImage with a business type, an AdTJBean and the ad slot, channel and material names.
 */
package com.zentaFen.model;

import com.zentaFen.feature.home.ad.AdTJBean;

public class BannerBean extends NetImage {

    public String businessType;
    public AdTJBean tj;

    public String adBitName;//广告位名称

    public String adChannelName;//广告渠道名称

    public String adMatterName;//广告素材名称

}
