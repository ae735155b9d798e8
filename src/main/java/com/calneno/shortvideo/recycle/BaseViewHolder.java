/*
 * Row holder whose setItemVisible hides a row by swapping in zero-size RecyclerView layout params
 * and GONE, or gives it wrap-content size and VISIBLE.
 */
package com.calneno.shortvideo.recycle;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder{

    public BaseViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * Fresh params replace the inflated ones, so any margins set on the item view are dropped in
     * both cases.
     */
    public void setItemVisible(boolean visible) {
        RecyclerView.LayoutParams params = new
                RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if (visible) {
            params.height = params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        } else {
            params.height = params.width = 0;
        }
        itemView.setLayoutParams(params);
        itemView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
