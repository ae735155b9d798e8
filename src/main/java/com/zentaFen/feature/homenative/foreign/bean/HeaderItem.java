/*
 * Header data added to the base header fields: driver age info, the search box and the featured
 * items.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.BaseHeaderBean;
import com.zentaFen.feature.homenative.bean.DriverAgeBean;
import com.zentaFen.feature.homenative.bean.EasyFeaturedBean;
import com.zentaFen.feature.homenative.bean.SearchBoxBean;

import java.io.Serializable;

public class HeaderItem extends BaseHeaderBean implements Serializable {


    private static final long serialVersionUID = 8433414435628747754L;

    public DriverAgeBean driverAgeInfo; //司机年龄
    public SearchBoxBean searchBox;
    public EasyFeaturedBean easyFeatured;//易用推荐
    /**
     * This is an int flag, not a boolean, so callers test its number.
     */
    public int mustLogin;   //弹出登陆层
}
