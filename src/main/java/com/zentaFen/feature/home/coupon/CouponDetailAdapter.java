/*
 * Recycler adapter listing CouponItemNew entries in the item_coupon layout. Each holder finds its
 * three text views in initView. bindData then shows the channel as the label, and shows price and
 * currency in the DIN-Bold asset typeface.
 */
package com.zentaFen.feature.home.coupon;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.calneno.common.util.Utils;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class CouponDetailAdapter extends BaseRecyclerAdapter<CouponItemNew> {

    public CouponDetailAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Rows are built with a null click listener instead of the adapter's itemClickListener,
        // unlike PhoneCodeAdapter.
        return new ItemHolder(inflater.inflate(R.layout.item_coupon,
                viewGroup, false), null);
    }

    public static class ItemHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<CouponItemNew> {
        public Typeface typeface;
        public TextView tv_currency;
        public TextView tv_amount;
        public TextView tv_label;

        public ItemHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
        }

        @Override
        public void initView() {
            // The font is loaded in initView rather than bindData, so binding reuses the holder's
            // typeface; a missing asset makes Typeface.createFromAsset throw.
            typeface = Typeface.createFromAsset(Utils.getContext().getAssets(), "DIN-Bold.TTF");
            tv_currency = (TextView) findViewById(R.id.currency);
            tv_amount = (TextView) findViewById(R.id.amount);
            tv_label = (TextView) findViewById(R.id.label);
        }

        @Override
        public void bindData(Context context, int position, CouponItemNew couponItem) {
            // couponItem must not be null here; couponName is not shown.
            tv_label.setText(couponItem.channel);
            tv_amount.setTypeface(typeface);
            tv_amount.setText(couponItem.price);
            tv_currency.setTypeface(typeface);
            tv_currency.setText(couponItem.currency);
        }
    }
}
