/*
 * A named group of banner entries; the count of items per page is kept as text.
 */
package com.zentaFen.feature.homenative.foreign.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class Benefit extends IHomeItem{

    public String benefitName;
    public String perPageItemCount;

    public List<HomeInfo> listBanner;
}
