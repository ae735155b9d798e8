/*
 * One page of feed response: a title and anchor, heads whose data stays raw JSON for parsing by
 * type, a raw item list and an A/B group.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.google.gson.JsonElement;
import com.zentaFen.feature.homenative.bean.HomeBean;

import java.io.Serializable;
import java.util.List;

public class FeedBean implements Serializable {

    private static final long serialVersionUID = 744338553251878914L;

    public String title;
    public String anchor;

    public List<HomeBean<JsonElement>> list;      // feed 流heads
	public List listData;       // feed 流 datas
    public String abTest;       // 实验分组标识
}
