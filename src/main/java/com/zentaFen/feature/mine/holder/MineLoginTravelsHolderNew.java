/*
 * Row for a MineLoginDataTravels item. bindData sets the title and uses Glide to load the icon and
 * emoji URLs as bitmaps into hand-written targets. A tap on the row hands the item's link to
 * AppUrlUtils together with the hosting activity. Each image falls back to a bundled drawable if
 * its load fails.
 */
package com.zentaFen.feature.mine.holder;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataTravels;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.fragment_mine_login_item_common_travels)
public class MineLoginTravelsHolderNew   extends TalentSupportHolder<MineLoginDataTravels> {

    private ImageView travelsImage;
    private ImageView emojiImage;

    private TextView travelsTitle;

    public MineLoginTravelsHolderNew(View itemView) {
        super(itemView);
    }

    @Override
    public void initView() {
        travelsImage = findView(R.id.travels_image);
        emojiImage = findView(R.id.emoji);
        travelsTitle = findView(R.id.travels_title);
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // data is read when the tap happens, so the link followed is the one from the most
                // recent bind. Taps before any bind do nothing.
                if( data != null ){
                    AppUrlUtils.handleLink(ActivityUtils.findActivity(view.getContext()),data.link,false);
                }
            }
        });

    }

    @Override
    public void bindData() {
        if(data == null){
            return;
        }
        // Because the load goes into a SimpleTarget rather than straight into the ImageView,
        // onResourceReady applies the bitmap by hand. On failure the fallback is set as the view's
        // background, not as its image content.
        Glide.with(itemView.getContext())
                .asBitmap()
                .load(data.icon)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        travelsImage.setBackgroundResource(R.drawable.mine_icon_notes);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        travelsImage.setImageBitmap(resource);
                    }

                });


        // The title is set between the two image requests. Those requests finish asynchronously
        // and may complete in either order.
        travelsTitle.setText(data.androidTitle);

        Glide.with(itemView.getContext())
                .asBitmap()
                .load(data.emojiUrl)
                .into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onLoadFailed(@Nullable Drawable errorDrawable) {
                        emojiImage.setBackgroundResource(R.drawable.icon_emoji_finger);
                    }

                    @Override
                    public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                        emojiImage.setImageBitmap(resource);
                    }

                });
    }
}
