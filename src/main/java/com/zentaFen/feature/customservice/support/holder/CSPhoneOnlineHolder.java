/*
 * Fills the online-service row from a CSOnlineWrapper. On click it checks the wrapper and its hot
 * line. It then calls LoginActivity.o1 for a logged-out user, and otherwise opens the hot line's
 * url through AppUrlUtils.m. n shows the hot line's title, button text and icon.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.common.ZZCApplication;
import com.zentaFen.feature.account.LoginActivity;
import com.zentaFen.feature.customservice.repository.bean.CSOnlineWrapper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 在线服务
 */
@HolderRes(R.layout.item_customservice_online)
public class CSPhoneOnlineHolder extends TalentSupportHolder<CSOnlineWrapper> {
	ImageView imageView;
	TextView titleView;
	TextView descView;
	private RequestOptions requestOptions;

	public CSPhoneOnlineHolder(View view) {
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
				CSOnlineWrapper wrapper = CSPhoneOnlineHolder.this.b;
				// A missing wrapper or hot line makes the click do nothing.
				if (wrapper != null && wrapper.hotLine != null) {
					if (!ZZCApplication.getInstance().getAccount().isLogined()) {
						LoginActivity.o1(itemView.getContext(), "", true, false, "");
					} else {
						// Rereads b.hotLine when the click happens, and passes ActivityUtils.a of
						// the view's context.
						AppUrlUtils.m(ActivityUtils.a(v.getContext()), CSPhoneOnlineHolder.this.b.hotLine.url, false);
					}
				}
			}
		});

		requestOptions = RequestOptions.W0()
				.w0(R.drawable.mine_cs_dialog_online_ic)
				.l();
	}

	@Override
	public void n() {
		// Returns before touching the views, so they keep whatever they showed before.
		if (b == null || b.hotLine == null) {
			return;
		}
		titleView.setText(String.valueOf(b.hotLine.title));
		// The description view shows btnText here.
		descView.setText(String.valueOf(b.hotLine.btnText));

		Glide.E(itemView.getContext()).load(b.hotLine.icon).j(requestOptions).n1(imageView);
	}
}
