/*
 * Renders a product card in the point-of-interest list, and opens the product link when the row is
 * tapped. The card shows an image with an optional sales tag, a title, a description, price parts,
 * a time text and a row of tags. injectViews looks up every view and sets the click once. render
 * then sets each view's visibility and text from the bound item. Tag views are inflated fresh on
 * each render, after the tag container is cleared.
 */
package com.zentaFen.feature.mine.holder;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataGoodItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

/**
 * 升级版-详情item-商品
 */
@HolderRes(R.layout.fragment_mine_login_item_common_poi_details_item_a)
public class MineLoginPOIItemHolderNew extends TalentSupportHolder<MineLoginDataGoodItem> {
    public ImageView pcImage;
    public ImageView salesTagImage;
    public TextView priceSymbolText; // 价格符号
    public TextView descText; // 描述
    public TextView descTitleText; // 标题
    public TextView priceText; // 价格
    public TextView priceBeforeText; // 前
    public TextView priceLaterText; // 后
    public TextView priceDateText; // 价格时间
    public LinearLayout goodTagsLayout; // 标签列表
    /**
     * 4dp in pixels, set in injectViews. It rounds the top corners of the product image and the
     * top-right corner of the sales tag.
     */
    public int cornerRadius;

    public MineLoginPOIItemHolderNew(View itemView) {
        super(itemView);
    }

    private void openLink(View v) {
        if (data != null) {
            AppUrlUtils.openUrlIfValid(ActivityUtils.findActivity(v.getContext()), data.link, false);
        }
    }

    @Override
    public void injectViews() {
        cornerRadius = SizeUtils.dp2px(4.0F);
        pcImage = (ImageView) findView(R.id.iv_poi_pc);
        salesTagImage = (ImageView) findView(R.id.iv_sales_tag);
        descText = (TextView) findView(R.id.tv_desc);
        descTitleText = (TextView) findView(R.id.tv_desc_title);
        priceText = (TextView) findView(R.id.tv_price);
        priceSymbolText = (TextView) findView(R.id.tv_price_symbol);
        priceBeforeText = (TextView) findView(R.id.tv_price_before);
        priceLaterText = (TextView) findView(R.id.tv_price_later);
        priceDateText = (TextView) findView(R.id.tv_price_date);
        goodTagsLayout = (LinearLayout) findView(R.id.ll_good_tags);

        itemView.setOnClickListener(v -> openLink(v));
    }

    @Override
    public void render() {
        if (data == null) {
            return;
        }
        ImageLoader.loadWithDefaultBackground(pcImage, data.img, cornerRadius, ImageLoader.CornerType.TOP);
        // The sales tag starts hidden and appears only when imgTag is non-empty. It then loads
        // with its top-right corner rounded.
        salesTagImage.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(data.imgTag)) {
            salesTagImage.setVisibility(View.VISIBLE);
            ImageLoader.loadWithBackgroundDrawable(salesTagImage,data.imgTag,cornerRadius, ImageLoader.CornerType.TOP_RIGHT,null);
        } else {
            salesTagImage.setVisibility(View.GONE);
        }
        if (TextUtils.isEmpty(data.desc)) {
            // An empty description or title uses INVISIBLE rather than GONE, so its space stays
            // reserved and the card keeps its layout.
            descText.setVisibility(View.INVISIBLE);
        } else {
            descText.setVisibility(View.VISIBLE);
            descText.setText(data.desc);
        }

        if (TextUtils.isEmpty(data.title)) {
            descTitleText.setVisibility(View.INVISIBLE);
        } else {
            descTitleText.setVisibility(View.VISIBLE);
            descTitleText.setText(data.title);
        }

        // Price parts are independent: content, prefix and suffix each show only when non-empty,
        // and the price symbol follows the content. For example, content "99" with an empty prefix
        // shows the symbol and 99 but hides the prefix. A null priceDesc hides all four.
        if (null != data.priceDesc) {
            if (!TextUtils.isEmpty(data.priceDesc.content)) {
                priceText.setVisibility(View.VISIBLE);
                priceSymbolText.setVisibility(View.VISIBLE);
                priceText.setText(data.priceDesc.content);
            } else {
                priceText.setVisibility(View.GONE);
                priceSymbolText.setVisibility(View.GONE);
            }
            
            if (!TextUtils.isEmpty(data.priceDesc.preText)) {
                priceBeforeText.setVisibility(View.VISIBLE);
                priceBeforeText.setText(data.priceDesc.preText);
            } else {
                priceBeforeText.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(data.priceDesc.sufText)) {
                priceLaterText.setVisibility(View.VISIBLE);
                priceLaterText.setText(data.priceDesc.sufText);
            } else {
                priceLaterText.setVisibility(View.GONE);
            }
        } else {
            priceText.setVisibility(View.GONE);
            priceSymbolText.setVisibility(View.GONE);
            priceBeforeText.setVisibility(View.GONE);
            priceLaterText.setVisibility(View.GONE);
        }
        
        if (!TextUtils.isEmpty(data.timeDesc)) {
            priceDateText.setVisibility(View.VISIBLE);
            priceDateText.setText(data.timeDesc);
        } else {
            priceDateText.setVisibility(View.GONE);
        }
        // With no tags, the container is made INVISIBLE without being cleared, so its space is
        // kept.
        if (data.goodTags == null || data.goodTags.isEmpty()) {
            goodTagsLayout.setVisibility(View.INVISIBLE);
        } else {
            goodTagsLayout.setVisibility(View.VISIBLE);
            // Old tag views are removed before adding new ones; otherwise tags from earlier binds
            // would pile up in the reused holder.
            goodTagsLayout.removeAllViews();

            for (int i = 0; i < data.goodTags.size(); i++) {
                if (data.goodTags.get(i) != null) {
                    View view;
                    // Type "red_color" selects the filled tag layout. Any other or null type uses
                    // the bordered layout.
                    if ("red_color".equals(data.goodTags.get(i).type)) {
                        // Inflated with a null parent, so the tag view takes its layout params
                        // from addView rather than from the container.
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_mine_login_item_common_poi_good_tags, null);
                        TextView textView = (TextView) view.findViewById(R.id.tv_red_color);
                        textView.setText(data.goodTags.get(i).title);

                        // Only the first tag's text loses its margins, so tags are spaced from
                        // each other but start flush. The check uses the list index, so if the
                        // first entry is null, the first tag shown keeps its margin.
                        if (i == 0) {
                            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams)textView.getLayoutParams();
                            clp.setMargins(0, 0, 0, 0);
                            textView.setLayoutParams(clp);
                        }

                        goodTagsLayout.addView(view);
                    } else {
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_mine_login_item_common_poi_good_tags_b, null);
                        TextView textView = (TextView) view.findViewById(R.id.tv_red_border);
                        textView.setText(data.goodTags.get(i).title);

                        // Same first-tag margin rule, applied to the bordered layout.
                        if (i == 0) {
                            ConstraintLayout.LayoutParams clp = (ConstraintLayout.LayoutParams)textView.getLayoutParams();
                            clp.setMargins(0, 0, 0, 0);
                            textView.setLayoutParams(clp);
                        }

                        goodTagsLayout.addView(view);
                    }
                }
            }

        }
    }

}
