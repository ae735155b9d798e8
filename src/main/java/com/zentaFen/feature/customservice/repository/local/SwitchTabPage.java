/*
 * Serializable holder for a raw list plus item, removed-item and start-position counts, with no
 * behavior.
 */
package com.zentaFen.feature.customservice.repository.local;

import java.io.Serializable;
import java.util.List;

/**
 * 分页的封装
 */
public class SwitchTabPage implements Serializable {

    public List list;
    public int itemCount;
    public int removeItemCount;
    //开始改变的游标
    public int positionStart;
}
