/*
 * Circle row model that adds description, selection and required flags to CircleGroupBean.
 * Equality and hashing are based on id, so copies passed through intents match loaded items.
 */
package com.zentaFen.feature.circle.publisher.circle;

import android.text.TextUtils;

import com.zentaFen.feature.circle.bean.CircleBean.CircleGroupBean;

/**
 * 发布页 圈子数据对象
 */
public class CircleItem extends CircleGroupBean {
    /**
     * 描述
     */
    public String desc;
    /**
     * 选择状态
     */
    public boolean isSelected;

    /**
     * 是否必选的圈子
     */
    public boolean necessary;
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null) {
            return false;
        }
        // A CircleGroupBean, or any class other than CircleItem itself, never equals a CircleItem.
        if (getClass() != o.getClass()) {
            return false;
        }
        CircleGroupBean circle = (CircleItem) o;
        return TextUtils.equals(id, circle.id);
    }

    @Override
    public int hashCode() {
        // Items with an empty id fall back to the superclass hash.
        if(!TextUtils.isEmpty(id)){
            return id.hashCode()*6+6;
        }
        return super.hashCode();
    }
}
