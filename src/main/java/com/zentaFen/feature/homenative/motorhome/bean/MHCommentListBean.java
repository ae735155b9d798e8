/*
 * Payload of a cycleCard row: a title, its comment entries, and a more entry.
 */
package com.zentaFen.feature.homenative.motorhome.bean;

import com.zentaFen.feature.homenative.bean.IHomeItem;

import java.util.List;

public class MHCommentListBean extends IHomeItem {
    public String title;
    public List<MHCommentBean> list;
    public MHMoreBean more;
}
