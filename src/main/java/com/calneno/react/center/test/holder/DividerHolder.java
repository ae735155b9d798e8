/*
 * Spacer row whose height in pixels can be set per row through dividerHeight; it never takes click
 * handling.
 */
package com.calneno.react.center.test.holder;

import android.view.View;

import androidx.annotation.NonNull;

import com.calneno.react.center.test.RNTestAdapter;
import com.calneno.react.center.test.RNTestConstants;

import org.json.JSONObject;

public class DividerHolder extends RNTestAdapter.BaseViewHolder {

	public DividerHolder(View itemView) {
		super(itemView);
	}

	@Override
	public void bind(@NonNull JSONObject item, int pos) {
		super.bind(item, pos);
		int height = this.item.optInt(RNTestConstants.KEY_DIVIDER_HEIGHT);
		// A zero or missing height leaves the current layout height, which may have been set by an
		// earlier bind of this recycled holder.
		if (height > 0) {
			itemView.getLayoutParams().height = height;
		}
	}

	@Override
	public void setItemClickListener(RNTestAdapter.OnItemClickListener listener) {
	}

}
