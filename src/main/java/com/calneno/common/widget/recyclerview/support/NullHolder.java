/*
 * Holder for NullObject items that draws nothing beyond the layout named in its HolderRes
 * annotation.
 */
package com.calneno.common.widget.recyclerview.support;

import android.view.View;

import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(resName = "layout_recycleview_null")
public class NullHolder extends TalentSupportHolder<NullObject> {

    public NullHolder(View itemView) {
        super(itemView);
    }

    /**
     * Left empty because the layout needs no data.
     */
    @Override
    public void render() {


    }
}
