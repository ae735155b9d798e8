package com.calneno.common.widget.recyclerview;

/** What an item click reports: the holder's class, its bound data and its adapter position. */
public class TalentHolderInfo {

    public Class holderClass;
    public Object data;
    public int position;

    public TalentHolderInfo(Class holderClass, Object data, int position) {
        this.holderClass = holderClass;
        this.data = data;
        this.position = position;
    }
}
