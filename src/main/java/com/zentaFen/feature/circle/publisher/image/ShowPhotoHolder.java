/*
 * Adapter cell that shows one UploadImg thumbnail with an optional delete button. injectViews must
 * run before render, because render uses both image views. A delete tap is not handled here: it
 * goes to the item-click listener with the bound image and its adapter position, so the owner
 * decides what removal does.
 */
package com.zentaFen.feature.circle.publisher.image;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentHolderInfo;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * description  显示图片的holder
 */
@HolderRes(R.layout.item_publisher_img)
public class ShowPhotoHolder extends TalentSupportHolder<UploadImg> implements View.OnClickListener {

    public ImageView imageView;
    public ImageView deleteView;

    public ShowPhotoHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        imageView = findView(R.id.imgIv);
        deleteView = findView(R.id.deleteIv);
        deleteView.setOnClickListener(this);
    }

    @Override
    public void render() {
        // An empty entry clears any pending Glide request before blanking the view, so a recycled
        // cell cannot later receive the previous picture.
        if (data == null || TextUtils.isEmpty(data.sourcePath)) {
            Glide.with(imageView).clear(imageView);
            imageView.setImageDrawable(null);
            deleteView.setVisibility(View.GONE);
        } else {
            deleteView.setVisibility(data.canDelete ? View.VISIBLE : View.GONE);
            ImageLoader.loadIntoView(imageView, data.sourcePath, SizeUtils.dp2px(2.0F));
        }
    }

    @Override
    public void onClick(View view) {
        // With no listener the tap is ignored; the info carries this holder's class so the
        // listener can tell delete taps from other cells.
        if (itemClickListener != null) {
            TalentHolderInfo info = new TalentHolderInfo(getClass(), data, getAdapterPosition());
            itemClickListener.onItemClick(view, info);
        }
    }

}
