/*
 * Generic RecyclerView adapter base that keeps a list of items and forwards binding and recycling
 * to holders that extend BaseRecyclerHolder. setItems replaces the list and redraws everything,
 * and a null list shows zero rows. Clicks reach mOnItemClickListener only when it is passed into a
 * holder's constructor, because the click handler is set there, not in the adapter. Holders of any
 * other type are never bound by onBindViewHolder and are not told when they are recycled.
 */
package com.dralabex.module.common.other;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * 基础adapter
 */
public abstract class BaseRecyclerAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	//上下文
	public Context context;
	public LayoutInflater inflater;
	//显示的item列表
	public List<T> items;
	//item点击监听
	public OnItemClickListener mOnItemClickListener;

	//构造函数
	public BaseRecyclerAdapter(Context context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public List<T> getItems() {
		return items;
	}

	public OnItemClickListener getOnItemClickListener() {
		return mOnItemClickListener;
	}

	public void setItems(List<T> items) {
		this.items = items;
		// Redraws every row with no item-level animation. The list is held by reference, so later
		// changes to it show only after another notify call.
		notifyDataSetChanged(); //刷新
	}

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.mOnItemClickListener = listener;
	}

	public T getItem(int position) {
		// Returns null past the end, e.g. with 3 items position 3 gives null, which bind then
		// receives as its model.
		if (getItemCount() > position) {
			return items.get(position);
		} else {
			return null;
		}
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		} else {
			return items.size();
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		//子类继承类,必须是baseHolder
		//同时注意,对于点击事件,请使用baseHolder里面的listener
		if (holder instanceof BaseRecyclerHolder) {
			((BaseRecyclerHolder) holder).bind(context, position, getItem(position));
		}
	}

	public abstract static class BaseRecyclerHolder<T> extends RecyclerView.ViewHolder {

		public BaseRecyclerHolder(View itemView, final OnItemClickListener listener) {
			super(itemView);
			// Without a listener no click handler is set at all. getLayoutPosition is read at
			// click time, so it reflects later moves, and onItemClick gets no extra params.
			if (listener != null)
				itemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						listener.onItemClick(itemView, getLayoutPosition());
					}
				});
		}

		public BaseRecyclerHolder(@LayoutRes int layoutId, @NonNull ViewGroup parent, final OnItemClickListener listener) {
			// Inflates with attachToRoot false, because RecyclerView adds the view itself.
			this(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false), listener);
		}

		public void recycle() {
		}

		public abstract void bind(final Context context, int position, final T model);
	}

	//点击事件
	public interface OnItemClickListener {
		/**
		 * Holders built with a listener call this with the item view, its layout position and an
		 * empty params array.
		 */
		void onItemClick(View v, int position, Object... params);
	}


	@Override
	public void onViewRecycled(RecyclerView.ViewHolder holder) {
		if (holder instanceof BaseRecyclerHolder) {
			((BaseRecyclerHolder) holder).recycle();
		}
	}
}
