/*
 * Shows order photo categories in a RecyclerView with two row kinds chosen per item. An item whose
 * type is exactly "footer" gets view type 1 and a footer row that shows only name and description.
 * Any other item gets view type 0 and an entry row that also loads an icon and shows an
 * uploaded/total count. The list, inflater and click listener come from BaseRecyclerAdapter, and
 * every holder receives the same listener and fills its views in findViews and bindData.
 */
package com.zentaFen.feature.orderphoto;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.orderphoto.model.OrderPhotoEntryItem;
import com.calneno.common.util.image.ImageLoader;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

public class OrderPhotoEntryAdapter extends BaseRecyclerAdapter<OrderPhotoEntryItem> {

    public OrderPhotoEntryAdapter(Context context) {
        super(context);
    }

    @Override
    public int getItemCount() {
        // A null or empty list reports zero rows, so RecyclerView asks for no view type or holder,
        // and the get call below is never reached without data.
        return dataList == null || dataList.isEmpty() ? 0 : dataList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The match is exact and null-safe, so a null type or "Footer" gives entry type 0.
        if (dataList != null && TextUtils.equals("footer", dataList.get(position).type))
            return 1;
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only 0 maps to the entry layout; any other value, which in practice is 1 from
        // getItemViewType, builds a footer.
        if (viewType == 0) {
            View view = layoutInflater.inflate(R.layout.item_order_photo_entry, parent, false);
            return new EntryHolder(view, onItemClickListener);
        } else {
            View view = layoutInflater.inflate(R.layout.item_order_photo_entry_footer, parent, false);
            return new FootHolder(view, onItemClickListener);
        }
    }

    /**
     * Entry row holder: views are looked up once in findViews and filled for each item in
     * bindData.
     */
    public static class EntryHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<OrderPhotoEntryItem> {

        public ImageView iconView;
        public TextView titleView;
        public TextView descView;
        public TextView countView;

        public EntryHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
        }

        @Override
        public void findViews() {
            iconView = (ImageView) findViewById(R.id.iv_icon);
            titleView = (TextView) findViewById(R.id.titleTv);
            descView = (TextView) findViewById(R.id.tv_desc);
            countView = (TextView) findViewById(R.id.tv_count);
        }

        @Override
        public void bindData(Context context, int position, OrderPhotoEntryItem data) {
            ImageLoader.loadForContext(context, data.iconUrl).into(iconView);
            titleView.setText(data.categoryName);
            descView.setText(data.categoryDesc);
            // The counts are strings and are formatted as they are, so uploaded "3" and total "8"
            // show "3/8"; a null field prints as "null".
            countView.setText(String.format("%s/%s", data.labelCountUploaded, data.labelCountTotal));
        }
    }

    /**
     * The footer layout has no icon or count, so only name and description are bound.
     */
    public static class FootHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<OrderPhotoEntryItem> {

        public TextView titleView;
        public TextView descView;

        public FootHolder(View itemView, OnItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
        }

        @Override
        public void findViews() {
            titleView = (TextView) findViewById(R.id.titleTv);
            descView = (TextView) findViewById(R.id.tv_desc);
        }

        @Override
        public void bindData(Context context, int position, OrderPhotoEntryItem data) {
            titleView.setText(data.categoryName);
            descView.setText(data.categoryDesc);
        }
    }
}
