/*
 * Customized home response: a header plus sections whose data is kept as raw JsonElement.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.google.gson.JsonElement;
import com.zentaFen.feature.homenative.bean.HomeBean;

import java.io.Serializable;
import java.util.List;

public class CustomizedHomeBean implements Serializable {
  public CustomizedHeaderBean header;
  public List<HomeBean<JsonElement>> list;
}
