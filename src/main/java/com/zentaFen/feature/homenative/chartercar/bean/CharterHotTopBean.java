/*
 * Parsed hotTop section: a section title and its cards, which CustomizedModel adds to the home
 * list one by one.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class CharterHotTopBean extends IHomeItem {
  public String title;

  public List<CharterHotTopElementBean> hotTopList;
}
