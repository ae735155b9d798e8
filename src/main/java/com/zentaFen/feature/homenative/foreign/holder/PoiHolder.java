/*
 * Binds a point-of-interest card in the home feed: a cover image, an optional sales badge, a title
 * and description, a price line, and two rows of tags built from the bean's lists. injectViews
 * looks up views once, strikes through the original price and attaches the card click, which opens
 * the bean's link. render goes through each part of the bean and sets each view's visibility and
 * content. Both tag rows are cleared and inflated again on every render, because the holder is
 * reused for other beans. The first tag in each row has its margins set to zero.
 */
package com.zentaFen.feature.homenative.foreign.holder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zentaFen.R;
import com.zentaFen.feature.homenative.BaseRoundCornerHolder;
import com.zentaFen.feature.homenative.foreign.bean.GoodTagsBean;
import com.zentaFen.feature.homenative.foreign.bean.PoiBean;
import com.zentaFen.feature.homenative.foreign.bean.PriceTagsBean;
import com.zentaFen.feature.homenative.utils.AdjustHeightHelper;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.NumberUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.OnSingleClickListener;
import com.calneno.common.widget.recyclerview.HolderRes;

@HolderRes(R.layout.fragment_home_feed_poi_item)
public class PoiHolder extends BaseRoundCornerHolder<PoiBean> implements ISpaceHolder {
    public ImageView poiPicture;
    public ImageView salesTag;
    public TextView desc;
    public TextView descTitle;
    public TextView price;
    public TextView priceSymbol;
    public TextView priceBefore;
    public TextView priceLater;
    public TextView originalPrice;
    public LinearLayout preferentialContainer;
    public LinearLayout tagsContainer;
    public RequestOptions requestOptions;
    /**
     * 32dp in pixels, computed once and passed to the cover height calculation.
     */
    public int minHeight;
    /**
     * Cached so each render can set a new height on the same params object and reapply it.
     */
    public ConstraintLayout.LayoutParams picLayoutParams;

    public PoiHolder(View itemView) {
        super(itemView);
    }

    @Override
    public void injectViews() {
        super.injectViews();
        minHeight = SizeUtils.dp2px(32.0F);

        poiPicture = (ImageView) findView(R.id.iv_poi_pc);
        picLayoutParams = (ConstraintLayout.LayoutParams) poiPicture.getLayoutParams();
        salesTag = (ImageView) findView(R.id.iv_sales_tag);
        desc = (TextView) findView(R.id.tv_desc);
        descTitle = (TextView) findView(R.id.tv_desc_title);
        price = (TextView) findView(R.id.tv_price);
        priceSymbol = (TextView) findView(R.id.tv_price_symbol);
        priceBefore = (TextView) findView(R.id.tv_price_before);
        priceLater = (TextView) findView(R.id.tv_price_later);
        preferentialContainer = (LinearLayout) findView(R.id.ll_good_preferential);
        tagsContainer = (LinearLayout) findView(R.id.ll_good_tags);

        originalPrice = (TextView) findView(R.id.tv_original_price);
        // The strike-through is set once here, so every delContent shown in this view is drawn
        // struck out.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPrice.getPaint().setAntiAlias(true);

        itemView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (data != null) {
                    AppUrlUtils.openUrlIfValid(ActivityUtils.getActivity(v.getContext()), data.link, false);
                    data.onExpose();
                }
            }
        });

        // Shared by every good-tag icon load in render.
        requestOptions = new RequestOptions();

    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        // Unparseable width or height becomes 1 before the helper sizes the cover.
        picLayoutParams.height = AdjustHeightHelper.calcAdjustedHeight(2, NumberUtils.parseIntOrDefault(data.width, 1), NumberUtils.parseIntOrDefault(data.height, 1), minHeight);
        poiPicture.setLayoutParams(picLayoutParams);
        ImageLoader.loadWithDefaultBackground(poiPicture, data.img, radiusSmall, ImageLoader.CornerType.TOP);

        // Hidden first so a reused holder drops the previous bean's badge when this bean has no
        // imgTag.
        salesTag.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.imgTag)) {
            salesTag.setVisibility(View.VISIBLE);
            ImageLoader.loadWithPlaceholder(salesTag, data.imgTag, radiusSmall, ImageLoader.CornerType.TOP_RIGHT, 0);
        }

        // INVISIBLE rather than GONE keeps the description's space, so cards with and without text
        // keep the same layout.
        if (TextUtils.isEmpty(data.desc)) {
            desc.setVisibility(View.INVISIBLE);
        } else {
            desc.setVisibility(View.VISIBLE);
            desc.setText(data.desc);
        }

        if (TextUtils.isEmpty(data.title)) {
            descTitle.setVisibility(View.INVISIBLE);
        } else {
            descTitle.setVisibility(View.VISIBLE);
            descTitle.setText(data.title);
        }
        // Each price part is shown only when its own string is non-empty.
        if (data.priceDesc != null) {
            if (!TextUtils.isEmpty(data.priceDesc.content)) {
                price.setVisibility(View.VISIBLE);
                price.setText(data.priceDesc.content);
            } else {
                price.setVisibility(View.GONE);
            }
            // With no currency, the price amount is hidden too, even when content is set. Example:
            // content "99" with an empty currency shows neither.
            if (!TextUtils.isEmpty(data.priceDesc.currency)) {
                priceSymbol.setVisibility(View.VISIBLE);
                priceSymbol.setText(data.priceDesc.currency);
            } else {
                price.setVisibility(View.GONE);
                priceSymbol.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.priceDesc.preText)) {
                priceBefore.setVisibility(View.VISIBLE);
                priceBefore.setText(data.priceDesc.preText);
            } else {
                priceBefore.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.priceDesc.sufText)) {
                priceLater.setVisibility(View.VISIBLE);
                priceLater.setText(data.priceDesc.sufText);
            } else {
                priceLater.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.priceDesc.delContent)) {
                originalPrice.setVisibility(View.VISIBLE);
                originalPrice.setText(data.priceDesc.delContent);
            } else {
                originalPrice.setVisibility(View.GONE);
            }

        } else {
            price.setVisibility(View.GONE);
            priceBefore.setVisibility(View.GONE);
            priceLater.setVisibility(View.GONE);
            originalPrice.setVisibility(View.GONE);
        }

        // INVISIBLE keeps the row's height when there are no price tags.
        if (data.priceTags == null || data.priceTags.isEmpty()) {
            preferentialContainer.setVisibility(View.INVISIBLE);
        } else {
            preferentialContainer.setVisibility(View.VISIBLE);
            // Cleared before adding, so views from an earlier bean bound to this holder are not
            // kept.
            preferentialContainer.removeAllViews();
            for (int i = 0; i < data.priceTags.size(); i++) {
                PriceTagsBean bean = data.priceTags.get(i);
                // Entries with neither a title nor a text are skipped.
                if (bean == null || (TextUtils.isEmpty(bean.title) && TextUtils.isEmpty(bean.text))) {
                    continue;
                }
                // "red_color" tags use the layout with both a title and a bordered text; every
                // other type shows only its text.
                if ("red_color".equals(bean.type)) {
                    View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_home_feed_poi_good_preferential, null);
                    TextView tv = v.findViewById(R.id.tv_red_color);
                    TextView tv2 = v.findViewById(R.id.tv_red_border);
                    tv.setText(bean.title);
                    tv2.setText(bean.text);
                    preferentialContainer.addView(v);
                } else {
                    View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_home_feed_poi_good_preferential_b, null);
                    TextView v_tag = v.findViewById(R.id.tv_red_border);
                    v_tag.setText(bean.text);
                    // the first tag sits flush with the container edge
                    if (i == 0) {
                        ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) v_tag.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        v_tag.setLayoutParams(lp);
                    }
                    preferentialContainer.addView(v);
                }

            }
        }

        // Works like the price-tag row: INVISIBLE when empty, otherwise cleared and built again.
        if (data.goodTags == null || data.goodTags.isEmpty()) {
            tagsContainer.setVisibility(View.INVISIBLE);
        } else {
            tagsContainer.setVisibility(View.VISIBLE);
            tagsContainer.removeAllViews();
            for (int i = 0; i < data.goodTags.size(); i++) {
                GoodTagsBean bean = data.goodTags.get(i);
                // A null entry is skipped, but later tags keep their list index, so the index-0
                // margin rule still only applies at position 0.
                if (bean == null) {
                    continue;
                }
                View v = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_home_feed_poi_good_tags, null);
                ConstraintLayout parent = v.findViewById(R.id.clView);
                ImageView image = v.findViewById(R.id.ivTags);
                TextView tv = v.findViewById(R.id.tv_red_border);
                // Icons load through Glide with the feed_poi_tags drawable as placeholder and
                // error image; with no icon URL the image view is removed.
                if (!TextUtils.isEmpty(bean.icon)) {
                    image.setVisibility(View.VISIBLE);
                    Glide.with(itemView.getContext()).load(bean.icon).apply(requestOptions.placeholder(R.drawable.feed_poi_tags).error(R.drawable.feed_poi_tags)).into(image);
                } else {
                    image.setVisibility(View.GONE);
                }

                tv.setText(bean.text);
                // The margin is reset on the tag's root ConstraintLayout here, not on the text
                // view as in the price-tag row.
                if (i == 0) {
                    ConstraintLayout.LayoutParams lp = (ConstraintLayout.LayoutParams) parent.getLayoutParams();
                    lp.setMargins(0, 0, 0, 0);
                    parent.setLayoutParams(lp);
                }
                tagsContainer.addView(v);
            }
        }
    }
}
