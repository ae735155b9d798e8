/*
 * Customized hotTop section: a title and its list of cards.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class CustomizedHotTopBean extends IHomeItem {
  public String title;

  public List<CustomizedHotTopElementBean> hotTopList;
}
