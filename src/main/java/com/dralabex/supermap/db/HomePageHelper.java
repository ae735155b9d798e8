/*
 * Reads cached API responses for the home page from the helper's database and turns them into
 * topic beans. Each cached content is a JSON object. Its "Message" member is serialized again and
 * parsed into the target type. A missing cache row or unparsable content yields null.
 */
package com.dralabex.supermap.db;

import com.google.gson.JsonObject;
import com.dralabex.supermap.bean.HomeTopicDataList;
import com.dralabex.supermap.bean.HomeTopicPoiList;
import com.dralabex.supermap.utils.JsonUtil;

public class HomePageHelper {

  private static final String SEARCH_TOPIC_LIST_PATH = "/api/v2/supermap/topics";
  private static final String GET_TOPIC_BASE_INFO_PATH = "/api/v2/supermap/topic";
  private static final String GET_TOPIC_POI_INFO_PATH = "/api/v2/supermap/topic/features";
  private static final String GET_TOPIC_RELATIVE_PATH = "/api/v2/supermap/relative";

  public static HomeTopicDataList getTopicDataList() {
    DioCacheBean res = DioCacheDataHelper.getIns().getDataByUrl("supermap-home-page.db", SEARCH_TOPIC_LIST_PATH);
    if (res != null) {
      JsonObject obj = JsonUtil.toObject(res.content, JsonObject.class);
      if (obj != null) {
        return JsonUtil.toObject(obj.get("Message").toString(), HomeTopicDataList.class);
      }
    }
    return null;
  }

  public static HomeTopicPoiList getTopicPoiList(String pluginId, String folderKeyword) {
    // The sub-key is this exact text, hashed before lookup, so any difference in spacing finds
    // nothing. For example, pluginId "a" and folderKeyword "b" give "{pluginId: a, folderKeyword:
    // b}", and a null argument renders as "null".
    String k2 = "{pluginId: " + pluginId + ", folderKeyword: " + folderKeyword + "}";
    DioCacheBean res = DioCacheDataHelper.getIns().getDataByUrl("supermap-home-page.db",GET_TOPIC_POI_INFO_PATH, k2);
    if (res != null) {
      JsonObject obj = JsonUtil.toObject(res.content, JsonObject.class);
      if (obj != null) {
        return JsonUtil.toObject(obj.get("Message").toString(), HomeTopicPoiList.class);
      }
    }
    return null;

  }
}
