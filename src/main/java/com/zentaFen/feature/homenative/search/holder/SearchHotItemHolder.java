/*
 * Binds one hot-search entry to a row: its text, an optional icon loaded with Glide, and a tinted
 * rounded background. injectViews looks up the views and attaches the click handler, and render
 * fills them from the bound item. A click passes the item's url and text to
 * SearchUrlUtils.openSearchUrl with false as the last flag, so that helper reports the search to
 * history for url types 2 and 3.
 */
package com.zentaFen.feature.homenative.search.holder;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.search.bean.SearchHotItemBean;
import com.zentaFen.feature.homenative.search.util.SearchUrlUtils;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

@HolderRes(R.layout.activity_search_hot_item)
public class SearchHotItemHolder extends TalentSupportHolder<SearchHotItemBean> {

    public LinearLayout background;
    public ImageView label;
    public TextView hotText;

    public SearchHotItemHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        background = (LinearLayout) findView(R.id.llBg);
        label = (ImageView) findView(R.id.ivLabel);
        hotText = (TextView) findView(R.id.tvHot);

        // The handler reads the holder's data field at click time, so it acts on the item last
        // rendered; an item with a null url does nothing.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (data.url != null) {
                    SearchUrlUtils.openSearchUrl(itemView.getContext(), data.url, data.content, false);
                }
            }
        });
    }

    @Override
    public void render() {
        hotText.setText(data.content);
        // Both branches set visibility so a reused row does not keep the icon state of its
        // previous item.
        if (!TextUtils.isEmpty(data.iconUrl)) {
            label.setVisibility(View.VISIBLE);
            Glide.with(getContext()).load(data.iconUrl).into(label);
        } else {
            label.setVisibility(View.GONE);
        }
        // The cast fails if the layout background is not a GradientDrawable, and Color.parseColor
        // throws on a malformed colour string; either error is only logged and the background
        // keeps its current colour, while an empty string falls back to the bg_f3f5f8 resource.
        try {
            GradientDrawable background = (GradientDrawable) this.background.getBackground();
            background.setColor(!TextUtils.isEmpty(data.backgroundColorAHEX)?Color.parseColor(data.backgroundColorAHEX):itemView.getResources().getColor(R.color.bg_f3f5f8));
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
