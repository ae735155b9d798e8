/*
 * Header of the charter-car home response, adding a search box config and a feature tip to
 * BaseHeaderBean.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.BaseHeaderBean;

public class CharterCarHeaderBean extends BaseHeaderBean {
  public CharterSearchBoxBean searchBox;

  public String featureServiceTip;
}
