/*
 * Header of the customized home response: a search box config and an isCustomized flag on top of
 * BaseHeaderBean.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.BaseHeaderBean;

public class CustomizedHeaderBean extends BaseHeaderBean {
  public CustomizedSearchBoxBean searchBox;

  public boolean isCustomized;
}
