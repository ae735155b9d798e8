package com.calneno.common.widget.recyclerview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/** A list adapter of one item type whose holders extend BaseRecyclerHolder. */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /** Clicks inside an item: the view, the item's position and what the holder adds. */
    public interface OnItemClickListener {
        void onItemClick(View view, int position, Object... objects);
    }

    /**
     * A holder that finds its views (initView) and sets its listeners (initListener) when made,
     * and fills its views on every bind (bindData). A click on the item reports the item.
     */
    public abstract static class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {

        public T boundItem;

        public BaseRecyclerHolder(View itemView, final OnItemClickListener listener) {
            super(itemView);
            initView();
            initListener(listener);
            if (listener != null) {
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onItemClick(v, getLayoutPosition(), boundItem);
                    }
                });
            }
        }

        public BaseRecyclerHolder(@LayoutRes int layoutId, @NonNull ViewGroup parent, OnItemClickListener listener) {
            this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), listener);
        }

        public <V extends View> V findViewById(int id) {
            return itemView.findViewById(id);
        }

        public Context getContext() {
            return itemView.getContext();
        }

        public void initView() {
            initViews();
        }

        public void initViews() {
            findViews();
        }

        public void findViews() {
            bindViews();
        }

        public void bindViews() {
        }

        public void initListener(OnItemClickListener listener) {
        }

        public void bindData(Context context, int position, T item) {
            bind(context, position, item);
        }

        public void bind(Context context, int position, T item) {
        }

        public void onRecycled() {
        }
    }

    public Context context;
    public LayoutInflater inflater;
    public List<T> dataList;
    /** The same list as dataList. */
    public List<T> items;
    public OnItemClickListener itemClickListener;
    /** The same listener as itemClickListener. */
    public OnItemClickListener onItemClickListener;

    public BaseRecyclerAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    /** Keeps the list itself and redraws. */
    public void setData(List<T> data) {
        this.dataList = data;
        this.items = data;
        notifyDataSetChanged();
    }

    public void setItems(List<T> data) { setData(data); }

    public void setDataList(List<T> data) { setData(data); }

    public List<T> getDataList() {
        return dataList;
    }

    public List<T> getItems() { return dataList; }

    /** The item at position, or null outside the list. */
    public T getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        this.onItemClickListener = listener;
    }

    public void setItemClickListener(OnItemClickListener listener) { setOnItemClickListener(listener); }

    @Override
    public int getItemCount() {
        return dataList == null ? 0 : dataList.size();
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof BaseRecyclerHolder) {
            BaseRecyclerHolder<T> baseHolder = (BaseRecyclerHolder<T>) holder;
            T item = getItem(position);
            baseHolder.boundItem = item;
            baseHolder.bindData(context, position, item);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        if (holder instanceof BaseRecyclerHolder) {
            ((BaseRecyclerHolder<?>) holder).onRecycled();
        }
    }
}
