/*
 * A circle topic extended with picker state: description, note count, hot flag and the local
 * selected and necessary flags. Equality goes by id, so list calls such as contains and remove
 * treat two TopicItem objects with the same id as one.
 */
package com.zentaFen.feature.circle.publisher.topic;

import android.text.TextUtils;

import com.zentaFen.feature.circle.bean.CircleBean;

public class TopicItem extends CircleBean.CircleTopicBean {

    public String desc;         // 话题描述
    public String note_num;
    private String is_hot;      // 是否热门
    public boolean isSelected;  // 是否选中
    public boolean necessary;   // 是否必要的（本地标识，一些必有话题）

    public boolean isHotTopic() {
        // Accepts "1" or "true"; any other value, including null, means not hot.
        return "1".equals(is_hot) || "true".equals(is_hot);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Exact class check, so a plain CircleTopicBean never equals a TopicItem.
        if (getClass() != obj.getClass()) return false;
        CircleBean.CircleTopicBean other = (TopicItem) obj;
        // TextUtils.equals also treats two null ids as equal.
        return TextUtils.equals(id, other.id);
    }

    @Override
    public int hashCode() {
        // Items with an empty or null id fall back to the parent's hashCode.
        if (!android.text.TextUtils.isEmpty(id)) {
            return 6 + 6 * id.hashCode();
        }
        return super.hashCode();
    }
}
