package com.calneno.common.widget.recyclerview;

import androidx.recyclerview.widget.RecyclerView;

/**
 * What an item click reports: the holder (and its class), its bound data (also as item) and its
 * adapter position.
 */
public class TalentHolderInfo {

    public Class holderClass;
    public Object data;
    /** The same as data. */
    public Object item;
    public int position;
    public RecyclerView.ViewHolder holder;

    public TalentHolderInfo(Class holderClass, Object data, int position) {
        this.holderClass = holderClass;
        this.data = data;
        this.item = data;
        this.position = position;
    }

    public TalentHolderInfo(RecyclerView.ViewHolder holder, Object data, int position) {
        this(holder.getClass(), data, position);
        this.holder = holder;
    }
}
