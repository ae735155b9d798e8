/*
 * Row for a MineLoginDataTopTab item. It caches three image views and four text views once in
 * initView and sends taps on the whole row to the static onItemClick.
 */
package com.zentaFen.feature.mine.holder;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataTopTab;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_common_information)
public class MineLoginTopTabHolderNew extends TalentSupportHolder<MineLoginDataTopTab> {

    private ImageView comImage;
    private ImageView bgImage;
    private ImageView statusImage;

    private TextView comText;
    private TextView titleText;
    private TextView contentText;
    private TextView statusText;


    public MineLoginTopTabHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        comImage = findView(R.id.iv_com);
        bgImage = findView(R.id.iv_bg);
        statusImage = findView(R.id.iv_status_ok);

        comText = findView(R.id.tv_com);
        titleText = findView(R.id.tv_title);
        contentText = findView(R.id.tv_content);
        statusText = findView(R.id.tv_status);


        // A static method reference is used here, so the listener keeps no reference to this
        // holder and onItemClick receives only the tapped view.
        itemView.setOnClickListener(
                MineLoginTopTabHolderNew::onItemClick
        );
    }

    @Override
    public void bindData() {
    }


    private static void onItemClick( View view ){

    }
}
