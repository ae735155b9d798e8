/*
 * Wrapper whose data field keeps each entry as a raw Gson JsonObject.
 */
package com.dralabex.supermap.bean;

import com.google.gson.JsonObject;

import java.util.List;

public class HomeTopicPoiList {
    public List<JsonObject> data;
}
