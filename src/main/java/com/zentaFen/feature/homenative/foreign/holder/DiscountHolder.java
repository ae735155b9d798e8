/*
 * Binds a discount feed item into a card that spans every column of a staggered grid, showing a
 * cover image, share and review counts, an author and time byline, and a title. injectViews lets
 * the base class inject first and then caches this card's views. render refills them from the
 * bound data on each bind and returns early when there is none. Highlighted tags can reveal an
 * expiry icon or put a hot icon in front of the title. A click opens the detail URL when one is
 * set and then calls onExpose on the data.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.DiscountBean;
import com.zentaFen.util.AppUrlUtils;
import com.zentaFen.view.viewspan.TagImageSpan;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.DateUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

import java.util.List;

/**
 * 优惠券
 */
@HolderRes(R.layout.fragment_home_feed_discount)
public class DiscountHolder extends BaseRoundCornerHolder<DiscountBean> {
    
    // region 初始信息展示
    public ImageView coverImageView;
    public ImageView expireIconView;
    public TextView titleView;
    public TextView shareCountView;
    public TextView reviewCountView;
    public TextView authorView;

    public DiscountHolder(View itemView) {
        super(itemView);
    }
    
    @Override
    public void injectViews() {
        super.injectViews();
        coverImageView = (ImageView) findView(R.id.iv_pc);
        titleView = (TextView) findView(R.id.tv_title);
        shareCountView = (TextView) findView(R.id.share_count);
        reviewCountView = (TextView) findView(R.id.review_count);
        authorView = (TextView) findView(R.id.author);
        expireIconView = (ImageView) findView(R.id.expire);
    }
    
    @Override
    public void render() {
        // Without bound data nothing is touched, so the views keep whatever they showed for the
        // previous item.
        if (data == null) return;
        // 设置 RecyclerView StaggeredGridLayoutManager.LayoutParams 的 fullSpan 属性
        if (itemView.getLayoutParams() instanceof StaggeredGridLayoutManager.LayoutParams) {
            ((StaggeredGridLayoutManager.LayoutParams) itemView.getLayoutParams()).setFullSpan(true);
        }
        
        // The corner radius is given in pixels, converted from 2dp.
        ImageLoader.loadIntoView(coverImageView, data.coverImage, SizeUtils.dp2px(2.0F));
        shareCountView.setText(data.shareCount);
        reviewCountView.setText(data.reviewCount);
        // The byline is joined from the author name and the post time. For example, name "N" plus
        // a release time gives "N • <formatted time>", and no name gives only the formatted time.
        // data.author is dereferenced directly, so it must be set.
        StringBuilder authorText = new StringBuilder();
        if (!TextUtils.isEmpty(data.author.authorName)) {
            authorText.append(data.author.authorName);
        }
        if (data.releaseTime != null) {
            // The separator is added only when a name comes before the time.
            if (!TextUtils.isEmpty(data.author.authorName))
                authorText.append(" • ");
            // The fully qualified name is needed because the imported DateUtils is the common one
            // used for parsing, while formatting uses the app's own class.
            authorText.append(com.zentaFen.util.DateUtils.formatPostTime(DateUtils.parse(data.releaseTime)));
        }
        // An empty byline leaves authorView's text unchanged.
        if (!TextUtils.isEmpty(authorText.toString())) {
            authorView.setText(authorText);
        }
        // The icon is hidden before the tag loop, so on a recycled holder it shows only when the
        // current data has a highlighted "expire" tag.
        expireIconView.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.title)) {
            titleView.setText(data.title);
        }
        if (data.tags != null) {
            List<DiscountBean.Tag> tags = data.tags;
            for (int i = 0; i < tags.size(); i++) {
                DiscountBean.Tag tag = tags.get(i);
                // Tags that are not highlighted are ignored, and tag names must match "expire" or
                // "top" exactly.
                if (tag.highlighted) {
                    if (TextUtils.equals("expire", tag.tagName)) {
                        expireIconView.setVisibility(View.VISIBLE);
                    }
                    if (TextUtils.equals("top", tag.tagName)) {
                        if (!TextUtils.isEmpty(data.title)) {
                            // The first of the two leading spaces is replaced by the icon span
                            // over range 0 to 1, and the second keeps a gap before the title text.
                            SpannableString spannableString = new SpannableString("  " + data.title);
                            Drawable drawable = itemView.getContext().getResources().getDrawable(R.drawable.icon_feed_discount_hot);
                            // An image span draws nothing until its drawable has bounds, so the
                            // bounds are set to the drawable's intrinsic size.
                            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                            spannableString.setSpan(new TagImageSpan(drawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            titleView.setText(spannableString);
                        }
                    }
                }
            }
        }

        // The listener is set again on every render and reads the data field when the click
        // happens, not when it was bound.
        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (!TextUtils.isEmpty(data.detailUrl)) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()), data.detailUrl, false);
                }
                // onExpose runs on every click, whether or not a detail URL was opened.
                data.onExpose();
            }
        });
    }
    // endregion
}
