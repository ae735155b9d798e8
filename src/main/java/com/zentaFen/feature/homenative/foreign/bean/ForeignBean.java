/*
 * Top-level page data: the head items with raw JSON data, the header item taken from among those
 * heads, and an ad banner item.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.google.gson.JsonElement;
import com.zentaFen.feature.homenative.bean.HomeBean;

import java.io.Serializable;
import java.util.List;

public class ForeignBean implements Serializable {

    private static final long serialVersionUID = 1111014485724389489L;

    public List<HomeBean<JsonElement>> list;      // feed 流heads
    public HeaderItem header;           // heads 中的 header item
    public HomeAdBannerBean homeAdBannerBean;
}
