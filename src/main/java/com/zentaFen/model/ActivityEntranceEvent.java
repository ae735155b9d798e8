/*
 * Pairs an icon string with the click listener to run for it.
 */
package com.zentaFen.model;

import android.view.View;

/**
 * 文件描述：首页入口实体
 *
 */
public class ActivityEntranceEvent {
    public String icon;

    public View.OnClickListener onClickListener;
}
