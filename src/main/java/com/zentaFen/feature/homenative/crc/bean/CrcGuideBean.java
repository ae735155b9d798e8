/*
 * Home item with a title and left and right lists of CrcImageBean images.
 */
package com.zentaFen.feature.homenative.crc.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class CrcGuideBean extends IHomeItem {
    public String title;
    public List<CrcImageBean> leftList;
    public List<CrcImageBean> rightList;
}
