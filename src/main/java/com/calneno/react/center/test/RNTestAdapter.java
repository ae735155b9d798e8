/*
 * Renders the JSONObject rows built by RNTestActivity, choosing a holder class from each row's
 * itemViewType and reporting clicks through OnItemClickListener. Holders receive the listener when
 * they are created and the row object on every bind.
 */
package com.calneno.react.center.test;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.calneno.react.center.R;
import com.calneno.react.center.test.holder.BundleHolder;
import com.calneno.react.center.test.holder.DividerHolder;
import com.calneno.react.center.test.holder.LabelHolder;
import com.calneno.react.center.test.holder.OptionHolder;
import com.calneno.react.center.test.holder.SwitchHolder;

import java.util.List;

import org.json.JSONObject;

public class RNTestAdapter extends RecyclerView.Adapter<RNTestAdapter.BaseViewHolder> {

	/**
	 * Copied into each holder at creation, so changing it later does not reach holders already
	 * made.
	 */
	public OnItemClickListener itemClickListener;
	public List<JSONObject> items;

	public void setOnItemClickListener(OnItemClickListener listener) {
		this.itemClickListener = listener;
	}

	@NonNull
	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		BaseViewHolder holder;
		// Type 0, a missing type and any value not listed here all become bundle rows.
		switch (viewType) {
			case 1:
				holder = new DividerHolder(inflater.inflate(R.layout.view_rv_item_divider, parent, false));
				break;
			case 2:
				holder = new OptionHolder(inflater.inflate(R.layout.view_rv_item_option, parent, false));
				break;
			case 3: // Switch
				holder = new SwitchHolder(inflater.inflate(R.layout.view_rv_item_switch, parent, false));
				break;
			case 4: // Label
				holder = new LabelHolder(inflater.inflate(R.layout.view_rv_item_label, parent, false));
				break;
			default: // Bundle
				holder = new BundleHolder(inflater.inflate(R.layout.view_rv_item_bundle, parent, false));
				break;
		}
		holder.setItemClickListener(itemClickListener);
		return holder;
	}

	@Override
	public void onBindViewHolder(@NonNull BaseViewHolder holder, int pos) {
		JSONObject item = items.get(pos);
		// Stored before bind, so subclasses that read this.item, such as DividerHolder, and the
		// click handler see the current row.
		holder.item = item;
		holder.bind(item, pos);
	}

	public List<JSONObject> getItems() {
		return items;
	}

	public void setItems(List<JSONObject> items) {
		// The given list itself is kept and every row is redrawn; later edits to that list need
		// their own notify call.
		this.items = items;
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		if (items == null) {
			return 0;
		}
		return items.size();
	}

	@Override
	public int getItemViewType(int pos) {
		// Positions outside the list and negative types fall back to 1, a divider; a row without
		// the key gives 0 and so a bundle row.
		int type = 1;
		if (items != null && items.size() > 0 && pos < items.size()) {
			if ((type = items.get(pos).optInt(RNTestConstants.KEY_ITEM_VIEW_TYPE)) < 0) {
				type = 1;
			}
		}
		return type;
	}

	public static abstract class BaseViewHolder
			extends RecyclerView.ViewHolder
			implements View.OnClickListener {

		public JSONObject item;
		public OnItemClickListener itemClickListener;

		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		public void setItemClickListener(OnItemClickListener listener) {
			this.itemClickListener = listener;
			// With a null listener the row gets no click handler at all.
			if (listener != null) {
				itemView.setOnClickListener(this);
			}
		}

		public void bind(@NonNull JSONObject item, int pos) {

		}

		@Override
		public void onClick(View v) {
			if (itemClickListener != null) {
				// getAbsoluteAdapterPosition can be RecyclerView.NO_POSITION (-1) if the row left
				// the adapter before the click was handled.
				itemClickListener.onItemClick(this,
				                              v,
				                              item,
				                              getAbsoluteAdapterPosition());
			}
		}
	}

	public interface OnItemClickListener {

		void onItemClick(RecyclerView.ViewHolder holder,
		                 View view,
		                 JSONObject extra,
		                 int pos);

	}
}
