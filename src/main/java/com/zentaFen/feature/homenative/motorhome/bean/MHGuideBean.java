/*
 * Payload of a towRowBanner row: a title plus a list of images.
 */
package com.zentaFen.feature.homenative.motorhome.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;
import com.zentaFen.feature.homenative.bean.ImageBean;

import java.util.List;

public class MHGuideBean extends IHomeItem {
    public String title;
    public List<ImageBean> list;
}
