/*
 * Shows the extras section of the mine page as a nested four-column grid, where each cell shows an
 * icon, a title and a tip and opens its link when tapped. bindData stores the section item, then
 * feeds the section's list to a new MineLoginDataExtrasAdapter, whose MineLoginDataExtrasHolder
 * cells each render one entry. Taps are mapped back to an entry through getExtraItem, which reads
 * the item bound last, so the grid and the click lookup use the same list.
 */
package com.zentaFen.feature.mine.holder;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.feature.mine.item.MineLoginExtrasItem;
import com.zentaFen.feature.mine.model.MineLoginDataExtras;
import com.zentaFen.feature.mine.model.MineLoginDataExtrasItem;
import com.zentaFen.util.AppUrlUtils;
import com.calneno.common.framework.imageload.ImageLoadOptionFactory;
import com.calneno.common.framework.imageload.ImageLoaderManager;
import com.calneno.common.widget.recyclerview.BaseRecyclerAdapter;

import java.util.List;

/**
 * <p>
 * Description: View holder for the extras data of the logged-in mine page
 * </p>
 */
public class MineLoginExtrasHolder extends MineLoginHolder<MineLoginExtrasItem> {

    /**
     * Found in initViews; bindData uses it without a null check, so initViews must run first.
     */
    public RecyclerView recyclerView;

    public MineLoginDataExtrasAdapter adapter;

    /**
     * Last item passed to bindData, null included; getExtraItem reads it when a tap happens
     * instead of capturing it earlier.
     */
    public MineLoginExtrasItem item;

    /**
     * Returns null at the first missing level or for a position outside the list; with three
     * entries, positions 0 to 2 give entries while -1 or 3 give null.
     */
    public final MineLoginDataExtrasItem getExtraItem(int position) {
        if (item ==null) return null;

        MineLoginDataExtras extras = item.getExtras();
        if (extras == null) return null;

        List<MineLoginDataExtrasItem> list = extras.getList();
        if (list == null
            || position<0
            || position>=list.size()) return null;

        return list.get(position);
    }

    public MineLoginExtrasHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener listener) {
        super(itemView, listener);
    }

    @Override
    public void initViews() {
        recyclerView = (RecyclerView) findViewById(R.id.rv_extras);
        recyclerView.setFocusableInTouchMode(false);
    }

    @Override
    public int getViewType() {
        // Fixed view type for this section; the footer holder reports 4.
        return 2;
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;
        }
    }

    @Override
    public void bindData(Context context, int position, MineLoginExtrasItem item) {
        // Stored before the null checks, so after a null or extras-less item, taps on the grid
        // find no entry while the grid keeps the adapter from the previous bind.
        this.item = item;
        if (item == null) return;

        MineLoginDataExtras extras = item.getExtras();
        if (extras == null) return;

        // A new layout manager and adapter are built on every bind, not reused.
        GridLayoutManager manager = new GridLayoutManager(context, 4);
        recyclerView.setLayoutManager(manager);

        adapter = new MineLoginDataExtrasAdapter(context);
        // Set before setAdapter, because the adapter passes its listener to each cell holder only
        // when that cell is created.
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.OnItemClickListener() {

            @Override
            public void onItemClick(View v, int position, Object... userData) {
                MineLoginDataExtrasItem item = getExtraItem(position);
                if (item == null) return;

                // Opens the entry's link through AppUrlUtils with the flag false.
                AppUrlUtils.openUrlIfValid(context, item.getLink(), false);
            }
        });
        recyclerView.setAdapter(adapter);

        adapter.setData(extras.getList());
    }

    public static class MineLoginDataExtrasAdapter extends BaseRecyclerAdapter<MineLoginDataExtrasItem> {

        public MineLoginDataExtrasAdapter(Context context){
            super(context);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Each cell inflates the extras cell layout and receives whatever click listener the
            // adapter holds at creation time.
            return new MineLoginDataExtrasHolder(inflater.inflate(R.layout.fragment_mine_login_item_extras_item, parent,false), onItemClickListener);
        }
    }

    public static class MineLoginDataExtrasHolder extends BaseRecyclerAdapter.BaseRecyclerHolder<MineLoginDataExtrasItem> {

        public MineLoginDataExtrasItem item;

        public ImageView iconView;

        public TextView nameView;
        public TextView tipsView;

        public MineLoginDataExtrasHolder(View itemView, BaseRecyclerAdapter.OnItemClickListener listener) {
            super(itemView, listener);
        }

        @Override
        public void initViews() {
            iconView = (ImageView) findViewById(R.id.iv_extra_image);

            nameView = (TextView) findViewById(R.id.tv_extra_name);
            tipsView = (TextView) findViewById(R.id.tv_extra_tips);
        }

        @Override
        public void bindData(Context context, int position, MineLoginDataExtrasItem item) {
            this.item = item;
            // A null entry returns early, so the cell keeps showing its previous content.
            if (this.item == null) return;

            // Loads the icon center-cropped, with the mine-page default image passed to the load
            // options.
            ImageLoaderManager.getDefaultImageLoader()
                    .loadImage(this.item.getIconUrl(),
                       ImageLoadOptionFactory.createResultCenterCrop(R.drawable.mine_login_item_img_default), iconView);
            nameView.setText(this.item.getTitle());
            tipsView.setText(this.item.getArrowLeftText());
        }
    }
}
