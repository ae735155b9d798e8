/*
 * Recycler adapter listing PhoneCode entries in the item_phone_code_coupon layout. Holders receive
 * the adapter's itemClickListener and find the name and code views in initView. bindData then
 * fills those views from the PhoneCode.
 */
package com.zentaFen.feature.home.coupon;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.account.PhoneCode;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class PhoneCodeAdapter extends BaseRecyclerAdapter<PhoneCode> {

    public PhoneCodeAdapter(Context context) {
        super(context);
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Unlike CouponDetailAdapter, this hands the adapter's itemClickListener to each holder.
        return new ItemHolder(inflater.inflate(R.layout.item_phone_code_coupon,
                viewGroup, false), itemClickListener);
    }

    public static class ItemHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<PhoneCode> {
        public TextView nameView;
        public TextView phoneCodeView;

        public ItemHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
        }

        @Override
        public void initView() {
            nameView = (TextView) findViewById(R.id.tv_name);
            phoneCodeView = (TextView) findViewById(R.id.tv_phone_code);
        }

        @Override
        public void bindData(Context context, int position, PhoneCode phoneCode) {
            // A null item returns early, so a recycled row keeps the text it showed before.
            if (phoneCode == null) {
                return;
            }

            nameView.setText(phoneCode.getCnName());
            // The code is inserted as the format argument of the phone_code string resource rather
            // than shown raw.
            phoneCodeView.setText(context.getString(R.string.phone_code, phoneCode.getCode()));
        }
    }
}
