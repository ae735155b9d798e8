/*
 * Charter home response: a header plus sections whose data stays raw JsonElement until
 * CustomizedModel parses it by uiType.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.google.gson.JsonElement;
import com.zentaFen.feature.homenative.bean.HomeBean;

import java.io.Serializable;
import java.util.List;

public class CharterCarHomeBean implements Serializable {
  public CharterCarHeaderBean header;
  public List<HomeBean<JsonElement>> list;
}
