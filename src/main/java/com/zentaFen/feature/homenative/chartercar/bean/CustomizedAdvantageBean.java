/*
 * Home list item holding trip entries as HomeInfo.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;

import java.util.List;

public class CustomizedAdvantageBean extends IHomeItem {
  public List<HomeInfo> trips;
}
