/*
 * Section title row that shows a title and a description and ignores clicks.
 */
package com.calneno.react.center.test.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calneno.react.center.R;
import com.calneno.react.center.test.RNTestAdapter;
import com.calneno.react.center.test.RNTestConstants;

import org.json.JSONObject;

public class LabelHolder extends RNTestAdapter.BaseViewHolder {

	public TextView titleView, descriptionView;

	public LabelHolder(View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.titleTv);
		descriptionView = itemView.findViewById(R.id.codePushTv);
	}

	@Override
	public void bind(@NonNull JSONObject item,
	                 int pos) {
		super.bind(item,
		           pos);
		titleView.setText(item.optString(RNTestConstants.KEY_TITLE));
		// The empty default clears text left over from a previous row when the description key is
		// missing.
		descriptionView.setText(item.optString(RNTestConstants.KEY_DESCRIPTION,
		                                       ""));
	}

	/**
	 * Left empty so the base class never attaches a click handler to section titles.
	 */
	@Override
	public void setItemClickListener(RNTestAdapter.OnItemClickListener listener) {
	}
}
