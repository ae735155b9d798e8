/*
 * Fills a hotel card from a MineLoginDataHotelItem. The card holds a poster with rounded top
 * corners, grade and type tags, title, location, distance, price with currency symbol, a
 * struck-through original price, and two rows of tags inflated per entry. initView caches the
 * views, sets the row click to open the item's link and prepares the strike-through paint once.
 * onBindData rebuilds every section from data on each bind and sets each visibility explicitly,
 * because a reused holder keeps whatever state its previous item left.
 */
package com.zentaFen.feature.mine.holder;

import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zentaFen.R;
import com.zentaFen.feature.mine.model.MineLoginDataHotelItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.livevw.util.ActivityUtils;
import com.calneno.common.util.SizeUtils;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.HolderRes;
import com.calneno.common.widget.recyclerview.TalentSupportHolder;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

@HolderRes(R.layout.fragment_mine_login_item_common_hotel_details_item)
public class MineLoginHotelItemHolderNew extends TalentSupportHolder<MineLoginDataHotelItem> {

    private int imageCornerRadius;
    private ImageView posterImage;
    private TextView typeTag;
    private TextView gradeTag;
    private TextView titleText;
    private TextView priceText;
    private TextView locationText;
    private TextView currencySymbolText;
    private TextView distanceText;
    private LinearLayout hotelTypeLayout;
    private LinearLayout hotelTagsLayout;
    private LinearLayout goodTagsLayout;
    private TextView originalPriceText;

    public MineLoginHotelItemHolderNew(View itemView) {
        super(itemView);
    }

    private void openHotelLink(View v) {
        if (data != null)
            AppUrlUtils.openUrl(ActivityUtils.getActivity(v.getContext()), data.link, false);
    }

    @Override
    public void initView() {
        // The 4dp corner radius is converted to pixels once here and reused for every poster load.
        imageCornerRadius = SizeUtils.dp2px(4f);
        posterImage = (ImageView) findView(R.id.iv_poi_pc);
        typeTag = (TextView) findView(R.id.tv_tag_type);
        gradeTag = (TextView) findView(R.id.tv_tag_grade);
        titleText = (TextView) findView(R.id.tv_desc_title);
        locationText = (TextView) findView(R.id.tv_location);
        distanceText = (TextView) findView(R.id.tv_distance);
        currencySymbolText = (TextView) findView(R.id.tv_price_symbol);
        priceText = (TextView) findView(R.id.tv_price);
        originalPriceText = (TextView) findView(R.id.tv_original_price);
        hotelTypeLayout = (LinearLayout) findView(R.id.ll_hotel_type);
        hotelTagsLayout = (LinearLayout) findView(R.id.ll_hotel_tags);
        goodTagsLayout = (LinearLayout) findView(R.id.ll_good_tags);

        itemView.setOnClickListener(v -> {
            openHotelLink(v);
        });

        // setFlags replaces the paint's whole flag set, which drops any earlier anti-alias flag;
        // the next line adds it back, so this order matters.
        originalPriceText.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        originalPriceText.getPaint().setAntiAlias(true);//抗锯齿
    }

    @Override
    public void onBindData() {
        if (data == null) return;

        // CornerType.TOP rounds only the two top corners of the poster.
        ImageLoader.loadRoundedImage(posterImage, data.img,
                imageCornerRadius, RoundedCornersTransformation.CornerType.TOP);
        /* 酒店类型标签 */
        if (TextUtils.isEmpty(data.imgTagGrade) && TextUtils.isEmpty(data.imgTagType)) {
            hotelTypeLayout.setVisibility(View.GONE);
        } else {
            hotelTypeLayout.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(data.imgTagGrade)) {
                gradeTag.setVisibility(View.GONE);
            } else {
                gradeTag.setVisibility(View.VISIBLE);
                gradeTag.setText(data.imgTagGrade);
            }
            if (TextUtils.isEmpty(data.imgTagType)) {
                typeTag.setVisibility(View.GONE);
            } else {
                typeTag.setVisibility(View.VISIBLE);
                typeTag.setText(data.imgTagType);
            }
        }
        /* 标题 */
        if (TextUtils.isEmpty(data.title)) {
            titleText.setVisibility(View.GONE);
        } else {
            titleText.setVisibility(View.VISIBLE);
            titleText.setText(data.title);
        }
        /* 位置 */
        locationText.setText(data.location);
        /* 距离 */
        distanceText.setText(data.distance);
        /* 价格 */
        if (TextUtils.isEmpty(data.spotPrice)) {
            // The currency symbol is shown and hidden together with the price, so a symbol never
            // appears without an amount.
            currencySymbolText.setVisibility(View.GONE);
            priceText.setVisibility(View.GONE);
        } else {
            currencySymbolText.setVisibility(View.VISIBLE);
            priceText.setVisibility(View.VISIBLE);
            priceText.setText(data.spotPrice);
            currencySymbolText.setText(data.currencySymbol);
        }
        /* 原始价格中划线 */
        if (TextUtils.isEmpty(data.originalPrice)) {
            originalPriceText.setVisibility(View.GONE);
        } else {
            // This visibility can be undone below: any bordered good tag hides the original price
            // again, so that block must stay after this one.
            originalPriceText.setVisibility(View.VISIBLE);
            // The original price is prefixed with the same currency symbol, for example "¥" and
            // "399" give "¥399".
            originalPriceText.setText(String.format("%s%s", data.currencySymbol, data.originalPrice));
        }
        /* 优选基地标签 */
        if (data.goodTags == null || data.goodTags.isEmpty()) {
            goodTagsLayout.setVisibility(View.GONE);
        } else {
            goodTagsLayout.setVisibility(View.VISIBLE);
            // Old tag views are removed first; without this, a reused holder would append this
            // item's tags after the previous item's.
            goodTagsLayout.removeAllViews();
            for (int i = 0; i < data.goodTags.size(); i++) {
                if (data.goodTags.get(i) != null) {
                    ConstraintLayout.LayoutParams lp;
                    View view;
                    TextView goodTagRedClorText;
                    // Only type "red_color" uses the filled layout; every other type, including
                    // null, uses the bordered layout.
                    if ("red_color".equals(data.goodTags.get(i).type)) {
                        /* 背景色 */
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.
                                fragment_mine_login_item_common_poi_good_tags, null);
                        goodTagRedClorText = view.findViewById(R.id.tv_red_color);
                        goodTagRedClorText.setText(data.goodTags.get(i).title);
                        // The size test counts all entries, nulls included. With two or more, each
                        // filled tag switches to the multi-tag background; a single tag keeps the
                        // layout's own background.
                        if (data.goodTags.size() > 1) {
                            goodTagRedClorText.setBackgroundResource(R.drawable.bg_mine_item_poi_good_hotel_tag);
                        }
                        lp = (ConstraintLayout.LayoutParams) goodTagRedClorText.getLayoutParams();
                        // Margins from the inflated layout are zeroed so the tags sit flush
                        // against each other.
                        lp.setMargins(0, 0, 0, 0);
                        goodTagRedClorText.setLayoutParams(lp);
                        goodTagsLayout.addView(view);
                    } else {
                        /* 边框 */
                        view = LayoutInflater.from(itemView.getContext()).inflate(R.layout.
                                fragment_mine_login_item_common_poi_good_tags_b, null);
                        goodTagRedClorText = view.findViewById(R.id.tv_red_border);
                        goodTagRedClorText.setText(data.goodTags.get(i).title);
                        if (data.goodTags.size() > 1) {
                            goodTagRedClorText.setBackgroundResource(R.drawable.bg_mine_item_poi_good_hotel_border);
                        }
                        // The bordered tag gets the same margin reset as the filled one.
                        lp = (ConstraintLayout.LayoutParams) goodTagRedClorText.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        goodTagRedClorText.setLayoutParams(lp);
                        goodTagsLayout.addView(view);
                        /* 当边框标签存在时，原价不显示 */
                        originalPriceText.setVisibility(View.GONE);
                    }
                }
            }
        }
        /* group 标签 */
        if (data.hotelTags == null || data.hotelTags.isEmpty()) {
            // INVISIBLE keeps the row's space reserved, so cards without group tags keep the same
            // height as cards with them.
            hotelTagsLayout.setVisibility(View.INVISIBLE);
        } else {
            hotelTagsLayout.setVisibility(View.VISIBLE);
            hotelTagsLayout.removeAllViews();
            for (int i = 0; i < data.hotelTags.size(); i++) {
                // Null entries and entries with an empty title are skipped, so no empty chips are
                // added.
                if (data.hotelTags.get(i) != null &&
                        !TextUtils.isEmpty(data.hotelTags.get(i).title)) {
                    ConstraintLayout.LayoutParams lp;
                    View viewTag = LayoutInflater.from(itemView.getContext()).
                            inflate(R.layout.fragment_mine_login_item_common_poi_hotel_tags, null);
                    TextView hotelTagText = viewTag.findViewById(R.id.tv_hotel_tag);
                    hotelTagText.setText(data.hotelTags.get(i).title);
                    /* title 前的间距调整 */
                    if (i == 0) {
                        // Only the entry at index 0 has its leading margin removed. If that entry
                        // is skipped, the first visible tag keeps its layout margin.
                        lp = (ConstraintLayout.LayoutParams) hotelTagText.getLayoutParams();
                        lp.setMargins(0, 0, 0, 0);
                        hotelTagText.setLayoutParams(lp);
                    }
                    hotelTagsLayout.addView(viewTag);
                }
            }
        }
    }
}
