/*
 * Response body of the motorhome home endpoints: a header, an ad banner bean, and the rows, whose
 * JSON payloads stay raw until MotorHomeModel converts them.
 */
package com.zentaFen.feature.homenative.motorhome.bean;

import com.google.gson.JsonElement;
import com.zentaFen.feature.homenative.bean.HomeBean;
import com.zentaFen.feature.homenative.foreign.bean.HomeAdBannerBean;

import java.io.Serializable;
import java.util.List;

public class MHBean implements Serializable {
    public MHHeadersBean header;
    public HomeAdBannerBean homeAdBannerBean;
    public List<HomeBean<JsonElement>> list;
}
