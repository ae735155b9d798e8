/*
 * Shows the entries of one LocationPoiInfo in a RecyclerView, each row with getCn_name text,
 * optional getEn_name text, address and a check icon. The adapter reads and changes
 * poiInfo.getData() directly: appendPoiInfo and clearPois alter that list, setPoiInfo swaps the
 * whole object, and a row click rewrites every entry's check flag before handing the entry to the
 * listener. Selection lives in the data entries, not in the adapter.
 */
package com.zentaFen.feature.location;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.zentaFen.R;
import com.zentaFen.model.LocationPoiInfo;

/*
 * 定位 POI 列表适配器
 */
public class LocationPoiAdapter extends RecyclerView.Adapter<LocationPoiAdapter.LocationPoiHolder> {
    /**
     * Read on every count and bind, so it must be non-null from construction on; setPoiInfo
     * ignores null.
     */
    public LocationPoiInfo poiInfo;
    public final Context context;
    public int selectedPosition;
    public OnRecyclerViewItemClickListener itemClickListener;
    
    
    public LocationPoiAdapter(Context context, LocationPoiInfo poiInfo) {
        this.context = context;
        this.poiInfo = poiInfo;
    }
    
    /**
     * Adds the incoming entries after the current ones and redraws every row; a null argument
     * changes nothing.
     */
    public void appendPoiInfo(LocationPoiInfo poiInfo) {
        if (poiInfo != null) {
            this.poiInfo.getData().addAll(poiInfo.getData());
            notifyDataSetChanged();
        }
    }

    /**
     * Indexes the current list directly; an out-of-range position throws.
     */
    public LocationPoiInfo.DataEntity getPoiAt(int position) {
        return poiInfo.getData().get(position);
    }

    @Override
    public void onBindViewHolder(LocationPoiHolder holder, int position) {
        // This bind-time position is also captured by the click listener below.
        final LocationPoiInfo.DataEntity poiItem = poiInfo.getData().get(position);
        holder.nameText.setText(poiItem.getCn_name());
        String enName = poiItem.getEn_name();
        // Rows are recycled, so both branches set visibility; a row hidden once would otherwise
        // stay hidden for an entry that has a value.
        if (TextUtils.isEmpty(enName)) {
            holder.enNameText.setVisibility(View.GONE);
        } else {
            holder.enNameText.setVisibility(View.VISIBLE);
            holder.enNameText.setText(enName);
        }
        holder.addressText.setText(poiItem.getAddress());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener a click does nothing, not even moving the check mark.
                if (itemClickListener != null) {
                    // Single selection: only the clicked index ends with check true. Example:
                    // clicking position 2 of five rows clears 0, 1, 3 and 4 and checks 2.
                    for (int i = 0; i < getItemCount(); i++) {
                        poiInfo.getData().get(i).setCheck(position == i);
                    }
                    // Redraws all rows so every check icon follows the new flags before the
                    // listener runs.
                    notifyDataSetChanged();
                    itemClickListener.onItemClick(poiItem, position);
                }
            }
        });
        if (poiItem.isCheck()) {
            holder.checkIcon.setVisibility(View.VISIBLE);
        } else {
            holder.checkIcon.setVisibility(View.GONE);
        }
    }

    @NonNull
    @Override
    public LocationPoiHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_location_poi_list, parent, false);
        return new LocationPoiHolder(view);
    }

    @Override
    public int getItemCount() {
        return poiInfo.getData().size();
    }

    /**
     * Empties the entries of the current LocationPoiInfo and keeps the same object; a null poiInfo
     * is skipped.
     */
    public void clearPois() {
        if (poiInfo != null) {
            poiInfo.getData().clear();
            notifyDataSetChanged();
        }
    }

    public void setPoiInfo(LocationPoiInfo poiInfo) {
        if (poiInfo != null) {
            this.poiInfo = poiInfo;
            notifyDataSetChanged();
        }
    }

    public void setItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.itemClickListener = listener;
    }

    /**
     * Holds the four row views, looked up once per inflated item_location_poi_list row.
     */
    public static class LocationPoiHolder extends RecyclerView.ViewHolder {

        public TextView nameText;
        public TextView addressText;
        public TextView enNameText;
        public ImageView checkIcon;

        public LocationPoiHolder(View v) {
            super(v);
            nameText = v.findViewById(R.id.location_poi_name);
            checkIcon = v.findViewById(R.id.iv_select);
            enNameText = v.findViewById(R.id.location_poi_enname);
            addressText = v.findViewById(R.id.location_poi_address);
        }
    }

    /**
     * Receives the clicked entry and the position it was bound at.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(LocationPoiInfo.DataEntity poiItem, int position);
    }
}
