/*
 * Renders one POI order row in the order card's nested list, using the same pattern as the hotel
 * row. initView finds the views and wires the clicks once, and onBindData fills the heading,
 * image, name, number and status from MineLoginDataPoiOrderItem on every reuse. The status type
 * chooses between a coloured status label and a comment icon with text. A tap on the row opens the
 * POI link, and a tap on the comment icon or text opens the status link; both are read from the
 * item bound when the tap happens.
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
import com.zentaFen.feature.mine.model.MineLoginDataPoiOrderItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_poi_order_item)
public class MineLoginMyPoiOrderItemHolder extends TalentSupportHolder<MineLoginDataPoiOrderItem> implements View.OnClickListener {
    private TextView topTitle;
    private TextView poiTitle;
    private TextView poiNumber;
    private TextView poiStatus;
    private TextView commentText;
    private ImageView poiImage;
    private ImageView commentIcon;

    /**
     * Corner radius for the POI image, converted from 4dp to pixels once in initView.
     */
    private int cornerRadius;

    public MineLoginMyPoiOrderItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        cornerRadius = SizeUtils.dp2px(4.0F);
        topTitle = findView(R.id.top_title);
        poiImage = findView(R.id.iv_poi);
        poiTitle = findView(R.id.tv_poi_title);
        poiNumber = findView(R.id.tv_poi_number);
        poiStatus = findView(R.id.tv_poi_status);
        commentIcon = findView(R.id.iv_comment);
        commentText = findView(R.id.tv_comment);

        commentIcon.setOnClickListener(this);
        commentText.setOnClickListener(this);
        // The row click goes through a method reference, while the comment icon and text share
        // onClick.
        itemView.setOnClickListener(this::openPoiLink);
    }

    @Override
    public void onBindData() {
        // A null item leaves the row showing whatever it displayed before.
        if (data == null) return;

        // Only the first row (position 0) with non-empty heading text shows the heading. Hiding it
        // on the other rows also clears it from recycled views.
        if (data.position == 0 && !TextUtils.isEmpty(data.orderTitle)) {
            topTitle.setVisibility(View.VISIBLE);
            topTitle.setText(data.orderTitle);
        } else {
            topTitle.setVisibility(View.GONE);
        }

        ImageLoader.loadRoundedImage(poiImage, data.poiImg, cornerRadius);

        poiTitle.setText(data.poiName);
        poiNumber.setText(data.poiNumber);

        // Before the switch, the status label is made visible and the comment views are hidden.
        // Types outside 1 to 4 keep that reset state.
        if (data.status != null) {
            poiStatus.setVisibility(View.VISIBLE);
            commentText.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
            // Type 1 uses green text on the ok background, and types 2 and 4 share orange text on
            // the pending background. Type 3 hides the label and shows the comment text and icon.
            switch (data.status.type) {
                case 1:
                    poiStatus.setText(data.status.text);
                    poiStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_green_57B750));
                    poiStatus.setBackgroundResource(R.drawable.bg_mine_item_order_status_ok);
                    break;
                case 2:
                case 4:
                    poiStatus.setText(data.status.text);
                    poiStatus.setTextColor(ContextCompat.getColor(itemView.getContext(), R.color.zzc_orange_f5a523));
                    poiStatus.setBackgroundResource(R.drawable.bg_mine_item_order_status_pending);
                    break;
                case 3:
                    poiStatus.setVisibility(View.GONE);
                    commentText.setVisibility(View.VISIBLE);
                    commentIcon.setVisibility(View.VISIBLE);
                    commentText.setText(data.status.text);
                    // Glide loads the comment icon as a bitmap. Success sets the bitmap as the
                    // icon's image, and failure sets a bundled drawable as its background.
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
            // With no status, all three status-related views are hidden.
            poiStatus.setVisibility(View.GONE);
            commentText.setVisibility(View.GONE);
            commentIcon.setVisibility(View.GONE);
        }

    }

    //跳转 POI 链接
    private void openPoiLink(View view) {
        // Taps before any item is bound do nothing.
        if (data != null) {
            AppUrlUtils.openUrl(ActivityUtils.getActivity(view.getContext()), data.poiLink, false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Only the comment icon and text may open the status link; any other view id returns at
        // once.
        if (id != R.id.iv_comment && id != R.id.tv_comment) return;
        if (data.status != null) {
            AppUrlUtils.openUrl(ActivityUtils.getActivity(v.getContext()), data.status.link, false);
        }
    }

}
