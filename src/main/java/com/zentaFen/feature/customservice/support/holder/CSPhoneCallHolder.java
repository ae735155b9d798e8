/*
 * Fills a row from the CSHotLine in field b. h finds the views, sets a click listener that passes
 * b to PhoneCallHelper.call, and builds the icon request options; n then styles the row and fills
 * it.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.customservice.repository.bean.CSHotLine;
import com.zentaFen.feature.customservice.support.util.PhoneCallHelper;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 电话拨号
 */
@HolderRes(R.layout.item_customservice_phonecall)
public class CSPhoneCallHolder extends TalentSupportHolder<CSHotLine> {
	ImageView imageView;
	TextView titleView;
	TextView descView;
	private RequestOptions requestOptions;

	public CSPhoneCallHolder(View view) {
		super(view);
	}

	@Override
	public void h() {
		imageView = (ImageView) f(R.id.imageIv);
		titleView = (TextView) f(R.id.titleTv);
		descView = (TextView) f(R.id.descTv);
		itemView.setOnClickListener(new OnSingleClickListener() {
			@Override
			public void onSingleClick(View v) {
				// b is read when the click happens, not when h ran.
				PhoneCallHelper.call(CSPhoneCallHolder.this.b, v.getContext());
				ZZCApplication.getInstance().getAccount().isLogined();
			}
		});
		requestOptions = RequestOptions.W0()
				.w0(R.mipmap.ic_phone)
				.l();
	}

	@Override
	public void n() {
		// Only adapter position 1, the second row, gets the network-button background; every other
		// position gets the common item background.
		if (getAdapterPosition() == 1) {
			itemView.setBackgroundResource(R.drawable.bg_customer_service_dialog_network_btn);
		} else {
			itemView.setBackgroundResource(R.drawable.bg_common_item);
		}
		// String.valueOf turns a null url into the text null, which lacks voip, so such rows get
		// the textColor_28 title; a url containing voip gets the blue title.
		if (String.valueOf(b.url).contains("voip")) {
			titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_blue_4e7cdd));
		} else {
			titleView.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.textColor_28));
		}
		// A null title or content shows as the literal text null.
		titleView.setText(String.valueOf(b.title));
		descView.setText(String.valueOf(b.content));

		Glide.E(itemView.getContext()).load(b.icon).j(requestOptions).n1(imageView);
	}
}
