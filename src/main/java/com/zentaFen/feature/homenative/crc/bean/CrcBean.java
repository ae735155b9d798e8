/*
 * Serializable page payload: a header, a list of home items whose bodies stay as Gson JsonElement
 * trees rather than typed objects, and an ad banner.
 */
package com.zentaFen.feature.homenative.crc.bean;

import com.google.gson.JsonElement;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.foreign.bean.HomeAdBannerBean;

import java.io.Serializable;
import java.util.List;

public class CrcBean implements Serializable {

    public CrcHeadersBean header;
    public List<HomeBean<JsonElement>> list;
    public HomeAdBannerBean homeAdBannerBean;
}
