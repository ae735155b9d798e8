/*
 * A concrete filter adapter in which every item is selectable, and each row shows a drawable
 * resource and a text from its FilterBean.
 */
package com.calneno.shortvideo.editor.adapter;

import android.content.Context;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.shortvideo.view.RoundImageView;

import java.util.List;

public class FilterAdapter extends AbstractFilterAdapter<FilterAdapter.FilterBean> {

    public FilterAdapter(Context context, List<FilterBean> data) {
        super(context, data);
    }

    @Override
    public boolean isSelectable(FilterBean filterBean) {
        return true;
    }

    @Override
    public void bindItemContent(FilterBean filterBean, RoundImageView iv, TextView tvDesc, ImageView ivSelect) {
        iv.setImageResource(filterBean.imageResId);
        tvDesc.setText(filterBean.description);
    }

    /**
     * A plain holder filled by the caller; imageResId is passed directly to setImageResource.
     */
    public static class FilterBean {
        public int imageResId;
        public String description;
    }
}
