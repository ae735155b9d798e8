/*
 * Shows a customization section title by setting it on the item view itself, so the layout's root
 * view must be a TextView.
 */
package com.zentaFen.feature.homenative.crc.holder;

import android.view.View;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.crc.bean.CrcHeadersBean;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_header_customization_title)
public class CrcHeaderCustomizationTitleHolder extends TalentSupportHolder<CrcHeadersBean.Customization.CustomizationTitleItem> {

    public CrcHeaderCustomizationTitleHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
    }

    @Override
    public void render() {
        // A null item or null title leaves the previous text in place.
        if (data != null && data.title != null) {
            ((TextView) itemView).setText(data.title);
        }
    }
}
