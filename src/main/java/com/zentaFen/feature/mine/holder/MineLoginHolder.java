/*
 * Abstract base for personal-center list rows. Subclasses bind a MineLoginItem through the shared
 * recycler holder and handle their own clicks. Each reports a view type for the list adapter.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;

import com.zentaFen.feature.mine.item.MineLoginItem;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

/**
 * 个人中心列表item的基类
 */
public abstract class MineLoginHolder<T extends MineLoginItem> extends BaseRecyclerAdapter.BaseRecyclerHolder<T>
        implements View.OnClickListener {

    public MineLoginHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener onItemClickListener) {
        super(itemView, onItemClickListener);
    }

    // 获取view type
    public abstract int getViewType();

}
