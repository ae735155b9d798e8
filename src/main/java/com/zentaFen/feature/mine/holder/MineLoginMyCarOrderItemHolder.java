/*
 * Fills one car rental order row: car image, name and sub name, pickup and drop-off text, an
 * optional header title, and either a status badge or a comment entry chosen by the status type.
 * Clicking the row opens the order's detail link. Clicking the comment icon or text reaches
 * onClick and opens the status link. onBindData sets every view's text or visibility on each bind,
 * because holders are reused across orders.
 */
package com.zentaFen.feature.mine.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataCarOrderItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_car_order_item)
public class MineLoginMyCarOrderItemHolder extends TalentSupportHolder<MineLoginDataCarOrderItem> implements View.OnClickListener {

    private ImageView carImage;
    private TextView topTitleText;
    private TextView carNameText;
    private TextView carSubNameText;
    private TextView pickupText;
    private TextView dropoffText;
    private TextView statusText;
    private ImageView commentIcon;
    private TextView commentText;

    public MineLoginMyCarOrderItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        topTitleText = (TextView) findView(R.id.top_title);
        carImage = (ImageView) findView(R.id.iv_car);
        carNameText = (TextView) findView(R.id.tv_car_title);
        carSubNameText = (TextView) findView(R.id.tv_car_same);
        pickupText = (TextView) findView(R.id.tv_car_pick_up);
        dropoffText = (TextView) findView(R.id.tv_car_return);
        statusText = (TextView) findView(R.id.tv_car_status);
        commentIcon = (ImageView) findView(R.id.iv_comment);
        commentText = (TextView) findView(R.id.tv_comment);
        // The holder itself handles these two clicks; its onClick tells them apart by view id.
        commentIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (data != null) {
                    AppUrlUtils.openUrl(ActivityUtils.getActivity(v.getContext()), data.detailLink, false);
                }
            }
        });
    }

    @Override
    public void onBindData() {
        if (data == null) return;

        // The car image loads asynchronously into carImage, with pic_empty_order supplied to both
        // request options.
        Glide.with(itemView.getContext()).load(data.carImg)
                .apply(new RequestOptions().w0(R.drawable.pic_empty_order)
                        .x(R.drawable.pic_empty_order))
                .into(carImage);
        carNameText.setText(data.carName);
        // The header title appears only on the item whose position field is 0, and only when it
        // has a non-empty order title; every other row hides it.
        if (data.position == 0 && !TextUtils.isEmpty(data.orderTitle)) {
            topTitleText.setVisibility(View.VISIBLE);
            topTitleText.setText(data.orderTitle);
        } else {
            topTitleText.setVisibility(View.GONE);
        }

        // Defaults come before the switch: badge shown, comment entry hidden; type 3 flips them. A
        // type outside 1 to 4 keeps the badge visible with whatever text and colours the view
        // already had.
        if (data.status != null) {
            statusText.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
            switch (data.status.type) {
                case 1:
                    statusText.setText(data.status.text);
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_green_57B750));
                    statusText.setBackgroundResource(R.drawable.bg_mine_item_order_status_ok);
                    break;
                // Types 2 and 4 share the orange pending style; type 1 uses the green style.
                case 2:
                    statusText.setText(data.status.text);
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_orange_f5a523));
                    statusText.setBackgroundResource(R.drawable.bg_mine_item_order_status_pending);
                    break;
                case 4:
                    statusText.setText(data.status.text);
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_orange_f5a523));
                    statusText.setBackgroundResource(R.drawable.bg_mine_item_order_status_pending);
                    break;
                case 3:

                    // Type 3 replaces the badge with the comment entry, whose label comes from the
                    // status text.
                    statusText.setVisibility(View.GONE);
                    commentText.setVisibility(View.VISIBLE);
                    commentIcon.setVisibility(View.VISIBLE);
                    commentText.setText(data.status.text);
                    // The icon is fetched as a bitmap into a custom target, so the result is set
                    // directly on commentIcon when it arrives.
                    Glide.with(itemView.getContext())
                            .asBitmap()
                            .load(data.status.icon).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            commentIcon.setImageBitmap(resource);
                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            // On failure the fallback drawable is set as the background, not the
                            // image, so any bitmap set earlier stays on top of it.
                            commentIcon.setBackgroundResource(R.drawable.mine_icon_comment_redbag);
                        }
                    });
                    break;
            }
        } else {
            statusText.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
        }
        // These three texts are set for every status, including a null status.
        carSubNameText.setText(data.carSubName);
        pickupText.setText(data.pickupText);
        dropoffText.setText(data.dropoffText);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Row clicks are handled by the listener set in initView; this path only acts for the
        // comment views and only when a status is present.
        if ((id == R.id.iv_comment || id == R.id.tv_comment) && data.status != null) {
            AppUrlUtils.openUrl(ActivityUtils.getActivity(v.getContext()), data.status.link, false);
        }
    }
}
