package com.calneno.shortvideo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.calneno.shortvideo.R;
import com.calneno.shortvideo.imageloader.ImageLoaderUtil;
import com.calneno.shortvideo.utils.DensityUtil;
import com.calneno.shortvideo.utils.WK;

/**
 * One goods card of the banner: picture, name, lowest price and how many users chose it.
 */
public class VideoGoodsView extends LinearLayout {

    public final ImageView picView;
    public final TextView nameView;
    public final TextView priceView;
    public final TextView percentView;

    public VideoGoodsView(Context context) {
        this(context, null);
    }

    public VideoGoodsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        picView = new ImageView(context);
        picView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        int size = DensityUtil.dpToPx(48);
        addView(picView, new LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setPadding(DensityUtil.dpToPx(8), 0, 0, 0);
        nameView = new TextView(context);
        nameView.setTextColor(ContextCompat.getColor(context, R.color.video_title_color));
        nameView.setSingleLine(true);
        priceView = new TextView(context);
        priceView.setTextColor(ContextCompat.getColor(context, R.color.video_price_color));
        percentView = new TextView(context);
        percentView.setTextColor(ContextCompat.getColor(context, R.color.gray_66));
        texts.addView(nameView);
        texts.addView(priceView);
        texts.addView(percentView);
        addView(texts);
    }

    /**
     * price and percent are shown as given; an empty one hides its line.
     */
    public void setGoodsInfo(String pic, String name, String price, String percent) {
        picView.setImageResource(R.drawable.icon_product_default);
        if (!WK.isTextEmpty(pic)) {
            ImageLoaderUtil.getInstance().displayUrl(picView, pic);
        }
        nameView.setText(name);
        priceView.setText(WK.isTextEmpty(price) ? "" : getContext().getString(R.string.goods_price_format, price));
        priceView.setVisibility(WK.isTextEmpty(price) ? GONE : VISIBLE);
        percentView.setText(WK.isTextEmpty(percent) ? "" : getContext().getString(R.string.goods_percent_format, percent));
        percentView.setVisibility(WK.isTextEmpty(percent) ? GONE : VISIBLE);
    }
}
