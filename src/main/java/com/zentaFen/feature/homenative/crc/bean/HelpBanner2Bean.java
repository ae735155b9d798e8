/*
 * Home item with a title and three CrcImageBean lists: hot top, left and right.
 */
package com.zentaFen.feature.homenative.crc.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class HelpBanner2Bean extends IHomeItem {

    public String title;
    public List<CrcImageBean> hotTopList;
    public List<CrcImageBean> leftList;
    public List<CrcImageBean> rightList;
}
