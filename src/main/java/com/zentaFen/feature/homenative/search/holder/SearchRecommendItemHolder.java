/*
 * Binds one recommendation tile: a rounded background image, an optional corner icon, a title and
 * a subtitle. injectViews looks up the views and sets the click handler, and render loads both
 * images and the texts from the bound item. Clicking a tile that has a url calls
 * SearchUrlUtils.openSearchUrl with true as the last flag, which makes that helper skip reporting
 * the search to history.
 */
package com.zentaFen.feature.homenative.search.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.SearchBusinessItemBean;
import com.zentaFen.feature.homenative.search.util.SearchUrlUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.activity_search_recommend_item)
public class SearchRecommendItemHolder extends TalentSupportHolder<SearchBusinessItemBean> {


    public TextView title;
    public TextView subTitle;
    public ImageView background;
    public ImageView tag2;
    public int cornerRadius;

    public SearchRecommendItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        // Converted once per holder from 4dp, so every render reuses the same pixel radius for
        // both images.
        cornerRadius = SizeUtils.dp2px(4f);
        background = (ImageView) findView(R.id.ivBg);
        tag2 = (ImageView) findView(R.id.ivTag);
        title = (TextView) findView(R.id.tvTitle);
        subTitle = (TextView) findView(R.id.tvSubTitle);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The data field is read when the click happens, so the tile opens whatever item
                // it last rendered; a null url ignores the click.
                if (data.url != null) {
                    SearchUrlUtils.openSearchUrl(itemView.getContext(), data.url, data.title, true);
                }
            }
        });
    }

    @Override
    public void render() {
        ImageLoader.loadIntoView(background, data.backgroundUrl, cornerRadius);
        // Visibility is set in both branches so a reused tile does not show the previous item's
        // icon; the icon rounds only its top-right corner, using the same radius as the
        // background.
        if (!TextUtils.isEmpty(data.iconUrl)) {
            tag2.setVisibility(View.VISIBLE);
            ImageLoader.loadWithDefaultBackground(tag2, data.iconUrl, cornerRadius, ImageLoader.CornerType.TOP_RIGHT);
        } else {
            tag2.setVisibility(View.GONE);
        }
        title.setText(data.title);
        subTitle.setText(data.subTitle);
    }
}
