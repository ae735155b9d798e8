/*
 * Renders one hotel order row inside the order card's nested list. initView looks up the views
 * once and wires the clicks, and onBindData fills them from the bound MineLoginDataHotelOrderItem
 * each time the row is reused. The status object decides whether a coloured status label or a
 * comment icon with text is shown, and after a bind with status type 1 to 4 only one of the two is
 * visible. A tap on the row opens the hotel link, and a tap on the comment icon or text opens the
 * status link; both read the item that is bound at the moment of the tap.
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
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataHotelOrderItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_hotel_order_item)
public class MineLoginMyHotelOrderItemHolder extends TalentSupportHolder<MineLoginDataHotelOrderItem> implements View.OnClickListener {
    private TextView topTitle;
    private TextView hotelTitle;
    private TextView hotelDays;
    private TextView roomType;
    private TextView statusText;
    private TextView commentText;
    private ImageView hotelImage;
    private ImageView commentIcon;

    /**
     * Rounded-corner radius for the hotel image. It is converted once from 4dp to pixels in
     * initView, so each bind reuses the same pixel value.
     */
    private int cornerRadius;

    public MineLoginMyHotelOrderItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        cornerRadius = SizeUtils.dp2px(4.0F);
        topTitle = findView(R.id.top_title);
        hotelImage = findView(R.id.iv_hotel);
        hotelTitle = findView(R.id.tv_hotel_title);
        hotelDays = findView(R.id.tv_hotel_days);
        roomType = findView(R.id.tv_hotel_room);
        statusText = findView(R.id.tv_hotel_status);
        commentIcon = findView(R.id.iv_comment);
        commentText = findView(R.id.tv_comment);
        commentIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        // The whole row uses a method reference, while the comment icon and text go through
        // onClick. Both handlers read the data field when the tap happens, not when the listener
        // is set up.
        itemView.setOnClickListener(this::openHotelLink);
    }

    @Override
    public void onBindData() {
        // Nothing is changed until data is set, so a row bound with null keeps the content it
        // showed before.
        if (data == null) return;

        ImageLoader.loadRoundedImage(hotelImage, data.hotelImg, cornerRadius);
        // The section heading appears only on the first row (position 0) and only when heading
        // text exists. Every other row hides it, so a recycled view does not keep an old heading.
        if (data.position == 0 && !TextUtils.isEmpty(data.orderTitle)) {
            topTitle.setVisibility(View.VISIBLE);
            topTitle.setText(data.orderTitle);
        } else {
            topTitle.setVisibility(View.GONE);
        }
        hotelTitle.setText(data.hotelName);
        // The stay-length line is hidden when its text is empty, so the layout closes the gap
        // instead of showing a blank line.
        if (!TextUtils.isEmpty(data.hotelDays)) {
            hotelDays.setVisibility(View.VISIBLE);
            hotelDays.setText(data.hotelDays);
        } else {
            hotelDays.setVisibility(View.GONE);
        }
        roomType.setText(data.hotelRoomType);
        // Visibility is first reset to label shown and comment views hidden, and case 3 then swaps
        // that. Types other than 1 to 4 fall to default and keep only this reset.
        if (data.status != null) {
            statusText.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
            // Type 1 gets the green colour and the ok background, types 2 and 4 share the orange
            // colour and the pending background, and type 3 shows the comment views instead of the
            // label.
            switch (data.status.type) {
                case 1:
                    statusText.setText(data.status.text);
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_green_57B750));
                    statusText.setBackgroundResource(R.drawable.bg_mine_item_order_status_ok);
                    break;
                case 2:
                case 4:
                    statusText.setText(data.status.text);
                    statusText.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_orange_f5a523));
                    statusText.setBackgroundResource(R.drawable.bg_mine_item_order_status_pending);
                    break;
                case 3:
                    statusText.setVisibility(View.GONE);
                    commentText.setVisibility(View.VISIBLE);
                    commentIcon.setVisibility(View.VISIBLE);
                    commentText.setText(data.status.text);
                    // The comment icon is fetched as a bitmap through Glide. On success the bitmap
                    // becomes the icon's image, and on failure a bundled drawable is set as the
                    // icon's background instead.
                    Glide.with(itemView.getContext()).asBitmap().load(data.status.icon).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {
                            commentIcon.setBackgroundResource(R.drawable.mine_icon_comment_redbag);
                        }

                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                            commentIcon.setImageBitmap(resource);
                        }
                    });
                    break;
                default:
                    break;
            }
        } else {
            // Without a status, the label and both comment views are hidden.
            statusText.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
        }
    }

    //跳转酒店链接
    private void openHotelLink(View view) {
        // Ignores taps that arrive before any item is bound. The link comes from the item bound at
        // tap time.
        if(data != null) {
            AppUrlUtils.openUrl(ActivityUtils.getActivity(view.getContext()), data.hotelLink, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the comment icon and text register this listener, and the id check keeps any other
        // view from opening the status link.
        if (id != R.id.iv_comment && id != R.id.tv_comment) return;
        if (data.status != null) {
            AppUrlUtils.openUrl(ActivityUtils.getActivity(v.getContext()), data.status.link, false);
        }
    }


}
