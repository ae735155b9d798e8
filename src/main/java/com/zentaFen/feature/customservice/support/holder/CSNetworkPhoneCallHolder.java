/*
 * Shows one network hotline card: icon, title, description and button text come from the wrapped
 * CSHotLine, and a tap hands that hotline to PhoneCallHelper.call. Every read goes through
 * getHotLine, so the wrapper's hotLine must be set before render or a tap.
 */
package com.zentaFen.feature.customservice.support.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.customservice.repository.bean.CSHotLine;
import com.zentaFen.feature.customservice.repository.bean.CSNetworkHotLineWrapper;
import com.zentaFen.feature.customservice.support.util.PhoneCallHelper;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_customservice_phonecall_network)
public class CSNetworkPhoneCallHolder extends TalentSupportHolder<CSNetworkHotLineWrapper> {

    public ImageView phoneIv;
    public TextView titleTv;
    public TextView descTv;
    public TextView btnTv;

    public CSNetworkPhoneCallHolder(View itemView) {
        super(itemView);
    }

    /**
     * Unwraps the bound wrapper on each call, so it always returns the hotline of the item bound
     * at that moment.
     */
    public CSHotLine getHotLine(){
        return data.hotLine;
    }

    @Override
    public void injectViews() {
        phoneIv = (ImageView) findView(R.id.iv_phone);
        titleTv = findView(R.id.tv_title);
        descTv = findView(R.id.tv_desc);
        btnTv = findView(R.id.tv_btn);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                PhoneCallHelper.call(getHotLine(), view.getContext());
            }
        });
    }

    @Override
    public void render() {
        // Title and description pass through String.valueOf, while btnText is set exactly as it
        // is.
        titleTv.setText(String.valueOf(getHotLine().title));
        descTv.setText(String.valueOf(getHotLine().content));
        btnTv.setText(getHotLine().btnText);
        // Only a placeholder is set: the phone icon shows while the hotline icon loads, and
        // dontAnimate shows the loaded image without a fade.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.ic_phone).dontAnimate();
        Glide.with(itemView.getContext()).load(getHotLine().icon).apply(options).into(phoneIv);
    }
}
