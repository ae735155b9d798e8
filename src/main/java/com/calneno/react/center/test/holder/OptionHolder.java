/*
 * Row with a title and a subtitle taken from the description key; it keeps the base click
 * handling, which reports taps to the adapter's listener.
 */
package com.calneno.react.center.test.holder;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.calneno.react.center.R;
import com.calneno.react.center.test.RNTestAdapter;
import com.calneno.react.center.test.RNTestConstants;

import org.json.JSONObject;

public class OptionHolder extends RNTestAdapter.BaseViewHolder {

	public TextView titleView, subtitleView;

	public OptionHolder(View itemView) {
		super(itemView);
		titleView = itemView.findViewById(R.id.titleTv);
		subtitleView = itemView.findViewById(R.id.subTitleTv);
	}

	@Override
	public void bind(@NonNull JSONObject item, int pos) {
		super.bind(item, pos);
		titleView.setText(item.optString(RNTestConstants.KEY_TITLE));
		// optString returns an empty string for a missing key, so a recycled row shows no stale
		// subtitle.
		subtitleView.setText(item.optString(RNTestConstants.KEY_DESCRIPTION));
	}
}
