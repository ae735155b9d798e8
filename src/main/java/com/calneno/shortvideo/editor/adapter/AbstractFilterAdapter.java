/*
 * A base RecycleAdapter for single-selection picker rows built from the item_beautify_filter
 * layout, with no header. bindItem lets the subclass fill the icon and label, then marks the row
 * at selectedPosition with a visible check icon and a selected label. Clicking a different row
 * reports onItemSelected and moves the highlight only if isSelectable allows it. Clicking the row
 * that is already selected reports onItemClick. lastSelectedPosition keeps the selection from
 * before the last move, so resetToPrevious can undo that one move.
 */
package com.calneno.shortvideo.editor.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.recycle.RecycleAdapter;
import com.calneno.shortvideo.view.RoundImageView;

import java.util.List;

/**
 * 滤镜adapter基类
 */
public abstract class AbstractFilterAdapter<T> extends RecycleAdapter<T> {

    public AbstractFilterAdapter(Context context, List<T> data) {
        super(context, data, new int[]{R.layout.item_beautify_filter});
    }

    /**
     * 无头布局
     */
    @Override
    public boolean hasHeader() {
        return false;
    }

    /**
     * 无头布局
     */
    @Override
    public boolean isHeaderVisible() {
        return false;
    }

    /**
     * 当前选中项
     */
    protected int selectedPosition = 0;
    /**
     * The selection before the latest move. It starts equal to selectedPosition.
     */
    protected int lastSelectedPosition = 0;

    /**
     * Sets both fields so that an immediate resetToPrevious stays on this row. It notifies
     * nothing, so rows already on screen keep their old highlight until they are rebound.
     */
    public void setInitialSelection(int initial) {
        selectedPosition = lastSelectedPosition = initial;
    }

    /**
     * 每一个item的初始化逻辑
     */
    @Override
    public void bindItem(View viewItem, final T data, final int position) {
        RoundImageView iv = (RoundImageView) viewItem.findViewById(R.id.item_filter_iv);
        ImageView ivSelected = (ImageView) viewItem.findViewById(R.id.item_filter_select_iv);
        TextView tvDesc = (TextView) viewItem.findViewById(R.id.item_filter_desc_tv);
        bindItemContent(data, iv, tvDesc, ivSelected);
        if (selectedPosition == position) {
            ivSelected.setVisibility(View.VISIBLE);
            tvDesc.setSelected(true);
        } else {
            ivSelected.setVisibility(View.GONE);
            tvDesc.setSelected(false);
        }

        viewItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener runs before the selection moves, so during onItemSelected
                // selectedPosition still holds the old row.
                if (selectedPosition != position) {
                    if (clickListener != null) {
                        clickListener.onItemSelected(data, position);
                    }
                    // An item that cannot be selected still reports onItemSelected but leaves the
                    // highlight where it was.
                    if (isSelectable(data)) {
                        selectPosition(position);
                    }
                } else {
                    if (clickListener != null) {
                        clickListener.onItemClick(data, position);
                    }
                }
            }
        });
    }

    /**
     * 能否选中
     */
    public abstract boolean isSelectable(T data);

    /**
     * 初始化数据
     */
    public abstract void bindItemContent(T data, RoundImageView iv, TextView tvDesc, ImageView ivSelect);

    /**
     * 选中item
     */
    public void selectPosition(int position) {
        //判断与上次的选择是否相同
        if (selectedPosition != position && position >= 0) {
            // Both the old row and the new row are rebound, so only those two rows change
            // highlight; a negative position such as -1 is ignored.
            lastSelectedPosition = selectedPosition;
            selectedPosition = position;
            notifyItemChanged(lastSelectedPosition);
            notifyItemChanged(selectedPosition);
        }
    }

    /**
     * 恢复
     */
    public void resetToPrevious() {
        // Example: with last 2 and selected 5, rows 2 and 5 are refreshed and selection returns to
        // 2. A second call then changes nothing, because both fields are equal.
        notifyItemChanged(lastSelectedPosition);
        notifyItemChanged(selectedPosition);
        selectedPosition = lastSelectedPosition;
    }

    private FilterItemClickListener clickListener;

    public void setOnItemClickListener(FilterItemClickListener listener) {
        this.clickListener = listener;
    }

    public interface FilterItemClickListener<T> {
        void onItemSelected(T data, int position);

        void onItemClick(T data, int position);
    }
}
