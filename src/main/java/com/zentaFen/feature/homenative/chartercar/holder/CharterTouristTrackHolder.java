/*
 * Renders a hot-top card with an optional headline, a background image with title and subtitle,
 * and up to three tappable tiles taken from the bean's items. injectViews finds the views,
 * attaches click listeners to the three tile images and builds one RequestOptions that all tile
 * loads share. render fills the header part, maps items at indices 0, 1 and 2 onto tiles 1 to 3
 * through bindTopItem, and stores each item's link in firstLink, secondLink or thirdLink. The
 * listeners read those fields when tapped, so a tile opens the link the latest render stored for
 * it.
 */
package com.zentaFen.feature.homenative.chartercar.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.chartercar.bean.CharterHotTopElementBean;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.imageload.glide.transform.GlideRoundTransform;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.item_home_charter_tourist_track)
public class CharterTouristTrackHolder extends TalentSupportHolder<CharterHotTopElementBean> {

    public TextView titleView;
    public ImageView bgView;
    public TextView itemTitleView;
    public TextView itemSubtitleView;

    public ImageView itemBgView1;
    public ImageView itemTagIconView1;
    public TextView itemTagTextView1;
    public TextView itemBottomTextView1;

    public ImageView itemBgView2;
    public ImageView itemTagIconView2;
    public TextView itemTagTextView2;
    public TextView itemBottomTextView2;

    public ImageView itemBgView3;
    public ImageView itemTagIconView3;
    public TextView itemTagTextView3;
    public TextView itemBottomTextView3;

    /**
     * Built once in injectViews and applied to every tile image load in bindTopItem.
     */
    public RequestOptions imageOptions;

    public String firstLink;
    public String secondLink;
    public String thirdLink;

    public CharterTouristTrackHolder(View view) {
        super(view);
    }

    @Override
    public void injectViews() {
        titleView = (TextView) findView(R.id.titleTv);
        bgView = (ImageView) findView(R.id.bgIv);
        itemTitleView = (TextView) findView(R.id.itemTitleTv);
        itemSubtitleView = (TextView) findView(R.id.itemSubtitleTv);

        itemBgView1 = (ImageView) findView(R.id.itemBgIv1);
        // The listener reads firstLink on each click, so rebinding the holder to new data changes
        // the target without replacing the listener.
        itemBgView1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUrlUtils.routeAndOpen(itemView.getContext(), firstLink);
            }
        });
        itemBgView2 = (ImageView) findView(R.id.itemBgIv2);
        itemBgView2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUrlUtils.routeAndOpen(itemView.getContext(), secondLink);
            }
        });
        itemBgView3 = (ImageView) findView(R.id.itemBgIv3);
        itemBgView3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppUrlUtils.routeAndOpen(itemView.getContext(), thirdLink);
            }
        });
        itemTagIconView1 = (ImageView) findView(R.id.itemTagIv1);
        itemTagTextView1 = (TextView) findView(R.id.itemTagTv1);
        itemTagIconView2 = (ImageView) findView(R.id.itemTagIv2);
        itemTagTextView2 = (TextView) findView(R.id.itemTagTv2);
        itemTagIconView3 = (ImageView) findView(R.id.itemTagIv3);
        itemTagTextView3 = (TextView) findView(R.id.itemTagTv3);

        itemBottomTextView1 = (TextView) findView(R.id.itemBottomTv1);
        itemBottomTextView2 = (TextView) findView(R.id.itemBottomTv2);
        itemBottomTextView3 = (TextView) findView(R.id.itemBottomTv3);

        // GlideRoundTransform with 8.0F is set as the bitmap transform. placeholder and error are
        // then set on this same object, and the return values of those calls are not kept.
        imageOptions = RequestOptions.bitmapTransform(new GlideRoundTransform(8.0F));
        imageOptions.placeholder(R.drawable.bg_error);
        imageOptions.error(R.drawable.bg_error);

    }

    @Override
    public void render() {
        // An empty or null headline hides the title view. A non-empty one makes it visible again,
        // which undoes an earlier GONE on a recycled holder.
        if (TextUtils.isEmpty(data.headline)) {
            titleView.setVisibility(View.GONE);
        } else {
            titleView.setVisibility(View.VISIBLE);
            titleView.setText(data.headline);
        }
        // The background image uses its own options with only an error drawable, not the shared
        // imageOptions of the tiles.
        Glide.with(itemView.getContext())
                .load(data.img)
                .apply(new RequestOptions().error(R.drawable.bg_error))
                .into(bgView);
        itemTitleView.setText(data.title);
        itemSubtitleView.setText(data.subtitle);

        // Entries past index 2 match no case and have no effect, and a null entry leaves its tile
        // and link field unchanged. For example, items [x, null, z] bind tiles 1 and 3 only.
        for (int i = 0; i < data.items.size(); i ++) {
            CharterHotTopElementBean.HotTopItemBean item = data.items.get(i);
            if (item != null) {
                switch (i) {
                    case 0:
                        firstLink = item.link;
                        bindTopItem(item, itemBottomTextView1, itemTagTextView1, itemTagIconView1, itemBgView1);
                        break;
                    case 1:
                        secondLink = item.link;
                        bindTopItem(item, itemBottomTextView2, itemTagTextView2, itemTagIconView2, itemBgView2);
                        break;
                    case 2:
                        thirdLink = item.link;
                        bindTopItem(item, itemBottomTextView3, itemTagTextView3, itemTagIconView3, itemBgView3);
                        break;
                }
            }
        }
    }

    /**
     * Fills one tile: desc goes to the bottom text, and the tag text and icon are shown together
     * only when tag is non-empty. img is loaded as a bitmap with the shared imageOptions into the
     * tile's background view.
     */
    public final void bindTopItem(CharterHotTopElementBean.HotTopItemBean item, TextView bottomTextView,
                             TextView tagTextView, ImageView tagIconView, ImageView bgView) {

        bottomTextView.setText(item.desc);
        if (TextUtils.isEmpty(item.tag)) {
            tagIconView.setVisibility(View.GONE);
            tagTextView.setVisibility(View.GONE);
        } else {
            tagIconView.setVisibility(View.VISIBLE);
            tagTextView.setVisibility(View.VISIBLE);
            tagTextView.setText(item.tag);
        }
        Glide.with(itemView.getContext())
                .asBitmap()
                .load(item.img)
                .apply(imageOptions)
                .into(bgView);
    }
}
