/*
 * Home list item for an advantages section: a title and HomeInfo entries, plus the uiType
 * inherited from IHomeItem.
 */
package com.zentaFen.feature.homenative.chartercar.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.foreign.bean.HomeInfo;

import java.util.List;

public class CharterAdvantageBean extends IHomeItem {
    public String title;
    public List<HomeInfo> advantageList;
}
